/*
 * Lists a course's episodes, marks the one whose e_code equals playingCode, and forwards taps to
 * an ItemSelectCallback. Callers push player state in through the setters: setList, setPlayingCode
 * and setPlayState redraw all rows, while setLoading only changes the tap gate and takes effect on
 * the next tap.
 */
package com.qm.course.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.adapter.holder.BaseCatalogHolder
import com.qm.course.entity.PlayerEntity
import com.qm.library.utils.TimeUtils

/**
 * 课程目录：点条目播放，点标题打开文稿
 */
class VideoCatalogAdapter(private val context: Context, list: ArrayList<PlayerEntity>) : QmBaseCatalogAdapter<PlayerEntity>() {
    /**
     * Holds the caller's list instance rather than a copy, so later changes to it show after the
     * next redraw.
     */
    private var mList = list
    private var canPlayNoLogin = false
    private var playingCode: String? = null
    private var selectedCode: String? = null
    private var playingPosition = 0
    private var loading = false
    /**
     * Starts true, so a newly playing row reads 播放中 until setPlayState(false) is called.
     */
    private var playState = true
    private var selectCallback: LoadMoreHelper.ItemSelectCallback<PlayerEntity>? = null

    fun setList(list: ArrayList<PlayerEntity>) {
        mList = list
        notifyDataSetChanged()
    }

    fun setCanPlayNoLogin(canPlay: Boolean) {
        canPlayNoLogin = canPlay
    }

    fun setPlayingCode(code: String?) {
        playingCode = code
        notifyDataSetChanged()
    }

    fun setSelectedCode(code: String?) {
        selectedCode = code
    }

    fun setPlayingPosition(position: Int) {
        playingPosition = position
    }

    fun getPlayingPosition(): Int = playingPosition

    fun setPlayState(isPlaying: Boolean) {
        playState = isPlaying
        notifyDataSetChanged()
    }

    /**
     * No redraw is needed because the flag is read only when a row is tapped.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setItemSelectCallback(callback: LoadMoreHelper.ItemSelectCallback<PlayerEntity>) {
        selectCallback = callback
    }

    override fun getItemCount(): Int = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCatalogHolder<PlayerEntity> =
            CatalogHolder(context, LayoutInflater.from(context).inflate(R.layout.qm_adapter_catalog_item, parent, false))

    override fun onBindViewHolder(holder: BaseCatalogHolder<PlayerEntity>, position: Int) {
        holder.setOnItemClickListener(object : OnListItemClickListener<PlayerEntity> {
            override fun onItemClick(item: PlayerEntity, isTextSelect: Boolean) {
                // Taps made while loading are dropped, not queued; with no callback set, a tap
                // does nothing.
                if (!loading) selectCallback?.onSelect(item, isTextSelect)
            }
        })
        holder.bindData(mList[position], position)
    }

    inner class CatalogHolder(context: Context, view: View) : BaseCatalogHolder<PlayerEntity>(context, view) {
        private val title: TextView = view.findViewById(R.id.catalog_item_title)
        private val desc: TextView = view.findViewById(R.id.catalog_item_desc)
        private val state: TextView = view.findViewById(R.id.catalog_item_state)

        override fun bindData(course: PlayerEntity, pos: Int) {
            title.text = course.title
            desc.text = TimeUtils.formatLongDurationColon(course.duration_2)
            // TextUtils.equals treats two nulls as equal, so while playingCode is null an episode
            // with no e_code also counts as playing.
            val playing = TextUtils.equals(playingCode, course.e_code)
            title.isSelected = playing
            title.setTextColor(if (playing) 0xFFFF7A2E.toInt() else 0xFF333333.toInt())
            // The playing state takes priority over free and learned; for example, a free episode
            // that is paused shows 已暂停, not 免费.
            state.text = when {
                playing -> if (playState) "播放中" else "已暂停"
                course.isFree -> "免费"
                course.hasLearn() -> "已试听"
                else -> ""
            }
            itemView.setOnClickListener { mOnItemClickListener?.onItemClick(course, false) }
            title.setOnClickListener {
                // The title opens the document only when document_link is non-empty; otherwise a
                // title tap acts like a row tap and asks to play.
                mOnItemClickListener?.onItemClick(course, !TextUtils.isEmpty(course.document_link))
            }
        }
    }
}
