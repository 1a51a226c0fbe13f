/*
 * Receives a thumbnail loaded in the background for an ImageView that the adapter tagged with the
 * file's path. It applies the result only while that tag still equals the loaded uri.
 */
package com.branelia.wallsync.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ImageCallback;

/**
 * Required by thumbnail icon display.
 */
final class ThumbnailCallback implements ImageCallback {

    final FileListAdapter adapter;
    private final ImageView imageView;

    ThumbnailCallback(FileListAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public final void onImageLoaded(String imageUri, Bitmap loadedImage) {
        if (this.imageView != null) {
            // A recycled row may have been rebound to another path since the load began; a
            // mismatched tag drops the result. The adapter sets the tag before calling load.
            if (this.imageView.getTag().equals(imageUri)) {
                if (loadedImage != null) {
                    this.imageView.setImageBitmap(loadedImage);
                } else {
                    // A failed load falls back to the generic picture icon, the same one the
                    // adapter shows while the load is pending.
                    this.imageView.setImageResource(R.drawable.pic);
                }
            }
        }
    }
}
