/*
 * Shows a confirmation dialog for one incoming transfer and starts, defers or refuses it. onCreate
 * reads the TransferTask from the "task" extra and points all three buttons at one shared
 * listener. trustAndReceive and handleTask act on that task. handleTask branches on the task's
 * osid: for 0 it queues the task and sends a login message, and for 1 it saves the file record and
 * submits a FileSendTask to the shared executor. If external storage is missing, or the user
 * presses back, sendTransferFailure sends a status message to the sender's address and port.
 */
package com.branelia.wallsync.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net2.UdpReceiver;
import com.branelia.wallsync.protocol.LoginMessage;
import com.branelia.wallsync.protocol.TaskStatusMessage;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferTask;
import com.branelia.wallsync.data.dao.DaoFactory;

import java.util.Objects;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class DialogActivity extends Activity {
    private Toast toast;
    private Button trustButton;
    private Button receiveButton;
    private Button rejectButton;
    private TextView fileNameView;
    private TextView fromView;
    /**
     * The one instance is attached to all three buttons in onCreate.
     */
    private DialogButtonListener clickListener = new DialogButtonListener(this, (byte)0);
    /**
     * Set from the intent in onCreate; until then it is null, and onKeyDown reads it.
     */
    TransferTask task = null;

    // Remembers the sending device as trusted, then starts the transfer.
    static void trustAndReceive(DialogActivity activity, TransferTask transferTask) {
        // Marked before handleTask runs, so any FileSendTask built there gets isTrusted() as true.
        transferTask.markTrusted();
        // The sending device is saved only when storage is mounted and osid is 1. For osid 0 the
        // device is not saved here, though the task is still handled.
        if (AppUtils.isExternalStorageMounted() && transferTask.getOsid() != 0 && transferTask.getOsid() == 1) {
            DeviceInfo device = transferTask.getRecord().getFromDevice();
            // Before the insert, the stored device takes the task's user id as its mac and the
            // type 1.
            device.setMac(transferTask.getUserId());
            device.setType(1);
            DaoFactory.getInstance().getDeviceDao().insert(device);
        }
        activity.handleTask(transferTask);
    }

    /**
     * Each call builds a new Toast with a custom layout, pinned to the top and stretched full
     * width, and keeps only the newest one in the field.
     */
    private void showToast(String notice) {
        this.toast = new Toast(getApplicationContext());
        this.toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        this.toast.setDuration(Toast.LENGTH_LONG);

        // A null parent is passed because a toast view has no parent to attach to; the annotation
        // silences the lint warning for this.
        @SuppressLint("InflateParams") View layout = getLayoutInflater().inflate(R.layout.toast_view, null);
        ((TextView) layout.findViewById(R.id.txtToast)).setText(notice);

        this.toast.setView(layout);
        this.toast.show();

    }

    /**
     * Builds a status message and queues it to the task's address and port. If any step throws,
     * the exception is printed and nothing is enqueued.
     */
    static void sendTransferFailure(TransferTask task) {
        TaskStatusMessage message = new TaskStatusMessage();
        message.setJson(new JSONObject());

        try {
            message.putIntField(0x4, 1101);
            message.putStringField(0x2, AppUtils.deviceId);
            message.putStringField(0x7, task.getFileName());
            message.putIntField(0x1, 1);
            message.putIntField(0xd, 0x1);
            message.putIntField(0x11, task.getTaskId());
            message.putIntField(0x0, 1);
            message.setAddress(task.getAddress());
            message.setPort(task.getPort());
            NetworkManager.getInstance().getSender().enqueue(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only osid 0 and osid 1 are handled; any other value returns without doing anything.
     */
    final void handleTask(TransferTask transferTask) {
        if (transferTask.getOsid() == 0) {
            // The task is deferred before the storage check, so it stays queued even when the
            // failure branch runs.
            TaskQueue.getInstance().enqueueDeferred(transferTask);
            JSONObject json = new JSONObject();
            LoginMessage loginMessage = new LoginMessage();
            loginMessage.setJson(json);

            try {
                // The login message goes back to the same address and port the task came from.
                loginMessage.setUserId(transferTask.getUserId());
                loginMessage.putIntField(0x0, 1);
                loginMessage.putIntField(0x1, 1);
                loginMessage.putIntField(0x4, 1007);
                loginMessage.setAddress(transferTask.getAddress());
                loginMessage.setPort(transferTask.getPort());
                if (AppUtils.isExternalStorageMounted()) {
                    NetworkManager.getInstance().getSender().enqueue(loginMessage);
                } else {
                    // The file name is passed through ellipsize with 10. The toast text says the
                    // transfer failed because there is no SD card, and a failure status then goes
                    // to the sender.
                    showToast(AppUtils.ellipsize(transferTask.getRecord().getFileName(), 10) + "无SD卡，导致文件传输失败");
                    sendTransferFailure(transferTask);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if (transferTask.getOsid() == 1) {
            FileRecord record = transferTask.getRecord();
            // The timestamp and state 1 are set on the in-memory record in both branches, but the
            // record is saved only when storage is mounted.
            record.setTime(System.currentTimeMillis());
            record.setState(1);

            if (AppUtils.isExternalStorageMounted()) {
                DaoFactory.getInstance().getFileTransferDao().saveOrUpdate(record);
                // Outside any try block, so a missing receiver throws a NullPointerException out
                // of handleTask.
                UdpReceiver receiver = Objects.requireNonNull(NetworkManager.getInstance().getReceiver());
                // The two ids are joined as text with no separator; user id 12 and task id 3 give
                // the key "123".
                String taskKey = transferTask.getUserId() + "" + transferTask.getTaskId();

                FileSendTask task = new FileSendTask(receiver, taskKey, transferTask.getFileName(), transferTask.getMd5(), transferTask.getUrl(), transferTask.getRecord(), transferTask.getTaskId(), transferTask.isTrusted());
                task.setAddress(transferTask.getAddress());
                task.setPort(transferTask.getPort());
                // This submit overload takes a Runnable plus a result, so the future yields the
                // file name once the send task finishes.
                Future<?> future = AppUtils.executorService.submit(task, transferTask.getFileName());
                // The future is registered under the record's id as an Integer.
                NetworkManager.getInstance().trackFuture(Integer.valueOf(transferTask.getRecord().getId()), future);
            } else {
                showToast(AppUtils.ellipsize(transferTask.getRecord().getFileName(), 10) + "无SD卡，导致文件传输失败");
                sendTransferFailure(transferTask);
            }

            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra leaves task null, and the record lookups just below then fail.
        task = (TransferTask)intent.getSerializableExtra("task");
        setContentView(R.layout.dialogview);
        trustButton = (Button) findViewById(R.id.btnTrust);
        receiveButton = (Button) findViewById(R.id.btnReceive);
        rejectButton = (Button) findViewById(R.id.btnReject);
        fileNameView = (TextView) findViewById(R.id.dgFileName);
        fromView = (TextView) findViewById(R.id.dgFrom);
        trustButton.setOnClickListener(clickListener);
        receiveButton.setOnClickListener(clickListener);
        rejectButton.setOnClickListener(clickListener);
        fileNameView.setText(AppUtils
                .ellipsize(String.format(getString(R.string.dialog_filename), task.getRecord().getSoftwareName()), 10));
        fromView.setText(String.format(getString(R.string.dialog_from), task.getRecord().getFromDevice().getDeviceName()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dequeues from TaskQueue, reports failure to the sender and closes the dialog. The
        // method returns false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TaskQueue.getInstance().dequeue();
            sendTransferFailure(task);
            finish();
        }

        return false;
    }
}
