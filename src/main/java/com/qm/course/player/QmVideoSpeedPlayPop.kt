/*
 * Shows a popup list of playback speeds and reports the one the user picks. The init block fills a
 * fixed five-entry list and sets the current speed to 1. initView sets up the vertical list, and
 * initData then attaches or refreshes the adapter. Each row highlights the entry matching
 * mSpeedValue, and tapping an unselected row dismisses the popup, stores the speed, notifies the
 * listener and shows a toast.
 */
package com.qm.course.player

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.helper.toast
import com.qm.library.utils.ScreenUtils
import com.qm.library.widget.BasePopupWindow

class QmVideoSpeedPlayPop(width: Int, height: Int, val context: Context)
    : BasePopupWindow(context, width, height) {
    override var mOptionListener: QmBaseView.KtBaseViewOptionListener? = null
    /**
     * Compared with each entry's speed by exact float equality, so a row is highlighted only when
     * this value matches an entry.
     */
    private var mSpeedValue: Float = 1f

    private lateinit var mRv: RecyclerView
    private var mAdapter: KtSpeedAdapter? = null

    private val mSpeedList = ArrayList<SpeedEntity>()
    override fun initView(contentView: View) {
        mRv = contentView.findViewById(R.id.pop_player_speed_rv)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        mRv.layoutManager = manager

        // Touches that reach the content view itself dismiss the popup and are consumed.
        contentView.setOnTouchListener { _, _ ->
            dismiss()
            true
        }
        mRv.adapter = mAdapter
    }

    override fun initCreateData() {

    }

    /**
     * Must run after initView because it reads the lateinit mRv. The first call attaches a new
     * adapter, and later calls only redraw the rows.
     */
    fun initData() {
        if (mAdapter == null) {
            mAdapter = KtSpeedAdapter()
            mRv.adapter = mAdapter
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun setOptionListener(optionListener: QmBaseView.KtBaseViewOptionListener) {
        mOptionListener = optionListener
    }

    inner class KtSpeedAdapter : RecyclerView.Adapter<SpeedHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedHolder {
            return SpeedHolder(LayoutInflater.from(context).inflate(R.layout.qm_pop_video_player_speed_item_layout, null))
        }

        override fun getItemCount(): Int {
            return mSpeedList.size
        }

        override fun onBindViewHolder(vh: SpeedHolder, pos: Int) {
            val entity = mSpeedList[pos]

            vh.bindData(entity)
        }
    }

    /**
     * 设置默认的倍速信息
     */
    fun setDefaultSpeed(speed: Float) {
        // Rows are not redrawn here, so the highlight changes on the next bind, for example after
        // initData.
        this.mSpeedValue = speed
    }

    inner class SpeedHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val mSpeedTv = view.findViewById<TextView>(R.id.player_speed_item_title)
        fun bindData(entity: SpeedEntity) {
            mSpeedTv.text = entity.title
            mSpeedTv.isSelected = (mSpeedValue == entity.speed)

            mSpeedTv.setOnClickListener {
                // Tapping the speed that is already selected does nothing, so the listener only
                // hears real changes.
                if (mSpeedTv.isSelected)
                    return@setOnClickListener
                dismiss()
                mSpeedValue = entity.speed

                mOptionListener?.onSpeedChange(mSpeedValue)

                mAdapter?.notifyDataSetChanged()

                // The toast text uses entity.value, while the selection and the listener use
                // entity.speed.
                val toast = String.format(context.getString(R.string.video_player_change_play_speed_tips), entity.value)

                toast(toast)
            }
            // A tap on the row outside the text dismisses the popup without changing the speed.
            view.setOnClickListener {
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qm_pop_video_player_speed_show_layout
    }

    fun getContentHeight(): Int {
        // Allows 37dp per entry plus 18dp extra, so five entries give 5 × 37dp + 18dp.
        return ScreenUtils.dipToPx(context, 37) * mSpeedList.size + ScreenUtils.dipToPx(context, 18)
    }

    init {
        mSpeedList.add(SpeedEntity("正常倍速", 1f, 1f))
        mSpeedList.add(SpeedEntity("1.25倍速", 1.25f, 1.25f))
        mSpeedList.add(SpeedEntity("1.5倍速", 1.5f, 1.5f))
        mSpeedList.add(SpeedEntity("1.75倍速", 1.75f, 1.75f))
        mSpeedList.add(SpeedEntity("2.0倍速", 2f, 2f))
        mSpeedValue = 1f
    }
}
