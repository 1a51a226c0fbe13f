package com.branelia.wallsync.net;

final class UpdateTask implements Runnable {

	final AutoUpdater owner;

	UpdateTask(AutoUpdater updater) {

		this.owner = updater;

	}

	@Override
	public final void run() {

		// This passes the owner's own fileName back to it.
		this.owner.startDownload(this.owner.fileName);

	}

}
