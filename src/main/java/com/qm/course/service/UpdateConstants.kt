package com.qm.course.service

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
class DownLoadService : android.app.IntentService("DownLoadService") {

    override fun onHandleIntent(intent: android.content.Intent?) {
        val url = intent?.getStringExtra(KEY_PATH) ?: return
        val isForce = intent.getBooleanExtra(KEY_FORCE, false)
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            val downloader = com.qm.library.download.FileDownloader.getInstance()
            if (!isForce) {
                downloader.setListener(object : com.qm.library.download.FileDownloader.FileDownloadListener {
                    override fun onResponseHeaders(headers: okhttp3.Headers?) {}
                    override fun start() {}
                    override fun progress(current: Long, total: Long) {}
                    override fun complete(path: String?) {
                        if (path != null) installIfIntact(path)
                    }

                    override fun error() {}
                })
            }
            val helper = com.qm.course.helper.FileHelper.instance
            downloader.download(url, helper.apkDir.name + "/" + helper.updateApkName)
        }
    }

    /** 与服务端给出的 MD5 一致才安装，否则提示重新下载 */
    private fun installIfIntact(path: String) {
        val app = applicationContext
        com.qm.library.net.NetworkClient.getInstance().create(com.qm.course.api.QmUpdateApiService::class.java)
                .checkUpdate(com.qm.course.helper.KtParams().build())
                .enqueue(com.qm.course.mvp.model.ResultCallBack({ info ->
                    if (info != null && info.apkMd5 == com.qm.library.utils.Md5Utils.md5File(java.io.File(path))) {
                        com.qm.library.utils.AppUtils.installApk(app, path)
                    } else {
                        com.qm.course.helper.toast(com.qm.course.R.string.apk_load_error_tips)
                    }
                }, { com.qm.course.helper.toast(com.qm.course.R.string.apk_load_error_tips) }))
    }

    companion object {
        @JvmStatic
        fun start(context: android.content.Context, url: String?, isForce: Boolean) {
            val intent = android.content.Intent(context, DownLoadService::class.java)
            intent.action = ACTION_UPDATE
            intent.putExtra(KEY_PATH, url)
            intent.putExtra(KEY_FORCE, isForce)
            context.startService(intent)
        }
    }
}
