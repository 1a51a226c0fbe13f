package com.branelia.wallsync.net;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {

	final ProgressController controller;

	ProgressDismissListener(ProgressController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Nothing to do when the dialog is dismissed.
	}
}
