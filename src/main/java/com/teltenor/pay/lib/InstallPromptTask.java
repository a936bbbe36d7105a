/*
 * A Runnable posted to the installer's handler that builds and shows the install confirmation
 * dialog for a prepared APK. The positive button passes the file to InstallClickListener.
 * Cancelling goes to the installer's shared cancel listener, which ends the run.
 */
package com.teltenor.pay.lib;

import android.app.AlertDialog;
import android.app.Dialog;

import java.io.File;

final class InstallPromptTask implements Runnable {
	InstallPromptTask(PluginInstaller parent, File file) {
		this.parent = parent;
		this.file = file;
	}

	public final void run() {
		// If building or showing the dialog fails, the error is swallowed and the running flag is
		// left unchanged.
		try {
			Dialog dialog = new AlertDialog.Builder(this.parent.context).setTitle("安装提示").setMessage("已经准备好安装最新版示例游戏服务框架，立即安装以进入游戏。")
					.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("立即安装", new InstallClickListener(this, file))
					.create();
			dialog.setOnCancelListener(this.parent.cancelListener);
			dialog.show();
		} catch (Exception e) {
		}
	}

	private final File file;

	PluginInstaller parent;
}
