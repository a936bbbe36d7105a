/*
 * Binder callback that receives a request's result. It always posts a CallbackDispatchRunnable to
 * the main looper, whether the service calls it on a binder thread or ServiceInvokeThread calls it
 * directly on failure, so the caller's ICallback runs on the main thread.
 */
package com.teltenor.pay.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltenor.pay.aidl.INduoPayCallback$Stub;
import com.teltenor.pay.aidl.NduoPayVo;

final class RemoteResultCallback extends INduoPayCallback$Stub {
   private final ICallback callback;
   private final Context context;

   RemoteResultCallback(ICallback callback, Context context) {
      this.callback = callback;
      this.context = context;
   }

   @Override
   public final void onCallback(NduoPayVo vo) {
      (new Handler(Looper.getMainLooper())).post(new CallbackDispatchRunnable(this.callback, this.context, vo));
   }
}
