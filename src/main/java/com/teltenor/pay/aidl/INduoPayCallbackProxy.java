/*
 * Writes a NduoPayVo into a parcel in the layout that INduoPayCallback$Stub.onTransact reads, then
 * sends it over the remote binder and waits for the reply.
 */
package com.teltenor.pay.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side proxy for the callback, used when the callback binder lives in another process.
 */
class INduoPayCallbackProxy implements INduoPayCallback {
   private IBinder mRemote;

   INduoPayCallbackProxy(IBinder remote) {
      this.mRemote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.mRemote;
   }

   @Override
   public void onCallback(NduoPayVo vo) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      try {
         // The token must equal the stub's DESCRIPTOR, because enforceInterface on the receiving
         // side checks it.
         data.writeInterfaceToken("com.teltenor.pay.aidl.INduoPayCallback");
         if(vo != null) {
            data.writeInt(1);
            vo.writeToParcel(data, 0);
         } else {
            data.writeInt(0);
         }

         this.mRemote.transact(INduoPayCallback$Stub.TRANSACTION_onCallback, data, reply, 0);
         // Rethrows on this side any exception that the receiving side reported.
         reply.readException();
      } finally {
         // Both parcels come from a pool and go back to it even when transact or readException
         // throws.
         reply.recycle();
         data.recycle();
      }

   }
}
