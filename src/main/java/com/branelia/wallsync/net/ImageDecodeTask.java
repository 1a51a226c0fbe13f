package com.branelia.wallsync.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;

/**
 * One thumbnail request of ImageLoader. decode runs on the loader's thread and fills the cache;
 * run then hands the bitmap to the callback on the main thread.
 */
final class ImageDecodeTask implements Runnable {
	/** Longest side, in pixels, a thumbnail is decoded down to (at most twice this). */
	private static final int THUMBNAIL_SIZE = 100;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	final ImageLoader loader;
	final String path;
	private final ImageCallback callback;
	private Bitmap bitmap;

	ImageDecodeTask(ImageLoader loader, String path, ImageCallback callback) {
		this.loader = loader;
		this.path = path;
		this.callback = callback;
	}

	final void decode() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE
				&& options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		// A null bitmap (not an image, or no memory) is not cached, so a later load tries again.
		if (bitmap != null) {
			ImageLoader.cache.put(path, new SoftReference(bitmap));
		}
		mainHandler.post(this);
	}

	@Override
	public final void run() {
		callback.onImageLoaded(path, bitmap);
	}
}
