package com.branelia.wallsync.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.branelia.wallsync.transfer.TaskQueue;

final class DialogKeyListener implements android.content.DialogInterface.OnKeyListener {
	DialogKeyListener(AppBroadcastReceiver dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// A back press sends a down and an up event; only the up dequeues, once per press.
			TaskQueue.getInstance().dequeue();
		}
		// Returning false leaves the key unconsumed, so the dialog still handles it.
		return false;
	}

	final AppBroadcastReceiver dialog;
}
