/*
 * Holds one log entry: time, phone, content, amount, type and confirmation fields, all mutable and
 * non-null.
 */
package com.cloud.holdon.entity

data class CarouselBean(var logsTime: String,
                        var phone: String,
                        var logsContent: String,
                        var amount: Int,
                        var logsType: String,
                        var timeSure: String,
                        var isSure: Int,
                        var falseBack: Int)
