package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Toggles the option area and the footer, then refreshes the list.
 */
final class TogglePanelListener implements View.OnClickListener {

    final FileListActivity1 activity;

    TogglePanelListener(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // The visibility of optArea decides the direction. GONE opens the panel and hides the
        // footer, while any other value leaves edit mode and shows the footer. Both branches
        // redraw the list.
        if (this.activity.optArea.getVisibility() == View.GONE) {

            // open option panel
            FileListActivity1.enterEditMode(this.activity);
            this.activity.footer.setVisibility(View.GONE);
            this.activity.adapter.notifyDataSetChanged();

        } else {

            // leave edit mode
            this.activity.exitEditMode();
            this.activity.footer.setVisibility(View.VISIBLE);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
