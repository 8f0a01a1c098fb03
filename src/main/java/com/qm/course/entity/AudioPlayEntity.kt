/*
 * Groups a list of player entities with the play record, share data, order link, course info and
 * purchase status into one object that can be parcelled or serialized.
 */
package com.qm.course.entity

import android.os.Parcelable
import android.text.TextUtils
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
data class AudioPlayEntity(
        var list: ArrayList<PlayerEntity>,
        val play_record: PlayRecordEntity,
        val share: ShareData,
        val order_link: String,
        val course_info: CourseInfo,
        val buy_status: String
) : Parcelable, Serializable {
    /**
     * 是否已购买
     */
    fun isBuy(): Boolean {
        // The result is true only when buy_status is exactly "1"; any other value gives false.
        return TextUtils.equals(buy_status, "1")
    }
}
