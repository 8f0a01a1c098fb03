/*
 * Handles taps on poster rows. It does nothing without a network connection; otherwise it opens a
 * native audio or video screen or a web page, chosen by form and type, and then notifies the
 * holder's item listener.
 */
package com.qm.course.adapter.holder

import android.text.TextUtils
import android.view.View
import com.qm.course.entity.CourseEntity
import com.qm.course.helper.checkNet
import com.qm.course.helper.toAudioDetailsActivity
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toVideoPlayActivity

internal class PosterClickListener(
    private val entity: CourseEntity,
    private val holder: CourseRightPosterHolder,
    private val course: CourseEntity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!checkNet()) {
            return
        }
        // Form "1" means native content routed by type. Any other form opens the link, but only if
        // one is present.
        when (entity.form) {
            "1" -> {
                when (entity.type) {
                    "1" -> {//音频
                        // Audio details also receive the purchase state; video playback gets only
                        // the course code.
                        toAudioDetailsActivity(holder.context, entity.c_code, entity.isBuy)
                    }
                    "2" -> {//视频
                        toVideoPlayActivity(holder.context, entity.c_code)
                    }
                }
            }
            else -> {
                if (!TextUtils.isEmpty(entity.link)) {
                    toWebViewActivity(holder.context, entity.link)
                }
            }
        }
        // This runs after navigation, even when no screen was opened, but never when the network
        // check returns false. A null listener is skipped.
        holder.mOnItemClickListener?.onCourseClick(course)
    }

}
