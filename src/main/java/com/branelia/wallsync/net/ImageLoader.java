/*
 * Serves bitmaps from a path-keyed cache of soft references; on a miss it queues a decode request
 * for a single background loop. The constructor starts that loop on AppUtils.executorService and
 * schedules PollTask every 3000 ms on a daemon timer. load and the loop use the requests list as
 * their shared lock and signal, and current tells PollTask which task the loop is working on.
 */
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
	/**
	 * Used as a stack: load appends and takeRequest removes the last entry, so requests A, B, C
	 * are decoded as C, B, A.
	 */
	LinkedList requests;
	/**
	 * Written under the requests lock in takeRequest; PollTask compares it between ticks.
	 */
	ImageDecodeTask current = null;
	/** The thread running the loop; PollTask interrupts it when it is stuck and starts another. */
	Thread thread;
	private Timer timer = new Timer(true);
	private PollTask pollTask;
	/** Paths whose decode hung the loop; PollTask adds them, and load no longer queues them. */
	List stuckPaths;

	private ImageLoader() {
		requests = new LinkedList();
		stuckPaths = new ArrayList();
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
					// Sleeps until load adds a request and calls notify on the same list.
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
		boolean stuck = false;
		// A linear scan: a path that once hung the loop gets null on every later call and is never
		// queued again.
		for (int i = 0; i < stuckPaths.size(); i++) {
			if (((String) stuckPaths.get(i)).equals(path)) {
				stuck = true;
			}
		}
		if (!stuck) {
			// Soft references let the VM drop cached bitmaps under memory pressure, and a cleared
			// reference counts as a miss.
			SoftReference ref = (SoftReference) ImageLoader.cache.get(path);
			Bitmap bitmap = null;
			if (ref != null) {
				bitmap = (Bitmap) ref.get();
			}
			if (bitmap != null) {
				return bitmap;
			}

			ImageDecodeTask task = new ImageDecodeTask(this, path, callback);
			synchronized (requests) {
				requests.add(task);
				requests.notify();
			}
			// Null tells the caller that a request has been queued and no bitmap is available from
			// this call.
			return null;
		} else {
			return null;
		}

	}

	@Override
	public void run() {
		// Recorded so that PollTask can interrupt whichever thread is currently running the loop.
		thread = Thread.currentThread();
		while (!Thread.interrupted()) {
			ImageDecodeTask current = takeRequest();
			current.decode();
		}
	}
}
