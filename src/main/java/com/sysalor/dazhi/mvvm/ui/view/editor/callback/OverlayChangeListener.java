/*
 * Single-method callback that passes a crop rectangle, as a RectF, to whoever listens for overlay
 * changes.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.callback;

import android.graphics.RectF;

public interface OverlayChangeListener {
    void onCropRectUpdated(RectF rectF);
}
