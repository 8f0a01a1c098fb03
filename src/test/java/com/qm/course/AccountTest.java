/*
 * Drives the account flows end to end under Robolectric against the local course server: SMS-code
 * login, the logged-out home banner and purchase gate, the third-party buttons, profile edits,
 * avatar upload, phone changes, account deletion and logout. No real task stack runs, so each
 * screen is built by hand from the intent the previous screen started. A verify screen's result
 * goes back to its caller through returnResult. Every code flow sends a code, reads it back from
 * the server with smsCode and types it in. State lives in app singletons and on the server, so
 * each test uses fresh phone numbers and pauses with nextTap before guarded navigations.
 */
package com.qm.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.qm.course.activity.AudioDetailsActivity;
import com.qm.course.activity.BindOrLogoutActivity;
import com.qm.course.activity.LogoutNoticeActivity;
import com.qm.course.activity.MainActivity;
import com.qm.course.activity.UserInfoActivity;
import com.qm.course.activity.UserLoginActivity;
import com.qm.course.activity.VerifyCodeActivity;
import com.qm.course.greendao.UserManager;
import com.qm.course.helper.SpHelper;
import com.qm.library.widget.VerificationCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counter shared by every test in the JVM, so each newPhone call gives a number that no
     * earlier test has registered on the long-lived server.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        // Runs before every test. When Robolectric has a new application it drops the singletons
        // left by the previous test, points the app at the running server and binds the music
        // service again.
        AppTestSupport.server();
    }

    private static String newPhone() {
        // The prefix plus the counter padded to four digits. The first call gives 13300000000 and
        // the next 13300000001. Numbers stay eleven digits while the counter is below 10000.
        return "1330000" + String.format("%04d", phones++);
    }

    private static Intent next(Activity from) {
        // Consumes the next started intent, so two calls in a row return two different screens.
        // The test fails at once if nothing was started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Taps the me tab's header, which opens login or user info as the login state decides. */
    private static <T extends Activity> T fromMeHeader(Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        main.findViewById(R.id.main_tab_own).performClick();
        // The pause lets the header click count as a new tap after the tab click. The header's
        // target depends on the login state, so the caller must set that state first and pass the
        // matching class.
        AppTestSupport.nextTap();
        main.findViewById(R.id.ownTopFirst).performClick();
        // setup() creates, starts and resumes the screen from the header's intent, so its views
        // and listeners exist when it is returned.
        return Robolectric.buildActivity(screen, next(main)).setup().get();
    }

    private static UserLoginActivity loginScreen() throws Exception {
        // Only gives the login screen while no user is logged in.
        return fromMeHeader(UserLoginActivity.class);
    }

    /** Sends a code to the phone from a screen's button and opens the verify screen it starts. */
    private static VerifyCodeActivity sendCode(Activity screen, int button) throws Exception {
        // Pauses so the button's tap is not swallowed by the interval after an earlier guarded
        // tap.
        AppTestSupport.nextTap();
        screen.findViewById(button).performClick();
        // One-element holder, because the lambda can only write through an effectively final
        // reference.
        Intent[] verify = new Intent[1];
        // Requesting the code is a network call, so the verify screen starts only after the reply
        // is posted back. waitFor keeps running the main looper until started finds it.
        AppTestSupport.waitFor(() -> (verify[0] = started(screen, VerifyCodeActivity.class)) != null);
        return Robolectric.buildActivity(VerifyCodeActivity.class, verify[0]).setup().get();
    }

    /** The latest screen of that kind the app started, skipping the others it started before. */
    private static Intent started(Activity from, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Drains the activity's started-for-result queue in order and returns the first entry
        // naming that class. Entries ahead of it are discarded. If nothing matches it returns
        // null, with the queue left empty.
        while ((next = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (screen.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    private static void enterCode(VerifyCodeActivity verify, String code) throws InterruptedException {
        ((EditText) verify.findViewById(R.id.verifyCodeView).findViewById(R.id.item_edittext)).setText(code);
        // The condition is already true, so waitFor skips its loop and only runs the main looper
        // once, letting the work queued by the typed text run.
        AppTestSupport.waitFor(() -> true);
    }

    /** Hands the verify screen's result back to the screen that opened it. */
    private static void returnResult(Activity caller, VerifyCodeActivity verify) throws InterruptedException {
        // The verify screen finishes itself once it accepts a code. Waiting for that makes sure
        // its result code and data are set.
        AppTestSupport.waitFor(verify::isFinishing);
        // verify.getIntent() is the same intent that started returned, which lets Robolectric
        // match it to the caller's pending request and deliver it as onActivityResult.
        Shadows.shadowOf(caller).receiveResult(verify.getIntent(), Shadows.shadowOf(verify).getResultCode(), Shadows.shadowOf(verify).getResultIntent());
        // Runs the caller's reaction to the result, such as finishing or updating its fields.
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void logInWithPhoneAndCodeAndAWrongCodeIsRefused() throws Exception {
        String phone = newPhone();
        UserLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(phone);
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        VerifyCodeActivity verify = sendCode(login, R.id.loginBtn);
        // The server keeps the code it sent, so the test reads it there instead of receiving an
        // SMS.
        String code = AppTestSupport.server().smsCode(phone);
        // One more than the real code, wrapped and padded to four digits. 0420 becomes 0421 and
        // 9999 becomes 0000, so it never matches.
        enterCode(verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // The wrong-code toast appears only after the server's reply comes back, hence the wait.
        AppTestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave nobody logged in.
        assertFalse(UserManager.INSTANCE.isLogin());

        ((VerificationCodeView) verify.findViewById(R.id.verifyCodeView)).clear();
        // three typed, then a paste of two more: the first four make the code
        enterCode(verify, code.substring(0, 3));
        // With code 1234 this types 123 and then 49. The trailing 9 is a fifth digit that must not
        // change the four-digit code.
        enterCode(verify, code.substring(3) + "9");
        returnResult(login, verify);
        assertTrue(login.isFinishing());
        // The login screen must end with result code 102 and the login_success extra set to true.
        // The default false makes a missing extra fail.
        assertEquals(102, Shadows.shadowOf(login).getResultCode());
        assertTrue(Shadows.shadowOf(login).getResultIntent().getBooleanExtra("login_success", false));
        // The logged-in user is the phone just used, and a non-empty token is stored.
        assertEquals(phone, UserManager.INSTANCE.getCurrentUser().getPhone());
        assertFalse(SpHelper.INSTANCE.getToken().isEmpty());
    }

    @Test
    public void aLoginShowsOnTheHomeFeedAndTheCourseScreenBeneath() throws Exception {
        String phone = newPhone();
        // Logs the phone in on the server directly and claims free course a1001 with that token.
        // The account owns the course before the app ever logs in.
        AppTestSupport.post("v1/course/free-get", "c_code=a1001", AppTestSupport.login(phone).getToken());
        // Clears only the app's local login, so the app starts logged out while the server still
        // knows the account.
        UserManager.INSTANCE.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        RecyclerView home = AppTestSupport.homeFeed(main);
        AppTestSupport.layOut(home);
        // The new-user coupon text is expected only while logged out.
        assertNotNull(AppTestSupport.findText(home, "注册领取新人优惠券"));
        Intent open = new Intent(main, AudioDetailsActivity.class).putExtra("params_id", "a1001");
        AudioDetailsActivity details = Robolectric.buildActivity(AudioDetailsActivity.class, open).setup().get();
        // Waits for the course details to load from the server before the buy button is tapped.
        AppTestSupport.waitFor(() -> details.getDetailsEntity() != null);
        AppTestSupport.nextTap();
        // Buying while logged out opens the login screen, built from the intent the details screen
        // started.
        details.findViewById(R.id.detailsBuyBtn).performClick();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next(details)).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(phone);
        VerifyCodeActivity verify = sendCode(login, R.id.loginBtn);
        enterCode(verify, AppTestSupport.server().smsCode(phone));
        returnResult(login, verify);
        // After login the details screen shows the purchased label (已购), since the account already
        // owns a1001.
        AppTestSupport.waitFor(() -> "已购".equals(AppTestSupport.text(details, R.id.detailsPrice)));
        // Lays the list out again on every poll. The feed refreshes asynchronously after login and
        // its rows exist as views only after layout. The wait ends once the coupon text is gone.
        AppTestSupport.waitFor(() -> {
            AppTestSupport.layOut(home);
            return AppTestSupport.findText(home, "注册领取新人优惠券") == null;
        });
    }

    @Test
    public void anInvalidPhoneCannotRequestACode() throws Exception {
        UserLoginActivity login = loginScreen();
        EditText account = login.findViewById(R.id.loginAccount);
        // Ten digits, a leading 2, and a letter inside eleven characters must each keep the button
        // disabled. The bad value is the assertion message, so a failure names it.
        for (String bad : new String[]{"1380000000", "23800000000", "1380000x000"}) {
            account.setText(bad);
            assertFalse(bad, login.findViewById(R.id.loginBtn).isEnabled());
        }
    }

    @Test
    public void thirdPartyLoginFailsCleanly() throws Exception {
        UserLoginActivity login = loginScreen();
        // No other apps are installed under Robolectric, so each third-party button only shows its
        // install-the-client toast. The screen stays open and nobody is logged in.
        login.findViewById(R.id.loginBtWeChat).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.loginByQQ).performClick();
        assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.INSTANCE.isLogin());
    }

    private static UserInfoActivity userInfo() throws Exception {
        // Only gives the profile screen when a user is logged in; each caller logs one in first.
        return fromMeHeader(UserInfoActivity.class);
    }

    @Test
    public void editNicknameSexAndBirthday() throws Exception {
        AppTestSupport.login(newPhone());
        UserInfoActivity info = userInfo();
        info.findViewById(R.id.user_nickname_rl).performClick();
        // The latest dialog is the nickname dialog the row click just showed.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.nickname_et)).setText("小河");
        nickname.findViewById(R.id.nickname_sure_tv).performClick();
        // The label changes only once the save's reply comes back, hence the wait before the
        // stored user is checked.
        AppTestSupport.waitFor(() -> "小河".equals(AppTestSupport.text(info, R.id.user_nickname_tv)));
        assertEquals("小河", UserManager.INSTANCE.getCurrentUser().getNickName());

        info.findViewById(R.id.user_sex_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_sex_woman).performClick();
        AppTestSupport.waitFor(() -> "女".equals(AppTestSupport.text(info, R.id.user_sex_tv)));
        // Picking the woman option shows 女 and stores sex as "2".
        assertEquals("2", UserManager.INSTANCE.getCurrentUser().getSex());

        info.findViewById(R.id.user_birthday_rl).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.timepicker)).updateDate(1990, 6, 15);
        picker.findViewById(R.id.tv_finish).performClick();
        AppTestSupport.waitFor(() -> "1990年07月15日".equals(AppTestSupport.text(info, R.id.user_birthday_tv)));
        assertEquals("1990年07月15日", UserManager.INSTANCE.getCurrentUser().getBirthday());
    }

    @Test
    public void pickCropAndUploadAnAvatar() throws Exception {
        AppTestSupport.login(newPhone());
        UserInfoActivity info = userInfo();
        // Tapping the photo row starts the picker chain that the loop below looks for.
        info.findViewById(R.id.user_photo_rl).performClick();
        java.io.File photo = new java.io.File(info.getExternalCacheDir(), "photo.jpg");
        // Puts 2048 bytes in the external cache, so the URI handed back as the picked photo names
        // a file that exists.
        java.nio.file.Files.write(photo.toPath(), new byte[2048]);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        // Skips any other screens started for result until the pick request. The pick is then
        // answered with the file's URI as its data.
        do {
            pick = Shadows.shadowOf(info).getNextStartedActivityForResult();
        } while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
        Shadows.shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        // The crop request must be the very next one after the pick result.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The app chooses where the crop is saved. The test writes a 48×36 PNG there, as a crop
        // app would, and answers with empty data so the app reads that file.
        android.net.Uri output = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 36, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new java.io.File(output.getPath()));
        Shadows.shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Waits for the upload to finish and the stored avatar address to contain /avatar/.
        AppTestSupport.waitFor(() -> UserManager.INSTANCE.getCurrentUser().getAvatar().contains("/avatar/"));
        waitForThePicture(info.findViewById(R.id.user_photo_iv));
        // A newly built main screen must show the same picture on its me tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTestSupport.launchIntent()).setup().get();
        main.findViewById(R.id.main_tab_own).performClick();
        waitForThePicture(main.findViewById(R.id.ownLogo));
    }

    /** The uploaded 4:3 picture in place of the square default head. */
    private static void waitForThePicture(android.widget.ImageView view) throws InterruptedException {
        // A 48×36 drawable passes because 48×3 and 36×4 are both 144. Any square drawable fails,
        // since 3w equals 4w only at zero width.
        AppTestSupport.waitFor(() -> view.getDrawable() != null
                && view.getDrawable().getIntrinsicWidth() * 3 == view.getDrawable().getIntrinsicHeight() * 4);
    }

    /** Changes the account's phone from the profile screen: the old phone's code, then the new one's. */
    private static void changePhone(UserInfoActivity info, String oldPhone, String newPhone) throws Exception {
        AppTestSupport.nextTap();
        info.findViewById(R.id.user_phone_number_rl).performClick();
        // The phone row must open the bind-or-logout screen with option_type 3. The default 0
        // makes a missing extra fail.
        Intent change = started(info, BindOrLogoutActivity.class);
        assertEquals(3, change.getIntExtra("option_type", 0));
        BindOrLogoutActivity phoneScreen = Robolectric.buildActivity(BindOrLogoutActivity.class, change).setup().get();
        // The field shows the bound phone masked. 13300000001 appears as 133****0001: the first
        // three digits, four stars, then the last four.
        assertEquals("已绑定手机号:" + oldPhone.substring(0, 3) + "****" + oldPhone.substring(7),
                ((EditText) phoneScreen.findViewById(R.id.blAccount)).getText().toString());
        // The first code goes to the old phone. Only after that result comes back does the same
        // field take the new number for a second code.
        VerifyCodeActivity check = sendCode(phoneScreen, R.id.blBtn);
        enterCode(check, AppTestSupport.server().smsCode(oldPhone));
        returnResult(phoneScreen, check);
        ((EditText) phoneScreen.findViewById(R.id.blAccount)).setText(newPhone);
        VerifyCodeActivity bind = sendCode(phoneScreen, R.id.blBtn);
        enterCode(bind, AppTestSupport.server().smsCode(newPhone));
        returnResult(phoneScreen, bind);
        // After the second code the screen finishes with result code 301.
        assertTrue(phoneScreen.isFinishing());
        assertEquals(301, Shadows.shadowOf(phoneScreen).getResultCode());
        // Delivers that result to the profile screen by hand, with the original intent so the
        // pending request matches. The profile then shows the new number masked the same way.
        Shadows.shadowOf(info).receiveResult(change, 301, Shadows.shadowOf(phoneScreen).getResultIntent());
        assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), AppTestSupport.text(info, R.id.user_phone_number_tv));
        assertEquals(newPhone, UserManager.INSTANCE.getCurrentUser().getPhone());
    }

    @Test
    public void changeThePhoneTwiceThenDeleteTheAccount() throws Exception {
        String oldPhone = newPhone();
        // Three numbers, so the second change starts from a phone that was itself bound by a
        // change.
        String secondPhone = newPhone();
        String newPhone = newPhone();
        AppTestSupport.login(oldPhone);
        UserInfoActivity info = userInfo();
        changePhone(info, oldPhone, secondPhone);
        changePhone(info, secondPhone, newPhone);

        AppTestSupport.nextTap();
        // The delete path goes through a notice screen. Its action button opens the bind-or-logout
        // screen, asserted below with option_type 2.
        info.findViewById(R.id.user_logout_tv).performClick();
        LogoutNoticeActivity notice = Robolectric.buildActivity(LogoutNoticeActivity.class, started(info, LogoutNoticeActivity.class)).setup().get();
        AppTestSupport.nextTap();
        notice.findViewById(R.id.logoutNoticeActionBtn).performClick();
        Intent delete = started(notice, BindOrLogoutActivity.class);
        assertEquals(2, delete.getIntExtra("option_type", 0));
        BindOrLogoutActivity deleteScreen = Robolectric.buildActivity(BindOrLogoutActivity.class, delete).setup().get();
        ((EditText) deleteScreen.findViewById(R.id.blAccount)).setText(newPhone);
        VerifyCodeActivity confirm = sendCode(deleteScreen, R.id.blBtn);
        enterCode(confirm, AppTestSupport.server().smsCode(newPhone));
        returnResult(deleteScreen, confirm);
        // Confirming with the new phone's code must end the delete screen with result code 302.
        assertEquals(302, Shadows.shadowOf(deleteScreen).getResultCode());
        // The deleted account's token must now be refused. The tickets call answers with the
        // please-log-in message (请先登录).
        assertEquals("请先登录", AppTestSupport.post("v1/user/tickets", "", UserManager.INSTANCE.getCurrentUser().getToken())
                .get("message").getAsString());
    }

    @Test
    public void logOut() throws Exception {
        AppTestSupport.login(newPhone());
        UserInfoActivity info = userInfo();
        // Quitting is local and immediate. The screen finishes and the user, login flag and stored
        // token are cleared without running the looper.
        info.findViewById(R.id.user_quit_tv).performClick();
        assertTrue(info.isFinishing());
        assertFalse(UserManager.INSTANCE.isLogin());
        assertTrue(SpHelper.INSTANCE.getToken().isEmpty());
        assertNull(UserManager.INSTANCE.getCurrentUser());
    }
}
