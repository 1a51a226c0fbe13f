package com.branelia.wallsync.net;

import android.os.Looper;
import android.widget.Toast;

import com.branelia.wallsync.R;

final class CrashToastThread extends Thread {
	CrashToastThread(CrashHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(owner.context,
				owner.context.getString(R.string.soft_error), Toast.LENGTH_LONG).show();
		Looper.loop();
	}

	final CrashHandler owner;

}
