/*
 * Keeps playback positions keyed by a code in the local greenDAO store, for logged-out users only.
 * addRecord inserts a row, and getRecordPos reads the first matching row back and deletes it, so
 * each saved position is handed out once.
 */
package com.qm.course.greendao

import android.text.TextUtils
import com.qm.course.app.QmApp
import com.qm.course.entity.RecordEntity

/**
 * desc： record helper
 */
object RecordHelper {
    fun addRecord(eCode: String?, pos: Long) {
        if (TextUtils.isEmpty(eCode)) {
            return
        }
        // Inserts always add a new row and never update one, so saving the same code twice leaves
        // two rows.
        if (!LoginManager.isLogin()) {
            val recordEntityDao = QmApp.daoSession.getRecordEntityDao()
            val recordEntity = RecordEntity()
            recordEntity.e_code = eCode
            recordEntity.curPos = pos
            recordEntityDao.insert(recordEntity)
        }
    }

    /**
     * Returns 0 for an empty code, when logged in (positions are kept only for logged-out users), with no match, or on any exception.
     */
    fun getRecordPos(eCode: String): Int {
        if (TextUtils.isEmpty(eCode)) {
            return 0
        }
        var pos = 0

        if (!LoginManager.isLogin()) {
            try {
                val list = QmApp.daoSession.getRecordEntityDao().queryBuilder()
                    .where(RecordEntityDao.Properties.eCode.eq(eCode)).list()
                if (list.size > 0) {
                    // With duplicate rows only the first in the list is returned and removed;
                    // toInt keeps the low 32 bits, so a curPos of 4294967297 gives 1.
                    val recordEntity = list[0]
                    if (null != recordEntity) {
                        QmApp.daoSession.getRecordEntityDao().delete(recordEntity)
                        pos = recordEntity.curPos!!.toInt()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return pos
    }
}
