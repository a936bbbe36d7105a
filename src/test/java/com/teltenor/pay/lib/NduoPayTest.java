/*
 * Exercises NduoPay's public calls against PayServiceStub, with the official plugin version 3
 * installed before each test so the version check finds nothing to update. Each test starts a
 * request and pumps the looper until recorder holds the expected number of answers. It then checks
 * what the service received and what the host saw: dialogs, toasts, binding state, and the thread
 * the answer arrived on.
 */
package com.teltenor.pay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.teltenor.pay.aidl.NduoPayVo;

import java.io.Serializable;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NduoPayTest extends HostTestBase {
   @Before
   public void installOfficialPlugin() {
      installPlugin(3, "3.0", OFFICIAL_SIGNATURE);
   }

   @Test
   public void loginReachesServiceAndAnswersOnMainThread() throws Exception {
      NduoPay.showLogin(activity, recorder);
      // Captured right after the call, while it is still the latest dialog, so the test can later
      // check that it was dismissed.
      Dialog progress = ShadowDialog.getLatestDialog();
      assertTrue(progress.isShowing());
      idleUntil(() -> results.size() == 1);

      NduoPayVo request = payService.requests.get(0);
      assertEquals("option_login", request.optionName);
      assertEquals(activity.getPackageName(), request.pkgName);
      // The library adds the channel id that the version server answered with.
      assertEquals(CHANNEL, request.params.get("channel_id"));
      Result result = results.get(0);
      assertEquals("option_login", result.option);
      assertTrue(result.success);
      // Although the service answered from a binder call, the host callback must run on the main
      // thread.
      assertTrue(result.onMainThread);
      assertFalse(progress.isShowing());
   }

   @Test
   public void logoutSendsTokenAndNameWithoutDialogOrToast() throws Exception {
      NduoPay.logout(activity, "token-1", "alice", recorder);
      idleUntil(() -> results.size() == 1);

      HashMap<String, Serializable> params = payService.requests.get(0).params;
      assertEquals("option_logout", payService.requests.get(0).optionName);
      assertEquals("token-1", params.get("userToken"));
      assertEquals("alice", params.get("username"));
      // A null latest dialog proves that logout never showed even a progress dialog.
      assertNull(ShadowDialog.getLatestDialog());
      assertEquals(0, ShadowToast.shownToastCount());
   }

   @Test
   public void unpaidPayFailsWithToast() throws Exception {
      // PayServiceStub answers pay as unpaid unless setPaid was called, so this request fails.
      NduoPay.pay(activity, "token-1", "alice", "gems", "100 gems", 600, "key-1", "trade-1", 2, "server two", recorder);
      idleUntil(() -> results.size() == 1);

      // Price and server travel as Integer, so the expected map uses int literals; map equality
      // would fail against Long or String values.
      HashMap<String, Serializable> expected = new HashMap<>();
      expected.put("userToken", "token-1");
      expected.put("username", "alice");
      expected.put("subject", "gems");
      expected.put("body", "100 gems");
      expected.put("price", 600);
      expected.put("app_key", "key-1");
      expected.put("app_trade_no", "trade-1");
      expected.put("server", 2);
      expected.put("server_name", "server two");
      expected.put("channel_id", CHANNEL);
      assertEquals("option_pay", payService.requests.get(0).optionName);
      assertEquals(expected, payService.requests.get(0).params);
      assertFalse(results.get(0).success);
      // The service's failure message reaches the user as a toast.
      assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void anyOptionCarriesItsParamsAndTheHost() throws Exception {
      HashMap<String, Serializable> params = new HashMap<>();
      params.put("page", 2);
      NduoPay.processOption(activity, "option_orders", params, recorder);
      idleUntil(() -> results.size() == 1);

      NduoPayVo request = payService.requests.get(0);
      assertEquals("option_orders", request.optionName);
      assertEquals(2, request.params.get("page"));
      assertEquals(CHANNEL, request.params.get("channel_id"));
      assertEquals(activity.getPackageName(), request.pkgName);
      assertTrue(results.get(0).success);
   }

   @Test
   public void onDestroyDropsBindingSoNextRequestBindsAgain() throws Exception {
      NduoPay.showLogin(activity, recorder);
      idleUntil(() -> results.size() == 1);
      // Shows that the library started the service as well as binding to it.
      assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());

      // Must clear both the cached service and the registered connection.
      NduoPay.onDestroy(activity);
      assertNull(NduoPay.service);
      assertFalse(shadowOf(activity.getApplication()).getBoundServiceConnections().contains(NduoPay.connection));

      NduoPay.showLogin(activity, recorder);
      idleUntil(() -> results.size() == 2);
      assertNotNull(shadowOf(activity.getApplication()).getNextStartedService());
      // Both requests reached the same stub, the second through a new bind.
      assertEquals(2, payService.requests.size());
   }

   @Test
   public void foreignServiceFailsAndOffersUninstall() throws Exception {
      // Binds now resolve to a component of com.example.foreign, so the library refuses the
      // service, sends it nothing, and shows a warning whose confirm button uninstalls that
      // package.
      bindAnsweredBy("com.example.foreign");
      NduoPay.showLogin(activity, recorder);
      // Waits both for the failure answer and for the warning to replace the progress dialog.
      idleUntil(() -> results.size() == 1 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

      assertFalse(results.get(0).success);
      assertTrue(payService.requests.isEmpty());
      AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
      warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      Intent uninstall = shadowOf(activity.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
      assertEquals("package:com.example.foreign", uninstall.getDataString());
   }

   @Test
   public void failedCheckStillSendsToKnownService() throws Exception {
      NduoPay.showLogin(activity, recorder);
      idleUntil(() -> results.size() == 1);
      // With the server gone, the second check fails and leaves pluginConfig null, yet the request
      // still reaches the service found on the first run.
      server.stop();

      NduoPay.showLogin(activity, recorder);
      Dialog progress = ShadowDialog.getLatestDialog();
      idleUntil(() -> results.size() == 2);
      assertNull(PluginInstaller.pluginConfig);
      assertFalse(progress.isShowing());
      assertEquals(2, payService.requests.size());
      assertTrue(results.get(1).success);
   }
}
