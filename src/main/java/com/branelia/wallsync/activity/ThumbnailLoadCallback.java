/*
 * Delivers a thumbnail to the ImageView it was requested for once the loader finishes, and applies
 * it only while the view's tag still equals the loaded path.
 */
package com.branelia.wallsync.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ImageCallback;

final class ThumbnailLoadCallback implements ImageCallback {
    final FileListAdapter2 adapter;
    private final ImageView imageView;

    ThumbnailLoadCallback(FileListAdapter2 adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public final void onImageLoaded(String path, Bitmap bitmap) {
        // A recycled view that was retagged with another path fails this check, so the stale image
        // is dropped; a null bitmap shows the pic placeholder instead.
        if (this.imageView != null && this.imageView.getTag() != null
                && this.imageView.getTag().equals(path)) {
            if (bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            } else {
                this.imageView.setImageResource(R.drawable.pic);
            }
        }
    }
}
