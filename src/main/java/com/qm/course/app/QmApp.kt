package com.qm.course.app

import android.app.Application
import com.qm.course.greendao.DaoMaster
import com.qm.course.greendao.DaoSession
import com.qm.course.helper.DB_DATABASE_NAME

/**
 * 应用入口：保存全局实例，打开 greenDAO 数据库
 */
class QmApp : Application() {

    override fun onCreate() {
        super.onCreate()
        sApp = this
        sDaoSession = DaoMaster(DaoMaster.DevOpenHelper(this, DB_DATABASE_NAME).writableDb).newSession()
    }

    companion object {
        private lateinit var sApp: QmApp
        private lateinit var sDaoSession: DaoSession

        val app: QmApp
            @JvmName("app") get() = sApp

        @JvmStatic
        fun getApp(): QmApp = sApp

        val daoSession: DaoSession
            @JvmName("daoSession") get() = sDaoSession

        @JvmStatic
        fun getDaoSession(): DaoSession = sDaoSession
    }
}
