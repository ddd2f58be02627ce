/*
 * Shows theme items as a title plus a cover image, with at most one item marked as selected. The
 * selected index is kept in the adapter, not on the items. onBindViewHolder applies it after the
 * library's own binding has called convert.
 */
package com.sysalor.dazhi.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.model.been.ThemePkg

class PhotoMaterialItemAdapter :
    BaseQuickAdapter<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean, BaseViewHolder>(R.layout.adapter_item_ai_photo_material) {
    /**
     * -1 matches no adapter position, so nothing is marked until setSelectPosition is called.
     */
    private var selectPosition = -1
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (position == selectPosition) {
            holder.setVisible(R.id.iv_material_selected,true)
        } else {
            holder.setVisible(R.id.iv_material_selected,false)
        }
    }



    override fun convert(
        holder: BaseViewHolder,
        item: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean
    ) {
        // The cover comes from the first appList entry, so items with a null or empty list get
        // their cover cleared instead.
        holder.setText(R.id.tv_material_name, item.themeTitle)
        if (item.appList==null||item.appList.size ==0){
            // Cancelling Glide's request first stops an earlier load for this recycled view from
            // landing after the image has been cleared.
            Glide.with(holder.itemView.context).clear(holder.getView<ImageView>(R.id.img_file_detail_cover))
            holder.setImageDrawable(R.id.img_file_detail_cover, null)
            return
        }
        Glide.with(holder.itemView.context).load(item.appList[0].showIcon)
            .into(holder.getView<ImageView>(R.id.img_file_detail_cover))
    }


    /**
     * Rebinds every row because the previously marked row is not tracked and has to be unmarked
     * too.
     */
    fun setSelectPosition(position: Int){
        selectPosition = position
        notifyDataSetChanged()
    }
}
