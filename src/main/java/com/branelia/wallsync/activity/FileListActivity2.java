/*
 * Shows one category of files as a list and lets the user select entries to share, stop sharing or
 * delete. onCreate reads the category, source and device from the intent. It tries the list built
 * by loadRemoteFiles first, falls back to loadLocalFiles when that list is empty, and records the
 * choice in listMode. Each loader replaces the files field, merges stored transfer or share
 * records into it and sorts it by sortOrder, and the adapter is then given that list. Select mode
 * shows the operation area and shrinks the list to fit, and leaving it clears the selection. A
 * broadcast receiver is registered only while the screen is resumed, and a stop counter triggers a
 * reload when the screen starts again.
 */
package com.branelia.wallsync.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.SortComparator;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.FileScanner;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DownloadProgress;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.protocol.ClientInfoMessage;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FileListActivity2 extends BaseActivity {

    /**
     * Compared with stopCount in onStart. Both start at 0, so the first onStart after onCreate
     * does not reload the list that onCreate has just built.
     */
    private int                  seenStopCount;
    /**
     * Incremented on each onStop. A value different from seenStopCount means the screen has been
     * stopped since the last reload.
     */
    private int                  stopCount;
    private FileListReceiver2    fileReceiver;
    private SharedPreferences    prefs;
    private PackageManager       pm;
    ListView                     listView;
    View       noFileView;
    TextView               shareText;
    // 下侧操作按钮相关控件
    View                   optArea;
    private View                  sendArea;
    private View                 shareArea;
    private View                deleteArea;
    Button                  optButton;
    Button                localButton;
    Button             receivedButton;
    RelativeLayout               footer;
    /**
     * True while the operation area is shown. enterSelectMode sets it and exitSelectMode clears
     * it.
     */
    boolean optionsShown;
    //记录操作区的原始高度
    int           optHeight = 0;
    boolean     allSelected = false;
    boolean     footerEnabled = true;
    private Button                  backButton;
    // 文件列表的适配器
    FileListAdapter3              fileAdapter;
    // 需要显示的分类
    DownloadProgress            category;
    // 其他设备传递过来的设备信息
    DeviceInfo                  device;
    // 排序的方式
    int sortOrder = 1;
    // 记录源类型
    String                         source;
    // 用于存放文件列表
    List<FileRecord>                  files = new ArrayList<FileRecord>();
    // 已选中的文件列表
    ArrayList<FileRecord> selectedFiles = new ArrayList<FileRecord>();
    ArrayList<FileRecord> boundFiles = new ArrayList<FileRecord>();
    /**
     * Reset to 0 at the end of list setup in onCreate and set to 1 by markPending.
     */
    int pendingState;
    private List cachedFiles;
    // 当前排序方式对应的图标
    int  sortIconRes = R.drawable.icon_sort_time;
    //显示本地文件列表还是远程文件列表
    int listMode = 0;
    /**
     * True after loadRemoteFiles and false after loadLocalFiles. shareSelectedFiles stores
     * priority 1 or 2 from it, and each loader only reconciles share records of its own priority.
     */
    boolean isReceive;
    /**
     * When true, shareSelectedFiles marks and stores the selection as shared. When false, it
     * cancels sharing for the selection instead.
     */
    boolean isShare;
    ImageView selectAllView;
    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist);
        prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
        cachedFiles = new ArrayList<String>();
        pm = this.getPackageManager();
        fileAdapter = new FileListAdapter3(this, (byte) 0);
        noFileView = findViewById(R.id.area_no_file);
        // source picks the title below. When it is remote_file, it also hides the footer and sends
        // a request for this category to the device.
        source = getIntent().getStringExtra(
                "com.branelia.file.source");
        setCategory(source);
        // category must be present, because both loaders and the final empty check call it without
        // a null check.
        category = (DownloadProgress) getIntent().getSerializableExtra(
                "fileCategory");
        device = (DeviceInfo) getIntent().getSerializableExtra(
                "device");
        optArea = findViewById(R.id.areaOpt);
        shareText = (TextView)findViewById(R.id.txt);
        // The operation area's layout height is captured once here. enterSelectMode subtracts it
        // from the list height so the list and the area fit together.
        optHeight = ((LinearLayout.LayoutParams) optArea.getLayoutParams()).height;
        optButton = findButton(R.id.btnOpt);
        footer = (RelativeLayout)findViewById(R.id.footer);
        optButton.setOnClickListener(new ToggleEditListener(this));
        backButton = findButton(R.id.btnReturn);
        backButton.setOnClickListener(new BackClickListener(this));
        localButton = findButton(R.id.btnLocalFile);
        receivedButton = findButton(R.id.btnReceived);
        localButton.setOnClickListener(new LeftTabClickListener3(this));
        receivedButton.setOnClickListener(new RightTabClickListener3(this));
        sendArea = findViewById(R.id.areaSendOpt);
        sendArea.setOnClickListener(new OpenDeviceListListener(this));
        shareArea = findViewById(R.id.areaShareOpt);
        shareArea.setOnClickListener(new RefreshClickListener(this));
        deleteArea = findViewById(R.id.areaDelOpt);
        deleteArea.setOnClickListener(new DeleteClickListener3(this));
        listView = (ListView) findViewById(R.id.fileList);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list starts at full height because the operation area is not shown yet.
        params.height = computeListHeight();
        listView.setLayoutParams(params);
        // loadRemoteFiles assigns the files field itself, so the first branch hands that same list
        // to the adapter. When it is empty, the local list replaces it and listMode becomes 1,
        // which onStart uses to pick the loader on a later reload.
        if (loadRemoteFiles().size()>0){
        	receivedButton.setBackgroundResource(R.drawable.btn_right_normal);
            localButton.setBackgroundResource(R.drawable.btn_left_pressed);
            fileAdapter.setItems(files);
            fileAdapter.notifyDataSetChanged();
        }else {
            localButton.setBackgroundResource(R.drawable.btn_left_one);
            receivedButton.setBackgroundResource(R.drawable.btn_right_pressed);
            files = loadLocalFiles();
            fileAdapter.setItems(files);
            fileAdapter.notifyDataSetChanged();
            listMode = 1;
        }
        listView.setAdapter(fileAdapter);
        pendingState = 0;
        listView.setOnScrollListener(new ListScrollListener(this));
        if ("local_file".equals(source)){
            this.setTitleRes(R.string.local_device_file);
        }
        if (device != null){
            this.setTitleText(device.getDeviceName());
            backButton.setVisibility(View.GONE);
            optButton.setVisibility(View.GONE);
        }
        // The first test is implied by the second, so this block runs only when source is
        // remote_file. device must then be non-null, since its IP is used.
        if (!"local_file".equals(source) && "remote_file".equals(source) ){
            findViewById(R.id.footer).setVisibility(View.GONE);
            ClientInfoMessage infoMsg = new ClientInfoMessage();
            JSONObject json = new JSONObject();
            try {
                // sharetype carries the category's getTotal value, and the numbered int and string
                // fields are filled with the values given here, including the OS release, device
                // id and device name.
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
            NetworkManager.getInstance().getSender().enqueue(infoMsg);
        }
        // A getPercent of zero shows the no-file view in place of the list, whichever list was
        // loaded.
        if (category.getPercent()==0) {
            noFileView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 共享或取消共享选中的文件
     */
    final void shareSelectedFiles() {
        // With nothing selected, checkSelectionEmpty shows its prompt and nothing else changes,
        // including the footer.
        if (!checkSelectionEmpty()) {
            // The priority records which loader owns the share record: 1 when sharing from the
            // loadRemoteFiles list, 2 from the loadLocalFiles list.
            if (isShare) {
                for (FileRecord file : selectedFiles) {
                    file.setIsShare(1);
                    if (isReceive) {
                        file.setPriority(1);
                        if (AppUtils.isEnabled) {
                            Log.i("bobo",
                                    "==========================================isReceive" + isReceive + "====" + file.getPriority());
                        }
                    } else {
                        file.setPriority(2);
                        if (AppUtils.isEnabled) {
                            Log.i("bobo",
                                    "==========================================isReceive" + isReceive + "====" + file.getPriority());
                        }
                    }
                    DaoFactory.getInstance();
                    DaoFactory.getFileRecordDao().insert(file);
                }
                // exitSelectMode clears selectedFiles, so it must run after the insert loop.
                sortFiles();
                exitSelectMode();
                showToastRes(R.string.share_success);
            } else {
                cancelShare();
            }
            // With the share icon active, the list is sorted again with key 1 after sortFiles.
            // This is the same key that sortOrder 4 uses.
            if (sortIconRes == R.drawable.icon_sort_share) {
                Collections.sort(files, new SortComparator(1));
            }
            // The footer and footerEnabled are restored after either branch.
            footer.setVisibility(View.VISIBLE);
            footerEnabled = true;
        }
    }

    /**
     * 删除确认对话框
     */
    final void showDeleteDialog() {
        new AlertDialog.Builder(this).setTitle("确认删除")
                .setPositiveButton("确认", new DeleteConfirmListener3(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this)).show();
    }

    final void markPending() {
        pendingState = 1;
    }

    /**
     * 错误文件删除确认对话框
     */
    final void showErrorFileDialog() {
        new AlertDialog.Builder(this).setTitle("错误文件，是否删除")
                .setPositiveButton("确认", new DeleteConfirmListener22(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener2(this)).show();
    }

    /**
     * 取消选中文件的共享
     */
    final void cancelShare() {
        // Rows are deleted by exact file_path, with quotes doubled by escapeSql. An empty
        // selection makes the loop do nothing, but the label reset and the toast still happen.
        for (FileRecord file : selectedFiles) {
            file.setIsShare(0);
            DaoFactory.getInstance();
            DaoFactory.getFileRecordDao().deleteWhere("file_path='" + escapeSql(file.getFilePath()) + "'");
        }
        // The share button label returns to its default text.
        shareText.setText(R.string.share);
        sortFiles();
        exitSelectMode();
        showToastRes(R.string.cancel_share_success);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside one SQL literal; for example, it's becomes
        // it''s. String.valueOf turns null into the text null instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns true after showing a prompt when nothing is selected, so callers go on only when it
     * returns false.
     */
    final boolean checkSelectionEmpty() {
        if (selectedFiles.size() == 0) {
            showToastRes(R.string.please_select_data);
            return true;
        }
        return false;
    }

    /**
     * 取消选择模式
     */
     final void exitSelectMode() {
        optArea.setVisibility(View.GONE);
        optButton.setText(R.string.operation);
        optionsShown = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // computeListHeight restores the full height that enterSelectMode reduced.
        params.height = computeListHeight();
        listView.setLayoutParams(params);
        // 重置选中列表
        selectedFiles.clear();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 排序
     */
	final void sortFiles() {
		// sortOrder values 1 to 4 map to SortComparator keys 2, 0, 3 and 1, and any other value
		// leaves the order unchanged. With the default sortOrder of 1, key 2 is used. Sorting
		// happens in place on files.
		switch (sortOrder) {
		case 1:
			Collections.sort(files,
					new SortComparator(2));
			break;
		case 2:
			Collections.sort(files,
					new SortComparator(0));
			break;
		case 3:
			Collections.sort(files,
					new SortComparator(3));
			break;
		case 4:
			Collections.sort(files,
					new SortComparator(1));
			break;
		default:
			break;
		}
	}

    /**
     * 进入选择模式
     */
    final void enterSelectMode() {
        optArea.setVisibility(View.VISIBLE);
        optButton.setText(R.string.cancel);
        optionsShown = true;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // For example, if computeListHeight gives 900 and optHeight is 120, the list gets 780,
        // leaving room for the operation area.
        params.height = computeListHeight() - optHeight;
        listView.setLayoutParams(params);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 更新下载进度
     */
    public final void updateProgress(String name, int progress, String path) {
        // Every entry whose file name equals name is updated, not just the first, and name must be
        // non-null.
        for (FileRecord f : files) {
            if (name.equals(f.getFileName())) {
                f.setProgress(progress);
                // Below 100 the entry gets state 1. At exactly 100 it gets state 0 and its final
                // path. A value above 100 only updates the progress.
                if (progress < 100) {
                    f.setState(1);
                }
                if (progress == 100) {
                    f.setState(0);
                    f.setFilePath(path);
                }
            }
        }
        fileAdapter.setItems(files);
        fileAdapter.notifyDataSetChanged();
    }
    /**
     * 加载本地文件列表
     */
    final List loadLocalFiles() {
        if (AppUtils.isEnabled) {
            Log.i("bobo", "localFile");
        }
        isReceive = false;
            // Category 2 lists installed apps, categories 3 to 5 fall through to the media query,
            // and any other value queries transfer records of that type.
            int filetype=category.getTotal();
        switch (filetype) {
            case 2:

                files = AppUtils.getInstalledAppFiles();
                break;
            case 3:

            case 4:

            case 5:
                DaoFactory.getInstance();
                files = DaoFactory.getMediaDao().queryByType(category.getTotal());
                break;
            default:
                DaoFactory.getInstance();
                files = DaoFactory.getFileTransferDao().query("file_type="+category.getTotal());
                break;
        }
        // 共享记录
        DaoFactory.getInstance();
        // Share records of the same type are checked against the names collected from the list
        // just loaded.
        List<FileRecord> shareFiles = DaoFactory.getFileRecordDao().query("file_type="+category.getTotal());
        List<String> fileNames = new ArrayList<String>();
        for (FileRecord file : files) {
            fileNames.add(file.getFileName());
        }
        if (shareFiles != null) {
            for (FileRecord shareFile : shareFiles) {
                if (AppUtils.isEnabled) {
                    Log.i("bobo",
                            "==========================================================shareFile"
                                    + shareFile.getPriority());
                }
                // Only priority 2 records, which are stored when sharing from this list, are
                // checked. A record whose name is no longer listed is removed by name; otherwise
                // the first entry with the same path is flagged as shared.
                if (shareFile.getPriority() == 2) {
                    // 文件消失了，从共享数据库中删除
                    if (!fileNames.contains(shareFile.getFileName())) {
                        DaoFactory.getInstance();
                        DaoFactory.getFileRecordDao().removeWhere(
                                "file_name='" + escapeSql(shareFile.getFileName()) + "'");
                    } else {
                        for (FileRecord info : files) {
                            if (shareFile.getFilePath().equals(info.getFilePath())) {
                                info.setIsShare(1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        sortFiles();
        fileAdapter.notifyDataSetChanged();
        // The returned list is the files field itself.
        return files;
    }
    /**
     * 加载远程文件列表
     */
    final List loadRemoteFiles() {
        isReceive = true;
        FileRecord f;
        // Categories 3 to 6 pass the current files list and that category's directory to
        // FileScanner.scanFolder and keep its result. Category 2 is built here from the app
        // directory, and other values leave files as it is.
        switch (category.getTotal()) {
        case 3:
        	String path=FileScanner.categoryDir(3);
			files = FileScanner.scanFolder(files,path,3);
			break;
		 case 4:
			path=FileScanner.categoryDir(4);
			files = FileScanner.scanFolder(files,path,4);
			break;
		 case 5:
			path=FileScanner.categoryDir(5);
			files = FileScanner.scanFolder(files,path,5);
			break;
        case 6:
        	 path=FileScanner.categoryDir(6);
 			files = FileScanner.scanFolder(files,path,6);
            break;
        case 2:
            // files is cleared so that a rescan does not duplicate entries.
            files.clear();
            String sdDirPath = FileScanner.categoryDir(2);
            f = new FileRecord();
            File appDir = new File(sdDirPath);
            if (appDir.isDirectory()) {
                File[] appFiles = appDir.listFiles();
                // listFiles can return null, which the loop condition treats as an empty
                // directory.
                for (int i = 0; appFiles != null && i < appFiles.length; i++) {
                    f = AppUtils.createFileItem(appFiles[i],
                            2);
                  //判断文件是否完整
					File file =new File(AppConfig.storageDir+"software/"+f.getFileName());
					//找到crash记录文件
                    String name = f.getFileName().indexOf(".") < 0 ? f.getFileName() : f.getFileName().substring(0, f.getFileName().indexOf("."));
                    // The base name is the text before the first dot, or the whole name without one.
                    // For example, game.v2.apk gives game, and its crash record is game.txt.
                    File crashF =new File(AppConfig.crashDir+name + ".txt");
					String[] md5=Md5RecordStore.readCacheEntry(f.getFileName());
					// Without a crash record, the file gets state 0. With one, a stored length at
					// index 1 of the md5 entry that differs from the file under
					// storageDir/software gives state 2. Otherwise the archive at f.getFilePath()
					// is parsed, and if that returns null or throws, the name is suffixed and the
					// state set to -2.
					if(crashF.exists()){
						if(md5!=null && md5.length>1 && Long.parseLong(md5[1])!=file.length()){
							f.setState(2);
						}else{
							try {
								PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(f.getFilePath(),PackageManager.GET_ACTIVITIES);
				                if(packageArchiveInfo!=null){
				                	f.setState(0);
				                }else{
									f.setFileName(f.getFileName() + "(错误文件)");
				                	f.setState(-2);
				                }
							} catch (Exception e) {
								f.setFileName(f.getFileName() + "(错误文件)");
				                	f.setState(-2);
							}
						}
					}else{
						f.setState(0);
					}
                    files.add(f);
                }
            }
            break;
        default:
            break;
        }
        if (files.size() == 0 && AppUtils.isEnabled) {
            Log.i("bobo", "为零了。。。。。。。。。。。。。。。");
        }

        // fileNames is collected before transfer records are appended, so the share check below
        // sees only names found by the scan.
        List<String> fileNames = new ArrayList<String>();
        for (FileRecord file : files) {
            fileNames.add(file.getFileName());
        }
        DaoFactory.getInstance();
        List<FileRecord> fileTransfers = DaoFactory.getFileTransferDao().query("file_type="+category.getTotal());
        // Transfer records not already listed are appended, with state 1 or -1 turned into 2 and
        // the time set to now. For example, a record left in state 1 with no file on disk shows as
        // state 2.
        for (FileRecord temp : fileTransfers) {
            if (!fileNames.contains(temp.getFileName())) {
                if (temp.getState() == 1) {
                    temp.setState(2);
                } else if (temp.getState() == -1) {
                    temp.setState(2);
                }
                temp.setTime(System.currentTimeMillis());
                files.add(temp);
            }
        }
        // 共享记录
        DaoFactory.getInstance();
        List<FileRecord> shareFiles = DaoFactory.getFileRecordDao().query("file_type="+category.getTotal());
        if (shareFiles != null) {
            for (FileRecord shareFile : shareFiles) {
                if (AppUtils.isEnabled) {
                    Log.i("bobo",
                            "==========================================================shareFile"
                                    + shareFile.getPriority());
                }
                // Only priority 1 records, which are stored when sharing from this list, are
                // reconciled here, in the same way as in loadLocalFiles.
                if (shareFile.getPriority() == 1) {
                    // 文件消失了，从共享数据库中删除
                    if (!fileNames.contains(shareFile.getFileName())) {
                        DaoFactory.getInstance();
                        DaoFactory.getFileRecordDao().removeWhere(
                                "file_name='" + escapeSql(shareFile.getFileName()) + "'");
                    } else {
                        for (FileRecord info : files) {
                            if (shareFile != null && shareFile.getFilePath()!=null&&shareFile.getFilePath().equals(info.getFilePath())) {
                                info.setIsShare(1);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Unlike loadLocalFiles, this method does not notify the adapter. onCreate and onStart set
        // the items and notify it themselves.
        sortFiles();
        return files;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 returning RESULT_OK is handled: select mode ends and the footer is
        // restored. Any other result changes nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    exitSelectMode();
                    footer.setVisibility(View.VISIBLE);
                    footerEnabled = true;
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 注册文件列表变化与下载进度的广播接收器
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The null check stops a second registration. onPause unregisters the receiver and clears
        // the field, so the next onResume registers it again. The filter covers the list-changed
        // action and four download actions.
        if (fileReceiver == null) {
            fileReceiver = new FileListReceiver2(this, (byte) 0);
            IntentFilter filter = new IntentFilter("com.branelia.filelist.changed");
            filter.addAction("com.branelia.download.progress");
            filter.addAction("com.branelia.download.success");
            filter.addAction("com.branelia.download.error");
            filter.addAction("com.branelia.download.finish");

            this.registerReceiver(fileReceiver, filter);
        }
    }
    /**
     * 不显示当前界面时
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fileReceiver != null) {
            this.unregisterReceiver(fileReceiver);
            fileReceiver = null;
        }
    }

    /**
     * 加载时根据标示来刷新列表
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The list is reloaded with the loader matching listMode only when onStop has run since
        // the last reload. The selection is cleared and the list is sorted again on every start.
        if (seenStopCount != stopCount) {
            if (listMode == 1) {
                List list = loadLocalFiles();
                fileAdapter.setItems(list);
            } else {
                List list = loadRemoteFiles();
                fileAdapter.setItems(list);
            }
            fileAdapter.notifyDataSetChanged();
            seenStopCount = stopCount;
        }
        this.allSelected = false;
        selectedFiles.clear();
        sortFiles();
    }

    /**
     * 将标示值在加1
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.stopCount++;
    }
}
