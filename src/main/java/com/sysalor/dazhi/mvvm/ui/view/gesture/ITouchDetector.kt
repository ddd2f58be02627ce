/*
 * Declares one touch hook that receives a MotionEvent and answers with a Boolean.
 */
package com.sysalor.dazhi.mvvm.ui.view.gesture

import android.view.MotionEvent

/**
 * 触摸事件监听接口，判断是否触摸了此对象
 */
interface ITouchDetector {
    fun onTouchEvent(event: MotionEvent): Boolean
}
