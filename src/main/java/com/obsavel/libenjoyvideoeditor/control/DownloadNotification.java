/*
 * Shows one export progress notification, identified by an integer id, and later updates or
 * removes it. init must run before update or delete. It stores the system NotificationManager and
 * a builder in static fields, and update and delete reuse them. Because the builder is shared,
 * each update edits whatever text and progress the previous call left on it.
 */
package com.obsavel.libenjoyvideoeditor.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libgeneral.log.EnToolLog;

public class DownloadNotification {
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder builder;
    private static final String CHANNEL_ID = "download_channel";

    /**
     * Read once when the class loads. update takes its strings from this context, not from the
     * context given to init.
     */
    private static Context mcontext = ContextUtilKt.appContext;

    public static void init(String appname, int aid, Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created only when the device runs Android O or later and the app targets an
        // SDK above M. Its importance is LOW.
        if (context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "download channel";
            String description = "download notification";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "class name = " + context.getClass());
        // Tapping the notification reopens the class of the context passed in, as a launcher main
        // intent. The id goes along as the string extra "app_id".
        Intent it = new Intent(context, context.getClass());
        it.setData(Uri.parse("package:"));
        it.putExtra("app_id", aid + "");
        it.setAction(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        // aid is the request code, so each id gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one with the same code. FLAG_IMMUTABLE is added on M
        // and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, aid, it, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(appname)
                .setContentText(context.getResources().getString(R.string.export_output_init))
                .setProgress(100, 0, false)
                .setSmallIcon(R.drawable.main_title_save)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // Posts the notification at 0 of 100 with the initial text.
        notificationManager.notify(aid, builder.build());
    }

    /**
     * A progress of 100 or more is clamped to 100 and shows the success text. A progress of -1
     * resets the bar to 0 and shows the failure text. Any other value, including other negatives,
     * is used as is and keeps the previous text. For example, 150 shows 100 with success, -1 shows
     * 0 with failure, and 40 shows 40 with unchanged text.
     */
    public static void update(String appname, int aid, int progress) {
        if (progress >= 100) {
            progress = 100;
            builder.setContentText(mcontext.getResources()
                    .getString(R.string.export_output_success));
        } else if (progress == -1) {
            progress = 0;
            builder.setContentText(mcontext.getResources().getString(R.string.export_output_faild));
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "progress update=" + progress);
        builder.setProgress(100, progress, false).setContentTitle(appname);

        // Notifying with the same aid replaces the notification posted by init or by an earlier
        // update.
        notificationManager.notify(aid, builder.build());
    }

    public static void delete(int aid) {
        notificationManager.cancel(aid);
    }
}
