/*
 * Coordinates checking, fetching and installing the payment plugin APK for the whole process. A
 * single instance carries the context, the UI callback and a handler, and it is handed out again
 * only while no run is active. start() launches PluginCheckThread, which calls back into the
 * download, asset-version and prompt helpers defined here. Plugin state, the running flag and the
 * package receiver are static fields, so they outlive release() and are shared by the other
 * classes in the package. The APK is stored on external storage when that storage is emulated, and
 * in the app's private files otherwise.
 */
package com.teltenor.pay.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public final class PluginInstaller {
	/**
	 * Bundled APK assets are named nmarket_<digits>.apk, and the digits are taken as the asset's
	 * version code.
	 */
	private static Pattern apkNamePattern = Pattern.compile("^nmarket_[0-9]+\\.apk$");
	private static PluginInstaller instance;
	DialogInterface.OnCancelListener cancelListener = new InstallCancelListener(this);
	UpdateDialog callback;
	Context context;
	private int assetVersion;
	String assetName;
	Handler handler;

	/**
	 * Returns null while a run is active, so the context and callback cannot be replaced mid-run.
	 * Otherwise the singleton receives the given context and callback.
	 */
	public static PluginInstaller getInstance(Context context, UpdateDialog callback) {
		if (instance == null) {
			instance = new PluginInstaller();
			instance.handler = new InstallHandler(instance);
		}
		if (!running) {
			instance.context = context;
			instance.callback = callback;
			return instance;
		}
		return null;
	}

	/**
	 * Only the receiver and the singleton are dropped. The static running flag is kept, so a run
	 * still in progress keeps getInstance returning null.
	 */
	public static void release(Context context) {
		if ((installReceiver != null) && (context != null)) {
			try {
				context.unregisterReceiver(installReceiver);
			} catch (Exception e) {
			}
			installReceiver = null;
		}
		if (instance != null) {
			instance.handler = null;
			instance = null;
		}
	}

	/**
	 * The flag is set before the thread starts, so a second call cannot launch another check.
	 */
	public final void start() {
		if (!running) {
			running = true;
			new PluginCheckThread(this).start();
		}
	}

	/**
	 * Downloads again when the saved APK is missing, has a lower version code than version, has a
	 * different MD5, or cannot be parsed. It then prompts installation if the final file exists,
	 * and sends -1 otherwise.
	 */
	void updatePluginFile(String matchMd5, String url, int version) throws Exception {
		File saveFile = getPluginFile(context);
		boolean needDown = false;
		if (saveFile.exists()) {
			String existingMd5 = fileMd5(saveFile.getAbsolutePath());
			try {
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(saveFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				if ((version > info.versionCode) || (!existingMd5.equals(matchMd5))) {
					needDown = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				needDown = true;
			}
		} else {
			needDown = true;
		}
		if (needDown) {
			if (saveFile.exists()) {
				saveFile.delete();
			}
			sendProgress(0);
			// The partial download is named after the version, for example nmarket.apk.temp13. An
			// interrupted download of version 13 therefore resumes, while a newer version uses its
			// own file.
			File tempFile = new File(saveFile.getAbsolutePath() + ".temp" + version);
			if (!tempFile.getParentFile().exists()) {
				makeDirectory(tempFile.getParentFile());
			}
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			HttpURLConnection conn = null;
			URL resURL = new URL(url);
			long resFileLength = -1L;
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter("http.connection.timeout", 3000);
			client.getParams().setParameter("http.socket.timeout", 5000);
			// HEAD request to learn the full size before resuming the download
			HttpHead head = new HttpHead(url);
			HttpResponse response = client.execute(head);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 throws, and the check thread turns that into -4.
			if (statusCode != 200) {
				throw new Exception("resource is not exists! url=" + url);
			}
			Header[] headers = response.getHeaders("Content-Length");
			if (headers.length > 0) {
				resFileLength = Long.parseLong(headers[0].getValue());
			}
			head.abort();
			// Without a positive Content-Length nothing is fetched. The saved file was already
			// deleted, so the method ends with -1.
			if (resFileLength > 0L) {
				conn = (HttpURLConnection) resURL.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setRequestProperty("User-Agent", "NetFox");
				long tempLength = tempFile.length();
				// Progress starts from the bytes already in the temp file. For example, 300000 of
				// 1000000 bytes gives 30.
				sendProgress((int) (tempLength * 100L / resFileLength));
				// Requests only the missing bytes, from the current temp length up to the last
				// byte index, which is the length minus 1.
				conn.setRequestProperty("RANGE", "bytes=" + tempLength + "-" + (resFileLength - 1L));
				conn.connect();
				boolean resumeDown = resumeDownload(tempFile, conn.getInputStream(), resFileLength,
						tempLength);
				if (resumeDown) {
					String downloadedMd5 = fileMd5(tempFile.getAbsolutePath());
					// The temp file becomes the APK only when its MD5 matches, ignoring case. A
					// mismatch deletes it, so the next download starts from zero.
					if ((matchMd5 != null) && matchMd5.equalsIgnoreCase(downloadedMd5)) {
						tempFile.renameTo(saveFile);
						makeWorldReadable(saveFile);
					} else {
						tempFile.delete();
					}
				}
			}
		}
		if (saveFile.exists()) {
			promptInstall(saveFile);
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Builds a string from the signature count followed by each signature's char string, then
	 * hashes it with MD5. With null signatures, only an empty builder is hashed.
	 */
	String signaturesDigest(Signature[] signatures) {
		StringBuilder builder = new StringBuilder();
		if (signatures != null) {
			builder.append(signatures.length);
			for (int i = 0; i < signatures.length; i++) {
				builder.append(signatures[i].toCharsString());
			}
		}
		return md5Hex(builder.toString());
	}

	/**
	 * Produces lower-case hex with two digits per byte, 32 characters in all, or null if MD5 is
	 * unavailable.
	 */
	private static String md5Hex(String val) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(val.getBytes());
			byte[] m = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < m.length; i++) {
				int tmp = m[i] & 0xFF;
				if (tmp < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(tmp));
			}
			return sb.toString();
		} catch (Exception e) {
		}
		return null;
	}

	void promptInstall(final File destFile) {
		// The receiver for package added and removed events is registered once per process.
		// Unregistering first drops a stale registration, and any failure there is ignored.
		if (installReceiver == null) {
			installReceiver = new PackageAddedReceiver(this);
			IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
			filter.addAction("android.intent.action.PACKAGE_REMOVED");
			filter.addDataScheme("package");
			try {
				context.unregisterReceiver(installReceiver);
			} catch (Exception e) {
			}
			context.registerReceiver(installReceiver, filter);
		}
		// Message -2 is sent before the dialog task is posted, so it is handled before the prompt
		// appears.
		handler.sendEmptyMessage(-2);
		handler.post(new InstallPromptTask(this, destFile));
	}

	private void sendProgress(int progress) {
		// Progress is sent as a percentage in arg1 of message 2.
		Message msg = handler.obtainMessage(2, progress, 0);
		handler.sendMessage(msg);
	}

	/**
	 * Copies the stream to destFile in 8 KB chunks, closes both streams in every case, and deletes
	 * destFile when the copy fails.
	 */
	static void saveStream(Context context, File destFile, InputStream inputStream) {
		FileOutputStream outputStream = null;
		try {
			byte[] buf = new byte[8192];
			if (destFile.exists()) {
				destFile.delete();
			}
			String absolutePath = destFile.getAbsolutePath();
			String dataRoot = context.getFilesDir().getPath();
			// Under the app's files directory the copy is written with openFileOutput to the fixed
			// name nmarket.apk. This matches the private path that getPluginFile returns.
			if (absolutePath.startsWith(dataRoot)) {
				// world-readable, so the package installer can read the file
				outputStream = context.openFileOutput("nmarket.apk", Context.MODE_WORLD_READABLE);
			} else {
				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}
				destFile.createNewFile();
				outputStream = new FileOutputStream(destFile);
			}
			while (true) {
				int count = inputStream.read(buf);
				if (count <= 0) {
					break;
				}
				outputStream.write(buf, 0, count);
				outputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a part-written copy must not reach the install prompt
			destFile.delete();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the stream into the file from offset start, updating the progress percentage after
	 * each chunk. It returns true only when end of stream is reached without error. A false result
	 * leaves the partial temp file in place for a later resume.
	 */
	private boolean resumeDownload(File file, InputStream inputStream, long contentLength, long start) {
		RandomAccessFile randomAccessFile = null;
		try {
			byte[] buf;
			int count;
			long pos = start;
			randomAccessFile = new RandomAccessFile(file, "rw");
			randomAccessFile.seek(start);
			buf = new byte[8192];
			while (true) {
				count = inputStream.read(buf);
				if (count <= 0) {
					break;
				}
				randomAccessFile.write(buf, 0, count);
				pos += count;
				sendProgress((int) (pos * 100L / contentLength));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Emulated external storage gets the shared path. Otherwise, including before API 11 where the
	 * check is skipped, the file goes in the app's files directory.
	 */
	static File getPluginFile(Context context) {
		File file = new File(Environment.getExternalStorageDirectory() + "/nmarket.apk");
		boolean isEmulated = isStorageEmulated();
		if (!isEmulated) {
			file = context.getFileStreamPath("nmarket.apk");
		}
		return file;
	}

	/**
	 * Returns an empty string when the file cannot be opened.
	 */
	static String fileMd5(String path) {
		try {
			return streamMd5(new FileInputStream(new File(path)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the stream to its end and closes it. A read error returns an empty string. Each byte
	 * is written as two hex digits, with a leading 0 for values below 16.
	 */
	static String streamMd5(InputStream fis) {
		byte[] buffer = new byte[16384];
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while ((numRead = fis.read(buffer)) != -1) {
				digest.update(buffer, 0, numRead);
			}
			fis.close();
		} catch (Exception e) {
			return "";
		}
		byte[] bs = digest.digest();
		StringBuilder sb = new StringBuilder("");
		if ((bs == null) || (bs.length <= 0)) {
			return "";
		}
		for (int i = 0; i < bs.length; i++) {
			int v = bs[i] & 0xFF;
			String hex = Integer.toHexString(v);
			if (hex.length() < 2) {
				sb.append(0);
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	private static boolean isStorageEmulated() {
		boolean isStorageEmulated = false;
		// isExternalStorageEmulated exists only from API 11, so it is called through reflection,
		// and older versions count as not emulated.
		if (Build.VERSION.SDK_INT > 10) {
			Class cl;
			try {
				cl = Class.forName("android.os.Environment");
				Method method = cl.getMethod("isExternalStorageEmulated");
				isStorageEmulated = (Boolean) method.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isStorageEmulated;
	}

	private static synchronized void makeDirectory(File dirFile) {
		// Permissions are changed only when mkdirs actually created a directory.
		if (dirFile.mkdirs()) {
			makeWorldReadable(dirFile);
		}
	}

	private static void makeWorldReadable(File file) {
		try {
			String path = file.getAbsolutePath();
			// readable by the package installer, writable by this app alone
			String[] command = { "chmod", "755", path };
			Runtime runtime = Runtime.getRuntime();
			// The chmod process is started but never waited for, and its exit status is not
			// checked.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean running) {
		PluginInstaller.running = running;
	}

	/**
	 * Scans the asset root once and caches the first matching name and its version; for example,
	 * nmarket_12.apk gives 12. While no match has been found the cached value stays 0, so each
	 * call scans again.
	 */
	final int readAssetVersion() {
		if (assetVersion == 0) {
			try {
				String[] list = context.getAssets().list("");
				for (int i = 0; i < list.length; i++) {
					Matcher matcher = apkNamePattern.matcher(list[i]);
					if (matcher.find()) {
						matcher = Pattern.compile("[0-9]+").matcher(list[i]);
						if (matcher.find()) {
							assetVersion = Integer.parseInt(matcher.group());
							assetName = list[i];
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return assetVersion;
	}

	public static String pluginPackage;
	static PackageAddedReceiver installReceiver;
	static String expectedSignature;
	public static String pluginLabel;
	/**
	 * Read and written from the UI thread and the check thread without synchronization. start()
	 * sets it, and the terminal handler messages and cancels clear it.
	 */
	static boolean running;
	static VersionInfo pluginConfig;
}
