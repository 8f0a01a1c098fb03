/*
 * Runs an Alipay payment from the order string in an AliPayEntity and reports the outcome to
 * QmPayHelper. pay() takes the result returned by PayTask.payV2, maps it to message 1000 or 1001
 * and posts it to a Handler, which calls the matching success or failure method.
 */
package com.qm.course.pay

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.qm.course.entity.AliPayEntity
import com.qm.course.entity.AliPayResult
import com.qm.course.pay2.PayHandler
import com.qm.course.pay.QmPayHelper
import java.lang.ref.WeakReference

/**
 * desc： alipay impl
 */
class AliPayImpl(activity: Activity, payEntity: AliPayEntity) : PayHandler() {
    var activity: Activity = activity
    var payEntity: AliPayEntity = payEntity

    /**
     * Built with the no-argument Handler constructor, so results are delivered on the looper of
     * the thread that creates this object.
     */
    private val mPayHandler = AliPayHandler(this)


    override fun pay() {
        val alipay = PayTask(activity)
        val result = alipay.payV2(payEntity.orderInfo, true)
        val res = AliPayResult(result)
        // Only a result status of exactly 9000 is posted as success; any other status, including
        // null, is posted as failure.
        if (TextUtils.equals(res.getResultStatus(), "9000")) {
            mPayHandler.sendEmptyMessage(1000)
        } else {
            mPayHandler.sendEmptyMessage(1001)
        }
    }

    inner class AliPayHandler(iPay: PayHandler) : Handler() {
        private val payRef: WeakReference<PayHandler>

        init {
            this.payRef = WeakReference(iPay)
        }

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // If the weakly held payment object has been collected, the message is dropped and
            // QmPayHelper is never told.
            if (payRef.get() != null) {
                when (msg?.what) {
                    1000 -> QmPayHelper.getInstance().payAliSuccess()
                    1001 -> QmPayHelper.getInstance().payAliFailed()
                }
            }
        }
    }
}
