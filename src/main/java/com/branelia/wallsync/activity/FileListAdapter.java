package com.branelia.wallsync.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.DateUtils;
import com.branelia.wallsync.net.ImageLoader;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that provides views for displaying the file list items.
 * Handles different file types, download progress and edit mode.
 */
final class FileListAdapter extends BaseAdapter {

    // Reference to the enclosing activity
    final FileListActivity activity;

    // Data list of file records
    private List items = new ArrayList();

    // File record of the row bound last
    FileRecord selectedItem = null;

    /**
     * Private constructor, reached only through the package-visible constructor below.
     */
    private FileListAdapter(FileListActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored. It only selects this package-visible constructor over the
     * private one.
     */
    FileListAdapter(FileListActivity activity, byte marker) {
        this(activity);
    }

    /**
     * Helper method to bind data to each list item view.
     * 
     * @param view     convertView (recycled)
     * @param position position to retrieve data
     * @return         populated view
     */
    private View bindView(View view, int position) {

        // Rows at positions below 10 always get a freshly inflated view, even when a recycled one
        // is offered, and so does a recycled header, which has no holder. From position 10 on, a
        // recycled row and its holder are reused, so every widget state set below must be set
        // again on each bind.
        ViewHolder viewHolder = null;

        if (view == null) {
            view = createViewHolder();
            viewHolder = (ViewHolder) view.getTag();
        } else if (position < 10 || view.getTag() == null) {
            view = createViewHolder();
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // adjust position if header exists
        if (activity.showHeader) {
            // With the header row at position 0, list position p maps to items[p - 1]. For
            // example, position 1 shows items[0]. getCount adds the matching extra row.
            selectedItem = (FileRecord) items.get(position - 1);
        } else {
            selectedItem = (FileRecord) items.get(position);
        }

        // A new listener is created on every bind and tied to this row's holder. The delete and
        // option buttons get it below, so a reused row never acts on the record it showed before.
        ItemActionListener itemAction = new ItemActionListener(this, viewHolder);

        // delete button listener
        viewHolder.deleteButton.setOnClickListener(itemAction);

        // Each record is added once, and its listener at the same index is replaced by the new one
        // when the row is redrawn.
        int index = activity.boundFiles.indexOf(selectedItem);
        if (index < 0) {
            activity.boundFiles.add(selectedItem);
            activity.itemList.add(itemAction);
        } else {
            activity.itemList.set(index, itemAction);
        }

        // filename text
        viewHolder.nameText.setText(AppUtils.ellipsize(selectedItem.getFileName(), 40));

        // readable file size
        String readableSize = AppUtils.formatFileSize(selectedItem.getFileSize());

        // share status indicator
        if (selectedItem.getIsShare() == 1) {
            // An isShare value of 1 shows the blue point. Any other value shows the gray one.
            viewHolder.pointIcon.setImageResource(R.drawable.icon_blue_point);
        } else {
            viewHolder.pointIcon.setImageResource(R.drawable.icon_gray_point);
        }

        viewHolder.sizeText.setText(readableSize);
        viewHolder.timeText.setText(DateUtils.formatDate(selectedItem.getTime(), "dd/MM/yyyy"));

        // select icon based on file category and state
        switch (activity.fileCategory.getTotal()) {

            case 0:
                viewHolder.icon.setImageResource(R.drawable.oth);
                if (selectedItem.getState() == 1 || selectedItem.getState() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.oth_gray);
                }
                break;

            case 2:
                viewHolder.icon.setImageResource(R.drawable.android);
                if ("local_file".equals(activity.source)) {
                    // For local APKs this replaces the normal icon chosen above with the
                    // package's own icon.
                    viewHolder.icon.setImageDrawable(AppUtils.getApkIcon(selectedItem.getFilePath()));
                }
                if (selectedItem.getState() == 1 || selectedItem.getState() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.android_gray);
                }
                break;

            case 3:
                if ("local_file".equals(activity.source)) {
                    ImageView imageView = viewHolder.icon;
                    // The path tag lets ThumbnailCallback drop a late result once this view has
                    // been rebound to another file.
                    imageView.setTag(selectedItem.getFilePath());
                    Bitmap bitmap = ImageLoader.getInstance()
                            .load(selectedItem.getFilePath(), new ThumbnailCallback(this, imageView));

                    // A non-null return is shown at once. Otherwise the placeholder stays until
                    // the callback delivers.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.pic);
                    }

                } else if ("remote_file".equals(activity.source)) {
                    viewHolder.icon.setImageResource(R.drawable.pic);
                }
                break;

            case 4:
                viewHolder.icon.setImageResource(R.drawable.vdo);
                if (selectedItem.getState() == 1 || selectedItem.getState() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.vdo_gray);
                }
                break;

            case 5:
                viewHolder.icon.setImageResource(R.drawable.mis);
                if (selectedItem.getState() == 1 || selectedItem.getState() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.mis_gray);
                }
                break;

            case 6:
                viewHolder.icon.setImageResource(R.drawable.w);
                if (selectedItem.getState() == 1 || selectedItem.getState() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.w_gray);
                }
                break;
        }

        // A source that is neither local_file nor remote_file leaves the option button and
        // checkbox as the reused view had them.
        if ("local_file".equals(activity.source)) {

            // open button
            viewHolder.optButton.setText(R.string.open);
            viewHolder.optButton.setBackgroundResource(R.drawable.btn_green);
            itemAction.setFile(selectedItem);
            viewHolder.optButton.setOnClickListener(itemAction);

            // handle edit mode
            if (activity.editMode) {
                viewHolder.optButton.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);

                // Records are compared by reference. The box is checked when the record is in the
                // selection and cleared otherwise, also when the selection is empty.
                for (int i = 0; i < activity.selectedFiles.size(); i++) {
                    if (activity.selectedFiles.get(i) == selectedItem) {
                        viewHolder.checkBox.setChecked(true);
                        break;
                    } else if (i == activity.selectedFiles.size() - 1) {
                        viewHolder.checkBox.setChecked(false);
                    }
                }

                if (activity.selectedFiles.isEmpty()) {
                    viewHolder.checkBox.setChecked(false);
                }

                viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this, selectedItem));
            } else {
                viewHolder.optButton.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.GONE);
            }

        } else if ("remote_file".equals(activity.source)) {

            // download button & states
            viewHolder.optButton.setText(R.string.download);
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.pointIcon.setVisibility(View.INVISIBLE);

            itemAction.setFile(selectedItem);

            // Only states 1 (downloading), 0 (downloaded) and -1 (not downloaded) are handled
            // here. Any other value, such as 2, leaves the progress bar and button colours as they
            // were.
            if (selectedItem.getState() == 1) { // downloading
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(selectedItem.getProgress());
                viewHolder.optButton.setText(R.string.cancel);
                viewHolder.optButton.setTextColor(Color.BLACK);
                viewHolder.optButton.setBackgroundResource(R.drawable.btn_gray);

            } else if (selectedItem.getState() == 0) { // downloaded
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.optButton.setText(R.string.open);
                viewHolder.optButton.setTextColor(Color.WHITE);
                viewHolder.optButton.setBackgroundResource(R.drawable.btn_blue);

            } else if (selectedItem.getState() == -1) { // not downloaded
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.optButton.setText(R.string.download);
                viewHolder.optButton.setTextColor(Color.WHITE);
                viewHolder.optButton.setBackgroundResource(R.drawable.btn_green);
            }

            viewHolder.optButton.setOnClickListener(itemAction);
        }

        // pause/resume state override
        if (selectedItem.getState() == 2) {
            viewHolder.optButton.setText(R.string.continuingly);
        } else if (selectedItem.getState() == 1) {
            viewHolder.optButton.setText(R.string.cancel);
        }

        return view;
    }

    /**
     * Creates and inflates a new ViewHolder for a list item and returns the inflated view.
     */
    private View createViewHolder() {
        // Inflating with a null parent means the root layout_ attributes of filistitem are not
        // applied by inflate.
        final ViewHolder viewHolder = new ViewHolder(this.activity, (byte) 0);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.filistitem, null);

        viewHolder.icon = (ImageView) view.findViewById(R.id.imgFile);
        viewHolder.pointIcon = (ImageView) view.findViewById(R.id.imgPoint);
        viewHolder.sizeText = (TextView) view.findViewById(R.id.txtFileSize);
        viewHolder.nameText = (TextView) view.findViewById(R.id.txtFileName);
        viewHolder.timeText = (TextView) view.findViewById(R.id.txtTime);
        viewHolder.deleteArea = (RelativeLayout) view.findViewById(R.id.areaDel);
        viewHolder.deleteButton = (Button) view.findViewById(R.id.btnDel);
        viewHolder.optButton = (Button) view.findViewById(R.id.btnOpt);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.downloadProgressBar);
        viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        // The holder is stored in the view's tag, and bindView reads it back from recycled views.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Stores the given reference without copying it. A null list makes getCount return 0.
     */
    public final void setItems(List list) {
        items = list;
    }

    @Override
    public final int getCount() {
        // When showHeader is on there is one extra row for the header, so 5 records give 6 rows.
        // With null items even the header is not shown.
        if (items != null) {
            if (activity.showHeader) {
                return items.size() + 1;
            } else {
                return items.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the record.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated fresh for every request at position 0, using the application
        // context, and it never reuses convertView.
        if (activity.showHeader) {
            if (position == 0) {
                Context context = this.activity.getApplicationContext();
                View head = View.inflate(context, R.layout.head_lv, null);

                Button sortTime = head.findViewById(R.id.bt_time);
                Button sortName = head.findViewById(R.id.bt_ab);
                Button sortSize = head.findViewById(R.id.bt_share);

                sortTime.setOnClickListener(new SortByTimeListener(this));
                sortName.setOnClickListener(new SortByNameListener(this));
                sortSize.setOnClickListener(new SortBySizeListener(this));

                return head;
            } else {
                return bindView(convertView, position);
            }
        } else {
            return bindView(convertView, position);
        }
    }
}
