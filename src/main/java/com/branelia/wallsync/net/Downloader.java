package com.branelia.wallsync.net;

import android.content.Intent;
import android.util.Log;

import com.branelia.wallsync.WSApplication;
import com.branelia.wallsync.files.HttpRequestHolder;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferStats;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public final class Downloader {

    private String url;
    private int retryTimes = 2;
    private FileRecord task;

    public final int download(String url, String filePath, String requestKey, boolean append, long pos) {


    	task = new FileRecord();
    	task.setFileName(filePath);
        this.url = url;
        
        AppUtils.downloadingUrls.add(this.url);
        int[] totalLength = new int[1];

        // new a worker for download work
        DownloadWorker downloadWorker = new DownloadWorker();
        NetworkManager.getInstance().putRequest(requestKey, downloadWorker);
        
        // 获取网络流
        InputStream inputStream = openStream(totalLength, pos);
        task.setFileSize(totalLength[0]);
		ApiClient.getInstance().sendStats(EventType.GET_FILE, task);
		com.umeng.Analytics.logEvent(((WSApplication) AppUtils.context).getTopActivity(), EventType.GET_FILE.getLabel());

		int resultCode;
		if (inputStream == null) {
			resultCode = 1;
			task.setReason(String.valueOf(1));
			ApiClient.getInstance().sendStats(EventType.GET_FILE_FAIL, task);

		} else {
			task.setFileSize(totalLength[0]);
			TransferStats stats = downloadWorker.download(filePath, inputStream,
					totalLength[0], requestKey, this, pos, append);
			task.setStats(stats);
			resultCode = 0;
			if (stats != null) {
				resultCode = stats.getResultCode();
			}
			if (resultCode == 0) {
				ApiClient.getInstance().sendStats(EventType.GET_FILE_SUCCESS,
						task);

			} else {
				task.setReason(String.valueOf(resultCode));
				ApiClient.getInstance().sendStats(EventType.GET_FILE_FAIL, task);

			}
		}
		AppUtils.downloadingUrls.remove(url);
		if (AppUtils.downloadingUrls.isEmpty()) {
			if (TaskQueue.getInstance().isEmpty()) {
				AppUtils.restoreKeyguard();
			}
		}

		Intent intent = new Intent("com.branelia.download.finish");
		intent.putExtra("fileName", filePath);
		intent.putExtra("result", resultCode);
		AppUtils.context.sendBroadcast(intent);
		AppUtils.context.sendBroadcast(new Intent("com.branelia.filecategory.changed"));

		if (AppUtils.isEnabled) {
			Log.i("wallsync", "download state is:" + resultCode);
		}
        return resultCode;
    }

    protected final InputStream openStream(int[] totalLength, long pos) {
        if (AppUtils.isEnabled) {
            Log.i("wallsync", "down=====pos====" + pos);
        }
        InputStream inputStream = null;
        try {
            HttpRequestHolder holder = ApiClient.getInstance().download(url,
                    pos, task.getFileName());
            if (holder != null) {
                final HttpEntity entity = holder.getEntity();
                AppConfig.downloadTasks.put(task.getFileName(), holder);

				inputStream = entity.getContent();
				if (totalLength != null) {
					totalLength[0] = (int) entity.getContentLength();
					if (!Md5RecordStore.hasTotalEntry(task.getFileName())) {
						if (AppUtils.isExternalStorageMounted()) {
							Md5RecordStore.appendToCache(totalLength[0] + "=",
									task.getFileName());
						}

					} else if (AppUtils.isExternalStorageMounted()) {
						// 将总字节数目存入缓存
						Md5RecordStore.appendToCache(totalLength[0] + "=",
								task.getFileName());
					}
				}
            }
            retryTimes = 2;
        } catch (Exception exception) {
            if (AppUtils.isEnabled) {
                Log.i("wallsync", "connect failed");
                Log.i("wallsync", "leftTimes:" + retryTimes);
            }
        }

        if (AppUtils.isEnabled) {
            Log.i("wallsync", "inputStream:" + inputStream);
            Log.i("wallsync", "get stream end");
        }
        return inputStream;
    }

    public final String getUrl() {
        return url;
    }
}
