/*
 * Binds each MineGeneralizeBean row of item_generalize by loading the image at its materialImg
 * through Glide into the fileIcon view, and no other field of the item is shown.
 */
package com.cloud.holdon.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cloud.holdon.R
import com.cloud.holdon.entity.MineGeneralizeBean

class GeneralizeAdapter : BaseQuickAdapter<MineGeneralizeBean, BaseViewHolder> (R.layout.item_generalize){
    override fun convert(helper: BaseViewHolder, item: MineGeneralizeBean) {
        Glide.with(mContext).load(item.materialImg)
                .into(helper.getView<ImageView>(R.id.fileIcon))
    }
}
