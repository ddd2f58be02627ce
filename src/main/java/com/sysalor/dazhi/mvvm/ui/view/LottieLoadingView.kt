/*
 * A loading overlay that inflates a layout holding a Lottie animation, a progress bar and three
 * text views, fills them from styled attributes, and animates progress with a ValueAnimator
 * counting from 0 to a configured maximum. Callers show it with start and hide it with cancelAnim,
 * and can change the texts at any time. Once registered as a Lifecycle observer, it stops itself
 * on ON_DESTROY so the animator does not outlive its owner.
 */
package com.sysalor.dazhi.mvvm.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView
import com.sysalor.dazhi.R

class LottieLoadingView : LinearLayout, LifecycleObserver {
    private var lottieView: LottieAnimationView? = null
    private var progressView: ProgressBar? = null
    private var messageView: AppCompatTextView? = null
    private var subTitleView: AppCompatTextView? = null
    private var progressTextView: AppCompatTextView? = null

    private var valueAnimator: ValueAnimator? = null

    private var animMaxValue = 100
    private var animRawRes = 0
    private var message = ""
    private var subTitleMessage = ""
    private var progress = 0


    /**
     * Each constructor reads the LoadingView styleable; with a null context no TypedArray is
     * obtained, so init falls back to all defaults.
     */
    constructor(context: Context?) : super(context) {
        init(context?.obtainStyledAttributes(null, R.styleable.LoadingView, 0, 0))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context?.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context?.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0))
    }


    /**
     * Attributes are read by position in the LoadingView styleable, with defaults of 100 for the
     * maximum, 0 for no animation resource and 0 for the starting progress. The array is recycled
     * before inflation, since nothing reads it afterwards.
     */
    private fun init(typedArray: TypedArray?) {
        animMaxValue = typedArray?.getInteger(1, 100) ?: 100
        animRawRes = typedArray?.getResourceId(2, 0) ?: 0
        progress = typedArray?.getInteger(3, 0) ?: 0
        message = typedArray?.getString(0) ?: context.getString(R.string.processing_image)
        subTitleMessage = typedArray?.getString(0) ?: context.getString(R.string.processing_image)
        typedArray?.recycle()

        val view = LayoutInflater.from(context).inflate(R.layout.layout_lottie_processing, this, true)
        lottieView = view?.findViewById(R.id.lottie_anim)
        messageView = view?.findViewById(R.id.zoom_text)
        subTitleView = view?.findViewById(R.id.zoom_text_subtitle)
        progressTextView = view?.findViewById(R.id.tv_progress)
        progressView = view.findViewById(R.id.progress)

        // Zero means no raw resource was given, so no animation is set here.
        if (animRawRes != 0) {
            lottieView?.setAnimation(animRawRes)
        }
        progressTextView?.text = "$progress%"
        messageView?.text = message

        subTitleView?.text = subTitleMessage
    }

    /**
     * For example, with animMaxValue 100 and the default 15000 ms, the bar and percent text climb
     * from 0 to 100 over 15 s, fast at first and then slowing under the interpolator. Nothing here
     * hides the view when the count ends.
     */
    fun start(duration: Long = 15000L) {
        visibility = View.VISIBLE
        lottieView?.playAnimation()

        valueAnimator = ValueAnimator.ofInt(0, animMaxValue)
        valueAnimator?.duration = duration
        valueAnimator?.interpolator = LinearOutSlowInInterpolator()
        valueAnimator?.addUpdateListener {
            (it.animatedValue as Int).also { value ->
                progress = value
                progressView?.progress = value
                progressTextView?.text = "$progress%"
            }
        }
        valueAnimator?.start()
    }

    /**
     * Listeners are detached and the reference cleared, so a cancelled animator can no longer
     * write to the bar and a later start builds a new one.
     */
    fun cancelAnim() {
        visibility = View.GONE
        valueAnimator?.removeAllUpdateListeners()
        valueAnimator?.cancel()
        valueAnimator = null
        lottieView?.cancelAnimation()
    }

    fun setMessage(message: String) {
        messageView?.text = message
    }

    fun setSubTitleMessage(subTitle: String) {
        subTitleView?.text = subTitle
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelAnim()
    }
}
