/*
 * Passed to ImageLoader.load for bitmaps that are not cached and must be decoded later.
 */
package com.branelia.wallsync.net;

import android.graphics.Bitmap;

/** 图像在异步加载完成之后回调 */
public interface ImageCallback {
	public void onImageLoaded(String path, Bitmap bitmap);
}
