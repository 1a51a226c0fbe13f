/*
 * Applies a thumbnail delivered by ImageLoader to the row's ImageView, but only while that view
 * still shows the same file. A null bitmap falls back to the placeholder picture.
 */
package com.branelia.wallsync.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ImageCallback;

final class ThumbnailLoadCallback2 implements ImageCallback {
	ThumbnailLoadCallback2(FileListAdapter3 adapter, ImageView iv) {
		this.adapter = adapter;
		imageView = iv;
	}
	
    @Override
    public final void onImageLoaded(String imagePath, Bitmap bitmap) {
        // bindFileIcon tags the view with the file path before loading. A null tag, or a different
        // path after the row has been recycled, drops the result.
        if (imageView != null && imageView.getTag() != null
                && imageView.getTag().equals(imagePath)) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.pic);
            }
        }
    }
	
	private final ImageView imageView;
	final FileListAdapter3 adapter;
}
