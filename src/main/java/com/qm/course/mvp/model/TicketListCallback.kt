/*
 * Turns a Retrofit reply for the ticket list into one call on the contract callback: only a
 * success entity with non-null data reaches onSuccess, and every other outcome, including
 * transport failure, reaches onError.
 */
package com.qm.course.mvp.model

import com.qm.course.entity.TicketBody
import com.qm.course.mvp.UserTicketContract
import com.qm.course.retrofit.entity.BaseEntity
import retrofit2.Call
import retrofit2.Response

/**
 * With a null callback the superclass handlers still run but the result is dropped.
 */
class TicketListCallback(private val callback: UserTicketContract.ITicketCallBack?) :
    QmCallBack<BaseEntity<TicketBody>>() {

    override fun onFailure(call: Call<BaseEntity<TicketBody>>?, t: Throwable?) {
        super.onFailure(call, t)
        callback?.onError("")
    }

    override fun onResponse(call: Call<BaseEntity<TicketBody>>?, response: Response<BaseEntity<TicketBody>>?) {
        super.onResponse(call, response)

        // Retrofit gives a null body for non-2xx replies, so those fall through to the empty-tips
        // error.
        val entity = response?.body()

        if (entity != null) {
            if (entity.isSuccess()) {
                if (entity.data != null) {
                    callback?.onSuccess(entity.data)
                } else {
                    // A success flag without data still counts as a failure.
                    callback?.onError("")
                }
            } else {
                // on a failure flagged by the server, pass its message on
                if (entity.isError) {
                    callback?.onError(entity.message)
                } else {
                    callback?.onError("")
                }
            }
        } else {
            callback?.onError("")
        }
    }
}
