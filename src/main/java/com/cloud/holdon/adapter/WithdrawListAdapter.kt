/*
 * Formats one withdrawal record per withdraw_item row: a prefixed code, a trimmed time, a yuan
 * amount and a status label.
 */
package com.cloud.holdon.adapter

import android.support.v7.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cloud.holdon.R
import com.cloud.holdon.entity.WithdrawItem
import com.cloud.holdon.function.moneyFormat

class WithdrawListAdapter : BaseQuickAdapter<WithdrawItem, BaseViewHolder>(R.layout.withdraw_item){
    override fun convert(helper: BaseViewHolder, item: WithdrawItem) {
        helper.getView<AppCompatTextView>(R.id.textId).text = "编号:"+item.logsCode
        // Drops the last two characters of logsTime, so a 10-character value keeps its first 8. A
        // value shorter than 2 characters makes substring throw.
        helper.getView<AppCompatTextView>(R.id.textDate).text = item.logsTime.substring(0,item.logsTime.length-2)
        helper.getView<AppCompatTextView>(R.id.textMoney).text = "¥ "+ moneyFormat(item.amount)
        // Only isSure equal to 1 shows success, and every other value shows processing.
        helper.getView<AppCompatTextView>(R.id.textState).text = if (item.isSure == 1) "提现成功" else "处理中..."
    }
}
