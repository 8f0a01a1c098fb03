/*
 * Exercises sharing from the audio play screen: the share button on that screen, and the helper
 * that shares an item to each platform. The first test expects the tap to throw and checks where
 * it threw. The second checks the platform tag each share adds to the URL and the toast each one
 * ends with, then the toast for an item with no URL.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;

import com.km.video.share.item.ShareItem;
import com.qm.course.activity.AudioPlayActivity;
import com.qm.course.helper.QmShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sharing a course: the share sheet from a play screen and the platform shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AudioPlayActivity screen;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class).putExtra("params_id", "a1001");
        screen = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
    }

    @Test
    public void shareTapFromThePlayScreenStopsAtTheHiddenColour() {
        try {
            screen.findViewById(R.id.audioPlayShare).performClick();
            fail("the share sheet was built");
        } catch (RuntimeException e) {
            // Walks to the innermost cause, since the tap's exception may wrap the one thrown
            // while the share sheet was being built.
            Throwable root = e;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            java.io.StringWriter trace = new java.io.StringWriter();
            root.printStackTrace(new java.io.PrintWriter(trace));
            // The root trace must pass through the colour parser, the horizontal share view's
            // constructor and the share pop window.
            assertTrue(trace.toString(), trace.toString().contains("android.graphics.Color.parseColor")
                    && trace.toString().contains("com.km.video.share.KmShareHorizontalView.<init>")
                    && trace.toString().contains("com.qm.course.pop.SharePopWindow"));
        }
    }

    @Test
    public void shareToPlatformBuildsEachPlatformsShareAndReportsTheStandInsAnswer() {
        // Indexed by each platform's constant; slots that no looped platform uses stay null.
        String[] tags = {"qq", "qqzone", "wx", "wx_circle", null, null, "system", "sina_wb"};
        for (int platform : new int[]{ShareItem.QQ, ShareItem.QZONE, ShareItem.WEIXIN, ShareItem.WEIXIN_CIRCLE, ShareItem.MORE, ShareItem.SINA}) {
            ShareItem item = new ShareItem(platform, "", 0);
            item.targetUrl = "https://course.example/appweb/course/a1001";
            item.linkUrl = "心理学入门";
            item.text = "十二讲读懂日常里的心理学";
            // Reset so that the toast read below comes from this share only.
            ShadowToast.reset();
            QmShareHelper.Companion.shareToPlatForm(screen, item, null);
            // Runs main-looper work posted within the next 200 ms so the share's toast has been
            // shown.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Each share appends its platform tag as a query parameter to the item's target URL.
            assertTrue(item.targetUrl, item.targetUrl.endsWith("?platform=" + tags[platform]));
            assertEquals("未监测到应用", ShadowToast.getTextOfLatestToast());
        }
        // An item whose target URL was never set is refused with its own toast.
        ShareItem empty = new ShareItem(ShareItem.QQ, "", 0);
        QmShareHelper.Companion.shareToPlatForm(screen, empty, null);
        assertEquals("分享连接为空!", ShadowToast.getTextOfLatestToast());
    }
}
