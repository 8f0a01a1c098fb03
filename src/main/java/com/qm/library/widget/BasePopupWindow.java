/*
 * Base popup that inflates a subclass-supplied layout while it is being constructed, passes the
 * root view to initView, and applies a fade animation style. The show helpers lead into the
 * framework show methods. showAtCenter anchors on the activity's decor view, and the drop-down
 * overloads all reach the four-argument form, which drops gravity below KitKat. getLayoutId and
 * initView run inside this constructor, so subclass field initializers have not yet run when they
 * are called.
 */
package com.qm.library.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qm.course.player.QmBaseView;
import com.qm.library.R;

public abstract class BasePopupWindow extends PopupWindow implements PopupOptionOwner {

    public final String className = this.getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    private QmBaseView.KtBaseViewOptionListener optionListener;
    protected ViewGroup container;
    private View contentView;


    public BasePopupWindow(Context context, int width, int height) {
        // A null content view is passed here, and the real one is set below once it is inflated.
        // The final true makes the popup focusable.
        super(null, width, height, true);
        this.mContext = context;

        if (this.mContext instanceof Activity) {
            this.mActivity = (Activity) this.mContext;
        }
        // The transparent background and outside-touchable flag together let a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);

        int layoutId = getLayoutId();
        // A zero or negative id means there is no layout: contentView stays null and initView is
        // never called.
        if (layoutId > 0) {
            contentView = LayoutInflater.from(this.mContext).inflate(layoutId, null, false);
        }

        if (contentView != null) {
            setContentView(contentView);
            initView(contentView);
        }

        // This is applied last, after initView, and subclasses can override animStyle to use their
        // own style.
        setAnimationStyle(animStyle());
    }

    public BasePopupWindow(Context context) {
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int animStyle() {
        return R.style.PopupFadeAnimation;
    }

    /**
     * 在此获取Activity实例
     */
    @NonNull
    public final Activity getActivity() {
        return mActivity;
    }

    /**
     * 显示在中间位置
     */
    public void showAtCenter() {
        // mActivity is set only when the context was an Activity, so otherwise this call does
        // nothing.
        if (mActivity != null) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Drop-downs default to top-start gravity, so showAsDropDown(anchor) ends up in the
        // four-argument overload below.
        showAsDropDown(anchor, xoff, yoff, Gravity.START | Gravity.TOP);
    }

    /**
     * 显示在anchor底部，并占据全屏剩余高度
     */
    public void showBelowFullHeight(View anchor) {
        // The height is recomputed only on API 24 and later, and on older versions the popup keeps
        // its current height. Example: a screen height of 1920 px and an anchor whose visible
        // bottom is at 600 px give a height of 1320.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The gravity overload exists only from KitKat on, so older devices use the three-argument
        // form and ignore gravity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//4.4以下
            super.showAsDropDown(anchor, xoff, yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    protected abstract void initView(View rootView);

    /**
     * This class never calls initCreateData itself.
     */
    protected abstract void initCreateData();

    @Override
    public QmBaseView.KtBaseViewOptionListener getMOptionListener() {
        return optionListener;
    }

    @Override
    public void setMOptionListener(QmBaseView.KtBaseViewOptionListener listener) {
        // Stored for getMOptionListener, which returns null until something is set.
        optionListener = listener;
    }

    @Override
    public void setOptionListener(@NonNull QmBaseView.KtBaseViewOptionListener listener) {
        setMOptionListener(listener);
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
