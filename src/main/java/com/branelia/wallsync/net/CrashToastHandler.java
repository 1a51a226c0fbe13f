package com.branelia.wallsync.net;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.branelia.wallsync.R;

final class CrashToastHandler extends Handler {
    CrashToastHandler(CrashHandler owner) {
        super();
    	this.owner = owner;
    }

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			Toast.makeText(owner.context,
					owner.context.getString(R.string.soft_error), Toast.LENGTH_LONG).show();
			break;

		}
	}

	final CrashHandler owner;

}
