/*
 * Declares the single call by which a NduoPayVo result travels back to its requester.
 */
package com.teltenor.pay.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the plugin's pay service sends a result back.
 */
public interface INduoPayCallback extends IInterface {
   void onCallback(NduoPayVo vo) throws RemoteException;
}
