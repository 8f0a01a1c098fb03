/*
 * Buys a paid course from its details screen: the catalogue taps that use up the free episode, the
 * pay prompt and its button, and the answers the payment SDK sends back. Each test logs in its own
 * user and waits until the details screen has loaded the course. order then raises the pay prompt,
 * weChatAnswers delivers a pay result the way the SDK does, and bought asks the server whether the
 * purchase was recorded. Details entities are compared by reference, so a new object means the
 * screen has reloaded.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qm.course.activity.AudioCatalogActivity;
import com.qm.course.activity.AudioDetailsActivity;
import com.qm.course.entity.AliPayEntity;
import com.qm.course.entity.UserEntity;
import com.qm.course.pay.QmPayHelper;
import com.qm.course.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Buying a course from its details screen: the pay prompt, the order, the pay results. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Bumped on every setUp, so each test logs in with a different phone number and starts with no
     * purchase carried over from an earlier test.
     */
    private static int users;
    private UserEntity user;
    private AudioDetailsActivity details;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        user = AppTestSupport.login("1350000000" + users++);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioDetailsActivity.class).putExtra("params_id", "a1004");
        details = Robolectric.buildActivity(AudioDetailsActivity.class, intent).setup().get();
        // The entity is null until the details request returns, and the catalogue and pay prompt
        // below need it loaded.
        AppTestSupport.waitFor(() -> details.getDetailsEntity() != null);
    }

    private boolean bought() throws Exception {
        // Reads buy_status from the server's own details reply for this user's token, so the check
        // does not depend on what either screen shows.
        return AppTestSupport.post("v1/course/details", "c_code=a1004", user.getToken()).getAsJsonObject("data").get("buy_status").getAsString().equals("1");
    }

    /** The pay prompt from a screen's catalogue once the one free episode is used, then its pay button. */
    private static void order(android.app.Activity screen) throws Exception {
        android.support.v7.widget.RecyclerView catalogue = screen.findViewById(R.id.video_catalog_rv);
        // Lays out the catalogue so the episode rows exist for findText.
        AppTestSupport.layOut(catalogue);
        // The first tap uses the single free episode; the second one is what opens the pay prompt.
        for (String episode : new String[]{"第1讲 世界史拾遗", "第2讲 世界史拾遗"}) {
            AppTestSupport.nextTap();
            AppTestSupport.tap(AppTestSupport.findText(catalogue, episode));
        }
        PopupWindow pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("pay prompt once the free quota is used up", pay);
        TextView button = pay.getContentView().findViewById(R.id.pop_pay_btn);
        // Checks the price on the button before paying.
        assertEquals("￥29.9 确认支付", button.getText().toString());
        button.performClick();
    }

    /** WeChat's answer to the pay request, delivered as WeChat delivers it: an intent to the app's WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addresses the message to this package's WXPayEntryActivity, the class the pay result is
        // expected to reach.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The token key that the SDK's send expects in the bundle.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The send starts an activity, which the shadow records. Building it from that intent runs
        // the entry activity, which must finish itself after handling the result.
        Intent answer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void orderingWithAlipayIsAnsweredUnpaidAndCancelsTheOrder() throws Exception {
        order(details);
        // The order step ends with this toast, so waiting for it means the order request has been
        // handled.
        AppTestSupport.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        Object before = details.getDetailsEntity();
        // Makes an Alipay attempt on the same order. The details screen then reloads, which the
        // wait for a new entity object detects.
        QmPayHelper.Companion.getInstance().pay(details, new AliPayEntity("order_info"));
        AppTestSupport.waitFor(() -> details.getDetailsEntity() != before);
        // A later success answer finds no pending order, so the Alipay result has already closed
        // it and the course stays unbought.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        AppTestSupport.waitFor(() -> "没有待支付的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the Alipay failure canceled the order", bought());
    }

    @Test
    public void cancellingKeepsTheCourseUnbought() throws Exception {
        order(details);
        AppTestSupport.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        Object before = details.getDetailsEntity();
        // Cancelling is followed by a reload, and the success answer after it again finds no
        // pending order.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        AppTestSupport.waitFor(() -> details.getDetailsEntity() != before);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        AppTestSupport.waitFor(() -> "没有待支付的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bought());
        assertFalse(details.getDetailsEntity().isBuy());
    }

    @Test
    public void aSuccessfulPaymentFromTheCatalogueMakesTheCourseBoughtOnBothScreens() throws Exception {
        AppTestSupport.nextTap();
        details.findViewById(R.id.detailsCatalogBtn).performClick();
        // Opens the catalogue screen through the intent the details button started, so both
        // screens are live when the payment answer arrives.
        Intent intent = AppTestSupport.delivered(Shadows.shadowOf(details).getNextStartedActivity());
        AudioCatalogActivity catalogue = Robolectric.buildActivity(AudioCatalogActivity.class, intent).setup().get();
        order(catalogue);
        AppTestSupport.waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        // Both screens must reflect the purchase, so the answer has to reach the details screen as
        // well as the one that placed the order.
        AppTestSupport.waitFor(() -> details.getDetailsEntity().isBuy() && catalogue.getDetailsEntity().isBuy());
        // Gives any further work time to post a toast; if the latest toast is still the order one,
        // the answer was reported only once.
        Thread.sleep(300);
        AppTestSupport.waitFor(() -> true);
        assertEquals("one report of the answer", "请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(bought());
        assertEquals("已购", ((TextView) details.findViewById(R.id.detailsPrice)).getText().toString());
    }
}
