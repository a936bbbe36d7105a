/*
 * Worker thread that makes sure the plugin service is bound and then sends one request to it. It
 * waits on NduoPay.lock until PayServiceConnection either publishes a service or reports a foreign
 * package, then calls process. On DeadObjectException it clears the service and retries, for at
 * most two attempts. Each failure path reports the request back through the callback with success
 * set to false.
 */
package com.teltenor.pay.lib;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.teltenor.pay.aidl.INduoPayCallback;
import com.teltenor.pay.aidl.NduoPayVo;

final class ServiceInvokeThread extends Thread {
    private Context context;
    private INduoPayCallback callback;
    private NduoPayVo vo;

    public ServiceInvokeThread(Context context, INduoPayCallback callback, NduoPayVo vo) {
        this.context = context;
        this.callback = callback;
        this.vo = vo;
    }

    @Override
    public final void run() {
       try {
          int attempt = 0;

          // A second attempt runs only after a DeadObjectException from the first.
          while(attempt < 2) {
             // Bind to the plugin service and wait until it connects or a foreign package answers
             synchronized(NduoPay.lock) {
                // Clears a rejection left from an earlier run, so only this bind's outcome ends
                // the wait.
                NduoPay.connectRejected = false;

                while(true) {
                   if(NduoPay.connectRejected || NduoPay.service != null) {
                      break;
                   }

                   long now = System.currentTimeMillis();
                   // Rebinds at most once per 300 ms. For example, with lastBindTime 0 it binds at
                   // once, while a waiter woken 100 ms after a bind simply waits again.
                   if(now - NduoPay.lastBindTime > 300L && NduoPay.service == null) {
                      NduoPay.lastBindTime = now;
                      // Drops any previous binding first, so the new bindService on the shared
                      // connection starts fresh.
                      NduoPay.unbind(this.context);
                      Intent intent = new Intent();
                      intent.setAction("com.teltenor.pay.NduoPayService");
                      // Restricts the intent to the expected plugin package.
                      intent.setPackage(PluginInstaller.pluginPackage);
                      this.context.bindService(intent, NduoPay.connection, Context.BIND_AUTO_CREATE);
                      this.context.startService(intent);
                   }

                   try {
                      // Waits with no timeout; the notifyAll in
                      // PayServiceConnection.onServiceConnected is what wakes it.
                      NduoPay.lock.wait();
                   } catch (InterruptedException e) {
                      e.printStackTrace();
                   }
                }
             }

             // Leaving the wait loop with no service means a foreign package connected.
             if(NduoPay.service == null) {
                this.vo.success = false;
                this.callback.onCallback(this.vo);
                // The warning is shown only when a different package actually answered the bind.
                if(NduoPay.connectRejected && NduoPay.connectedPackage != null && !PluginInstaller.pluginPackage.equals(NduoPay.connectedPackage)) {
                   (new Handler(Looper.getMainLooper())).post(new DangerWarningRunnable(this.context, NduoPay.connectedPackage));
                }

                // Unbinding drops the rejected connection.
                NduoPay.unbind(this.context);
                return;
             }

             try {
                NduoPay.service.process(this.vo, this.callback);
                return;
             } catch (DeadObjectException e) {
                // Clearing the service makes the next attempt rebind before calling process again.
                NduoPay.service = null;
                ++attempt;
             }
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

       // Reached after two dead-object failures or any other exception; the successful and
       // rejected paths return before this.
       try {
          this.vo.success = false;
          this.callback.onCallback(this.vo);
       } catch (RemoteException e) {
          e.printStackTrace();
       }

    }
}
