package com.lornelio.colorpicker

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of [HistoryColorAdapter]: a rounded card holding one colour swatch.
 */
class HistoryColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val cardView: CardView = itemView.findViewById(R.id.card_view)!!
    // The swatch; its parent is the card, a FrameLayout.
    val view: View = itemView.findViewById(R.id.view)!!
}
