/*
 * Lets the user pick target devices for the files passed in the frlist extra and queue their
 * transfers. onCreate sets up a pull-to-refresh device list, posts a delayed handler message and
 * broadcasts discovery. refreshDevices rebuilds the list from NetworkManager's devices in two
 * groups, Android first and PC second, each led by a header entry whose platform is UNKNOW. A
 * device_refresh broadcast receiver is registered only between onResume and onPause.
 */
package com.branelia.wallsync.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DeviceType;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.server.SharedPathMap;
import com.branelia.wallsync.view.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiveDeviceListActivity extends BaseActivity {
	DeviceListAdapter deviceAdapter;
	View noDeviceView;
	DragListView deviceList;
	//从其他页面传过来的文件列表
	ArrayList<FileRecord> fileRecords = null;
	private Button sendButton;
	private Button cancelButton;
	List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	/**
	 * Devices chosen in the list; sendToSelectedDevices sends every file to each of them.
	 */
	List<DeviceInfo> selectedDevices = new ArrayList<DeviceInfo>();
	// 安卓设备列表
	private List<DeviceInfo> androidDevices = new ArrayList<DeviceInfo>();
	// PC设备列表
	private List<DeviceInfo> pcDevices = new ArrayList<DeviceInfo>();
	// 监听设备刷新广播
	private DeviceRefreshReceiver deviceRefreshReceiver = null;
	/**
	 * Receives the delayed what=1 message posted in onCreate.
	 */
	private DeviceListHandler handler = new DeviceListHandler(
			ReceiveDeviceListActivity.this, (byte) 0);

	/**
	 * 向选中的设备发送文件
	 */
	final void sendToSelectedDevices() {
		// Each selected device gets every file, so 2 devices and 3 files queue 6 transfers. Files
		// that share a name leave the last one's path in SharedPathMap.paths. fileRecords must be
		// non-null here.
		if (!selectedDevices.isEmpty()) {
			for (DeviceInfo device : selectedDevices) {
				for (FileRecord record : fileRecords) {
					SharedPathMap.paths.put(record.getFileName(), record.getFilePath());
					NetworkManager.getInstance().queueTransfer(device, record);
				}
			}
			// The file list treats RESULT_OK as a completed send.
			setResult(RESULT_OK);
			finish();
			showToastRes(R.string.sended);
			return;
		}
		// With nothing selected, the screen stays open and only shows a prompt.
		showToastRes(R.string.please_select_device);
	}

	/**
	 * 在onCreat方法中初始化设备列表
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_device_list);
		List<FileRecord> frlist = (List<FileRecord>) getIntent()
				.getSerializableExtra("frlist");
		// Copying into an ArrayList gives the field its own list. Without the extra, it stays
		// null.
		if (frlist != null) {
			fileRecords = new ArrayList<FileRecord>(frlist);
		}
		noDeviceView = findViewById(R.id.area_no_device);
		// One listener instance handles both the send and the cancel button.
		ReceiveClickListener buttonListener = new ReceiveClickListener(this, (byte) 0);
		this.setCategory("local_file");
		deviceList = (DragListView) findViewById(R.id.deviceList);
		deviceAdapter = new DeviceListAdapter(this, (byte) 0);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setRefreshListener(new DeviceRefreshCallback(this));
		sendButton = findButton(R.id.btnSend);
		cancelButton = findButton(R.id.btnCancel);
		sendButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		// A what=1 message is queued for 4 s later. refreshDevices removes it if it
		// rebuilds the list first.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 4000);
		// Discovery is broadcast after the timeout message is posted, and refreshDevices later
		// reads NetworkManager's device list.
		NetworkManager.getInstance().getSender().broadcastDiscovery();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a second registration. onPause unregisters the receiver and clears
		// the field, so each resume registers exactly once.
		if (deviceRefreshReceiver == null) {
			deviceRefreshReceiver = new DeviceRefreshReceiver(this, (byte) 0);
			IntentFilter filter = new IntentFilter("device_refresh");
			this.registerReceiver(deviceRefreshReceiver, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (deviceRefreshReceiver != null) {
			this.unregisterReceiver(deviceRefreshReceiver);
			deviceRefreshReceiver = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 刷新设备列表
	 */
	public final void refreshDevices() {
		handler.removeMessages(1);
		noDeviceView.setVisibility(View.GONE);
		// All three lists are cleared first, so repeated refreshes do not pile up entries or
		// headers.
		devices.clear();
		androidDevices.clear();
		pcDevices.clear();
		// Sorting happens before the split, so each group keeps the comparator's order.
		devices.addAll(NetworkManager.getInstance().getDevices());
		// 排序
		Collections.sort(devices, new DeviceComparator(this));
		// 将Android设备和PC分开
		for (DeviceInfo device : devices) {
			// Devices whose platform is neither ANDROID nor PC are dropped. For example, a sorted
			// list [PC a, Android b, Android c] becomes [Android Phone header, b, c, PC header,
			// a].
			if (device.getPlatform() == DeviceType.ANDROID) {
				// 第一个安卓设备前先加入标题项
				if (androidDevices.isEmpty()) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setDeviceName("Android Phone");
					deviceInfo.setPlatform(DeviceType.UNKNOW);
					androidDevices.add(deviceInfo);
				}
				androidDevices.add(device);
			} else if (device.getPlatform() == DeviceType.PC) {
				if (pcDevices.isEmpty()) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setDeviceName("PC");
					deviceInfo.setPlatform(DeviceType.UNKNOW);
					pcDevices.add(deviceInfo);
				}
				pcDevices.add(device);
			}
		}
		// devices ends up holding the grouped list, with the header entries included as plain
		// DeviceInfo objects.
		devices.clear();
		devices.addAll(androidDevices);
		devices.addAll(pcDevices);
	}

}
