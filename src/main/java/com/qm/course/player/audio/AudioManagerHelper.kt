/*
 * Wraps the system AudioManager's music stream as a process-wide singleton so the player can mute
 * and restore volume. mCurVolume keeps the level to restore. isUserClose marks a mute made through
 * this helper, and it stops reads of currentVolume from overwriting that kept level.
 */
package com.qm.course.player.audio

import android.content.Context
import android.media.AudioManager
import com.qm.library.utils.log.Logger

// 用于操作音量大小
class AudioManagerHelper(context: Context) {
    private var mAudioManager: AudioManager? = null
    private val TAG = "AudioHelper"
    private var mCurVolume: Int = 0
    private var isUserClose = false//用户是否手动关闭了声音


    init {
        mAudioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mCurVolume = currentVolume
    }

    //获取最大音量
    val maxVolume: Int
        get() = mAudioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) as Int

    //获取当前音量
    val currentVolume: Int
        get() {
            var volume = mAudioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) as Int
            Logger.error(TAG, "updateVolume getCurrentVolume : $volume")
            // While muted here the system reads 0, so the kept level is left alone for openVolume
            // to restore.
            if (!isUserClose) {
                setCurVolume(volume)
            }
            return volume
        }

    fun setCurVolume(volume: Int) {
        this.mCurVolume = volume
    }


    //更新音量
    fun updateVolume(volume: Int) {
        if (mAudioManager == null) {
            return
        }
        Logger.error(TAG, "updateVolume openVolume : " + currentVolume)
        mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        isUserClose = false
        this.mCurVolume = volume
        setCurVolume(volume)
    }

    //关闭声音
    fun closeVolume() {
        if (mAudioManager == null) {
            return
        }
        isUserClose = true
        mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
    }

    //开启声音
    fun openVolume() {
        // A kept level of 0 means there is nothing to restore, so the system volume is tried first
        // and then a fraction of the maximum.
        if (mCurVolume == 0) {//手动关闭了声音
            mCurVolume = currentVolume//系统音量
            if (0 == mCurVolume) {//系统音量也为0
                // A max of 15 gives 15 * 3 / 10 = 4; a small max still gives at least 1.
                mCurVolume = Math.max(maxVolume * 3 / 10, 1) //取最大音量的十分之三
            }
        }
        isUserClose = false
        Logger.error(TAG, "openVolume : " + mCurVolume)
        mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVolume, 0)
    }

    fun reset() {
        if (mCurVolume > 0) {//不能重置0.不然无法获取合理的上一次音量
            openVolume()
            // Clearing the singleton makes the next getInstance build a new helper, which reads
            // the system volume again in init.
            mInstance = null
        }
    }

    fun isClose(): Boolean {
        // Reading currentVolume here also refreshes mCurVolume whenever the mute did not come from
        // this helper.
        return isUserClose || currentVolume == 0
    }


    companion object {

        @Volatile
        private var mInstance: AudioManagerHelper? = null

        fun getInstance(context: Context): AudioManagerHelper {
            // Double-checked locking: @Volatile makes the assignment visible to other threads, and
            // the second check inside the lock stops two threads from both creating an instance.
            if (null == mInstance) {
                synchronized(AudioManagerHelper::class.java) {
                    if (null == mInstance) {
                        mInstance = AudioManagerHelper(context)
                    }
                }
            }
            return mInstance!!
        }
    }
}
