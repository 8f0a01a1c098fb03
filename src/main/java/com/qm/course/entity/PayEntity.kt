/*
 * Declares an empty open class with no members, so it holds no data but can be subclassed.
 */
package com.qm.course.entity

open class PayEntity
