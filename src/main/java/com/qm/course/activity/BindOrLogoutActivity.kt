/*
 * Drives one of three phone flows chosen by the "option_type" extra: bind, logout or change phone.
 * onCreate sets up the title, button and account field for the mode, initStatus sets whether the
 * button starts enabled, and initListener wires input checks and the send button. A click loads
 * config, shows a captcha dialog when one is required, then asks the presenter to send a code; its
 * callback opens the verify screen with the stored phone, captcha and mode. That screen's result
 * comes back in onActivityResult, which either turns change-phone mode into bind mode or finishes
 * with a mode-specific result. mOptionType is mutable state read at every step, so its value when
 * each callback runs decides the outcome.
 */
package com.qm.course.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.qm.course.R
import com.qm.course.base.BaseMvpActivity
import com.qm.course.dialog.CaptchaDialog
import com.qm.course.entity.ConfigEntity
import com.qm.course.entity.UserEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.FormatHelper
import com.qm.course.helper.TYPE_TO_BIND
import com.qm.course.helper.TYPE_TO_CHANGE_PHONE
import com.qm.course.helper.TYPE_TO_LOGOUT
import com.qm.course.helper.removeLoading
import com.qm.course.helper.showLoadingDlg
import com.qm.course.helper.toVerifyActivity
import com.qm.course.helper.toast
import com.qm.course.mvp.LoginContract
import com.qm.course.mvp.present.LoginPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.mvp.model.ConfigLoader
import com.qm.library.utils.KeyboardUtils
import kotlinx.android.synthetic.main.qm_activity_bind_logout_phone.*

/**
 * 绑定或者注销手机号
 */
class BindOrLogoutActivity : BaseMvpActivity<LoginPresent>(), LoginContract.ILoginView {

    // Records the number and captcha of the last send request so onVerificationCodeSend can
    // forward them; only sendVerificationCode writes them.
    private var mPhone = ""
    private var mImgCode = ""
    // 1：绑定，2：注销，3：解绑
    private var mOptionType = TYPE_TO_BIND


    override fun getPresent(): LoginPresent {
        return LoginPresent(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_bind_logout_phone)
        // Falls back to bind mode when the extra is absent; a value matching none of the three
        // constants skips every branch below, and initStatus then enables the button with the
        // account area hidden.
        mOptionType = intent.getIntExtra("option_type", TYPE_TO_BIND)

        when (mOptionType) {
            TYPE_TO_BIND -> {
                blTitleBar.setTitle(getString(R.string.activity_bind_phone_title))
                blBtn.text = getString(R.string.bind_text)
                Handler(Looper.getMainLooper()).postDelayed({
                    blAccount.requestFocus()
                    blAccount.isFocusable = true
                }, 500)
            }
            TYPE_TO_LOGOUT -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    blAccount.requestFocus()
                    blAccount.isFocusable = true
                }, 500)
                blTitleBar.setTitle(getString(R.string.activity_logout_title))
                blBtn.text = getString(R.string.logout_text)
                blTips.text = getString(R.string.logout_tips)
                blTips.visibility = View.VISIBLE
            }
            TYPE_TO_CHANGE_PHONE -> {
                blTitleBar.setTitle(getString(R.string.activity_un_bind_phone_title))
                blBtn.text = getString(R.string.send_verify_code)
                val currentUser = UserManager.LoginManager.getUser()
                if (currentUser != null) {
                    val phone = currentUser.phone
                    if (phone.length > 7) {
                        // Replaces characters at indexes 3 to 6, e.g. 13812345678 becomes
                        // 138****5678; a number of 7 characters or fewer is not written, so the
                        // field stays empty.
                        val replaceRange = phone.replaceRange(3, 7, "****")
                        blAccount.setText("已绑定手机号:$replaceRange")
                    }
                    // The field is locked because this mode sends the stored user's number, not
                    // typed text.
                    blAccount.isEnabled = false
                    blAccount.isFocusable = false
                    blAccount.isFocusableInTouchMode = false
                }
            }
        }

        initStatus()
        initListener()

    }

    // Bind and logout start with the button disabled until onTextChanged sees a valid number; any
    // other mode hides the account area and enables the button at once, since nothing needs
    // typing.
    private fun initStatus() {
        // 初始时候，按钮不可用
        if (mOptionType == TYPE_TO_BIND || mOptionType == TYPE_TO_LOGOUT) {
            blAccountClearBtn.visibility = View.INVISIBLE
            blAccountArea.visibility = View.VISIBLE
            changeLoginEnable(false)
        } else {
            blAccountClearBtn.visibility = View.INVISIBLE
            blAccountArea.visibility = View.INVISIBLE
            changeLoginEnable(true)
        }
    }

    private fun initListener() {
        blTitleBar.setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
        blBtn.setOnClickListener {
            val account = blAccount.text.toString()
            // An empty field only shows the tip; in change-phone mode this happens when there was
            // no user or the stored number was too short to be written in onCreate.
            if (TextUtils.isEmpty(account)) {
                blTips.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // Change-phone mode sends the stored raw number, not the masked text in the field; a
            // missing user or phone becomes an empty string through the elvis.
            val input = if (mOptionType == TYPE_TO_CHANGE_PHONE) {
                val currentUser = UserManager.LoginManager.getUser()
                val phone = currentUser?.phone
                phone
            } else {
                account

            } ?: ""
            showLoadingDlg(this, getString(R.string.normal_request_desc))
            // Without a captcha the loading dialog stays up until the presenter reports back; with
            // one it is removed before the dialog opens, and a failed config load takes the
            // captcha path too.
            ConfigLoader().loadConfig(object : ConfigLoader.ConfigCallback {
                override fun onSuccess(config: ConfigEntity) {
                    if (config.isShowCaptcha()) {
                        removeLoading(this@BindOrLogoutActivity)
                        handleImageVFCodeDlg(input)
                    } else {
                        sendVerificationCode(input, "")
                    }
                }

                override fun onFailed() {
                    removeLoading(this@BindOrLogoutActivity)
                    handleImageVFCodeDlg(input)
                }

            })


        }
        blAccountClearBtn.setOnClickListener { blAccount.setText("") }
        blAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    blTips.visibility = View.VISIBLE
                    blAccountClearBtn.visibility = View.INVISIBLE

                } else {
                    blTips.visibility = View.INVISIBLE
                    blAccountClearBtn.visibility = View.VISIBLE

                }
                // Change-phone mode leaves the button as it is; other modes enable it only for
                // non-empty text that FormatHelper.checkPhoneNum accepts.
                if (mOptionType != TYPE_TO_CHANGE_PHONE) {
                    changeLoginEnable(!TextUtils.isEmpty(s) && FormatHelper.checkPhoneNum(s.toString()))
                }
            }

        })

    }

    private fun changeLoginEnable(enable: Boolean) {
        blBtn.isEnabled = enable
        if (enable) {
            blBtn.alpha = 1f
        } else {
            blBtn.alpha = 0.6f
        }
    }


    // Confirming sends the code with the typed captcha; dismissing or cancelling does nothing, so
    // the flow stops until the button is pressed again.
    private fun handleImageVFCodeDlg(phone: String) {
        CaptchaDialog(this, R.style.dialog).setOnCaptchaListener(object : CaptchaDialog.CaptchaListener {
            override fun onConfirm(captcha: String) {
                sendVerificationCode(phone, captcha)
            }

            override fun onDismiss() {

            }

            override fun onCancel() {
            }
        }).show()
        KeyboardUtils.showKeyboardDelayed(applicationContext)

    }

    // After the current number is verified this switches to bind mode and clears the field for a
    // new number, so the next press sends a code to the typed number with the bind mode. The
    // isDestroy check keeps views from being touched after the activity is gone.
    private fun onCheckPhoneSuccess() {
        if (isDestroy) {
            return
        }
        mOptionType = TYPE_TO_BIND
        blAccount.hint = getString(R.string.please_input_new_phone_number)
        blAccount.isEnabled = true
        blAccount.isFocusable = true
        blAccount.isFocusableInTouchMode = true
        blAccount.requestFocus()
        blAccount.setText("")
        blBtn.text = getString(R.string.sure_btn)
        blTips.text = getString(R.string.change_phone_tips)
        blTips.visibility = View.VISIBLE
        // Runs after mOptionType becomes TYPE_TO_BIND, so the button is disabled until a valid new
        // number is typed.
        initStatus()
        toast(R.string.phone_check_success)
    }

    // Sets a result that depends on the mode, then finishes: bind returns the typed number masked
    // as in onCreate with 301, logout a true flag with 302, change-phone an empty string with 303.
    // A change-phone flow that passed onCheckPhoneSuccess is already in bind mode here.
    private fun finishBack() {
        when (mOptionType) {
            TYPE_TO_BIND -> {
                val intent = Intent(this, UserInfoActivity::class.java)
                var replaceRange = blAccount.text.toString()
                if (replaceRange.length > 7) {
                    replaceRange = replaceRange.replaceRange(3, 7, "****")

                }
                intent.putExtra("result_bind_phone", replaceRange)
                setResult(301, intent)
            }

            TYPE_TO_LOGOUT -> {
                val intent = Intent(this, LogoutNoticeActivity::class.java)
                intent.putExtra("result_logout", true)
                setResult(302, intent)

            }

            TYPE_TO_CHANGE_PHONE -> {
                val intent = Intent(this, UserInfoActivity::class.java)
                intent.putExtra("result_bind_phone", "")
                setResult(303, intent)
            }

        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 手机号码验证页面返回的值
        if (requestCode == 304) {
            // 注销验证
            if (data?.getBooleanExtra("result_logout", false) == true) {
                finishBack()
            }
            // 手机号码验证
            if (data?.getBooleanExtra("result_check_phone", false) == true) {
                // The only outcome that keeps the activity open, reusing it to enter the new
                // number.
                onCheckPhoneSuccess()
            }
            // 绑定手机号验证
            if (data?.getBooleanExtra("result_bind_phone", false) == true) {
                finishBack()
            }

        }

    }

    // The captcha is an empty string when config says none is needed.
    private fun sendVerificationCode(phone: String, imgCode: String) {
        this.mPhone = phone
        this.mImgCode = imgCode
        presenter.sendVerificationCode(phone, imgCode)
    }

    // The verify screen opens even when tips is empty; only the toast depends on it. mOptionType
    // is read now, so after onCheckPhoneSuccess it carries the bind mode.
    override fun onVerificationCodeSend(tips: String?) {
        if (!TextUtils.isEmpty(tips)) {
            toast(getString(R.string.send_success))
        }
        removeLoading(this)

        toVerifyActivity(this, mPhone, mImgCode, mOptionType)
    }

    // Leaves the screen as it was so the user can retry; a blank tip falls back to the generic
    // failure text.
    override fun onVerificationCodeSendFailed(tips: String) {
        removeLoading(this)
        if (TextUtils.isEmpty(tips)) {
            toast(getString(R.string.send_failed))
        } else {
            toast(tips)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    // The contract's loading and error hooks stay empty because this screen shows and removes its
    // own loading dialog directly.
    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(errorType: Int, loadType: Int) {

    }

    override fun hideError() {

    }

    // Login callbacks of the shared contract are not used by this screen.
    override fun onLoginSuccess(userEntity: UserEntity) {

    }

    override fun onLoginFailed(tips: String) {

    }
}
