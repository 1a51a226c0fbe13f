/*
 * Every click first takes the next TransferTask off the shared TaskQueue, whatever the button, so
 * an unlisted button value drops that task unhandled. Positive trusts and accepts it, negative
 * rejects it and neutral accepts it, each through BaseActivity's static methods.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferTask;

final class BaseDialogClickListener implements DialogInterface.OnClickListener {

    BaseDialogClickListener(BaseActivity context) {
        this.activity = context;
    }

    final BaseActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TransferTask task = TaskQueue.getInstance().dequeue();
        switch (which) {
            default:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                BaseActivity.trustAndAcceptTask(task);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                BaseActivity.rejectTask(task);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                BaseActivity.acceptTask(task);
                break;
        }
    }
}
