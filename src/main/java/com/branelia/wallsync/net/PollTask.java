/*
 * Checks ImageLoader's decode loop on each timer tick. If the same task is still current on two
 * ticks in a row while requests are waiting, it marks that task's path as stuck, interrupts the
 * loop thread and submits a fresh loop.
 */
package com.branelia.wallsync.net;

import java.util.TimerTask;

/** 轮询任务，用来检查解码线程是否在工作 */
final class PollTask extends TimerTask {

	final ImageLoader loader;
	
	ImageDecodeTask last;
	
	PollTask(ImageLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		if (loader.current != null) {
			if (this.last != loader.current) {
				this.last = loader.current;
			} else {
				// An idle loop keeps its last task as current, so seeing the same task again does
				// not by itself mean the loop is stuck; only pending requests do.
				if (loader.requests.size() > 0) {
					loader.stuckPaths.add(this.last.path);
					loader.requests.remove(this.last);
					loader.thread.interrupt();
					AppUtils.executorService.submit(loader);
				}
			}
		}
	}
}
