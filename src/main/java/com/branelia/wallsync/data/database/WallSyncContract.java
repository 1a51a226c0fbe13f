/*
 * Holds the provider authority and the base content URI that each table URI extends.
 */
package com.branelia.wallsync.data.database;

import android.net.Uri;

public final class WallSyncContract {
	public static final String AUTHORITY = "com.branelia.wallsync";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY);
}
