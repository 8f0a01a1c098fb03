/*
 * Creates the ticket API service from NetworkClient when the model is built and queues ticket list
 * requests whose replies TicketListCallback turns into onSuccess or onError.
 */
package com.qm.course.mvp.model

import com.qm.course.api.UserApiService
import com.qm.course.mvp.UserTicketContract
import com.qm.library.net.NetworkClient
import java.util.LinkedHashMap

/**
 * Network requests for user tickets.
 */
class UserTicketModel {

    var mApi = NetworkClient.getInstance().create(UserApiService::class.java)

    fun requestTicketList(params: LinkedHashMap<String, String>, callback: UserTicketContract.ITicketCallBack?) {
        // enqueue runs the call asynchronously, so this returns before any callback fires.
        mApi.getTicketList(params).enqueue(TicketListCallback(callback = callback))
    }
}
