/*
 * Full-screen loading overlay that inflates its layout into itself and keeps references to the
 * text label, the inner root layout and the Lottie animation view. While it is on screen it
 * consumes every touch. Callers switch it with show and hide, which change the visibility of both
 * the inner root and the overlay itself. A background colour resource and a description text can
 * also be set. The animation is stopped when the view is detached from its window.
 */
package com.qm.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.qm.library.R;

public class CommLoading extends RelativeLayout {

    private RelativeLayout rootLayout;

    TextView loadingText;
    LottieAnimationView progressView;

    public CommLoading(Context context) {
        super(context);
        initView();
    }

    public CommLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as parent attaches the inflated views directly to the overlay, so the
        // findViewById lookups below must run after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.ys_comm_loading_layout, this);
        loadingText = findViewById(R.id.loading_text);
        rootLayout = findViewById(R.id.comm_loading_rlyt);
        progressView = findViewById(R.id.loading_pro);

        // 拦截触摸事件，防止穿透到下层
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 设置Loading背景
     *
     * @param color 背景色
     */
    public void setLoadingBg(int color) {
        // The argument is resolved through getResources, so it must be an R.color resource id, not
        // an ARGB colour value.
        rootLayout.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * 设置Loading描述
     *
     * @param desc 描述
     */
    public void setLoadDesc(String desc) {
        loadingText.setText(desc);
        // The label becomes visible only once a description is set, and nothing in this class
        // hides it again.
        loadingText.setVisibility(View.VISIBLE);
    }

    public void clearBackground() {
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 显示Loading
     */
    public void show() {
        rootLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏Loading
     */
    public void hide() {
        rootLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * 是否显示Loading
     */
    public boolean isShowing() {
        // Only the overlay's own visibility is checked, not the inner root's.
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the Lottie animation when the view leaves its window so it does not keep running
        // off screen.
        progressView.cancelAnimation();
    }
}
