/*
 * Mutable data record for one log entry, with amount, type and confirmation fields; falseBack is
 * typed Any, so it accepts a value of any type.
 */
package com.cloud.holdon.entity

data class WithdrawItem(
        var id:Int,
        var logsCode:String,
        var logsTime:String,
        var logsContent:String,
        var amount:Int,
        var logsType:Int,
        var timeSure:String,
        var isSure:Int,
        var falseBack:Any
) {
}
