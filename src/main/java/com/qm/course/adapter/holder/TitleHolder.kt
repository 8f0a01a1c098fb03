/*
 * Binds a CourseEntity to a section title row. The whole row is hidden unless title_visible is
 * "0"; otherwise it shows the title, toggles the editor-recommendation tag and the "more" link,
 * and sets a click handler. A click checks the network, opens a channel screen or web page
 * depending on form, then logs a tracking event with the title.
 */
package com.qm.course.adapter.holder

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.CourseEntity
import com.qm.course.helper.checkNet
import com.qm.course.helper.tjEvent
import com.qm.course.helper.toWebViewActivity
import com.qm.course.helper.toChannelActivity

class TitleHolder(val context: Context, override val view: View) : BaseHolder<CourseEntity>(context, view) {

    private val titleTv = view.findViewById<TextView>(R.id.mainListItemModelTitle)
    private val titleLayout = view.findViewById<RelativeLayout>(R.id.mainListTitleLayout)
    private val moreTv = view.findViewById<TextView>(R.id.mainListTitleMore)
    private val recTag = view.findViewById<TextView>(R.id.mainListItemModelTitleEditorRec)

    override fun bindData(course: CourseEntity) {
        // the title row is shown only when title_visible is "0"
        if ("0" != course.title_visible) {
            titleLayout.visibility = View.GONE
            recTag.visibility = View.GONE
        } else {
            titleLayout.visibility = View.VISIBLE
            titleTv.text = course.title
            if (course.isEditorRec) {
                recTag.visibility = View.VISIBLE
            } else {
                recTag.visibility = View.GONE
            }

            val link = course.link
            // Only an H5 row with no link has nothing to open: for example form "3" with link ""
            // hides "more" and disables the row.
            if (FORM_H5 == course.form && link.isNullOrEmpty()) {
                moreTv.visibility = View.GONE
                // A disabled View does not deliver clicks, so the listener set below does not fire
                // for this row.
                view.isEnabled = false
            } else {
                view.isEnabled = true
                moreTv.visibility = View.VISIBLE
            }
            // Each bind replaces the previous listener, so a recycled row always acts on the
            // course bound last.
            view.setOnClickListener {
                // When checkNet reports false, the click neither navigates nor logs an event.
                if (checkNet().not()) {
                    return@setOnClickListener
                }
                // Forms "1" and "2" take the same channel route, and any other form opens nothing.
                // The event below is still logged.
                when (course.form) {
                    FORM_ACTIVITY ->
                        toChannelActivity(context, course.form, course.cate)
                    FORM_COURSE ->
                        toChannelActivity(context, course.form, course.cate)
                    FORM_H5 -> course.link?.let {
                        if (it.isNotEmpty()) {
                            toWebViewActivity(context, it)
                        }
                    }
                }


                tjEvent(R.string.tj_click_main_rec_more, course.title)
            }
        }
    }

}
