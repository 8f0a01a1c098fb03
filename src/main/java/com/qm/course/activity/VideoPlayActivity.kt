/*
 * Plays a course's episodes in a VideoTextureView. Once details arrive in updateUI, the episode is
 * chosen from params_e_code, then the play record, then the first entry. play asks the server for
 * the episode's address; while that episode is still current, the answer starts the video, shows
 * the mobile-data prompt, or shows the trial-end or error state. Four overlay views share one
 * option listener, while the controller and gesture drive the player through the start, pause,
 * seek and progress methods near the end. playing, resumePos and the main-thread progress task are
 * the state these paths share, and landscape means full screen.
 */
package com.qm.course.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.qm.course.R
import com.qm.course.api.CourseApiService
import com.qm.course.entity.DetailsEntity
import com.qm.course.entity.PlayerEntity
import com.qm.course.entity.main.DefinitionEntity
import com.qm.course.greendao.UserManager
import com.qm.course.helper.KtParams
import com.qm.course.helper.QmDefinitionHelper
import com.qm.course.helper.SpHelper
import com.qm.course.helper.toLoginActivity
import com.qm.course.mvp.model.ResultCallBack
import com.qm.course.player.HolderView
import com.qm.course.player.MoreView
import com.qm.course.player.QmBaseView
import com.qm.course.player.QmPlayerController
import com.qm.course.player.QmPlayerDefinitionView
import com.qm.course.player.QmPlayerGesture
import com.qm.course.player.QmVideoSpeedPlayPop
import com.qm.course.player.StatusView
import com.qm.course.pop.SharePopWindow
import com.qm.course.widget.CatalogView
import com.qm.library.net.NetworkClient
import com.qm.library.player.VideoTextureView
import com.qm.library.utils.ScreenUtils
import com.qm.library.widget.NetworkUtils
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * 视频课程页：读取课程与目录（params_id），播放选中的一集（params_e_code、播放记录或第一集），
 * 控制栏、状态层、手势、倍速与清晰度
 */
class VideoPlayActivity : BaseCourseDetailsActivity(), QmPlayerController.QmMediaPlayerController {
    private var episodeCode = ""
    /**
     * The episode last passed to play. Replay, retry and definition changes restart it, and
     * network answers for any other episode are dropped by comparing against it.
     */
    private var playing: PlayerEntity? = null
    /** 换清晰度后从这里接着放 */
    private var resumePos = 0
    private lateinit var videoView: VideoTextureView
    private lateinit var holderView: HolderView
    private lateinit var controller: QmPlayerController
    private lateinit var statusView: StatusView
    private lateinit var moreView: MoreView
    private lateinit var gesture: QmPlayerGesture
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Updates the progress bar now and then every second while the video plays. Once playback
     * stops it no longer reschedules itself, so onPrepared and start post it again.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            controller.setProgressAndDuration(videoView.currentPosition, videoView.duration)
            if (videoView.isPlaying) handler.postDelayed(this, 1000)
        }
    }

    /**
     * One listener shared by the four overlay views and by the definition and speed popups.
     */
    private val options: QmBaseView.KtBaseViewOptionListener = object : QmBaseView.KtBaseViewOptionListener {
        // In portrait, back closes the player; in landscape it only returns to portrait.
        override fun onBackClick() = if (isPortrait()) closePlay() else onExitFullScreen()

        override fun onEnterFullScreen() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        override fun onExitFullScreen() {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        override fun onMobileSetNetClick() = startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))

        override fun onShareClick() {
            SharePopWindow(this@VideoPlayActivity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setShareData(getDetailsEntity()?.share)
                showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            }
        }

        override fun onBackgroundPlayClick() {
            // Flips the stored flag that onPause reads.
            SpHelper.setVideoBackgroundPlay(!SpHelper.isVideoBackgroundPlay())
        }

        override fun onSpeedClick() = showSpeeds()

        override fun onBottomSpeedClick() = showSpeeds()

        override fun onSpeedChange(speed: Float) {
            SpHelper.setVideoPlaySpeed(speed)
            videoView.setPlaySpeed(speed)
            controller.setSpeedText(speed)
        }

        override fun onDefinitionClick() {
            val listener = this
            QmPlayerDefinitionView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, this@VideoPlayActivity).apply {
                setOptionListener(listener)
                setDefaultDefinition(SpHelper.getVideoDefinition())
                setList(arrayListOf(QmDefinitionHelper.NORMAL, QmDefinitionHelper.HIGH, QmDefinitionHelper.SUPER))
                showAtLocation(window.decorView, Gravity.END, 0, 0)
            }
        }

        override fun onDefinitionSelected(entity: DefinitionEntity) {
            SpHelper.setVideoDefinition(entity.value)
            controller.setDefinition(entity.name)
            // The position is saved before play stops the video, and onPrepared seeks to it once
            // the new address has loaded.
            resumePos = videoView.currentPosition
            playing?.let { play(it) }
        }

        override fun onRetryClick() {
            playing?.let { play(it) }
        }

        override fun onBuyClick() = buyCourse()

        override fun onMobileContinueClick() {
            // Stored, so play skips the mobile-data prompt from now on.
            SpHelper.allowMobileToPlay()
            playing?.let { play(it) }
        }

        override fun onPreviousClick() = step(-1)

        override fun onNextClick() = step(1)
    }

    override fun initIntent() {
        super.initIntent()
        episodeCode = intent?.getStringExtra("params_e_code") ?: ""
    }

    override fun enableFloatPlayer(): Boolean = false

    override fun getCourseCode(): String = getCourseCodeParam()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qm_activity_video_play)
        videoView = findViewById(R.id.videoTextureView)
        val container = findViewById<FrameLayout>(R.id.videoControllerContainer)
        holderView = HolderView(this)
        controller = QmPlayerController(this)
        statusView = StatusView(this)
        moreView = MoreView(this)
        // Views are stacked in the order they are added, so later views draw over earlier ones.
        for (view in arrayOf<QmBaseView>(holderView, controller, statusView, moreView)) {
            view.listener = options
            container.addView(view.baseView)
        }
        // Only the holder and the controller start visible; the status layer appears for loading,
        // errors and endings.
        moreView.hide()
        statusView.hide()
        controller.attach(this)
        controller.setFullScreen(!isPortrait())
        controller.setDefinition(QmDefinitionHelper.getName(SpHelper.getVideoDefinition()))
        controller.setSpeedText(SpHelper.getVideoPlaySpeed())
        gesture = QmPlayerGesture(this, findViewById(R.id.videoTouchView))
        gesture.attach(this)
        videoView.setPlaySpeed(SpHelper.getVideoPlaySpeed())
        videoView.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            if (resumePos > 0) videoView.seekTo(resumePos)
            // Cleared after one use, so later episode changes start from the beginning.
            resumePos = 0
            videoView.start()
            holderView.hide()
            statusView.hide()
            showPlayState(true)
            handler.post(progressTask)
        })
        videoView.setOnInfoListener(IMediaPlayer.OnInfoListener { _, what, _ ->
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) statusView.showLoading()
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) statusView.hideLoading()
            true
        })
        videoView.setOnErrorListener(IMediaPlayer.OnErrorListener { _, _, _ ->
            statusView.showError()
            showPlayState(false)
            true
        })
        videoView.setOnCompletionListener(IMediaPlayer.OnCompletionListener {
            showPlayState(false)
            statusView.showComplete()
        })
        findViewById<CatalogView>(R.id.videoCatalogView).setOptionListener(this)
        loadDetails()
    }

    /** 离开前台时暂停，除非开了后台播放 */
    override fun onPause() {
        super.onPause()
        if (!SpHelper.isVideoBackgroundPlay() && isPlaying()) pause()
    }

    override fun onDestroy() {
        // Removing the task first keeps a queued progress update from reading a released player.
        handler.removeCallbacks(progressTask)
        controller.release()
        videoView.release()
        super.onDestroy()
    }

    override fun updateUI(entity: DetailsEntity, loadType: Int) {
        super.updateUI(entity, loadType)
        holderView.bind(entity)
        controller.setTitle(entity.title ?: "")
        findViewById<CatalogView>(R.id.videoCatalogView).setData(entity)
        // Only the first details result picks an episode; later refreshes keep the current one.
        if (playing == null) {
            // An empty episodeCode falls back to the play record. A code that matches nothing
            // plays the first entry, and an empty list plays nothing.
            val code = if (episodeCode.isNotEmpty()) episodeCode else entity.playRecord?.e_code ?: ""
            (entity.list.firstOrNull { it.e_code == code } ?: entity.list.firstOrNull())?.let { play(it) }
        }
    }

    override fun choicePlay(catalogEntity: PlayerEntity) = play(catalogEntity)

    private fun step(offset: Int) {
        val list = getDetailsEntity()?.list ?: return
        // indexOfFirst gives -1 when the current episode is missing, so offset 1 lands on index 0
        // and offset -1 on -1.
        val index = list.indexOfFirst { it.e_code == playing?.e_code } + offset
        // Steps past either end of the list do nothing.
        if (index in list.indices) play(list[index])
    }

    /**
     * 问服务端要这一集的地址：购买、免费或试看额度内可播；否则到试看结束（可购买）
     */
    fun play(entity: PlayerEntity) {
        playing = entity
        findViewById<CatalogView>(R.id.videoCatalogView).choiceMe(entity)
        getDetailsEntity()?.list?.let { list ->
            val index = list.indexOf(entity)
            controller.enablePrevious(index > 0)
            // For example, with 5 entries and index 4, previous is on and next is off; an entity
            // not in the list gives -1 and disables both.
            controller.enableNext(index in 0 until list.size - 1)
        }
        videoView.stop()
        // 音频不在视频下面接着放
        mPlayController?.pause()
        // 停着，直到这一集播起来；试看结束、出错时一直停着
        showPlayState(false)
        statusView.showLoading()
        val params = KtParams().add("c_code", getCourseCodeParam()).add("e_code", entity.e_code ?: "")
                .add("definition", SpHelper.getVideoDefinition()).build()
        NetworkClient.getInstance().create(CourseApiService::class.java).getEpisode(params).enqueue(ResultCallBack({ data ->
            if (entity !== playing) return@ResultCallBack
            val url = data?.url
            when {
                url.isNullOrEmpty() -> statusView.showError()
                // The size shown in the prompt uses integer division before adding 1. For example,
                // duration_2 of 100 gives 100*32/1024 + 1 = 4, shown as "4M".
                NetworkUtils.isMobileData(this) && !SpHelper.isAllowMobileToPlay() -> statusView.showMobileInfo("${data.duration_2 * 32 / 1024 + 1}M")
                else -> videoView.setVideoPath(url)
            }
        }, { tips ->
            if (entity !== playing) return@ResultCallBack
            when {
                // A non-empty failure message sends a logged-out user to login and shows the
                // trial-end view to a logged-in user; an empty message shows the error view.
                !UserManager.isLogin() && tips.isNotEmpty() -> toLoginActivity(this)
                tips.isNotEmpty() -> statusView.showAuditionComplete()
                else -> statusView.showError()
            }
        }))
    }

    private fun showSpeeds() {
        QmVideoSpeedPlayPop(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, this).apply {
            setOptionListener(this@VideoPlayActivity.options)
            setDefaultSpeed(SpHelper.getVideoPlaySpeed())
            initData()
            showAtLocation(window.decorView, Gravity.END, 0, 0)
        }
    }

    // ---- the controller's and gesture's view of the player
    override fun start() {
        videoView.start()
        showPlayState(true)
        handler.post(progressTask)
    }

    override fun pause() {
        videoView.pause()
        // The progress task is not removed here; it stops on its next run, once isPlaying is
        // false.
        showPlayState(false)
    }

    /** 播放键与目录中这一集都跟着播放或停下 */
    private fun showPlayState(isPlaying: Boolean) {
        controller.setPlayingStatus(isPlaying)
        findViewById<CatalogView>(R.id.videoCatalogView).updatePlayState(isPlaying)
    }

    override fun updateVolume(curVolume: Int) = controller.updateSoundState(curVolume)

    override fun seekTo(pos: Long) {
        videoView.seekTo(pos.toInt())
        controller.updateProgress(pos)
    }

    override fun updateProgress(progress: Long) = controller.updateProgress(progress)

    override fun replay() {
        playing?.let { play(it) }
    }

    override fun isPlaying(): Boolean = videoView.isPlaying

    override fun showOrHideCtl() = controller.showOrHide(!controller.isShowing())

    override fun showCenterCtl() = controller.showCenter(true)

    override fun hideCenterCtl() = controller.hideCenterLayout()

    override fun pauseOrResume() = if (isPlaying()) pause() else start()

    override fun isEnableGesture(): Boolean = true

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    override fun isPortrait(): Boolean = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /** 横屏即全屏：播放区铺满，目录收起 */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val full = !isPortrait()
        findViewById<View>(R.id.videoPlayerLayout).layoutParams.height =
                if (full) ViewGroup.LayoutParams.MATCH_PARENT else ScreenUtils.dipToPx(this, 211)
        findViewById<View>(R.id.videoPlayerLayout).requestLayout()
        findViewById<View>(R.id.videoCatalogView).visibility = if (full) View.GONE else View.VISIBLE
        // The status bar is hidden in landscape and restored in portrait.
        if (full) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        controller.setFullScreen(full)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isPortrait()) {
            options.onExitFullScreen()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getCurrentPos(): Long = videoView.currentPosition.toLong()

    override fun getDuration(): Long = videoView.duration.toLong()
}
