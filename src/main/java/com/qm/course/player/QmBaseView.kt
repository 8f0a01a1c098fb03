/*
 * Base for the player's overlay layers: each subclass supplies a layout id, the base inflates it
 * once into baseView, and subclasses look up children there and report taps through the optional
 * listener.
 */
package com.qm.course.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.qm.course.entity.main.DefinitionEntity

/**
 * 播放器上的一层视图（控制栏、状态、课程信息、更多、倍速）：由 layoutId() 加载，
 * 点击通过 listener 交给宿主
 */
abstract class QmBaseView(ctx: Context) {
    /**
     * Inflation happens while the base constructor runs, before any subclass property is
     * initialized, so layoutId() must not depend on subclass state.
     */
    val baseView: View = LayoutInflater.from(ctx).inflate(this.layoutId(), null)
    var listener: KtBaseViewOptionListener? = null

    abstract fun layoutId(): Int

    fun <T : View> findViewById(id: Int): T = baseView.findViewById(id)

    /**
     * 播放器视图的操作，宿主按需实现
     */
    interface KtBaseViewOptionListener {
        // Every method has an empty default body, so a host overrides only the actions it handles
        // and the rest do nothing.
        fun onBackClick() {}
        fun onShareClick() {}
        fun onBackgroundPlayClick() {}
        fun onSpeedClick() {}
        fun onBottomSpeedClick() {}
        fun onDefinitionClick() {}
        fun onPreviousClick() {}
        fun onNextClick() {}
        fun onEnterFullScreen() {}
        fun onExitFullScreen() {}
        fun onSoundClick(needAutoCheckSound: Boolean) {}
        fun onLockClick(isLock: Boolean) {}
        fun onControlsShown() {}
        fun onControlsHidden() {}
        fun onRetryClick() {}
        fun onBuyClick() {}
        fun onMobileSetNetClick() {}
        fun onMobileContinueClick() {}
        fun onSpeedChange(speed: Float) {}
        fun onDefinitionSelected(entity: DefinitionEntity) {}
    }
}
