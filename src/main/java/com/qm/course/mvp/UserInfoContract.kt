/*
 * Contracts for editing the profile, uploading an avatar and binding a third-party platform.
 */
package com.qm.course.mvp

import android.app.Activity
import com.qm.library.mvp.contract.IBaseView
import com.qm.library.mvp.present.IPresent
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File

/**
 * 个人资料
 */
interface UserInfoContract {

    interface IUserInfoView : IBaseView {
        fun onUpdateSuccess()

        fun onBindThirdSuccess(platform: SHARE_MEDIA)

        fun onUploadPicSuccess(avatar: String)

        fun onUpdateFailed(tips: String)
    }

    abstract class IUserInfoPresent : IPresent() {
        abstract fun doUpdateUser(key: String, value: String)

        /**
         * Takes a whole ordered map of fields plus the platform, while doUpdateUser sends a single
         * key and value.
         */
        abstract fun doUpdateUserOther(params: LinkedHashMap<String, String>, platform: SHARE_MEDIA)

        abstract fun uploadPic(file: File)

        abstract fun doBindThird(activity: Activity, type: SHARE_MEDIA)
    }

    interface IUserInfoCallback {
        fun onSuccess()

        fun onFailed(tips: String)

        /**
         * avatar is the value from the upload reply, or an empty string when that value is null.
         */
        fun onUploadSuccess(avatar: String)
    }
}
