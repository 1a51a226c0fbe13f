/*
 * Handles message 1 by opening the owner's uri in a VIEW intent. Any other message is ignored
 * before the base handling runs.
 */
package com.branelia.wallsync.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	final AutoUpdater owner;

	MessageHandler(AutoUpdater updater) {
		this.owner = updater;
	}

	@Override
	public final void handleMessage(Message message) {

		switch (message.what) {
		default:
			break;
		case 1:
			Intent intent = new Intent("android.intent.action.VIEW", this.owner.uri);
			this.owner.context.startActivity(intent);
		}

		super.handleMessage(message);

	}

}
