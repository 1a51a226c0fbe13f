package com.branelia.wallsync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.branelia.wallsync.data.database.DataProvider;
import com.branelia.wallsync.mail.MailSender;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.UdpSender;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.MediaStoreStandIn;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app as Robolectric hosts it: before WSApplication starts, the device has Wi-Fi on with a
 * loopback address (-Dwallsync.ip, 127.0.0.2 by default) and mounted storage, and the hosts that
 * the code names are this machine, so all its traffic stays here. -Dwallsync.storage=DIR makes
 * DIR the device's storage.
 */
public class LoopbackApp extends WSApplication {

	@Override
	public void onCreate() {
		// Before the app's classes read it: AppConfig.storageDir is fixed when it loads.
		if (System.getProperty("wallsync.storage") != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("wallsync.storage")).toAbsolutePath());
		}
		try {
			InetAddress address = InetAddress.getByName(System.getProperty("wallsync.ip", "127.0.0.2"));
			byte[] b = address.getAddress();
			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(true);
			ShadowWifiManager wifi = shadowOf(manager);
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(address);
			shadowOf(info).setMacAddress("02:00:00:00:00:02");
			wifi.setConnectionInfo(info);
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
			wifi.setDhcpInfo(dhcp);
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// A device starts each launch in a new process; tests start the app anew in one JVM,
			// so the category list that AppUtils.init fills starts empty again here.
			Field categories = AppUtils.class.getDeclaredField("categoryList");
			categories.setAccessible(true);
			((List<?>) categories.get(null)).clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The app's provider is this start's own: a thread left from an earlier test may have
		// made one on the earlier app's database between the two tests.
		Robolectric.setupContentProvider(DataProvider.class, "com.branelia.wallsync");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage has free space (Robolectric's StatFs reports none for an unknown path).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// The hosts that the code names are pointed at this machine.
		UdpSender.discoveryHosts = new String[] {"127.0.0.1", "127.0.0.1"};
		// The backend and the update host: the stand-in BackendServer on 127.0.0.1:6080; SMTP:
		// a GreenMail on 127.0.0.1:3025 (the JavaMail property, read from the system properties).
		ApiClient.feedbackUrl = ApiClient.feedbackUrl.replace("203.0.113.10", "127.0.0.1");
		ApiClient.logUrl = ApiClient.logUrl.replace("203.0.113.10", "127.0.0.1");
		ApiClient.updateUrl = ApiClient.updateUrl.replace("www.updates.example", "127.0.0.1:6080");
		MailSender.smtpHost = "127.0.0.1";
		System.setProperty("mail.smtp.port", "3025");
		super.onCreate();
	}
}
