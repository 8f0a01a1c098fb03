/*
 * Shows coupons in a list and keeps its own copy of the data, so later changes to the caller's
 * list do not reach the rows until setData is called.
 */
package com.qm.course.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qm.course.R
import com.qm.course.entity.TicketEntity

/**
 * 我的优惠券列表
 */
class UserTicketAdapter(private val context: Context, list: ArrayList<TicketEntity>) : RecyclerView.Adapter<UserTicketAdapter.TicketHolder>() {
    private val mList = ArrayList<TicketEntity>(list)

    /**
     * Replaces every row by copying the given list, then redraws the whole list.
     */
    fun setData(list: ArrayList<TicketEntity>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketHolder =
            TicketHolder(LayoutInflater.from(context).inflate(R.layout.qm_adapter_ticket_item, parent, false))

    override fun onBindViewHolder(holder: TicketHolder, position: Int) {
        val ticket = mList[position]
        // A null price leaves the currency sign on its own.
        holder.price.text = "￥" + (ticket.price ?: "")
        holder.title.text = ticket.title
        // A null condition or expiry is skipped; with both, for example "A" and "B", the text is
        // "A  有效期至B", and with neither it is empty.
        holder.desc.text = listOfNotNull(ticket.condition, ticket.expire_time?.let { "有效期至$it" }).joinToString("  ")
    }

    class TicketHolder(view: View) : RecyclerView.ViewHolder(view) {
        val price: TextView = view.findViewById(R.id.ticket_item_price)
        val title: TextView = view.findViewById(R.id.ticket_item_title)
        val desc: TextView = view.findViewById(R.id.ticket_item_desc)
    }
}
