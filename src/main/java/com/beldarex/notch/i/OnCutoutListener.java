package com.beldarex.notch.i;

/**
 * 是否有刘海。
 *
 */
public interface OnCutoutListener {

    /**
     * 显示屏是否有刘海
     *
     * @param hasCutout 是否有刘海屏
     */
    void isHasCutout(boolean hasCutout);
}
