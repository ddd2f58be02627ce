/*
 * Renders each GalleryFolder as a list row with a cover image, its name and its item count. Each
 * bind loads the folder's uri through Glide with cropping and rounded corners. LoadMoreModule is
 * mixed in so the list can take further pages of folders.
 */
package com.sysalor.dazhi.gallery.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.dazhi.R
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder

class GalleryFolderAdapter(data: MutableList<GalleryFolder>) :
    BaseQuickAdapter<GalleryFolder, BaseViewHolder>(R.layout.layout_gallery_folder_item, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GalleryFolder) {
        // Center-crop runs before rounding, so the corners are cut from the cropped bitmap that
        // fills the view. The 7dp radius is converted to pixels for the current screen density.
        Glide.with(context)
            .load(item.uri)
            .apply(
                RequestOptions.bitmapTransform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.dp_7))
                    )
                )
            )
            .into(holder.getView<ImageView>(R.id.iv_image))

        holder.setText(R.id.tv_title, item.name)
        // The count is turned into text first, because passing a bare Int to setText would be read
        // as a string resource id.
        holder.setText(R.id.tv_count, item.count.toString())
    }
}
