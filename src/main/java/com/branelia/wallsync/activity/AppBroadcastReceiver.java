/*
 * Reacts to three broadcast actions on behalf of a BaseActivity. A "new task" intent builds a
 * dialog describing the incoming TransferTask. A download-finish intent drops the file's entry
 * from AppConfig.entryMap and reports the result code through analytics and a toast. An update
 * intent shows a prompt that cannot be cancelled. The new-task dialog is stored in
 * activity.dialog, which replaces any earlier one, and the key and update listeners receive this
 * receiver rather than the activity.
 */
package com.branelia.wallsync.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.TransferTask;

/**
 * Class AppBroadcastReceiver handles incoming transfer requests,
 * download results and app update notices.
 */

final class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Activity whose layout inflater, dialog field, toasts and application object the branches
     * below use.
     */
    final BaseActivity activity;

    private AppBroadcastReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; construction goes through the private constructor.
     */
    AppBroadcastReceiver(BaseActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // The task extra must carry a record with a sending device. The dialog text fills resource
        // format strings with the software name, file name and device name.
        if(intent.getAction().equals("new task")) {
            TransferTask task = (TransferTask)intent.getSerializableExtra("task");
            LayoutInflater  inflater= activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialogview, null);
            TextView fileNameText = (TextView) view.findViewById(R.id.dgFileName);
            String fileName = task.getRecord().getSoftwareName();
            fileName = String.format(context.getString(R.string.dialog_filename), fileName, task.getRecord().getFileName());
            fileNameText.setText(fileName);
            TextView fromText = (TextView) view.findViewById(R.id.dgFrom);
            String from = task.getRecord().getFromDevice().getDeviceName();
            from = String.format(context.getString(R.string.dialog_from), from);
            fromText.setText(from);

            // Each of the three buttons gets its own listener instance built from the activity.
            activity.dialog = new AlertDialog.Builder(activity)
                    .setTitle("Wall Sync收到文件")
                    .setNeutralButton("接收", new BaseDialogClickListener(activity))
                    .setNegativeButton("拒绝", new BaseDialogClickListener(activity))
                    .setPositiveButton("信任并接受", new BaseDialogClickListener(activity))
                    .setView(view)
                    .create();
            // The key listener is given this receiver, so it reaches the activity through the
            // activity field.
            activity.dialog.setOnKeyListener(new DialogKeyListener(this));
            activity.dialog.show();
        }else if("com.branelia.download.finish".equals(intent.getAction())) {

            // The default -2 matches no code below. A missing result therefore logs a failure
            // event but shows no toast.
            final int result = intent.getIntExtra("result", -2);
            String fileName = intent.getStringExtra("fileName");
            // The entry is removed for every result, success or failure, before the outcome is
            // reported.
            AppConfig.entryMap.remove(fileName);
            if (result == 0) {
                com.umeng.Analytics.logEvent(activity, EventType.GET_FILE_SUCCESS.getLabel());

                // The name shortened by ellipsize with limit 10 fills the single slot in the
                // success format string.
                String shortName = AppUtils.ellipsize(fileName, 10);
                String sucTip = activity.getString(R.string.download_success);
                activity.showToast(String.format(sucTip, shortName));
            } else {
                com.umeng.Analytics.logEvent(activity, EventType.GET_FILE_FAIL.getLabel());
                // Result 1 logs the failure but shows no toast. Codes 2 to 5 and -1 each append
                // their own message to the shortened name.
                if (result == 1) {
                } else if (result == 2) {
                    fileName = AppUtils.ellipsize(fileName, 10);
                    activity.showToast(fileName + "下载失败(本机已经脱离wifi)");
                } else if (result == 3) {
                    fileName = AppUtils.ellipsize(fileName, 10);
                    activity.showToast(fileName + "传输失败,没有检测到sd卡");
                } else if (result == 4) {
                    fileName = AppUtils.ellipsize(fileName, 10);
                    activity.showToast(fileName + "存储空间不足，导致文件传输失败");
                } else if (result == 5) {
                    fileName = AppUtils.ellipsize(fileName, 10);
                    activity.showToast(fileName + "下载失败(4g以上文件无法接收)");
                } else if (result == -1) {
                    fileName = AppUtils.ellipsize(fileName, 10);
                    activity.showToast(fileName + "下载失败(已取消)");
                }
            }

        } else if("com.branelia.update_app".equals(intent.getAction())) {
            activity.getWsApplication().setCheckUpdate(false);
            // The url goes only to the confirm listener. Because the dialog is not cancellable,
            // the user must choose one of the two buttons.
            final String url = intent.getStringExtra("com.branelia.update.url");
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.up_prompt)
                    .setCancelable(false)
                    .setMessage(intent.getStringExtra("com.branelia.update.content"))
                    .setPositiveButton(R.string.confirm, new DialogOkListener(this, url))
                    .setNegativeButton(R.string.cancel, new DialogCancelListener(this)).show();
        }
    }
}
