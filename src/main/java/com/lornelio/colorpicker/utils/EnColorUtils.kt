package com.lornelio.colorpicker.utils

object EnColorUtils {
    // 把 integer 颜色值 转为 red
    fun getRedValueFromIntColor(color: Int): Int {
        // Masking before the shift drops alpha, so the result is 0..255; 0xFF336699 gives red 51,
        // green 102, blue 153.
        var red = color and 0xFF0000
        red = red shr 16 // 把 red 右移 16  0000 0000 0000 0000 0000 0000 1111 1111
        return red
    }

    // 把 integer 颜色值 转为 green
    fun getGreenValueFromIntColor(color: Int): Int {

        //GREEN 0x00FF00
        var green = color and 0xFF00
        green = green shr 8 // 把 green 右移 8 位
        return green
    }

    // 把 integer 颜色值 转为 blue
    fun getBlueValueFromIntColor(color: Int): Int {
        //BLUE 0x0000FF
        var blue = color and 0xFF
        return blue // 把 blue 右移 0 位 即可
    }

}
