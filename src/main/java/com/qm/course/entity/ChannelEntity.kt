/*
 * Carries one Gson-parsed channel page (courses, nested tag groups and a page total held as a
 * string), and is Parcelable through Parcelize.
 */
package com.qm.course.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelEntity(@SerializedName("list") var list: ArrayList<CourseEntity>,
                         @SerializedName("tags") val tags: ArrayList<ArrayList<TagEntity>>,
                         @SerializedName("page_total") val page_total: String) : Parcelable
