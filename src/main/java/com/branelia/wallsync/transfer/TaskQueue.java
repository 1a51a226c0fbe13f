/*
 * Process-wide singleton holding two FIFO lists of TransferTask. Active tasks are shown one at a
 * time in DialogActivity, with the head passed as the task extra. Deferred tasks are only stored
 * and polled. A task arriving on a locked screen disables the keyguard, which is restored once
 * dequeue empties the active list. setAppContext must run before enqueue or dequeue opens a
 * dialog.
 */
package com.branelia.wallsync.transfer;

import android.content.Context;
import android.content.Intent;

import com.branelia.wallsync.activity.DialogActivity;
import com.branelia.wallsync.net.AppUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public final class TaskQueue {

	private static TaskQueue instance = new TaskQueue();
	private static Context appContext;
	private List activeTasks = new LinkedList();
	private List deferredTasks = new LinkedList();
	private Object[] lock = new Object[0];

	private TaskQueue() {
	}

	public static TaskQueue getInstance() {
		return instance;
	}

	public static void setAppContext(Context param) {
		appContext = param;
	}

	private void startDialog() {
		final Intent intent = new Intent(appContext, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Passes the head task, not necessarily the newest, so TransferTask and its FileRecord
		// must serialize with stats null.
		intent.putExtra("task", (Serializable) activeTasks.get(0));

		appContext.startActivity(intent);
	}

	public final void enqueue(TransferTask task) {
		synchronized (lock) {
			activeTasks.add(task);
			// Show the dialog directly when the screen is locked or the app is
			// in front; otherwise post a notification instead.
			if (AppUtils.isKeyguardLocked()) {
				AppUtils.disableKeyguard();
				startDialog();
			} else if (AppUtils.isAppInForeground())
				if (activeTasks.size() == 1)
					startDialog();
				else
					;
			else
				AppUtils.showPushNotification(task,
						activeTasks.size() + deferredTasks.size());
		}
	}

	public final TransferTask dequeue() {
		synchronized (lock) {
			TransferTask task = null;
			if (!activeTasks.isEmpty()) {
				task = (TransferTask) activeTasks.remove(0);
				// Opens the dialog for the new head, or restores the keyguard once the last active
				// task is gone.
				if (!activeTasks.isEmpty()) {
					final Intent intent = new Intent(appContext,
							DialogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("task", (Serializable) activeTasks.get(0));

					appContext.startActivity(intent);
				} else
					AppUtils.restoreKeyguard();

			}
			return task;
		}
	}

	public final void enqueueDeferred(TransferTask task) {
		synchronized (deferredTasks) {
			deferredTasks.add(task);
		}
	}

	public final boolean isEmpty() {
		synchronized (lock) {
			return activeTasks.isEmpty();
		}
	}

	public final TransferTask peek() {
		synchronized (lock) {
			if (activeTasks.isEmpty())
				return null;
			else
				return (TransferTask) activeTasks.get(0);
		}
	}

	public final TransferTask pollDeferred() {
		synchronized (deferredTasks) {
			if (deferredTasks.isEmpty())
				return null;
			else
				return (TransferTask) deferredTasks.remove(0);
		}
	}

	public final int size() {
		synchronized (lock) {
			// Takes lock before deferredTasks; any code needing both must keep this order to avoid
			// deadlock.
			synchronized (deferredTasks) {
				return activeTasks.size() + deferredTasks.size();
			}
		}
	}

}
