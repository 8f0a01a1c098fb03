/*
 * Contract for popups that hold a nullable player option listener and accept a non-null one
 * through setOptionListener.
 */
package com.qm.library.widget

import com.qm.course.player.QmBaseView

/**
 * 弹窗上的播放器选项监听（倍速、清晰度）
 */
interface PopupOptionOwner {
    var mOptionListener: QmBaseView.KtBaseViewOptionListener?

    fun setOptionListener(optionListener: QmBaseView.KtBaseViewOptionListener)
}
