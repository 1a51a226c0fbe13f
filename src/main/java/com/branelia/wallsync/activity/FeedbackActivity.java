/*
 * A feedback form with one text field and a submit button. The button's listener calls
 * submitFeedback, which hides the keyboard and, for non-blank text, shows a success toast and
 * sends the text through ApiClient.sendLog.
 */
package com.branelia.wallsync.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppUtils;

public class FeedbackActivity extends BaseActivity {
    private Button submitButton;
    private FeedbackSubmitListener submitListener;
    EditText feedbackEdit;

    // Sends the entered text unless it is blank.
    static void submitFeedback(FeedbackActivity activity) {
        // The keyboard is hidden even when the text turns out to be blank.
        AppUtils.hideKeyboard(activity);
        // Trimming makes whitespace-only input count as blank, so "   " sends nothing. The success
        // toast is shown before sendLog is called, not after it completes.
        if (activity.feedbackEdit.getText() != null && !activity.feedbackEdit.getText().toString().trim().equals("")) {
            activity.showToastRes(R.string.feedback_success);
            ApiClient.getInstance().sendLog(activity.feedbackEdit.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setTitleRes(R.string.feedback);
        submitListener = new FeedbackSubmitListener(this, (byte) 0);
        submitButton = findButton(R.id.btnSubmit);
        feedbackEdit = findEditText(R.id.editFeedback);
        submitButton.setOnClickListener(submitListener);
    }
}
