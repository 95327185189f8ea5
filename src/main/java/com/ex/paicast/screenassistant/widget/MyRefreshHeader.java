/*
 * Supplies a SmartRefreshLayout header built in code: one centered TextView whose text the layout
 * switches through onStateChanged. The text moves as the user pulls, passes the release point,
 * refreshes and finishes.
 */
package com.ex.paicast.screenassistant.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ex.paicast.screenassistant.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header: one line of text that follows the refresh state.
 */
public class MyRefreshHeader extends SimpleComponent implements RefreshHeader {
    private final TextView tvState;

    public MyRefreshHeader(Context context) {
        // No attributes and style 0, since the view is built in code, not inflated.
        super(context, null, 0);
        tvState = new TextView(context);
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        tvState.setPadding(0, pad, 0, pad);
        // Shown before the first state change arrives.
        tvState.setText(R.string.refresh_pull);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // addRule belongs to RelativeLayout.LayoutParams, so the text sits centered in the header.
        params.addRule(CENTER_IN_PARENT);
        addView(tvState, params);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                tvState.setText(R.string.refresh_pull);
                break;
            case ReleaseToRefresh:
                tvState.setText(R.string.refresh_release);
                break;
            case Refreshing:
                tvState.setText(R.string.refresh_loading);
                break;
            case RefreshFinish:
                tvState.setText(R.string.refresh_finish);
                break;
            // Other states leave the last text in place.
            default:
                break;
        }
    }
}
