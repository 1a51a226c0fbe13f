/*
 * Gives every screen a set of shared helpers: typed view lookups, title and toast setters, a
 * list-height calculation, and static replies to incoming transfer tasks that queue protocol
 * messages through the NetworkManager sender. The lifecycle methods tie them together. onCreate
 * registers the activity with WSApplication and sets the window flags. onResume registers one
 * broadcast receiver for the new-task, download-finish and app-update actions, and onPause or
 * onDestroy unregisters it. Subclasses must call super.onCreate before setContentView, because
 * requestWindowFeature only takes effect before content is set.
 */
package com.branelia.wallsync.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelia.wallsync.R;
import com.branelia.wallsync.WSApplication;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.protocol.LoginMessage;
import com.branelia.wallsync.protocol.TaskStatusMessage;
import com.branelia.wallsync.transfer.TaskQueue;
import com.branelia.wallsync.transfer.TransferTask;

import org.json.JSONObject;

/**
 * Activity 基类
 *
 */
public class BaseActivity extends Activity {
	
	/**
	 * Read only by computeListHeight and set only through setCategory; while it is null the footer
	 * is not subtracted.
	 */
	private String category;

	Dialog dialog;
	/**
	 * Holds only the most recent toast, because each show call replaces it, so cancelToast reaches
	 * just the latest one.
	 */
	private Toast toast;
	private TextView titleView;
	/**
	 * Null whenever it is not registered; onResume checks this to decide whether to register a new
	 * one.
	 */
	private AppBroadcastReceiver receiver;
	
	/**
	 * 查找 Button 的快捷方法
	 * @param id Button 的 ID
	 * @return Button 实例
	 */
	protected final Button findButton(int id) {
		return (Button) this.findViewById(id);
	}
	
	/**
	 * 快捷获取 GridView 的快捷方法
	 * @return GridView 实例
	 */
	protected final GridView findFileGrid() {
		return (GridView) this.findViewById(R.id.gridFileCategory);
	}
	
	/**
	 * 查找 TextView 的快捷方法
	 * @param id TextView 的 ID
	 * @return TextView 实例
	 */
	protected final TextView findTextView(int id) {
		return (TextView) this.findViewById(id);
	}
	
	/**
	 * 查找 EditText 的快捷方法
	 * @param id EditText 的 ID
	 * @return EditText 实例
	 */
	protected final EditText findEditText(final int id) {
		return (EditText) this.findViewById(id);
	}
	
	/**
	 * 查找 ImageView 的快捷方法
	 * @param id ImageView 的 ID
	 * @return ImageView 实例
	 */
	protected final ImageView findImageView(final int id) {
		return (ImageView) findViewById(id);
	}

	/**
	 * 设置标题文本
	 * @param title 页面标题
	 */
	protected final void setTitleText(final String title) {
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(title);
	}

	/**
	 * 设置标题文本
	 * @param title 页面标题
	 */
	protected final void setTitleRes(final int title) {
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(title);
	}
	
	/**
	 * 显示 Toast
	 * @param text 提示文本
	 */
	protected final void showToast(final String text) {
		// Every call builds a new Toast with a custom view, stretched across the top of the screen
		// and shown for the long duration.
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		View layout = getLayoutInflater().inflate(R.layout.toast_view, null);
		TextView txtToast = (TextView) layout.findViewById(R.id.txtToast);
		txtToast.setText(text);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 显示 Toast
	 * @param text 提示文本
	 */
	protected final void showToastRes(final int text) {
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		View layout = getLayoutInflater().inflate(R.layout.toast_view, null);
		TextView txtToast = (TextView) layout.findViewById(R.id.txtToast);
		txtToast.setText(text);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * 尝试取消 Toast
	 */
	protected final void cancelToast() {
		// Before the first toast is shown there is nothing to cancel.
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 设置当前分类
	 * @param category 分类标签
	 */
	protected final void setCategory(final String category) {
		this.category = category;
	}

	/**
	 * 计算列表的高度
	 * @return 列表高度的像素数
	 */
	protected final int computeListHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenHeight = 0;
		View header = this.findViewById(R.id.header);
		View footer = this.findViewById(R.id.footer);

		// The header and footer must both be in the current layout inside a RelativeLayout,
		// because their params are fetched and cast before the category is checked.
		RelativeLayout.LayoutParams hlp = (RelativeLayout.LayoutParams) header
				.getLayoutParams();
		RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams) footer
				.getLayoutParams();

		// Screen height minus header height minus status bar: for example 1920 - 120 - 60 = 1740
		// pixels, and with category "local_file" and a 100-pixel footer the result is 1640.
		screenHeight = dm.heightPixels - hlp.height
				- AppUtils.getStatusBarHeight();

		if ("local_file".equals(category)) {
			screenHeight -= flp.height;
		}

		// A nonzero AppUtils.retryCount is taken off as extra pixels.
		if (AppUtils.retryCount != 0) {
			screenHeight -= AppUtils.retryCount;
		}

		return screenHeight;
	}

	private void unregisterDownloadReceiver() {
		// The null check lets both onPause and onDestroy call this. Unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * 快捷获取 WSApplication 的快捷方法
	 */
	protected final WSApplication getWsApplication() {
		return (WSApplication) getApplication();
	}
	
	static void acceptTask(final TransferTask task) {
		// The task is queued before the reply is built, so it stays queued even when building or
		// sending the message throws and only a stack trace is printed.
		TaskQueue.getInstance().enqueueDeferred(task);
		JSONObject jsonObject = new JSONObject();  
        // The message writes into the fresh JSONObject given here; the user id comes from the
        // task, and the fixed int fields follow.
        LoginMessage lm = new LoginMessage();  
        lm.setJson(jsonObject);  
		try {
			lm.setUserId(task.getUserId());
			lm.putIntField(0, 1);
			lm.putIntField(1, 1);
			lm.putIntField(4, 1007);
			NetworkManager.getInstance().getSender().enqueue(lm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void trustAndAcceptTask(final TransferTask task) {
		// Marked before acceptTask runs, so the task is already trusted when it enters the queue.
		task.markTrusted();
		acceptTask(task);
	}

	/**
	 * Answers a rejected task with a transfer status message that names bg_h.jpg.
	 */
	static void rejectTask(final TransferTask task) {
		// Unlike acceptTask, nothing is queued locally here. The reply carries this device's id
		// and the task id, and any failure is only printed.
		TaskStatusMessage tm = new TaskStatusMessage();
		tm.setJson(new JSONObject());
		try {
			tm.putStringField(2, AppUtils.deviceId);
			tm.putStringField(7, "bg_h.jpg");
			tm.putIntField(1, 1);
			tm.putIntField(13, 1);
			tm.putIntField(17, task.getTaskId());
			tm.putIntField(0, 1);
			NetworkManager.getInstance().getSender().enqueue(tm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWsApplication().addActivity(this);
		// Must run before the subclass calls setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on for as long as any of these activities is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterDownloadReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver only lives between resume and pause, so it misses any broadcast sent while
		// the activity is paused.
		unregisterDownloadReceiver();
		com.umeng.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.Analytics.onResume(this);
		if (receiver == null) {
			receiver = new AppBroadcastReceiver(this, (byte) 0);
			// One of these actions is the one UpdateChecker broadcasts, so a resumed screen hears
			// about available updates.
			IntentFilter filter = new IntentFilter("new task");
			filter.addAction("com.branelia.download.finish");
			filter.addAction("com.branelia.update_app");
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
