/*
 * Shows a popup list of audio episodes, marks the current one by episode code, and reports the
 * user's choices through AudioPopItemClickListener. setDatas or setCurPlay sets the list and
 * current code. updatePlayIndex then finds that code's row, writes the "(n/total)" label and
 * scrolls to it. The inner adapter and holder read the outer audioList and episodeCode directly,
 * so any change to them needs notifyDataSetChanged to show. The sort button reorders audioList in
 * place and flips isReverse. The views are lateinit and assigned in initView, so setDatas and
 * setCurPlay need initView to have run first.
 */
package com.qm.course.pop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.PlayerEntity
import com.qm.course.helper.FormatHelper
import com.qm.course.helper.getCommonPopUpHeight
import com.qm.course.helper.tjEvent
import com.qm.library.utils.TimeUtils
import com.qm.library.utils.log.Logger
import com.qm.library.widget.BasePopupWindow
import com.qm.library.widget.CommErrorView
import com.qm.library.widget.CommLoading

class AudioPlayListPopWindow(val context: Context, width: Int, height: Int) : BasePopupWindow(context, width, height) {
    private var adapter: AudioAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingView: CommLoading
    private lateinit var errorView: CommErrorView
    private lateinit var closeTv: TextView
    private lateinit var sortTv: TextView
    private lateinit var playIndexTv: TextView
    private var callBack: AudioPopItemClickListener? = null
    /**
     * Chooses the order the next sort click applies. false sorts by sort descending, true
     * ascending; each click flips it afterwards.
     */
    private var isReverse = false
    private var isPlaying = false

    override fun initView(contentView: View) {
        contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        recyclerView = contentView.findViewById<RecyclerView>(R.id.popAudioList)
        loadingView = contentView.findViewById<CommLoading>(R.id.popAudioLoading)
        errorView = contentView.findViewById<CommErrorView>(R.id.popAudioError)
        closeTv = contentView.findViewById<TextView>(R.id.audioPopClose)
        sortTv = contentView.findViewById<TextView>(R.id.popAudioSort)
        playIndexTv = contentView.findViewById<TextView>(R.id.popTitlePlayIndex)
        val layoutParams = recyclerView.layoutParams
        layoutParams.height = getCommonPopUpHeight(mContext)
        recyclerView.layoutParams = layoutParams
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        adapter = AudioAdapter()
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        Logger.errorDefaultTag("popHeight: ${layoutParams.height}")
        closeTv.setOnClickListener { dismiss() }
        // Tapping anywhere on the content view, not just the close text, dismisses the popup.
        contentView.setOnClickListener { dismiss() }
        sortTv.setOnClickListener {
            sortList()
            // Runs after sorting, so the returned position is the current episode's index in the
            // new order.
            val pos = updatePlayIndex()
            // The callback receives isReverse as it was before this click toggles it. On the first
            // click it gets false, although the list is now descending.
            callBack?.onSortList(isReverse, pos)
            tjEvent(R.string.tj_click_player_pop_order_click, sortTv.text.toString() )
            // The label shows the order the next click will apply, not the current one.
            if(isReverse){
                sortTv.text = context.getString(R.string.reverse_text)
                isReverse = false
                sortTv.isSelected = false
            }else {
                isReverse = true
                sortTv.text = context.getString(R.string.intuition_text)
                sortTv.isSelected = true
            }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun sortList(){
        // Sorts the list object passed to setDatas, so the caller's list is reordered too.
        audioList.sortWith(Comparator { o1, o2 ->
            if (isReverse) {
                o1.sort.compareTo(o2.sort)
            } else {
                o2.sort.compareTo(o1.sort)
            }
        })
    }

    /**
     * Holds the same ArrayList reference the caller passed to setDatas; the adapter reads it for
     * its count and rows.
     */
    private var audioList = ArrayList<PlayerEntity>()
    private fun setDrawableLeft(resId: Int) {
        var drawable: Drawable? = null
        if (resId > 0) { //安全校验
            drawable = ContextCompat.getDrawable(activity, resId)
            if (drawable != null) {
                drawable!!.setBounds(0, 0, drawable!!.getMinimumWidth(), drawable!!.getMinimumHeight())
            }
        }
        sortTv.setCompoundDrawables(drawable, null, null, null) //指定tv对应方向的图片显示
    }

    /**
     * 音频播放设置监听
     */
    fun setItemClickCallBack(callback: AudioPopItemClickListener) {
        this.callBack = callback
    }

    /**
     * Refreshes the rows with whatever audioList and episodeCode hold when the popup's data is
     * initialised.
     */
    override fun initCreateData() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The e_code of the episode to mark as current. It is set by setDatas, setCurPlay or a row
     * click.
     */
    private var episodeCode = ""
    fun setDatas(list: ArrayList<PlayerEntity>, code: String,  isPlaying: Boolean) {
        this.isPlaying = isPlaying
        audioList = list
        episodeCode = code
        updatePlayIndex()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Like setDatas but keeps the existing list, only moving the current marker and label.
     */
    fun setCurPlay(episodeCode: String, isPlaying: Boolean){
        this.isPlaying = isPlaying
        this.episodeCode = episodeCode
        updatePlayIndex()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Computes the current index, shows it 1-based and scrolls the list there. For example, with
     * 10 items and the match at index 3, the label reads "(4/10)". Any exception from scrolling is
     * printed and ignored.
     */
    private fun updatePlayIndex(): Int{
        val pos = getIndex(audioList, episodeCode)
        playIndexTv.text = "(${(pos + 1)}/${audioList.size})"
        try{
            recyclerView.scrollToPosition(pos)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return pos
    }

    /**
     * Returns the first index whose e_code equals code. If nothing matches it falls back to 0, so
     * an unknown code labels and scrolls to the first row.
     */
    private fun getIndex(list: ArrayList<PlayerEntity>, code: String): Int{
        var pos = 0
        for((index, entity) in list.withIndex()){
            if (TextUtils.equals(entity.e_code, code)) {
                pos = index
                break
            }
        }
        return pos
    }
    /**
     * Popup shows and hides with the fade animation style.
     */
    override fun animStyle(): Int {
        return R.style.PopupFadeAnimation
    }
    inner class AudioAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.qm_adapter_pop_audio_list_item, null)
            return AudioHolder(view)
        }

        override fun getItemCount(): Int {
            return audioList.size
        }

        /**
         * Rows map one-to-one to audioList positions, so the list's current order is the display
         * order.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val audioHolder = holder as AudioHolder
            val data = audioList[position]
            audioHolder.bindData(data)
        }

        /**
         * Inner so it can read and write the outer popup's episodeCode, callBack and dismiss.
         */
        inner class AudioHolder(// 展示课程目录的具体一条数据
                val view: View) : RecyclerView.ViewHolder(view) {
            private val titleTv: TextView
            private val durationTv: TextView
            private val splitTv: TextView
            private val progressTv: TextView

            init {
                titleTv = view.findViewById<TextView>(R.id.audioListItemTitle)
                durationTv = view.findViewById<TextView>(R.id.audioListItemDuration)
                splitTv = view.findViewById<TextView>(R.id.audioListItemSpilt)
                progressTv = view.findViewById<TextView>(R.id.audioListItemProgress)
            }

            @SuppressLint("SetTextI18n")
            fun bindData(audioData: PlayerEntity) {
                titleTv.text = audioData.title
                // Highlights only the row whose e_code equals the current episodeCode.
                changeStatus(audioData.e_code == episodeCode)
                durationTv.text = "时长: " + TimeUtils.formatLongDurationChinese(audioData.duration_2)
                // A saved position of exactly 0 hides the progress text and its separator. Any
                // other value shows the learned percentage formatted by FormatHelper from curPos
                // and duration_2.
                if (audioData.curPos == 0L) {
                    progressTv.visibility = View.GONE
                    splitTv.visibility = View.GONE
                } else {
                    progressTv.text = "已学习" + FormatHelper.formatPercent(audioData.curPos, audioData.duration_2)
                    progressTv.visibility = View.VISIBLE
                    splitTv.visibility = View.VISIBLE
                }
                // The listener is replaced on every bind, so a click always refers to the row's
                // current data. It sets the new current episode and updates the label. It then
                // redraws the highlight, notifies the callback with the entity and its code, and
                // closes the popup.
                view.setOnClickListener {
                    episodeCode = audioData.e_code
                    updatePlayIndex()
                    this@AudioAdapter.notifyDataSetChanged()
                    callBack?.onItemClick(audioData, audioData.e_code)
                    dismiss()
                }
            }

            /**
             * Only the title's selected state changes. The row's other views keep their state
             * whether or not it is the current episode.
             */
            private fun changeStatus(isSelected: Boolean) {
                titleTv.isSelected = isSelected
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.qm_pop_audio_list
    }

    /**
     * 音频播放设置监听
     */
    interface AudioPopItemClickListener {
        /**
         * 跳转免费试看（整理好的）
         *
         * @param link
         */
        fun toScript(link: String)

        /**
         * 音频列表选择节目
         */
        fun onItemClick(entity: PlayerEntity, code: String)

        /**
         * 请求付费
         */
        fun onPay(entity: PlayerEntity)

        /**
         * 列表排序回调
         */
        fun onSortList(isReverse: Boolean, playingPos: Int)
    }

}
