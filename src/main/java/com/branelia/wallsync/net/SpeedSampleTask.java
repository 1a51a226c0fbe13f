package com.branelia.wallsync.net;

import java.util.TimerTask;

import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.transfer.TaskQueue;

final class SpeedSampleTask extends TimerTask {

    final DownloadWorker downloadworker;
    private String path;

    public SpeedSampleTask(DownloadWorker downloadworker, String path) {
        super();
        this.downloadworker = downloadworker;
        this.path = path;
    }

    @Override
    public final void run() {
        this.downloadworker.elapsedSeconds = (this.downloadworker.currentTime - this.downloadworker.lastTime) / 1000;
        this.downloadworker.lastTime = this.downloadworker.currentTime;
        if (TaskQueue.getInstance().size() == 0
                && this.downloadworker.elapsedSeconds > 0) {
            Md5RecordStore.readCacheEntry(this.path);
        }
    }
}
