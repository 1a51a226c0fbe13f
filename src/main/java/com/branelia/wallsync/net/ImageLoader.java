package com.branelia.wallsync.net;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * 图像异步加载器
 */
public final class ImageLoader implements Runnable {

	private static ImageLoader instance;
	/** 缓存 */
	static HashMap cache;
	LinkedList requests;
	ImageDecodeTask current = null;
	/** The thread running the loop; PollTask interrupts it when it is stuck and starts another. */
	Thread thread;
	private Timer timer = new Timer(true);
	private PollTask pollTask;
	List loading;

	private ImageLoader() {
		requests = new LinkedList();
		loading = new ArrayList();
		pollTask = new PollTask(this);
		AppUtils.executorService.submit(this);
		timer.schedule(pollTask, 0, 3000);
	}

	static {
		cache = new HashMap();
		instance = new ImageLoader();
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	private ImageDecodeTask takeRequest() {
		synchronized (requests) {
			if (requests.isEmpty()) {
				try {
					requests.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			current = (ImageDecodeTask) requests.removeLast();
			return current;
		}
	}

	public final Bitmap load(String path, ImageCallback callback) {
		boolean loadingflag = false;
		for (int i = 0; i < loading.size(); i++) {
			if (((String) loading.get(i)).equals(path)) {
				loadingflag = true;
			}
		}
		if (!loadingflag) {
			SoftReference sr = (SoftReference) ImageLoader.cache.get(path);
			Bitmap bitmap = null;
			if (sr != null) {
				bitmap = (Bitmap) sr.get();
			}
			if (bitmap != null) {
				return bitmap;
			}

			ImageDecodeTask task = new ImageDecodeTask(this, path, callback);
			synchronized (requests) {
				requests.add(task);
				requests.notify();
			}
			return null;
		} else {
			return null;
		}

	}

	@Override
	public void run() {
		thread = Thread.currentThread();
		while (!Thread.interrupted()) {
			ImageDecodeTask current = takeRequest();
			current.decode();
		}
	}
}
