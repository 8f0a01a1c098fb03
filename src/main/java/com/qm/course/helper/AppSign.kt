/*
 * Maps a version key to its sign value; buildSign returns the entry stored under the current key.
 */
package com.qm.course.helper

const val QM_APP_SIGN_VERSION = "wp1ykg28"
val QM_APP_SIGN = LinkedHashMap<String, String>().apply {
    put(QM_APP_SIGN_VERSION, "YOUR_APP_SIGN_SECRET")
}

fun buildSign(): String {
    //如果新建了hash map记得在此更新sig
    return QM_APP_SIGN[QM_APP_SIGN_VERSION]!!
}
