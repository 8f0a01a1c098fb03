/*
 * Receives pay events: one start call, success and failure for the Ali and Wx paths, and a cancel
 * call only for Wx.
 */
package com.qm.course.`interface`

/**
 * 支付结果的观察者，在 QmPayHelper 上注册
 */
interface QmPayCallBack {
    fun onPayStart()

    fun payAliFailed()

    fun payAliSuccess()

    fun payWxCancel()

    fun payWxFailed()

    fun payWxSuccess()
}
