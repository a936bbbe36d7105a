/*
 * Handles the install button of the prompt dialog. If the prepared APK still exists, it opens the
 * system package viewer on that file. Otherwise it sends message -1, which InstallHandler reports
 * as an install failure and which ends the run.
 */
package com.teltenor.pay.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class InstallClickListener implements DialogInterface.OnClickListener {
	InstallClickListener(InstallPromptTask parent, File file) {
		this.parent = parent;
		this.file = file;
	}

	public final void onClick(DialogInterface dialog, int which) {
		PluginInstaller installer = this.parent.parent;
		if (this.file.exists()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Uri.parse("file://" + this.file.getAbsolutePath()), "application/vnd.android.package-archive");
			// The installer's context need not be an Activity, and starting an activity from a
			// non-Activity context needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installer.context.startActivity(intent);
		} else if (installer.handler != null) {
			installer.handler.sendEmptyMessage(-1);
		}
	}

	private final File file;

	private InstallPromptTask parent;
}
