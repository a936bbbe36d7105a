/*
 * Base for the host-side tests. Before each test it loads the plugin bytes, starts VersionServer
 * on localhost, and points the library at it through the nduopay.version.url property. It then
 * builds a plain Activity and routes binds of the pay service intent to PayServiceStub. Subclasses
 * install a plugin package, call NduoPay, and pump the main looper with idleUntil, while recorder
 * collects each answer into results. After each test it waits out request threads, unbinds, clears
 * the installer's running flag and stops the server.
 */
package com.teltenor.pay.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.teltenor.pay.stubs.PayServiceStub;
import com.teltenor.pay.stubs.VersionServer;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part: an Activity, the version server's stand-in on localhost, the plugin's pay
 * service stand-in handed to bindService, and the plugin package installed as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
   public static final String PLUGIN = "com.nduoa.payplugin";
   /**
    * Hex text of the certificate that installPlugin and VersionServer share; a package installed
    * with any other value counts as unofficial.
    */
   public static final String OFFICIAL_SIGNATURE = "0a1b2c3d4e5f";
   public static final String CHANNEL = "example-channel";

   /** The plugin file that the version server serves, also bundled in the host's assets. */
   protected byte[] plugin;
   protected VersionServer server;
   /**
    * One instance serves the whole test, so requests collects every call, even across rebinds.
    */
   protected final PayServiceStub payService = new PayServiceStub();
   protected Activity activity;
   /** What reached the host's callback, with the thread it arrived on. */
   protected final List<Result> results = new CopyOnWriteArrayList<>();

   public static final class Result {
      public final String option;
      public final boolean success;
      /**
       * Evaluated when the Result is built, which happens inside the callback, so it records the
       * thread the answer arrived on.
       */
      public final boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();

      Result(String option, boolean success) {
         this.option = option;
         this.success = success;
      }
   }

   protected final ICallback recorder = new ICallback() {
      @Override
      public void onCallback(Context context, String option, HashMap<String, Serializable> params, boolean success, int status, String message) {
         results.add(new Result(option, success));
      }
   };

   @Before
   public void startHost() throws Exception {
      // Tests compare downloaded or copied plugin files against these bytes.
      plugin = Files.readAllBytes(Paths.get("target/test-assets/nmarket_3.apk"));
      server = new VersionServer(plugin, PLUGIN, 3, OFFICIAL_SIGNATURE, CHANNEL);
      // Must be set before any NduoPay call, so that the version check posts to this server.
      System.setProperty("nduopay.version.url", server.url("/version_pay"));
      activity = Robolectric.buildActivity(Activity.class).setup().get();
      // By default binds resolve to the plugin package itself, which the library accepts.
      bindAnsweredBy(PLUGIN);
   }

   @After
   public void stopHost() throws InterruptedException {
      // a request still binding would hold the bind throttle, and the next test's request would wait for ever
      idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ServiceInvokeThread));
      NduoPay.onDestroy(activity);
      // The flag is static, so it is reset here to keep it from leaking into the next test.
      PluginInstaller.setRunning(false);
      server.stop();
   }

   protected void bindAnsweredBy(String packageName) {
      // The intent the library binds with. Matching binds resolve to payService under a component
      // of packageName, so any package other than PLUGIN makes the service look foreign.
      Intent intent = new Intent("com.teltenor.pay.NduoPayService").setPackage(PLUGIN);
      shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(packageName, packageName + ".PayService"), payService);
   }

   protected void installPlugin(int versionCode, String versionName, String signature) {
      PackageInfo info = new PackageInfo();
      info.packageName = PLUGIN;
      info.versionCode = versionCode;
      info.versionName = versionName;
      // Signature(String) parses hex text, so the signature strings passed here must stay valid
      // hex.
      info.signatures = new Signature[] {new Signature(signature)};
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = PLUGIN;
      shadowOf(activity.getPackageManager()).installPackage(info);
   }

   /** Runs the paused main looper until done holds, for ten seconds at most. */
   protected void idleUntil(BooleanSupplier done) throws InterruptedException {
      // Ten-second deadline; fail stops the test once it passes.
      long end = System.currentTimeMillis() + 10000;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out");
         }
         // The main looper is paused under Robolectric, so posted callbacks and dialog updates run
         // only here; the sleep gives worker threads time between passes.
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
   }
}
