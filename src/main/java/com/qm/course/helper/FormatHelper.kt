package com.qm.course.helper

import java.util.Locale
import java.util.regex.Pattern

object FormatHelper {


    /**
     * 计算百分比
     *
     * @param current 当前的值
     * @param total   总值
     * @return 百分比
     */
    fun formatPercent(current: Long, total: Long): String {
        // Rounding to two places uses Locale.US so the decimal point is '.', which toFloat parses.
        // Example: 1/4 gives "0.25", shown as "25%".
        val percent = String.format(Locale.US, "%.2f", current.toFloat() / total.toFloat())
        return (percent.toFloat() * 100).toInt().toString() + "%"
    }

    /**
     * 计算百分比（返回Float）
     * @param current 当前的值
     * @param total   总值
     * @return Float
     */
    fun formatFloatPercent(current: Long, total: Long): Float {
        // Same two-place rounding, but the result stays a fraction and is not scaled by 100.
        // Example: 2/3 gives 0.67.
        val percent = String.format(Locale.US, "%.2f", current.toFloat() / total.toFloat())
        return percent.toFloat()
    }

    /**
     * 判断中国手机号是否合法
     *
     * @param num 手机号码
     * @return true or false
     */
    fun checkPhoneNum(num: String): Boolean {
        // matches() needs the whole string to be 11 digits starting with 1. A "+86" prefix or
        // spaces fail.
        val pattern = Pattern.compile("[1]\\d{10}")
        val matcher = pattern.matcher(num)
        return matcher.matches()
    }

}
