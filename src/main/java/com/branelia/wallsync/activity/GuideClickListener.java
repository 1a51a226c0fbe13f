/*
 * Leaves the guide for the main tab screen with source "local_file". Finishing the guide removes
 * it from the back stack, so Back does not return to it.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

final class GuideClickListener implements android.view.View.OnClickListener {

    GuideClickListener(GuideActivity guideactivity) {
        super();
        outer = guideactivity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(outer, WSTabActivity.class);
        intent.putExtra("com.branelia.file.source", "local_file");
        outer.startActivity(intent);
        outer.finish();
    }

    final GuideActivity outer;
}
