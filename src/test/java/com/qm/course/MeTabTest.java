/*
 * Checks the "me" tab of the main activity both logged out and logged in, the About us rows that
 * open web pages, and the ticket list in its logged-out, filled, empty and refreshed states. meTab
 * builds a fresh activity and switches to the tab. tap clicks a view and returns the intent that
 * the click started, which the tests either check or use to build the next screen. Login state and
 * learning times are held in the app's shared helpers, so each test sets them before building the
 * screen it reads.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qm.course.activity.AboutUsActivity;
import com.qm.course.activity.BaseWebActivity;
import com.qm.course.activity.MainActivity;
import com.qm.course.activity.OwnTicketActivity;
import com.qm.course.activity.UserInfoActivity;
import com.qm.course.activity.UserLoginActivity;
import com.qm.library.widget.AutoRefreshLayout;
import com.qm.library.widget.CommErrorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The me tab, its rows, About us and the ticket list. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Logged in, the display name is built from the last four digits of this number, which is what
     * the assertion on the login state expects.
     */
    private static final String PHONE = "13900000002";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    private static MainActivity meTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        activity.findViewById(R.id.main_tab_own).performClick();
        return activity;
    }

    /**
     * nextTap runs before every click. The returned intent is the next activity the shadow
     * recorded, or null if the click started none.
     */
    private static Intent tap(Activity activity, int id) throws InterruptedException {
        AppTestSupport.nextTap();
        activity.findViewById(id).performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void meTabInBothStates() throws Exception {
        MainActivity out = meTab();
        assertEquals("未登录", AppTestSupport.text(out, R.id.ownLoginState));
        // Logged out, the top row leads to the login screen.
        assertEquals(UserLoginActivity.class.getName(), tap(out, R.id.ownTopFirst).getComponent().getClassName());

        AppTestSupport.login(PHONE);
        // Values are in seconds. 125 s reads as 2 min 5 s, and 3725 s (3600 + 120 + 5) reads as 1
        // h 2 min 5 s, each part zero-padded to two digits, as the two asserts below expect.
        com.qm.course.helper.SpHelper.INSTANCE.setLearnTimeToday(125);
        com.qm.course.helper.SpHelper.INSTANCE.setLearnTimeAll(3725);
        // A new activity is built after login because the tab reads the login state when it is set
        // up.
        MainActivity in = meTab();
        assertEquals("学员0002", AppTestSupport.text(in, R.id.ownLoginState));
        assertEquals("完善资料", AppTestSupport.text(in, R.id.ownLoginAction));
        assertEquals(View.VISIBLE, in.findViewById(R.id.ownLoginLearnLayout).getVisibility());
        assertEquals(View.GONE, in.findViewById(R.id.ownLoginOutTips).getVisibility());
        assertEquals("02分钟05秒", AppTestSupport.text(in, R.id.ownLearnTime));
        assertEquals("01小时02分钟05秒", AppTestSupport.text(in, R.id.ownLearnTotalTime));
        // Logged in, the same row opens the profile screen instead.
        assertEquals(UserInfoActivity.class.getName(), tap(in, R.id.ownTopFirst).getComponent().getClassName());

        // The join-group row starts a VIEW intent whose data string must carry the expected scheme
        // prefix and end with the configured key.
        Intent group = tap(in, R.id.ownJoinGroup);
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertTrue(group.getDataString(), group.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url=")
                && group.getDataString().endsWith("YOUR_GROUP_KEY"));
    }

    @Test
    public void eachAboutRowOpensItsPage() throws Exception {
        Intent open = tap(meTab(), R.id.ownAboutUs);
        assertEquals(AboutUsActivity.class.getName(), open.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, open).setup().get();
        assertEquals("关于我们", AppTestSupport.shown(about.findViewById(R.id.aboutUsTitleBar)).trim());
        // rows and pages are parallel arrays: the row at each index must open a web screen whose
        // URL extra ends with the page name at the same index.
        int[] rows = {R.id.aboutServiceProtocol, R.id.aboutPayProtocol, R.id.aboutPrivacyProtocol, R.id.aboutCopyrightInfo};
        String[] pages = {"user-service-agreement", "user-pay-agreement", "privacy-policy", "copyright"};
        for (int i = 0; i < rows.length; i++) {
            Intent page = tap(about, rows[i]);
            assertNotNull(pages[i], page);
            assertEquals(BaseWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://docs.example/appweb/article/" + pages[i], page.getStringExtra("params_web_url"));
        }
    }

    /**
     * Opens the ticket screen from a fresh me tab and asserts that the intent targets it before
     * building the activity from that intent.
     */
    private static OwnTicketActivity tickets() throws InterruptedException {
        Intent open = tap(meTab(), R.id.ownTicket);
        assertEquals(OwnTicketActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(OwnTicketActivity.class, open).setup().get();
    }

    @Test
    public void ticketListFilledEmptyLoggedOutAndRefreshed() throws Exception {
        OwnTicketActivity loggedOut = tickets();
        CommErrorView outError = loggedOut.findViewById(R.id.ownTicketErrorView);
        // Logged out, the error view shows at once and a toast asks the user to log in.
        assertEquals(View.VISIBLE, outError.getVisibility());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        AppTestSupport.login(PHONE);
        OwnTicketActivity screen = tickets();
        RecyclerView list = screen.findViewById(R.id.ownTicketRv);
        // The three items are the tickets the server holds for this user; the layout pass below is
        // needed before the row text can be read.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AppTestSupport.layOut(list);
        String shown = AppTestSupport.shown(list);
        assertTrue(shown, shown.contains("新人优惠券") && shown.contains("￥10") && shown.contains("满50可用"));

        // Clearing the user's tickets on the server makes the next refresh come back empty. That
        // must swap the list for the empty error view and end the refresh.
        AppTestSupport.server().clearTickets(PHONE);
        AutoRefreshLayout refresh = screen.findViewById(R.id.ownTicketRefresh);
        refresh.autoRefresh();
        CommErrorView error = screen.findViewById(R.id.ownTicketErrorView);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(AppTestSupport.shown(error).contains("暂无优惠券"));
        assertTrue(!refresh.isRefreshing());
    }
}
