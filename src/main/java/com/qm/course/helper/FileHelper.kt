/*
 * Provides one shared helper that, when first built, creates the QmCourse and apk folders under
 * external storage and checks whether the update APK file exists.
 */
package com.qm.course.helper

import android.os.Environment
import java.io.File

class FileHelper {
    companion object {
        val instance: FileHelper by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = FileHelper()
    }

    /**
     * Declared first because the later initializers read it, and Kotlin runs them top to bottom.
     */
    private val cacheDirPath = Environment.getExternalStorageDirectory().path + "/QmCourse/"

    /**
     * 更新文件存储目录
     */
    private val apkDirPath = cacheDirPath + "apk/"
    /**
     * 缓存目录
     */
    val cacheDir = File(cacheDirPath).also {
        if (!it.exists()) it.mkdirs()
    }

    /**
     * 上传目录
     */
    val uploadDir = cacheDirPath + "upload/"

    /**
     * Unlike uploadDir, which stays a plain path string, this folder is created here.
     */
    val apkDir = File(apkDirPath).also {
        if (!it.exists()) it.mkdirs()
    }

    val updateApkName = "qm_update.apk"
    /**
     * 更新文件路径
     */
    val updateApk = apkDirPath +updateApkName


    /**
     * 是否有更新文件
     */
    fun updateExists(): Boolean {
        val file = File(updateApk)
        // True for any file at that path, whatever its size or content.
        return file.exists()
    }
}
