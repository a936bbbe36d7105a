package com.teltenor.pay.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener2 implements DialogInterface.OnClickListener {
	UninstallClickListener2(UnofficialPluginWarning caller) {
		this.caller = caller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		PluginInstaller installer = this.caller.caller;
		Uri packageUri = Uri.parse("package:" + PluginInstaller.pluginPackage);
		Intent intent = new Intent("android.intent.action.DELETE");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(packageUri);
		installer.context.startActivity(intent);
		this.caller.caller.handler.sendEmptyMessage(-1);
	}

	private UnofficialPluginWarning caller;
}
