/*
 * Handles sign-in by phone number with a texted code, or by WeChat or QQ, through LoginPresent.
 * The login button is enabled only while the account field passes FormatHelper.checkPhoneNum.
 * Pressing it loads the remote config, which decides whether an image captcha is asked first.
 * sendCodeFor then stores the phone and captcha and asks the presenter to send the code. On
 * success, onVerificationCodeSend passes the stored values to toVerifyActivity. A login confirmed
 * by the presenter, or by a result for request 304 carrying login_success, ends in doLoginSuccess,
 * which sets the result, posts events and finishes.
 */
package com.qm.course.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.base.BaseMvpActivity
import com.qm.course.dialog.CaptchaDialog
import com.qm.course.entity.ConfigEntity
import com.qm.course.entity.UserEntity
import com.qm.course.event.LoginSuccessEvent
import com.qm.course.event.MainRefreshEvent
import com.qm.course.greendao.UserManager
import com.qm.course.helper.FormatHelper
import com.qm.course.helper.removeLoading
import com.qm.course.helper.showLoadingDlg
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVerifyActivity
import com.qm.course.helper.toast
import com.qm.course.mvp.LoginContract
import com.qm.course.mvp.present.LoginPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.mvp.model.ConfigLoader
import com.qm.library.utils.KeyboardUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus

/**
 * 登陆页面
 */

class UserLoginActivity : BaseMvpActivity<LoginPresent>(), LoginContract.ILoginView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_login)
        initView()
        initListener()
        tjEvent(R.string.tj_visit_user_login)
    }

    /**
     * Last phone and captcha given to sendCodeFor. onVerificationCodeSend reads them to start the
     * next screen, so they are set before the presenter is called.
     */
    private var phone = ""
    private var imgCode = ""

    fun initView() {
        // When true, only phone login is offered: the third-party options and tips are hidden, and
        // the account field takes focus with the keyboard.
        val phoneLogin = intent.getBooleanExtra("phone_login", false)
        findViewById<QmTitleBar>(R.id.loginTitleBar).run {
            setTitle(getString(R.string.activity_login_title))
        }

        if (phoneLogin) {//使用手机号直接登陆
            findViewById<LinearLayout>(R.id.loginThirdTips).visibility = View.GONE
            findViewById<LinearLayout>(R.id.loginThird).visibility = View.GONE
            findViewById<LinearLayout>(R.id.loginBottomTips).visibility = View.GONE
            findViewById<EditText>(R.id.loginAccount).requestFocus()
            KeyboardUtils.showKeyboardDelayed(this)
        }
        // The button starts disabled, and only the account field's watcher enables it.
        changeLoginEnable(false)
    }



    private fun initListener() {
        findViewById<QmTitleBar>(R.id.loginTitleBar).run {
            setActionListener(object : QmTitleBar.ActionListener {
                override fun onBackClick() {
                    finish()
                }
            })
        }
        findViewById<ImageView>(R.id.loginBtWeChat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.doThirdLogin(this@UserLoginActivity, SHARE_MEDIA.WEIXIN)
                tjEvent(R.string.tj_click_user_login_by_wx)
            }
        })

        findViewById<ImageView>(R.id.loginByQQ).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.doThirdLogin(this@UserLoginActivity, SHARE_MEDIA.QQ)
                tjEvent(R.string.tj_click_user_login_by_qq)
            }
        })

        findViewById<TextView>(R.id.loginBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val account = findViewById<EditText>(R.id.loginAccount).text.toString()
                // An empty field does nothing here.
                if (TextUtils.isEmpty(account)) {
                    return
                }
                showLoading()
                // The loading dialog covers the config request and is removed in both callbacks
                // before the captcha or the send. If the config fails to load, the captcha is
                // still shown. So the captcha is skipped only when the config turns it off, and
                // then an empty captcha string is sent.
                ConfigLoader().loadConfig(object : ConfigLoader.ConfigCallback {
                    override fun onSuccess(config: ConfigEntity) {
                        hideLoading()
                        if (config.isShowCaptcha()) {
                            showCaptchaFor(account)
                        } else {
                            sendCodeFor(account, "")
                        }
                    }

                    override fun onFailed() {
                        hideLoading()
                        showCaptchaFor(account)
                    }

                })
            }
        })

        findViewById<EditText>(R.id.loginAccount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    // INVISIBLE rather than GONE keeps the clear button's space, so the field does
                    // not shift as text appears.
                    findViewById<ImageView>(R.id.loginAccountClearBtn).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.loginAccountClearBtn).visibility = View.VISIBLE
                }
                // Emptying the field, or typing a number that fails checkPhoneNum, disables the
                // button again.
                changeLoginEnable(!TextUtils.isEmpty(s) && FormatHelper.checkPhoneNum(s.toString()))
            }
        })

        findViewById<ImageView>(R.id.loginAccountClearBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.loginAccount).setText("")
            }
        })
        findViewById<TextView>(R.id.tv_login_agreement).setOnClickListener {
            toWebViewActivity(this,"https://course.example/appweb/article/user-service-agreement")
        }
    }

    /**
     * A disabled button is drawn at 60% opacity and an enabled one at full opacity.
     */
    private fun changeLoginEnable(enable: Boolean) {
        findViewById<TextView>(R.id.loginBtn).setEnabled(enable)
        if (enable) {
            findViewById<TextView>(R.id.loginBtn).setAlpha(1f)
        } else {
            findViewById<TextView>(R.id.loginBtn).setAlpha(0.6f)
        }
    }




    override fun onResume() {
        super.onResume()
        // Removes any loading dialog still up when the activity comes back to the front.
        removeLoading(this)
    }




    private fun showCaptchaFor(phone: String) {

        // Cancel and close do nothing and leave the user here. Only confirm passes the typed
        // captcha to sendCodeFor, together with the phone captured when the button was pressed.
        CaptchaDialog(this, R.style.dialog).setOnCaptchaListener(object : CaptchaDialog.CaptchaListener {
            override fun onCancel() {

            }

            override fun onClose() {

            }

            override fun onConfirm(captcha: String) {
                sendCodeFor(phone, captcha)
            }
        }).show()
        // Called after show(), so the keyboard request comes once the captcha dialog is on screen.
        KeyboardUtils.showKeyboardDelayed(applicationContext)

    }

    private fun sendCodeFor(phone: String, imgCode: String) {
        this.phone = phone
        this.imgCode = imgCode
        presenter.sendVerificationCode(phone, imgCode)
    }

    /**
     * 验证码发送成功
     *
     * @param tips 提示
     */
    override fun onVerificationCodeSend(tips: String?) {
        // tips only decides whether a toast appears, and the toast shows the app's own success
        // text instead. Navigation happens either way, using the phone and imgCode stored by
        // sendCodeFor.
        if (!TextUtils.isEmpty(tips)) {
            toast(getString(R.string.send_success))
        }
        toVerifyActivity(this@UserLoginActivity, phone, imgCode, 0);
        removeLoading(this@UserLoginActivity)
    }

    /**
     * 验证码发送失败
     *
     * @param tips 提示
     */
    override fun onVerificationCodeSendFailed(tips: String) {
        // Falls back to a generic failure text when the presenter gives no message.
        if (TextUtils.isEmpty(tips)) {
            toast(getString(R.string.send_failed))
        } else {
            toast(tips)
        }
        removeLoading(this@UserLoginActivity)
    }

    /**
     * 保存登陆信息
     *
     * @param userEntity 用户信息
     */
    override fun onLoginSuccess(userEntity: UserEntity) {
        // The user is saved before doLoginSuccess posts its events, so the stored user is already
        // in place when they go out.
        UserManager.LoginManager.saveUser(userEntity)
        doLoginSuccess()
    }

    private fun doLoginSuccess() {
        // The caller gets result code 102 with login_success set to true. LoginSuccessEvent and
        // MainRefreshEvent go out on the default EventBus before the activity finishes.
        var intent = Intent()
        intent.putExtra("login_success", true)
        setResult(102, intent)
        EventBus.getDefault().post(LoginSuccessEvent())
        EventBus.getDefault().post(MainRefreshEvent())
        finish()
    }

    /**
     * 登陆失败
     *
     * @param tips 提示
     */
    override fun onLoginFailed(tips: String) {
        if (TextUtils.isEmpty(tips)) {
            toast(getString(R.string.login_failed))
        } else {
            toast(tips)
        }
    }

    /**
     * 显示
     */
    override fun showLoading() {
        showLoadingDlg(this@UserLoginActivity, getString(R.string.normal_request_desc))
    }


    /**
     * 隐藏
     */
    override fun hideLoading() {
        removeLoading(this@UserLoginActivity)
    }


    /**
     * 显示错误布局
     *
     * @param errorType
     */
    override fun showError(errorType: Int, loadType: Int) {
    }


    /**
     * 隐藏错误布局
     */
    override fun hideError() {

    }

    override fun getPresent(): LoginPresent {
        return LoginPresent(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the Umeng share API, which the WeChat and QQ logins started
        // by doThirdLogin use.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

        // Null data or a missing extra counts as false. A match finishes the login here without
        // saving a user in this class.
        if (requestCode == 304 && (data?.getBooleanExtra("login_success", false) ?: false)) {
            doLoginSuccess()
        }
    }
}
