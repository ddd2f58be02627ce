/*
 * Runs material downloads handed over by intent, one at a time, as a foreground service. Each
 * start runs createNotification so the service is foreground on Android O and later, then
 * onHandleIntent turns the "download_bean" extra into a SiteFileFetch, queues it on a static
 * single-thread executor, and records the bean in the application's task map, task list and, for
 * category 0, the download database. The fetch reports back through the DownloadListener methods:
 * failures are moved off the caller's thread, mark the bean as state 6 and reach the main-thread
 * handler, which shows a toast. The static counters task_num and delete_all are shared with other
 * code: updateFinish decrements task_num, and delete_all mutes failure toasts.
 */
package com.beldarex.materialdownload;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.EditorApp;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载服务类
 *
 */
public class FileDownloaderService extends IntentService implements DownloadListener {

    private static final String TAG = "FileDownloaderService";
    /**
     * A fixed pool of one thread runs fetches strictly in submission order; being static, the
     * queue is shared by every instance of the service.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1); // 池中所保存的线程数
    public static int task_num = -1;
    public static boolean delete_all = false;
    /**
     * 用于区分下载提示通知
     */
    public static final int NOTIFICATION_DOWNLOADING_ID = -1000;
    private Notification notification;

    public Intent managerIntent;
    public static NotificationManager notificationManager;
    private PendingIntent finishIntent;
    public static Notification finishNotification;
    public static PendingIntent contentIntent;
    public static PendingIntent errIntent;
    public static Notification errNotification;

    public FileDownloaderService(String name) {
        super(name);
    }

    public FileDownloaderService() {
        super("");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotification();
        return  super.onStartCommand(intent, flags, startId);
    }

    /**
     * onStartCommand has already called createNotification for this start; calling it again
     * re-posts the same foreground notification with id 8888.
     */
    @Override
    public void onHandleIntent(Intent intent) {
            // do the actual work, in a separate thread
            createNotification();

        if (intent!=null) {
            SiteInfoBean bean =
                    (SiteInfoBean) intent.getSerializableExtra("download_bean");
            EdLog.i(TAG, "bean" + bean.state + (bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId) + bean.materialIcon + bean.materialName + bean.downloadLength + "  " + bean.downloadstateHeader + "  " + bean.fileSize + "  " + bean.nSplitter + "  " + bean.place + "  " + bean.sFileName + "  " + bean.sFilePath);
            // The service becomes the bean's progress sink, so the fetch reports failures and
            // completion to updateProcess and updateFinish below.
            bean.notification = this;
            bean.state = -1;
            if (EditorApp.Companion.getApp().getDownloadlistener() != null) {
                bean.listener = EditorApp.Companion.getApp().getDownloadlistener();
            }
            SiteFileFetch fileFetch = new SiteFileFetch(bean);
            // A fetch that sets fileEquesStop during construction is neither queued nor registered
            // in the task map.
            if (fileFetch.fileEquesStop) {
                return;
            }
            bean.siteFileFecth = fileFetch;
            executor.execute(fileFetch);
            if (bean.materialCategory == 0) {
                EditorApp.Companion.getApp().getDownloader().downDb.save(bean);//存入数据库，便于操作
            }
            // Category 0 materials are keyed by materialID and all others by materialGiphyId; a
            // second download of the same key replaces the earlier bean in the map, while the
            // contains check below keeps the key list free of duplicates.
            EditorApp.Companion.getApp().getTaskList().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
            if (!EditorApp.Companion.getApp().getTaskMaterialList().contains(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId)) {
                EditorApp.Companion.getApp().getTaskMaterialList().add(
                        bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId
                );
            }
        }
    }

    private void createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chanelName = "Download";
            String chanelId = chanelName;
            NotificationChannel notificationChannel = new NotificationChannel(chanelId, chanelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(EditorApp.Companion.getApp(), chanelId)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("Download")
                    .setContentText("Just a while");

            notification = builder.build();
            if (notification != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The three-argument form declares the data-sync foreground type that
                        // newer Android versions expect; failures are printed so the download
                        // still goes ahead.
                        startForeground(8888, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                    } else {
                        startForeground(8888, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor during service construction, so it binds to the main
     * looper and the toast runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

                case 3:
                    String temp = msg.getData().getString("materialName");
                    String str = msg.getData().getString("msg");
                    // An empty or null message shows nothing; otherwise the text is the material
                    // name followed directly by the message.
                    if (null != str && !str.equals("")) {
                        EdToast.showToast(temp + str,-1, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;

            }

        }
    };


    @Override
    public void updateProcess(final Object object) {
    }

    @Override
    public synchronized void updateProcess(Exception e, final String msg, final Object object) {
        // The work is handed to ThreadUtil's single-thread pool so reports are handled one after
        // another and off the fetch thread.
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
            @Override
            public void run() {
                if (delete_all) {
                    return;
                }
                SiteInfoBean ss = (SiteInfoBean) object;
                ss.state = 6;
                Message message = new Message();
                message.what = 3;
                message.getData().putString("materialName", ss.materialName);
                // For category 0, materialID must parse as a decimal integer; otherwise parseInt
                // throws inside this task and no message reaches the handler.
                message.getData().putInt("materialID", ss.materialCategory == 0 ? Integer.parseInt(ss.materialID) : 0);
                message.getData().putString("msg", msg);
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void updateFinish(final Object obj) {
        EdLog.i(TAG,"updateFinish");
        // Plain static decrement from whatever thread reports completion; task_num starts at -1
        // here.
        task_num = task_num - 1;
    }
}
