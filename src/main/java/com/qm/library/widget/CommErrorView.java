/*
 * White overlay built in code: a grey message line above a retry button. It stays hidden until
 * showError picks the message and decides whether retry shows. The retry button forwards to the
 * listener set through setOnRetryListener. setErrorMsg replaces only the text, so it has to follow
 * showError, which would otherwise overwrite it.
 */
package com.qm.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.library.R;
import com.qm.library.utils.ScreenUtils;

/**
 * 错误/空页面：1 加载失败，5 无网络（都可重试），6 空数据或自定义提示
 */
public class CommErrorView extends LinearLayout {
    private final TextView message;
    private final TextView retry;
    private OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    public CommErrorView(Context context) {
        this(context, null);
    }

    public CommErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.color_FFFFFF));
        // Being clickable, the overlay consumes taps, so they do not reach views beneath it.
        setClickable(true);
        message = new TextView(context);
        message.setTextColor(getResources().getColor(R.color.color_999999));
        message.setTextSize(14);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retry = new TextView(context);
        retry.setText(R.string.comm_error_retry);
        retry.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        retry.setBackgroundResource(R.drawable.ys_comm_retry_bg);
        // At density 2 this gives 40 px side padding and 16 px top and bottom padding.
        int horizontalPadding = ScreenUtils.dipToPx(context, 20);
        int verticalPadding = ScreenUtils.dipToPx(context, 8);
        retry.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils.dipToPx(context, 16);
        addView(retry, params);
        // The listener is read at click time, so it may be set or replaced after construction.
        // With none set, a tap does nothing.
        retry.setOnClickListener(view -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        // The view starts hidden; only showError makes it visible.
        setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public void showError(int errorType) {
        // Only 5 and 6 are matched. The value 1, or any other value such as 3, falls to the
        // load-failed text with retry shown.
        switch (errorType) {
            case 5:
                message.setText(R.string.comm_error_no_net);
                retry.setVisibility(VISIBLE);
                break;
            case 6:
                message.setText(R.string.comm_error_empty);
                retry.setVisibility(GONE);
                break;
            default:
                message.setText(R.string.comm_error_load_failed);
                retry.setVisibility(VISIBLE);
                break;
        }
        setVisibility(VISIBLE);
    }

    /**
     * Changes only the text, not the visibility or the retry button.
     */
    public void setErrorMsg(String msg) {
        message.setText(msg);
    }

    public void hideError() {
        setVisibility(GONE);
    }
}
