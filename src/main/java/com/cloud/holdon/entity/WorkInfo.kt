package com.cloud.holdon.entity

import java.io.Serializable

/**
 * Serializable record that wraps a WorkTable beside earned money, allowance and message fields;
 * WorkTable is itself Serializable, so the whole object graph can be serialized.
 */
data class WorkInfo(
    var workedMoney: Int,
    var is_have: Int,
    var allowTime: Int,
    var msg: String,
    var WorkTable: WorkTable
) : Serializable {
}
