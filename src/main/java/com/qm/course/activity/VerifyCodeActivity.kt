/*
 * Reads the phone, an image captcha and option_type from the intent, then sends the typed SMS code
 * to LoginPresent for login or to BindLogoutPresent for binding, account removal or checking the
 * current phone. Both presenters report back into this activity. Each success finishes with
 * RESULT_OK and a true extra whose key names the action, and only login also saves the user. Every
 * failure ends in the same toast, falling back to a default message when the tips are empty.
 * bindPresent follows the lifecycle as an observer added in onCreate and removed in onDestroy.
 */
package com.qm.course.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.qm.course.R
import com.qm.course.base.BaseMvpActivity
import com.qm.course.dialog.CaptchaDialog
import com.qm.course.entity.UserEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.TYPE_TO_BIND
import com.qm.course.helper.TYPE_TO_LOGOUT
import com.qm.course.helper.removeLoading
import com.qm.course.helper.showLoadingDlg
import com.qm.course.helper.toast
import com.qm.course.mvp.BindOrLogoutContract
import com.qm.course.mvp.LoginContract
import com.qm.course.mvp.present.BindLogoutPresent
import com.qm.course.mvp.present.LoginPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.widget.VerificationCodeView

/**
 * 输入短信验证码：option_type 0 登录；1 绑定手机号；2 注销账号；3 验证原手机号（更换前）
 */
class VerifyCodeActivity : BaseMvpActivity<LoginPresent>(), LoginContract.ILoginView, BindOrLogoutContract.IBindLogoutView {
    private var phone = ""
    /**
     * Empty when the first code was sent without an image captcha; in that case resending asks for
     * none.
     */
    private var imgCode = ""
    private var optionType = 0
    /**
     * Created together with the activity, but it observes the lifecycle only between onCreate and
     * onDestroy.
     */
    private val bindPresent = BindLogoutPresent(this)

    override fun getPresent(): LoginPresent = LoginPresent(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_verify_code)
        lifecycle.addObserver(bindPresent)
        phone = intent.getStringExtra("params_verify_phone") ?: ""
        imgCode = intent.getStringExtra("params_img_code") ?: ""
        optionType = intent.getIntExtra("option_type", 0)
        findViewById<QmTitleBar>(R.id.verifyTitleBar).apply {
            setTitle("输入验证码")
            setActionListener(object : QmTitleBar.ActionListener {
                override fun onBackClick() {
                    finish()
                }
            })
        }
        findViewById<TextView>(R.id.verifyPhoneTips).text = "验证码已发送至 $phone"
        findViewById<TextView>(R.id.verifyResend).apply {
            text = getString(R.string.send_verify_code)
            setOnClickListener { resend() }
        }
        findViewById<VerificationCodeView>(R.id.verifyCodeView).setInputCompleteListener(object : VerificationCodeView.InputListener {
            override fun onInputComplete(code: String) {
                // Fires once every code cell is filled; a rejected code only shows a toast, so the
                // user can change the code and submit again.
                submit(code)
            }

            override fun onDelete(isEmpty: Boolean) {}
        })
    }

    /** 重新发送：首次发送用了图形验证码时，先取一张新的 */
    private fun resend() {
        // Without an image captcha the code is resent at once with an empty captcha.
        if (imgCode.isEmpty()) return presenter.sendVerificationCode(phone, "")
        CaptchaDialog(this, R.style.dialog).setOnCaptchaListener(object : CaptchaDialog.CaptchaListener {
            override fun onCancel() {}

            override fun onClose() {}

            override fun onConfirm(captcha: String) {
                // Storing the new captcha keeps imgCode non-empty, so each later resend asks for a
                // captcha again.
                imgCode = captcha
                presenter.sendVerificationCode(phone, captcha)
            }
        }).show()
    }

    override fun onDestroy() {
        lifecycle.removeObserver(bindPresent)
        super.onDestroy()
    }

    fun submit(code: String) {
        when (optionType) {
            0 -> presenter.doLogin(phone, code)
            TYPE_TO_BIND -> bindPresent.doBind(phone, code)
            TYPE_TO_LOGOUT -> bindPresent.doLogout(phone, code)
            else -> bindPresent.checkPhoneBeforeChange(phone, code)
        }
    }

    private fun finishWith(key: String) {
        // The caller tells outcomes apart by the extra key: login_success, result_bind_phone,
        // result_logout or result_check_phone, each set to true.
        setResult(RESULT_OK, Intent().putExtra(key, true))
        finish()
    }

    // ---- login (option 0)
    override fun onLoginSuccess(userEntity: UserEntity) {
        UserManager.LoginManager.saveUser(userEntity)
        finishWith("login_success")
    }

    override fun onLoginFailed(tips: String) {
        toast(if (tips.isEmpty()) getString(R.string.login_failed) else tips)
    }

    override fun onVerificationCodeSend(tips: String?) {
        toast(getString(R.string.send_success))
    }

    override fun onVerificationCodeSendFailed(tips: String) {
        toast(if (tips.isEmpty()) getString(R.string.send_failed) else tips)
    }

    override fun showLoading() {
        showLoadingDlg(this, getString(R.string.normal_request_desc))
    }

    override fun hideLoading() {
        removeLoading(this)
    }

    override fun dismissLoading() = hideLoading()

    override fun showError(errorType: Int, loadType: Int) {}

    override fun hideError() {}

    // ---- bind, logout, check (options 1-3)
    override fun onRequestSuccess() {}

    override fun onError(errorType: Int, loadType: Int) {
        // Errors from the bind presenter only remove the loading dialog; no message is shown here.
        removeLoading(this)
    }

    override fun onCheckPhoneSuccess(entity: UserEntity?) {
        finishWith("result_check_phone")
    }

    override fun checkPhoneFailed(tips: String) = onLoginFailed(tips)

    override fun onBindSuccess() {
        finishWith("result_bind_phone")
    }

    override fun bindFailed(tips: String) = onLoginFailed(tips)

    override fun onLogoutSuccess() {
        finishWith("result_logout")
    }

    override fun logoutFailed(tips: String) = onLoginFailed(tips)
}
