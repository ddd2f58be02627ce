/*
 * Waits delayTime ms, then hides the editor indicator and redraws.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor

import kotlinx.coroutines.delay

suspend fun EditorView.closeIndicator(delayTime: Long) {
    delay(delayTime)
    indicator = false
    refresh()
}
