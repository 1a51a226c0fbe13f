package com.branelia.wallsync.net;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnDismissListener {

	final ProgressController progresscontroller;

	ProgressDismissListener(ProgressController obj) {
		super();
		progresscontroller = obj;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface) {
		// Nothing to do when the dialog is dismissed.
	}
}
