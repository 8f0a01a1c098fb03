package com.qm.course.mvp

// load types used when requesting data

const val LOAD_DATA = 1

/**
 * Distinct values let callers tell which kind of request produced a result.
 */
const val LOAD_MORE = 2

const val LOAD_REFRESH = 3
