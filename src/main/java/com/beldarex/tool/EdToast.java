/*
 * Shows text in a custom-layout Toast from any thread, centred and offset by pixel margins. Every
 * public overload resolves a string and a duration and reaches the private five-argument
 * showToast, which runs showToastInMainThread on the main looper. Durations up to 3500 ms map to
 * the system SHORT or LONG lengths. Longer ones show a LONG toast and then re-show it every 100 ms
 * from a shared Timer; the timer fields are guarded by _timeCountLock.
 */
package com.beldarex.tool;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.EditorApp;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.lornelio.colorpicker.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 为解决自定义View的Toast问题，重新封装的Toast工具
 * 1.显示时间可自由控制，系统的Toast只有2秒和长时间之分
 * 2.自定义个性的自定义样式
 * 3.避免各类弹Toast，如在工作线程弹窗的问题
 *
 */
public class EdToast {

    /**
     * A lock object for timeCount, timeTotal, timer and timerTask, which the main thread and the
     * Timer thread both touch.
     */
    private static final byte[] _timeCountLock = new byte[0];
    private static int timeCount = 0;
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    private static int timeTotal = 0;

    /**
     * True only on API 25, where showToast applies the reflection workaround before showing.
     */
    private static final boolean needFixBadToken = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);

    /**
     * The application context is used, so a toast can be raised without an Activity.
     */
    private static Context getContext() {
        return EditorApp.Companion.getApp();
    }

    public static void showToast(int resId) {
        showToast(getContext().getResources().getString(resId));
    }

    /**
     * A gravity of 0 or 1 is read as Toast.LENGTH_SHORT or LENGTH_LONG. Other values go on to the
     * text overload.
     */
    public static void showToast(int resId, int gravity) {

        if (gravity == 0) {
            showToast(getContext().getResources().getString(resId), -1, Toast.LENGTH_SHORT);
        } else if (gravity == 1) {
            showToast(getContext().getResources().getString(resId), -1, Toast.LENGTH_LONG);
        } else {
            showToast(getContext().getResources().getString(resId), gravity);
        }
    }

    /**
     * Seconds are converted to milliseconds, so 2.5 becomes 2500 and follows the custom-duration
     * path.
     */
    public static void showToast(int resId, float duraion) {
        showToast(resId, -1, (int) (duraion * 1000));
    }

    public static void showToast(int resId, int gravity, int marginX, int marginY) {
        showToast(getContext().getResources().getString(resId), gravity, marginX, marginY);

    }

    public static void showToast(int resId, int gravity, int duration) {
        showToast(getContext().getResources().getString(resId), gravity, duration);
    }

    public static void showToast(int resId, int gravity, int duration, int marginX, int marginY) {
        showToast(getContext().getResources().getString(resId), gravity, duration, marginX, marginY);
    }

    public static void showToast(String text) {
        showToast(text, -1);
    }

    /**
     * The gravity value here only selects a duration. Onscreen, the toast is always centred and
     * offset by the margins.
     */
    public static void showToast(String text, int gravity) {
        if (gravity == 0) {
            showToast(text, gravity, Toast.LENGTH_SHORT);
        } else if (gravity == 1) {
            showToast(text, gravity, Toast.LENGTH_LONG);
        } else {
            showToast(text, gravity, Toast.LENGTH_SHORT);
        }

    }
    public static void showToast(String text, float duraion) {
        showToast(text, -1, (int) (duraion * 1000));
    }

    public static void showToast(String text, int gravity, int marginX, int marginY) {
        showToast(text, gravity, Toast.LENGTH_SHORT, marginX, marginY);
    }

    public static void showToast(String text, int gravity, int duration) {
        showToast(text, gravity, duration, 0, 0);
    }

    /**
     * A Toast must be built and shown on a thread with a Looper, so calls from other threads are
     * posted to the main looper.
     */
    private static void showToast(final String text, final int gravity, final int duration, final int marginX, final int marginY) {
        if (ThreadUtil.isMainThread()) {
            EdLog.d("EdToast", "showToast running in mainThread~");
            showToastInMainThread(text, gravity, duration, marginX, marginY);
        } else {
            EdLog.d("EdToast", "showToast running in normalThread~");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EdLog.d("EdToast", "showToast running in normalThread and change to mainThread~");
                    showToastInMainThread(text, gravity, duration, marginX, marginY);
                }
            });
        }
    }

    private static void showToastInMainThread(final String text, int gravity, int duration, int marginX, int marginY) {
        if (text == null) return;
        EdLog.i("EdToast", "showToastInMainThread toast:");
        // The view is inflated with a null parent because the Toast itself owns it.
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.layout_toast_style, null);
        TextView tv = (TextView) localView.findViewById(R.id.tv_toast_content);
        final Toast toast = new Toast(getContext());
        toast.setView(localView);
        // 设置Toast显示位置，居中，按marginX、marginY偏移
        toast.setGravity(Gravity.CENTER, marginX, marginY);
        tv.setText(text);

        // Toast.LENGTH_SHORT and LENGTH_LONG are the constants 0 and 1, so these values pass
        // straight through as system lengths.
        if (Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration) {
            toast.setDuration(duration);
            showToast(toast);
        } else if (duration <= 2000) {
            toast.setDuration(Toast.LENGTH_SHORT);
            showToast(toast);
        } else if (duration <= 3500) {
            toast.setDuration(Toast.LENGTH_LONG);
            showToast(toast);
        } else {
            //自定义显示时间 采用定时器
            toast.setDuration(Toast.LENGTH_LONG);//Toast.LENGTH_LONG对应显示3500ms
            showToast(toast);
            double durationTime = duration * 1.0 / 3500.0;
            if (durationTime > 1) {
                // Counts the 100 ms timer ticks needed after the first 3500 ms. For 10000 ms,
                // (10000 - 3500) / 100 gives 65 ticks.
                durationTime = (duration - 3500) * 1.0 / 100;
                int time = (int) durationTime;
                // Rounds half up: 5050 ms gives 15.5, which becomes 16 ticks.
                if (durationTime - time >= 0.5) {
                    time = time + 1;
                }
                // Resets the count under the lock so that a running timer task sees the reset.
                synchronized (_timeCountLock) {
                    timeCount = 0;
                }
                TimeUtil.setLastTimeMillis();
                repeateShowToast(toast, 3500, 100, time);
            }

        }
    }

    /**
     * This method is synchronized, so the main thread and the Timer thread do not interleave show
     * calls.
     */
    private static synchronized void showToast(final Toast toast) {
        if (toast == null) return;
        try {
            // While the toast is still visible, a repeated show does nothing. The timer re-shows
            // it only after the system has hidden it.
            if (toast.getView().isShown()) {
                return;
            }
            if (needFixBadToken) ToastCompatKt.reflectTNHandler(toast);
            // Timer ticks arrive on a background thread, so the show is posted to the main looper.
            if (ThreadUtil.isMainThread()) {
                toast.show();
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one extended toast runs at a time. Any earlier task and timer are cancelled before a
     * new Timer is started.
     */
    private static void repeateShowToast(final Toast toast, int delay, int period, final int time) {
        synchronized (_timeCountLock) {
        timeTotal = time;
        timeCount = 0;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                showToast(toast);
                synchronized (_timeCountLock) {
                    // A task that has been replaced by a newer call stops here without touching
                    // the shared counters.
                    if (timerTask != this) return;
                    timeCount++;
                    EdLog.i("EdToast","Showing GapTime:"+TimeUtil.getGapTimeMillis()+"ms");
                    // After timeTotal ticks, the task and timer are cancelled and cleared so the
                    // next call starts fresh.
                    if (timeCount >= timeTotal) {
                        // Cancel task
                        timerTask.cancel();
                        timerTask = null;

                        // Cancel timer
                        timer.cancel();
                        timer = null;

                        // Reset counter
                        timeCount = 0;

                        EdLog.i("EdToast","Finished GapTime:"+TimeUtil.getGapTimeMillis()+"ms");
                    }
                }
            }
        };
        // The first tick comes after the delay (3500 ms, the LONG length), then one every period
        // (100 ms).
        timer.schedule(timerTask, delay, period);
        }
    }

}
