/*
 * ICallback passed to the plugin installer step. When invoked, it ignores every argument it
 * receives and builds a NduoPayVo from the option, params and context captured at construction. It
 * then starts a ServiceInvokeThread to send that value, and results come back to the caller's
 * callback through a RemoteResultCallback.
 */
package com.teltenor.pay.lib;

import android.content.Context;

import com.teltenor.pay.aidl.NduoPayVo;

import java.io.Serializable;
import java.util.HashMap;

final class OptionCallback implements ICallback {
   private final ICallback callback;
   private final Context context;
   private final HashMap params;
   private final String option;

   OptionCallback(Context context, String option, HashMap params, ICallback callback) {
      this.context = context;
      this.option = option;
      this.params = params;
      this.callback = callback;
   }

   @Override
   public final void onCallback(Context ignoredContext, String ignoredOption, HashMap<String, Serializable> ignoredParams, boolean success, int status, String message) {
      NduoPayVo vo = new NduoPayVo();
      vo.optionName = this.option;
      vo.pkgName = this.context.getPackageName();

      try {
         // If the lookup fails, pkgVersion keeps its default of 0.
         vo.pkgVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
      } catch (Exception e) {
         e.printStackTrace();
      }

      HashMap requestParams = this.params;
      // A null params map, as from showLogin, is replaced by a fresh empty map.
      if(requestParams == null) {
         requestParams = new HashMap();
      }

      // When params was supplied, the caller's own map is changed in place and gains channel_id.
      requestParams.put("channel_id", PluginInstaller.pluginLabel);
      vo.params = requestParams;
      RemoteResultCallback remoteCallback = new RemoteResultCallback(this.callback, this.context);
      // Runs on its own thread because ServiceInvokeThread blocks on NduoPay.lock until the
      // service connects, which would otherwise stall the calling thread.
      new ServiceInvokeThread(this.context, remoteCallback, vo).start();
   }
}
