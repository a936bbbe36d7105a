/*
 * Receiving end of the callback binder. asInterface returns the local object when the binder lives
 * in this process and wraps it in INduoPayCallbackProxy otherwise. onTransact unpacks a parcel
 * written by that proxy and passes the NduoPayVo to onCallback.
 */
package com.teltenor.pay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side base class: subclasses implement onCallback, and remote results arrive through
 * onTransact.
 */
public abstract class INduoPayCallback$Stub extends Binder implements INduoPayCallback {
   private static final String DESCRIPTOR = "com.teltenor.pay.aidl.INduoPayCallback";
   static final int TRANSACTION_onCallback = 1;

   public INduoPayCallback$Stub() {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds it for
      // in-process binders and no proxy is built.
      this.attachInterface(this, DESCRIPTOR);
   }

   public static INduoPayCallback asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
         return localInterface != null && localInterface instanceof INduoPayCallback?(INduoPayCallback)localInterface:new INduoPayCallbackProxy(binder);
      }
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
      case TRANSACTION_onCallback:
         data.enforceInterface(DESCRIPTOR);
         NduoPayVo vo;
         // A leading int marks the value: 0 means null was sent, and anything else means a
         // NduoPayVo follows, as INduoPayCallbackProxy.onCallback writes it.
         if(data.readInt() != 0) {
            vo = NduoPayVo.CREATOR.createFromParcel(data);
         } else {
            vo = null;
         }

         this.onCallback(vo);
         // Lets the caller's readException find a clean reply.
         reply.writeNoException();
         return true;
      // Answers the framework's query for the interface name.
      case INTERFACE_TRANSACTION:
         reply.writeString(DESCRIPTOR);
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
