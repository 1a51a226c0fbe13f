package com.branelia.wallsync.net;

final class UpdateTask implements Runnable {

	final AutoUpdater owner;

	UpdateTask(AutoUpdater updater) {

		this.owner = updater;

	}

	@Override
	public final void run() {

		// This passes the owner's own fileName back to it through access$100.
		AutoUpdater.access$100(this.owner, this.owner.fileName);

	}

}
