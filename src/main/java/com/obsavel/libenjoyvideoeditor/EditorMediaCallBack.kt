/*
 * Wraps another IMediaListener and re-delivers every refresh, time-update and stop callback to it
 * by posting onto a main-looper Handler. The wrapped listener therefore runs on the main thread,
 * whichever thread reports the event. The handler is the only state; once release() runs, later
 * callbacks find it null and are dropped.
 */
package com.obsavel.libenjoyvideoeditor

import android.os.Handler
import android.os.Looper

import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType

import java.io.Serializable

class EditorMediaCallBack(private val iMediaListener: IMediaListener) : IMediaListener, Serializable {

    private var mHandler: Handler? = null

    init {
        this.mHandler = Handler(Looper.getMainLooper())
    }

    override fun onAllRefreshComplete() {
        mHandler?.post {
            iMediaListener.onAllRefreshComplete()
        }
    }

    override fun onEffectRefreshComplete(effectOperateType: EffectOperateType) {
        mHandler?.post {
            iMediaListener.onEffectRefreshComplete(effectOperateType)
        }
    }

    override fun onUpdateCurrentTime(totalTime: Int, currentTime: Int) {
        mHandler?.post {
            iMediaListener.onUpdateCurrentTime(totalTime, currentTime)
        }
    }

    override fun onPlayStop() {
        mHandler?.post {
            iMediaListener.onPlayStop()
        }
    }

    fun release() {
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }
}
