package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.course.activity.AudioCatalogActivity;
import com.qm.course.activity.AudioDetailsActivity;
import com.qm.course.activity.AudioDetailsPurchasedActivity;
import com.qm.course.activity.BaseCourseDetailsActivity;
import com.qm.course.activity.ManuscriptWebActivity;
import com.qm.course.activity.UserLoginActivity;
import com.qm.course.entity.UserEntity;
import com.qm.course.helper.FileHelper;
import com.qm.course.widget.callback.KmOpenAppCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** Course details, the catalogue and its access rules, claiming, the manuscript page. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    private static <T extends BaseCourseDetailsActivity> T open(Class<T> screen, String cCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("params_id", cCode);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppTestSupport.waitFor(() -> activity.getDetailsEntity() != null);
        return activity;
    }

    private static RecyclerView catalogue(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.video_catalog_rv);
        AppTestSupport.layOut(list);
        return list;
    }

    private static void tapEpisode(Activity activity, String title) throws InterruptedException {
        AppTestSupport.nextTap();
        TextView row = AppTestSupport.findText(catalogue(activity), title);
        assertNotNull(title, row);
        AppTestSupport.tap((View) row.getParent());
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void detailsOfAnUnboughtAndABoughtCourse() throws Exception {
        AudioDetailsActivity unbought = open(AudioDetailsActivity.class, "a1002");
        assertEquals("情绪管理课", AppTestSupport.text(unbought, R.id.detailsTitle));
        assertEquals("￥49.9", AppTestSupport.text(unbought, R.id.detailsPrice));
        assertEquals("与情绪好好相处", AppTestSupport.text(unbought, R.id.detailsIntro));
        assertEquals("立即购买", AppTestSupport.text(unbought, R.id.detailsBuyBtn));
        assertTrue(AppTestSupport.shown(catalogue(unbought)).contains("第10讲 情绪管理课"));

        UserEntity user = AppTestSupport.login("13700000003");
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", user.getToken());
        AudioDetailsPurchasedActivity bought = open(AudioDetailsPurchasedActivity.class, "a1001");
        assertEquals("已购", AppTestSupport.text(bought, R.id.detailsPrice));
        assertEquals("继续学习", AppTestSupport.text(bought, R.id.detailsBuyBtn));
    }

    @Test
    public void catalogueListsSortsAndPages() throws Exception {
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        AppTestSupport.nextTap();
        details.findViewById(R.id.detailsCatalogBtn).performClick();
        Intent intent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(AudioCatalogActivity.class.getName(), intent.getComponent().getClassName());
        AudioCatalogActivity screen = Robolectric.buildActivity(AudioCatalogActivity.class, intent).setup().get();
        RecyclerView list = catalogue(screen);
        assertEquals(10 + 1, list.getAdapter().getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20 + 1);

        screen.findViewById(R.id.audioCatalogSort).performClick();
        screen.findViewById(R.id.audioCatalogSort).performClick();
        AppTestSupport.layOut(list);
        String sorted = AppTestSupport.shown(list);
        assertTrue(sorted, sorted.indexOf("第20讲") < sorted.indexOf("第1讲"));
    }

    @Test
    public void episodeTapsFollowTheAccessRules() throws Exception {
        AudioDetailsActivity loggedOut = open(AudioDetailsActivity.class, "a1002");
        tapEpisode(loggedOut, "第1讲 情绪管理课");
        assertEquals(UserLoginActivity.class.getName(), Shadows.shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.login("13700000004");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        for (int i = 1; i <= 3; i++) {
            String title = "第" + i + "讲 情绪管理课";
            tapEpisode(details, title);
            String eCode = "a1002e" + i;
            AppTestSupport.waitFor(() -> details.getMPlayController().getPlayEntity() != null
                    && eCode.equals(details.getMPlayController().getPlayEntity().e_code));
            assertEquals(i, details.getDetailsEntity().learnCount);
        }
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        tapEpisode(details, "第4讲 情绪管理课");
        PopupWindow pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("pay prompt", pay);
        assertTrue(AppTestSupport.shown(pay.getContentView()).contains("购买情绪管理课"));
        assertEquals("a1002e3", details.getMPlayController().getPlayEntity().e_code);
    }

    @Test
    public void aTrialPlayOnTheCatalogueShowsOnTheDetailsScreenBeneath() throws Exception {
        AppTestSupport.login("13700000008");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1002");
        AppTestSupport.nextTap();
        details.findViewById(R.id.detailsCatalogBtn).performClick();
        Intent intent = AppTestSupport.delivered(Shadows.shadowOf(details).getNextStartedActivity());
        AudioCatalogActivity screen = Robolectric.buildActivity(AudioCatalogActivity.class, intent).setup().get();
        tapEpisode(screen, "第2讲 情绪管理课");
        assertEquals(1, details.getDetailsEntity().learnCount);
        String row = AppTestSupport.shown((View) AppTestSupport.findText(catalogue(details), "第2讲 情绪管理课").getParent());
        assertTrue(row, row.contains("已试听"));
    }

    @Test
    public void anEpisodeOfAnUnclaimedFreeCourseClaimsItAndABoughtCoursePlaysAnyEpisode() throws Exception {
        AppTestSupport.login("13700000007");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        tapEpisode(details, "第9讲 心理学入门");
        AppTestSupport.waitFor(() -> details.getDetailsEntity().isBuy());
        tapEpisode(details, "第9讲 心理学入门");
        AppTestSupport.waitFor(() -> details.getMPlayController().getPlayEntity() != null
                && "a1001e9".equals(details.getMPlayController().getPlayEntity().e_code));
        assertEquals(0, details.getDetailsEntity().learnCount);
    }

    @Test
    public void claimingAFreeCourse() throws Exception {
        AppTestSupport.login("13700000005");
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        assertEquals("免费领取", AppTestSupport.text(details, R.id.detailsBuyBtn));
        details.findViewById(R.id.detailsBuyBtn).performClick();
        AppTestSupport.waitFor(() -> details.getDetailsEntity().isBuy());
        assertEquals("已购", AppTestSupport.text(details, R.id.detailsPrice));
    }

    @Test
    public void manuscriptPageWithItsPlayStateBridgeAndADownload() throws Exception {
        UserEntity user = AppTestSupport.login("13700000006");
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", user.getToken());
        AudioDetailsActivity details = open(AudioDetailsActivity.class, "a1001");
        AppTestSupport.nextTap();
        AppTestSupport.findText(catalogue(details), "第2讲 心理学入门").performClick();
        Intent intent = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(ManuscriptWebActivity.class.getName(), intent.getComponent().getClassName());
        String page = AppTestSupport.server().host() + "/appweb/doc/a1001e2";
        assertEquals(page, intent.getStringExtra("params_web_url"));

        ManuscriptWebActivity manuscript = Robolectric.buildActivity(ManuscriptWebActivity.class, intent).setup().get();
        WebView web = manuscript.findViewById(R.id.mWebView);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        KmOpenAppCallback bridge = (KmOpenAppCallback) Shadows.shadowOf(web).getJavascriptInterface("openApp");
        bridge.play("a1001e2");
        AppTestSupport.waitFor(() -> "a1001e2,1".equals(bridge.getPlayingInfo()));
        bridge.pause();
        AppTestSupport.waitFor(() -> "a1001e2,2".equals(bridge.getPlayingInfo()));

        File folder = FileHelper.Companion.getInstance().getCacheDir();
        Shadows.shadowOf(web).getDownloadListener().onDownloadStart(page, "", "", "text/html", 0);
        AppTestSupport.waitFor(() -> {
            File[] files = folder.listFiles((dir, name) -> name.startsWith("qm_") && !name.endsWith(".temp"));
            return files != null && files.length == 1;
        });
    }
}
