/*
 * Row view for a file list. It inflates R.layout.filistitem into itself, keeps references to its
 * child widgets and exposes setters for text, icons and listeners. bindDownloadState holds the
 * main logic: it maps a FileRecord's state to the option button's label, colors and the progress
 * bar. For state 0 it reads an MD5 record file to choose between open and resume, and writes that
 * choice back into the record. setSelectMode switches between the option button and the check box.
 */
package com.branelia.wallsync.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;

public class MyViewItem extends RelativeLayout {

    private ImageView pointImage;
    private ImageView fileIconImage;
    private TextView fileSizeText;
    private TextView fileNameText;
    private TextView timeText;
    private Button optButton;
    private Button deleteButton;
    private ProgressBar downloadProgress;
    private CheckBox checkBox;
    /**
     * View.inflate with this as root attaches the layout here and returns this, so the lookups
     * below search the newly added children.
     */
    private View rootView;

    public MyViewItem(Context context) {
        super(context);
        initViews(context);
    }

    public MyViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.filistitem, this);
        pointImage = ((ImageView) this.rootView.findViewById(R.id.imgPoint));
        fileIconImage = ((ImageView) this.rootView.findViewById(R.id.imgFile));
        fileSizeText = ((TextView) this.rootView.findViewById(R.id.txtFileSize));
        fileNameText = ((TextView) this.rootView.findViewById(R.id.txtFileName));
        timeText = ((TextView) this.rootView.findViewById(R.id.txtTime));
        optButton = ((Button) this.rootView.findViewById(R.id.btnOpt));
        deleteButton = ((Button) this.rootView.findViewById(R.id.btnDel));
        downloadProgress = ((ProgressBar) this.rootView.findViewById(R.id.downloadProgressBar));
        checkBox = ((CheckBox) this.rootView.findViewById(R.id.checkBox));
    }

    /**
     * Exposes the icon so callers can load images into it directly.
     */
    public final ImageView getFileIcon() {
        return this.fileIconImage;
    }

    public final void setPointResource(int pointResId) {
        pointImage.setImageResource(pointResId);// pointImage change img
    }

    public final void setFileIcon(Drawable icon) {
        fileIconImage.setImageDrawable(icon);
    }

    /**
     * Sets the label, green background and listener but not the text color or progress bar, which
     * keep whatever an earlier bind left.
     */
    public final void setOpenButton(View.OnClickListener listener) {
        optButton.setText(R.string.open);
        optButton.setBackgroundResource(R.drawable.btn_green);
        optButton.setOnClickListener(listener);
    }

    /**
     * Checks states 4, 0, -1 and 1 in that order. Any other value leaves label, colors and
     * progress bar untouched, but the listener below is still replaced.
     */
    public final void bindDownloadState(FileRecord record, View.OnClickListener optListener) {
        // State 4 shows the progress bar at 0 and a Cancel label in black on gray.
        if (record.getState() == 4) {
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.setProgress(0);
            this.optButton.setText(R.string.cancel);
            this.optButton.setTextColor(Color.BLACK);
            this.optButton.setBackgroundResource(R.drawable.btn_gray);
        } else if (record.getState() == 0) {
            // 有存储的记录，且没有下载完成，则设置为续传

            String fileNameStr = record.getFileName().indexOf(".") < 0 ? record.getFileName() : record.getFileName().substring(0, record.getFileName().indexOf("."));
            // get md5 file
            File md5f = new File(AppConfig.crashDir + fileNameStr + ".txt");
            // The record file is the name up to its first dot plus .txt, placed directly after
            // AppConfig.crashDir, so that path must end with a separator. For example, a.b.jpg
            // maps to a.txt.
            if (md5f.exists()) {
                // The lookup uses the full file name, not the trimmed one above.
                String[] strs = Md5RecordStore.readCacheEntry(record.getFileName());
                if(strs!=null&&strs.length>1){
                    // Long.parseLong throws NumberFormatException on a non-numeric entry, and
                    // nothing here catches it.
                    long last = Long.parseLong(strs[strs.length - 1]);
                    long first = Long.parseLong(strs[1]);
                    // The second entry is compared with the last. For example, entries x, 500, 300
                    // differ, so the download counts as incomplete and the record becomes -1.
                    // Because the state is written back, the next bind of this record takes the -1
                    // branch and shows Download in green.
                    if (first != last) {// not complete
                        if (AppUtils.isEnabled) {
                            Log.i("ViewItemLog", "续传中=====11111111111===============all========" + first + "......" + last);
                            Log.i("ViewItemLog", "续传中=====11111111111=======================");
                        }
                        this.optButton.setText(R.string.continuingly);
                        record.setState(-1);
                    }else {
                        this.optButton.setText(R.string.open);
                        record.setState(0);
                    }
                }else{
                    // no usable record entry
                    if (AppUtils.isEnabled) {
                        Log.i("ViewItemLog", "续传中=====2222222222=======================");
                    }
                    // A missing or single-entry record is also treated as incomplete. This label
                    // is a literal string rather than a resource.
                    this.optButton.setText("续传");
                    record.setState(-1);
                }

            } else {
                this.optButton.setText(R.string.open);// no record file: treat as completed
                record.setState(0);
            }
            // Whatever the outcome above, state 0 hides the progress bar and uses white text on
            // blue.
            this.downloadProgress.setVisibility(GONE);
            this.optButton.setTextColor(Color.WHITE);
            this.optButton.setBackgroundResource(R.drawable.btn_blue);
        } else if (record.getState() == -1) {
            // State -1 shows a Download label in white on green with no progress bar.
            this.downloadProgress.setVisibility(View.GONE);
            this.optButton.setText(R.string.download);
            this.optButton.setTextColor(Color.WHITE);
            this.optButton.setBackgroundResource(R.drawable.btn_green);
        } else if (record.getState() == 1) {
            // State 1 shows the record's current progress with a Cancel label in black on gray.
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.setProgress(record.getProgress());
            this.optButton.setText(R.string.cancel);
            this.optButton.setTextColor(Color.BLACK);
            this.optButton.setBackgroundResource(R.drawable.btn_gray);
        }
        // The listener is replaced for every state, including unrecognized ones.
        this.optButton.setOnClickListener(optListener);
    }

    public final void setFileName(String fileNameStr) {
        fileNameText.setText(fileNameStr);
    }

    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public final void hideOptions() {
        // The time becomes GONE and frees its space, while the point becomes INVISIBLE and keeps
        // its space. Nothing in this class restores either.
        timeText.setVisibility(View.GONE);
        pointImage.setVisibility(View.INVISIBLE);
    }

    public final void setFileIconResource(int resid) {
        fileIconImage.setImageResource(resid);
    }

    /**
     *  set onclicklistener
     * @param listener
     */
    public final void setOptClickListener(View.OnClickListener listener) {
        // Replaces only the listener and keeps the current label and style.
        optButton.setOnClickListener(listener);
    }

    public final void setFileSize(String sizeStr) {
        fileSizeText.setText(sizeStr);
    }

    public final void setOptText(int textResId) {
        optButton.setText(textResId);
    }

    public final void setCheckClickListener(
            View.OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public final void setTime(String time) {
        timeText.setText(time);
    }

    /**
     * @param mode  1 shows the check box, otherwise the option button
     */
    public final void setSelectMode(int mode) {
        // Only one of the two controls is visible at a time.
        if (mode == 1) {
            optButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            optButton.setVisibility(View.VISIBLE);
        }
    }
}
