package com.branelia.wallsync.net;

import java.util.TimerTask;

import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.transfer.TaskQueue;

final class SpeedSampleTask extends TimerTask {

    final DownloadWorker worker;
    private String path;

    public SpeedSampleTask(DownloadWorker worker, String path) {
        super();
        this.worker = worker;
        this.path = path;
    }

    @Override
    public final void run() {
        this.worker.elapsedSeconds = (this.worker.currentTime - this.worker.lastTime) / 1000;
        this.worker.lastTime = this.worker.currentTime;
        if (TaskQueue.getInstance().size() == 0
                && this.worker.elapsedSeconds > 0) {
            Md5RecordStore.readCacheEntry(this.path);
        }
    }
}
