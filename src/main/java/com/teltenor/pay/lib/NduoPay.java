/*
 * Static entry point for the payment library. Login, logout, pay and generic options each build a
 * parameter map and go through startOption, which can show a progress dialog and then starts
 * PluginInstaller with an UpdateDialog wrapping an OptionCallback. The static fields hold the
 * binding to the plugin service and are shared with PayServiceConnection and ServiceInvokeThread
 * under lock. onDestroy unbinds, clears that state and releases the installer.
 */
package com.teltenor.pay.lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ServiceConnection;

import com.teltenor.pay.aidl.INduoPayService;

import java.io.Serializable;
import java.util.HashMap;

public class NduoPay {
   public static final String OPTION_KEY = "optionKey";
   /**
    * One ServiceConnection instance is shared by every bind and unbind, so unbindService matches
    * the earlier bindService.
    */
   static ServiceConnection connection = new PayServiceConnection();
   /**
    * Set when a package other than PluginInstaller.pluginPackage connects; cleared before each
    * bind wait and in onDestroy.
    */
   static boolean connectRejected;
   static String connectedPackage;
   /**
    * Time of the last bind attempt in milliseconds. ServiceInvokeThread rebinds only once more
    * than 300 ms have passed, and a value of 0 allows an immediate rebind.
    */
   static long lastBindTime;
   /**
    * Monitor for service and connectRejected: ServiceInvokeThread waits on it and
    * PayServiceConnection calls notifyAll on it.
    */
   static Object lock = new Object();
   static INduoPayService service;

   public NduoPay() {
   }

   private static void startOption(Context context, String option, HashMap<String, Serializable> params, ICallback callback, boolean showProgress) {
      OptionCallback optionCallback = new OptionCallback(context, option, params, callback);
      ProgressDialog dialog = null;
      if(showProgress) {
         // If ProgressDialog.show throws, dialog stays null and the option continues without a
         // progress indicator.
         try {
            dialog = ProgressDialog.show(context, null, "正在检测星河支付插件…");
            dialog.setCancelable(true);
            dialog.show();
         } catch (Exception e) {
         }
      }

      // When getInstance returns null, nothing is started and no callback is reached from here.
      PluginInstaller installer = PluginInstaller.getInstance(context, new UpdateDialog(optionCallback, dialog, context));
      if(installer != null) {
         installer.start();
      }

   }

   public static void logout(Context context, String userToken, String username, ICallback callback) {
      HashMap params = new HashMap();
      params.put("userToken", userToken);
      params.put("username", username);
      startOption(context, "option_logout", params, callback, false);
   }

   public static void onDestroy(Context context) {
      unbind(context);
      connectRejected = false;
      connectedPackage = null;
      PluginInstaller.release(context);
   }

   public static void pay(Context context, String userToken, String username, String subject, String body, int price, String appKey, String appTradeNo, int server, String serverName, ICallback callback) {
      HashMap params = new HashMap();
      params.put("subject", subject);
      params.put("body", body);
      // price and server are autoboxed Integers, which are Serializable like the String values.
      params.put("price", price);
      params.put("app_key", appKey);
      params.put("app_trade_no", appTradeNo);
      params.put("server", server);
      params.put("server_name", serverName);
      params.put("userToken", userToken);
      params.put("username", username);
      // Unlike logout, pay goes through processOption, so it shows the progress dialog and a
      // failure message becomes a toast.
      processOption(context, "option_pay", params, callback);
   }

   public static void processOption(Context context, String option, HashMap<String, Serializable> params, ICallback callback) {
      // Wraps the caller's callback in ToastCallback and always shows the progress dialog.
      startOption(context, option, params, new ToastCallback(callback), true);
   }

   public static void showLogin(Context context, ICallback callback) {
      // Login passes null params; OptionCallback replaces them with an empty map before adding
      // channel_id.
      startOption(context, "option_login", null, callback, true);
   }

   static void unbind(Context context) {
      // unbindService throws when nothing is bound. That exception is swallowed so unbind can be
      // called repeatedly, and service is cleared either way.
      try {
         if(connection != null) {
            context.unbindService(connection);
         }
      } catch (Exception e) {
      }

      service = null;
   }

   static void dismissDialog(Dialog dialog) {
      if(dialog != null && dialog.isShowing()) {
         try {
            dialog.dismiss();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
