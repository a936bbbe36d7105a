/*
 * Dialog button listener that opens the system uninstall screen for one package.
 */
package com.teltenor.pay.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener implements DialogInterface.OnClickListener {
   private final Context context;
   private final String packageName;

   UninstallClickListener(Context context, String packageName) {
      this.context = context;
      this.packageName = packageName;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // ACTION_DELETE takes the target as a package: URI.
      Uri uri = Uri.parse("package:" + this.packageName);
      Intent intent = new Intent("android.intent.action.DELETE");
      // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(uri);
      this.context.startActivity(intent);
   }
}
