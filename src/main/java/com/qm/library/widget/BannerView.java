/*
 * Stacks a ViewPager under a horizontal row of dot ImageViews and advances the pager one page
 * every five seconds through a Handler on the main looper. Construction reads the indicator
 * attributes, then builds both children and adds them. setData stores the item count, rebuilds the
 * dots when their number changes, passes the list to an adapter set earlier, jumps to the page
 * remembered for the current banner position, and starts the timer. A page change updates the dots
 * and stores the page modulo pageCount in pageIndexMap under position, which getCurrent reads
 * back. Dragging pauses the timer, releasing resumes it, and detaching from the window stops it.
 */
package com.qm.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qm.library.R;
import com.qm.library.adapter.BasePagerAdapter;
import com.qm.library.utils.ScreenUtils;
import com.qm.library.utils.log.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 类描述：轮播图组件，支持自动轮播和圆点指示器
 */
public class BannerView extends FrameLayout {

    /**
     * Tag for the attach and detach log lines, which are written at error level.
     */
    private static final String TAG = "bannerView";
    // 自动切换消息
    private static final int MSG_AUTO_SCROLL = 1000;
    // 切换时间间隔
    private static final long AUTO_SCROLL_DELAY = 5000;
    //底部圆点容器的下边距，因为它是和ViewPager同级的，所以ViewPage会撑开容器，而圆点容器作为覆盖层的。
    // 圆点容器要显示在适当的位置，还需要一个"下边距"属性
    private int indicatorBottomMargin;
    //圆点的资源文件id
    private int pointResId;
    //是否正在自动轮播
    private boolean autoPlaying = false;

    // 触屏暂停标志
    private boolean pausedForTouch = false;
    private Context context;
    private ViewPager viewPager = null;
    /**
     * Created lazily by the first startAutoScroll, so attach and temporary-detach finish use its
     * non-null state to resume only banners that have scrolled before.
     */
    private BannerHandler handler = null;
    private LinearLayout indicatorContainer = null;
    /**
     * setData forwards items only when this is non-null, so setAdapter has to come first.
     */
    private BasePagerAdapter adapter;
    /**
     * Set only by a non-empty setData, and pager indexes are reduced modulo this value to find the
     * dot and the stored page.
     */
    private int pageCount;
    /**
     * Applied on all four sides of each dot, 3dp converted to pixels.
     */
    private int pointMargin;
    /**
     * banner的位置
     */
    private int position = 0;

    // 记录每个banner位置对应的当前页
    private SparseArray<Integer> pageIndexMap = new SparseArray<>();

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before readAttributes, which uses this.context for the dot margin and
        // the indicator.
        this.context = context;
        readAttributes(context, attrs);
    }

    public BannerView(@NonNull Context context) {
        this(context, null);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicator);
        // Falls back to 8 pixels, not dp, because getDimensionPixelSize returns its default
        // unchanged.
        indicatorBottomMargin = typedArray.getDimensionPixelSize(
                R.styleable.BannerIndicator_pointBottomMargin, 8);
        pointResId = typedArray.getResourceId(
                R.styleable.BannerIndicator_pointRes, R.drawable.ys_worth_focus_dot_selector);
        typedArray.recycle();

        //点的间隔
        pointMargin = ScreenUtils.dipToPx(this.context, 3);
        //ViewPager初始化
        initViewPager();
        // Runs after indicatorBottomMargin is read, because it copies that value into the layout
        // params.
        initIndicator();

        // The pager is added first, so the dot row is drawn on top of it.
        addView(viewPager);
        addView(indicatorContainer);
    }


    private void initIndicator() {
        //底部圆点容器
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        flp.bottomMargin = indicatorBottomMargin;
        indicatorContainer.setLayoutParams(flp);
    }

    private void initViewPager() {
        viewPager = new ViewPager(getContext());
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(vlp);

        try {
            //反射获取自定义滚动时间
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Field sField = ViewPager.class.getDeclaredField("sInterpolator");
            sField.setAccessible(true);
            // sInterpolator is static, so it is read with a null instance.
            Interpolator interpolator = (Interpolator) sField.get(null);
            DurationScroller scroller = new DurationScroller(context, interpolator);
            mField.set(viewPager, scroller);

            //滚动的时间
            scroller.setDuration(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                updateIndicator();
                // For example, page 7 with 3 items stores 1 under the current position.
                pageIndexMap.put(position, pageIndex % pageCount);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Marks the pause as caused by touch, so only a settle that follows this drag
                    // restarts the timer.
                    case ViewPager.SCROLL_STATE_DRAGGING:// 点住viewpager [状态变化:idle->拖动]
                        pausedForTouch = true;
                        stopAutoScroll();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 手指离开后滑动 [状态变化:拖动->settling]
                        // A settle started by the handler's own setCurrentItem finds the flag
                        // false and changes nothing.
                        if (pausedForTouch) {
                            pausedForTouch = false;
                            startAutoScroll();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 给ViewPager添加PagerChangeListener
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * 给ViewPager设置Adapter
     */
    public void setAdapter(BasePagerAdapter adapter) {
        this.adapter = adapter;
        // Dots and pageCount are not touched here; setData sets them.
        viewPager.setAdapter(adapter);
    }


    /**
     * 设置轮播数据
     */
    public void setData(List list) {
        // A null or empty list changes nothing, including the adapter items and any running timer.
        if (list == null || list.size() == 0)
            return;
        pageCount = list.size();
        // 重新创建指示器
        int count = indicatorContainer.getChildCount();
        // With a single item the dots are removed and the timer stops, and the startAutoScroll
        // below then does nothing because pageCount is not above 1.
        if (count != pageCount) {
            if (pageCount > 1) {
                createDots(list.size());
            } else {
                indicatorContainer.removeAllViews();
                stopAutoScroll();
            }
        }

        if (adapter != null) {
            adapter.replaceItems(list);
        }

        // Jumps without animation to the page stored for this position.
        viewPager.setCurrentItem(getCurrent(), false);
        updateIndicator();
        // Each call restarts the full five-second wait, because startAutoScroll clears the pending
        // message first.
        startAutoScroll();
    }

    public void setPosition(int position) {
        // Key into pageIndexMap, so setting it before setData makes setData restore that banner's
        // page.
        this.position = position;
    }

    /**
     * 创建底部圆点指示器
     */
    private void createDots(int count) {
        indicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context.getApplicationContext());
            dot.setImageResource(pointResId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(pointMargin, pointMargin, pointMargin, pointMargin);
            indicatorContainer.addView(dot, layoutParams);
            // Gives the first dot a selected state at once, and updateIndicator in setData then
            // moves the selection to the actual page.
            if (i == 0)
                dot.setSelected(true);
        }
    }


    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // With zero or one page this does nothing, and autoPlaying keeps its old value.
        if (pageCount > 1) {
            if (handler == null) {
                handler = new BannerHandler(BannerView.this);
            }
            // Clearing before posting keeps at most one pending scroll message, however often this
            // is called.
            handler.removeMessages(MSG_AUTO_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
            autoPlaying = true;
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_SCROLL);
            // Removes every pending message and callback on this handler, not only the scroll
            // message.
            handler.removeCallbacksAndMessages(null);
        }
        autoPlaying = false;
    }

    /**
     * 更新指示器
     */
    private void updateIndicator() {
        if (pageCount >= 0) {
            int itemIndex = viewPager.getCurrentItem();
            for (int index = 0; index < indicatorContainer.getChildCount(); index++) {
                // For example, item 5 with 3 pages selects dot 2.
                if (index == itemIndex % pageCount) {
                    indicatorContainer.getChildAt(index).setSelected(true);
                } else {
                    indicatorContainer.getChildAt(index).setSelected(false);
                }
            }
        }
    }

    /**
     * 自动播放是否正在播放
     */
    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    /**
     * 静态内部类实现Handler，每隔5秒自动切换轮播图的页面
     */
    private static class BannerHandler extends Handler {

        /**
         * A weak reference, so messages still queued do not keep a detached view alive.
         */
        private WeakReference<BannerView> viewRef = null;

        public BannerHandler(BannerView view) {
            //  主线程的Looper对象
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (viewRef == null)
                return;
            BannerView bannerView = viewRef.get();
            // Returns without reposting, which ends the loop until startAutoScroll is called
            // again.
            if (bannerView == null || bannerView.viewPager == null || bannerView.viewPager.getAdapter() == null
                    || bannerView.viewPager.getAdapter().getCount() <= 0) {
                return;
            }
            // Moves forward one page with the smooth animation, and the index keeps growing rather
            // than wrapping here.
            int position = bannerView.viewPager.getCurrentItem() + 1;
            bannerView.viewPager.setCurrentItem(position);
            // Posts the next tick, which keeps the five-second cycle going.
            sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);//继续延时发送message
        }

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.error(TAG, "onAttachedToWindow");
        //再加回来
        if (handler != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.error(TAG, "onDetachedFromWindow");
        //从父容器移除时，停止自动切换
        stopAutoScroll();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Stops the timer while the view is temporarily detached, for example while its parent
        // rebinds it.
        stopAutoScroll();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (handler != null) {
            startAutoScroll();
        }
    }

    /**
     * Returns the smallest item index at or after the current one whose remainder matches the
     * stored page. With current 7, pageCount 3 and stored 2, the remainder is 1, so the result is
     * 7+1=8. With stored 0, the remainder 1 is greater, so the result is (7/3+1)*3+0=9.
     */
    public int getCurrent() {
        int currentItem = viewPager.getCurrentItem();
        Integer index = pageIndexMap.get(position);
        if (index == null) {
            index = 0;
        }
        return currentItem % pageCount <= index ? currentItem + (index - currentItem % pageCount)
                : (currentItem / pageCount + 1) * pageCount + index;
    }
}
