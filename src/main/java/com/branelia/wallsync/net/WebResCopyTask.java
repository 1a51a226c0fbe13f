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
            this.owner.copyAssetDir("webres", AppConfig.storageDir + ".webres");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
