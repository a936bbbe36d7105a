package com.teltenor.pay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base class: subclasses implement process, and remote calls arrive through
 * onTransact.
 */
public abstract class INduoPayService$Stub extends Binder implements INduoPayService {
   private static final String DESCRIPTOR = "com.teltenor.pay.aidl.INduoPayService";
   static final int TRANSACTION_process = 1;

   public INduoPayService$Stub() {
      this.attachInterface(this, "com.teltenor.pay.aidl.INduoPayService");
   }

   public static INduoPayService asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.teltenor.pay.aidl.INduoPayService");
         // Callers in the same process get the object itself; others get a proxy that marshals
         // each call.
         return localInterface != null && localInterface instanceof INduoPayService?(INduoPayService)localInterface:new INduoPayServiceProxy(binder);
      }
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
      case 1:
         // Rejects parcels written for another interface; it must match the proxy's token.
         data.enforceInterface("com.teltenor.pay.aidl.INduoPayService");
         NduoPayVo vo;
         // Reads in the order the proxy writes: the flag, then the vo, then the callback binder.
         if(data.readInt() != 0) {
            vo = (NduoPayVo)NduoPayVo.CREATOR.createFromParcel(data);
         } else {
            vo = null;
         }

         this.process(vo, INduoPayCallback$Stub.asInterface(data.readStrongBinder()));
         reply.writeNoException();
         return true;
      // Answers the binder descriptor query with the interface name.
      case 1598968902:
         reply.writeString("com.teltenor.pay.aidl.INduoPayService");
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
