/*
 * Static date and time helpers built on SimpleDateFormat and Calendar: formatting timestamps,
 * parsing and comparing date strings, formatting durations, and measuring the gap from one shared
 * static timestamp. Call setLastTimeMillis first, then getGapTimeMillis reads against it. Click
 * throttling is the one instance feature: its per-View map lives in the object, so callers go
 * through getInstance to keep the same map between clicks. The parsing helpers catch their
 * failures and return a fixed fallback value, such as 0 or a fixed date string, instead of
 * throwing.
 */
package com.beldarex.utils;

import android.os.SystemClock;
import android.view.View;

import com.beldarex.tool.EdLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TimeUtil {
    /**
     * Values of format_type accepted by getFormatTime; any other value yields an empty string.
     */
    public final static int TIME_FORMAT_TYPE_HOUR = 0;
    public final static int TIME_FORMAT_TYPE_MINUTE = 1;
    public final static int TIME_FORMAT_TYPE_SECOND = 2;
    public final static int TIME_FORMAT_TYPE_MILlISECOND = 3;
    public static final String DATE_FORMAT_STR_YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_STR_YYYYMMDD = "yyyy-MM-dd";
    /**
     * Baseline for getGapTimeMillis; until setLastTimeMillis runs it is 0, so the gap equals the
     * current epoch time.
     */
    private static long lastSystemTime = 0;
    private static String TAG = "TimeUtil";
    /**
     * Last accepted click time per View, read and updated by isFastDoubleClick.
     */
    HashMap<View,ClickTimeTapEntity> clickTimeTapEntityHashMap=new HashMap<>();

    /**
     * Per-view record; only lastMillTime is read back.
     */
    static class ClickTimeTapEntity{
        public ClickTimeTapEntity() {
        }

        public long lastMillTime;
        View view;
    }

    /**
     * 获取当前的系统毫秒数
     *
     * @return
     */
    public static long getCurTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 设置最后的系统毫秒数
     */
    public static void setLastTimeMillis() {
        lastSystemTime = getCurTimeMillis();
    }


    public static TimeUtil instance=null;
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static TimeUtil getInstance(){
        if(instance==null){
            instance=new TimeUtil();
        }
        return instance;
    }

    /**
     * 获取时间间隔
     */
    public static long getGapTimeMillis() {
        // Milliseconds elapsed since the last setLastTimeMillis call.
        return getCurTimeMillis() - lastSystemTime;
    }

    /**
     * 时长
     *
     * @return
     */
    public static String getTimes() {
        // Uses time since boot, including deep sleep. With 5000 s, m = 83 % 60 = 23 and h = 1,
        // giving "1hours23minutes".
        long ut = SystemClock.elapsedRealtime() / 1000;//开机到现在所经过的秒数
        if (ut == 0) {
            ut = 1;
        }
        int m = (int) ((ut / 60) % 60);
        int h = (int) (ut / 3600);
        return h + "hours" + m + "minutes";
    }

    /** 根据时间戳,格式化转换成常规的时间
     * @param date_time
     * @param haveColon
     * @return
     */
    public static String getDate(long date_time, boolean haveColon) {
        String str;
        if (haveColon) {
            // haveColon chooses the readable pattern with separators, otherwise the compact
            // digits-only one; both keep milliseconds.
            str = "yyyy-MM-dd HH:mm:ss.SSS";
        } else {
            str = "yyyyMMddHHmmssSSS";
        }
        // Formats in the default locale and time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(str);
        Date curDate = new Date(date_time);
        return sDateFormat.format(curDate);
    }
    /**
     * 获取当前时间(单位毫秒)
     *
     * @return
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * 解析时间戳为"yyyy-MM-dd"
     *
     * @param time
     * @return
     */
    public static String paserTimeToYM(long time) {
        try {
            Calendar cl = Calendar.getInstance();
            // The input is seconds since the epoch, so it is multiplied by 1000 before formatting.
            cl.setTimeInMillis(time * 1000);

            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cl.getTime());
        } catch (Exception e) {
            // Any failure returns a fixed fallback date string instead of throwing.
            return "2000-01-01";
        }
    }

    /**
     * 时间格式转换
     *
     * @param date
     * @return
     */
    public static String praseTimeToNewFormat(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTmp = null;
        try {
            dateTmp = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable input returns a fixed fallback string in the output pattern.
            return "01.01.2000";
        }
        format = new SimpleDateFormat("MM.dd.yyyy");

        return format.format(dateTmp);
    }

    /**
     * 根据指定的格式获取当前日期
     *
     * @param format
     * @return
     */
    public static String getFormaurrentDate(String format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
        Date curDate = new Date(getCurTimeMillis());
        return sDateFormat.format(curDate);
    }

    /**
     * 根据传入的时间格式化指定的日期
     *
     * @param date_time
     * @param time_format
     * @return
     */
    public static String getFormatDate(long date_time, String time_format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(time_format);
        Date curDate = new Date(date_time);
        return sDateFormat.format(curDate);
    }

    /**
     * 按指定格式计算时间的差(毫秒)
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getTimeDiff(String startTime, String endTime, String format) {
        SimpleDateFormat sd = new SimpleDateFormat(format);
        // Returns the raw millisecond difference, which is negative when end precedes start. The
        // day, hour, minute and second split is only logged: 90,061,000 ms logs 1 day, 1 hour, 1
        // minute, 1 second.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        long diff;
        long day;
        long hour;
        long min;
        long sec;
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;

            EdLog.i(null,"TimeUtil.dateDiff 时间相差：" + day + "天" + hour + "小时" + min
                    + "分钟" + sec + "秒");
            return diff;
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns 0, the same value as equal times.
            return 0;
        }
    }

    /**
     * 按指定格式计算日期的差(天)
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getDateDiff(String startTime, String endTime, String format) {
        SimpleDateFormat sd = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        long diff;
        long day;
        long hour;
        long min;
        long sec;
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // Whole days, truncated toward zero: 47 hours gives 1 and -47 hours gives -1.
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;

            EdLog.i(null, "TimeUtil.dateDiff 时间相差：" + day + "天" + hour + "小时" + min
                    + "分钟" + sec + "秒");
            return day;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 比较两个时间，根据最后结果返回 date1>date2返回1，date1=date2返回0，date1<date2返回-1
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compareDate(String date1, String date2, String format) {
        // A parse failure falls through to return 0, which looks the same as equal dates.
        SimpleDateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                EdLog.i(null,"TimeUtil.compareDate dt1在dt2后");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                EdLog.i(null,"TimeUtil.compareDate dt1在dt2后");
                return -1;
            } else {
                EdLog.i(null,"TimeUtil.compareDate dt1与dt2相同");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断 用户 一段时间内 是 快速点击，如果是返回true，如果不是快速点击，则返回false且将此view的点击时间更新
     * @param view
     * @param delayMillTime
     * @return
     */
    public  boolean isFastDoubleClick(View view, long delayMillTime) {
        // On a view's first click the entry is stored but lastClickMillTime stays 0. timeDouble is
        // then the full epoch time, so that click is never reported as fast.
        ClickTimeTapEntity clickTimeTapEntity=clickTimeTapEntityHashMap.get(view);
        long lastClickMillTime=0;
        long currTime=System.currentTimeMillis();
        if(clickTimeTapEntity==null){
             clickTimeTapEntity=new ClickTimeTapEntity();
             clickTimeTapEntity.view=view;
             clickTimeTapEntity.lastMillTime=currTime;
            clickTimeTapEntityHashMap.put(view,clickTimeTapEntity);
        }else{
            lastClickMillTime=clickTimeTapEntity.lastMillTime;
        }
        long timeDouble=currTime-lastClickMillTime;
        EdLog.i(TAG,"isFastDoubleClick timeDouble:"+timeDouble);
        // The gap must be strictly between 0 and delayMillTime. With delay 500, clicks at t and
        // t+200 give 200, so the second is fast. A gap of 0 in the same millisecond is not counted
        // as fast.
        boolean isFastClicked=(0 < timeDouble && timeDouble < delayMillTime)?true:false;
        if (isFastClicked) {
            EdLog.i(TAG, "isFastDoubleClick "+view.getClass().getName()+" is clicked too faster,please slower more....");
        }else{
            // Only accepted clicks move the stored time, so a burst is measured from the last
            // accepted click. After clicks at t and t+200, a click at t+600 measures 600 and is
            // accepted.
            clickTimeTapEntity.lastMillTime=currTime;
        }
        return isFastClicked;
    }

    /**
     * 根据指定的类型格式化时间
     * @param time 毫秒
     * @param format_type 0:HH:MM:SS.mm 1:MM:SS.mm 2:S.mms 3:Ms
     * @return
     */
    public static String getFormatTime(long time, int format_type) {
        // Fractions show tenths of a second only. For type 0, 3,725,400 ms gives time1 3725, tenth
        // 4, minutes 62, seconds 5, hour 1, then minutes 2, so "01:02:05.4".
        String timeStr = "";
        int timeM = 0; // minute
        int timeH = 0; //-hour
        int timeS = 0; // second

        switch (format_type) {
            case TIME_FORMAT_TYPE_HOUR:
                int time1 = (int) (time / 1000);
                int time2 = (int) ((time - time1 * 1000) / 100);
                timeM = time1 / 60; // minute
                timeS = time1 - timeM * 60; // second
                timeH = timeM / 60; // hour
                timeM = timeM - timeH * 60;

                if (timeH > 9)
                    timeStr = timeH + ":";
                else
                    timeStr = "0" + timeH + ":";

                if (timeM > 9)
                    timeStr += timeM + ":";
                else
                    timeStr += "0" + timeM + ":";

                if (timeS > 9)
                    timeStr += timeS + ".";
                else
                    timeStr += "0" + timeS + ".";

                timeStr += time2;
                break;
            case TIME_FORMAT_TYPE_MINUTE:
                // Minutes are not wrapped into hours: 3,725,400 ms gives "62:05.4".
                int time3 = (int) (time / 1000);
                int time4 = (int) ((time - time3 * 1000) / 100);
                timeM = time3 / 60; // minute
                timeS = time3 - timeM * 60; // second

                if (timeM > 9)
                    timeStr = timeM + ":";
                else
                    timeStr = "0" + timeM + ":";

                if (timeS > 9)
                    timeStr += timeS + ".";
                else
                    timeStr += "0" + timeS + ".";

                timeStr += time4;
                break;
            case TIME_FORMAT_TYPE_SECOND:
                int time5 = (int) (time / 1000);
                int time6 = (int) ((time - time5 * 1000) / 100);
                // For example, 1500 ms gives "1.5s".
                timeStr = time5 + "." + time6 + "s";
                break;
            case TIME_FORMAT_TYPE_MILlISECOND:
                timeStr = time + "ms";
                break;
        }

        return timeStr;
    }

    /**
     * 获取指定日期时间戳
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static long getSpecifiedDateMillisecond(int year,int month,int day){
        Calendar calendar =Calendar.getInstance();
        // The month follows Calendar's zero-based numbering. Hour, minute, second and millisecond
        // keep the current time's values, because only the date fields are set.
        calendar.set(year,month,day);
        return calendar.getTimeInMillis();
    }

    /**
     * @Description 获取今天日期
     */

    public static String getTodayDate(String type){
        // type is a SimpleDateFormat pattern applied to the current time.
        return getDate(System.currentTimeMillis(),type);
    }

    /**
     * @Description 根据时间戳获取时间
     * @param millSecond
     * @param type
     * @return
     */
    public static String getDate(long millSecond,String type){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type);
        return simpleDateFormat.format(new Date(millSecond));
    }

    /**
     * @Description 判断是否是当天时间
     * @param time
     * @return
     */
    public static boolean isNowDay(String time){
        //当天日期
        String currentday = TimeUtil.getTodayDate("yyyyMMdd");
        // Matches only if time is written in the same yyyyMMdd pattern as today's string.
        return time.equals(currentday);
    }

    /**
     * Pattern strings for use with getDate and getFormatDate.
     */
    public static final String DATE_FORMAT_SHORT_YYYYMMDD = "yyyyMMdd";
    public static final String DATE_FORMAT_STR_MYSTUDIO = "MM/dd/yyyy   HH:mm";
    public static final String DATE_FORMAT_STR_MAIN_DRAFT = "MM/dd/yyyy";
}
