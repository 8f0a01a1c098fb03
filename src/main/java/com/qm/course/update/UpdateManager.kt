/*
 * Asks the update server whether a newer build exists and, if so, shows an UpdateDialog that
 * either installs a previously downloaded APK or starts DownLoadService to fetch one. checkUpdate
 * sends the request asynchronously; its callback passes the response data to checkResponse, which
 * opens the dialog through showUpdateDialog. A cached APK at FileHelper.instance.updateApk is
 * reused only when its MD5 equals the server's apkMd5. For forced updates, the dialog also
 * receives FileDownloader progress and verifies the finished file's MD5 before installing. One
 * shared instance is reached through instance.
 */
package com.qm.course.update

import android.content.Context
import android.text.TextUtils
import com.qm.course.R
import com.qm.course.api.QmUpdateApiService
import com.qm.course.helper.FileHelper
import com.qm.course.helper.KtParams
import com.qm.course.helper.toast
import com.qm.course.retrofit.entity.BaseEntity
import com.qm.course.retrofit.entity.UpdateInfo
import com.qm.course.service.DownLoadService
import com.qm.library.download.FileDownloader
import com.qm.library.net.NetworkClient
import com.qm.library.utils.AppUtils
import com.qm.library.utils.Md5Utils
import com.qm.library.utils.log.Logger
import okhttp3.Headers
import java.io.File

/**
 * @description 检查版本更新
 */
class UpdateManager {

    /**
     * Retrofit对象
     */
    private var apiService = NetworkClient.getInstance().create(QmUpdateApiService::class.java)

    /**
     * Returns at once; a network failure is only logged, and a null response or body ends the flow
     * without any dialog.
     */
    fun checkUpdate(context: Context) {
        val params = generateParams()
        Logger.errorDefaultTag("checkUpdate")
        apiService.checkUpdate(params).enqueue(object : retrofit2.Callback<BaseEntity<UpdateInfo>> {

            override fun onResponse(
                call: retrofit2.Call<BaseEntity<UpdateInfo>>?,
                response: retrofit2.Response<BaseEntity<UpdateInfo>>?
            ) {
                response?.apply {
                    body()?.apply {
                        checkResponse(context, data)
                    }
                }
            }

            override fun onFailure(call: retrofit2.Call<BaseEntity<UpdateInfo>>?, t: Throwable?) {
                Logger.errorDefaultTag("update Failure")
            }

        })
    }

    /**
     * The cast assumes KtParams().build() returns a LinkedHashMap; any other map type throws
     * ClassCastException here.
     */
    private fun generateParams(): LinkedHashMap<String, String> = KtParams().build() as LinkedHashMap<String, String>

    private fun checkResponse(context: Context, info: UpdateInfo?) {
        // A response without data shows nothing, and neither does data with hasNewVersion false.
        info ?: return
        if (info.hasNewVersion) {
            showUpdateDialog(context, info, info.isForce)
        }
    }

    /**
     * 进行下载操作
     */
    private fun doUpdate(context: Context, apkMd5Value: String, downloadUrl: String?, isForce: Boolean) {
        // A missing file or an MD5 mismatch starts a new download that carries the force flag;
        // otherwise the cached file is installed directly.
        if (!isExistsDownloadedApp(apkMd5Value)) {
            DownLoadService.start(context, downloadUrl, isForce)
        } else {
            AppUtils.installApk(context, FileHelper.instance.updateApk)
        }
    }

    private fun showUpdateDialog(context: Context, info: UpdateInfo, isForce: Boolean) {
        val dialog = UpdateDialog(context)
        // When a matching APK is already on disk, the dialog is switched to its install state
        // before it is shown.
        if (isExistsDownloadedApp(info.apkMd5)) {
            Logger.errorDefaultTag("toInstall")
            dialog.toInstall()
        }
        dialog.showUpdateDialog(
            info.updateContent, info.versionName,
            object : UpdateDialog.UpdateClickInterface {
                override fun doInstall() {
                    Logger.errorDefaultTag("doInstall")
                    // The file is checked again at click time, so an APK that was deleted or
                    // changed after the dialog opened falls back to downloading.
                    if (isExistsDownloadedApp(info.apkMd5)) {
                        AppUtils.installApk(context, FileHelper.instance.updateApk)
                    } else {
                        doUpdate(context, info.apkMd5, info.downloadUrl, isForce)
                    }
                }

                override fun doUpdate() {
                    Logger.errorDefaultTag("doUpdate")
                    doUpdate(context, info.apkMd5, info.downloadUrl, isForce)
                }

                override fun cancel() {
                    dialog.dismiss()
                }
            }
        )
        Logger.errorDefaultTag("isForce: $isForce")
        // Only forced updates hook the shared FileDownloader listener, so only they show progress
        // and auto-install in this dialog.
        if (isForce) {
            dialog.forceUpdate()
            FileDownloader.getInstance().setListener(object : FileDownloader.FileDownloadListener {
                override fun onResponseHeaders(headers: Headers?) {

                }

                override fun start() {
                    // Progress is reset to 0 of 0 before any bytes arrive.
                    dialog.updateProgress(0, 0)
                }

                override fun progress(current: Long, total: Long) {
                    Logger.errorDefaultTag("doUpdate progress")
                    dialog.updateProgress(current, total)
                }

                override fun complete(path: String?) {
                    // A null path, or a hash that differs from info.apkMd5 (for example a
                    // truncated file), dismisses the dialog and shows the error toast instead of
                    // installing.
                    if (path == null || !TextUtils.equals(Md5Utils.md5File(File(path)), info.apkMd5)) {
                        Logger.errorDefaultTag("md5 mismatch")
                        dialog.dismiss()
                        toast(R.string.apk_load_error_tips)
                        return
                    }
                    dialog.toInstall()
                    Logger.errorDefaultTag("toInstall 111")
                    AppUtils.installApk(context, path)
                }

                override fun error() {
                    Logger.errorDefaultTag("error 111")
                    dialog.dismiss()
                    toast(R.string.apk_load_error_tips)
                }
            })
        }
    }

    private fun isNeedUpdate(context: Context, version: String): Boolean {
        return try {
            // A non-numeric version returns false; for example, "12" against version code 11
            // returns true.
            Integer.parseInt(version) > AppUtils.getVersionCode(context)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否下载过安装包
     */
    private fun isExistsDownloadedApp(apkMd5Value: String): Boolean {
        val file = File(FileHelper.instance.updateApk)
        if (!file.exists()) {
            return false
        }
        // The comparison is an exact string match, so a difference in letter case between the two
        // hashes counts as a mismatch.
        return TextUtils.equals(Md5Utils.md5File(file), apkMd5Value)
    }

    private object Holder {
        val INSTANCE = UpdateManager()
    }

    companion object {
        /**
         * The instance is created on first access.
         */
        val instance: UpdateManager by lazy { Holder.INSTANCE }
    }

}
