/*
 * Counts listening seconds for the current session, the current day and all time, and saves the
 * day and total counts on every tenth tick. Each onPrepared call counts as one second.
 * commitPlayRecord sends the session count and then clears it. One shared instance holds all the
 * counters.
 */
package com.qm.course.helper

import android.text.TextUtils
import com.qm.course.R
import com.qm.course.entity.PlayerEntity
import com.qm.course.greendao.UserManager
import com.qm.course.mvp.model.AudioPlayModel
import com.qm.library.utils.log.Logger
import java.text.SimpleDateFormat
import java.util.Date

class UserLearnTimeHelper {

    companion object {
        private const val TAG = "UserLearnTimeHelper"

        //间隔时间
        private const val INTERVAL_TIME = 10

        @Volatile
        private var mInstance: UserLearnTimeHelper? = null

        /**
         * The volatile field and the second null check inside the lock stop two threads from each
         * building an instance.
         */
        val instance: UserLearnTimeHelper
            get() {
                if (mInstance == null) {
                    synchronized(UserLearnTimeHelper::class.java) {
                        if (mInstance == null) {
                            mInstance = UserLearnTimeHelper()
                        }
                    }
                }
                return mInstance!!
            }
    }

    //单次学习时长,以秒为单位, 调用提交时置为0
    private var singleLearnTime = 0L
    //今日总学习时长
    private var todayLearnTime = 0L
    //累积总学习时长
    private var totalLearnTime = 0L

    //10秒上报
    private var intervalCounter = 0

    private var api: AudioPlayModel

    /**
     * The day and total counts resume from the values that checkDateTime last saved.
     */
    constructor() {
        api = AudioPlayModel()
        //init
        todayLearnTime = SpHelper.getLearnTimeToday()
        totalLearnTime = SpHelper.getLearnTimeAll()
    }

    fun tjTimeUp() {
        singleLearnTime = 0L
        intervalCounter = 0
    }

    fun onPrepared() {
        singleLearnTime += 1
        todayLearnTime += 1
        totalLearnTime += 1
        intervalCounter++

        if (intervalCounter >= INTERVAL_TIME) {
            intervalCounter = 0
            checkDateTime()
        }
    }

    fun commitPlayRecord(entity: PlayerEntity) {
        // When logged out, nothing is sent or cleared, so the session seconds keep growing.
        if (!UserManager.isLogin()) return

        entity.real_learn_duration = singleLearnTime
        api.commitPlayRecord(entity)
        singleLearnTime = 0L
        intervalCounter = 0
    }

    fun tjPlayDuration(curPos: Long, entity: PlayerEntity?) {
        if (entity == null) return
        // curPos is in milliseconds, so 65400 is sent as "65".
        tjEvent(R.string.tj_event_player_play_duration,
                entity.c_code, entity.e_code, (curPos / 1000).toString())

        tjEvent(R.string.tj_event_player_play_real_duration,
                entity.c_code, entity.e_code, singleLearnTime.toString())
    }

    private fun checkDateTime() {
        if (!UserManager.isLogin()) return
        //获取上次保存的日期信息
        val date = SpHelper.getLatestOptionDate()
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // An empty saved date skips the reset. A different date starts a new day, so seconds
        // counted since the last save are dropped from today but kept in the total.
        if (!TextUtils.isEmpty(date) && date != today) {
            reset()
        }
        SpHelper.setLearnTimeToday(todayLearnTime)
        SpHelper.setLearnTimeAll(totalLearnTime) //save to local
        SpHelper.setLatestOptionDate(today)
    }

    /**
     * The next instance access builds a new helper from the saved counts, and unsaved seconds are
     * lost.
     */
    fun exit() {
        mInstance = null
    }

    private fun reset() {
        todayLearnTime = 0L
        singleLearnTime = 0L
        intervalCounter = 0
        SpHelper.setLearnTimeToday(0L)  //save to local

        Logger.debug(TAG, "已经过了晚上12点，重置时间数据")
    }
}
