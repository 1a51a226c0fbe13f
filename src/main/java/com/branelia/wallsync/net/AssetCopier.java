package com.branelia.wallsync.net;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    private static final String TAG = AssetCopier.class.getSimpleName();
    private AssetManager assets;

    public AssetCopier(Context context) {
        super();
        this.assets = context.getAssets();
    }

    public final void copyAssetDir(String src, String dst) throws IOException {
        String[] files = this.assets.list(src);
        if (files.length == 0) {
            InputStream inputStream = this.assets.open(src);
            File file = new File(dst);
            file.getParentFile().mkdirs();
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
                outputStream.flush();
            }
            inputStream.close();
            outputStream.close();
        } else {
            for (String file : files) {
                this.copyAssetDir(src + "/" + file, dst + "/" + file);
            }
        }
    }

    public final boolean copyWebResources() {
        final WebResCopyTask task = new WebResCopyTask(this);
        AppUtils.executorService.submit(task);
        return true;
    }
}
