/*
 * Builds a request parameter map pre-filled with app and device details, and sends matching
 * headers to the shared NetworkClient as soon as it is created. Callers chain add calls, then call
 * build or buildUpdate once to append a "sign" entry. The sign comes from the MD5 of all values
 * joined in insertion order, XORed byte by byte with the MD5 of a key string, then Base64-encoded.
 * Values added after signing are not covered by the sign.
 */
package com.qm.course.helper

import android.text.TextUtils
import android.util.Base64
import com.qm.course.app.QmApp
import com.qm.library.net.NetworkClient
import com.qm.library.utils.AppUtils
import com.qm.library.utils.Md5Utils
import com.qm.library.utils.log.Logger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * The LinkedHashMap keeps insertion order, and that order decides how values are joined for the
 * sign.
 */
class KtParams : LinkedHashMap<String, String>() {
    private val mHeaders = LinkedHashMap<String, String>()

    init {
        put(
            "vName",
            AppUtils.getVersionName(QmApp.app)
        ) //版本号
        put(
            "vCode",
            AppUtils.getVersionCode(QmApp.app).toString()
        ) //版本号
        put("macAddress", AppUtils.getMacAddress()) //MAC地址
        put("deviceNumber", AppUtils.getDeviceId(QmApp.app).toString()) //设备号
        put("channel", AppUtils.getChannel(QmApp.app)) //渠道号
        put("os", "Android")
        put("os_version", AppUtils.getReleaseVersion())
        // Every new instance reads the stored token again and replaces the NetworkClient headers.
        initHeaders()
    }

    /**
     * 获取请求头
     */
    private fun initHeaders() {
        val token = SpHelper.getToken()
        if (!TextUtils.isEmpty(token)) {
            mHeaders["Authorization"] = " Bearer $token"
        }
        mHeaders["User-Agent"] = "QmCourse"
        mHeaders["ks"] = "android"
        mHeaders["kv"] = "wp1ykg28"
        NetworkClient.getInstance().setHeaders(mHeaders)
    }

    /**
     * 添加headers
     */
    fun addHeader(key: String, value: String): KtParams {
        mHeaders[key] = value
        // The whole header map is sent again, so headers added here reach the client together with
        // those from initHeaders.
        NetworkClient.getInstance().setHeaders(mHeaders)
        return this
    }

    fun add(key: String, value: String): KtParams {
        put(key, value)
        return this
    }

    /**
     * 升级需要固定Sign
     */
    fun buildUpdate(): KtParams {
        // Update requests use this fixed key string instead of the result of buildSign.
        val sign: String = "UPDATE_SIGN_KEY_PLACEHOLDER"
        generateSign(sign)
        return this
    }

    fun build(): KtParams {
        generateSign(buildSign())
        return this
    }

    private fun generateSign(sign: String) {
        val builder = StringBuilder()
        // Only the values are joined; keys do not affect the sign.
        for ((_, value) in this) {
            builder.append(value)
        }
        val str = builder.toString()
        val keyMd5 = Md5Utils.md5(str)
        val keyCommon = Md5Utils.md5(sign)
        val s = strCode(keyMd5, keyCommon)
        // With Base64.DEFAULT the encoded text ends in a newline, which this drops; an empty
        // result from strCode gives an empty sign.
        val sign = if (!TextUtils.isEmpty(s)) s.substring(0, s.length - 1) else ""
        Logger.error(TAG, "sign: $sign")
        put("sign", sign)
    }


    /**
     * 密钥加密
     */
    private fun strCode(md5key: String?, commonkey: String?): String {
        if (commonkey == null || md5key == null) {
            return ""
        }

        val bytes = md5key.toByteArray()
        val keyLen = commonkey.length
        val key = ByteArray(bytes.size)
        var i = 0
        // XOR each byte with the repeating key, then Base64-encode the result
        while (i < bytes.size) {
            // The key repeats: with keyLen 32, byte 33 uses commonkey[1].
            key[i] = (bytes[i].toInt() xor commonkey[i % keyLen].code.toByte().toInt()).toByte()
            i++
        }
        return try {
            val encode = Base64.encode(key, Base64.DEFAULT)
            String(encode, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        private const val TAG = "KtParams"
    }
}
