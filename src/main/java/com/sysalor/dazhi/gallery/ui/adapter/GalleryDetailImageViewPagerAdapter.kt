/*
 * Shows a list of GalleryImage items as full pages, one per item, inflating the detail item layout
 * for each.
 */
package com.sysalor.dazhi.gallery.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.dazhi.R
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage

class GalleryDetailImageViewPagerAdapter(data: MutableList<GalleryImage>?) :
    BaseQuickAdapter<GalleryImage, BaseViewHolder>(R.layout.rv_item_gallery_detail_image, data) {
    override fun convert(holder: BaseViewHolder, item: GalleryImage) {
        // Glide is tied to the adapter's context, so loads follow that host's lifecycle, and a new
        // load into a recycled ImageView replaces its earlier request.
        Glide.with(context)
            .load(item.uri)
            .into(holder.getView<ImageView>(R.id.iv_image))
    }
}
