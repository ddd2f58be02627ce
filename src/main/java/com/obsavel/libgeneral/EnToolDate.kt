/*
 * Formats the current wall-clock time and parses date strings with SimpleDateFormat, using the
 * device's default locale and time zone. Each current-time formatter reads the clock through
 * getTimeStamp and builds a new SimpleDateFormat per call, so no formatter instance is shared
 * between threads. stringToDate is built on stringToMillis, which reports a failed parse as -1.
 * getMonthOfDay is plain calendar arithmetic and never reads the clock.
 */
package com.obsavel.libgeneral

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object EnToolDate : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_DATE
    }

    /**
     * Milliseconds since the Unix epoch; each current-time formatter below passes through this
     * single clock read.
     */
    fun getTimeStamp(): Long {
        return System.currentTimeMillis()
    }

    fun getSDFTimeYMd(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    fun getSDFTimeYMdHm(): String {
        // HH is the 24-hour clock, 0 to 23, and mm is minutes, not to be confused with MM for
        // month.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    fun getSDFTimeYMdHms(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 获取当前日期时间
     *
     * @return 当前时间 yyyy年MM月dd日 HH时mm分ss秒
     */
    fun getStrToTime(): String {
        val sdf = SimpleDateFormat(
            "yyyy年MM月dd日 HH时mm分ss秒",
            Locale.getDefault()
        )
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * str must be epoch milliseconds in decimal digits; toLong throws NumberFormatException for
     * anything else, such as "1.5" or an empty string.
     */
    fun getStrToTime(str: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val lo = str.toLong()
        return sdf.format(Date(lo))
    }

    fun stringToDate(time: String, pattern: String): Date? {
        // When parsing fails, stringToMillis gives -1, so this returns Date(-1), one millisecond
        // before the epoch, rather than null.
        return Date(stringToMillis(time, pattern))
    }

    /**
     * Only ParseException is caught; an invalid pattern makes the SimpleDateFormat constructor
     * throw IllegalArgumentException, which reaches the caller. Parsing is lenient by default, so
     * month 13 rolls into the next year instead of failing.
     */
    fun stringToMillis(time: String, pattern: String): Long {
        try {
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            val date = sdf.parse(time)
            return date?.time ?: -1
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 年
     *
     * @return 年
     */
    fun getYear(): String {
        val sdf = SimpleDateFormat("yyyy", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 月
     *
     * @return 月
     */
    fun getMonth(): String {
        val sdf = SimpleDateFormat("MM", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 天
     *
     * @return 天
     */
    fun getDay(): String {
        val sdf = SimpleDateFormat("dd", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 小时
     *
     * @return 小时
     */
    fun getHour(): String {
        val sdf = SimpleDateFormat("HH", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 分钟
     *
     * @return 分钟
     */
    fun getMinute(): String {
        val sdf = SimpleDateFormat("mm", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 秒
     *
     * @return 秒
     */
    fun getSecond(): String {
        val sdf = SimpleDateFormat("ss", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 获取当前时间 时：分
     *
     * @return 当前时间 时：分
     */
    fun getSDFTimeHm(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 获取当前时间 时：分
     *
     * @return 当前时间 时：分 上午或下午
     */
    fun getSDFTimeHmA(): String {
        // h runs 1 to 12 and a is the AM/PM marker, worded by the default locale.
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 获取当前时间 时：分：秒
     *
     * @return 当前时间 时：分：秒
     */
    fun getSDFTimeHms(): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(getTimeStamp()))
    }

    /**
     * 获得一个月的天数
     *
     * @param year  年
     * @param month 月
     * @return 当月Day
     */
    fun getMonthOfDay(year: Int, month: Int): Int {
        // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; 1900 gives 28
        // and 2000 gives 29.
        val daysOfMonth: Int = if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            29 // 闰年2月
        } else {
            28 //非闰年2月
        }
        when (month) {
            1, 3, 5, 7, 8, 10, 12 -> return 31
            2 -> return daysOfMonth // 2月
            4, 6, 9, 11 -> return 30
        }
        // Any month outside 1 to 12 falls through to 0.
        return 0
    }

}
