/*
 * Int codes that StatusView stores to decide what its error-panel button does.
 */
package com.qm.course.player

object PlayStatus {
    const val STATUS_LOADING = 0

    /**
     * 观看错误
     */
    const val STATUS_ERROR = 1

    /**
     * 观看完成
     */
    const val STATUS_COMPLETE = 2

    /**
     * 试听完成
     */
    const val STATUS_AUDITION_COMPLETE = 3
}
