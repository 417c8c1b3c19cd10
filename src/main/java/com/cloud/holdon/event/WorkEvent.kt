package com.cloud.holdon.event

/**
 * Posted by DaemonService each second of work. long is the tick (for CANNOT_START the seconds
 * left before work may start); money is in cents.
 */
data class WorkEvent(val type: WorkEventType, val long: Long, val money: Int)
