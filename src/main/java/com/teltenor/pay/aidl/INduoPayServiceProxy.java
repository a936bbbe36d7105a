/*
 * Client-side INduoPayService that marshals process calls into a Parcel and sends them over the
 * remote binder, in the layout INduoPayService$Stub.onTransact reads back.
 */
package com.teltenor.pay.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class INduoPayServiceProxy implements INduoPayService {
   private IBinder mRemote;

   INduoPayServiceProxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }

   public String getInterfaceDescriptor() {
      return "com.teltenor.pay.aidl.INduoPayService";
   }

   @Override
   public void process(NduoPayVo vo, INduoPayCallback callback) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         // This token must match the stub's DESCRIPTOR, or enforceInterface on the other side
         // rejects the call.
         data.writeInterfaceToken("com.teltenor.pay.aidl.INduoPayService");
         // The presence flag, 1 for an object and 0 for null, mirrors the check in the stub.
         if(vo != null) {
            data.writeInt(1);
            vo.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         IBinder callbackBinder;
         if(callback != null) {
            callbackBinder = callback.asBinder();
         } else {
            callbackBinder = null;
         }

         // A null callback travels as a null binder.
         data.writeStrongBinder(callbackBinder);
         // Flags 0 make this a two-way call that blocks until the remote side replies.
         this.mRemote.transact(INduoPayService$Stub.TRANSACTION_process, data, reply, 0);
         // Rethrows any exception the remote side wrote into the reply.
         reply.readException();
      } finally {
         // Both parcels go back to the pool on every path, including when transact or
         // readException throws.
         reply.recycle();
         data.recycle();
      }

   }
}
