package com.obsavel.videoeditor.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a vertical list (all px): spaceBetween above every item but the first, sideMargin
 * left and right of every item, edgeMargin above the first and below the last item.
 */
class MarginItemDecoration(
    private val spaceBetween: Int,
    private val sideMargin: Int,
    private val edgeMargin: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = sideMargin
        outRect.right = sideMargin
        outRect.top = if (position == 0) edgeMargin else spaceBetween
        outRect.bottom = if (count > 0 && position == count - 1) edgeMargin else 0
    }
}
