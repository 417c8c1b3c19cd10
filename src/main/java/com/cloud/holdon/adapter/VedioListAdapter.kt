/*
 * Fills video_item rows from MineGeneralizeBean by loading materialImg through Glide into fileIcon
 * and showing materialTitle as the title.
 */
package com.cloud.holdon.adapter

import android.support.v7.widget.AppCompatTextView
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cloud.holdon.R
import com.cloud.holdon.entity.MineGeneralizeBean

class VedioListAdapter : BaseQuickAdapter<MineGeneralizeBean, BaseViewHolder>(R.layout.video_item) {
    override fun convert(helper: BaseViewHolder, item: MineGeneralizeBean) {
        Glide.with(mContext).load(item.materialImg)
                .into(helper.getView<ImageView>(R.id.fileIcon))
        helper.getView<AppCompatTextView>(R.id.textTitle).text = item.materialTitle
    }
}
