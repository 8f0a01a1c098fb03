/*
 * Draws a horizontal row of share buttons, one for each entry of ShareHelper.panelItems that the
 * XML attributes allow, and forwards taps to a listener. The constructor reads the styleable
 * attributes before building the row, because the filtering, logo size, text visibility and text
 * color used while inflating all come from those fields. Each kept entry is stored in items in the
 * same order as its child view is added, so refreshItems and the click handlers can pair child i
 * with items.get(i). The listener is read at click time, so it can be set through
 * setOnItemClickCallBack after the row is built.
 */
package com.km.video.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.share.item.ShareItem;
import com.km.video.sharing.ShareHelper;
import com.qm.library.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 分享栏目条
 * 可以设置
 * 是否显示文字
 * 文字颜色
 * 可以显示的栏目列表
 */
public class KmShareHorizontalView extends LinearLayout {
    //txt view color
    private int textColor = Color.parseColor("");
    //logo size
    private int logoWidth = 0, logoHeight = 0;

    //是否支持分享到微信
    private boolean supportWx = true;
    //是否支持分享到微信朋友圈
    private boolean supportWxCircle = true;
    //是否支持分享到QQ
    private boolean supportQq = true;
    //是否支持分享到QQ空间
    private boolean supportQzone = true;
    //是否支持分享到新浪
    private boolean supportWeibo = true;
    //是否支持分享到站内回放
    private boolean supportInnerReplay = false;


    /**
     * Entries that passed the support filter, kept parallel to the child views. They are the same
     * objects held in ShareHelper.panelItems, so changing one here changes the shared panel entry
     * as well.
     */
    ArrayList<ShareItem> items = new ArrayList<>();

    private OnItemClickListener listener;

    /**
     * Read from the textVisible attribute (false when absent) and applied to every title both when
     * the row is built and when it is refreshed.
     */
    boolean textVisible;


    public KmShareHorizontalView(Context context) {
        this(context, null);
    }

    public KmShareHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KmShareHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Missing attributes fall back to the defaults given here: inner replay off, the five
        // other platforms on, and a logo size of 0, which means the logo wraps its drawable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KmShareHorizontalView);
        textVisible = array.getBoolean(R.styleable.KmShareHorizontalView_textVisible, false);
        textColor = array.getColor(R.styleable.KmShareHorizontalView_textColor, Color.parseColor(""));
        supportInnerReplay = array.getBoolean(R.styleable.KmShareHorizontalView_supportInnerReplay, false);
        supportQq = array.getBoolean(R.styleable.KmShareHorizontalView_supportQQ, true);
        supportQzone = array.getBoolean(R.styleable.KmShareHorizontalView_supportQQZone, true);
        supportWx = array.getBoolean(R.styleable.KmShareHorizontalView_supportWX, true);
        supportWxCircle = array.getBoolean(R.styleable.KmShareHorizontalView_supportWxCircle, true);
        supportWeibo = array.getBoolean(R.styleable.KmShareHorizontalView_supportWeiBo, true);
        logoWidth = array.getDimensionPixelSize(R.styleable.KmShareHorizontalView_logoWidth, 0);
        logoHeight = array.getDimensionPixelSize(R.styleable.KmShareHorizontalView_logoHeight, 0);
        array.recycle();
        init(context);
    }

    /**
     * 显示或不显示文字
     */
    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        refreshItems();
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addItems(context);
    }

    private void addItems(Context context) {
        ArrayList<ShareItem> platforms = ShareHelper.panelItems;
        int count = platforms.size();
        // One params object is shared by all children. Weight 1 with wrap content splits the
        // leftover row width equally among the items, and each item gets 5dp of margin on each
        // side.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = ScreenUtils.dipToPx(context, 5);
        params.rightMargin = ScreenUtils.dipToPx(context, 5);
        params.weight = 1;

        //logo parrams
        RelativeLayout.LayoutParams params1;
        // A fixed logo size is used only when both dimensions were given; if either one is 0, the
        // logo wraps its drawable.
        if (logoWidth != 0 && logoHeight != 0) {
            params1 = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
        } else {
            params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        //logo horizontal
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // With default attributes the six panel entries yield five children. INNER_REPLAY is
        // skipped, then WEIXIN, WEIXIN_CIRCLE, QQ, QZONE and SINA are kept in that order. A
        // platform value not tested below passes every check and is kept.
        for (int i = 0; i < count; i++) {

            final ShareItem item = platforms.get(i);
            if (item.platform == ShareItem.INNER_REPLAY && !supportInnerReplay) {
                continue;
            }
            if (item.platform == ShareItem.WEIXIN && !supportWx) {
                continue;
            }

            if (item.platform == ShareItem.WEIXIN_CIRCLE && !supportWxCircle) {
                continue;
            }

            if (item.platform == ShareItem.QQ && !supportQq) {
                continue;
            }

            if (item.platform == ShareItem.QZONE && !supportQzone) {
                continue;
            }

            if (item.platform == ShareItem.SINA && !supportWeibo) {
                continue;
            }
            items.add(item);
            // The item is inflated with a null parent, so the root's own layout attributes are not
            // applied; the shared params passed to addView decide its size instead.
            View view = LayoutInflater.from(context).inflate(R.layout.ys_share_hor_item, null);
            ImageView logo = view.findViewById(R.id.ys_share_hor_item_logo);
            TextView title = view.findViewById(R.id.ys_share_hor_item_title);
            title.setText(item.title);
            logo.setImageResource(item.logoResId);
            logo.setLayoutParams(params1);
            // The tap target is the logo, not the whole item. INNER_REPLAY goes to onItemReplay
            // and every other platform to onItemClick, and nothing happens while no listener is
            // set.
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (item.platform == ShareItem.INNER_REPLAY) {
                            listener.onItemReplay(item);
                        } else {
                            listener.onItemClick(item);
                        }
                    }
                }
            });
            title.setVisibility(textVisible ? VISIBLE : GONE);
            title.setTextColor(textColor);
            addView(view, params);
        }
    }


    /**
     * Rebinds the title, logo and click handler of each existing child from items by index, and
     * reapplies textVisible. It adds or removes no views, and it leaves text color and logo size
     * as they are.
     */
    public void refreshItems() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            ImageView logo = view.findViewById(R.id.ys_share_hor_item_logo);
            TextView title = view.findViewById(R.id.ys_share_hor_item_title);
            // Children beyond the end of items keep their old binding and only get the visibility
            // update.
            if (i < items.size()) {
                final ShareItem item = items.get(i);
                title.setText(item.title);
                logo.setImageResource(item.logoResId);
                logo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (item.platform == ShareItem.INNER_REPLAY) {
                                listener.onItemReplay(item);
                            } else {
                                listener.onItemClick(item);
                            }
                        }
                    }
                });
            }
            title.setVisibility(textVisible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        // Applies the color to the current children only; the textColor field is not updated.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            TextView title = view.findViewById(R.id.ys_share_hor_item_title);
            title.setTextColor(color);
        }
    }

    /**
     * 设置回调
     */
    public void setOnItemClickCallBack(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void release() {

    }

    /**
     * Never intercepts, so every touch is left to the child logos and their click handlers.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Callbacks for a tapped logo; the item passed is the shared panel entry itself.
     */
    public interface OnItemClickListener {
        /**
         * 分享项点击
         */
        void onItemClick(ShareItem item);

        /**
         * 站内回放项点击
         */
        void onItemReplay(ShareItem item);
    }

}
