package com.branelia.wallsync.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.branelia.wallsync.transfer.DownloadMessage;

public final class ProgressController {
	private ProgressDialog dialog;
	private Context context;

	public ProgressController(Context context, String title, String message) {
		this.context = context;
		this.dialog = new ProgressDialog(this.context);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.dialog.setTitle(title);
		this.dialog.setMessage(message);
		this.dialog.setCancelable(false);
		this.dialog
				.setOnDismissListener(new ProgressDismissListener(this));
	}

	public final void show() {
		this.dialog.show();
	}

	public final void update(DownloadMessage downloadMessage, int progress,
			String message) {
		switch (downloadMessage) {
		case MESSAGE_DOWNLOAD_STARTING:
			this.dialog.setIndeterminate(true);
			this.dialog.setMessage(message);
			break;
		case MESSAGE_DOWNLOAD_COMPLETE:
			if (this.dialog.isShowing()) {
				this.dialog.cancel();
			}
			break;
		case MESSAGE_DOWNLOAD_PROGRESS:
			this.dialog.setIndeterminate(false);
			this.dialog.setMessage(message);
			this.dialog.setProgress(progress);
			break;
		case MESSAGE_DOWNLOAD_ERROR:
			this.dialog.setIndeterminate(false);
			this.dialog.setMessage(message);
			this.dialog.setProgress(progress);
			break;
		case MESSAGE_DOWNLOAD_NET_ERROR:
			this.dialog.setIndeterminate(false);
			this.dialog.setMessage(message);
			this.dialog.setProgress(progress);
			break;
		}
	}

	public final void update(DownloadMessage downloadMessage, String message) {
		this.update(downloadMessage, -1, message);
	}

}
