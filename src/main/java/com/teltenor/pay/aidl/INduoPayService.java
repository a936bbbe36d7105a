/*
 * Binder interface for the payment service: one call that takes a request value and a callback for
 * the result.
 */
package com.teltenor.pay.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface INduoPayService extends IInterface {
   void process(NduoPayVo vo, INduoPayCallback callback) throws RemoteException;
}
