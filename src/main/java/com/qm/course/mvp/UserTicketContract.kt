/*
 * Ties the ticket list flow together: getTicketList takes a load type such as LOAD_DATA, LOAD_MORE
 * or LOAD_REFRESH, and updateUI receives that type with the body.
 */
package com.qm.course.mvp

import com.qm.course.entity.TicketBody
import com.qm.library.mvp.contract.IBaseView
import com.qm.library.mvp.present.IPresent

/**
 * Contract for the user ticket screen: view, presenter and model callback.
 */
class UserTicketContract {

    interface ITicketView : IBaseView {
        fun updateUI(loadType: Int ,body: TicketBody)
        /**
         * Tips may be empty, since TicketListCallback sends an empty string for most failures.
         */
        fun onUpdateFailed(tips: String)
    }

    abstract class ITicketPresent : IPresent() {

        abstract fun getTicketList(loadType: Int)
    }

    interface ITicketCallBack {
        fun onSuccess(body: TicketBody)

        fun onError(tips: String)
    }
}
