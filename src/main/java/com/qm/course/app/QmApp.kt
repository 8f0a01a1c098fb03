/*
 * Stores the Application instance and one greenDAO session in companion fields, both set in
 * onCreate before any activity starts.
 */
package com.qm.course.app

import android.app.Application
import com.qm.course.greendao.DaoMaster
import com.qm.course.greendao.DaoSession
import com.qm.course.helper.DB_DATABASE_NAME
import com.qm.course.helper.FileHelper
import com.qm.library.download.DownloadManager

/**
 * 应用入口：保存全局实例，打开 greenDAO 数据库，设置下载目录
 */
class QmApp : Application() {

    override fun onCreate() {
        super.onCreate()
        sApp = this
        // Opens the writable database synchronously on the main thread. DevOpenHelper drops and
        // recreates all tables when the schema version rises.
        sDaoSession = DaoMaster(DaoMaster.DevOpenHelper(this, DB_DATABASE_NAME).writableDb).newSession()
        // 网页下载与升级包都存到应用目录
        DownloadManager.getInstance().setConfig(DownloadManager.DownloadConfig().setDirectory(FileHelper.instance.cacheDir.path))
    }

    companion object {
        /**
         * These fields are lateinit, so reading app or daoSession before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sApp: QmApp
        private lateinit var sDaoSession: DaoSession

        val app: QmApp
            get() = sApp

        val daoSession: DaoSession
            get() = sDaoSession
    }
}
