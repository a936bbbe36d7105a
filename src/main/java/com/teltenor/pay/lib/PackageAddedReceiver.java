/*
 * Listens for package-install broadcasts and, once the expected plugin package appears, drops its
 * own registration, signals the installer's handler and deletes the downloaded plugin file.
 */
package com.teltenor.pay.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

final class PackageAddedReceiver extends BroadcastReceiver {
	private PluginInstaller manager;

	PackageAddedReceiver(PluginInstaller manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
			// strip the "package:" scheme prefix
			String pkgName = intent.getDataString().substring(8);
			if (PluginInstaller.installReceiver != null
					&& pkgName.equals(PluginInstaller.pluginPackage)) {
				// Unregistering and clearing the static field together means a later broadcast for
				// the same package finds installReceiver null and does nothing.
				context.unregisterReceiver(this);
				PluginInstaller.installReceiver = null;
				if (this.manager.handler != null) {
					this.manager.handler.sendEmptyMessage(0);
				}
				File f = PluginInstaller.getPluginFile(context);
				if (f.exists()) {
					f.delete();
				}
			}
		}
	}
}
