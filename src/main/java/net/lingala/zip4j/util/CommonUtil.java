/*
 * Android helpers that report whether a context's Activity is finishing or destroyed, and that
 * strip NUL characters from strings.
 */
package net.lingala.zip4j.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * 通用化方法
 */
public class CommonUtil {

    /**
     * Activity是否已经关闭
     *
     */
    public static boolean isActivityClose(Context context){
        // Null counts as closed, while a Context that is not an Activity never does.
        if(context==null){
            return true;
        }
        if(context instanceof Activity){
            // isDestroyed exists only from JELLY_BEAN_MR1, so on older versions only isFinishing
            // decides.
            return ((Activity)context).isFinishing() || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1?((Activity) context).isDestroyed():false);
        }else{
            return false;
        }
    }
    /**
     * Activity是否已经关闭
     */
    public static boolean isActivityClose(Activity activity){
        if(activity==null){
            return true;
        }
        return activity.isFinishing() || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1?activity.isDestroyed():false);
    }

    /**
     * 去除所有ASCII码0的字符
     *
     */
    public static String removeAllMinEmptyChar(String inputStr){
        // Null and empty strings come back unchanged.
        if(TextUtils.isEmpty(inputStr)){
            return inputStr;
        }
        StringBuilder newStr=new StringBuilder(inputStr.length());
        for (int i=0;i<inputStr.length();i++){
            // Skips only char 0, so "a\0b" becomes "ab".
            if(inputStr.charAt(i)==0){
               continue;
            }
            newStr.append(inputStr.charAt(i));
        }
        return newStr.toString();
    }
}
