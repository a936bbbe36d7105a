/*
 * Receives bind results for the plugin service and publishes them into NduoPay's static state
 * under NduoPay.lock, waking any ServiceInvokeThread waiting there.
 */
package com.teltenor.pay.lib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.teltenor.pay.aidl.INduoPayService$Stub;

final class PayServiceConnection implements ServiceConnection {
   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      synchronized(NduoPay.lock) {
         // The package is recorded before the check so ServiceInvokeThread can name a rejected
         // package in its warning.
         NduoPay.connectedPackage = name.getPackageName();
         // Only accept the binder if it comes from the expected plugin package
         if(PluginInstaller.pluginPackage.equals(NduoPay.connectedPackage)) {
            NduoPay.service = INduoPayService$Stub.asInterface(binder);
         } else {
            // The binder is not kept; the flag alone ends the waiting loop in ServiceInvokeThread.
            NduoPay.connectRejected = true;
         }

         // notifyAll wakes every waiter, and each one rechecks service and connectRejected.
         NduoPay.lock.notifyAll();
         // Resetting to 0 lets the next bind attempt happen without the 300 ms delay.
         NduoPay.lastBindTime = 0L;
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Runs outside the lock; a later call sees the null service and rebinds.
      NduoPay.service = null;
      NduoPay.lastBindTime = 0L;
   }
}
