/*
 * Turns message codes from the check thread and the dialogs into UpdateDialog calls on the
 * handler's thread. The codes are: -1 install failed, -4 check failed, 1 already up to date, 0
 * installed, -2 reportFailure, and 2 progress, with the percentage in arg1. Every code except
 * progress clears the running flag. The installer is held weakly, so messages that arrive after it
 * has been collected are dropped.
 */
package com.teltenor.pay.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class InstallHandler extends Handler {
	public InstallHandler(PluginInstaller parent) {
		this.ref = new WeakReference<PluginInstaller>(parent);
	}

	public final void handleMessage(Message msg) {
		PluginInstaller parent = this.ref.get();
		if ((parent != null) && (parent.callback != null)) {
			switch (msg.what) {
			case -1:
				parent.callback.reportResult(parent.context, false, "示例支付插件安装失败");
				PluginInstaller.setRunning(false);
				break;
			case -2:
				parent.callback.reportFailure();
				PluginInstaller.setRunning(false);
				break;
			case 2:
				parent.callback.setProgress(msg.arg1);
				break;
			case 0:
				// Success is reported only while a run is active, and the flag is cleared straight
				// after, so a later 0 message reports nothing.
				if (PluginInstaller.isRunning()) {
					parent.callback.reportResult(parent.context, true, "示例支付插件安装成功");
					PluginInstaller.setRunning(false);
				}
				break;
			case 1:
				parent.callback.reportResult(parent.context, true, "");
				PluginInstaller.setRunning(false);
				break;
			case -4:
				parent.callback.reportResult(parent.context, false, "示例支付插件检测失败，请检查网络");
				PluginInstaller.setRunning(false);
				break;
			}
		}
	}

	private WeakReference<PluginInstaller> ref;
}
