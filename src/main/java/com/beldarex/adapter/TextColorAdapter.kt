/*
 * Shows a horizontal strip of color swatches, each solid or a two-stop gradient, and highlights
 * one selected swatch by enlarging it and rounding its corners. Selection is held either by
 * position, set by a tap, or by color, set by toggleSelectionColor, and onBindViewHolder
 * highlights any swatch matching either. A tap runs startAnimator, which rebinds the previously
 * highlighted row to shrink it and animates the tapped row to full size. The running ValueAnimator
 * is stored in the swatch view's tag and the adapter position in the row's tag. The external click
 * listener is called after the animation starts.
 */
package com.beldarex.adapter

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lornelio.colorpicker.R
import com.lornelio.colorpicker.RadiusCardView
import com.lornelio.colorpicker.utils.ColorItemBean

class TextColorAdapter @JvmOverloads constructor(private val context: Context, val data: List<ColorItemBean>,private val type: String = "type_text") :
    RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>() {

    /**
     * Pixel sizes read once: unselected swatches are dp22 by dp30, and the selected one is dp24 by
     * dp40 with corner radius dp2.
     */
    private val dp2 = context.resources.getDimensionPixelSize(R.dimen.dp_2).toFloat()
    private val dp10 = context.resources.getDimensionPixelSize(R.dimen.dp_10)
    private val dp22 = context.resources.getDimensionPixelSize(R.dimen.dp_22)
    private val dp24 = context.resources.getDimensionPixelSize(R.dimen.dp_24)
    private val dp30 = context.resources.getDimensionPixelSize(R.dimen.dp_30)
    private val dp40 = context.resources.getDimensionPixelSize(R.dimen.dp_40)

    private var listener: View.OnClickListener? = null

    /**
     * Row currently shown as selected; startAnimator uses it to cancel that row's animation and
     * rebind it to the unselected look.
     */
    private var animatedHolder: TextColorViewHolder? = null

    /**
     * -1 means no position-based selection, as at start and after toggleSelectionColor.
     */
    private var selectPosition = -1
    private var selectColor: ColorItemBean =
        ColorItemBean(
            100
        )

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        this.listener = onClickListener
    }

    inner class TextColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: RadiusCardView = itemView.findViewById(R.id.card_view)
        var view: View = itemView.findViewById(R.id.view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorViewHolder {
        return TextColorViewHolder(
            LayoutInflater.from(context).inflate(R.layout.text_color_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TextColorViewHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // The margin is set on every bind, including back to 0, because a recycled row that once
        // sat at position 0 would otherwise keep the dp10 start margin.
        layoutParams.marginStart = if (position == 0) dp10 else 0
        holder.itemView.layoutParams = layoutParams


        // Only the outer ends of the strip get rounded corners: position 0 rounds its start, the
        // last item rounds its end, and the rest are square.
        if (position == 0) {
            holder.cardView.setStartEndRadius(dp2, 0f)
        } else if (position == data.size - 1) {
            holder.cardView.setStartEndRadius(0f, dp2)
        } else {
            holder.cardView.radius = 0f
        }
        // Resets the swatch to the unselected size first; the selected branch below overrides it.
        setViewScale(holder.view, dp22, dp30)

        val colorItemBean = data[position]

        // A row counts as selected if it matches either the tapped position or the color passed to
        // toggleSelectionColor.
        if (selectPosition == position || colorItemBean.isSameColor(selectColor)) {
            animatedHolder = holder
            holder.cardView.radius = dp2
            setViewScale(holder.view, dp24, dp40)
        }

        // In border mode the first swatch shows the bg_color_stroke_none drawable instead of a
        // color.
        if (position==0 && type == "type_text_border") {
            holder.view.background = ContextCompat.getDrawable(context, R.drawable.bg_color_stroke_none)
        } else {
            // A solid color is drawn as a gradient from the color to itself, so both cases use the
            // same GradientDrawable.
            val colors = if (colorItemBean.isGradients) intArrayOf(
                colorItemBean.startColor,
                colorItemBean.endColor
            ) else intArrayOf(colorItemBean.color, colorItemBean.color)

            holder.view.background =
                GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
        }

        // The tag carries the position to the click handler and later to startAnimator, which
        // needs the old row's position for notifyItemChanged.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener {
            val adapterPosition = it.tag as Int
            // Tapping the swatch that is already selected does nothing, so neither the animation
            // nor the listener fires.
            if (selectPosition == adapterPosition || data[adapterPosition].isSameColor(selectColor)) return@setOnClickListener
            selectPosition = adapterPosition
            // Replaces any color chosen through toggleSelectionColor with a new
            // ColorItemBean(100), leaving selectPosition as the selection marker.
            selectColor = ColorItemBean(100)
            startAnimator(holder)
            listener?.onClick(it)
        }
    }

    override fun getItemCount(): Int = data.size

    private fun startAnimator(holder: TextColorViewHolder) {
        animatedHolder?.let {
            val oldValue = it.view.tag
            if (oldValue != null && oldValue is ValueAnimator) {
                oldValue.cancel()
            }

            // The old row's position comes from its itemView tag, and rebinding that row reapplies
            // the unselected size and radius.
            val adapterPosition = it.itemView.tag as Int

            notifyItemChanged(adapterPosition)
        }

        val oldValue = holder.view.tag
        if (oldValue != null && oldValue is ValueAnimator) {
            oldValue.cancel()
        }

        // Animates from 0 to 1 over 300 ms. For example, at 0.5 with dp22 = 22 px, dp24 = 24 px,
        // dp30 = 30 px and dp40 = 40 px, the swatch is 23 by 35 px with a radius of half of dp2.
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 300L

        valueAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            val radius = dp2 * value
            val width = dp22 + ((dp24 - dp22) * value)
            val height = dp30 + ((dp40 - dp30) * value)

            // At either end of the strip, the outer corner stays at dp2 while the inner corner
            // grows from 0.
            if (selectPosition == 0) {
                holder.cardView.setStartEndRadius(dp2, radius)
            } else if (selectPosition == data.size - 1) {
                holder.cardView.setStartEndRadius(radius, dp2)
            } else {
                holder.cardView.radius = radius
            }
            setViewScale(holder.view, width.toInt(), height.toInt())
            animatedHolder = holder
        }
        valueAnimator.start()
        // Stored on the swatch view so that a later call can find and cancel this animator.
        holder.view.tag = valueAnimator
    }

    private fun setViewScale(view: View, width: Int, height: Int) {
        // Assumes the swatch view sits in a FrameLayout; any other parent makes this cast throw.
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * Selects by color instead of by position, then rebinds all rows so that whichever swatch
     * matches is highlighted, with no animation.
     */
    fun toggleSelectionColor(colorItemBean: ColorItemBean) {
        selectColor = colorItemBean
        selectPosition = -1
        notifyDataSetChanged()
    }

    fun getColorItem(): ColorItemBean {
        // Only valid after a tap has set selectPosition; at -1 this lookup throws
        // IndexOutOfBoundsException.
        return data[selectPosition]
    }
}
