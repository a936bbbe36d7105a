/*
 * Runnable posted to the main thread that hands a service result to an ICallback, spreading the
 * NduoPayVo fields into the callback's arguments.
 */
package com.teltenor.pay.lib;

import android.content.Context;

import com.teltenor.pay.aidl.NduoPayVo;

final class CallbackDispatchRunnable implements Runnable {
   private final ICallback callback;
   private final Context context;
   private final NduoPayVo result;

   CallbackDispatchRunnable(ICallback callback, Context context, NduoPayVo result) {
      this.callback = callback;
      this.context = context;
      this.result = result;
   }

   @Override
   public final void run() {
      // A null callback makes the run a no-op, so the result is dropped silently.
      if(this.callback != null) {
         this.callback.onCallback(this.context, this.result.optionName, this.result.params, this.result.success, this.result.status, this.result.message);
      }

   }
}
