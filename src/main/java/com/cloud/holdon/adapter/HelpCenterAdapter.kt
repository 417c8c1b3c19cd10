/*
 * Fills help_center_item rows from MineGeneralizeBean, showing materialTitle as the question and
 * materialImg as the answer text.
 */
package com.cloud.holdon.adapter

import android.support.v7.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cloud.holdon.R
import com.cloud.holdon.entity.MineGeneralizeBean

/**
 * 常见问题
 */
class HelpCenterAdapter :BaseQuickAdapter<MineGeneralizeBean,BaseViewHolder>(R.layout.help_center_item) {
    override fun convert(helper: BaseViewHolder, item: MineGeneralizeBean) {
        helper.getView<AppCompatTextView>(R.id.questionText).text = item.materialTitle
        // The answer comes from materialImg, the field the other adapters load as an image.
        helper.getView<AppCompatTextView>(R.id.answerText).text = item.materialImg
    }
}
