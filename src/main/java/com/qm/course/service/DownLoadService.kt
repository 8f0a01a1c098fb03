/*
 * Fetches an update APK. start() packs the URL and force flag into an Intent, and onHandleIntent
 * reads them back and hands the download to the shared FileDownloader on the main thread,
 * returning at once. For a non-forced update it first sets a listener that drives an ongoing
 * low-importance progress notification. When the update file completes, that listener removes the
 * notification and itself and installs the APK. A forced update downloads with no notification and
 * sets no listener here.
 */
package com.qm.course.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import com.qm.course.R
import com.qm.course.helper.FileHelper
import com.qm.library.download.FileDownloader
import com.qm.library.utils.AppUtils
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
 * 下载新版本安装包到 FileHelper 的 apk 目录；非强制升级时在通知栏显示进度，下载完安装
 */
class DownLoadService : IntentService("DownLoadService") {

    override fun onHandleIntent(intent: Intent?) {
        // A missing URL extra ends the request with nothing downloaded.
        val url = intent?.getStringExtra(KEY_PATH) ?: return
        val isForce = intent.getBooleanExtra(KEY_FORCE, false)
        val app = applicationContext
        // The downloader and its listener are set up on the main thread, and this worker thread
        // returns without waiting for the download.
        Handler(Looper.getMainLooper()).post {
            val downloader = FileDownloader.getInstance()
            if (!isForce) {
                val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Notification channels exist only from Android O; below it, the channel id given
                // to the builder is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notifications.createNotificationChannel(NotificationChannel(ChannelId, ChannelSubscribe, NotificationManager.IMPORTANCE_LOW))
                }
                val builder = NotificationCompat.Builder(app, ChannelId)
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(app.getString(R.string.app_name))
                        .setContentText(app.getString(R.string.update_downloaing))
                        .setOngoing(true)
                downloader.setListener(object : FileDownloader.FileDownloadListener {
                    override fun onResponseHeaders(headers: Headers?) {}
                    // Reporting zero of zero at start shows an indeterminate bar at once.
                    override fun start() = progress(0, 0)
                    override fun progress(current: Long, total: Long) {
                        // Example: 5,000,000 of 20,000,000 bytes gives 25, and a total of zero or
                        // less shows 0 with an indeterminate bar.
                        val percent = if (total > 0) (current * 100 / total).toInt() else 0
                        notifications.notify(NOTIFICATION_ID, builder.setProgress(100, percent, total <= 0).build())
                    }

                    override fun complete(path: String?) {
                        // 下载器是共用的，别的下载（如文稿页）完成时也会回调到这里
                        if (path != FileHelper.instance.updateApk) return
                        end()
                        AppUtils.installApk(app, path)
                    }

                    override fun error() = end()

                    /** 这次下载结束：通知与监听一起移除 */
                    private fun end() {
                        notifications.cancel(NOTIFICATION_ID)
                        downloader.setListener(null)
                    }
                })
            }
            val helper = FileHelper.instance
            // The target is a relative path made of the APK directory's name and the update file
            // name.
            downloader.download(url, helper.apkDir.name + "/" + helper.updateApkName)
        }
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
