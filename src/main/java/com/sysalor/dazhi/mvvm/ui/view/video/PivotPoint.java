/*
 * Nine anchor positions: left, center or right crossed with top, center or bottom.
 */
package com.sysalor.dazhi.mvvm.ui.view.video;

public enum PivotPoint {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM;
}
