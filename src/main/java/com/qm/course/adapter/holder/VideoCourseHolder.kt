/*
 * Fills a two-column row with two ListenCourseHolder instances. The data comes from the entity's
 * leftEntity and rightEntity, and a side whose entity is null is made invisible.
 */
package com.qm.course.adapter.holder

import android.content.Context
import android.view.View
import com.qm.course.R
import com.qm.course.entity.CourseEntity

class VideoCourseHolder(val context: Context, view: View) : BaseHolder<CourseEntity>(context, view) {

    private val leftHolder = ListenCourseHolder(context, view.findViewById(R.id.course_left_item))
    private val rightHolder = ListenCourseHolder(context, view.findViewById(R.id.course_right_item))


    override fun bindData(it: CourseEntity) {
        // A nested courseEntity is used when present; otherwise the entity itself supplies the two
        // halves.
        fillData(it.courseEntity ?: it)
    }


    private fun fillData(data: CourseEntity) {
        val leftEntity = data.leftEntity
        leftEntity?.let {
            leftHolder.bindData(it)
        }
        // A missing half is hidden, so a recycled row shows no earlier course there.
        leftHolder.view.visibility = if (leftEntity == null) View.INVISIBLE else View.VISIBLE
        val rightEntity = data.rightEntity
        rightEntity?.let {
            rightHolder.bindData(it)
        }
        // INVISIBLE rather than GONE keeps the missing half's space in the layout.
        rightHolder.view.visibility = if (rightEntity == null) View.INVISIBLE else View.VISIBLE
    }
}
