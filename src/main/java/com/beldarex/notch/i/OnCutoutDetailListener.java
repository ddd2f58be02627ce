/*
 * Adds a callback that receives the DisplayCutout object itself, alongside the yes-or-no cutout
 * callback.
 */
package com.beldarex.notch.i;

import android.view.DisplayCutout;

/**
 * 获取刘海屏详细信息.
 */
public interface OnCutoutDetailListener extends OnCutoutListener {

    void onCutout(DisplayCutout cutout);
}
