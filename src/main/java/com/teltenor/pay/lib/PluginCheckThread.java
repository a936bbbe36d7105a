/*
 * A background thread that decides whether the payment plugin must be installed or updated, and
 * then does that work. It gathers the names of installed packages that have a fixed prefix, asks
 * VersionChecker for the current config, and stores the result in PluginInstaller's static fields.
 * It then checks the installed plugin's signature and version against that config. Depending on
 * the outcome it reports 1 (up to date), shows the unofficial-plugin warning, downloads an APK, or
 * copies the APK bundled in assets, and then prompts installation. Every outcome reaches the UI
 * through the installer's handler.
 */
package com.teltenor.pay.lib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.teltenor.pay.lib.util.VersionChecker;
import org.json.JSONArray;

final class PluginCheckThread extends Thread {
	PluginCheckThread(PluginInstaller parent) {
		super();
		this.parent = parent;
	}

	public final void run() {
		try {
			PluginInstaller installer = this.parent;
			List<PackageInfo> infos;
			JSONArray nduoaList;
			try {
				nduoaList = new JSONArray();
				infos = installer.context.getPackageManager().getInstalledPackages(0);
				for (PackageInfo pi : infos) {
					if (pi.packageName.startsWith("com.nduoa")) {
						nduoaList.put(pi.packageName);
					}
				}
				// The package list is sent as JSON text. A null config, or a nonzero result code,
				// leaves the package, signature and label fields holding their previous static
				// values.
				installer.pluginConfig = VersionChecker.checkVersion(nduoaList.toString());
				if ((installer.pluginConfig != null) && (installer.pluginConfig.resultCode == 0)) {
					installer.pluginPackage = installer.pluginConfig.packageName;
					installer.expectedSignature = installer.pluginConfig.signature;
					installer.pluginLabel = installer.pluginConfig.label;
				}
			} catch (Exception e) {
				e.printStackTrace();
				installer.running = false;
			}
			PackageInfo plugInfo = null;
			try {
				// GET_SIGNATURES is needed so the installed plugin's signatures can be digested
				// and compared below.
				plugInfo = installer.context.getPackageManager().getPackageInfo(installer.pluginPackage, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				plugInfo = null;
			}
			if (plugInfo != null) {
				String digest = installer.signaturesDigest(plugInfo.signatures);
				// A mismatched digest means the installed package is not signed as expected. The
				// warning dialog is shown and no update is attempted.
				if (!installer.expectedSignature.equals(digest)) {
					installer.handler.post(new UnofficialPluginWarning(installer));
					return;
				}
			}
			if ((installer.pluginConfig != null) && (installer.pluginConfig.resultCode == 0)) {
				File saveFile;
				InputStream in;
				int assetVersion;
				PackageInfo destFileInfo;
				assetVersion = installer.readAssetVersion();
				VersionInfo info = installer.pluginConfig;
				int outdated = 0;
				int pluginVersion = 0;
				String pluginVersionName;
				// Plugin mode starts from the server's pluginSupported flag. It is switched off
				// when the installed build's versionName lacks the _plugin suffix.
				info.setPluginMode(info.pluginSupported);
				pluginVersionName = null;
				if (plugInfo != null) {
					pluginVersionName = plugInfo.versionName;
					pluginVersion = plugInfo.versionCode;
					if ((pluginVersionName != null) && (pluginVersionName.endsWith("_plugin"))) {
						// An installed plugin build counts as outdated when the server does not
						// support plugin mode, whatever its version code.
						if (!info.pluginSupported) {
							outdated = 1;
						}
					} else {
						info.setPluginMode(false);
					}
				}
				// Otherwise the version codes are compared. With nothing installed, pluginVersion
				// stays 0, so any positive server version code triggers an update.
				if (outdated == 0) {
					if (pluginVersion < info.versionCode) {
						outdated = 1;
					} else {
						outdated = 0;
					}
				}
				boolean needUpdate = outdated != 0;
				if (needUpdate) {
					// Bit 0x1 of flags marks that an update is needed, and the mask 0xFFFFFFFE
					// clears only that bit.
					info.flags |= 0x1;
				} else {
					info.flags &= 0xFFFFFFFE;
				}
				if (needUpdate) {
					boolean useOnline = false;
					if (info.isPluginMode()) {
						useOnline = true;
					} else {
						// Outside plugin mode, the bundled asset is used when its version is at
						// least the server's. For example, asset 12 against server 12 installs
						// from assets, while server 13 downloads.
						useOnline = assetVersion < info.versionCode;
					}
					info.setDownloadOnline(useOnline);
				}
				boolean readyToUpdate = (info.flags & 0x1) == 1;
				if (readyToUpdate) {
					// Bit 0x2 of flags selects a download over the bundled asset copy.
					boolean online = (info.flags & 0x2) == 2;
					if (online) {
						try {
							if (info.isPluginMode()) {
								installer.updatePluginFile(info.pluginMd5, info.pluginUrl, info.versionCode);
							} else {
								installer.updatePluginFile(info.md5, info.url, info.versionCode);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							// Any download error, including a HEAD status other than 200, is
							// reported as -4.
							installer.handler.sendEmptyMessage(-4);
						}
					} else {
						// install from the APK bundled in the assets
						saveFile = PluginInstaller.getPluginFile(installer.context);
						in = null;
						destFileInfo = null;
						try {
							in = installer.context.getAssets().open(installer.assetName);
							// An existing copy is kept only when its version code matches the
							// asset version and its MD5 equals the asset's. streamMd5 reads and
							// closes the asset stream, so the rewrite opens a fresh one.
							if (saveFile.exists()) {
								String apkMD5 = PluginInstaller.streamMd5(in);
								String destMd5 = PluginInstaller.fileMd5(saveFile.getAbsolutePath());
								destFileInfo = installer.context.getPackageManager().getPackageArchiveInfo(saveFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
								if ((installer.readAssetVersion() != destFileInfo.versionCode) ||
										(!apkMD5.equals(destMd5))) {
									saveFile.delete();
									PluginInstaller.saveStream(installer.context, saveFile, installer.context.getAssets().open(installer.assetName));
								} else {
									in.close();
								}
							} else {
								PluginInstaller.saveStream(installer.context, saveFile, in);
							}
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						// saveStream deletes a partly written file, so the prompt is only offered
						// for a file that exists here.
						if (!saveFile.exists()) {
							installer.handler.sendEmptyMessage(-1);
						} else {
							installer.promptInstall(saveFile);
						}
					}
				} else {
					installer.handler.sendEmptyMessage(1);
				}
				return;
			}
			// Reached only when no config with result code 0 was obtained.
			installer.handler.sendEmptyMessage(-4);
		} catch (Exception e) {
			e.printStackTrace();
			PluginInstaller.setRunning(false);
			if (this.parent.handler != null) {
				this.parent.handler.sendEmptyMessage(-1);
			}
		}
	}

	private PluginInstaller parent;
}
