/*
 * Checks the home feed built from the test server's data: which row types appear, which texts they
 * show, and which screen and extras each tap opens. It also covers the channel screen's tags and
 * paging, and the web screen's URL, settings and error view. The last test builds the feed's row
 * holders directly and binds one course after another, to check that a recycled row shows only the
 * course bound last. Taps go through tap(), which returns the intent that the home screen started.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.qm.course.activity.AudioDetailsActivity;
import com.qm.course.activity.BaseWebActivity;
import com.qm.course.activity.ChannelActivity;
import com.qm.course.activity.MainActivity;
import com.qm.course.activity.UserLoginActivity;
import com.qm.course.activity.VideoPlayActivity;
import com.qm.course.entity.CourseEntity;
import com.qm.library.widget.CommErrorView;
import com.qm.library.widget.KmWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Set;
import java.util.TreeSet;

/** The home feed's rows, where their taps lead, the channel screen and the web screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Built afresh for each test, with its feed list laid out so rows can be found by text.
     */
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        list = AppTestSupport.homeFeed(activity);
        AppTestSupport.layOut(list);
    }

    @Test
    public void eachRowTypeShowsItsDataFromTheServer() {
        Set<Integer> types = new TreeSet<>();
        // The last adapter item is left out, so only course rows are counted; a TreeSet gives the
        // types in ascending order for a stable string compare.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        // View type 7 is not among the types expected here.
        assertEquals("[1, 2, 3, 4, 5, 6, 8, 9, 10]", types.toString());
        String home = AppTestSupport.shown(list);
        for (String expected : new String[]{"历史", "读懂过去", "精品推荐", "编辑推荐", "中国通史二十讲", "王老师", "已更新20讲/￥99",
                "摄影十讲", "人像构图", "世界史拾遗", "￥39.9", "第1讲 心理学入门", "第5讲 心理学入门", "第1讲 情绪管理课", "免费听"}) {
            // The message includes the whole shown text, so a missing entry can be traced.
            assertTrue(expected + " in\n" + home, home.contains(expected));
        }
        assertTrue(activity.findViewById(R.id.main_list_banner).isShown());
    }

    /** Taps the row or item holding the view, as a finger on it would. */
    private Intent tap(View view) throws InterruptedException {
        // The next started activity is null when the tap opened nothing, which assertOpens reports
        // as "nothing opened".
        AppTestSupport.nextTap();
        AppTestSupport.tap(view);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String key, String value) {
        assertNotNull("nothing opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null expected value asserts that the extra is absent, as for the login screen below.
        assertEquals(value, intent.getStringExtra(key));
    }

    @Test
    public void eachTapReachesItsScreenWithTheRightExtras() throws Exception {
        assertOpens(tap(AppTestSupport.findText(list, "中国通史二十讲")), AudioDetailsActivity.class, "params_id", "a1003");
        Intent tab = tap(AppTestSupport.findText(list, "历史"));
        assertOpens(tab, ChannelActivity.class, "cate", "history");
        assertEquals("1", tab.getStringExtra("type"));
        assertOpens(tap(AppTestSupport.findText(list, "摄影十讲")), VideoPlayActivity.class, "params_id", "v2001");
        assertOpens(tap(AppTestSupport.findText(list, "活动")), BaseWebActivity.class, "params_web_url",
                "https://course.example/appweb/activity");
        // While logged out, a free episode leads to login with no course id. After login, the same
        // row opens CourseTransitionActivity with both the course code and the episode code.
        assertOpens(tap(AppTestSupport.findText(list, "第1讲 情绪管理课")), UserLoginActivity.class, "params_id", null);
        AppTestSupport.login("13100000010");
        // Laid out again after login, so the row is found as it is bound now.
        AppTestSupport.layOut(list);
        Intent gift = tap(AppTestSupport.findText(list, "第1讲 情绪管理课"));
        assertOpens(gift, com.qm.course.activity.CourseTransitionActivity.class, "params_id", "a1002");
        assertEquals("a1002e1", gift.getStringExtra("params_e_code"));
    }

    @Test
    public void channelShowsItsNameAndTagThenPagesToTheEndAndFiltersByTag() throws Exception {
        Intent open = tap(AppTestSupport.findText(list, "历史"));
        ChannelActivity history = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        com.qm.library.widget.KtRecycleView rows = history.findViewById(R.id.channelRecycleView);
        // The history channel shows four items; the chosen tag's text color differs from that of
        // an unchosen tag.
        AppTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        AppTestSupport.layOut(rows);
        assertNotNull(AppTestSupport.findText(history.findViewById(R.id.channelTitleBar), "历史"));
        assertEquals(0xFFFF7A2E, AppTestSupport.findText(rows, "历史").getCurrentTextColor());
        assertEquals(0xFF333333, AppTestSupport.findText(rows, "摄影").getCurrentTextColor());

        // The same intent, with its cate extra emptied, opens the channel showing all courses.
        open.putExtra("cate", "");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        com.qm.library.widget.KtRecycleView courses = channel.findViewById(R.id.channelRecycleView);
        AppTestSupport.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() >= 6);
        // page 1 fits a tall screen, so page 2 is asked without a scroll; it is the last
        AppTestSupport.layOut(courses);
        // Page 2 brings the count from at least 6 to 8, and the list ends with "没有更多了".
        AppTestSupport.waitFor(() -> courses.getAdapter().getItemCount() == 8);
        AppTestSupport.layOut(courses);
        String all = AppTestSupport.shown(courses);
        assertTrue(all, all.contains("世界史拾遗") && all.contains("人像构图") && all.contains("没有更多了"));

        AppTestSupport.tap(AppTestSupport.findText(courses, "历史"));
        // Tapping the "历史" tag filters the list down to 4 items: history courses remain and the
        // photography course is gone.
        AppTestSupport.waitFor(() -> courses.getAdapter().getItemCount() == 4);
        AppTestSupport.layOut(courses);
        String filtered = AppTestSupport.shown(courses);
        assertTrue(filtered, filtered.contains("中国通史二十讲") && filtered.contains("世界史拾遗") && !filtered.contains("摄影十讲"));
    }

    @Test
    public void webScreenLoadsItsUrlAndShowsTheErrorViewWhenLoadingFails() throws Exception {
        Intent open = tap(AppTestSupport.findText(list, "活动"));
        BaseWebActivity web = Robolectric.buildActivity(BaseWebActivity.class, open).setup().get();
        KmWebView view = web.findViewById(R.id.mWebView);
        assertEquals("https://course.example/appweb/activity", Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        // Mixed content is never allowed, so a secure page cannot load plain http content.
        assertEquals("no plain content in a secure page", android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        CommErrorView error = web.findViewById(R.id.mWebErrorView);
        assertEquals(View.GONE, error.getVisibility());
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; reporting it must make the error view
        // visible.
        Shadows.shadowOf((WebView) view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://course.example/appweb/activity");
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    /**
     * Builds a bare course with the given buy_status and hide_price values, and title_visible set
     * to "0".
     */
    private static CourseEntity course(String buy, String hidePrice) {
        CourseEntity course = new CourseEntity();
        course.title = "课";
        course.title_visible = "0";
        course.buy_status = buy;
        course.hide_price = hidePrice;
        return course;
    }

    @Test
    public void aRecycledRowShowsOnlyTheCourseBoundNow() throws Exception {
        com.qm.course.adapter.MainListAdapter adapter = new com.qm.course.adapter.MainListAdapter(activity, new java.util.ArrayList<>());
        // Each pair is a row type and the id of that row's price view.
        int[][] rows = {{4, R.id.main_list_item_course_price}, {8, R.id.main_list_right_poster_price}, {5, R.id.main_list_item_big_update}};
        for (int[] row : rows) {
            com.qm.course.adapter.holder.BaseHolder<CourseEntity> holder = adapter.createHolder(row[0]);
            holder.bindData(course("0", "1"));
            // The second binding, a bought course, must replace the first, whose price was hidden;
            // the price then shows "已购".
            holder.bindData(course("1", "0"));
            android.widget.TextView price = holder.itemView.findViewById(row[1]);
            assertTrue("row type " + row[0] + " shows 已购", price.getVisibility() == View.VISIBLE && "已购".contentEquals(price.getText()));
        }

        com.qm.course.adapter.holder.BaseHolder<CourseEntity> pair = adapter.createHolder(6);
        CourseEntity both = course("0", "0");
        both.leftEntity = course("0", "0");
        both.leftEntity.img = AppTestSupport.server().host() + "/img/a1001.png";
        both.rightEntity = course("0", "0");
        pair.bindData(both);
        CourseEntity one = course("0", "0");
        one.leftEntity = course("0", "0");
        // The second pair has no right course, so the right half goes invisible, and the left
        // cover keeps no tag from the earlier image.
        pair.bindData(one);
        assertEquals("no earlier course in the empty half", View.INVISIBLE, pair.itemView.findViewById(R.id.course_right_item).getVisibility());
        View cover = pair.itemView.findViewById(R.id.course_left_item).findViewById(R.id.main_list_item_listen_course_logo);
        assertNull("no earlier cover", cover.getTag(R.id.main_list_item_listen_course_logo));

        com.qm.course.adapter.holder.BaseHolder<CourseEntity> present = adapter.createHolder(10);
        CourseEntity free = course("0", "0");
        free.free_list.add(new com.qm.course.entity.PlayerEntity());
        present.bindData(free);
        present.bindData(course("0", "0"));
        // After a course with a free episode is replaced by one without any, the row must have no
        // click listener left.
        assertFalse("no earlier course behind the tap", present.itemView.hasOnClickListeners());
    }
}
