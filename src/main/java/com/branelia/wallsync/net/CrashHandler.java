package com.branelia.wallsync.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.branelia.wallsync.mail.MailSender;
import com.branelia.wallsync.transfer.EventType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	private Map deviceInfo;
	private DateFormat formatter;
	Handler handler;

	private CrashHandler() {
		deviceInfo = new HashMap();
		formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		handler = new CrashToastHandler(this);
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	private String saveCrashLog(Throwable throwable) {
		StringBuffer stringBuffer = new StringBuffer();

		for (Map.Entry entry : (Set<Map.Entry>) deviceInfo.entrySet()) {
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			stringBuffer.append(key + "=" + value + "\n");
		}

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);

		Throwable cause;
		for (cause = throwable.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(printWriter);
		}

		printWriter.close();
		stringBuffer.append(stringWriter.toString());
		String logName = null;

		MailSender mailSender = new MailSender();
		String deviceLine = "DeviceName:" + AppUtils.deviceName;
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			String fileName = (new StringBuilder("crash-")).append(time)
					.append("-").append(timestamp).append(".log").toString();
			boolean isSend = false;
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				String path = (new StringBuilder(AppConfig.storageDir)).append(
						"crash/").toString();
				File dir = new File(path);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				FileOutputStream outputStream = new FileOutputStream(path
						+ fileName);

				outputStream.write(stringBuffer.toString().getBytes());
				outputStream.close();
				try {
					mailSender.sendWithAttachment(
							"crashlog@mail.example",
							"ws crash log", deviceLine, path + fileName);
					isSend = true;
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// Without a sent attachment the log goes out as the mail body.
			if (!isSend) {
				mailSender.sendHtml(
						"crashlog@mail.example",
						"ws crash log",
						deviceLine + "\r\n" + stringBuffer.toString());
			}
			logName = fileName;
		} catch (Exception exception) {

		}

		return logName;
	}

	public final void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		boolean handled = false;
		throwable.printStackTrace();
		ApiClient.getInstance().sendStats(EventType.BREAK_DOWN, null);
		if (throwable != null) {
			(new CrashToastThread(this)).start();
			Context ctx = this.context;
			try {
				PackageInfo packageInfo = ctx.getPackageManager()
						.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					String versionName = packageInfo.versionName == null ? "null"
							: packageInfo.versionName;
					String versionCode = (new StringBuilder(
							String.valueOf(packageInfo.versionCode))).toString();
					this.deviceInfo.put("versionName", versionName);
					this.deviceInfo.put("versionCode", versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}

			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					this.deviceInfo.put(field.getName(), field.get(null)
							.toString());
				} catch (Exception e) {
				}
			}
			this.saveCrashLog(throwable);
			throwable.printStackTrace();
			handled = true;
		}

		if ((!handled) && (this.defaultHandler != null)) {
			this.defaultHandler.uncaughtException(thread, throwable);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
