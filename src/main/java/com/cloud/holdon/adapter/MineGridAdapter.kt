/*
 * Binds each MineGridBean tile's label, icon resource and background resource, then sets whether
 * the tile is clickable from its label text.
 */
package com.cloud.holdon.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cloud.holdon.R
import com.cloud.holdon.entity.MineGridBean

class MineGridAdapter : BaseQuickAdapter<MineGridBean, BaseViewHolder>(R.layout.mine_grid_item) {
    override fun convert(helper: BaseViewHolder, item: MineGridBean) {
        helper.getView<AppCompatTextView>(R.id.textItemName).text = item.text
        helper.getView<AppCompatImageView>(R.id.fileIcon).setImageResource(item.image)
        helper.itemView.setBackgroundResource(item.backGround)
        // Only the labels 视频介绍, 推广素材 and 帮助中心 make a tile clickable. Any other text, including a
        // changed spelling of these, turns clicks off. Because holders are recycled, the flag is
        // set on every branch.
        if (item.text == "视频介绍")
            helper.itemView.isClickable = true
        else if (item.text == "推广素材")
            helper.itemView.isClickable = true
        else if (item.text == "帮助中心")
            helper.itemView.isClickable = true
        else
            helper.itemView.isClickable = false
    }
}
