/*
 * Plays one course's audio through the bound music service and mirrors its state on screen. The
 * course and optional episode come from the intent. Once the service connects, the page resumes a
 * matching episode that is already playing and asks the presenter for the audio list. onDataLoaded
 * then either hands the fresh list to the running playback or starts the requested episode.
 * Service callbacks update title, cover, seek bar, times and the play button, while the speed,
 * list and share popups act on the service or the loaded entity.
 */
package com.qm.course.activity

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.qm.course.R
import com.qm.course.base.BaseMediaPlayActivity
import com.qm.course.entity.AudioPlayEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.entity.WxPayEntity
import com.qm.course.entity.DetailsEntity
import com.qm.course.helper.SpHelper
import com.qm.course.helper.getCommonPopUpHeight
import com.qm.course.helper.toManuscriptActivity
import com.qm.course.helper.toast
import com.qm.course.mvp.AudioPlayContract
import com.qm.course.mvp.present.AudioPlayPresent
import com.qm.course.pop.AudioPlayListPopWindow
import com.qm.course.pop.AudioSpeedPopWindow
import com.qm.course.pop.SharePopWindow
import com.qm.course.widget.QmTitleBar
import com.qm.library.cache.ImageLoader
import com.qm.library.utils.TimeUtils
import com.qm.library.widget.NetworkUtils

/**
 * 音频播放页：标题、进度、播放/暂停、上一集/下一集、倍速、播放列表、分享
 */
class AudioPlayActivity : BaseMediaPlayActivity<AudioPlayPresent<AudioPlayEntity>>(), AudioPlayContract.IMediaPlayerView<AudioPlayEntity> {
    private var courseCode = ""
    private var episodeCode = ""
    /**
     * Null until the presenter delivers the list. Until then the list popup falls back to the
     * service's list, and playEpisode does nothing.
     */
    private var audioEntity: AudioPlayEntity? = null
    /**
     * True while the user drags the seek bar, so progress callbacks stop moving the thumb until
     * the drag ends and the seek is sent.
     */
    private var seeking = false

    override fun getPresent(): AudioPlayPresent<AudioPlayEntity> = AudioPlayPresent(this)

    override fun enableFloatPlayer(): Boolean = false

    override fun getCourseCode(): String = courseCode

    override fun initIntent() {
        super.initIntent()
        courseCode = intent?.getStringExtra("params_id") ?: ""
        episodeCode = intent?.getStringExtra("params_e_code") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_audio_play)
        findViewById<QmTitleBar>(R.id.audioPlayTitleBar).setActionListener(object : QmTitleBar.ActionListener {
            override fun onBackClick() {
                finish()
            }
        })
        findViewById<TextView>(R.id.audioPlayToggle).setOnClickListener { mPlayController?.togglePlayPause() }
        findViewById<TextView>(R.id.audioPlayNext).setOnClickListener { mPlayController?.next() }
        findViewById<TextView>(R.id.audioPlayPrevious).setOnClickListener { mPlayController?.previous() }
        findViewById<TextView>(R.id.audioPlaySpeed).setOnClickListener { showSpeedPop() }
        findViewById<TextView>(R.id.audioPlayList).setOnClickListener { showListPop() }
        findViewById<TextView>(R.id.audioPlayShare).setOnClickListener { showSharePop() }
        findViewById<SeekBar>(R.id.audioPlaySeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // The bar's range is set to the duration in onProgress, so the progress sent to
                // seekTo is a position in the same milliseconds.
                mPlayController?.seekTo(seekBar.progress.toLong())
            }
        })
        // The stored speed only labels the button here; picking a speed in the popup stores it and
        // applies it to the service.
        updateSpeedText(SpHelper.getAudioPlaySpeed())
    }

    /**
     * 绑定服务后：服务里就是本页要放的一集时从当前位置接着放，否则读取音频列表后播放
     */
    override fun onServiceConnected() {
        // When the service is already on the requested episode, the page shows it and keeps its
        // current position instead of restarting; the list is loaded in either case.
        mPlayController?.getPlayEntity()?.takeIf(::isRequested)?.let {
            onPlaying(it)
            mPlayController?.start()
            showPlayState(mPlayController?.isPlayingNow() == true)
            onProgress(mPlayController?.getCurrentPosition() ?: 0, mPlayController?.getDuration() ?: 0, it)
        }
        mPresent.loadAudioList(1, courseCode, episodeCode)
    }

    /** 服务正在放的就是本页要放的一集（未指定时为本课程任一集） */
    private fun isRequested(playing: PlayerEntity?): Boolean =
            playing != null && playing.c_code == courseCode && (episodeCode.isEmpty() || playing.e_code == episodeCode)

    private fun showPlayState(isPlaying: Boolean) {
        findViewById<TextView>(R.id.audioPlayToggle).text = if (isPlaying) "暂停" else "播放"
    }

    private fun showEntity(entity: PlayerEntity) {
        findViewById<TextView>(R.id.audioPlayTitle).text = entity.title
        findViewById<QmTitleBar>(R.id.audioPlayTitleBar).setTitle(entity.title)
        ImageLoader.loadImage(this, entity.img, findViewById<ImageView>(R.id.audioPlayCover), R.drawable.qm_image_default)
    }

    private fun updateSpeedText(speed: Float) {
        // Exactly 1.0 shows the plain label; 1.5 shows 1.5x.
        findViewById<TextView>(R.id.audioPlaySpeed).text = if (speed == 1f) "倍速" else "${speed}x"
    }

    private fun showSpeedPop() {
        val pop = AudioSpeedPopWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.setDefaultSpeed(SpHelper.getAudioPlaySpeed())
        pop.setSpeedCallback(object : AudioSpeedPopWindow.OnSpeedPopCallBack {
            override fun onSpeed(speed: Float) {
                SpHelper.setAudioPlaySpeed(speed)
                mPlayController?.setSpeed(speed)
                updateSpeedText(speed)
            }
        })
        pop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun showListPop() {
        // Uses the loaded list first, then the service's list; with neither, the popup does not
        // open.
        val list = audioEntity?.list ?: mPlayController?.getPlayList() ?: return
        val pop = AudioPlayListPopWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, getCommonPopUpHeight(this))
        pop.setItemClickCallBack(object : AudioPlayListPopWindow.AudioPopItemClickListener {
            override fun toScript(link: String) {
                toManuscriptActivity(this@AudioPlayActivity, courseCode, link, null)
            }

            override fun onItemClick(entity: PlayerEntity, code: String) {
                // playEpisode needs the loaded list, so a click before the list arrives does
                // nothing.
                playEpisode(entity.e_code)
                pop.dismiss()
            }

            override fun onPay(entity: PlayerEntity) {
                toast(getString(R.string.video_player_play_audition_tips))
            }

            override fun onSortList(isReverse: Boolean, playingPos: Int) {}
        })
        pop.setDatas(list, mCode, mPlayController?.isPlayingNow() ?: false)
        pop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun showSharePop() {
        val pop = SharePopWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.setShareData(audioEntity?.share)
        pop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun playEpisode(eCode: String?) {
        val list = audioEntity?.list ?: return
        // A code not in the list gives -1, which is raised to 0, so an unknown or null code plays
        // the first episode. An empty list plays nothing.
        val index = list.indexOfFirst { it.e_code == eCode }.coerceAtLeast(0)
        if (list.isNotEmpty()) mPlayController?.playList(list, index, courseCode)
    }

    override fun onPlaying(data: PlayerEntity) {
        super.onPlaying(data)
        showEntity(data)
    }

    /** 这一集放不了（如需购买）：显示它、它的进度（从头）并在列表中标出它，停在未播放 */
    override fun onError(errorType: Int, entity: PlayerEntity?) {
        super.onError(errorType, entity)
        entity?.let {
            showEntity(it)
            // Setting mCode to the failed episode lets the list popup mark it even though nothing
            // is playing.
            mCode = it.e_code
            onProgress(0, 0, it)
        }
    }

    override fun onActionState(isPlaying: Boolean) {
        super.onActionState(isPlaying)
        showPlayState(isPlaying)
    }

    override fun onProgress(currentPos: Long, duration: Long, entity: PlayerEntity?) {
        super.onProgress(currentPos, duration, entity)
        val seekBar = findViewById<SeekBar>(R.id.audioPlaySeekBar)
        // Example: a duration of 125000 ms sets max to 125000, and the labels receive whole
        // seconds, so 125 for the duration and 1 for a position of 1999 ms.
        seekBar.max = duration.toInt()
        if (!seeking) seekBar.progress = currentPos.toInt()
        findViewById<TextView>(R.id.audioPlayCurPos).text = TimeUtils.formatDurationColon((currentPos / 1000).toInt())
        findViewById<TextView>(R.id.audioPlayDuration).text = TimeUtils.formatDurationColon((duration / 1000).toInt())
    }

    // ---- presenter
    override fun onDataLoaded(data: AudioPlayEntity, loadType: Int) {
        audioEntity = data
        // Example: course c1 with no episode code matches any c1 episode the service is on, while
        // with episode e2 only that episode matches. In either case keepPlayingIn swaps in the
        // fresh list without restarting. Otherwise playback starts only when the network is
        // available, on the intent's episode or else the first one.
        if (isRequested(mPlayController?.getPlayEntity())) {
            mPlayController?.keepPlayingIn(data.list, courseCode)
        } else if (NetworkUtils.checkNetwork(this)) {
            playEpisode(if (episodeCode.isEmpty()) data.list.firstOrNull()?.e_code else episodeCode)
        }
    }

    override fun showLoading() {}

    override fun dismissLoading() {}

    /**
     * This overload receives presenter load failures, separate from the service error above, and
     * only shows a toast.
     */
    override fun onError(errorType: Int, loadType: Int) {
        toast(getString(R.string.audio_play_date_error))
    }

    override fun onRequestSuccess() {}

    override fun showToast(tips: String) = toast(tips)

    override fun onOperationSuccess(type: Int) {}

    override fun onLoadFailed(tips: String) = toast(tips)

    override fun onPayOrderLoaded(entity: WxPayEntity) {}

    override fun onDetailsLoaded(details: DetailsEntity) {}
}
