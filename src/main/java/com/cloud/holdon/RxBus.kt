package com.cloud.holdon

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/**
 * Event bus: post from any thread, listen by event class.
 */
class RxBus private constructor() {

    private val bus = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    // Buffered so a slow listener (e.g. a busy main thread) does not fail with backpressure.
    fun <T> toFlowable(eventType: Class<T>): Flowable<T> = bus.ofType(eventType).onBackpressureBuffer()

    companion object {
        private val instance = RxBus()

        fun get() = instance
    }
}
