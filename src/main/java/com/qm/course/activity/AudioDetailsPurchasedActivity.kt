/*
 * For a bought course, the bottom button continues playback with the recorded episode, or the
 * first episode when there is no record. An unbought course keeps the parent's behaviour.
 */
package com.qm.course.activity

import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.DetailsEntity

/**
 * 课程详情（已购买）：底部按钮继续播放上次的一集
 */
class AudioDetailsPurchasedActivity : AudioDetailsActivity() {

    override fun updateUI(entity: DetailsEntity, loadType: Int) {
        super.updateUI(entity, loadType)
        if (entity.isBuy) {
            findViewById<TextView>(R.id.detailsBuyBtn).apply {
                text = "继续学习"
                isEnabled = true
            }
        }
    }

    override fun onBottomAction() {
        val details = getDetailsEntity() ?: return
        if (!details.isBuy) {
            super.onBottomAction()
            return
        }
        // With no record and an empty list the action ends silently; playMedia also ignores codes
        // that are not in the details list.
        val record = details.playRecord?.e_code ?: details.list.firstOrNull()?.e_code ?: return
        playMedia(record)
    }
}
