/*
 * Constants for the course list: integer layout type ids from 1 to 10, string layout keys, and
 * string codes for media type, form, recommendation tag colour and tag type.
 */
package com.qm.course.adapter.holder

const val LAYOUT_TYPE_FOCUS = 1
const val LAYOUT_TYPE_TABS = 2
const val LAYOUT_TYPE_TITLE = 3

const val LAYOUT_TYPE_LEFT_POSTER = 4

const val LAYOUT_TYPE_BANNER = 5
const val LAYOUT_TYPE_HORIZON = 6
const val LAYOUT_TYPE_CHANNEL_TAGS = 7
const val LAYOUT_TYPE_RIGHT_POSTER = 8
const val LAYOUT_TYPE_FREE_TIPS = 9
const val LAYOUT_TYPE_PRESENT = 10

const val HORIZON = "horizon"
const val POSTER_LEFT = "vertical"

const val BANNER = "banner"

const val FREE_TIPS = "free_tips"
const val COURSE_PRESENT = "course_present"
const val POSTER_RIGHT = "vertical_right_poster"

const val AUDIO = "1"
const val VIDEO = "2"

/**
 * TitleHolder compares these form codes with CourseEntity.form to choose where a title click
 * leads.
 */
const val FORM_ACTIVITY = "1"
const val FORM_COURSE = "2"
const val FORM_H5 = "3"

const val REC_TAG_GONE = "0"
const val REC_TAG_ORANGE = "1"
const val REC_TAG_RED = "2"

const val TAG_TYPE_ONE = 1
const val TAG_TYPE_TWO = 2
