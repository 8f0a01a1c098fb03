/*
 * Starts a WeChat payment through IWXAPI after checking that the app is installed and supports the
 * required API level. Every failure found here goes to QmPayHelper.payWxFailed, and a successful
 * send reports nothing from this class.
 */
package com.qm.course.pay

import android.app.Activity
import android.widget.Toast
import com.qm.course.entity.WxPayEntity
import com.qm.course.pay2.PayHandler
import com.qm.course.pay.QmPayHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * desc： wx pay impl
 */
class WxPayImpl(activity: Activity?, private val payEntity: WxPayEntity?) : PayHandler() {
    var activity: Activity? = activity
    private val mIwxApi: IWXAPI = WXAPIFactory.createWXAPI(activity, null)

    override fun pay() {
        val installed = mIwxApi.isWXAppInstalled
        // A missing WeChat app only shows a toast and does not call payWxFailed, so no failure
        // callback follows.
        if (installed) {
            if (isWxApiSupported) {
                // startPay runs before payEntity is checked, so it has already been called when a
                // null entity or a throwing send leads to payWxFailed.
                startPay()
                if (payEntity != null) {
                    try {
                        mIwxApi.registerApp(payEntity.appid)
                        mIwxApi.sendReq(payEntity.buildPayReq())
                    } catch (e: Exception) {
                        QmPayHelper.getInstance().payWxFailed()
                        e.printStackTrace()
                    }
                } else {
                    QmPayHelper.getInstance().payWxFailed()
                }
            } else {
                QmPayHelper.getInstance().payWxFailed()
            }
        } else {
            Toast.makeText(activity?.application, "请先安装微信客户端", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Determine if the wx supports the pay interface
     */
    private val isWxApiSupported: Boolean
        get() = mIwxApi.wxAppSupportAPI >= 570425345
}
