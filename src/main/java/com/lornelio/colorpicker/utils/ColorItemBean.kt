/*
 * Describes one swatch: a plain color, or a start and end color pair when isGradients is true;
 * isSameColor and copy use only the three color values.
 */
package com.lornelio.colorpicker.utils

/**
 * structure of color item 基础颜色实体
 */
data class ColorItemBean @JvmOverloads constructor(var color: Int, var isGradients: Boolean = false,
                         var startColor: Int = 0, var endColor: Int= 0) {

    fun isSameColor(colorItemBean: ColorItemBean): Boolean{
        if (colorItemBean.color == color
                && colorItemBean.startColor == startColor
                && colorItemBean.endColor == endColor){
            return true
        }
        return false
    }

    /**
     * Writes this item's values into the argument, not the reverse.
     */
    fun copy(colorItemBean: ColorItemBean){
        colorItemBean.color = color
        colorItemBean.startColor = startColor
        colorItemBean.endColor = endColor
    }
}
