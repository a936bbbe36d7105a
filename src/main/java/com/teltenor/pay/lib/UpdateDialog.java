/*
 * Relays the outcome of the init-stage update to the caller's callback and closes the progress
 * dialog, and shows download progress as a percentage in the dialog message.
 */
package com.teltenor.pay.lib;

import android.app.ProgressDialog;
import android.content.Context;

public class UpdateDialog {

	private final ICallback callback;
	private final ProgressDialog dialog;
	private final Context context;

	UpdateDialog(final ICallback callback, final ProgressDialog dialog,
			Context context) {
		this.callback = callback;
		this.dialog = dialog;
		this.context = context;
	}

	public void reportResult(Context context, boolean success, String msg) {
		if (this.callback != null) {
			// Success reports code 0 and failure -1, while reportFailure uses code 1 with an empty
			// message and the stored context.
			this.callback.onCallback(context, "init", null, success,
					success ? 0 : -1, msg);
		}
		NduoPay.dismissDialog(this.dialog);
	}

	public void reportFailure() {
		if (this.callback != null)
			this.callback.onCallback(this.context, "init", null, false, 1, "");
		NduoPay.dismissDialog(this.dialog);
	}

	public void setProgress(int percent) {
		if ((this.dialog != null) && (this.dialog.isShowing()))
			try {
				this.dialog.setMessage("正在更新示例支付插件…" + percent + "%");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
