package com.qm.course.adapter.holder

const val LAYOUT_TYPE_1 = 1
const val LAYOUT_TYPE_2 = 2
const val LAYOUT_TYPE_3 = 3

const val LAYOUT_TYPE_4 = 4

const val LAYOUT_TYPE_5 = 5
const val LAYOUT_TYPE_6 = 6
const val LAYOUT_TYPE_7 = 7
const val LAYOUT_TYPE_8 = 8
const val LAYOUT_TYPE_9 = 9
const val LAYOUT_TYPE_10 = 10

const val HORIZON = "horizon"
const val POSTER_LEFT = "vertical"

const val BANNER = "banner"

const val FREE_TIPS = "free_tips"
const val COURSE_PRESENT = "course_present"
const val POSTER_RIGHT = "vertical_right_poster"

/**
 * AUDIO and VIDEO share their strings with FORM_ACTIVITY and FORM_COURSE.
 */
const val AUDIO = "1"
const val VIDEO = "2"

/**
 * Compared against CourseEntity.form: 1 and 2 open a channel, 3 opens a web page.
 */
const val FORM_ACTIVITY = "1"
const val FORM_COURSE = "2"
const val FORM_H5 = "3"

const val REC_TAG_GONE = "0"
const val REC_TAG_ORANGE = "1"
const val REC_TAG_RED = "2"

const val TAG_TYPE_ONE = 1
const val TAG_TYPE_TWO = 2
