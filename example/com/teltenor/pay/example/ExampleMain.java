/*
 * Runs ExampleHostActivity's whole login, pay and logout chain under Robolectric, and stops once
 * the Activity calls finish.
 */
package com.teltenor.pay.example;

import com.teltenor.pay.lib.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleHostActivity under Robolectric with the version server's and the pay service's
 * stand-ins and the plugin installed: mvn -B test -Dtest=ExampleMain
 */
public class ExampleMain extends HostTestBase {
   @Test
   public void run() throws Exception {
      // Version 3 matches the version the server was started with, so the check finds no update to
      // offer.
      installPlugin(3, "3.0", OFFICIAL_SIGNATURE);
      ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
      idleUntil(() -> host.get().isFinishing());
      host.destroy();
   }
}
