/*
 * Shows the signed-in user's profile and lets them edit nickname, sex, birthday and avatar, bind
 * or unbind a phone, bind WeChat, sign out, or start account deletion. One shared UserEntity,
 * mUser, is read to fill the views and edited in place by the dialogs and pickers. The edit is
 * then sent through the presenter, and the presenter's callbacks either save it with the DAO or
 * reload it from storage. Results from other screens (phone binding, logout notice, photo picking,
 * the share SDK) all come back through onActivityResult.
 */
package com.qm.course.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.course.base.BaseMvpActivity
import com.qm.course.dialog.NickNameDialog
import com.qm.course.dialog.SexDialog
import com.qm.course.entity.UserEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.removeLoading
import com.qm.course.helper.showLoadingDlg
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toBindPhoneActivity
import com.qm.course.helper.toLoginActivity
import com.qm.course.helper.toLogoutNoticeActivity
import com.qm.course.helper.toUnBindPhoneActivity
import com.qm.course.helper.toast
import com.qm.course.mvp.UserInfoContract
import com.qm.course.mvp.present.UserInfoPresent
import com.qm.course.widget.QmTitleBar
import com.qm.library.cache.ImageLoader
import com.qm.library.utils.TimeUtils
import com.qm.library.utils.log.Logger
import com.qm.library.widget.PickerView.CustomListener
import com.qm.library.widget.PickerView.TimePickerView
import com.qm.library.widget.TakePhotoHelper
import com.qm.library.widget.photo.CropParams
import com.qm.library.widget.photo.PhotoResultHandler
import com.qm.library.widget.photo.TakePhotoCallback
import kotlinx.android.synthetic.main.qm_activity_user_info.*
import java.io.File
import java.util.Calendar
import java.util.Date

class UserInfoActivity : BaseMvpActivity<UserInfoPresent>(), View.OnClickListener, UserInfoContract.IUserInfoView {

    /**
     * One request code covers the bind-phone, unbind-phone and logout-notice screens;
     * onActivityResult tells their results apart by result code (301/303 phone changed, 302
     * logout).
     */
    private val BIND_LOGOUT_CODE = 321
    private var takePhotoHelper = TakePhotoHelper()
    /**
     * Kept as a field so the custom layout's finish and cancel buttons can reach the picker that
     * is being built; a new picker is built on each birthday click.
     */
    private var pvCustomTime: TimePickerView? = null
    /**
     * Read once when the activity is constructed. Every handler below shares this one instance and
     * edits it in place, so the success and failure callbacks decide whether those edits are saved
     * or discarded.
     */
    private var mUser : UserEntity? = UserManager.getCurrentUser()

    override fun getPresent(): UserInfoPresent {
        return UserInfoPresent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_user_info)
        userTitleBar.setTitle(getString(R.string.user_info_title))

        // With no signed-in user the activity finishes, but initListener and the visit event below
        // still run because they sit outside the else.
        if (mUser == null) {
            toLoginActivity(this)
            finish()
        } else {
            fillUserInfo()
        }
        initListener()
        tjEvent(R.string.tj_visits_user_info)
    }

    /**
     * Redraws every profile row from mUser. It uses !! and therefore must only run once mUser is
     * non-null.
     */
    private fun fillUserInfo() {
        val user = mUser!!
        user_nickname_tv.text = user.nickName

        if (TextUtils.isEmpty(user.birthday)) {
            user_birthday_tv.text = getString(R.string.unknown)
        } else {
            user_birthday_tv.text  = user.birthday
        }
        if (TextUtils.isEmpty(user.phone)) {
            user_phone_number_tv.text = getString(R.string.user_info_unbind_txt)
        } else {
            var phone: String = user.phone
            // Mask the middle digits of the phone number
            if (phone.length > 7) {
                // For example, "13812345678" becomes "138****5678"; numbers of seven digits or
                // fewer are shown unmasked.
                phone = phone.replaceRange(3, 7, "****")
            }
            user_phone_number_tv.text = phone
        }

        if (user.isWxBind) {
            user_wechat_tv.text = getString(R.string.user_info_already_bind_txt)
            user_wechat_tv.setCompoundDrawables(null, null, null, null)
        } else {
            user_wechat_tv.text = getString(R.string.user_info_unbind_txt)
        }

        if (!TextUtils.isEmpty(user.avatar)) {
            ImageLoader.loadImage(this, user.avatar, user_photo_iv, R.drawable.qm_img_head_default)
        } else {
            user_photo_iv.setImageResource(R.drawable.qm_img_head_default)
        }

        // Any sex value other than "0", "1" or "2" leaves the text view unchanged.
        when (user.sex) {
            "0" -> {
                user_sex_tv.setText(R.string.unknown)
            }
            "1" -> {
                user_sex_tv.setText(R.string.man)
            }
            "2" -> {
                user_sex_tv.setText(R.string.woman)
            }
        }
    }

    private fun initListener() {
        user_photo_rl.setOnClickListener(this)
        user_nickname_rl.setOnClickListener(this)
        user_sex_rl.setOnClickListener(this)
        user_birthday_rl.setOnClickListener(this)
        user_phone_number_rl.setOnClickListener(this)
        user_wechat_rl.setOnClickListener(this)
        user_quit_tv.setOnClickListener(this)
        user_logout_tv.setOnClickListener(this)

        userTitleBar.setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.user_photo_rl -> {
                    // The picked or cropped image comes back through onActivityResult, where
                    // PhotoResultHandler passes its Uri to uploadPic.
                    takePhotoHelper.openPicker(this, true, false, false, 300, 300, 1, 1)
                    tjEvent(R.string.tj_click_user_avatar)
                }
                R.id.user_nickname_rl -> {
                    handleNicknameDialog()
                    tjEvent(R.string.tj_click_user_nickname)
                }
                R.id.user_sex_rl -> {
                    handleSexDialog()
                    tjEvent(R.string.tj_click_user_sex)
                }
                R.id.user_birthday_rl -> {
                    handleBirthdayDialog()
                    tjEvent(R.string.tj_click_user_age)
                }
                R.id.user_phone_number_rl -> {
                    // The same row opens either the bind or the unbind screen, depending on
                    // whether a phone is stored; both report back under BIND_LOGOUT_CODE.
                    if (TextUtils.isEmpty(mUser!!.phone)) {
                        toBindPhoneActivity(this, BIND_LOGOUT_CODE)
                        tjEvent(R.string.tj_click_user_bind_phone)
                    } else {
                        tjEvent(R.string.tj_click_user_unbind_phone)
                        toUnBindPhoneActivity(this, BIND_LOGOUT_CODE)
                    }
                }
                R.id.user_wechat_rl -> {
                    val user: UserEntity = mUser!!

                    // Once WeChat is bound the row does nothing; the bind result arrives in
                    // onBindThirdSuccess and the SDK's activity result is forwarded in
                    // onActivityResult.
                    if (!user.isWxBind) {
                        presenter.doBindThird(this, SHARE_MEDIA.WEIXIN)
                        tjEvent(R.string.tj_click_user_bind_wx)
                    }
                }
                R.id.user_quit_tv -> {
                    // Signing out clears the stored user, sends the close broadcast so listeners
                    // can react, and then finishes.
                    UserManager.logout()
                    sendBroadcast(Intent("com.qm.music.logout.close.notify"))
                    tjEvent(R.string.tj_click_user_quit_login)
                    finish()
                }
                R.id.user_logout_tv -> {
                    // The third argument tells the notice screen whether a phone is bound; a
                    // confirmed logout comes back as result 302.
                    toLogoutNoticeActivity(this, BIND_LOGOUT_CODE, !TextUtils.isEmpty(mUser!!.phone))
                    tjEvent(R.string.tj_click_user_logout_account)
                }
            }
        }
    }

    private fun handleNicknameDialog() {
        NickNameDialog(this).setNickName(mUser!!.nickName).setActionListener(object : NickNameDialog.OnActionListener {
            override fun cancel() {
            }

            override fun onSure(nickname: String) {
                mUser!!.nickName = nickname
                // The local copy changes before the request. It is written to the DAO only in
                // onUpdateSuccess; a failed update reloads it from storage.
                presenter.doUpdateUser("wx_nickname" ,nickname)
            }
        }).show()
    }

    private fun handleSexDialog() {
        SexDialog(this).setSex(mUser!!.sex).setActionListener(object : SexDialog.OnActionListener {
            override fun cancel() {
            }

            override fun onSex(sex: String) {
                // As with the nickname, the choice is written to mUser before the request, and
                // only onUpdateSuccess saves it.
                mUser!!.sex = sex
                presenter.doUpdateUser("sex" ,sex)
            }
        }).show()
    }

    private fun handleBirthdayDialog() {
        // Keeps the soft keyboard hidden while the wheel picker is open.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Starts the wheel at today. It becomes the stored birthday when one parses, or 15 July
        // 1990 (month 6 is July, since Calendar months count from zero) when none is stored.
        var startDay = Calendar.getInstance()
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser?.birthday)) {
                val birthday = mUser?.birthday ?: ""
                // For example, "1995-03-08" gives year 1995, month index 2 and day 8. If there are
                // fewer than three parts or a part is not a number, the exception is caught before
                // set runs, so startDay stays at today.
                val dateParts = birthday.split("-")
                if (dateParts.isNotEmpty()) {
                    try {
                        // Stored month is 1-based, Calendar's month is 0-based
                        startDay.set(dateParts[0].toInt(), (if (dateParts[1].toInt() > 0) dateParts[1].toInt() - 1 else dateParts[1].toInt()), dateParts[2].toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                startDay[1990, 6] = 15
            }
        } else {
            startDay[1990, 6] = 15
        }
        val minDay = Calendar.getInstance()
        // Lower bound of the selectable range; the upper bound passed to setRangeDate is the
        // current moment, so future dates cannot be picked.
        minDay.set(1917, 1, 1)
        pvCustomTime = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // The selected date is formatted, stored on mUser and sent as the new birthday;
                // the saved format is what the parser above splits on "-".
                val birthday: String = TimeUtils.formatChineseDate(java.sql.Date(date.time))
                mUser!!.birthday = birthday

                presenter.doUpdateUser("birthday" ,birthday)
            }
        }).setLineSpacingMultiplier(2f).setTextColorCenter(Color.parseColor("#222222"))
                .setTextColorOut(Color.parseColor("#666666")).setDate(startDay).setRangeDate(minDay, Calendar.getInstance()).setLayoutRes(R.layout.qm_dialog_user_pickerview, object : CustomListener {
                    override fun customLayout(v: View) {
                        val finishView = v.findViewById<TextView>(R.id.tv_finish)
                        val cancelView = v.findViewById<TextView>(R.id.tv_cancel)
                        finishView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // returnData delivers the wheel's current date to onTimeSelect, so
                                // confirming triggers the update; cancel only dismisses.
                                pvCustomTime?.returnData()
                                pvCustomTime?.dismiss()
                            }
                        })
                        cancelView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                pvCustomTime?.dismiss()
                            }
                        })
                    }
                }).setType(booleanArrayOf(true, true, true, false, false, false)).isCyclic(false).setDividerColor(Color.parseColor("#E5E5E5"))
                .build()
        pvCustomTime?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the share SDK so the WeChat authorisation started by
        // doBindThird can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == BIND_LOGOUT_CODE) {
            when (resultCode) {
                301, 303 -> {
                    // The phone row is set from the returned extra; mUser is then read again from
                    // UserManager and all rows are redrawn from that copy.
                    var phone: String? = data?.getStringExtra("result_bind_phone")

                    if (TextUtils.isEmpty(phone)) {
                        user_phone_number_tv.text = getString(R.string.user_info_unbind_txt)
                    } else {
                        user_phone_number_tv.text = phone?: "";
                    }
                    mUser!!.phone = phone
                    mUser = UserManager.getCurrentUser()
                    fillUserInfo()
                }
                302 -> {
                    if (data?.getBooleanExtra("result_logout", false) == true) {
                        // Reuses the sign-out click path so confirmed account deletion clears the
                        // user, broadcasts and finishes as a normal sign-out does.
                        user_quit_tv.performClick()
                    }
                }
            }
        }
        // Runs for every request code; the handler uses requestCode and takePhotoHelper's crop
        // parameters to decide whether this is a picker result, and it may start a crop activity
        // through startActivityForResultIntent.
        PhotoResultHandler.handle(object : TakePhotoCallback {
            override fun getCropParams(): CropParams {
                return takePhotoHelper.mCropParams
            }

            override fun onPickUri(uri: Uri) {
                uploadPic(uri)
            }

            override fun onCropUri(uri: Uri) {
                uploadPic(uri)
            }

            override fun startActivityForResultIntent(intent: Intent, requestCode: Int) {
                startActivityForResult(intent, requestCode)
            }

            override fun onFailed(message: String) {

            }

            override fun onCancel() {
            }

        }, requestCode, resultCode, data)
    }

    fun uploadPic(uri: Uri) {
        // Builds the file from the Uri's path only, so it expects a file-backed Uri.
        val file = File(uri.path)
        // The limit is 512000 bytes; a larger image is rejected with a toast and never uploaded.
        if (file.length() > 500 * 1024) {
            toast(getString(R.string.user_info_upload_image_too_large));
            return
        }
        presenter.uploadPic(file)
    }

    override fun onUpdateSuccess() {
        // Saves the edited mUser before the destroyed check, so the change is kept even if the
        // screen has already closed; only the redraw and toast are skipped.
        QmApp.daoSession.getUserEntityDao().update(mUser)
        if (isDestroy) {
            return
        }
        fillUserInfo()
        toast(R.string.user_info_update_success)
    }

    override fun onBindThirdSuccess(platform: SHARE_MEDIA) {
        // Only WeChat is handled; a result for any other platform changes nothing.
        when(platform) {
            SHARE_MEDIA.WEIXIN -> {
                user_wechat_tv.text = getString(R.string.user_info_already_bind_txt)
                mUser!!.bindWx()
                QmApp.daoSession.getUserEntityDao().update(mUser)
            }
        }
    }

    override fun onUploadPicSuccess(avatar: String) {
        // Returns before saving, so an avatar upload that finishes after the activity is destroyed
        // is not written to mUser or the DAO.
        if (isDestroy) {
            return
        }
        if (!TextUtils.isEmpty(avatar)) {
            Logger.errorDefaultTag("upload avatar: " + avatar);
            ImageLoader.loadImage(this, avatar, user_photo_iv, R.drawable.qm_img_head_default)
            mUser?.avatar = avatar
            QmApp.daoSession.getUserEntityDao().update(mUser)
        } else {
            user_photo_iv.setImageResource(R.drawable.qm_img_head_default)
        }
    }

    override fun onUpdateFailed(tips: String) {
        // Reloads mUser from the DAO, undoing the in-place edit made before the request. The rows
        // are not redrawn here, so they keep showing their current text.
        mUser?.let { QmApp.daoSession.getUserEntityDao().refresh(it) }
        if (TextUtils.isEmpty(tips)) {
            toast(R.string.user_info_update_failed)
        } else {
            toast(tips)
        }
    }

    /**
     * Both loading callbacks skip their dialog work once the activity is destroyed, since the
     * presenter may call them after the screen has closed.
     */
    override fun showLoading() {
        if (isDestroy) {
            return
        }
        showLoadingDlg(this, getString(R.string.user_info_update_loading_tips))
    }

    override fun hideLoading() {
        if (isDestroy) {
            return
        }
        removeLoading(this)
    }

    override fun showError(errorType: Int, loadType: Int) {
    }

    override fun hideError() {
    }
}
