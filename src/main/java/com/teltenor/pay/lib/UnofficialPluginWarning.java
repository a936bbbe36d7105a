/*
 * A Runnable posted when the installed plugin's signature digest differs from the expected one. It
 * shows an alert whose button goes to PluginUninstallClickListener. Cancelling the alert, or
 * failing to show it, goes to the installer's cancel listener, which ends the run.
 */
package com.teltenor.pay.lib;

import android.app.AlertDialog;
import android.app.Dialog;

final class UnofficialPluginWarning implements Runnable {
	UnofficialPluginWarning(PluginInstaller installer) {
		this.installer = installer;
	}

	public final void run() {
		try {
			Dialog dialog = new AlertDialog.Builder(this.installer.context).setTitle("危险提示").setMessage("检测到您安装的示例支付插件不是官方版本，为了您的账号安全，请卸载后安装官方版插件。")
					.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("立即卸载", new PluginUninstallClickListener(this))
					.create();
			dialog.setOnCancelListener(this.installer.cancelListener);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// onCancel is called directly with a null dialog, so the running flag is cleared even
			// though no dialog was shown.
			this.installer.cancelListener.onCancel(null);
		}
	}

	PluginInstaller installer;
}
