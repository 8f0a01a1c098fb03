/*
 * Runs the playback screens that share one started and bound music service and a floating
 * mini-player pinned to the bottom of the content view. On create it reads the intent, starts and
 * binds the service, and registers for bus events. Once the binder arrives, it registers itself as
 * the service's playback callback and attaches the mini-player. Service callbacks for buffering,
 * progress, errors and mobile-network warnings are mirrored onto the mini-player holder, while the
 * holder's buttons drive the binder or open the audio or video screen. The last played entity is
 * cached under "sp_play_record", so the mini-player can show it when nothing is playing.
 */
package com.qm.course.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.qm.course.R
import com.qm.course.activity.AudioPlayActivity
import com.qm.course.activity.VideoPlayActivity
import com.qm.course.adapter.FloatPlayerHolder
import com.qm.course.event.LogoutEvent
import com.qm.course.event.PlayTaskEvent
import com.qm.course.entity.PlayerEntity
import com.qm.course.helper.SpHelper
import com.qm.course.helper.checkNet
import com.qm.course.helper.toAudioPlayActivity
import com.qm.course.helper.toVideoPlayActivity
import com.qm.course.helper.toast
import com.qm.course.service.QmMusicService
import com.qm.library.mvp.present.IPresent
import com.qm.library.utils.log.Logger
import com.qm.library.widget.CommDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Subclasses supply the presenter and a hook that runs once the service binder is available.
 */
abstract class BaseMediaPlayActivity<P : IPresent> : BaseActivity(), QmMusicService.MediaPlayCallBack {
    /**
     * Null before bindService and after closePlay or onDestroy, so onDestroy only unbinds a
     * connection that closePlay has not already released.
     */
    private var mServiceConnection: QmServiceConnection? = null
    /**
     * Null until the connection delivers the binder and again after disconnection, so every use
     * goes through a safe call and treats a missing binder as not playing.
     */
    open var mPlayController: QmMusicService.KmMusicBinder? = null
    /**
     * Re-read from the "params_from_notify" extra on every create and new intent.
     */
    open var isFromNotify: Boolean = false
    open var mPlayEntity: PlayerEntity? = null
    /**
     * True between onPause and onResume; onMobileWarning uses it to skip the dialog while this
     * screen is not in front.
     */
    protected var isPaused = false
    /**
     * Built on the first mobile warning and reused afterwards; the back key dismisses it.
     */
    open var mMobileDialog: CommDialog? = null
    open var mFloatHolder: FloatPlayerHolder? = null
    /**
     * Time of the last scroll event that was acted on, used for the 150 ms throttle.
     */
    private var mLastScrollEventTime: Long = 0

    /**
     * Assigned during construction by calling getPresent(), before onCreate runs.
     */
    var mPresent: P = getPresent()
    /**
     * mCode and mCurPlayingId take e_code and c_code from each onPlaying entity; getCourseCode
     * returns mCurPlayingId unless overridden.
     */
    open var mCode = ""
    open var mCurPlayingId = ""

    /**
     * Called after mPlayController is set but before this screen is added as a callback and before
     * the mini-player is attached.
     */
    abstract fun onServiceConnected()
    abstract fun getPresent(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initIntent()
        bindService()
        EventBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without setIntent, initIntent would keep reading the intent that first created the
        // activity.
        setIntent(intent)
        initIntent()
    }

    open fun initIntent() {
        val intent = intent
        if (intent != null) {
            Logger.errorDefaultTag("intent: $intent")
            isFromNotify = intent.getBooleanExtra("params_from_notify", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding is asynchronous, so the binder can still be null here; the connection callback
        // then does the registration.
        mPlayController?.addCallBack(this)
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        // Playback goes on behind other screens; the started service and the float player carry
        // it.
        isPaused = true
    }

    /**
     * Returning false makes attachFloatPlayer hide the mini-player view instead of creating a
     * holder.
     */
    open fun enableFloatPlayer(): Boolean {
        return true
    }

    open fun bindImmersiveImage(pic: String) {
        com.a.a.a.a.a(this, pic)
    }

    /**
     * Redraws the mini-player from the current or cached entity, then forces the paused state.
     */
    override fun onNoNetWarning() {
        checkBackgroundPlaying()
        mFloatHolder?.setPlayingState(false)
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        mFloatHolder?.setPlayingState(true)
        mFloatHolder?.hideLoading()
    }

    override fun onProgress(currentPos: Long, duration: Long, entity: PlayerEntity?) {
        mFloatHolder?.setProgress(currentPos, duration)
    }

    override fun onComplete(mp: IMediaPlayer?, entity: PlayerEntity?) {}

    /**
     * The loading indicator is cleared whether or not a toast is shown.
     */
    override fun onError(errorType: Int, entity: PlayerEntity?) {
        // "1" marks an audio entry
        if (this !is AudioPlayActivity && entity != null
                && entity.type == "1") {
            toast(R.string.audio_play_date_error)
        }
        mFloatHolder?.hideLoading()
    }

    override fun onActionState(isPlaying: Boolean) {
        mFloatHolder?.setPlayingState(isPlaying)
    }

    override fun onRequestUrlEnd(hasNext: Boolean, hasPrevious: Boolean, isSuccess: Boolean) {

    }

    override fun onBufferStart() {
        mFloatHolder?.showLoading()
    }

    override fun onBufferPercent(bufferPercent: Int) {

    }

    override fun onBufferEnd() {
        mFloatHolder?.hideLoading()
    }

    /**
     * A new request clears the user's "closed" flag, so the check in attachFloatPlayer can pass
     * again. An existing holder only shows its spinner.
     */
    override fun sendRequestUrl(entity: PlayerEntity) {
        SpHelper.setFloatPlayerClosedByUser(false)
        if (mFloatHolder != null) {
            mFloatHolder?.showLoading()
        } else {
            attachFloatPlayer()
        }
    }

    /**
     * The entity is cached so hasFloatData and checkBackgroundPlaying can restore the mini-player
     * after this screen or the process is recreated.
     */
    override fun onPlaying(data: PlayerEntity) {
        SpHelper.saveCacheObject("sp_play_record", data)
        mPlayEntity = data
        mCode = data.e_code
        mCurPlayingId = data.c_code
        Logger.errorDefaultTag("floatPlayer onPlaying code: ${data.c_code} --- $this")
        if (mFloatHolder != null) {
            mFloatHolder!!.bindData(data, true)
        } else {
            attachFloatPlayer()
        }
    }

    /**
     * The spinner is hidden before the checks, so it stops even when no dialog appears. The right
     * button records the permission and resumes playback; the left button only resets the
     * mini-player UI.
     */
    override fun onMobileWarning() {
        mFloatHolder?.hideLoading()
        if (isPaused) return
        if (isShowingMobileDialog()) {
            if (mMobileDialog == null) {
                mMobileDialog = CommDialog(this)
                        .setContent(getString(R.string.audio_play_mobile_net))
                        .setLeftText(getString(R.string.cancel_btn_text))
                        .setRightText(getString(R.string.allow_btn_text))
                        .setClickListener(object : CommDialog.ClickListener {
                            override fun onLeftClick() {
                                mFloatHolder?.hideLoading()
                                mFloatHolder?.setPlayingState(false)
                            }

                            override fun onRightClick() {
                                SpHelper.allowMobileToPlay()
                                mPlayController?.play()
                            }
                        })
            }
            mMobileDialog?.show()
        }
    }

    open fun isShowingMobileDialog(): Boolean = true

    /**
     * Back with the dialog open only dismisses it and returns false. Otherwise Back closes
     * playback and the key is consumed; other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val showing = mMobileDialog?.isShowing
            if (showing == true) {
                mMobileDialog?.dismiss()
                return false
            } else {
                closePlay()
                return true
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun finishBack() {}

    fun playerBottomMargin(): Int = 0

    /**
     * The unbind is inside try because the connection may be null or already unbound. The system
     * does not call onServiceDisconnected on a normal unbind, so it is invoked here to drop the
     * binder. Nulling the connection then keeps onDestroy from unbinding again.
     */
    open fun closePlay() {
        try {
            unbindService(mServiceConnection!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mPlayController?.removeCallBack(this@BaseMediaPlayActivity)
        mServiceConnection?.onServiceDisconnected(null)
        mServiceConnection = null
        finish()
        mPresent.detachView(true)
    }

    /**
     * The service is started before binding, so it keeps running when a screen unbinds. The binder
     * then reaches QmServiceConnection asynchronously.
     */
    private fun bindService() {
        mServiceConnection = QmServiceConnection()
        val intent = Intent(this, QmMusicService::class.java)
        startService(intent)
        try {
            unbindService(mServiceConnection!!)
        } catch (e: Exception) {
        }
        bindService(intent, mServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * A float_player view already in the layout is reused. Otherwise one is inflated into a
     * full-size RelativeLayout, aligned to the bottom and added over android.R.id.content. Each
     * successful call wraps the view in a new holder.
     */
    fun attachFloatPlayer() {
        var floatPlayer: View? = null
        try {
            floatPlayer = findViewById<View>(R.id.float_player)
        } catch (e: Exception) {
        }
        // Example: after the user closes the mini-player the flag is true, so the view stays GONE
        // until sendRequestUrl clears the flag.
        if (enableFloatPlayer() && !SpHelper.isFloatPlayerClosedByUser() && hasFloatData()) {
            if (floatPlayer == null) {
                floatPlayer = LayoutInflater.from(applicationContext).inflate(R.layout.qm_widget_float_player, null)
                val decorView = findViewById<ViewGroup>(android.R.id.content)
                val container = RelativeLayout(applicationContext)
                val containerParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                container.addView(floatPlayer, containerParams)
                decorView.addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            setFloatPlayerHolder(FloatPlayerHolder(applicationContext, floatPlayer!!))
        } else {
            floatPlayer?.visibility = View.GONE
        }
    }

    fun setFloatPlayerHolder(holder: FloatPlayerHolder) {
        mFloatHolder = holder
        mFloatHolder?.showFloatPlayer()
        attachFloatActionListener()
        checkBackgroundPlaying()
    }

    /**
     * The elvis binds tighter than ||, so with no binder but a cached record this gives false ||
     * true = true.
     */
    private fun hasFloatData(): Boolean = mPlayController?.isPlaying() ?: false || SpHelper.getCacheObject("sp_play_record") != null

    /**
     * The in-memory entity wins over the cached record. bindData gets isPlaying() while
     * setPlayingState gets isPlayingNow(), two separate binder queries. With neither entity nor
     * cache, the holder is hidden.
     */
    private fun checkBackgroundPlaying() {
        if (mPlayEntity != null) {
            mPlayEntity?.let {
                mFloatHolder?.bindData(it, mPlayController?.isPlaying() ?: false)
                mFloatHolder?.setPlayingState(mPlayController?.isPlayingNow() ?: false)
            }
        } else {
            val cacheObject = SpHelper.getCacheObject("sp_play_record")
            if (cacheObject != null) {
                // The cast relies on the cache holding what onPlaying saved under the same key.
                mFloatHolder?.bindData(cacheObject as PlayerEntity, mPlayController?.isPlaying() ?: false)
                mFloatHolder?.setPlayingState(mPlayController?.isPlayingNow() ?: false)
            } else {
                mFloatHolder?.hide()
            }
        }
    }

    private fun attachFloatActionListener() {
        mFloatHolder?.setOptionListener(object : FloatPlayerHolder.OnFloatPlayerOptionListener {
            // Opens the audio screen only when checkNet passes, passing along whether the service
            // is playing.
            override fun onOpenAudio(code: String) {
                if (checkNet()) {
                    toAudioPlayActivity(this@BaseMediaPlayActivity, code, mPlayController?.isPlaying() ?: false)
                }
            }

            override fun onOpenVideo(code: String) {
                // Example: on the video screen with getCourseCode() equal to code, nothing opens;
                // any other screen or code opens the video screen when the network check passes.
                if (this@BaseMediaPlayActivity !is VideoPlayActivity || !TextUtils.equals(code, getCourseCode())) {
                    if (checkNet()) {
                        toVideoPlayActivity(this@BaseMediaPlayActivity, code)
                    }
                }
            }

            // Stops the service's playback, drops this holder and records the user's choice. The
            // LogoutEvent makes every subscribed screen drop its holder too.
            override fun onClose() {
                mPlayController?.stop(true)
                mFloatHolder?.hideFloatPlayer()
                mFloatHolder = null
                SpHelper.setFloatPlayerClosedByUser(true)
                EventBus.getDefault().post(LogoutEvent())
            }

            // Toggles while the binder reports playing; otherwise starts a one-item list at index
            // 0 keyed by the entity's c_code.
            override fun onPlayOrPause(entity: PlayerEntity) {
                mPlayController?.also {
                    if (it.isPlaying()) {
                        it.togglePlayPause()
                    } else {
                        val entities = arrayListOf(entity)
                        it.playList(entities, 0, entity.c_code)
                    }
                }
            }
        })
    }

    open fun getCourseCode(): String = mCurPlayingId

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ScrollEvent) {
        // The timestamp only moves when an event is handled. Example: handled at 1000 ms, one at
        // 1100 ms is ignored (100 ≤ 150), one at 1160 ms is handled (160 > 150).
        if (System.currentTimeMillis() - mLastScrollEventTime > 150) {
            mLastScrollEventTime = System.currentTimeMillis()
            if (event.scrollUp) {
                mFloatHolder?.hideFloatPlayer()
            } else {
                mFloatHolder?.showFloatPlayer()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        mFloatHolder?.hideFloatPlayer()
        mFloatHolder = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PlayTaskEvent) {
        mPlayController?.also {
            val playList = arrayListOf(event.entity)
            it.playList(playList, 0, event.entity.c_code)
        }
    }

    /**
     * The service stays started here; only this screen's callback, bus registration and holder
     * listener are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPlayController?.removeCallBack(this)
        // Closed without closePlay: the service stays started, only this screen's binding ends.
        mServiceConnection?.let { unbindService(it) }
        mServiceConnection = null
        EventBus.getDefault().unregister(this)
        mFloatHolder?.setOptionListener(null)
        setContentView(R.layout.empty_layout)
    }

    inner class QmServiceConnection : ServiceConnection {
        /**
         * Also invoked directly by closePlay with a null name.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            Logger.errorDefaultTag("onServiceDisconnected")
            mPlayController?.removeCallBack(this@BaseMediaPlayActivity)
            mPlayController = null
        }

        /**
         * The order matters: the binder must be set before the subclass hook runs and before
         * attachFloatPlayer, which checks hasFloatData and reads the playing state.
         */
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            mPlayController = service as QmMusicService.KmMusicBinder
            this@BaseMediaPlayActivity.onServiceConnected()
            mPlayController?.addCallBack(this@BaseMediaPlayActivity)
            attachFloatPlayer()
        }
    }

    /**
     * scrollUp true hides the mini-player and false shows it, subject to the throttle.
     */
    data class ScrollEvent(var scrollUp: Boolean)
}
