/*
 * Holds app-wide static state and helpers. init(Context) must run first: it stores the context,
 * opens the DAO factory, reads the device id, name and Wi-Fi addresses, creates the category
 * folders and fills the six category entries. Most other methods read these static fields. File
 * names are sorted into categories by extension, and the ids 0, 2, 3, 4, 5 and 6 match the folder
 * names in categoryNames. All notifications are posted under one id, so each replaces the last.
 * The keyguard pair shares a flag and a wake lock.
 */
package com.branelia.wallsync.net;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.branelia.wallsync.R;
import com.branelia.wallsync.activity.DialogActivity;
import com.branelia.wallsync.activity.FileListActivity2;
import com.branelia.wallsync.activity.WSTabActivity;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.DownloadProgress;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 应用程序工具
 * 
 */
public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * A cached pool shared by the app; scanMediaFiles submits its scan task here.
	 */
	public static ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Snapshot taken once in init; isWifiOn asks the WifiManager again on each call.
	 */
	public static 
	boolean wifiEnabled;
	/**
	 * Set by init; every method that reaches a system service or resource reads it.
	 */
	public static Context context;
	public static String filesDirPath;
	public static String deviceId;
	public static String deviceName;
	public static String ipAddress;

	/**
	 * The three keyguard and power objects are created in init and used only by disableKeyguard
	 * and restoreKeyguard.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static KeyguardManager.KeyguardLock keyguardLock;
	private static KeyguardManager keyguardManager;

	public static NotificationManager notificationManager;
	/**
	 * Tracks whether disableKeyguard has run, so that the lock and wake lock are taken and given
	 * back once per pair.
	 */
	private static boolean keyguardDisabled = false;
	public static boolean isEnabled = true;
	public static String macAddress = "";

	public static int retryCount;

	public static Map extensionMap = new LinkedHashMap();
	/**
	 * Starts at 1, so the first nextId call returns 1.
	 */
	private static AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Maps category id to folder name under the storage directory. MediaScanTask walks it in
	 * insertion order.
	 */
	public static Map categoryNames = new LinkedHashMap();
	
	/**
	 * Filled by init with one entry per category. refreshCategoryCounts hands out copies of it.
	 */
	private static List categoryList = new ArrayList();
	static {
		categoryNames.put(0, "other");
		categoryNames.put(2, "software");
		categoryNames.put(3, "image");
		categoryNames.put(4, "video");
		categoryNames.put(5, "audio");
		categoryNames.put(6, "document");

	}

	/**
	 * Matched without regard to case. "apk" is checked separately before these lists.
	 */
	private static String[] documentExtensions = { "doc", "xlsx", "xls", "ppt", "pdf", "txt", "pps", "docx", "html",
			"chm" };
	private static String[] audioExtensions = { "mp3", "wma", "ogg", "wav", "m4a", "ape", "flac", "mid" };
	private static String[] videoExtensions = { "avi", "rmvb", "rm", "3gp", "flv", "mkv", "mp4", "wmv", "asf", "mov",
			"mpg", "mpeg", "swf", "asx" };
	private static String[] imageExtensions = { "jpg", "jpeg", "png", "bmp", "gif", "ico", "tiff", "pcx", "psd", "tga" };

	/**
	 * Set when the class loads; getElapsedSeconds measures from here to endTime.
	 */
	public static long startTime = System.currentTimeMillis();
	public static long endTime = 0;
	public static float progress = 0;

	private static WifiManager wifiManager = null;

	private static ConnectivityManager connectivityManager = null;

	private static DaoFactory database = null;

	/** The addresses Downloader is fetching now. */
	public static List downloadingUrls = new ArrayList();

	/**
	 * The name is the text after the last "/"; with no slash the whole path is kept. Size and time
	 * are read from disk, and a missing file gives 0 for both.
	 */
	public static FileRecord createFileItem(File file, int type) {
		String filePath = file.getAbsolutePath();
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

		FileRecord fileItem = new FileRecord();
		fileItem.setFileName(fileName);
		fileItem.setFilePath(filePath);
		fileItem.setFileType(type);
		fileItem.setFileSize(new File(filePath).length());
		fileItem.setTime(new File(filePath).lastModified());
		fileItem.setState(0);

		return fileItem;
	}

	private static String ipToString(int addr) {
		return new StringBuilder().append(addr & 0xFF).append(".").append((addr >> 8) & 0xFF).append(".")
				.append((addr >> 16) & 0xFF).append(".").append((addr >> 24) & 0xFF).toString();
	}

	/**
	 * Thresholds are strict, so a size exactly at a limit drops to the smaller unit: 1536 gives
	 * "1.5KB" and 1048576 gives "1024.0KB". Anything up to 1024, including 0, gives "1KB".
	 */
	public static String formatFileSize(long size) {

		DecimalFormat df = new DecimalFormat("0.0");
		if (size > 1024 * 1024 * 1024) {
			return new StringBuilder().append(df.format(size / (1024f * 1024f * 1024f))).append("G").toString();
		} else if (size > 1024 * 1024) {
			return new StringBuilder().append(df.format(size / (1024f * 1024f))).append("MB").toString();
		} else if (size > 1024) {
			return new StringBuilder().append(df.format(size / 1024f)).append("KB").toString();
		}

		return "1KB";

	}

	/**
	 * The extension is the text after the last dot, or the whole name if there is none. "apk" must
	 * match exactly, while the other lists ignore case. This uses the same order as getCategoryId,
	 * so the two always agree.
	 */
	public static String getFileCategory(String fileName) {
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
		String category = "";
		if (extension.equals("apk"))
			category = "software";
		else if (isDocumentExtension(extension))
			category = "document";
		else if (isAudioExtension(extension))
			category = "audio";
		else if (isVideoExtension(extension))
			category = "video";
		else if (isImageExtension(extension))
			category = "image";
		else
			category = "other";
		return category;
	}

	/**
	 * 根据双字节个数缩减字符串
	 * 
	 * @param str
	 *            欲缩减字符串
	 * @param maxBytes
	 *            字符串字节长度
	 * @return 缩减后字符串
	 */
	public static String ellipsize(String str, int maxBytes) {
		int len = 0;
		if (str != null && !"".equals(str)) {
			try {
				// Length is counted in GBK bytes, where a CJK character takes two bytes and ASCII
				// takes one. On an encoding error len stays 0, so no cutting happens.
				len = str.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				len = 0;
			}
			// maxBytes is a byte budget. Each multi-byte character lowers the loop bound by one, so
			// it costs two. For example, "abcdef" with maxBytes 4 keeps "abcd", and since 6 > 4 the
			// result is "abcd...".
			if (maxBytes > 0 && maxBytes < len) {
				try {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < maxBytes; i++) {
						char ch = str.charAt(i);
						sb.append(ch);

						if (String.valueOf(ch).getBytes("GBK").length > 1) {
							// a double-byte character uses up two bytes of the limit
							maxBytes--;
						}
					}
					String result = new String(sb.toString().getBytes(), "UTF-8");
					if (len <= maxBytes) {
						return result;
					}
					return result + "...";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// This is reached for null or empty text (len stays 0), when maxBytes is not positive or
		// not smaller than len, or after an encoding error. "..." is added only while len > maxBytes.
		if (len > maxBytes) {
			str += "...";
		}
		return str;
	}

	/**
	 * Returns a new list, but it holds the same category objects as categoryList, so counts
	 * written here also show in later calls with false. The total field carries the category id
	 * and the percent field receives the count. Needs init to have filled the list and set the
	 * database. With forceRefresh false, each entry keeps whatever count it last had.
	 */
	public static List refreshCategoryCounts(boolean forceRefresh) {
		List dirs = new ArrayList(categoryList);
		
		if (forceRefresh) {
			for (Iterator it = dirs.iterator(); it.hasNext();) {
				DownloadProgress dir = (DownloadProgress) it.next();
				int total = 0;
				switch (dir.getTotal()) {

				case 5: // audio
				case 4: // video
				case 3: // image

					// Media categories add the media table to the transfer table. For example, 3
					// transferred images plus 10 media images gives 13.
					total = database.getFileTransferDao().countByType(dir.getTotal()) +
							database.getMediaDao().countByType(dir.getTotal());

					dir.setPercent(total);
					break;
				case 6: // document
				case 0: // other

					total = database.getFileTransferDao().countByType(dir.getTotal());
					dir.setPercent(total);
					break;

				case 2: // software
					// The installed-app list is queried fresh on every refresh.
					PackageManager pm = AppUtils.context.getPackageManager();
					List packages = pm.getInstalledApplications(0);
					// If the package manager returns null, the software entry keeps its previous
					// count.
					if (packages != null) {
						int count = 0;
						Iterator appIt = packages.iterator();
						while (appIt.hasNext()) {
							ApplicationInfo packageInfo = (ApplicationInfo) appIt.next();
							// only apps that are not system apps
							if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
								count = count + 1;
						}

						total = database.getFileTransferDao().countByType(dir.getTotal()) + count;

						dir.setPercent(total);
					}
					break;
				default:
					break;
				}
			}

		}
			
		return dirs;
	}

	/**
	 * Progress is a percentage. The rate is shown in kb/s only when positive.
	 */
	public static void showDownloadNotification(int progress, boolean error, int rate) {
		Intent intent = new Intent(context, WSTabActivity.class);
		Notification n = new Notification(R.drawable.downloading, "TB传输精灵", System.currentTimeMillis());

		// A running transfer stays pinned. A failed one can be swiped away.
		if (!error) {
			n.flags = Notification.FLAG_ONGOING_EVENT;
		} else {
			n.flags = Notification.FLAG_AUTO_CANCEL;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String infoString = "文件接收中..." + progress + "%";
		if (rate > 0) {
			infoString += " 下载速度:" + rate + "kb/s";
		}
		// On error the whole text is replaced, dropping progress and rate.
		if (error) {
			infoString = "接收失败";

		}

		// Reaching 100 makes the notification dismissable even though no error occurred.
		if (progress == 100) {
			n.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		}
		n.setLatestEventInfo(context, "TB传输精灵", infoString, contentIntent);
		// The same id as the push and received notifications, so whichever is posted last replaces
		// the others.
		notificationManager.notify(R.string.app_name, n);

	}

	/**
	 * getCurrentFocus returns null when no view has focus, so the activity must have a focused
	 * view.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void init(Context context) {
		
		// The context must be set first, because getDeviceId and the steps below read
		// AppUtils.context.
		AppUtils.context = context;
		TaskQueue.setAppContext(context);
		NetworkManager.preload();
		// The factory must be initialised before getInstance is stored for the DAO queries.
		DaoFactory.init(context);
		database = DaoFactory.getInstance();
		AppUtils.getDeviceId();
		// A saved device name wins. Otherwise the build model is used.
		deviceName = PreferenceManager.getDefaultSharedPreferences(context).getString("com.branelia.ws.dn", android.os.Build.MODEL);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// When acquired, this lock turns the screen on and keeps it fully on. After release the
		// screen stays lit briefly.
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
		keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("SimpleTimer");
		// The trailing "/" lets the folder names below be appended directly.
		filesDirPath = context.getFilesDir()+"/";
		
		// External folders are made only while storage is mounted. Image, audio and video also get
		// a .nomedia file.
		if(isExternalStorageMounted()) {
			
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("audio").toString());
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("document").toString());
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("image").toString());
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("other").toString());
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("software").toString());
			DownloadWorker.createDirectory(new StringBuilder().append(AppConfig.storageDir).append("video").toString());
			
			DownloadWorker.createNoMediaFile(new StringBuilder().append(AppConfig.storageDir).append("image/.nomedia").toString());
			DownloadWorker.createNoMediaFile(new StringBuilder().append(AppConfig.storageDir).append("audio/.nomedia").toString());
			DownloadWorker.createNoMediaFile(new StringBuilder().append(AppConfig.storageDir).append("video/.nomedia").toString());

		}
		
		// Internal folders under the app files directory are created on every init.
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("audio").toString());
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("document").toString());
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("image").toString());
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("other").toString());
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("software").toString());
		DownloadWorker.createDirectory(new StringBuilder().append(AppUtils.filesDirPath).append("video").toString());
		
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		wifiEnabled = wifiManager.isWifiEnabled();

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// The DHCP address is kept in the packed int form that ipToString expects.
		int dhcpAddress = wifiManager.getDhcpInfo().ipAddress;

		macAddress = wifiInfo.getMacAddress();
		AppUtils.ipAddress = ipToString(dhcpAddress);
		
		DownloadProgress d = null;
		
		// Each category entry reuses this type: file name holds the label, downloaded holds the
		// icon resource and total holds the category id. Each init call appends six more entries.
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.image));
		d.setDownloaded(R.drawable.pic);
		d.setTotal(3);
		AppUtils.categoryList.add(d);
		
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.video));
		d.setDownloaded(R.drawable.vdo);
		d.setTotal(4);
		AppUtils.categoryList.add(d);
		
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.audio));
		d.setDownloaded(R.drawable.mis);
		d.setTotal(5);
		AppUtils.categoryList.add(d);
		
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.document));
		d.setDownloaded(R.drawable.w);
		d.setTotal(6);
		AppUtils.categoryList.add(d);
		
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.software));
		d.setDownloaded(R.drawable.android);
		d.setTotal(2);
		AppUtils.categoryList.add(d);
		
		d = new DownloadProgress();
		d.setFileName(context.getString(R.string.other));
		d.setDownloaded(R.drawable.oth);
		d.setTotal(0);
		AppUtils.categoryList.add(d);

	}

	/**
	 * 打开文件.
	 */
	public static void openFileItem(FileRecord item) {
		// A record without a path is ignored.
		if (item.getFilePath() != null) {
			File f = new File(item.getFilePath());
			Intent intent = new Intent();
			// NEW_TASK is needed because the activity is started from a context that may not be an
			// activity. The chooser intent needs it too.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = DownloadWorker.getMimeType(f.getName());
			intent.setDataAndType(/* uri */Uri.fromFile(f), type);
			Intent openIntent = Intent.createChooser(intent, context.getString(R.string.open_file));
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
		}
	}

	public static void showPushNotification(TransferTask task, int seq) {

		Intent intent = new Intent(context, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra is the head of the task queue, not the task passed in. The task only supplies
		// the file name for the text.
		intent.putExtra("task", TaskQueue.getInstance().peek());

		Notification n = new Notification(R.drawable.downloading, "TB传输精灵", System.currentTimeMillis());

		n.flags = android.app.Notification.FLAG_AUTO_CANCEL;

		PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String infoString = "收到文件推送:" + task.getFileName();

		// With more than one pending push, the text shows the count instead of the file name.
		if (seq > 1) {
			infoString = seq + "条新消息，点击查看";
		}

		n.setLatestEventInfo(context, "TB传输精灵", infoString, contentIntent);
		notificationManager.notify(R.string.app_name, n);
	}

	public static void showReceivedNotification(File file) {

		Intent intent = new Intent(context, FileListActivity2.class);
		DownloadProgress category = new DownloadProgress();
		// The category entry is built the same way as those in init: total is the id and the file
		// name field holds the category path.
		category.setTotal(getCategoryId(file.getName()));
		category.setFileName(DownloadWorker.getCategoryPath(getFileCategory(file.getName())));
		// The list shows "no file" for a count of 0, so the category takes its current count.
		for (Iterator it = refreshCategoryCounts(true).iterator(); it.hasNext();) {
			DownloadProgress counted = (DownloadProgress) it.next();
			if (counted.getTotal() == category.getTotal()) {
				category.setPercent(counted.getPercent());
			}
		}
		intent.putExtra("com.branelia.file.source", "local_file");
		intent.putExtra("fileCategory", category);

		Notification n = new Notification(R.drawable.downloading, "TB传输精灵", System.currentTimeMillis());

		n.flags = android.app.Notification.FLAG_AUTO_CANCEL;

		// CLEAR_TOP lets the list activity be reused if it is already in the stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(context, "TB传输精灵", file.getName() + " 接收完成", contentIntent);
		notificationManager.notify(R.string.app_name, n);
	}

	public static boolean isWifiOn() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * Ids match categoryNames. "song.MP3" gives 5, while "a.APK" gives 0 because the apk check is
	 * case-sensitive.
	 */
	public static int getCategoryId(String fileName) {
		int fileType = 0;
		String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

		if (extension.equals("apk"))
			fileType = 2;
		else if (isDocumentExtension(extension))
			fileType = 6;
		else if (isAudioExtension(extension))
			fileType = 5;
		else if (isVideoExtension(extension))
			fileType = 4;
		else if (isImageExtension(extension))
			fileType = 3;
		else
			fileType = 0;

		return fileType;

	}

	/**
	 * Returns the first non-loopback IPv4 address across all interfaces. Each non-loopback address
	 * checked is written into ipAddress, so the field can end up holding an IPv6 value when no
	 * IPv4 address exists. Any exception gives "".
	 */
	public static String getLocalIpAddress() {

		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ipAddress = inetAddress.getHostAddress())) return ipAddress;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";

	}

	/**
	 * Works like openFileItem but takes the file directly, with no null check.
	 */
	public static void openFile(File f) {
		
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = DownloadWorker.getMimeType(f.getName());
			intent.setDataAndType(/* uri */Uri.fromFile(f), type);
			Intent openIntent = Intent.createChooser(intent, context.getString(R.string.open_file));
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
	}

	/**
	 * 取apk的图标
	 * 
	 * @param path
	 *            路径
	 * @return 图标
	 */
	public static Drawable getApkIcon(String path) {
		PackageManager pm = context.getPackageManager();
		// Returns null when the archive cannot be parsed.
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing both source dirs at the archive lets loadIcon read its resources. An
			// OutOfMemoryError also returns null.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
			}
		}
		return null;
	}

	public static String getWifiIpAddress() {

		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info.getIpAddress();
		// 0 means no Wi-Fi address. In that case ipAddress is left unchanged and "" is returned.
		if (ip != 0) {
			ipAddress = ipToString(ip);
			return ipAddress;
		}
		return "";
	}

	/**
	 * Returns a device id built from the phone ids and the Android id.
	 */
	public static String getDeviceId() {
		// compute hardware info

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null id into "null", so a missing value still hashes. The
		// same three inputs always give the same UUID.
		String imei = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// compute UUID

		UUID uuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | tmSerial.hashCode());

		deviceId = uuid.toString();

		return deviceId;
	}

	/**
	 * For example, "a.mp3" becomes storageDir + "audio/a.mp3", one of the folders init creates. An
	 * empty name returns just the storage directory.
	 */
	public static String getSavePath(String filename) {
		String path = AppConfig.storageDir;
		if (!TextUtils.isEmpty(filename)) {
			path = path + getFileCategory(filename) + "/" + filename;
		}
		return path;
	}

	public static String getApkSourceDir() {
		return context.getApplicationInfo().sourceDir;

	}

	/**
	 * A linear search that ignores case. The audio, image and video checks below work the same
	 * way.
	 */
	private static boolean isDocumentExtension(String extension) {
		boolean found = false;
		for (int i = 0; i < documentExtensions.length; i++) {
			if (documentExtensions[i].equalsIgnoreCase(extension)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks only at the top activity of the most recent task and compares its package name.
	 */
	public static boolean isAppInForeground() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		ComponentName componentName = manager.getRunningTasks(1).get(0).topActivity;
		if (!"com.branelia.wallsync".equals(componentName.getPackageName())) {
			return false;
		}
		return true;
	}

	private static boolean isAudioExtension(String extension) {
		boolean found = false;
		for (int i = 0; i < audioExtensions.length; i++) {
			if (audioExtensions[i].equalsIgnoreCase(extension)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean isKeyguardLocked() {
		return keyguardManager.inKeyguardRestrictedInputMode();
	}

	private static boolean isImageExtension(String extension) {
		boolean found = false;
		for (int i = 0; i < imageExtensions.length; i++) {
			if (imageExtensions[i].equalsIgnoreCase(extension)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Does nothing unless disableKeyguard ran. The wake lock is released only if still held.
	 */
	public static void restoreKeyguard() {
		if (keyguardDisabled) {
			keyguardLock.reenableKeyguard();
			if (wakeLock.isHeld()) wakeLock.release();
			keyguardDisabled = false;
		}
	}

	private static boolean isVideoExtension(String extension) {
		boolean found = false;
		for (int i = 0; i < videoExtensions.length; i++) {
			if (videoExtensions[i].equalsIgnoreCase(extension)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Repeated calls are ignored until restoreKeyguard runs. Acquiring the wake lock first turns
	 * the screen on.
	 */
	public static void disableKeyguard() {
		if (!keyguardDisabled) {
			wakeLock.acquire();
			keyguardLock.disableKeyguard();
			keyguardDisabled = true;
		}
	}

	/**
	 * Reads the internal status bar dimension by reflection. Any failure is caught and gives 0.
	 */
	public static int getStatusBarHeight() {
		int height = 0;
		try {
			Class dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			height = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	public static int getElapsedSeconds() {

		// The cast applies to the difference, which is then divided by 1000. For example, start
		// 1000 and end 4500 gives 3.
		return (int) (endTime - startTime) / 1000;

	}

	/**
	 * Returns the free bytes on the external storage.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage() {

		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long size = statFs.getBlockSize();
		// Available blocks times block size. size is a long, so the product is computed in long.
		return statFs.getAvailableBlocks() * size;

	}

	public static void scanMediaFiles() {
		// Runs asynchronously. The scan inserts rows from a pool thread.
		executorService.submit(new MediaScanTask());
		
	}

	/**
	 * Lists user-installed apps as records with type 2, the software id.
	 */
	public static List getInstalledAppFiles() {
		List result = new ArrayList();
		PackageManager pm = context.getPackageManager();
		List packages = pm.getInstalledApplications(0);
		if (packages != null) {
			for (Iterator iter = packages.iterator(); iter.hasNext();) {
				ApplicationInfo packageInfo = (ApplicationInfo) iter.next();
				// Only user-installed apps, without FLAG_SYSTEM, are listed.
				// The label plus ".apk" is the shown name, and the path points to the installed
				// archive.
				if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					FileRecord item = new FileRecord();
					item.setFileName(packageInfo.loadLabel(context.getPackageManager()).toString() + ".apk");
					item.setFileType(2);
					item.setFilePath(packageInfo.sourceDir);
					item.setFileSize(new File(packageInfo.sourceDir).length());
					item.setTime(new File(packageInfo.sourceDir).lastModified());
					item.setState(0);
					
					result.add(item);
				}
			}
		}
		
		return result;
	}

	/**
	 * For mobile networks, an extra info of "cmnet" in any case gives CMNET and any other value
	 * gives CMWAP. No active network, or a type other than mobile or Wi-Fi, gives "UNKNOW".
	 */
	public static String getNetworkType() {
		String netType = "UNKNOW";
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String extra = info.getExtraInfo().toLowerCase();
				if (extra.equals("cmnet")) {
					netType = "CMNET";
				} else {
					netType = "CMWAP";
				}
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				netType = "WIFI";
			}
		}
		return netType;

	}

	public static int nextId() {
		// Atomic, so concurrent callers never get the same value.
		return idCounter.getAndIncrement();
	}

	/**
	 * to check if the SD card is mounted on the Android phone.
	 */
	public static boolean isExternalStorageMounted() {
		// Only a read-write mount counts. Read-only media returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
