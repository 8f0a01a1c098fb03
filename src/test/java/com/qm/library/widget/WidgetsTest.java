package com.qm.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qm.course.R;
import com.qm.library.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's list footer, tag lines and fragments, as the course screens use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private static void layOut(View view, int width, int heightSpec) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static TextView footerText(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && "到底了".contentEquals(((TextView) child).getText())) return (TextView) child;
            TextView inside = child instanceof ViewGroup ? footerText((ViewGroup) child) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    @Test
    public void listFooterTipsBeforeAnAdapterAndAfterLoadMoreIsEnabledAgain() {
        KtRecycleView list = new KtRecycleView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setFooterExpanded(true);
        list.showFooterTips("到底了");
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        list.setLoadMoreEnabled(false);
        list.setLoadMoreEnabled(true);
        layOut(list, 1080, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertNotNull("the footer is back", footerText(list));
    }

    @Test
    public void tagLinesKeepToOneLineAndToThePadding() {
        TagFlowLayout tags = new TagFlowLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.singline, "true").build());
        for (int i = 0; i < 5; i++) {
            tags.addView(new View(activity), new ViewGroup.MarginLayoutParams(100, 50));
        }
        layOut(tags, 300, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("a single line is one tag high", 50, tags.getMeasuredHeight());

        TagFlowLayout right = new TagFlowLayout(activity);
        right.setGravity(TagFlowLayout.GRAVITY_RIGHT);
        right.setPadding(10, 0, 10, 0);
        right.addView(new View(activity), new ViewGroup.MarginLayoutParams(100, 50));
        layOut(right, 300, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("the last tag ends at the right padding", 290, right.getChildAt(0).getRight());
        right.setGravity(TagFlowLayout.GRAVITY_CENTER);
        layOut(right, 300, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("centred within the padding", 100, right.getChildAt(0).getLeft());
    }

    public static class NoLayoutFragment extends BaseFragment {
        @Override
        public void initView(View view, android.os.Bundle savedInstanceState) {
        }

        @Override
        public int getLayoutId() {
            return 0;
        }
    }

    @Test
    public void aFragmentWithoutALayoutIsRemovedCleanly() {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        NoLayoutFragment fragment = new NoLayoutFragment();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(0, container.getChildCount());
    }
}
