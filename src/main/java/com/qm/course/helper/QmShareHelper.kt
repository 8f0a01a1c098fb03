/*
 * Sends a share item through the inherited share builders and reports the outcome back to the
 * caller. shareToPlatForm first tags the target URL with a platform query parameter. It then wraps
 * the optional pop callback and the item in a fresh KmShareCallback and chooses a text, image or
 * web share by platform number. The listener gets the library's start, result, error and cancel
 * events. Result and error post their work to the main looper after 100 ms, so the callback and
 * item must be set before share() is called.
 */
package com.qm.course.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.km.video.sharing.ShareHelper
import com.km.video.share.item.ShareItem
import com.qm.course.app.QmApp
import com.qm.course.pop.SharePopWindow.OnSharePopCallBack
import com.qm.library.utils.ToastUtils
import com.qm.library.utils.log.Logger
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class QmShareHelper : ShareHelper() {

    internal class KmShareCallback(activity: Activity) : KmShareListener(activity) {

        override fun onResult(share_media: SHARE_MEDIA) {
            super.onResult(share_media)
        }
    }

    companion object {

        /**
         * 分享全部用这个
         */
        fun shareToPlatForm(activity: Activity, shareEntity: ShareItem,
                            callback: OnSharePopCallBack?) {

            // Runs before the emptiness check and setWeb, so both see the tagged URL.
            formatWebUrl(shareEntity)
            val shareCallback = KmShareCallback(activity)
            shareCallback.setShareCallback(callback)
            shareCallback.setShareEntity(shareEntity)
            if (!TextUtils.isEmpty(shareEntity.subtitle)) {
                Logger.debug("ShareHelper", "share_pic: " + shareEntity.subtitle)
                // The subtitle serves as the image source, with logoResId passed alongside it.
                shareEntity.setImage(activity, shareEntity.subtitle, shareEntity.logoResId)

            }

            if (!TextUtils.isEmpty(shareEntity.targetUrl)) {
                shareEntity.setWeb(shareEntity.linkUrl, shareEntity.targetUrl, shareEntity.text)
                // 6: 系统分享, 7: 新浪微博
                if (shareEntity.platform == 6) {
                    shareEntity.text = shareEntity.linkUrl + "\n" + shareEntity.targetUrl
                    buildTextShare(activity, shareEntity).setCallback(shareCallback).share()
                } else if (shareEntity.platform == 7) {
                    // The URL is appended with no separator between it and the existing text.
                    shareEntity.text = shareEntity.text + shareEntity.targetUrl
                    buildImageShare(activity, shareEntity).setCallback(shareCallback).share()
                } else {
                    buildWebShare(activity, shareEntity).setCallback(shareCallback).share()
                }
            } else {
                // Without a target URL nothing is shared and the pop callback is never invoked.
                ToastUtils.showToast(activity.applicationContext, "分享连接为空!")
            }
        }
        /**
         * 更具分享类型增加统计参数
         */
        private fun formatWebUrl(share: ShareItem) {
            // Platform 4 and any unlisted number leave this empty, so the URL is kept unchanged.
            var platform = ""

            when (share.platform) {
                0 -> platform = "qq"
                1 -> platform = "qqzone"
                2 -> platform = "wx"
                3 -> platform = "wx_circle"
                5 -> platform = "app_copy"
                6 -> platform = "system"
                7 -> platform = "sina_wb"
            }
            var webUrl = share.targetUrl
            try {
                if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(webUrl)) {
                    if (webUrl.contains("?")) {
                        webUrl = webUrl + "&platform=" + platform
                    } else if (!webUrl.contains("?")) {
                        webUrl = webUrl + "?platform=" + platform
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Written back in every case, even when nothing was appended.
            share.targetUrl = webUrl
        }
    }


    open class KmShareListener(var mActivity: Activity) : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
            Logger.errorDefaultTag("share onStart")
        }

        /**
         * Read only by onError, which uses its title to name the missing app.
         */
        private var shareEntity: ShareItem? = null
        private var shareCallback: OnSharePopCallBack? = null

        fun setShareEntity(shareEntity: ShareItem) {
            this.shareEntity = shareEntity
        }

        fun setShareCallback(shareCallback: OnSharePopCallBack?) {
            this.shareCallback = shareCallback
        }

        override fun onResult(share_media: SHARE_MEDIA) {

            removeLoading(mActivity)
            Logger.errorDefaultTag("share onResult")
            // The success callback runs on the main thread 100 ms after loading is removed; a null
            // callback makes this a no-op.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if(shareCallback!=null){
                    shareCallback!!.onShareSuccess(share_media)
                }
            }, 100)
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({

                // 2008: 未安装对应应用
                if (throwable.message.toString().contains("2008")) {
                    if (shareEntity != null) {
                        ToastUtils.showToast(QmApp.app, "未监测到${shareEntity!!.title}应用")
                    }
                } else {
                    ToastUtils.showToast(QmApp.app, throwable.message.toString())
                }
            }, 100)
            // Logged at once, before the delayed toast appears.
            Logger.errorDefaultTag("share onError")
        }

        /**
         * A cancel only logs; the pop callback is not told.
         */
        override fun onCancel(share_media: SHARE_MEDIA) {
            Logger.errorDefaultTag("share onCancel")
        }
    }
}
