/*
 * Shows the history color strings as a horizontal row of swatches and tracks one selected
 * position. A click on an unselected swatch records its position, grows that swatch from the 34dp
 * size to the 40dp size over 300 ms and then calls the registered listener, which reads the choice
 * through getColor. The previously enlarged holder is kept in mAnimatedHolder and shrunk back by
 * rebinding it. Each swatch's running animator is stored in its inner view's tag.
 */
package com.lornelio.colorpicker

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * 历史颜色选择
 * @property context Context
 * @property historyColors Array<String>
 * @property listener
 * @property selectPosition Int
 * @property dp34 Float 34dp 未选中时的大小
 * @property dp40 Float 40dp 选中时大小
 * @property mAnimatedHolder HistoryColorViewHolder?
 */
class HistoryColorAdapter(private val context: Context, private val historyColors: Array<String>):RecyclerView.Adapter<HistoryColorViewHolder>() {
    private var listener: View.OnClickListener? = null
    /**
     * -1 means nothing is selected; getColor needs a click to have set a real position first.
     */
    private var selectPosition = -1 // 选中的位置
    /**
     * Pixel values, used both as the swatch's width and height and as the card's corner radius.
     */
    private val dp34 = context.resources.getDimensionPixelSize(R.dimen.dp_34).toFloat()
    private val dp40 = context.resources.getDimensionPixelSize(R.dimen.dp_40).toFloat()
    /**
     * The holder last drawn or animated as selected, so the next selection can cancel its animator
     * and rebind it small.
     */
    private var mAnimatedHolder: HistoryColorViewHolder? = null
    // 获取选中的颜色
    fun getColor() = historyColors[selectPosition]

    // 设置事件
    fun setOnClickListener(clickListener: View.OnClickListener?) {
        this.listener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryColorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pop_picker_history, parent, false)
        return HistoryColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryColorViewHolder, position: Int) {
        if (selectPosition == position) {
            mAnimatedHolder = holder
            holder.cardView.radius = dp40 // 设置圆角
            setViewSize(holder.view,dp40.toInt(),dp40.toInt()) // 设置大小
        } else {
            holder.cardView.radius = dp34 // 设置圆角
            setViewSize(holder.view,dp34.toInt(),dp34.toInt()) // 设置大小
        }
        // Strings that Color.parseColor rejects are drawn dark gray instead of failing the bind.
        var color:Int = Color.parseColor("#333333")
        try {
            color = Color.parseColor(historyColors[position])
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        holder.view.setBackgroundColor(color) // 设置颜色
        // The click handler and startAnimator read the position back from this tag; the inner
        // view's tag holds the animator instead.
        holder.itemView.tag = position // 设置标签
        holder.itemView.setOnClickListener { v ->
            val pos:Int = v.tag as Int
            // Clicking the swatch that is already selected does nothing and does not notify the
            // listener.
            if (selectPosition == pos) return@setOnClickListener
            selectPosition = pos
            startAnimator(holder)
            listener?.onClick(v)
        }
    }

    override fun getItemCount(): Int {
        return historyColors.size
    }

    /**
     * 开始动画
     */
    private fun startAnimator(holder: HistoryColorViewHolder) {
        if (mAnimatedHolder != null) { // 之前已有选中的了
            val animator: ValueAnimator? = mAnimatedHolder?.view?.tag as? ValueAnimator // 获取它上一个View的动画
            if (animator != null) {
                animator.cancel() // 取消之前动画
            }
            // selectPosition already points at the new item, so rebinding the old position draws
            // it at the small size.
            notifyItemChanged(mAnimatedHolder?.itemView?.tag as Int) // 更新选中状态
        }
        val oldAnim: ValueAnimator? = holder.view.tag as? ValueAnimator // 获取当前的动画
        if (oldAnim != null) {
            oldAnim.cancel() // 取消当前的动画
        }
        val animator = ValueAnimator.ofFloat(0f,1f)
        animator.duration = 300 // 动画时间
        animator.addUpdateListener {
            val value : Float = it.animatedValue as Float
            // Linear growth: at value 0.5 the size is dp34 plus half the difference, the 37dp
            // size.
            val radius = dp34 + (dp40 - dp34) * value
            holder.cardView.radius = radius // 设置圆角
            setViewSize(holder.view,radius.toInt(), radius.toInt())  // 设置大小
            mAnimatedHolder = holder
        }
        animator.start()
        holder.view.tag = animator // 记录动画
    }

    /**
     * 设置View大小
     */
    private fun setViewSize(view: View, width: Int, height: Int) {
        // The cast requires the swatch view's parent to be a FrameLayout. Reassigning layoutParams
        // makes the new size take effect.
        val lp:FrameLayout.LayoutParams = view.layoutParams as FrameLayout.LayoutParams
        lp.width = width
        lp.height = height
        view.layoutParams = lp // 设置大小
    }
}
