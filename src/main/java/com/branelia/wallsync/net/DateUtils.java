package com.branelia.wallsync.net;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

	public static String formatDate(long timestamp, String format) {
		Date date = new Date(timestamp);

		if (TextUtils.isEmpty(format)) {
			format = "yyyy-MM-dd";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(date);
	}

}
