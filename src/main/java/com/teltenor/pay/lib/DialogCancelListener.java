/*
 * Dismisses a dialog when it is cancelled.
 */
package com.teltenor.pay.lib;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      dialog.dismiss();
   }
}
