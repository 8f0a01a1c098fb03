/*
 * A popup window that lists video quality values in a vertical RecyclerView and reports the one
 * the user picks. The caller fills it with setList and can preset the current value with
 * setDefaultDefinition; each row is marked selected when its value equals mDefinitionValue.
 * Tapping an unselected row dismisses the popup, stores the new value, sends a DefinitionEntity to
 * mOptionListener and rebinds the rows. setList needs mRv, which is only assigned in initView.
 */
package com.qm.course.player

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.main.DefinitionEntity
import com.qm.course.helper.QmDefinitionHelper
import com.qm.library.utils.ScreenUtils
import com.qm.library.widget.BasePopupWindow

/**
 * 课程播放器清晰度展示框
 */
class QmPlayerDefinitionView(width: Int, height: Int, context: Context)
    : BasePopupWindow(context, width, height) {

    val context: Context = context


    private lateinit var mRv: RecyclerView

    override var mOptionListener: QmBaseView.KtBaseViewOptionListener? = null

    private var mAdapter: QmDefinitionAdapter? = null
    private var mDefinitionList: ArrayList<String> = ArrayList<String>()
    /**
     * The current value, compared in bindData to pick the selected row; it stays "normal" until
     * setDefaultDefinition or a tap changes it.
     */
    private var mDefinitionValue = "normal"

    override fun setOptionListener(optionListener: QmBaseView.KtBaseViewOptionListener) {
        mOptionListener = optionListener
    }

    override fun getLayoutId(): Int {
        return R.layout.qm_pop_video_player_speed_show_layout
    }

    override fun initCreateData() {
    }

    override fun initView(contentView: View) {
        mRv = contentView.findViewById<RecyclerView>(R.id.pop_player_speed_rv)
        val manager = LinearLayoutManager(context)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        mRv.setLayoutManager(manager)
        // Touches that reach the content view itself rather than a row close the popup and are
        // consumed.
        contentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                dismiss()
                return true
            }
        })

        dismiss()
    }

    /**
     * A null list leaves the shown items unchanged; otherwise the items are copied into
     * mDefinitionList. The first call creates and attaches the adapter, and later calls only
     * notify it.
     */
    fun setList(list: ArrayList<String>?) {
        if (list != null) {
            if (mDefinitionList == null) {
                mDefinitionList = ArrayList<String>()
            }
            mDefinitionList.clear()
            mDefinitionList.addAll(list)
            if (mAdapter == null) {
                mAdapter = QmDefinitionAdapter()
                mRv.setAdapter(mAdapter)
            } else {
                mAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * This does not refresh the adapter, so rows already bound keep their old selection until they
     * are bound again.
     */
    fun setDefaultDefinition(definition: String) {
        mDefinitionValue = definition
    }

    inner class QmDefinitionAdapter : RecyclerView.Adapter<DefinitionHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefinitionHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.qm_pop_video_player_speed_item_layout, null)
            return DefinitionHolder(view)
        }

        override fun getItemCount(): Int {
            return mDefinitionList.size
        }

        override fun onBindViewHolder(holder: DefinitionHolder, position: Int) {
            val item = mDefinitionList[position]
            holder.bindData(item)
        }

    }

    inner class DefinitionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mDefinitionTv: TextView


        init {
            mDefinitionTv = itemView.findViewById(R.id.player_speed_item_title)
        }


        fun bindData(definition: String) {
            mDefinitionTv.setText(QmDefinitionHelper.getName(definition))
            // Selection is by string equality, so duplicate values in the list would all show as
            // selected.
            mDefinitionTv.isSelected = TextUtils.equals(mDefinitionValue, definition)
            mDefinitionTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A tap on the already selected row does nothing: no dismiss and no callback.
                    if (mDefinitionTv.isSelected) return
                    this@QmPlayerDefinitionView.dismiss()
                    mDefinitionValue = definition
                    if (mOptionListener != null) {
                        val entity = DefinitionEntity()
                        entity.setName(QmDefinitionHelper.getName(definition))
                        entity.setValue(definition)
                        mOptionListener?.onDefinitionSelected(entity)

                    }
                    // A full refresh is used so the previous row loses its selection and the
                    // tapped row gains it.
                    mAdapter?.notifyDataSetChanged()
                }
            })
        }

    }


    /**
     * The height is 37 dp per item plus 18 dp. For example, 3 items give 3 × 37 + 18 = 129 dp,
     * with each part converted to pixels separately.
     */
    fun getContentHeight(): Int {
        return ScreenUtils.dipToPx(context, 37) * mDefinitionList.size + ScreenUtils.dipToPx(context, 18);
    }


}
