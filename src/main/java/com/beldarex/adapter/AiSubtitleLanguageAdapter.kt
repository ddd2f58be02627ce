package com.beldarex.adapter

import com.beldarex.gsonentity.AiSubtitleSelectBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lornelio.colorpicker.R

/**
 * The language chips of the auto-subtitle dialog; the selected one is marked.
 */
class AiSubtitleLanguageAdapter(data: MutableList<AiSubtitleSelectBean>) :
    BaseQuickAdapter<AiSubtitleSelectBean, BaseViewHolder>(R.layout.item_ai_subtitle_language, data) {

    private var selectPosition = 0

    /** Marks [position] as the chosen language; the caller refreshes the list. */
    fun select(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: AiSubtitleSelectBean) {
        holder.setText(R.id.tv_language, item.languageText)
        holder.getView<android.widget.TextView>(R.id.tv_language).isSelected =
            holder.layoutPosition == selectPosition
    }
}
