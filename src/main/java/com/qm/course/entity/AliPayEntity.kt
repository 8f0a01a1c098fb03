/*
 * Wraps an order info string as a parcelable PayEntity subclass.
 */
package com.qm.course.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AliPayEntity(var orderInfo: String):PayEntity(), Parcelable
