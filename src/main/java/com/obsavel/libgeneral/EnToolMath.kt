package com.obsavel.libgeneral

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.math.BigDecimal
import java.util.regex.Pattern

object EnToolMath : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_JSON
    }

    /**
     * 舍入运算（浮点数小数位四舍五入）
     *
     * @param value 需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    fun roundDouble(value: Double, scale: Int): Double {
        // BigDecimal.valueOf uses the shortest decimal string of the double, so 2.675 at scale 2
        // gives 2.68.
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 获取小于max的随机数
     *
     * @param max 上限（不含）
     */
    fun getRandomLessMax(max: Int): Int {
        // Math.random() is below 1, so for positive max the result lies in 0 until max.
        return (Math.random() * max).toInt()
    }

    /**
     * 获取小于max的随机数数列
     *
     * @param max   上限（不含）
     * @param count 数列长度
     */
    fun getRandomLessMaxArray(max: Int, count: Int): IntArray {
        val positions = IntArray(count)
        for (i in 0 until count) {
            // Each value is drawn independently, so values can repeat.
            positions[i] = getRandomLessMax(max)
        }
        return positions
    }

    /**
     * 判断是否为数字,数字:返回true 非数字:返回false
     * ^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$
     */
    fun isNumber(value: String): Boolean {
        // "12.", "-0.5" and "0" match; "01" and "" do not.
        return value.matches(Regex("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$"))
    }

    /**
     * 判断是否为整数,整数:返回true 非整数:返回false
     * 判断是否为大整数 ^-?\\d+$
     */
    fun isInteger(value: String): Boolean {
        // \d+ needs at least one digit, so the empty string and a lone "-" return false.
        return value.matches(Regex("^-?\\d+$"))
    }

    /**
     * 判断字符串是否是数字或者下划线
     */
    fun isNumberAndBottomLine(str: String): Boolean {
        // + needs at least one character, so an empty string returns false.
        val regex = "[0-9_]+"
        val pattern = Pattern.compile(regex)
        return pattern.matcher(str).matches()
    }

    /**
     * 判断字符串是否是数字 大小写字母 下划线
     */
    fun isNumberAndWordAndBottomLine(str: String): Boolean {
        val regex = "^([a-z]|[A-Z]|[0-9]|_)+$"
        val pattern = Pattern.compile(regex)
        return pattern.matcher(str).matches()
    }

    /**
     * 从小到大排序
     * 冒泡排序
     *
     * @param array 传入的数组
     */
    fun bubbleSort(array: IntArray) {
        // Sorts in place; each pass moves the largest remaining value to the end. Arrays of size 0
        // or 1 skip the loop.
        for (i in 0 until array.size - 1) {
            for (j in 0 until array.size - 1 - i) {
                if (array[j] > array[j + 1]) {
                    val temp = array[j]
                    array[j] = array[j + 1]
                    array[j + 1] = temp
                }
            }
        }
    }

}
