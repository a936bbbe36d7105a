/*
 * Server-side Binder base for the payment service. asInterface turns an IBinder into an
 * INduoPayService, and onTransact unpacks incoming calls and forwards them to the subclass's
 * process method. A caller in the same process gets the local object itself. Any other binder is
 * wrapped in INduoPayServiceProxy, which writes the parcel layout that onTransact reads back.
 */
package com.teltenor.pay.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class INduoPayService$Stub extends Binder implements INduoPayService {
   private static final String DESCRIPTOR = "com.teltenor.pay.aidl.INduoPayService";
   /**
    * Transaction code shared with INduoPayServiceProxy; both sides must use the same value for
    * process calls to be routed here.
    */
   static final int TRANSACTION_process = 1;

   public INduoPayService$Stub() {
      // Registering the descriptor is what lets queryLocalInterface in asInterface find this
      // object for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
   }

   public static INduoPayService asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
         // A local match skips parceling entirely; a remote binder returns null from
         // queryLocalInterface and gets a proxy instead.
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
      case TRANSACTION_process:
         // Checks the token the proxy wrote with writeInterfaceToken before any field is read.
         data.enforceInterface(DESCRIPTOR);
         NduoPayVo vo;
         // A leading int flags presence: 0 means the caller passed null, any other value means a
         // NduoPayVo follows in the parcel.
         if(data.readInt() != 0) {
            vo = NduoPayVo.CREATOR.createFromParcel(data);
         } else {
            vo = null;
         }

         this.process(vo, INduoPayCallback$Stub.asInterface(data.readStrongBinder()));
         // Lets the proxy's readException return normally after the call.
         reply.writeNoException();
         return true;
      // Answers the framework's descriptor query with the same string the proxy sends.
      case INTERFACE_TRANSACTION:
         reply.writeString(DESCRIPTOR);
         return true;
      default:
         return super.onTransact(code, data, reply, flags);
      }
   }
}
