/*
 * Calls FeedbackActivity.submitFeedback when the submit button is clicked; clicks from any other
 * view id do nothing.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

final class FeedbackSubmitListener implements View.OnClickListener {
	final FeedbackActivity feedback;

	private FeedbackSubmitListener(FeedbackActivity activity) {
		feedback = activity;
	}

	FeedbackSubmitListener(FeedbackActivity activity, byte unused) {
		this(activity);
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			FeedbackActivity.submitFeedback(feedback);
			break;
		}
	}
}
