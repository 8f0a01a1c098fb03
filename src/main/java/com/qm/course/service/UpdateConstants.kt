package com.qm.course.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.qm.course.R
import com.qm.course.api.QmUpdateApiService
import com.qm.course.helper.FileHelper
import com.qm.course.helper.KtParams
import com.qm.course.helper.toast
import com.qm.course.mvp.model.ResultCallBack
import com.qm.library.download.FileDownloader
import com.qm.library.net.NetworkClient
import com.qm.library.utils.AppUtils
import com.qm.library.utils.Md5Utils
import java.io.File
import okhttp3.Headers

/**
 * Private to this file, so only code in it sees them.
 */
private const val ChannelSubscribe = "下载"
private const val ChannelId = "KmAppUpdate"
private const val NOTIFICATION_ID = 100028
private const val ACTION_UPDATE = "com.qm.course.service.action.updateApk"
private const val KEY_PATH = "com.qm.course.service.extra.downloadPath"
private const val KEY_FORCE = "com.qm.course.service.extra.isForce"

/**
 * 下载新版本安装包到 FileHelper 的 apk 目录；非强制升级时下载完按服务端的 MD5 校验后安装
 */
class DownLoadService : IntentService("DownLoadService") {

    override fun onHandleIntent(intent: Intent?) {
        val url = intent?.getStringExtra(KEY_PATH) ?: return
        val isForce = intent.getBooleanExtra(KEY_FORCE, false)
        Handler(Looper.getMainLooper()).post {
            val downloader = FileDownloader.getInstance()
            if (!isForce) {
                downloader.setListener(object : FileDownloader.FileDownloadListener {
                    override fun onResponseHeaders(headers: Headers?) {}
                    override fun start() {}
                    override fun progress(current: Long, total: Long) {}
                    override fun complete(path: String?) {
                        if (path != null) installIfIntact(path)
                    }

                    override fun error() {}
                })
            }
            val helper = FileHelper.instance
            downloader.download(url, helper.apkDir.name + "/" + helper.updateApkName)
        }
    }

    /** 与服务端给出的 MD5 一致才安装，否则提示重新下载 */
    private fun installIfIntact(path: String) {
        val app = applicationContext
        NetworkClient.getInstance().create(QmUpdateApiService::class.java)
                .checkUpdate(KtParams().build())
                .enqueue(ResultCallBack({ info ->
                    if (info != null && info.apkMd5 == Md5Utils.md5File(File(path))) {
                        AppUtils.installApk(app, path)
                    } else {
                        toast(R.string.apk_load_error_tips)
                    }
                }, { toast(R.string.apk_load_error_tips) }))
    }

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?, isForce: Boolean) {
            val intent = Intent(context, DownLoadService::class.java)
            intent.action = ACTION_UPDATE
            intent.putExtra(KEY_PATH, url)
            intent.putExtra(KEY_FORCE, isForce)
            context.startService(intent)
        }
    }
}
