/*
 * Handles the confirm button of the unofficial-plugin warning: it opens the system uninstall
 * screen for PluginInstaller.pluginPackage, then posts -1 to the installer's handler.
 */
package com.teltenor.pay.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PluginUninstallClickListener implements DialogInterface.OnClickListener {
	PluginUninstallClickListener(UnofficialPluginWarning warning) {
		this.warning = warning;
	}

	public final void onClick(DialogInterface dialog, int which) {
		PluginInstaller installer = this.warning.installer;
		Uri packageUri = Uri.parse("package:" + PluginInstaller.pluginPackage);
		Intent intent = new Intent("android.intent.action.DELETE");
		// NEW_TASK lets the start succeed even when installer.context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(packageUri);
		installer.context.startActivity(intent);
		installer.handler.sendEmptyMessage(-1);
	}

	private UnofficialPluginWarning warning;
}
