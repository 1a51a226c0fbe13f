/*
 * List adapter for FileListActivity1 that turns each FileRecord into a reused MyViewItem row.
 * getView picks the icon from the activity's category and the record state. It wires an
 * ItemClickListener for the row's buttons and, for local files in edit mode, an ItemCheckListener
 * for the checkbox. It also records the row in the activity's boundFiles and fileMap. The button
 * label comes from the source mode, then the shared AppConfig entry and finished lists, and last
 * the record state; setItems only swaps the list reference, and FileListReceiver refreshes
 * afterwards with notifyDataSetChanged.
 */
package com.branelia.wallsync.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.DateUtils;
import com.branelia.wallsync.net.ImageLoader;
import com.branelia.wallsync.view.MyViewItem;

import java.util.ArrayList;
import java.util.List;

final class FileListAdapter2 extends BaseAdapter {

    final FileListActivity1 activity;
    /**
     * Raw list expected to hold FileRecord entries; getView and ItemCheckListener cast its
     * elements back to FileRecord.
     */
    List items = new ArrayList<>();
    /**
     * Row being bound right now; each getView call reassigns it, so it only means something during
     * that call.
     */
    private MyViewItem itemView;
    private FileRecord lastFile = null;
    /**
     * Cleared at the start of getView and set to the returned row at the end.
     */
    private View currentView;

    private FileListAdapter2(FileListActivity1 activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; it only tells this package-level constructor apart from the
     * private one.
     */
    FileListAdapter2(FileListActivity1 activity, byte ignored) {
        this(activity);
    }

    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list, possible after setItems(null), gives zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.currentView = null;
        // A recycled view is reused only if it is a MyViewItem; a null view or any other view type
        // gets a fresh row.
        if (convertView == null) {
            this.itemView = new MyViewItem(this.activity);
        } else if (convertView instanceof MyViewItem) {
            this.itemView = (MyViewItem) convertView;
        } else {
            this.itemView = new MyViewItem(this.activity);
        }
        FileRecord file = (FileRecord) this.items.get(position);
        // A new listener is made on every bind and holds this row; the record is attached later
        // with setFile, which only the local and remote branches call.
        ItemClickListener clickListener = new ItemClickListener(this, this.itemView);
        this.itemView.setOptClickListener(clickListener);
        // Each record is added once, however often its row is redrawn.
        if (!this.activity.boundFiles.contains(file)) {
            this.activity.boundFiles.add(file);
        }
        // fileMap maps position to row, and because rows are recycled, one MyViewItem can end up
        // stored under several positions.
        this.activity.fileMap.put(position, this.itemView);
        this.itemView.setFileName(AppUtils.ellipsize(file.getFileName(), 40));
        String size = AppUtils.formatFileSize(file
                .getFileSize());
        // An isShare value of 1 shows the blue point; any other value shows the gray one.
        if (file.getIsShare() == 1) {
            this.itemView
                    .setPointResource(R.drawable.icon_blue_point);
        } else {
            this.itemView
                    .setPointResource(R.drawable.icon_gray_point);
        }
        this.itemView.setFileSize(size);
        this.itemView.setTime(DateUtils
                .formatDate(file.getTime(), "dd/MM/yyyy"));
        // Category 2 uses the APK icon for local files when one is available, category 3 loads
        // thumbnails for local files, and categories 0, 4, 5 and 6 use fixed icons with a gray
        // variant for states 1 and 2. Any other category sets no icon, so a recycled row keeps its
        // old one.
        switch (this.activity.category.getTotal()) {
            case 2:
                this.itemView
                        .setFileIconResource(R.drawable.android);
                if ("local_file".equals(this.activity.source)) {
                    if (file.getFilePath() != null && AppUtils.getApkIcon(file.getFilePath()) != null) {
                        itemView.setFileIcon(AppUtils.getApkIcon(file.getFilePath()));
                    } else {
                        itemView.setFileIconResource(R.drawable.android);
                    }
                }
                if ("remote_file".equals(this.activity.source)) {
                    this.itemView
                            .setFileIconResource(R.drawable.android);
                }
                // States 1 and 2 show the grayed icon, set last so it wins for both sources.
                if (file.getState() == 1
                        || file.getState() == 2) {
                    itemView.setFileIconResource(R.drawable.android_gray);
                }
                break;
            case 3:
                if ("local_file".equals(this.activity.source)) {
                    ImageView iconView = this.itemView.getFileIcon();
                    // Tag the view with its path so a late callback can tell if it was reused
                    iconView.setTag(file.getFilePath());

                    // 加载缩略图
                    Bitmap bitmap = ImageLoader.getInstance().load(
                            file.getFilePath(),
                            new ThumbnailLoadCallback(this, iconView));

                    // A non-null return is shown at once; on null the placeholder stays until
                    // ThumbnailLoadCallback supplies a bitmap for a view whose tag still matches.
                    if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    } else {
                        // 默认图标
                        iconView.setImageResource(R.drawable.pic);
                    }
                }
                if ("remote_file".equals(this.activity.source)) {
                    this.itemView
                            .setFileIconResource(R.drawable.pic);
                }
                break;
            case 0:
                this.itemView.setFileIconResource(R.drawable.oth);
                if (file.getState() == 1
                        || file.getState() == 2) {
                    this.itemView
                            .setFileIconResource(R.drawable.oth_gray);
                }
                break;
            case 4:
                this.itemView.setFileIconResource(R.drawable.vdo);
                if (file.getState() == 1
                        || file.getState() == 2) {
                    this.itemView
                            .setFileIconResource(R.drawable.vdo_gray);
                }
                break;
            case 5:
                this.itemView.setFileIconResource(R.drawable.mis);
                if (file.getState() == 1
                        || file.getState() == 2) {
                    this.itemView
                            .setFileIconResource(R.drawable.mis_gray);
                }
                break;
            case 6:
                this.itemView.setFileIconResource(R.drawable.w);
                if (file.getState() == 1
                        || file.getState() == 2) {
                    this.itemView
                            .setFileIconResource(R.drawable.w_gray);
                }
                break;
        }

        // Local rows get the open button and, in edit mode, a checkbox that shows the selection;
        // remote rows get download controls instead.
        if ("local_file".equals(this.activity.source)) {
            if (AppUtils.isEnabled) {
                Log.i("filesync",
                        "filestate===========local=======" + file.getState());
            }
            this.itemView.setOpenButton(clickListener);
            clickListener.setFile(file);
            if (this.activity.editMode) {
                this.itemView.setSelectMode(1);

                // Set selection state based on whether item is in selected
                // files
                boolean isSelected = false;

                // Selection is tested by identity (==), not equals, so only the exact record
                // objects held in selectedFiles show as checked. Each mismatch unchecks the box
                // and the first match checks it and stops; for example, a file at index 2 of 3 is
                // unchecked twice and then checked.
                for (int i = 0; i < this.activity.selectedFiles.size(); i++) {
                    if (this.activity.selectedFiles.get(i) == file) {
                        isSelected = true;
                        this.itemView.setChecked(isSelected); // 设置选中状态
                        break;

                    } else {
                        this.itemView.setChecked(false);
                        if (i == this.activity.selectedFiles.size() - 1) {
                            this.itemView.setChecked(false);
                        }
                    }
                }

                // With an empty selection the loop never runs, so the box is cleared here to drop
                // a checked state left over from a recycled row.
                if (this.activity.selectedFiles.isEmpty()) {
                    this.itemView.setChecked(false);

                }
                // Set checkbox click listener
                this.itemView
                        .setCheckClickListener(new ItemCheckListener(this, position));

            } else {
                this.itemView.setSelectMode(0);
            }
        } else if ("remote_file".equals(this.activity.source)) {
            if (AppUtils.isEnabled) {
                Log.i("filesync",
                        "filestate===========REMOTE_FILE=======" + file.getState());
            }

            // Remote rows start with the download label; the entry-map check and the state checks
            // below may replace it.
            this.itemView.setOptText(R.string.download);
            this.itemView.hideOptions();
            clickListener.setFile(file);
            this.itemView.bindDownloadState(file, clickListener);
            // A file present in AppConfig.entryMap shows cancel. If finishedList has entries,
            // every record in it is set to state 4; otherwise this file is set to state 3. For
            // example, two records in that list both become 4, while this file's own state changes
            // only if it is one of them.
            if (AppConfig.entryMap != null && AppConfig.entryMap.size() > 0) {
                if (AppConfig.entryMap.containsKey(file
                        .getFileName())) {
                    if (AppConfig.finishedList != null
                            && AppConfig.finishedList.size() > 0) {

                        for (int j = 0; j < AppConfig.finishedList.size(); j++) {
                            FileRecord queued = (FileRecord) AppConfig.finishedList
                                    .get(j);
                            queued.setState(4);
                        }
                    } else {
                        file.setState(3);
                    }

                    this.itemView.setOptText(R.string.cancel);
                }
            }
        }

        // Runs for both sources: state 0 forces the open label and state 4 the cancel label,
        // overriding any label set above.
        if (file.getState() == 0) {
            this.itemView.setOptText(R.string.open);
        } else if (file.getState() == 4) {
            this.itemView.setOptText(R.string.cancel);
        }

        // Unlike the earlier log calls, this one is not gated by AppUtils.isEnabled, so it runs on
        // every bind.
        Log.i("filesync", "状态=======" + file.getFileName() + "=====" + file.getState());
        this.currentView = itemView;
        return currentView;
    }

}
