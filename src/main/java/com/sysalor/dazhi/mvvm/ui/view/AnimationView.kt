package com.sysalor.dazhi.mvvm.ui.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * The Lottie view of the loading overlays: the animation loops until it is cancelled.
 */
class AnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    init {
        repeatCount = LottieDrawable.INFINITE
    }
}
