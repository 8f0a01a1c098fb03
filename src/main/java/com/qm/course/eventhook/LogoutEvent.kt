package com.qm.course.eventhook

/**
 * Carries no data, so subscribers react to the event type alone.
 */
class LogoutEvent
