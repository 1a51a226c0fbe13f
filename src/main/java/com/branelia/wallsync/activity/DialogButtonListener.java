/*
 * Routes DialogActivity's trust, receive and reject buttons to actions on the dialog's current
 * task, then closes the dialog.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.TaskQueue;

final class DialogButtonListener implements View.OnClickListener {
	final DialogActivity dialog;

	private DialogButtonListener(DialogActivity activity) {
		dialog = activity;
	}

	DialogButtonListener(DialogActivity activity, byte unused) {
		this(activity);
	}

	public final void onClick(View view) {
		if (view.getId() == R.id.btnTrust) {
			DialogActivity.trustAndReceive(dialog, dialog.task);
		} else if (view.getId() == R.id.btnReceive) {
			dialog.handleTask(dialog.task);
		} else if (view.getId() == R.id.btnReject) {
			DialogActivity.sendTransferFailure(dialog.task);
		}
		// Runs for every click, even for an id no branch matches, so the dialog always finishes
		// and TaskQueue drops its head.
		dialog.finish();
		TaskQueue.getInstance().dequeue();
	}
}
