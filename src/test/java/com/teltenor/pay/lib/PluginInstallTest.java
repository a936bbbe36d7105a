/*
 * Covers the plugin update path that the version check starts on showLogin: downloading a newer
 * version, resuming a partial download, rejecting a bad md5, copying the bundled asset, replacing
 * a stale copy, and offering to uninstall a plugin signed with another key. Each test sets
 * server.version and the installed package, starts a login, then waits for the install or
 * uninstall prompt that follows the progress dialog.
 */
package com.teltenor.pay.lib;

import static org.junit.Assert.assertArrayEquals;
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
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PluginInstallTest extends HostTestBase {
   private File pluginFile() {
      // Called for its side effect of creating the files directory before the plugin path is
      // built.
      activity.getFilesDir();
      return PluginInstaller.getPluginFile(activity);
   }

   /** Runs the started check until a dialog other than the progress one shows. */
   private AlertDialog checkUntilDialog() throws Exception {
      idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
      return (AlertDialog) ShadowDialog.getLatestDialog();
   }

   private Intent clickAndGetStarted(AlertDialog dialog) {
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      return shadowOf(activity.getApplication()).getNextStartedActivity();
   }

   private void packageAdded(String packageName) {
      activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static Set<PosixFilePermission> permissions(File file) {
      try {
         return Files.getPosixFilePermissions(file.toPath());
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** A temp file left by an earlier download of version 5 that stopped half-way. */
   private File halfDownloaded(byte[] head) throws Exception {
      // The .temp5 suffix ties the partial file to version 5, which these tests set as the offered
      // version.
      File temp = new File(pluginFile().getAbsolutePath() + ".temp5");
      Files.write(temp.toPath(), head);
      return temp;
   }

   @Test
   public void olderPluginIsDownloadedAndInstalled() throws Exception {
      installPlugin(2, "2.0", OFFICIAL_SIGNATURE);
      // Version 2 is installed and 5 is offered, so the check downloads the server's file.
      server.version = 5;
      NduoPay.showLogin(activity, recorder);
      Dialog progress = ShadowDialog.getLatestDialog();
      AlertDialog prompt = checkUntilDialog();

      File file = pluginFile();
      assertArrayEquals(plugin, Files.readAllBytes(file.toPath()));
      // chmod runs in its own process: wait for its mode; the installer must read the file, no other app replace it
      idleUntil(() -> permissions(file).contains(PosixFilePermission.OWNER_EXECUTE));
      assertTrue(permissions(file).contains(PosixFilePermission.OTHERS_READ));
      assertFalse(permissions(file).contains(PosixFilePermission.OTHERS_WRITE));
      // The progress message reaches 100% once the whole file has arrived.
      assertEquals("正在更新示例支付插件…100%", ((TextView) ReflectionHelpers.getField(progress, "mMessageView")).getText().toString());
      Intent view = clickAndGetStarted(prompt);
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      // The install prompt points a VIEW intent at the file, using the package archive type.
      assertEquals("file://" + file.getAbsolutePath(), view.getDataString());
      assertEquals("application/vnd.android.package-archive", view.getType());

      // A broadcast for another package leaves the receiver registered and the file in place; only
      // PLUGIN's addition unregisters the receiver and deletes the file.
      packageAdded("com.example.other");
      assertNotNull(PluginInstaller.installReceiver);
      assertTrue(file.exists());
      packageAdded(PLUGIN);
      assertNull(PluginInstaller.installReceiver);
      assertFalse(file.exists());
   }

   @Test
   public void missingPluginResumesHalfDownloadedFile() throws Exception {
      server.version = 5;
      // The first half of the real bytes: resuming from its end must produce the full file and
      // remove the temp file.
      File temp = halfDownloaded(Arrays.copyOf(plugin, plugin.length / 2));
      NduoPay.showLogin(activity, recorder);
      checkUntilDialog();

      assertArrayEquals(plugin, Files.readAllBytes(pluginFile().toPath()));
      assertFalse(temp.exists());
   }

   @Test
   public void wrongMd5LeavesNoFileAndNoPrompt() throws Exception {
      server.version = 5;
      // Zeros instead of the real first half, so the joined file fails the md5 check. The test
      // expects both files to be deleted, no prompt to appear, and the progress dialog to close.
      File temp = halfDownloaded(new byte[plugin.length / 2]);
      NduoPay.showLogin(activity, recorder);
      Dialog progress = ShadowDialog.getLatestDialog();
      idleUntil(() -> !PluginInstaller.isRunning() && results.size() == 1);

      assertFalse(temp.exists());
      assertFalse(pluginFile().exists());
      assertFalse(progress.isShowing());
      // The latest dialog is still the progress one, so no install prompt was shown.
      assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
   }

   @Test
   public void bundledPluginIsCopiedFromAssets() throws Exception {
      // The server still offers version 3, so here the check is expected to copy the bundled asset
      // rather than download.
      installPlugin(2, "2.0", OFFICIAL_SIGNATURE);
      NduoPay.showLogin(activity, recorder);
      checkUntilDialog();

      assertArrayEquals(plugin, Files.readAllBytes(pluginFile().toPath()));
   }

   @Test
   public void staleCopyIsReplacedByBundledPlugin() throws Exception {
      installPlugin(2, "2.0", OFFICIAL_SIGNATURE);
      // Another apk already sits at the plugin path before the check, and it must be overwritten
      // with the bundled bytes.
      Files.write(pluginFile().toPath(), Files.readAllBytes(Paths.get("target/stale-plugin.apk")));
      NduoPay.showLogin(activity, recorder);
      checkUntilDialog();

      assertArrayEquals(plugin, Files.readAllBytes(pluginFile().toPath()));
   }

   @Test
   public void unofficialPluginIsOfferedForUninstall() throws Exception {
      // deadbeef is valid hex but not the official signature, so the check offers to uninstall.
      installPlugin(3, "3.0", "deadbeef");
      NduoPay.showLogin(activity, recorder);
      Dialog progress = ShadowDialog.getLatestDialog();
      Intent uninstall = clickAndGetStarted(checkUntilDialog());

      assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
      assertEquals("package:" + PLUGIN, uninstall.getDataString());
      // The click also sends -1 to the installer's handler; after it, the progress dialog must
      // close and the installer must stop running.
      idleUntil(() -> !progress.isShowing());
      assertFalse(PluginInstaller.isRunning());
   }
}
