/*
 * Shows a grid of playback speeds as an overlay panel and reports the chosen speed to `listener`.
 * `show()` loads the saved speed into `mSpeedValue` and makes `baseView` visible. Each bound row
 * marks itself selected when its speed equals `mSpeedValue`. Tapping an unselected row hides the
 * panel, stores the new speed, notifies the listener, rebinds every row and shows a toast.
 */
package com.qm.course.player

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.helper.SpHelper
import com.qm.course.helper.toast

class QmSpeedPlayView : QmBaseView {

    val context: Context
    //倍速列表
    private val mRv: RecyclerView
    //倍速数据
    private val mSpeedList = arrayListOf<SpeedEntity>()
    //倍速的适配器
    private val mAdapter = KtSpeedAdapter()
    //当前的播放倍速
    private var mSpeedValue = 1.0f

    constructor(context: Context) : super(context) {
        this.context = context
        mRv = findViewById<RecyclerView>(R.id.player_speed_rv)
        mSpeedList.add(SpeedEntity("正常倍速", 1.0f, 1.0f))
        mSpeedList.add(SpeedEntity("1.25倍速", 1.25f, 1.25f))
        mSpeedList.add(SpeedEntity("1.5倍速", 1.5f, 1.5f))
        mSpeedList.add(SpeedEntity("1.75倍速", 1.75f, 1.75f))
        mSpeedList.add(SpeedEntity("2.0倍速", 2.0f, 2.0f))
        // Three columns, so the five entries form one row of three and one row of two.
        mRv.layoutManager = GridLayoutManager(context, 3)
        mRv.adapter = mAdapter
        // Returning true consumes the touch, so a touch on the backdrop, or on the grid outside
        // its items, only hides the panel.
        val onTouch: (View, MotionEvent) -> Boolean = { _, _ ->
            hide()
            true
        }
        baseView.setOnTouchListener(onTouch)
        mRv.setOnTouchListener(onTouch)
        // The panel starts hidden until `show()` is called.
        hide()
    }

    //倍速的适配器
    inner class KtSpeedAdapter : RecyclerView.Adapter<SpeedHolder>() {

        override fun onBindViewHolder(holder: SpeedHolder, position: Int) {
            holder.bindData(mSpeedList[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedHolder {
            return SpeedHolder(LayoutInflater.from(context).inflate(R.layout.qm_widget_player_speed_item_layout, null))
        }

        override fun getItemCount(): Int {
            return mSpeedList.size
        }
    }

    //倍速的ViewHolder
    inner class SpeedHolder : RecyclerView.ViewHolder {

        public val view: View
        private val mSpeedTv: TextView

        constructor(itemView: View) : super(itemView) {
            this.view = itemView
            this.mSpeedTv = itemView.findViewById(R.id.player_speed_item_title)
        }

        //绑定数据
        public fun bindData(entity: SpeedEntity) {
            mSpeedTv.text = entity.title
            // This is an exact float comparison, so a saved speed such as 1.3f that is not in the
            // list leaves no row selected.
            mSpeedTv.isSelected = mSpeedValue == entity.speed
            // Listeners are set again on every bind because holders are recycled across positions.
            mSpeedTv.setOnClickListener {
                //已经被选中了，直接返回
                if (mSpeedTv.isSelected) {
                    return@setOnClickListener
                }
                hide()
                mSpeedValue = entity.speed
                listener?.onSpeedChange(mSpeedValue)
                // Rebinding all rows clears the old highlight and marks the new one.
                mAdapter.notifyDataSetChanged()
                // The row shows `title`, but the toast formats `value`, while selection compares
                // `speed`.
                toast(String.format(context.getString(R.string.video_player_change_play_speed_tips), entity.value))
            }
            // A tap on the row outside its text only closes the panel.
            view.setOnClickListener {
                hide()
            }
        }
    }

    //设置当前的播放倍速
    public fun setDefaultSpeed(speed: Float) {
        // Rows that are already bound keep their highlight until they are bound again.
        this.mSpeedValue = speed
    }

    //判断是否是显示状态
    public fun isShowing(): Boolean {
        return baseView.visibility == View.VISIBLE
    }

    //显示界面，先读取保存的播放倍速
    public fun show() {
        // The saved speed is read again on every show, so a speed stored elsewhere applies to rows
        // bound after this call.
        setDefaultSpeed(SpHelper.getVideoPlaySpeed())
        baseView.visibility = View.VISIBLE
    }

    //隐藏界面
    public fun hide() {
        baseView.visibility = View.GONE
    }

    //倍速的布局id
    override fun layoutId(): Int {
        return R.layout.qm_widget_player_speed_show_layout
    }
}
