/*
 * Drives the launcher activity under Robolectric against the test server that
 * AppTestSupport.server() prepares before each test, checking the home feed, pull-to-refresh, the
 * cached fallback when the server is down, the error view's retry and the purchased tab. Each test
 * starts a fresh activity from the launch intent and polls with AppTestSupport.waitFor until the
 * asynchronous loads have landed. The server-down tests change shared server state, so the one
 * that needs the server back afterwards restores it in a finally block.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qm.course.activity.MainActivity;
import com.qm.course.entity.UserEntity;
import com.qm.library.widget.AutoRefreshLayout;
import com.qm.library.widget.CommErrorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
    }

    /**
     * RecyclerView rows exist only after a layout pass, so lists are laid out before their visible
     * text is collected; other views are read as they are.
     */
    private static String shown(View view) {
        if (view instanceof RecyclerView) {
            AppTestSupport.layOut(view);
        }
        return AppTestSupport.shown(view);
    }

    /**
     * Counts adapter items less one. With no adapter it returns 0 and with an empty adapter -1, so
     * a wait on "> 5" keeps polling instead of throwing while the feed is still loading.
     */
    private static int homeRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.mainRecycleView);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void startsToTheHomeTabShowingTheServersFeed() throws Exception {
        MainActivity activity = start();
        // More than five rows means the feed has arrived; the tab and text checks below would race
        // the load without this wait.
        AppTestSupport.waitFor(() -> homeRows(activity) > 5);
        assertTrue(activity.findViewById(R.id.main_tab_home).isSelected());
        String home = shown(activity.findViewById(R.id.mainRecycleView));
        assertTrue(home, home.contains("精品推荐"));
        assertTrue(home, home.contains("情绪管理课"));
        assertTrue(home, home.contains("注册领取新人优惠券"));
    }

    @Test
    public void pullToRefreshReloadsTheFeed() throws Exception {
        MainActivity activity = start();
        AppTestSupport.waitFor(() -> homeRows(activity) > 5);
        AutoRefreshLayout refresh = activity.findViewById(R.id.mainRefresh);
        refresh.autoRefresh();
        assertTrue(refresh.isRefreshing());
        AppTestSupport.waitFor(() -> !refresh.isRefreshing());
        assertTrue(homeRows(activity) > 5);
    }

    @Test
    public void withTheServerDownTheCachedFeedShows() throws Exception {
        // The first activity is kept as a controller so it can be taken through pause, stop and
        // destroy after the feed has loaded once, leaving whatever it stored for the second
        // launch.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup();
        AppTestSupport.waitFor(() -> homeRows(first.get()) > 5);
        first.pause().stop().destroy();
        AppTestSupport.serverDown();
        try {
            MainActivity activity = start();
            // Asserted with no wait: the rows must already be there right after setup, before any
            // network attempt could finish.
            assertTrue(homeRows(activity) > 5);
            AppTestSupport.waitFor(() -> activity.findViewById(R.id.mainLoadingView).getVisibility() != View.VISIBLE);
            assertTrue(shown(activity.findViewById(R.id.mainRecycleView)).contains("精品推荐"));
            assertEquals(View.GONE, activity.findViewById(R.id.mainErrorView).getVisibility());
        } finally {
            AppTestSupport.serverUp();
        }
    }

    @Test
    public void withTheServerDownTheErrorViewRetriesOnceItIsBack() throws Exception {
        AppTestSupport.serverDown();
        MainActivity activity = start();
        CommErrorView error = activity.findViewById(R.id.mainErrorView);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A result of 0 means either no adapter yet or an adapter holding a single item, so no
        // feed rows were shown.
        assertEquals(0, homeRows(activity));
        // The server is restored before the retry tap so that the reload it triggers can succeed.
        AppTestSupport.serverUp();
        assertTrue(shown(error).contains("重试"));
        AppTestSupport.findText(error, "重试").performClick();
        AppTestSupport.waitFor(() -> homeRows(activity) > 5);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void purchasedTabListsTheUsersCoursesAndIsEmptyWhenLoggedOut() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.main_tab_purchased).performClick();
        RecyclerView list = activity.findViewById(R.id.purchasedRv);
        CommErrorView empty = activity.findViewById(R.id.purchasedErrorView);
        // Logged out, the purchased list ends empty and its error view shows the empty-content
        // text.
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(shown(empty).contains("暂无内容"));

        UserEntity user = AppTestSupport.login("13800000001");
        // Claims a free course for the new user, so the server's purchased list for that token
        // holds exactly one entry.
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", user.getToken());
        // Switching away and back makes the tab load again; the test relies on this to pick up the
        // new login and course.
        activity.findViewById(R.id.main_tab_home).performClick();
        activity.findViewById(R.id.main_tab_purchased).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(shown(list).contains("心理学入门"));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
