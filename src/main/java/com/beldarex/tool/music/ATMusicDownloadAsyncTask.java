/*
 * Downloads a track over HTTP in the background into a ".tmp" file beside entity.materialPath,
 * then renames it into place, so a partial file never sits at the target path. Progress goes out
 * in per mille to onProgressUpdate, which stores it on the entity and notifies the listener.
 * onPostExecute then reports either the finish or the caught exception on the main thread.
 */
package com.beldarex.tool.music;

import android.content.Context;
import android.os.AsyncTask;

import com.beldarex.gsonentity.ItemsStationsEntity;
import com.beldarex.materialdownload.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an online track from its listening link to {@code entity.materialPath}, reporting the
 * progress in per mille through the listener.
 */
public class ATMusicDownloadAsyncTask extends AsyncTask<Void, Integer, Exception> {
    private final ItemsStationsEntity entity;
    private final Context context;
    private final DownloadListener listener;

    public ATMusicDownloadAsyncTask(ItemsStationsEntity entity, Context context, DownloadListener listener) {
        this.entity = entity;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        File target = new File(entity.materialPath);
        // The partial download goes here; it is deleted on any failure and renamed to the target
        // only after the whole body is written.
        File part = new File(entity.materialPath + ".tmp");
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(entity.getMusicEntity().getUrl()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            // When the server sends no length (-1), the size known for the track is used; if that
            // is not positive either, no progress is reported.
            long total = conn.getContentLengthLong();
            if (total <= 0) {
                total = entity.getMusicEntity().getFileSize();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastReported = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancellation is checked once per chunk and thrown as an error, so the catch
                    // below removes the partial file.
                    if (isCancelled()) {
                        throw new java.io.IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Example: 3,000,000 of 12,000,000 bytes gives 250; min caps it at 1000 if
                        // more bytes arrive than expected, and long math keeps done * 1000 from
                        // overflowing.
                        int perMille = (int) Math.min(1000, done * 1000 / total);
                        // Only changed values are published, so there are at most 1001 updates
                        // rather than one per 8 KB chunk.
                        if (perMille != lastReported) {
                            lastReported = perMille;
                            publishProgress(perMille);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // An existing target is removed first, so the rename replaces the old file.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new java.io.IOException("cannot save " + target);
            }
            // A null result tells onPostExecute the download succeeded.
            return null;
        } catch (Exception e) {
            part.delete();
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        entity.setProgress(values[0]);
        if (listener != null) {
            listener.updateProcess(entity);
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (listener == null) {
            return;
        }
        if (e == null) {
            listener.updateFinish(entity);
        } else {
            e.printStackTrace();
            listener.updateProcess(e, e.getMessage(), entity);
        }
    }
}
