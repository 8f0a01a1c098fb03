/*
 * Popup that lets the user choose a playback speed from four fixed options shown in a vertical
 * list. The row whose speed exactly equals mSpeedValue is highlighted. Tapping a different row
 * stores its speed, reports it through OnSpeedPopCallBack, refreshes the list and closes the
 * popup. Tapping the close text or the background only closes it.
 */
package com.qm.course.pop

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.player.SpeedEntity
import com.qm.library.widget.BasePopupWindow

class AudioSpeedPopWindow(val context: Context, width: Int, height: Int) : BasePopupWindow(context, width, height) {
    private lateinit var mRv: RecyclerView
    private lateinit var mCloseTv: TextView
    private lateinit var mAdapter: PopSpeedAdapter
    /**
     * Starts at 1F, which matches the first entry, so normal speed is highlighted until
     * setDefaultSpeed is called.
     */
    private var mSpeedValue = 1F

    private var mCallBack: OnSpeedPopCallBack? = null

    private lateinit var mSpeedList: ArrayList<SpeedEntity>

    override fun getLayoutId(): Int = R.layout.qm_pop_audio_player_speed_show_layout

    override fun initCreateData() {}

    override fun initView(contentView: View) {
        // Both numeric arguments are equal in every entry; the adapter compares and reports only
        // entity.speed.
        mSpeedList = ArrayList()
        mSpeedList.add(SpeedEntity("正常倍速", 1F, 1F))
        mSpeedList.add(SpeedEntity("1.25倍速", 1.25F, 1.25F))
        mSpeedList.add(SpeedEntity("1.5倍速", 1.5F, 1.5F))
        mSpeedList.add(SpeedEntity("2.0倍速", 2F, 2F))
        mAdapter = PopSpeedAdapter()
        mCloseTv = contentView.findViewById(R.id.pop_player_speed_close)
        mRv = contentView.findViewById(R.id.pop_player_speed_rv)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        mRv.layoutManager = manager
        mRv.adapter = mAdapter
        mCloseTv.setOnClickListener { dismiss() }
        // Item rows have their own click listeners, so this one fires only for taps outside the
        // rows.
        contentView.setOnClickListener { dismiss() }
    }

    fun setSpeedCallback(callback: OnSpeedPopCallBack) {
        this.mCallBack = callback
    }

    /**
     * Must run after initView, because mAdapter is lateinit. Matching uses exact float equality,
     * so 1.5F highlights the 1.5 row while 1.3F highlights none.
     */
    fun setDefaultSpeed(speed: Float){
        this.mSpeedValue = speed
        mAdapter?.notifyDataSetChanged()
    }

    inner class PopSpeedAdapter : RecyclerView.Adapter<SpeedHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.qm_pop_audio_player_speed_item_layout, null)
            return SpeedHolder(view)
        }

        override fun getItemCount(): Int = mSpeedList.size

        override fun onBindViewHolder(vh: SpeedHolder, pos: Int) {
            vh.bindData(mSpeedList[pos])
        }
    }

    inner class SpeedHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mSpeedTv = view.findViewById<TextView>(R.id.pop_player_speed_item_title)

        fun bindData(entity:SpeedEntity){
            mSpeedTv.text = entity.title
            // For example, with mSpeedValue at 2F only the "2.0倍速" row is selected.
            mSpeedTv.isSelected = mSpeedValue == entity.speed
            mSpeedTv.setOnClickListener {
                // Tapping the current speed sends no callback and leaves the popup open.
                if (mSpeedTv.isSelected) return@setOnClickListener
                mSpeedValue = entity.speed
                mCallBack?.onSpeed(mSpeedValue)
                // Rebinds every row so the previous selection loses its highlight.
                mAdapter.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    /**
     * Receives the newly chosen speed value, such as 1.25F.
     */
    interface OnSpeedPopCallBack{
        fun onSpeed(speed: Float)
    }
}
