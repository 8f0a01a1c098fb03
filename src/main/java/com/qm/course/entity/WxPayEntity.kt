/*
 * WeChat order reply; buildPayReq copies its fields into a PayReq, and order_no is kept here but
 * not sent.
 */
package com.qm.course.entity

import com.tencent.mm.opensdk.modelpay.PayReq
import java.io.Serializable

/**
 * 微信支付下单结果
 */
class WxPayEntity : PayEntity(), Serializable {
    /**
     * Fields default to "", so a field that was never set reaches PayReq as empty, never null.
     */
    var appid: String = ""
    var partnerid: String = ""
    var prepayid: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
    var order_no: String = ""

    fun buildPayReq(): PayReq {
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayid
        // Fixed value the WeChat SDK expects in app payment requests.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = noncestr
        req.timeStamp = timestamp
        req.sign = sign
        return req
    }
}
