/*
 * Runnable posted to the main thread that shows a warning alert about the given package. Its
 * positive button starts the uninstall of that package through UninstallClickListener.
 */
package com.teltenor.pay.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

final class DangerWarningRunnable implements Runnable {
   private final Context context;
   private final String packageName;

   DangerWarningRunnable(Context context, String packageName) {
      this.context = context;
      this.packageName = packageName;
   }

   @Override
   public final void run() {
      // Exceptions while building or showing the dialog are printed and swallowed, so the main
      // looper keeps running.
      try {
         Dialog dialog = (new AlertDialog.Builder(this.context)).setTitle("危险提示").setMessage("检测到有非法软件攻击星河支付插件。为了您的账号安全，请卸载该应用后再继续游戏。").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("立即卸载", new UninstallClickListener(this.context, this.packageName)).create();
         dialog.setOnCancelListener(new DialogCancelListener());
         dialog.show();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
