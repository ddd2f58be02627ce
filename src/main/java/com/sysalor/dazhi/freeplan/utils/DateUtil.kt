package com.sysalor.dazhi.freeplan.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date helpers of the free plan: a time as text, and a time moved by a calendar field.
 */
object DateUtil {

    /**
     * The time in ms as text in the given pattern, for example "yyyy-MM-dd HH:mm:ss".
     */
    fun formatDate(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }

    /**
     * start (ms) plus amount units of the java.util.Calendar field (Calendar.MINUTE = 12,
     * Calendar.DATE = 5, ...).
     */
    fun addDate(start: Long, field: Int, amount: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = start
        calendar.add(field, amount)
        return calendar.timeInMillis
    }
}
