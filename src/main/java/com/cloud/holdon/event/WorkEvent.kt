package com.cloud.holdon.event

/**
 * Posted by DaemonService each second of work. time is the tick (for CANNOT_START the seconds
 * left before work may start); money is in cents.
 */
data class WorkEvent(val type: WorkEventType, val time: Long, val money: Int)
