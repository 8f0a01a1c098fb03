/*
 * Draws the video player's overlay controls and turns taps and seek-bar drags into calls on an
 * attached QmMediaPlayerController and on the base view's listener. show() and hide() switch the
 * overlay between the full control set and the bare bottom progress bar, and show() lays out
 * larger buttons and notch padding in full screen. Each show, and some clicks, restart a
 * five-second timer on KpcHandler that calls hide(). A settings ContentObserver keeps the mute
 * icon in step with the system volume. The host must call attach() before playback calls can do
 * anything, and release() when done.
 */
package com.qm.course.player

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.qm.course.R
import com.qm.course.player.audio.AudioManagerHelper
import com.qm.library.utils.ScreenUtils
import com.qm.library.utils.TimeUtils
import com.qm.library.utils.log.Logger
import java.lang.ref.WeakReference

/**
 * The findViewById lookups below run as property initializers, so they depend on the layout from
 * layoutId() already being inflated by the base constructor.
 */
class QmPlayerController(val context: Context) : QmBaseView(context), View.OnClickListener {

    private val backButton = findViewById<ImageView>(R.id.controller_back)
    private val titleText = findViewById<TextView>(R.id.controller_title)
    private val shareButton = findViewById<ImageView>(R.id.controller_share_btn)
    private val backgroundPlayButton = findViewById<ImageView>(R.id.controller_top_background_play_btn)
    private val lockButton = findViewById<ImageView>(R.id.controller_lock_btn)
    private val speedText = findViewById<TextView>(R.id.controller_speed)
    private val bottomSpeedText = findViewById<TextView>(R.id.controller_bottom_speed)
    /**
     * Selected means playing, matching setPlayingStatus, so the button starts in the playing look.
     */
    private val playButton =
        findViewById<ImageView>(R.id.controller_play).apply {
            isSelected = true
        }
    private val previousButton = findViewById<ImageView>(R.id.controller_play_previous)
    private val nextButton = findViewById<ImageView>(R.id.controller_play_next)
    private val bottomLayout = findViewById<RelativeLayout>(R.id.controller_bottom)
    private val centerLayout = findViewById<RelativeLayout>(R.id.controller_center_layout)
    private val curPositionText = findViewById<TextView>(R.id.controller_curposition)
    private val durationText = findViewById<TextView>(R.id.controller_duration)
    private val definitionText = findViewById<TextView>(R.id.controller_definition)
    private val soundButton = findViewById<ImageView>(R.id.controller_sound_btn)
    private val seekBar = findViewById<SeekBar>(R.id.controller_seekbar)
    private val bottomProgressBar = findViewById<ProgressBar>(R.id.controller_seekbar_bottom)
    private val fullButton = findViewById<ImageView>(R.id.controller_full_btn)
    /**
     * Nullable, so every playback call is skipped before attach() and after release().
     */
    private var mediaController: QmMediaPlayerController? = null

    /**
     * Of these methods, this class itself calls only start, pause, isPlaying, seekTo,
     * getCurrentPos and getDuration.
     */
    interface QmMediaPlayerController {
        fun start()
        fun updateVolume(curVolume: Int)
        fun seekTo(pos: Long)
        fun pause()
        fun updateProgress(progress: Long)
        fun replay()
        fun isPlaying(): Boolean
        fun showOrHideCtl()
        fun showCenterCtl()
        fun hideCenterCtl()
        fun pauseOrResume()
        fun isEnableGesture(): Boolean
        fun isPortrait(): Boolean
        fun getCurrentPos(): Long
        fun getDuration(): Long
    }

    fun attach(mediaController: QmMediaPlayerController) {
        this.mediaController = mediaController
    }

    /**
     * Declared above init on purpose: property initializers and init blocks run in source order,
     * so a null initializer placed after init would wipe the observer that initListener registers.
     */
    private var contentObserver: SettingsContentObserver? = null

    private var isFullScreen = false

    /**
     * Must also be initialized before init, because init calls delayHide(), which uses this
     * handler.
     */
    private val delayHandler = KpcHandler(this)

    /**
     * Message code posted by delayHide(); KpcHandler hides the controls whatever code arrives.
     */
    private val delayHideWhat = 3

    /**
     * Starts with previous and next disabled, sets the mute icon from the current audio state,
     * wires listeners and arms the first auto-hide.
     */
    init {
        enablePrevious(false)
        enableNext(false)
        soundButton.isSelected = AudioManagerHelper.getInstance(context).isClose()
        initListener()
        delayHide()
    }

    private fun initListener() {
        playButton.setOnClickListener(this)
        fullButton.setOnClickListener(this)
        soundButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        backgroundPlayButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        speedText.setOnClickListener(this)
        previousButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        bottomSpeedText.setOnClickListener(this)
        lockButton.setOnClickListener(this)
        definitionText.setOnClickListener(this)
        // While dragging, only the labels and bars follow the thumb; the player seeks once, when
        // the finger lifts.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code, such as setProgressAndDuration, also fires this callback
                // and must not loop back.
                if (!fromUser) return
                updateProgress(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mediaController?.seekTo(seekBar!!.progress.toLong())
            }

        })
        registerVolumeChangeReceiver()
    }

    private fun registerVolumeChangeReceiver() {
        try {
            // Handler() binds to the looper of the thread that builds the controller, so onChange
            // is delivered there.
            contentObserver = SettingsContentObserver(context, Handler())
            // With notifyForDescendants true, a change to any system setting, not only volume,
            // reaches the observer.
            context.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true, contentObserver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun unregisterVolumeChangeReceiver() {
        try {
            context.contentResolver.unregisterContentObserver(contentObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing the handler drops any pending hide, so a released controller is not touched by a
     * late timer.
     */
    fun release() {
        unregisterVolumeChangeReceiver()
        delayHandler.removeCallbacksAndMessages(null)
        this.listener = null
        this.mediaController = null
    }

    /**
     * 把进度设置为0
     */
    fun reset() {
        // Max is zeroed before progress, so the following progress writes are clamped to zero as
        // well.
        seekBar.max = 0
        bottomProgressBar.max = 0
        seekBar.progress = 0
        bottomProgressBar.progress = 0
        seekBar.secondaryProgress = 0
        bottomProgressBar.secondaryProgress = 0
    }

    private fun syncSoundState() {
        val currentVolume =
            AudioManagerHelper.getInstance(context).currentVolume
        updateSoundState(currentVolume)
    }

    fun updateSoundState(volume: Int) {
        // Selected means muted, so the icon shows muted only at volume exactly 0.
        soundButton.isSelected = volume == 0
    }

    fun isShowing(): Boolean {
        // When locked, only the lock button is on screen, so that visibility also counts as
        // showing.
        return bottomLayout.visibility == View.VISIBLE || (lockButton.isSelected && lockButton.visibility == View.VISIBLE)
    }

    /**
     * isFullScreen changes only here, not in the full-screen button's click handler.
     */
    fun setFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        fullButton.isSelected = isFullScreen
        // Leaving full screen drops the lock, so show() below takes its normal path and does not
        // stop at the lock-only branch.
        if (!isFullScreen) {
            lockButton.isSelected = false
        }
        show()
    }

    /**
     * Acts as a toggle; the show flag only decides whether the center layout appears, and only
     * when unlocked.
     */
    fun showOrHide(show: Boolean) {
        if (isShowing()) {
            hide()
        } else {
            show()
            if (!lockButton.isSelected) {
                centerLayout.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Unlike show(), this neither notifies the listener nor restarts the hide timer.
     */
    fun showTopControls() {
        backButton.visibility = View.VISIBLE
        shareButton.visibility = View.VISIBLE
        backgroundPlayButton.visibility = View.VISIBLE
        bottomLayout.visibility = View.GONE
        centerLayout.visibility = View.GONE
        speedText.visibility = View.GONE
    }

    fun showCenter(show: Boolean) {
        show()
        centerLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Private entry point that every public showing path goes through; it ends by restarting the
     * hide timer.
     */
    private fun show() {
        listener?.onControlsShown()
        baseView.setBackgroundColor(Color.parseColor("#66000000"))
        // While locked, only the lock button reappears and the early return keeps every other
        // control hidden.
        if (lockButton.isSelected) {
            lockButton.visibility = View.VISIBLE
            delayHide()
            return
        }
        // Used below as left padding in full screen only, so the back button, bottom bar and lock
        // button clear the notch.
        val navigationGestureHeight = ScreenUtils.getNotchHeight(context)
        if (isFullScreen) {
            speedText.visibility = View.GONE
            lockButton.visibility = View.VISIBLE
            definitionText.visibility = View.VISIBLE
            bottomSpeedText.visibility = View.VISIBLE
            // Full screen uses 56 dp for previous, next and play; the portrait branch below uses
            // 36 dp for the same three.
            var layoutParams = previousButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 56)
            layoutParams.height = ScreenUtils.dipToPx(context, 56)
            previousButton.layoutParams = layoutParams
            layoutParams = nextButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 56)
            layoutParams.height = ScreenUtils.dipToPx(context, 56)
            nextButton.layoutParams = layoutParams
            layoutParams = playButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 56)
            layoutParams.height = ScreenUtils.dipToPx(context, 56)
            playButton.layoutParams = layoutParams
            titleText.visibility = View.VISIBLE

        } else {
            titleText.visibility = View.GONE
            speedText.visibility = View.VISIBLE
            lockButton.visibility = View.GONE
            bottomSpeedText.visibility = View.GONE
            definitionText.visibility = View.GONE
            var layoutParams = previousButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 36)
            layoutParams.height = ScreenUtils.dipToPx(context, 36)
            previousButton.layoutParams = layoutParams
            layoutParams = nextButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 36)
            layoutParams.height = ScreenUtils.dipToPx(context, 36)
            nextButton.layoutParams = layoutParams
            layoutParams = playButton.layoutParams
            layoutParams.width = ScreenUtils.dipToPx(context, 36)
            layoutParams.height = ScreenUtils.dipToPx(context, 36)
            playButton.layoutParams = layoutParams
        }
        playButton.visibility = View.VISIBLE
        bottomLayout.visibility = View.VISIBLE
        // The thin bottom bar is shown only while the full controls are hidden, as its opposite in
        // hide().
        bottomProgressBar.visibility = View.GONE
        backButton.visibility = View.VISIBLE
        backButton.setPadding(
            if (isFullScreen) navigationGestureHeight else 0,
            0,
            0,
            0
        )
        bottomLayout.setPadding(
            if (isFullScreen) navigationGestureHeight else 0,
            0,
            0,
            0
        )
        lockButton.setPadding(
            if (isFullScreen) navigationGestureHeight else 0,
            0,
            0,
            0
        )
        shareButton.visibility = View.VISIBLE
        backgroundPlayButton.visibility = View.VISIBLE

        delayHide()
    }

    /**
     * Hide leaves the back button on screen in portrait and removes it only in full screen.
     */
    fun hide() {
        listener?.onControlsHidden()
        baseView.setBackgroundColor(Color.parseColor("#00000000"))
        playButton.visibility = View.GONE
        bottomLayout.visibility = View.GONE
        centerLayout.visibility = View.GONE
        speedText.visibility = View.GONE
        lockButton.visibility = View.GONE
        shareButton.visibility = View.GONE
        backgroundPlayButton.visibility = View.GONE
        if (isFullScreen) {
            backButton.visibility = View.GONE
        }
        titleText.visibility = View.GONE
        bottomProgressBar.visibility = View.VISIBLE
    }

    /**
     * Hides everything first, so only the lock button is left, then arms the timer to hide it too.
     */
    fun showLockButton() {
        hide()
        lockButton.visibility = View.VISIBLE
        delayHide()
    }

    fun hideCenterLayout() {
        centerLayout.visibility = View.GONE
    }

    /**
     * Clearing all pending messages first means repeated calls restart the countdown rather than
     * stacking; showing at 0 s and tapping definition at 4 s hides at 9 s.
     */
    fun delayHide() {
        Logger.errorDefaultTag("delayHide")
        delayHandler.removeCallbacksAndMessages(null)
        delayHandler.sendEmptyMessageDelayed(delayHideWhat, 5 * 1000L)
    }

    fun setPlayingStatus(isPlaying: Boolean) {
        playButton.isSelected = isPlaying
    }

    /**
     * A negative progress means use the player's own position; for example, -1 with
     * getCurrentPos() of 12000 shows 12000, and with no controller both values fall back to 0.
     */
    fun updateProgress(progress: Long) {
        val duration =
            mediaController?.getDuration()?.toInt() ?: 0
        val shownProgress = progress.takeIf {
            it >= 0
        }?.toInt() ?: mediaController?.getCurrentPos()?.toInt() ?: 0
        setProgressAndDuration(shownProgress, duration)
    }

    fun setProgressAndDuration(progress: Int, duration: Int) {
        // The maximum goes first, so the progress isn't clamped to the old one.
        seekBar.max = duration
        seekBar.progress = progress
        bottomProgressBar.max = duration
        bottomProgressBar.progress = progress
        // Values are milliseconds, and integer division gives whole seconds for the label; 65500
        // becomes 65 before formatting.
        curPositionText.setText(TimeUtils.formatDurationColon(progress / 1000))
        durationText.setText(TimeUtils.formatDurationColon(duration / 1000))
    }

    fun setSpeedText(speedRate: Float) {
        // Normal speed shows the plain label; any other rate uses Kotlin's Float text, so 1.5f
        // reads 1.5X and 2f reads 2.0X.
        if (speedRate == 1f) {
            bottomSpeedText.setText("倍速")
        } else {
            bottomSpeedText.setText("${speedRate}X")
        }
    }

    fun enableNext(enable: Boolean) {
        // Disabled buttons stay visible but dimmed to 30 percent and stop taking clicks.
        nextButton.alpha = if (enable) 1f else 0.3f
        nextButton.isEnabled = enable;
    }

    fun enablePrevious(enable: Boolean) {
        previousButton.alpha = if (enable) 1f else 0.3f
        previousButton.isEnabled = enable;
    }

    fun enableDefinition(enable: Boolean) {
        definitionText.alpha = if (enable) 1f else 0.3f
        definitionText.isEnabled = enable;
    }

    fun setTitle(title: String) {
        this.titleText.text = title
    }

    /**
     * The first three branches test for null; the rest compare the nullable id directly, which is
     * simply false when v is null.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id != null && id == backButton.id) {
            listener?.onBackClick()
        } else if (id != null && id == shareButton.id) {

            listener?.onShareClick()

        } else if (id != null && id == backgroundPlayButton.id) {

            listener?.onBackgroundPlayClick()

        } else if (id == previousButton.id) {

            listener?.onPreviousClick()

        } else if (id == nextButton.id) {

            listener?.onNextClick()

        } else if (id == playButton.id) {
            //播放暂停
            if (mediaController?.isPlaying() == true) {
                mediaController?.pause()
                playButton.isSelected = false
            } else {
                mediaController?.start()
                playButton.isSelected = true
            }

        } else if (id == fullButton.id) {

            // Without a listener the button does nothing; the icon flips here, but isFullScreen
            // waits for setFullScreen().
            if (listener != null) {
                if (isFullScreen) {
                    listener?.onExitFullScreen()
                    fullButton.isSelected = false
                } else {
                    listener?.onEnterFullScreen()
                    fullButton.isSelected = true
                }
            }
        } else if (id == soundButton.id) {
            // Mute state is toggled through AudioManagerHelper; the flag sent is true when this
            // tap left sound on.
            if (!soundButton.isSelected) {
                AudioManagerHelper.getInstance(context).closeVolume()
                soundButton.isSelected = true
            } else {
                AudioManagerHelper.getInstance(context).openVolume()
                soundButton.isSelected = false
            }
            listener?.onSoundClick(needAutoCheckSound = !soundButton.isSelected)
        } else if (id == lockButton.id) {
            // The lock state is the button's own selected flag, read by show(), isShowing() and
            // showOrHide().
            lockButton.isSelected = !lockButton.isSelected
            listener?.onLockClick(lockButton.isSelected)
        } else if (id == bottomSpeedText.id) {

            listener?.onBottomSpeedClick()

        } else if (id == speedText.id) {

            listener?.onSpeedClick()

        } else if (id == definitionText.id) {
            // Restarts the hide timer so the controls stay up while the definition choice opens.
            delayHide()
            listener?.onDefinitionClick()
        }
    }

    fun setDefinition(definitionName: String) {
        definitionText.text = definitionName
    }

    fun setBufferPercent(percent: Int) {
        // Divides before multiplying, so the remainder of max / 100 is dropped; max 250000 at 40
        // percent gives 2500 * 40 = 100000.
        val secondaryProgress = seekBar.max / 100 * percent
        seekBar.secondaryProgress = secondaryProgress
        bottomProgressBar.secondaryProgress = secondaryProgress
    }

    /**
     * Returns the view itself so callers can work with it directly.
     */
    fun definition(): TextView {
        return definitionText
    }

    fun speedBottom(): TextView {
        return bottomSpeedText
    }

    /**
     * Supplies the layout resource that the base view uses.
     */
    override fun layoutId(): Int {
        return R.layout.qm_player_controller_view
    }

    /**
     * Inner class, so onChange can call the controller's syncSoundState() to refresh the mute icon
     * after any matching settings change.
     */
    inner class SettingsContentObserver(context: Context, handler: Handler) : ContentObserver(handler) {

        internal var context: Context

        init {
            this.context = context
        }

        override fun deliverSelfNotifications(): Boolean {
            return super.deliverSelfNotifications()
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            syncSoundState()
        }
    }

    @SuppressLint("ParcelCreator", "HandlerLeak")
    inner class KpcHandler(controller: QmPlayerController) : Handler() {
        private val controllerRef: WeakReference<QmPlayerController>

        init {
            controllerRef = WeakReference(controller)
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // If the weak reference has been cleared, the message is dropped and nothing is
            // hidden.
            controllerRef.get()?.run {
                hide()
            }
        }

    }
}
