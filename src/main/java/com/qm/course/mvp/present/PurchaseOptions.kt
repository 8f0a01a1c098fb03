/*
 * Fixed codes 1 to 3 naming purchase outcomes: free get, payment cancelled and payment finished.
 */
package com.qm.course.mvp.present

const val OPTION_FREE_GET = 1
const val OPTION_PAY_CANCEL = 2
const val OPTION_PAY_FINISH = 3
