/*
 * When the install or warning dialog is cancelled, this clears the shared running flag and, if the
 * installer's handler still exists, sends it message -3.
 */
package com.teltenor.pay.lib;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnCancelListener {
	InstallCancelListener(PluginInstaller caller) {
		this.caller = caller;
	}

	public final void onCancel(DialogInterface dialog) {
		PluginInstaller.setRunning(false);
		if (this.caller.handler != null) {
			this.caller.handler.sendEmptyMessage(-3);
		}
	}

	private PluginInstaller caller;
}
