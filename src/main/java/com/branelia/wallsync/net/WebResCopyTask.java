package com.branelia.wallsync.net;

import java.io.IOException;

final class WebResCopyTask implements Runnable {
    final AssetCopier owner;

    WebResCopyTask(AssetCopier owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            final AssetCopier assetCopier = this.owner;
            String src = "webres";
            String dst = AppConfig.storageDir + ".webres";
            assetCopier.copyAssetDir(src, dst);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
