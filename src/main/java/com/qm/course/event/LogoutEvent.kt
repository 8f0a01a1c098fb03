/*
 * Declares an empty marker class with no fields, usable as an event type.
 */
package com.qm.course.event

class LogoutEvent
