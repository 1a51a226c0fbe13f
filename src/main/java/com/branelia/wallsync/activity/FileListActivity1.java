package com.branelia.wallsync.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.SortComparator;
import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.protocol.ClientInfoMessage;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DownloadProgress;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class FileListActivity1 extends BaseActivity {
	int pendingPosition = 0;
	List fileItems = new ArrayList();
	private FileListReceiver transferReceiver;
	String source;
	DownloadProgress category;
	Button optButton, localFileButton, receivedButton;
	private Button returnButton;
	RelativeLayout footer;
	// Send option area
	private View sendOptArea;
	// Share option area
	private View shareOptArea;
	// Delete option area
	private View deleteOptArea;
	// Option panel
	View optArea;
	TextView shareText;
	// Whether we are in edit mode.
	boolean editMode;
	// Whether we are in share mode
	boolean sharing;
	private DeviceInfo device;
	ListView fileList;
	FileListAdapter2 adapter;
	Map fileMap;
	ArrayList selectedFiles = new ArrayList();
	ArrayList boundFiles = new ArrayList();
	int sortIcon = R.drawable.icon_sort_time;
	int listMode = 0;
	int optAreaHeight = 0;
	private boolean loading = false;
	int scrollState;
	private View noFileArea;

	static void resetPendingPosition(FileListActivity1 activity) {
		activity.pendingPosition = 0;
	}

	/**
	 * The file list does not refresh automatically; check for file updates
	 * here.
	 */
	final void loadFiles() {
		fileItems = DaoFactory.getInstance().getFileTransferDao()
				.query("file_type=" + category.getTotal());
		List recordList = DaoFactory.getInstance().getFileRecordDao()
				.query("file_type=" + category.getTotal());
		if (recordList != null)
			for (FileRecord item : (List<FileRecord>) recordList)
				for (FileRecord fileItem : (List<FileRecord>) fileItems)
					if (item != null && item.getFilePath() != null
							&& item.getFilePath().equals(fileItem.getFilePath())) {
						fileItem.setIsShare(1);
						break;
					}
		adapter.setItems(this.fileItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Check whether any files are selected.
	 */
	final boolean isSelectionEmpty() {
		boolean isEmpty = selectedFiles.size() == 0 ? true : false;
		if (isEmpty)
			showToastRes(R.string.please_select_data);
		return isEmpty;
	}

	/**
	 * Exit edit mode.
	 */
	final void exitEditMode() {
		// Hide the option panel
		optArea.setVisibility(View.GONE);
		// Restore the "Operation" button label
		optButton.setText(R.string.operation);
		// Leave edit mode
		editMode = false;
		// Resize the file list
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileList.getLayoutParams();
		params.height = computeListHeight();
		fileList.setLayoutParams(params);
		// Clear the selection
		selectedFiles.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Enter edit mode: show the option panel and shrink the file list.
	 */
	static void enterEditMode(FileListActivity1 activity) {
		activity.optArea.setVisibility(View.VISIBLE);
		activity.optButton.setText(R.string.cancel);
		activity.editMode = true;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.fileList.getLayoutParams();
		params.height = activity.computeListHeight() - activity.optAreaHeight;
		activity.fileList.setLayoutParams(params);
		activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Load the local files of the current category and mark the shared ones.
	 */
	static void loadFileList(FileListActivity1 activity) {
		switch (activity.category.getTotal()) {
		case 2:
			activity.fileItems = AppUtils.getInstalledAppFiles();
			break;
		case 3:
		case 4:
		case 5:
			activity.fileItems = DaoFactory.getInstance().getMediaDao()
					.queryByType(activity.category.getTotal());
			break;
		default:
			activity.fileItems = DaoFactory.getInstance().getFileTransferDao()
					.query("file_type=" + activity.category.getTotal());
			break;
		}
		List recordList = DaoFactory.getInstance().getFileRecordDao()
				.query("file_type=" + activity.category.getTotal());
		if (recordList != null)
			for (FileRecord item : (List<FileRecord>) recordList)
				for (FileRecord fileItem : (List<FileRecord>) activity.fileItems)
					if (item.getFilePath().equals(fileItem.getFilePath())) {
						fileItem.setIsShare(1);
						break;
					}
		activity.adapter.setItems(activity.fileItems);
		activity.adapter.notifyDataSetChanged();
		if (AppUtils.isEnabled)
			Log.i("DebugLog",
					"\u672c\u5730\u6587\u4ef6\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
	}

	/**
	 * Share or unshare the selected files, depending on the share mode.
	 */
	static void applyShareToSelection(FileListActivity1 activity) {
		if (!activity.isSelectionEmpty()) {
			if (activity.sharing) {
				for (FileRecord item : (ArrayList<FileRecord>) activity.selectedFiles) {
					item.setIsShare(1);
					DaoFactory.getInstance().getFileRecordDao().insert(item);
				}
				activity.exitEditMode();
				activity.showToastRes(R.string.share_success);
			} else {
				for (FileRecord item : (ArrayList<FileRecord>) activity.selectedFiles) {
					item.setIsShare(0);
					// Escape quotes so the path stays inside the SQL literal
					DaoFactory.getInstance().getFileRecordDao()
							.deleteWhere("file_path='" + String.valueOf(item.getFilePath()).replace("'", "''") + "'");
				}
				activity.shareText.setText(R.string.share);
				activity.exitEditMode();
				activity.showToastRes(R.string.cancel_share_success);
			}
			if (activity.sortIcon == R.drawable.icon_sort_share)
				Collections.sort(activity.fileItems, new SortComparator(1));
		}
		activity.footer.setVisibility(View.VISIBLE);
	}

	/**
	 * Ask the user to confirm deletion.
	 */
	static void showDeleteConfirmDialog(FileListActivity1 activity) {
		new AlertDialog.Builder(activity).setTitle("确认删除")
				.setPositiveButton("确认", new DeleteConfirmListener2(activity))
				.setNegativeButton(R.string.cancel, new EmptyDialogListener(activity)).show();
	}

	static void setTouchScrolling(FileListActivity1 activity) {
		activity.scrollState = OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
	}

	/**
	 * Download a file from the server.
	 * 
	 * @param item
	 *            FileRecord
	 */
	public final void downloadFile(FileRecord item) {
		com.umeng.Analytics.logEvent(this, EventType.GET_FILE.getLabel());
		String ip = device.getIp();
		String url = "http://" + ip + ":" + device.getPort();
		item.setFileDeciveUrl(url);
		// A name without a dot is its own base name, as in MyViewItem's record lookup.
		String baseName = item.getFileName().indexOf(".") < 0 ? item.getFileName() : item.getFileName().substring(0,
				item.getFileName().indexOf("."));
		// Check whether a cache file exists
		File cacheFile = new File(AppConfig.crashDir + baseName + ".txt");
		if (!cacheFile.exists()) {
			// Record the download source in the cache file
			if (AppUtils.isExternalStorageMounted())
				Md5RecordStore.appendToCache(url + "=",
						item.getFileName());
			/*
			 * 创建一个FileSend线程，接收文件
			 */
			FileSendTask fileSend = new FileSendTask(Objects.requireNonNull(NetworkManager
					.getInstance().getReceiver()), item.getFileName(),
					item.getFileName(), null, url, item, 0, false);
			fileSend.setAllowResume(false);
			AppUtils.executorService.submit(fileSend);
			DaoFactory.getInstance().getFileTransferDao().insert(item);
		} else {
			long index = 0L;
			String[] array = Md5RecordStore.readCacheEntry(item
					.getFileName());
			if (array.length > 1) {
				index = Long
						.parseLong(Md5RecordStore.readCacheEntry(item
								.getFileName())[Md5RecordStore
								.readCacheEntry(item.getFileName()).length - 1]);
				String cachedUrl = array[0];
				// If the new download address differs from the cache file address
				if (!url.equals(cachedUrl)) {
					String filename = item.getFileName();
					filename = filename.indexOf(".") < 0 ? filename : filename.substring(0, filename.indexOf("."));
					File file = new File(AppConfig.crashDir + filename
							+ ".txt");
					// Read the cache file
					String cacheData = null;
					try {
						if (file.exists() && file.length() > 0L) {
							FileInputStream inputStream = new FileInputStream(
									file);
							byte[] buffer = new byte[(int) file.length()];
							// A byte array as long as the file, so the record is read whole
							int count = inputStream.read(buffer);
							// Convert the byte array into a string
							cacheData = new String(buffer, 0, count);
							inputStream.close();
						}
						cacheData = cacheData.replaceFirst(cachedUrl, url);
						if (file.exists()) {
							FileOutputStream outputStream = new FileOutputStream(file);
							outputStream.write(cacheData.getBytes());
							outputStream.flush();
							outputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			FileSendTask fileSend;
			if (array.length >= 3
					&& Long.parseLong(array[array.length - 2]) != 0L) {
				long resumeIndex = Long
						.parseLong(Md5RecordStore.readCacheEntry(item
								.getFileName())[Md5RecordStore
								.readCacheEntry(item.getFileName()).length - 1]);
				fileSend = new FileSendTask(Objects.requireNonNull(NetworkManager
								.getInstance().getReceiver()), item
								.getFileName(), item.getFileName(), null,
								url, item, item.getId(), false);
				fileSend.setResultLength(resumeIndex);
			} else {
				// No resume position: delete the cache file and start over.
				Md5RecordStore.deleteCacheFile(item.getFileName());
				if (AppUtils.isExternalStorageMounted())
					Md5RecordStore.appendToCache(url + "=",
							item.getFileName());
				fileSend = new FileSendTask(Objects.requireNonNull(NetworkManager
								.getInstance().getReceiver()), item
								.getFileName(), item.getFileName(), null,
								url, item, 0, false);
				fileSend.setResultLength(0L);
			}
			item.setReceiveSize(index);
			fileSend.setAllowResume(false);
			AppUtils.executorService.submit(fileSend);
			DaoFactory.getInstance().getFileTransferDao().updateByName(item);
		}
	}

	/**
	 * Create a dialog to prompt for a retry.
	 * 
	 * @param item
	 *            FileRecord
	 * @param url
	 *            Address to download the file from again
	 */
	public final void showRetryDialog(FileRecord item, String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("文件在传输过程中出现错误");
		builder.setPositiveButton("重新下载",
				new DownloadConfirmListener(this, item, url));
		builder.setNegativeButton("取消", new DeleteTaskListener(this, item));
		builder.show();
	}

	/**
	 * Update the download progress and state of a file.
	 * 
	 * @param fileName
	 *            Name of the file being downloaded
	 */
	public final void updateDownloadProgress(String fileName,
			int downloadProgress, String filePath) {
		for (FileRecord item : (List<FileRecord>) fileItems) {
			// Determine whether item matches the current task
			if (fileName.equals(item.getFileName())) {
				// Set the download progress and add the task to the download queue.
				item.setProgress(downloadProgress);
				AppConfig.pendingList.add(item);
				// If the progress is not yet 100%, mark the task as "downloading".
				if (downloadProgress < 100)
					item.setState(1);
				// When progress is 100%, download is complete.
				if (downloadProgress == 100) {
					// Set status to "download complete"
					item.setState(0);
					// Set the local path for the downloaded file
					item.setFilePath(filePath);
					// Empty the download queue so other tasks can begin downloading.
					AppConfig.pendingList.clear();
					// If there are still pending download tasks, retrieve the first one
					if (AppConfig.finishedList != null
							&& AppConfig.finishedList.size() > 0) {
						FileRecord record = (FileRecord) AppConfig.finishedList
								.get(0);
						record.setState(4);
						this.downloadFile(record);
						AppConfig.finishedList.remove(0);
					}
				}
			}
		}
		adapter.setItems(this.fileItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK)
				// Exit edit mode.
				exitEditMode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		fileMap = new HashMap();
		// Get the source and source type, and set the source values.
		source = getIntent().getStringExtra("com.branelia.file.source");
		// Set the system source (e.g., local or remote)
		setCategory(source);
		// Get the file type
		category = (DownloadProgress) getIntent()
				.getSerializableExtra("fileCategory");
		// Obtain the device
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		optArea = findViewById(R.id.areaOpt);
		shareText = findTextView(R.id.txtShare);

		// Height of the option panel
		optAreaHeight = ((LinearLayout.LayoutParams) optArea.getLayoutParams()).height;
		// Bind the operation button
		optButton = findButton(R.id.btnOpt);
		// Footer
		footer = (RelativeLayout) findViewById(R.id.footer);
		optButton.setOnClickListener(new TogglePanelListener(this));
		// Return button
		returnButton = findButton(R.id.btnReturn);
		returnButton.setOnClickListener(new CloseClickListener(this));
		// Tabs
		localFileButton = findButton(R.id.btnLocalFile);
		receivedButton = findButton(R.id.btnReceived);
		localFileButton.setOnClickListener(new LeftTabClickListener2(this));
		// Set the left button to selected by default
		localFileButton.setBackgroundResource(R.drawable.btn_left_pressed);
		receivedButton.setOnClickListener(new RightTabClickListener2(this));
		// Send
		sendOptArea = findViewById(R.id.areaSendOpt);
		sendOptArea.setOnClickListener(new OpenReceiveListListener(this));
		// Share
		shareOptArea = findViewById(R.id.areaShareOpt);
		shareOptArea.setOnClickListener(new SyncClickListener(this));
		// Delete
		deleteOptArea = findViewById(R.id.areaDelOpt);
		deleteOptArea.setOnClickListener(new DeleteClickListener2(this));
		// File list
		fileList = (ListView) findViewById(R.id.fileList);
		// Set the file list height
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fileList.getLayoutParams();
		params.height = computeListHeight();
		fileList.setLayoutParams(params);
		// Set up the list adapter
		adapter = new FileListAdapter2(this, (byte) 0);
		fileList.setAdapter(adapter);
		// Initialize the scroll state to "stopped"
		scrollState = OnScrollListener.SCROLL_STATE_IDLE;
		// Add file list scroll listener
		fileList.setOnScrollListener(new FileListScrollListener(this));
		if ("local_file".equals(source))
			setTitleRes(R.string.local_device_file);
		if (device != null) {
			setTitleText(device.getDeviceName());
			returnButton.setVisibility(View.GONE);
			optButton.setVisibility(View.GONE);
		}
		if ("local_file".equals(source))
			// Check the file list
			this.loadFiles();
		else if ("remote_file".equals(source)) {
			findViewById(R.id.footer).setVisibility(View.GONE);
			if (AppUtils.isEnabled)
				Log.i("FileSync", "远程文件----------------");
			ClientInfoMessage infoMsg = new ClientInfoMessage();
			JSONObject json = new JSONObject();
			try {
				json.put("sharetype", category.getTotal());
				infoMsg.setJson(json);
				infoMsg.setAddress(InetAddress.getByName(device.getIp()));
				infoMsg.putIntField(0, 1);
				infoMsg.putIntField(4, 1202);
				infoMsg.putIntField(1, 1);
				infoMsg.putStringField(16, Build.VERSION.RELEASE);
				infoMsg.putStringField(2, AppUtils.deviceId);
				infoMsg.putStringField(3, AppUtils.deviceName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The answer can come before onResume (from this device itself at once), so the
			// receiver that onResume would register listens before the request goes out.
			listen();
			NetworkManager.getInstance().getSender().enqueue(infoMsg);

		}
		if (category.getPercent() == 0) {
			noFileArea = findViewById(R.id.area_no_file);
			noFileArea.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (transferReceiver != null) {
			unregisterReceiver(transferReceiver);
			transferReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		listen();
	}

	private void listen() {
		if (transferReceiver == null) {
			// Register for file list and download updates.
			transferReceiver = new FileListReceiver(this, (byte) 0);
			IntentFilter filter = new IntentFilter("com.branelia.filelist.changed");
			filter.addAction("com.branelia.download.progress");
			filter.addAction("com.branelia.download.success");
			filter.addAction("com.branelia.download.error");
			filter.addAction("com.branelia.download.finish");
			registerReceiver(transferReceiver, filter);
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
