/*
 * Builds a loading dialog in code: a row with a spinner and a message. loadSuccess and loadFailed
 * both go through finish, which hides the spinner and shows the result text. It then dismisses the
 * dialog a second later if it is still open. The finished flag stops a second result from changing
 * the text or queueing another dismiss.
 */
package com.ex.paicast.screenassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ex.paicast.screenassistant.R;

/**
 * Loading dialog: a spinner with "Loading…", then a short success or failure text before it
 * closes. Only the first result counts.
 */
public class ProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView tvMessage;
    private boolean finished;

    public ProgressDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        tvMessage = new TextView(context);
        tvMessage.setPadding(pad, 0, 0, 0);
        tvMessage.setText(R.string.loading);
        layout.addView(progressBar);
        layout.addView(tvMessage);
        setContentView(layout);
        // Outside taps do not close it; the back key still can.
        setCanceledOnTouchOutside(false);
    }

    public void loadSuccess() {
        finish(R.string.load_success);
    }

    public void loadFailed() {
        finish(R.string.load_failed);
    }

    private void finish(int text) {
        if (finished) {
            return;
        }
        finished = true;
        progressBar.setVisibility(View.GONE);
        tvMessage.setText(text);
        tvMessage.postDelayed(() -> {
            // The dialog may already be closed within that second, so it is dismissed only if
            // still showing.
            if (isShowing()) {
                dismiss();
            }
        }, 1000);
    }
}
