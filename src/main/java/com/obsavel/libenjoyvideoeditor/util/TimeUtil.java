/*
 * Collects static helpers for reading epoch milliseconds, formatting and parsing dates with
 * SimpleDateFormat, measuring and comparing date strings, labelling media times and converting
 * between microseconds, milliseconds and seconds. Most methods are independent and build a new
 * formatter on each call. Two pieces hold state. The static lastSystemTime is set by
 * setLastTimeMillis and read by getGapTimeMillis. The view map behind isFastDoubleClick belongs to
 * an instance, which getInstance creates lazily. The parsing helpers catch failures and return
 * fixed fallback values instead of throwing.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.os.SystemClock;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libgeneral.log.EnToolLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {
    public static final int TIME_FORMAT_TYPE_HOUR = 0;//时间包含小时
    public static final int TIME_FORMAT_TYPE_MINUTE = 1;//时间不包含小时
    public static final int TIME_FORMAT_TYPE_SECOND = 2;//时间只包含秒（带小数）
    public static final int TIME_FORMAT_TYPE_MILlISECOND = 3;//时间只含ms（毫秒）
    public static final String DATE_FORMAT_SHORT_YYYYMMDD = "yyyyMMdd";//yyyyMMdd的时间类型
    public static final String DATE_FORMAT_STR_YYYYMMDD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_STR_YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_STR_MYSTUDIO = "MM/dd/yyyy   HH:mm";
	private static long lastSystemTime=0L;//上次记录的系统时间毫秒数
	private static String TAG="TimeUtil";

    /**
     * 获取当前时间毫秒数
     */
    public static long getCurTimeMillis(){
        return System.currentTimeMillis();
    }

    /**
     * 记录的上次时间
     */
    public static void setLastTimeMillis(){
		lastSystemTime=getCurTimeMillis();
	}
	
	
	/**
	 * Created lazily by getInstance. Only the click map and isFastDoubleClick need an instance;
	 * every other member is static.
	 */
	public static TimeUtil instance=null;
	
	public static TimeUtil getInstance(){
		if (instance==null) {
			instance=new TimeUtil();
		}
		return instance;
	}
	
	/**
	 * 时间间隔大小
	 */
	public static long getGapTimeMillis() {
		long curSystemTime =  getCurTimeMillis();
		// lastSystemTime stays 0 until setLastTimeMillis runs, so a call made before then returns
		// the whole current epoch time, not a short interval.
		return curSystemTime - lastSystemTime;
	}

    /**
     * 获取开机时长格式字符串
     */
    public static String getTimes() {
        // Uptime since boot, including deep sleep, truncated to whole seconds. A reading of 0 is
        // raised to 1.
        long ut = SystemClock.elapsedRealtime() / 1000;
        if (ut == 0) {
            ut = 1;
        }
        // Minutes wrap at 60 but hours do not. For example, 3725 s gives m = 62 % 60 = 2 and h =
        // 1, returned as "1hours2minutes".
        int m = (int) ((ut / 60) % 60);
        int h = (int) (ut / 3600);
        return h + "hours" + m + "minutes";
    }

    /**
     * 获取长格式时间
     *
     * @param date_time 毫秒值
     * @param format    是否需要日期间分割符
     * @return 如：yyyyMMddHHmmssSSS，SSS是毫秒值，获取默认不需要日期间分割符
     * <br></br>                    如：yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String getDate(long date_time, boolean format) {
        String formatString = "yyyyMMddHHmmssSSS";
        if (format)
            formatString = "yyyy-MM-dd HH:mm:ss.SSS";
        // Locale.ENGLISH fixes the digits and symbols whatever the device locale is.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(formatString, Locale.ENGLISH);
        Date curDate = new Date(date_time);
        return sDateFormat.format(curDate);
    }
    
	public static long getTime() {
		return System.currentTimeMillis();
	}


/// format  时间戳转yyyy-mm-dd格式时间
    public static String paserTimeToYM(long time) {
        String str = "2000-01-01";
        try {
            Calendar cl = Calendar.getInstance();
            // The argument is read as seconds since the epoch and scaled to milliseconds here. If
            // anything throws, the preset fallback string is returned.
            cl.setTimeInMillis(time * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            str = formatter.format(cl.getTime());
        } catch (Exception e) {
        }
        return str;
    }

    public static String praseTimeToNewFormat(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // The input must match yyyy-MM-dd. On a ParseException the fixed fallback string is
            // returned; otherwise the same day is written again as MM.dd.yyyy.
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "01.01.2000";
        }

        SimpleDateFormat format2 = new SimpleDateFormat("MM.dd.yyyy");
        time = format2.format(date);
        return time;
    }

    /**
     * 获取当前日期的格式化字符串
     *
     * @param format 格式类型，如：TimeUtil.DATE_FORMAT_STR_YYYYMMDD或判断是否需要日期间分割符：yyyyMMddHHmmssSSS
     */
    public static String getFormaurrentDate(String format) {
        // The caller supplies the pattern, so an invalid one makes the SimpleDateFormat
        // constructor throw IllegalArgumentException, and nothing here catches it.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        Date curDate = new Date(getCurTimeMillis());
        return sDateFormat.format(curDate);

    }

    /**
     * 格式化
     *
     * @param date_time 时间毫秒值
     * @param format    格式类型，如：TimeUtil.DATE_FORMAT_STR_YYYYMMDD或判断是否需要日期间分割符：yyyyMMddHHmmssSSS
     */
    public static String getFormatDate(long date_time, String format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        Date curDate = new Date(date_time);
        return sDateFormat.format(curDate);

    }

    /**
     * 比较时间差,返回相差天数，解析失败时返回0
     */
    public static long getDateDiff(String startTime, String endTime, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            // 获得两个时间的毫秒时间差异
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // Integer division truncates toward zero, so 36 hours apart gives day = 1 and minus 36
            // hours gives -1. The hour, min and sec parts only go to the log. If either string
            // fails to parse, the result is 0, which looks the same as a gap under one day.
            day = diff / nd;// 计算差多少天
            hour = diff % nd / nh;// 计算差多少小时
            min = diff % nd % nh / nm;// 计算差多少分钟
            sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),null, "TimeUtil.dateDiff 时间相差：" + day + "天" + hour
                    + "小时" + min + "分钟" + sec + "秒");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return day;
    }

    /**
     * 比较时间差,返回时间差diff（毫秒），解析失败时返回0
     */
    public static long getTimeDiff(String startTime, String endTime, String format) {
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
        long nh = 1000 * 60 * 60;// 一小时的毫秒数
        long nm = 1000 * 60;// 一分钟的毫秒数
        long ns = 1000;// 一秒钟的毫秒数
        long diff = 0;
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        try {
            // 获得两个时间的毫秒时间差异
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;// 计算差多少天
            hour = diff % nd / nh;// 计算差多少小时
            min = diff % nd % nh / nm;// 计算差多少分钟
            sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), null, "TimeUtil.dateDiff 时间相差：" + day + "天" + hour
                    + "小时" + min + "分钟" + sec + "秒");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Returns end minus start in milliseconds, negative when endTime is earlier. The split
        // into days down to seconds above only feeds the log line.
        return diff;
    }


    /**
     * 时间对比
     */
    public static int compareDate(String date1, String date2, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Returns 1 when date1 is later, -1 when it is earlier and 0 when they are equal. The
            // final return also gives 0 when either string fails to parse, so a parse failure
            // looks like equal dates.
            if (dt1.getTime() > dt2.getTime()) {
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),null, "TimeUtil.compareDate dt1在dt2后");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),null, "TimeUtil.compareDate dt1在dt2后");
                return -1;
            } else {
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),null, "TimeUtil.compareDate dt1与dt2相同");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Per-view record of the time of the last click that isFastDoubleClick accepted.
     */
    static class ClickTimeTapEntity {
        View view;
        public long lastMillTime;
    }

    /**
     * A view gets an entry on its first check, and no method in this class removes it.
     */
    HashMap<View, ClickTimeTapEntity> clickTimeTapEntityHashMap = new HashMap<>();

    /**
     * view快速点击间隔时间
     *
     * @return true  快速点击
     * false  正常点击
     */
    public boolean isFastDoubleClick(View view, long delayMillTime) {
        ClickTimeTapEntity clickTimeTapEntity = clickTimeTapEntityHashMap.get(view);
        long currTime = System.currentTimeMillis();
        // For a view seen for the first time, lastTime stays 0, so the gap equals the epoch time
        // and the click counts as normal.
        long lastTime = 0;
        if (clickTimeTapEntity == null) {
            clickTimeTapEntity = new ClickTimeTapEntity();
            clickTimeTapEntity.view = view;
            clickTimeTapEntity.lastMillTime = currTime;
            clickTimeTapEntityHashMap.put(view, clickTimeTapEntity);
        } else {
            lastTime = clickTimeTapEntity.lastMillTime;
        }
        long timeDouble = currTime - lastTime;
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFastDoubleClick timeDouble:" + timeDouble);
        // A gap of 0 (two checks in the same millisecond) is not counted as fast. The stored time
        // only moves forward on an accepted click, so each gap is measured from the last accepted
        // one. With delayMillTime 500, clicks at t, t+300 and t+600 return false, true and false.
        if (0 < timeDouble && timeDouble < delayMillTime) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFastDoubleClick " + view.getClass().getName() + " is clicked too faster,please slower more....");
            return true;
        } else {
            clickTimeTapEntity.lastMillTime = currTime;
            return false;
        }
    }

    /**
     * 时间格式化
     *
     * @param type 时间格式化类型，包含：格式带小时（"00:00:00.0"），不带小时（ "00:00.0"），只含秒（"0.0s"），只含毫秒(0ms)
     *             如：TIME_FORMAT_TYPE_HOUR
     */
    public static String getFormatTime(long time, int type) {
        String timeStr = "";
        // time is in milliseconds, and an unknown type returns the empty string. For 3725400 ms
        // the hour type gives "01:02:05.4", and the minute type gives "62:05.4" because minutes do
        // not wrap. The second type gives "3725.4s" and the millisecond type "3725400ms".
        switch (type) {
            case TIME_FORMAT_TYPE_HOUR:
                int timeS = (int) (time / 1000);
                // Only the tenths digit of the sub-second part is kept: the leftover milliseconds
                // are divided by 100, so 400 becomes 4.
                int timeMS = (int) ((time - timeS * 1000) / 100);
                int timeM = timeS / 60;
                timeS = timeS - timeM * 60;
                int timeH = timeM / 60;
                timeM = timeM - timeH * 60;
                // Each field gets a leading zero only when it is below 10, so hours above 99
                // simply print wider.
                if (timeH > 9) {
                    timeStr = timeH + ":";
                } else {
                    timeStr = "0" + timeH + ":";
                }
                if (timeM > 9) {
                    timeStr += timeM + ":";
                } else {
                    timeStr += "0" + timeM + ":";
                }
                if (timeS > 9) {
                    timeStr += timeS + ".";
                } else {
                    timeStr += "0" + timeS + ".";
                }
                timeStr += timeMS;
                break;
            case TIME_FORMAT_TYPE_MINUTE:
                int timeSs = (int) (time / 1000);
                int timeMSs = (int) ((time - timeSs * 1000) / 100);
                int timeMm = timeSs / 60;
                timeSs = timeSs - timeMm * 60;
                if (timeMm > 9) {
                    timeStr += timeMm + ":";
                } else {
                    timeStr += "0" + timeMm + ":";
                }
                if (timeSs > 9) {
                    timeStr += timeSs + ".";
                } else {
                    timeStr += "0" + timeSs + ".";
                }
                timeStr += timeMSs;
                break;
            case TIME_FORMAT_TYPE_SECOND:
                int time1 = (int) (time / 1000);
                int time2 = (int) ((time - time1 * 1000) / 100);
                timeStr = time1 + "." + time2 + "s";
                break;

            case TIME_FORMAT_TYPE_MILlISECOND:
                timeStr = time + "ms";
                break;
        }
        return timeStr;
    }

    /**
     * 获取指定日期时间戳
     */
    public static long getSpecifiedDateMillisecond(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so 0 means January. The hour, minute, second and millisecond
        // keep the current moment's values from getInstance, so the result is not midnight.
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }
    /**
     * 获取指定格式当前日期
     */
    public static String getTodayDate(String format) {
        long currentTime = System.currentTimeMillis();
        // format is a String, so this calls the pattern-based getDate overload, not the boolean
        // one.
        return getDate(currentTime, format);
    }

    public static String getDate(long millSecond, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(millSecond));
    }
    /**
     * 判断是否为当前时间yyyyMMdd格式
     */
    public static boolean isNowDay(String daytime) {
        String currentday = getTodayDate(DATE_FORMAT_SHORT_YYYYMMDD);
        // Compares strings exactly against today's yyyyMMdd text, so the argument must use that
        // same pattern. A null argument throws NullPointerException.
        return daytime.equals(currentday);
    }

    /**
     * Microseconds to milliseconds, truncated toward zero.
     */
    public static long getUsToMs(long time) {
        return time / 1000;
    }
    public static float getUsToS(long time) {
        // Divides in float, so 1500000 us gives 1.5 s.
        return (float) time / 1000/1000;
    }
    public static long getMsToUs(long time) {
        return time*1000;
    }
    public static long getSToUs(float time) {
        // Seconds to microseconds. The cast truncates the float product, so float rounding can
        // lose one unit.
        return (long)(time*1000*1000);
    }
}
