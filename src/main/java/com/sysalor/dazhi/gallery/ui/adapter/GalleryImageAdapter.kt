/*
 * Shows GalleryImage thumbnails in a list with load-more support. Each uri is loaded through
 * Glide, and a zoom icon is shown on every item when the flag is set.
 */
package com.sysalor.dazhi.gallery.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.dazhi.R
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage

class GalleryImageAdapter(
    data: MutableList<GalleryImage>?,
    var showEnterDetailIcon: Boolean = false
) :
    BaseQuickAdapter<GalleryImage, BaseViewHolder>(R.layout.rv_item_gallery_image, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GalleryImage) {
        Glide.with(context)
            .load(item.uri)
            .into(holder.getView<ImageView>(R.id.iv_image))
        // The flag is read on each bind, so a changed value shows only on rows that are rebound,
        // for example after notifyDataSetChanged.
        holder.setVisible(R.id.iv_zoom, showEnterDetailIcon)

    }

}
