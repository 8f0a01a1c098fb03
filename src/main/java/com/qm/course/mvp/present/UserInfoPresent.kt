/*
 * Drives the user-profile screen: updating one profile field, binding a QQ or WeChat account, and
 * uploading an avatar. Each network action returns silently when checkNet() fails, otherwise shows
 * loading and calls LoginModel with an IUserInfoCallback. That callback drops the reply when
 * isViewDetached() is true, and otherwise dismisses loading and reports success or failure to the
 * optional view. Binding runs in two stages: doBindThird gets the platform profile through
 * UMShareAPI, then feeds it into doUpdateUserOther, which posts it to the bind endpoint.
 */
package com.qm.course.mvp.present

import android.app.Activity
import android.text.TextUtils
import com.qm.course.R
import com.qm.course.app.QmApp
import com.qm.course.helper.KtParams
import com.qm.course.helper.checkNet
import com.qm.course.helper.showLoadingDlg
import com.qm.course.mvp.UserInfoContract
import com.qm.course.mvp.model.LoginModel
import com.qm.library.utils.ToastUtils
import com.qm.library.utils.log.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * The view is nullable, so every view call uses a safe call and does nothing when it is null.
 */
class UserInfoPresent(val view: UserInfoContract.IUserInfoView?) : UserInfoContract.IUserInfoPresent() {


    private val model = LoginModel()

    /**
     * Sends one field change as a key/value pair; for example key "k" and value "v" become the map
     * {key=k, value=v}. Only onSuccess and onFailed act; the upload handler is empty.
     */
    override fun doUpdateUser(key: String, value: String) {
        if (!checkNet()) return
        val params: LinkedHashMap<String, String> = KtParams().add("key", key).add("value", value).build()
        view?.showLoading()
        model.updateUserInfo("v1/user/update-info", params, object : UserInfoContract.IUserInfoCallback {
            override fun onSuccess() {
                if (isViewDetached()) return
                view?.onUpdateSuccess()
                view?.dismissLoading()
                view?.showContentView()
            }

            override fun onFailed(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                // Failure always shows state 1 with load type 1, then passes tips to
                // onUpdateFailed.
                view?.showStateView(1, 1)
                view?.onUpdateFailed(tips)
            }

            override fun onUploadSuccess(avatar: String) {}
        })
    }

    /**
     * Posts already-built binding fields to the bind endpoint. platform is only handed back to
     * onBindThirdSuccess and is not added to params, and failures reuse onUpdateFailed like field
     * updates.
     */
    override fun doUpdateUserOther(params: LinkedHashMap<String, String>, platform: SHARE_MEDIA) {
        if (!checkNet()) return
        view?.showLoading()
        model.updateUserInfo("/api/v1/user/bind-other", params, object : UserInfoContract.IUserInfoCallback {
            override fun onSuccess() {
                if (isViewDetached()) return
                view?.onBindThirdSuccess(platform)
                view?.dismissLoading()
                view?.showContentView()
            }

            override fun onFailed(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.showStateView(1, 1)
                view?.onUpdateFailed(tips)
            }

            override fun onUploadSuccess(avatar: String) {}
        })
    }

    /**
     * Wraps the file as a multipart part under the form field uploaded_file, keeping the file's
     * own name, and sends it with an empty parameter map. The avatar string from onUploadSuccess
     * is what reaches the view.
     */
    override fun uploadPic(file: File) {
        //判断是否有可用网络
        if (!checkNet()) return

        //创建RequestBody
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        //MultipartBody.Part
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("uploaded_file", file.getName(), requestFile)

        //上传文件
        view?.showLoading()

        val params = KtParams().build()
        model.uploadAvatar(params, body, object : UserInfoContract.IUserInfoCallback{
            override fun onUploadSuccess(avatar: String) {
                if (isViewDetached()) return
                view?.onUploadPicSuccess(avatar)
                view?.dismissLoading()
                view?.showContentView()
            }

            override fun onFailed(tips: String) {
                if (isViewDetached()) return
                view?.dismissLoading()
                view?.showStateView(1, 1)
                view?.onUpdateFailed(tips)
            }

            override fun onSuccess() {

            }
        })


    }

    /**
     * Binding starts only when the platform app is installed; otherwise a toast names the missing
     * client and nothing else happens. The toast says QQ for SHARE_MEDIA.QQ and WeChat for any
     * other type. Stored authorization for the platform is deleted before the profile fetch and
     * again on complete, cancel and error.
     */
    override fun doBindThird(activity: Activity, type: SHARE_MEDIA) {
        if (!checkNet()) return
        val shareAPI = UMShareAPI.get(activity)
        if (!shareAPI.isInstall(activity, type)) {
            ToastUtils.showToast(activity, "请先安装" + if (type == SHARE_MEDIA.QQ) "QQ客户端" else "微信客户端")
            return
        }

        shareAPI.deleteOauth(activity, type, null)
        shareAPI.getPlatformInfo(activity, type, object : UMAuthListener {
            override fun onStart(share_media: SHARE_MEDIA?) {
                Logger.errorDefaultTag("login onStart ")
                var media = ""
                if (share_media != null) {
                    when (share_media) {
                        SHARE_MEDIA.QQ -> media = activity.getString(R.string.qq_name)
                        SHARE_MEDIA.WEIXIN -> media = activity.getString(R.string.wx_name)
                        else -> {
                        }
                    }
                }
                // The loading text is the jump-to-platform string followed by the platform name,
                // with nothing appended for a platform other than QQ or WeChat.
                showLoadingDlg(activity, activity.getString(R.string.jump_to_platform) + media)
            }

            override fun onComplete(share_media: SHARE_MEDIA?, i: Int, map: Map<String, String>?) {
                view?.dismissLoading()
                if (map != null) {
                    for (key in map.keys) {
                        Logger.errorDefaultTag("key: $key")
                    }
                }
                // Missing keys fall back to empty strings, and union_id is read from the uid key.
                val open_id: String = map?.get("openid") ?: ""
                val union_id: String = map?.get("uid") ?: ""
                val access_token: String = map?.get("accessToken") ?: ""
                val avatar: String = map?.get("iconurl") ?: ""
                val nick_name: String = map?.get("name") ?: ""

                // Only openid and accessToken are required. A map with openid but no accessToken
                // shows an auth_failed toast and sends no bind request, while an empty uid,
                // iconurl or name is sent as an empty string.
                if (TextUtils.isEmpty(open_id) || TextUtils.isEmpty(access_token)) {
                    ToastUtils.showToast(QmApp.app, activity.getString(R.string.auth_failed))
                    return
                }
                val params = KtParams()
                params.put("union_id", union_id)
                params.put("open_id", open_id)
                params.put("access_token", access_token)
                params.put("avatar", avatar)
                params.put("nick_name", nick_name)
                // bind_type is qq or wx, chosen from the reported media; any other media sends no
                // bind_type.
                when (share_media) {
                    SHARE_MEDIA.QQ -> params.put("bind_type", "qq")
                    SHARE_MEDIA.WEIXIN -> params.put("bind_type", "wx")
                    else -> {
                    }
                }
                shareAPI.deleteOauth(activity, type, null)
                // onBindThirdSuccess later gets the requested type, not the media reported by the
                // callback.
                doUpdateUserOther(params.build(), type)
            }

            // Cancel and error only close loading, clear authorization and log; the view gets no
            // failure callback.
            override fun onCancel(share_media: SHARE_MEDIA?, i: Int) {
                view?.dismissLoading()
                shareAPI.deleteOauth(activity, type, null)
                Logger.errorDefaultTag("login onCancel ")
            }

            override fun onError(share_media: SHARE_MEDIA?, i: Int, throwable: Throwable?) {
                view?.dismissLoading()
                shareAPI.deleteOauth(activity, type, null)
                Logger.errorDefaultTag("login onError ")
            }
        })


    }

}
