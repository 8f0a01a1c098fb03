/*
 * Holds payment result codes: local success and failure ints, plus the callback's success string.
 */
package com.qm.course.helper

object PayCode {

    /**
     * 支付宝支付成功
     */
    const val ALI_PAY_SUCCESS: Int = 1000

    /**
     * 支付宝支付失败
     */
    const val ALI_PAY_ERROR: Int = 1001


    /**
     * 支付宝支付成功的回调code
     */
    const val ALI_PAY_SUCCESS_CALLBACK_CODE = "9000"

}
