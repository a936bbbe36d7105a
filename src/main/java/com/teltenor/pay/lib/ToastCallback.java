/*
 * ICallback decorator that shows a short toast with the message when a call fails, then always
 * forwards to the wrapped callback.
 */
package com.teltenor.pay.lib;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.util.HashMap;

final class ToastCallback implements ICallback {
   private final ICallback callback;

   ToastCallback(ICallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onCallback(Context context, String option, HashMap<String, Serializable> params, boolean success, int status, String message) {
      // TextUtils.isEmpty covers both null and empty strings, so neither produces a toast.
      if(!success && !TextUtils.isEmpty(message)) {
         Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
      }

      this.callback.onCallback(context, option, params, success, status, message);
   }
}
