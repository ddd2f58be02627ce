/*
 * Lists replace materials whose icons load from the app's assets. Each item's selection is stored
 * on its own isSelect flag and shown as a mask over the icon.
 */
package com.sysalor.dazhi.adapter

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.mvvm.model.been.replace.ReplaceMaterial

class ReplaceMaterialAdapter(data: MutableList<ReplaceMaterial>) :
    BaseQuickAdapter<ReplaceMaterial, BaseViewHolder>(R.layout.rv_item_replace_material, data) {

    override fun convert(holder: BaseViewHolder, item: ReplaceMaterial) {
        // Uses the application as Glide's context, so loads are not tied to a hosting activity's
        // lifecycle.
        Glide.with(App.getApp()).load(Uri.parse("file:///android_asset/" + item.icon))
            .into(holder.getView<ImageView>(R.id.iv_image))
        holder.setVisible(R.id.view_mask, item.isSelect)
    }

    /**
     * Rebinds only the rows that were actually selected.
     */
    fun clearSelect() {
        data.forEachIndexed { index, replaceMaterial ->
            if (replaceMaterial.isSelect) {
                replaceMaterial.isSelect = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Keeps a single selection and notifies only the rows whose flag actually flips. For example,
     * with row 2 selected, select(5) rebinds rows 2 and 5. A position outside the list just clears
     * any selection.
     */
    fun select(position: Int) {
        data.forEachIndexed { index, funBean ->
            // 只选中当前位置的功能
            if (index == position) {
                if (!funBean.isSelect) {
                    funBean.isSelect = true
                    notifyItemChanged(index)
                }
            } else {
                if (funBean.isSelect) {
                    funBean.isSelect = false
                    notifyItemChanged(index)
                }
            }
        }
    }

}
