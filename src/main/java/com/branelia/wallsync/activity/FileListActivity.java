/*
 * Shows the files of one category, either read from local tables or requested from another device,
 * and lets the user select, share, unshare or delete them. onCreate reads the launching Intent's
 * source, category and device extras, wires the views and then loads local rows or sends a request
 * message to the device. Edit mode shows an operation area and shrinks the list by that area's
 * height; leaving it restores the height and clears the selection. A broadcast receiver is
 * registered in onResume and removed in onPause, and updateProgress refreshes matching rows with
 * download progress.
 */
package com.branelia.wallsync.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.SortComparator;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DownloadProgress;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.protocol.ClientInfoMessage;
import com.branelia.wallsync.net2.NetworkManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/***
 * 文件列表
 *
 */
public class FileListActivity extends BaseActivity {

	/**
	 * 文件分类参数
	 */
    DownloadProgress fileCategory;
    /**
     * 设备信息参数
     */
    DeviceInfo device;

	/**
	 * 操作区
	 */
    View optArea;
    /**
     * 操作区的状态：是否处于修改模式，标记当前状态是打开或关闭
     */
    boolean editMode;
    /**
     * 操作区域展示分享时文本提示语
     */
	TextView shareText;
	/**
	 * 编辑和取消按钮
	 */
    Button optButton;
    /**
     * Tab buttons for local and received files; the local tab starts with the pressed background
     * set in onCreate.
     */
    Button localFileButton;
    Button receivedButton;
	private Button returnButton;
    /**
     * 操作区域高度
     */
    int optAreaHeight = 0;

	/**
	 * 发送区域
	 */
    private View sendOptArea;
    /**
     * 分享区域
     */
    private View shareOptArea;
    /**
     * 删除区域
     */
    private View delOptArea;

    /**
     * 本地文件列表或接收文件列表
     */
    ListView fileListView;
    List<ItemActionListener> itemList;
    RelativeLayout listArea;
    /**
     * 文件信息列表
     */
    FileListAdapter adapter;
    /**
     * 文件来源：local_file 或 remote_file
     */
	String source;
    /**
     * 文件信息
     */
	List files = new ArrayList<>();
    /**
     * 选中的文件集合
     */
	ArrayList selectedFiles = new ArrayList<>();
	ArrayList boundFiles = new ArrayList<>();

    /**
     * 排序图片资源
     */
    int sortIconRes = R.drawable.icon_sort_time;

    int listMode = 0;
    
    private boolean loaded = false;

	/**
	 * 是否需要分享
	 */
	boolean sharing;

	boolean selectAll = false;

    boolean showHeader = true;
    /**
     * Non-null only between onResume and onPause, so the null checks there prevent registering
     * twice or unregistering a receiver that is not registered.
     */
    private FileListChangeReceiver changeReceiver;

    /**
     * Looked up only when the category reports zero files, so it stays null otherwise.
     */
    private View noFileArea;

    ImageView selectAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //关联XML布局
        setContentView(R.layout.filelist);

        //加载界面组件和数据
        itemList = new ArrayList();
        Intent intent = getIntent();
        this.source = intent.getStringExtra("com.branelia.file.source");
        setCategory(this.source);
        // Required for every source: getTotal is used as the file type in queries and as the
        // sharetype sent to a device, and getPercent is read at the end of onCreate, so a missing
        // extra fails there.
        this.fileCategory = (DownloadProgress)intent.getSerializableExtra("fileCategory");

        //设备信息
        this.device = (DeviceInfo)intent.getSerializableExtra("device");

        //操作区
        this.optArea = findViewById(R.id.areaOpt);
        this.shareText = findTextView(R.id.txtShare);
        // Taken from the layout's declared height and later subtracted from the list height while
        // edit mode is on.
        this.optAreaHeight = ((RelativeLayout.LayoutParams)this.optArea.getLayoutParams()).height;
        this.optButton = findButton(R.id.btnOpt);
        this.optButton.setOnClickListener(new ToggleBarClickListener(this));
        this.returnButton = findButton(R.id.btnReturn);
        this.returnButton.setOnClickListener(new FinishClickListener(this));
        this.localFileButton = findButton(R.id.btnLocalFile);
        this.receivedButton = findButton(R.id.btnReceived);
        this.localFileButton.setOnClickListener(new LeftTabClickListener(this));
        this.localFileButton.setBackgroundResource(R.drawable.btn_left_pressed);
        this.receivedButton.setOnClickListener(new RightTabClickListener(this));
        this.sendOptArea = findViewById(R.id.areaSendOpt);
        this.sendOptArea.setOnClickListener(new ReceiveDeviceClickListener(this));
        this.shareOptArea = findViewById(R.id.areaShareOpt);
        this.shareOptArea.setOnClickListener(new ToolbarActionClickListener(this));
        this.delOptArea = findViewById(R.id.areaDelOpt);
        this.delOptArea.setOnClickListener(new DeleteClickListener(this));
        //批量选择按钮
        selectAllView = findImageView(R.id.iv_selectall);
        selectAllView.setOnClickListener(new SelectAllClickListener(this));

        //文件列表
        this.fileListView = (ListView)findViewById(R.id.fileList);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.fileListView.getLayoutParams();
        // The list starts at the full height; enterEditMode and exitEditMode recompute it from the
        // same method.
        params.height = computeListHeight();
        this.fileListView.setLayoutParams(params);
        this.adapter = new FileListAdapter(this, (byte) 0);
        this.fileListView.setAdapter(this.adapter);

        //数据填充
        if ("local_file".equals(this.source)) {
		    setTitleRes(R.string.local_device_file);
        }
        
        // This runs after the local title is set, so a device name replaces it, and the return and
        // operation buttons are hidden for a device view.
        if (this.device != null) {
            setTitleText(device.getDeviceName());
            this.returnButton.setVisibility(View.GONE);
            this.optButton.setVisibility(View.GONE);
        }

        // 获取本地文件数据
		if ("local_file".equals(this.source)) {
			loadFiles();
		} else if ("remote_file".equals(this.source)) { // 向远程设备请求文件列表
	    	// For a remote source the footer is hidden and the file list is requested by sending a
	    	// message that carries the category as sharetype plus this device's id, name and
	    	// platform release.
	    	findViewById(R.id.footer).setVisibility(View.GONE);
	    	ClientInfoMessage infoMsg = new ClientInfoMessage();
            JSONObject json = new JSONObject();
            // If any step throws, for example resolving the device IP, the trace is printed and
            // the message is still queued below with whatever fields were set.
            try{
            	json.put("sharetype", this.fileCategory.getTotal());
                infoMsg.setJson(json);
                InetAddress address = InetAddress.getByName(this.device.getIp());
                infoMsg.setAddress(address);
                infoMsg.putIntField(0, 1);
                infoMsg.putIntField(4, 1202);
                infoMsg.putIntField(1, 1);
                infoMsg.putStringField(16, Build.VERSION.RELEASE);
                infoMsg.putStringField(2, AppUtils.deviceId);
                infoMsg.putStringField(3, AppUtils.deviceName);
            	
            }catch(Exception e){
            	e.printStackTrace();
            }
            NetworkManager.getInstance().getSender().enqueue(infoMsg);
		} 
		
		//没有文件
		if (this.fileCategory.getPercent() == 0) {
			noFileArea = findViewById(R.id.area_no_file);
	    	noFileArea.setVisibility(View.VISIBLE);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK leaves edit mode; any other code or a cancelled
		// result keeps the current state.
		switch (requestCode) {
		case 100:
			if (RESULT_OK == resultCode) {
				exitEditMode();
			}
			break;
		default:
			break;
		}
	}

    /**
     * 加载文件信息列表
     */
    final void loadFiles() {
		// Loads rows for the category, then marks as shared each row whose path equals a shared
		// record's path. Example: shared paths [a], rows [a, b] gives a isShare 1 and leaves b
		// unchanged. The inner break means only the first row with a matching path is marked.
		files = DaoFactory.getInstance().getFileTransferDao()
				.query("file_type=" + fileCategory.getTotal());
		// 获取已分享文件数据，更新文件列表已分享文件显示标记
		List sharingList = DaoFactory.getInstance().getFileRecordDao()
				.query("file_type=" + fileCategory.getTotal());
		if(sharingList != null){
			for (Iterator iterator = sharingList.iterator(); iterator.hasNext();) {
				FileRecord fileSharing = (FileRecord) iterator.next();

				for (Iterator iter = files.iterator(); iter.hasNext();) {
					FileRecord fileRecord = (FileRecord) iter.next();
					// Shared records without a path are skipped, so they never mark any row.
					if(fileSharing!= null && fileSharing.getFilePath()!= null )
						if(fileSharing.getFilePath().equals(fileRecord.getFilePath())){
							fileRecord.setIsShare(1);
							break;
						}
				}
			}
		}

		adapter.setItems(files);
		adapter.notifyDataSetChanged();
	}

    /**
     * 检查是否未选中任何文件
     * @return 未选择文件时弹出提示并返回true
     */
    final boolean hasNoSelection() {
		// An empty selection shows a prompt and returns true, which callers use to stop before
		// acting.
		if (this.selectedFiles.size() == 0) {
		    showToastRes(R.string.please_select_data);
		    return true;
		}
		return false;
	}

    /**
     * 退出编辑模式
     */
    final void exitEditMode() {
            optArea.setVisibility(View.GONE);
            optButton.setText(R.string.operation);
            editMode = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fileListView.getLayoutParams();
        params.height = computeListHeight();
        fileListView.setLayoutParams(params);
        // Clearing the selection here means the next edit session starts with nothing selected.
        this.selectedFiles.clear();
	}

    /**
     * 进入编辑模式，列表高度让出操作区
     */
    static void enterEditMode(FileListActivity activity) {
        activity.optArea.setVisibility(View.VISIBLE);
        activity.optButton.setText(R.string.cancel);
        activity.editMode = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)activity.fileListView.getLayoutParams();
        // The list gives up exactly the operation area's height, e.g. 800 - 120 = 680, and the
        // adapter is notified so rows are redrawn in edit state.
        params.height = activity.computeListHeight() - activity.optAreaHeight;
        activity.fileListView.setLayoutParams(params);
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * 按文件类型重新加载文件列表
     */
    static void reloadFiles(FileListActivity activity) {
		// Type 2 lists installed apps, types 3 to 5 come from the media table, and any other type
		// comes from the file transfer table.
		switch (activity.fileCategory.getTotal()) {
		case 2:
			activity.files = AppUtils.getInstalledAppFiles();
			break;
		case 3:
		case 4:
		case 5:
			activity.files = DaoFactory.getInstance().getMediaDao()
					.queryByType(activity.fileCategory.getTotal());
			break;
		default:
			activity.files = DaoFactory.getInstance().getFileTransferDao()
					.query("file_type=" + activity.fileCategory.getTotal());
			break;
		}
		// 获取已分享文件数据，更新文件列表已分享文件显示标记
		List sharingList = DaoFactory.getInstance().getFileRecordDao()
				.query("file_type=" + activity.fileCategory.getTotal());
		if(sharingList != null){
			for (Iterator iterator = sharingList.iterator(); iterator.hasNext();) {
				FileRecord fileSharing = (FileRecord) iterator.next();

				for (Iterator iter = activity.files.iterator(); iter.hasNext();) {
					FileRecord fileRecord = (FileRecord) iter.next();
					// Here each shared record's path is dereferenced without a null check, so
					// every shared record must carry a path.
					if(fileSharing.getFilePath().equals(fileRecord.getFilePath())){
						fileRecord.setIsShare(1);
						break;
					}
				}
			}
		}

		activity.adapter.setItems(activity.files);
		activity.adapter.notifyDataSetChanged();
	}

    /**
     * 分享或取消分享选中的文件
     */
    static void applyShare(FileListActivity activity) {
		// Does nothing beyond the prompt when no file is selected; otherwise the sharing flag
		// picks between inserting and deleting shared records.
		if (!activity.hasNoSelection()) {
			if (activity.sharing) {
				for (Iterator it = activity.selectedFiles.iterator(); it.hasNext();) {
					FileRecord file = (FileRecord) it.next();
					file.setIsShare(1);
					// Each selected file is flagged shared in memory and inserted as a shared
					// record.
					DaoFactory.getInstance().getFileRecordDao().insert(file);
				}
				activity.exitEditMode();
				activity.showToastRes(R.string.share_success);
			} else {
				for (Iterator it = activity.selectedFiles.iterator(); it.hasNext();) {
					FileRecord file = (FileRecord) it.next();
					file.setIsShare(0);
					// 路径中的单引号需转义
					String path = String.valueOf(file.getFilePath()).replace("'", "''");
					DaoFactory.getInstance().getFileRecordDao().deleteWhere("file_path='" + path + "'");
				}
				// After unsharing, the prompt goes back to the share label.
				activity.shareText.setText(R.string.share);
				activity.exitEditMode();
				activity.showToastRes(R.string.cancel_share_success);
			}
			// When the list is sorted by share state, it is re-sorted because the shared flags
			// just changed.
			if (activity.sortIconRes == R.drawable.icon_sort_share) {
				Collections.sort(activity.files, new SortComparator(1));
			}
		}
	}

    /**
     * 弹出删除确认对话框
     */
    static void showDeleteDialog(FileListActivity activity) {
		// The dialog itself deletes nothing: the positive button passes control to
		// DeleteConfirmListener and the negative button to NoOpDialogClickListener.
		new AlertDialog.Builder(activity).setTitle("\u786e\u8ba4\u5220\u9664")
				.setPositiveButton("\u786e\u8ba4", new DeleteConfirmListener(activity))
				.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(activity)).show();
	}

    /**
     * fileName must be non-null because equals is called on it; rows whose name is null simply
     * never match.
     */
    public final void updateProgress(String fileName, int progress, String filePath) {
		Iterator it = files.iterator();
		while (it.hasNext()) {
			FileRecord file = (FileRecord) it.next();
			// The incoming fileName is compared with each record's file name. Every matching
			// record is updated, not only the first. Below 100 the state is set to 1. At exactly
			// 100 the state is set to 0 and the path is replaced with filePath. Above 100 only the
			// progress changes.
			if(fileName.equals(file.getFileName())){
				file.setProgress(progress);
				if(progress < 100){
					file.setState(1);
				}
				
				if (progress == 100) {
					file.setState(0);
					file.setFilePath(filePath);
				}
			}
		}
		// The same list is passed back and the adapter is notified even when no row matched.
		adapter.setItems(files);
		adapter.notifyDataSetChanged();
	}
	
    @Override
    protected void onPause(){
    	super.onPause();
        
    	// The field is reset so onResume registers a new receiver when the activity returns.
    	if(changeReceiver != null){
    		unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }
	}
	
    @Override
    protected void onResume() {  
    	super.onResume();
    	//注册广播
    	if (changeReceiver == null) {  
    		changeReceiver = new FileListChangeReceiver(this);
            // One receiver handles both the file list change action and the download progress
            // action.
            IntentFilter filter = new IntentFilter("com.branelia.filelist.changed");
            filter.addAction("com.branelia.download.progress");
            registerReceiver(changeReceiver, filter);
        }
    }
    
    /**
     * Both lifecycle hooks only call the superclass; registration is tied to onResume and onPause.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
