// Stands in for the system's media provider and its media scanner, which the host (Robolectric) lacks.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * The system media store as far as the app reads it: content://media/external/{images,video,audio}/media
 * rows with _display_name, _size, _data and date_modified, queried and deleted with SQL selections.
 * When created it indexes the image, video and audio files under the device's storage, as the
 * system's media scanner does.
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String t : new String[] {"images", "video", "audio"}) {
			db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _display_name TEXT, _size INTEGER, _data TEXT, date_modified INTEGER)");
		}
		index(Environment.getExternalStorageDirectory());
		return true;
	}

	private void index(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			String name = f.getName();
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			String table = type == null ? null : type.startsWith("image/") ? "images"
					: type.startsWith("video/") ? "video" : type.startsWith("audio/") ? "audio" : null;
			if (f.isDirectory()) {
				index(f);
			} else if (table != null) {
				ContentValues row = new ContentValues();
				row.put("_display_name", name);
				row.put("_size", f.length());
				row.put("_data", f.getAbsolutePath());
				row.put("date_modified", f.lastModified() / 1000);
				db.insert(table, null, row);
			}
		}
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
