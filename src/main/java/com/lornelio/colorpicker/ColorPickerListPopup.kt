/*
 * Shows a full-screen popup where the user picks one of several color lists for a given kind: text
 * border, background, or text for any other type. Each list appears as a row with a radio button,
 * a title and a horizontal strip of swatches. The outer adapter binds the rows and gives each row
 * its own swatch adapter. Both adapters write the shared currentPosition on a tap and refresh the
 * outer list, so only one radio stays checked. The OK button saves the chosen index for the
 * popup's kind, closes the window and reports the index through the callback.
 */
package com.lornelio.colorpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornelio.colorpicker.utils.ColorItemBean
import com.lornelio.colorpicker.utils.ColorPickerBean
import com.lornelio.colorpicker.utils.ColorPickerUtils

class ColorPickerListPopup(
    private val context: Context,
    private val type: String,
    private val callBack: ColorPickerListCallBack?
) {
    /**
     * Loaded lazily on first use and shared by both inner adapters; its order defines the indices
     * stored in currentPosition.
     */
    private val data: List<ColorPickerBean> by lazy { ColorPickerUtils.getColorPickerData(context) }
    private val adapter by lazy { ColorPickerAdapter() }
    /**
     * Stays null until show runs, so the OK handler reaches it only through a safe call.
     */
    private var popupWindow: PopupWindow? = null

    // Starts on the saved list type for this popup's kind
    private var currentPosition = if (type == ColorPickerUtils.TYPE_TEXT_BORDER) {
        ColorPickerUtils.getTextBorderColorListType()
    } else if (type == ColorPickerUtils.TYPE_BACKGROUND) {
        ColorPickerUtils.getBackgroundColorListType()
    } else {
        ColorPickerUtils.getTextColorListType()
    }

    /**
     * Each call inflates a fresh layout and replaces popupWindow, while the same lazily built
     * adapter and selection carry over between calls.
     */
    fun show() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.pop_picker_list, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val ok = view.findViewById<Button>(R.id.ok)
        recyclerView.adapter = adapter
        // Saves first, then dismisses, then reports, so the callback sees the index that was just
        // persisted.
        ok.setOnClickListener {
            if (type == ColorPickerUtils.TYPE_TEXT_BORDER) {
                ColorPickerUtils.saveTextBorderColorListType(currentPosition)
            } else if (type == ColorPickerUtils.TYPE_BACKGROUND) {
                ColorPickerUtils.saveBackgroundColorListType(currentPosition)
            } else {
                ColorPickerUtils.saveTextColorListType(currentPosition)
            }
            popupWindow?.dismiss()
            callBack?.onBack(currentPosition)
        }
        // Fills the screen with a dimmed backdrop; touches outside the content do not dismiss it,
        // so OK is the only exit handled here.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
            isOutsideTouchable = false
            animationStyle = R.style.color_popup_animation
            showAtLocation(view, Gravity.CENTER, 0, 0)
        }
    }

    interface ColorPickerListCallBack {
        fun onBack(currentPosition: Int)
    }

    inner class ColorPickerAdapter : RecyclerView.Adapter<ColorPickerViewHolder>() {

        private val dp40 = context.resources.getDimensionPixelSize(R.dimen.dp_40)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorPickerViewHolder {
            return ColorPickerViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_pop_picker_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ColorPickerViewHolder, position: Int) {
            // New params on every bind, so a recycled view that once held row 0 loses the extra
            // top margin.
            val layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            layoutParams.topMargin = if (position == 0) dp40 else 0
            holder.itemView.layoutParams = layoutParams
            // With currentPosition 2, only the row bound at position 2 is checked and every other
            // row is cleared.
            holder.radioButton.isChecked = currentPosition == position
            holder.tvTitle.text = data[position].title

            val recyclerView = holder.recyclerView
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                .also { it.orientation = LinearLayoutManager.HORIZONTAL }
            // A new swatch adapter per bind carries this row's index, so a tap on any swatch
            // selects the whole row.
            recyclerView.adapter = TextColorAdapter(data[position].colors, position)
            recyclerView.scrollToPosition(0)

            // The tag keeps the bound position, which the click handler reads back instead of
            // capturing a stale value.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener {
                currentPosition = it.tag as Int
                // A full refresh rebinds every row so the old radio unchecks and the new one
                // checks.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    inner class TextColorAdapter(
        private val data: List<ColorItemBean>,
        private val index: Int
    ) : RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>() {

        private val dp3 =
            context.resources.getDimensionPixelSize(R.dimen.dp_3)
                .toFloat()
        private val dp11 = context.resources.getDimensionPixelSize(R.dimen.dp_11)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorViewHolder {
            return TextColorViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_pop_picker_list_color, parent, false)
            )
        }

        override fun onBindViewHolder(holder: TextColorViewHolder, position: Int) {
            // Edits the inflated item's own params, which the cast requires to be
            // RecyclerView.LayoutParams.
            val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = if (position == 0) dp11 else 0
            holder.itemView.layoutParams = layoutParams

            // The first swatch rounds its start corners and the last rounds its end corners. In a
            // one-item list only the first branch runs, so only the start corners are rounded.
            if (position == 0) {
                holder.cardView.setStartEndRadius(dp3, 0f)
            } else if (position == data.size - 1) {
                holder.cardView.setStartEndRadius(0f, dp3)
            } else {
                holder.cardView.setRadius(0f)
            }

            val colorItemBean = data[position]
            // A solid color is repeated as both ends, so the same left-to-right gradient path
            // draws a flat fill.
            val colors = if (colorItemBean.isGradients) {
                intArrayOf(colorItemBean.startColor, colorItemBean.endColor)
            } else {
                intArrayOf(colorItemBean.color, colorItemBean.color)
            }
            holder.view.background = colors.let {
                GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    it
                )
            }
            // Goes through the outer adapter because the selection belongs to the row, not to this
            // swatch list.
            holder.itemView.setOnClickListener {
                currentPosition = index
                adapter.notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        inner class TextColorViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val cardView: RadiusCardView = itemView.findViewById(R.id.card_view)
            var view: View = itemView.findViewById(R.id.view)
        }
    }

    inner class ColorPickerViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.rb)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
    }
}
