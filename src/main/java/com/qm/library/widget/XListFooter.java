/*
 * List footer that stacks a spinner and a tip text in the same centre, with its methods keeping
 * exactly one of them visible. Being a FrameLayout, it can serve as FooterAdapter's footer.
 */
package com.qm.library.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qm.library.R;
import com.qm.library.utils.ScreenUtils;

/**
 * 列表底部：加载更多时转圈，否则显示提示文字
 */
public class XListFooter extends FrameLayout {
    private final ProgressBar progress;
    private final TextView tips;

    public XListFooter(Context context) {
        super(context);
        int padding = ScreenUtils.dipToPx(context, 10);
        setPadding(0, padding, 0, padding);
        progress = new ProgressBar(context);
        // At first the tips view shows, empty until setFooterTips is called.
        progress.setVisibility(GONE);
        // At density 3 the spinner is 60 px square.
        int size = ScreenUtils.dipToPx(context, 20);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
        tips = new TextView(context);
        tips.setTextColor(getResources().getColor(R.color.color_999999));
        tips.setTextSize(12);
        tips.setGravity(Gravity.CENTER);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        progress.setVisibility(VISIBLE);
        tips.setVisibility(GONE);
    }

    public void showNoMore() {
        progress.setVisibility(GONE);
        tips.setVisibility(VISIBLE);
    }

    /**
     * Also switches to the text state and hides the spinner.
     */
    public void setFooterTips(String text) {
        tips.setText(text);
        showNoMore();
    }

    /**
     * Takes a colour value, not a resource id.
     */
    public void setBottomColor(int color) {
        setBackgroundColor(color);
    }
}
