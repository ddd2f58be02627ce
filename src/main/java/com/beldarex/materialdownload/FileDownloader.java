package com.beldarex.materialdownload;

import android.content.Context;

import com.EditorApp;
import com.beldarex.db.FileDownloadDB;
import com.beldarex.gsonentity.SiteInfoBean;

import java.util.Hashtable;

/**
 * Owns the download database of the app's materials and pauses running downloads. Downloads are
 * started through {@code DownloadUtils} and {@link FileDownloaderService}.
 */
public class FileDownloader {
    /** The table of download tasks and downloaded materials. */
    public FileDownloadDB downDb;

    public FileDownloader(Context context) {
        downDb = new FileDownloadDB(context);
    }

    /**
     * Reloads the app's task list from the database.
     */
    public void readDB() {
        Hashtable<String, SiteInfoBean> tasks = downDb.read();
        if (tasks != null) {
            EditorApp.Companion.getApp().setTaskList(tasks);
        }
    }

    /**
     * Stops the task's transfer and records it as paused (state 6); it resumes through a new
     * download task from where it stopped.
     */
    public void pauseTask(SiteInfoBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.siteFileFecth != null) {
            bean.siteFileFecth.siteStop();
        }
        bean.state = 6;
        downDb.update(bean);
    }
}
