/*
 * Downloads one material file on its own thread into a temporary file next to a ".size" file that
 * records the expected length, so an interrupted transfer can resume with an HTTP Range request.
 * The constructor inspects the files already on disk. If the recorded size has been reached, it
 * unpacks and finalizes at once and sets fileEquesStop; otherwise it keeps or resets the partial
 * length. run() gets the length from getFileSize and writes the size file on the first pass. It
 * then streams bytes through FileAccess while append() advances the shared SiteInfoBean progress
 * and notifies listeners, and at the end it unpacks and calls finishDownload or finishDownloadGif.
 * Failures go through errPrint, which notifies listeners and sets bStop, and retries are bounded
 * by maxcount.
 */
package com.beldarex.materialdownload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.EditorApp;
import com.beldarex.control.ConfigServer;
import com.beldarex.control.UpdateControl;
import com.beldarex.gsonentity.FileAccess;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.msg.MsgMan;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.utils.DeviceUtil;
import com.beldarex.utils.NetWorkUtils;
import com.beldarex.utils.VSCommunityUtils;
import com.beldarex.utils.XZip;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileUtil;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import hl.productor.fxlib.PreDefine;
import hl.productor.fxlib.Utility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 素材文件下载线程，支持断点续传
 */
public class SiteFileFetch extends Thread {
    private static final String TAG = "SiteFileFetch";

    /**
     * Partial download at sFilePath/sFileName; its length is the resume point in the constructor
     * and is compared with the recorded size in the ProtocolException path.
     */
    private File tmpFile;
    private SiteInfoBean siteInfoBean = null; //文件信息Bean
    /**
     * Total length to fetch: -1 means unknown or a failed lookup, and getFileSize returns -2 for
     * an HTTP status of 400 or more; run() treats -1, 0 and -2 as failure.
     */
    private long nFileLength = -1; //文件长度
    /**
     * True only when no temporary file existed; it stays true while writing the size file fails,
     * so the next attempt asks for the length and writes it again.
     */
    private boolean bFirst = true; //是否第一次取文件
    public boolean breakWhile = false; //停止标志
    /**
     * Volatile so that a value set by siteStop or splitterStop on another thread is seen by run(),
     * which checks it after each buffer write.
     */
    public volatile boolean bStop = false; //停止标志
    //下载的文件已完整存在时，停止本次下载
    public boolean fileEquesStop = false;
    /**
     * Holds the expected total length as a four-byte int written with DataOutputStream.writeInt by
     * write_size_download.
     */
    private File sizeFile;
    private DataOutputStream output;
    /**
     * Opened for each attempt at the current downloadLength offset and closed in the finally block
     * of run().
     */
    private FileAccess fileAccess = null; //文件操作类

    private final Handler handler = new Handler();
    /**
     * Resolved once when the class loads, so the application instance behind EditorApp must
     * already exist by then.
     */
    private static final String sd_full_fail = EditorApp.Companion.getApp().getResources().getString(R.string.download_sd_full_fail);
    private static final String download_fail_try_again = EditorApp.Companion.getApp().getResources().getString(R.string.download_fail_try_again);
    /**
     * Both branches of the timer check in run() call append, so progress is pushed for every
     * buffer and this interval only resets startTime.
     */
    private static final int aglintime = 400;//循环回调间隔时间
    /**
     * Together with count it bounds the attempts in run(); write_size_download and getFileSize
     * report errors only once count has reached this value.
     */
    private final int maxcount = 3;//最大请求尝试次数
    private int count = 0;

    //下载成功后上报所用参数
    private boolean isReportData = false;
    /**
     * Set at the start of run() when reporting is on and used to compute downDuration in
     * milliseconds.
     */
    private long downStartTime = 0;
    private boolean isCdnDown = false;
    private int isCdnValue = 0;//0表示非cdn，1表示cloudfront，2表示cdnzonedynamic/cdnconfdynamic
    /**
     * Running total of bytes on disk, kept as a long; append narrows it to int into
     * siteInfoBean.downloadLength.
     */
    private long downloadFileLength;


    /**
     * Links the bean back to this fetcher and prepares the temporary and size files, taking one of
     * three paths: finish at once, resume from the existing length, or start from zero.
     */
    public SiteFileFetch(SiteInfoBean bean) {
        this.siteInfoBean = bean;
        bean.siteFileFecth = this;
        // For place 1, empty private files named sFileName and sFileName.size are opened and
        // closed in the app's files directory; MODE_PRIVATE replaces any content they had.
        if (siteInfoBean.place == 1) {
            try {
                EditorApp.Companion.getApp().openFileOutput(bean.sFileName, Context.MODE_PRIVATE).close();
                EditorApp.Companion.getApp().openFileOutput(bean.sFileName + ".size", Context.MODE_PRIVATE).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        EdLog.i(TAG, "tmpFile" + bean.sFilePath + File.separator + bean.sFileName);
        EdLog.i(TAG, "sizeFile" + bean.sFilePath + File.separator + bean.sFileName + ".size");
        tmpFile = new File(bean.sFilePath + File.separator + bean.sFileName);
        sizeFile = new File(bean.sFilePath + File.separator + bean.sFileName + ".size");
        // An existing temporary file means an earlier attempt ran, so its length becomes the
        // resume point and bFirst is cleared to skip rewriting the size file.
        if (tmpFile.exists()) {
            bFirst = false;
            //设置为文件的大小
            siteInfoBean.downloadLength = (int) (downloadFileLength = tmpFile.length());

            String s = bean.sFilePath + File.separator + bean.sFileName;
            try {
                // Reads the total recorded in the .size file, for example 500000; a temporary file
                // of 500000 bytes or more is then treated as complete and no network request is
                // made.
                int fiszie = ServiceUtils.read_size_download(bean.sFilePath + File.separator + bean.sFileName);
                EdLog.i(TAG, "fiszie为" + fiszie);
                //获取到filesize，与当前下载的文件大小比较，如果大等于此文件大小，
                //则本次文件下载将还会停止
                if (fiszie > 0 && tmpFile.length() >= fiszie) {
                    String filePath = siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName;
                    int decompressRet = 1;
                    try {
                        //解压缩素材
                        String filePathTo = filePath + "material";
                        try {
                            // Only material types 5, 6, 14, 16 and 26 have their extraction folder
                            // removed before unpacking; other types extract over whatever is
                            // already there.
                            if (bean.materialType == 5 || bean.materialType == 6 || siteInfoBean.materialType == 16 || siteInfoBean.materialType == 14 || siteInfoBean.materialType == 26) {
                                FileUtil.deleteDirectory(filePathTo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The archive is unpacked into filePath + "material", then
                        // U3dFileDecompress runs on the material folder; its boolean becomes 1 or
                        // 0, and any exception in either step also gives 0.
                        XZip.releaseZipToFile(filePath, filePathTo, true);
                        decompressRet = Utility.U3dFileDecompress(PreDefine.getMaterialFolder(filePath), "./sharedimages") ? 1 : 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        decompressRet = 0;
                    }
                    // finishDownload also deletes the archive and the size file, so only the
                    // extracted content stays on disk.
                    finishDownload(siteInfoBean, filePath, decompressRet);
                    //此次下载直接停止
                    fileEquesStop = true;
                    return;
                } else {
                    // Reached when the size is unknown or not yet met; if the bean still reports
                    // 100 percent or more, both files are recreated empty and the length is reset
                    // to 0, so the download starts over.
                    int percent = bean.getProgressText();
                    if (percent >= 100) {
                        if (tmpFile.exists()) {
                            EnjoyFileUtil.delete(tmpFile);
                        }
                        if (sizeFile.exists()) {
                            EnjoyFileUtil.delete(sizeFile);
                        }
                        try {
                            EnjoyFileUtil.createNewFile(tmpFile);
                            EnjoyFileUtil.createNewFile(sizeFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        downloadFileLength = 0;
                        siteInfoBean.downloadLength = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            //先清除掉之前断点续传功能产生的size文件，然后从头开始下载
            if (sizeFile.exists()) {
                EnjoyFileUtil.delete(sizeFile);
            }
            try {
                EnjoyFileUtil.createNewFile(tmpFile);
                EnjoyFileUtil.createNewFile(sizeFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            downloadFileLength = 0;
            siteInfoBean.downloadLength = 0;
        }
    }

    /**
     * Records the final state of a category-0 download, updates the database and the app's
     * material map, notifies listeners on success, publishes messages by material type and deletes
     * the archive and size file. A decompressRet of 1 gives state 3 (finished); anything else
     * gives state 1 with downloadLength reset to 0.
     */
    private void finishDownload(SiteInfoBean siteInfoBean, String filePath, int decompressRet) {
        if (siteInfoBean == null) {
            return;
        }
        siteInfoBean.state = decompressRet == 1 ? 3 : 1;
        if (decompressRet != 1) {
            siteInfoBean.downloadLength = 0;
        }
        siteInfoBean.siteFileFecth = null;
        siteInfoBean.isFirstUrl = 1;
        // A new regular material with sort 0 is given the current maximum sort value for its type
        // from downDb before it is saved.
        if (siteInfoBean.materialSort == 0 && siteInfoBean.materialCategory == 0) {
            siteInfoBean.materialSort = EditorApp.Companion.getApp().getDownloader().downDb.getMaxMaterialSort(siteInfoBean.materialType);
        }
        EditorApp.Companion.getApp().getDownloader().downDb.update(siteInfoBean);
        // Regular materials are keyed by materialID and category materials by materialGiphyId; the
        // entry is set to STATE_DOWNLOADED whatever decompressRet was.
        String materialKey = siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId;
        EditorApp.Companion.getApp().getMaterialMap().put(materialKey, ServiceUtils.STATE_DOWNLOADED);
        if (EditorApp.Companion.getApp().getTaskList().get(materialKey) != null) {
            EditorApp.Companion.getApp().getTaskList().get(materialKey).state = siteInfoBean.state;
        }
        // Both the bean's own listener and every global listener get updateFinish only when state
        // is 3.
        if (siteInfoBean.listener != null) {
            if (siteInfoBean.state == 3) {
                siteInfoBean.listener.updateFinish(siteInfoBean);
            }
        }
        if (siteInfoBean.state == 3) {
            siteInfoBean.siteFileFecth = null;
            ArrayList<DownloadListener> dls = EditorApp.Companion.getApp().getDownloadlisteners();
            for (int i = 0; i < dls.size(); i++) {
                dls.get(i).updateFinish(siteInfoBean);
            }
        }
        //按素材类型发布消息并上报下载成功
        if (siteInfoBean.materialType == 5 || siteInfoBean.materialType == 14 || siteInfoBean.materialType == 16 || siteInfoBean.materialType == 26) {
            MsgMan.getInstance().publish(6, Integer.parseInt(siteInfoBean.materialID));
            reqDownSuccessReport(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
        } else if (siteInfoBean.materialType == 6 || siteInfoBean.materialType == 4 || siteInfoBean.materialType == 7 || siteInfoBean.materialType == 8 || siteInfoBean.materialType == 10) {
            reqDownSuccessReport(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
        } else if (siteInfoBean.materialType == 12) {
            //类型12不做处理
        } else if (siteInfoBean.materialType == 1 || siteInfoBean.materialType == 2) {
            MsgMan.getInstance().publish(1, Integer.parseInt(siteInfoBean.materialID));
            reqDownSuccessReport(siteInfoBean.materialType, siteInfoBean.logId, Integer.parseInt(siteInfoBean.materialID), siteInfoBean.materialName);
        }

        // Types 8 and 10 were already reported in the branch above and additionally publish
        // message 1 here.
        if (siteInfoBean.materialType == 8 || siteInfoBean.materialType == 10) {
            MsgMan.getInstance().publish(1, Integer.parseInt(siteInfoBean.materialID));
        }


        //删除size和下载的文件
        String sizeFilePath = filePath + ".size";
        // Deleting happens after all listeners have been called, so they see the state while the
        // archive still exists.
        File completeDownloadFile = new File(filePath);
        if (completeDownloadFile.exists()) {
            EnjoyFileUtil.delete(completeDownloadFile);
        }
        File sizeFile = new File(sizeFilePath);
        if (sizeFile.exists()) {
            EnjoyFileUtil.delete(sizeFile);
        }
    }

    private void finishDownloadFail() {
    }

    @Override
    public void run() {
        if (bStop || siteInfoBean.state == 3) {//增加初始状态判断，如果已经是完成状态，则不再启动此任务下载
            try {
                stop();
            } catch (Throwable t) {

            }
            return;
        }
        // An empty URL ends the thread without calling errPrint or any listener.
        if (TextUtils.isEmpty(siteInfoBean.zipUrl)) {
            return;
        }
        // Because this is set to false here, reportDataMap stays null and every reporting branch
        // below is skipped in this run.
        isReportData = false;//不上报数据

        isCdnDown = false;
        if (!TextUtils.isEmpty(siteInfoBean.zipUrl)) {
            // isCdnValue is 1 for hosts containing ".cloudfront", 2 for the two dynamic hosts and
            // 0 otherwise; only the first case sets isCdnDown.
            if (siteInfoBean.zipUrl.contains(".cloudfront")) {//amazon
                isCdnDown = true;
                isCdnValue = 1;
            } else if (siteInfoBean.zipUrl.contains("cdnzonedynamic") || siteInfoBean.zipUrl.contains("cdnconfdynamic")) {
                isCdnValue = 2;
            } else {
                isCdnValue = 0;
            }
        } else {
            errPrint(new RuntimeException("Remote path is empty."), "remote path is empty");
            return;
        }

        Map<String, Object> reportDataMap = null;
        if (isReportData) {
            reportDataMap = new HashMap<>();
            reportDataMap.put("materialType", siteInfoBean.materialType);
            reportDataMap.put("materialId", siteInfoBean.materialID);
            reportDataMap.put("isCdn", isCdnValue);
            // isRange marks a resumed transfer, meaning bytes were already on disk when the thread
            // started.
            if (siteInfoBean.downloadLength > 0) {//断点续传
                reportDataMap.put("isRange", 1);
            } else {
                reportDataMap.put("isRange", 0);
            }
            downStartTime = System.currentTimeMillis();
        }
        //增加重试机制
        while (count < maxcount) {
            HttpURLConnection http = null;
            InputStream inStream = null;

            try {
                if (bFirst) {//如果是第一次，获取文件大小并写入size文件
                    EdLog.i(TAG, "siteInfoBean.fileSize" + siteInfoBean.fileSize);
                    nFileLength = getFileSize(reportDataMap);
                    EdLog.i(TAG, "nFileLength" + nFileLength);
                    bFirst = !write_size_download();
                } else {
                    // When resuming, the length is fetched again only if it is still unknown; if
                    // the file already matches it, append(0) republishes the unchanged progress
                    // and the thread returns without unpacking.
                    if (nFileLength == -1 || nFileLength == 0) {
                        nFileLength = getFileSize(reportDataMap);
                    }
                    if (downloadFileLength == nFileLength) {
                        append(0);
                        return;
                    }
                }
                //未取到文件大小，则直接退出，并且更新文件下载状态为失败
                if (nFileLength == -1 || nFileLength == 0 || nFileLength == -2) {
                    if (isReportData) {
                        reportDataMap.put("downStatus", 0);
                        reportDataMap.put("downSize", siteInfoBean.downloadLength);
                        reqDownMaterialDataReport(reportDataMap);
                    }
                    finishDownloadFail();
                    errPrint(null, download_fail_try_again);
                    break;
                }
                // The bean stores sizes as int, so the length is narrowed here.
                siteInfoBean.fileSize = (int) nFileLength;
                if (siteInfoBean.state == 1) {//本身就是暂停的
                    return;
                }
                // State 0 marks the task as downloading for listeners and the database.
                siteInfoBean.state = 0;
                if (siteInfoBean.listener == null) {
                    siteInfoBean.listener = EditorApp.Companion.getApp().getDownloadlistener();
                }
                // Resumes ten bytes early so the last bytes are fetched again and overwritten at
                // the same offset; for example 5000 becomes 4990, and lengths of 10 or less are
                // left unchanged.
                if (siteInfoBean.downloadLength > 10) {//断点续传，回退10个字节
                    siteInfoBean.downloadLength -= 10;
                    downloadFileLength = siteInfoBean.downloadLength;
                }
                //gif下载时，先删掉原来下载的内容
                int category = siteInfoBean.materialCategory;
                // Category downloads are written to sFileName + ".gif", and any earlier file with
                // that name is removed first.
                if (category != 0) {
                    File fileTemp = new File(siteInfoBean.sFilePath, siteInfoBean.sFileName + ".gif");
                    if (fileTemp.exists()) {
                        try {
                            FileUtil.deleteAll(fileTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // offset stays 0, so every read fills the buffer from its start and at most 1024
                // bytes are written per pass.
                byte[] buffer = new byte[1024];
                int offset = 0;
                String downloadingFile = siteInfoBean.sFilePath + File.separator
                        + (siteInfoBean.materialCategory != 0 ? siteInfoBean.sFileName + ".gif" : siteInfoBean.sFileName);
                // FileAccess starts writing at downloadLength, so the new bytes continue the file
                // at the resume point.
                fileAccess = new FileAccess(downloadingFile, siteInfoBean.downloadLength);
                String downloadingUrl = siteInfoBean.zipUrl;
                if (siteInfoBean.materialCategory != 0) {
                    downloadingUrl = siteInfoBean.zipUrl;
                }
                URL url = new URL(downloadingUrl);
                http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("GET");
                http.setRequestProperty("User-Agent", "NetFox");
                //设置本地时间
                http.setRequestProperty("Timestamp", System.currentTimeMillis() + "");
                // The header carries the bean's downloadstateHeader value as text.
                http.setRequestProperty("Downloadstate", siteInfoBean.downloadstateHeader + "");
                //设置下载文件的范围
                String sProperty = "bytes=" + siteInfoBean.downloadLength + "-" + siteInfoBean.fileSize;
                http.setRequestProperty("RANGE", sProperty);

                // Connect and read both time out after 20 seconds, which also limits how long a
                // blocked read delays a stop request.
                http.setConnectTimeout(20000);
                http.setReadTimeout(20000);
                EdLog.i(TAG, "sProperty为" + sProperty);

                // getInputStream sends the request; an error status or network failure throws here
                // and is handled by the catch blocks below.
                inStream = http.getInputStream();
                siteInfoBean.setFlagProcess(1);
                int nRead;
                long startTime = System.currentTimeMillis();
                if (siteInfoBean.downloadLength <= siteInfoBean.fileSize) {
                    while ((nRead = inStream.read(buffer, offset, 1024)) != -1) {
                        EdLog.i(TAG, "nRead" + nRead);
                        EdLog.i(TAG, "fileSize:" + siteInfoBean.fileSize + "  downloadLength:" + siteInfoBean.downloadLength);
                        // Bytes are written before the stop check, so data already read is kept on
                        // disk when the thread exits.
                        fileAccess.write(buffer, offset, nRead);//添加原有
                        if (bStop) {
                            try {
                                if (inStream != null) {
                                    inStream.close();
                                }
                                stop();
                            } catch (Throwable t) {
                            }
                            return;
                        }
                        final long msNow = System.currentTimeMillis();
                        if ((msNow - startTime) > aglintime) {
                            startTime = msNow;
                            append(nRead);//更新指针和下载进度
                        } else {
                            append(nRead);//更新指针和下载进度
                        }
                        // Completion needs an exact match; with fileSize 10000, the chunk that
                        // brings downloadLength to 10000 triggers unpacking here, and setting
                        // bStop ends the thread.
                        if (siteInfoBean.fileSize == siteInfoBean.downloadLength) {
                            bStop = true;
                            String filePath = siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName;
                            int decompressRet = 1;
                            // Category 0 files are archives to unpack; other categories end as a
                            // .gif and are recorded by finishDownloadGif.
                            if (siteInfoBean.materialCategory == 0) {
                                try {
                                    //解压缩素材
                                    String filePathTo = filePath + "material";
                                    try {
                                        if (siteInfoBean.materialType == 5 || siteInfoBean.materialType == 6 || siteInfoBean.materialType == 16 || siteInfoBean.materialType == 14 || siteInfoBean.materialType == 26) {
                                            FileUtil.deleteDirectory(filePathTo);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    XZip.releaseZipToFile(filePath, filePathTo, true);
                                    decompressRet = Utility.U3dFileDecompress(PreDefine.getMaterialFolder(filePath), "./sharedimages") ? 1 : 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    decompressRet = 0;
                                }
                                finishDownload(siteInfoBean, filePath, decompressRet);
                            } else {
                                finishDownloadGif();
                            }
                            return;
                        }
                    }
                }
                if (inStream != null)
                    inStream.close();
                if (http != null) {
                    http.disconnect();
                }
                //文件未下载完整时重试
                if (siteInfoBean.fileSize > siteInfoBean.downloadLength) {
                    if (++count < maxcount) {
                        continue;
                    }
                    errPrint(null, download_fail_try_again);
                }
                if (isReportData) {
                    reportDataMap.put("downDuration", System.currentTimeMillis() - downStartTime);
                    reportDataMap.put("downSize", siteInfoBean.downloadLength);
                }
                // Reached when the stream ended and nothing before returned; unpacking and
                // finishing mirror the in-loop completion path.
                String filePath = siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName;
                int decompressRet = 1;
                if (siteInfoBean.materialCategory == 0) {
                    try {
                        //解压缩素材
                        String filePathTo = filePath + "material";
                        try {
                            if (siteInfoBean.materialType == 5 || siteInfoBean.materialType == 6 || siteInfoBean.materialType == 16 || siteInfoBean.materialType == 14 || siteInfoBean.materialType == 26) {
                                FileUtil.deleteDirectory(filePathTo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        XZip.releaseZipToFile(filePath, filePathTo, true);
                        decompressRet = Utility.U3dFileDecompress(PreDefine.getMaterialFolder(filePath), "./sharedimages") ? 1 : 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        decompressRet = 0;
                    }
                    finishDownload(siteInfoBean, filePath, decompressRet);
                } else {
                    finishDownloadGif();
                }
                if (isReportData) {
                    reportDataMap.put("downStatus", 1);
                    reqDownMaterialDataReport(reportDataMap);
                }
                return;
            } catch (ProtocolException e) {
                bStop = true;
                e.printStackTrace();
                int fiszie = ServiceUtils.read_size_download(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                EdLog.i(TAG, "fiszie为" + fiszie);
                //获取到filesize，与当前下载的文件大小比较，如果大等于此文件大小，
                //则本次文件下载将还会停止
                if (fiszie > 0 && tmpFile.length() >= fiszie) {
                    if (isReportData) {
                        reportDataMap.put("downDuration", System.currentTimeMillis() - downStartTime);
                        reportDataMap.put("downSize", siteInfoBean.downloadLength);
                    }

                    String filePath = siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName;
                    // Starts at 0 here, so an exception during unpacking leaves the result as
                    // failure.
                    int decompressRet = 0;
                    if (siteInfoBean.materialCategory == 0) {
                        try {
                            //解压缩素材
                            String filePathTo = filePath + "material";
                            try {
                                if (siteInfoBean.materialType == 5 || siteInfoBean.materialType == 6 || siteInfoBean.materialType == 16 || siteInfoBean.materialType == 14 || siteInfoBean.materialType == 26) {
                                    FileUtil.deleteDirectory(filePathTo);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            XZip.releaseZipToFile(filePath, filePathTo, true);
                            decompressRet = Utility.U3dFileDecompress(PreDefine.getMaterialFolder(filePath), "./sharedimages") ? 1 : 0;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        finishDownload(siteInfoBean, filePath, decompressRet);
                    }
                    if (isReportData) {
                        reportDataMap.put("downStatus", 1);
                        reqDownMaterialDataReport(reportDataMap);
                    }
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();

                // With the temporary file present, the attempt is retried after a 200 ms pause;
                // the final failure uses checkSpace to pick between a full-storage message and the
                // generic one.
                if (this.tmpFile != null && this.tmpFile.exists()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    count++;
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (count >= maxcount) {
                        if (isReportData) {
                            reportDataMap.put("downStatus", 0);
                            reportDataMap.put("downSize", siteInfoBean.downloadLength);
                            reqDownMaterialDataReport(reportDataMap);
                        }
                        finishDownloadFail();
                        errPrint(e, checkSpace());
                    }
                } else {
                    // Without the temporary file there is nowhere to resume, so the thread fails
                    // at once.
                    errPrint(e, download_fail_try_again);
                    return;
                }
            } catch (Exception ex) {
                // Any other exception gets the same 200 ms pause and retry count, without checking
                // the temporary file.
                ex.printStackTrace();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (count >= maxcount) {
                    if (isReportData) {
                        reportDataMap.put("downStatus", 0);
                        reportDataMap.put("downSize", siteInfoBean.downloadLength);
                        reqDownMaterialDataReport(reportDataMap);
                    }
                    finishDownloadFail();
                    errPrint(ex, download_fail_try_again);
                }
            } finally {
                // Runs after every attempt, including returns and continue, so each attempt closes
                // its own file handle and connection; closing the stream a second time is
                // harmless.
                if (fileAccess != null) {
                    fileAccess.close();
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (http != null) {
                    http.disconnect();
                }
            }
        }
    }

    /**
     * Writes nFileLength as a four-byte int into the size file and returns true; on failure it
     * returns false so bFirst stays true, and it calls errPrint only once count has reached
     * maxcount.
     */
    private boolean write_size_download() {
        try {
            output = new DataOutputStream(new FileOutputStream(sizeFile));
            output.writeInt((int) nFileLength);
            output.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (count >= maxcount) {
                errPrint(e, download_fail_try_again);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (count >= maxcount) {
                errPrint(e, checkSpace());
            }
        }
        return false;
    }

    /**
     * Asks the server for the total length with a plain connection to zipUrl and returns it, or -2
     * for a status of 400 or more, or -1 when an exception occurs or the length is unknown. It is
     * synchronized on this fetcher.
     */
    public synchronized long getFileSize(Map reportDataMap) {

        int nFileLength = -1;
        HttpURLConnection http = null;
        try {
            URL url;
            if (siteInfoBean.materialCategory == 0) {
                // The URL is zipUrl in every branch; the first URL of a regular material also gets
                // a request ID in logId when it has none.
                if (siteInfoBean.isFirstUrl == 1) {
                    url = new URL(siteInfoBean.zipUrl);
                    if (siteInfoBean.logId == null || siteInfoBean.logId.equals("")) {
                        siteInfoBean.logId = VSCommunityUtils.getRequestID();
                    }
                } else {
                    url = new URL(siteInfoBean.zipUrl);
                }
            } else {
                url = new URL(siteInfoBean.zipUrl);
            }

            http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(20000);
            http.setReadTimeout(20000);
            int responseCode = http.getResponseCode();
            if (isReportData) {
                reportDataMap.put("responseCode", responseCode);
            }
            EdLog.i(TAG, "responseCode为" + responseCode);
            if (responseCode >= 400) {
                processErrorCode(responseCode);
                return -2;
            } else {
                // Any status below 400 clears isFirstUrl, and finishDownload sets it back to 1.
                siteInfoBean.isFirstUrl = 0;
            }
            if (siteInfoBean.materialCategory == 0) {
                // A "ContentLengths" header takes priority and is parsed as an int; otherwise
                // getContentLength is used, which is -1 when the server sends no length. For
                // example, Content-Length 10000 with no custom header gives 10000.
                String sHeader = http.getHeaderField("ContentLengths");
                if (sHeader == null) {
                    nFileLength = http.getContentLength();
                } else {
                    nFileLength = Integer.parseInt(sHeader);
                }
            } else {
                //用记录的文件大小
                nFileLength = siteInfoBean.fileSize;
            }

            if (isReportData) {
                reportDataMap.put("responseLength", nFileLength);
            }

            http.disconnect();
            EdLog.i(TAG, "nFileLength为" + nFileLength);
        } catch (Exception e) {
            e.printStackTrace();
            if (count >= maxcount) {
                errPrint(e, download_fail_try_again);
            }
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        EdLog.i(TAG, "getFileSize" + nFileLength);
        return nFileLength;

    }

    /**
     * 打印错误信息
     *
     * @param code
     */
    private void processErrorCode(int code) {
        // Only writes the status to standard error; the caller returns -2 right after.
        System.err.println("Error Code : " + code);
    }

    /**
     * 停止文件下载
     */
    public void siteStop() {
        // Only raises bStop; run() notices it after its next buffer write, so a blocked read can
        // delay the stop until the read timeout.
        splitterStop();
    }

    /**
     * 不支持重新下载，始终返回false
     */
    public boolean siteRestart() {
        return false;
    }

    public void splitterStop() {
        bStop = true;
    }

    /**
     * Adds size bytes to the running total, mirrors it into the bean, and pushes progress to the
     * bean's listener and to every global listener. It is synchronized with getFileSize on this
     * fetcher. For example, 4990 plus a 1024-byte chunk gives 6014.
     */
    protected synchronized void append(int size) {
        downloadFileLength += size;
        siteInfoBean.downloadLength = (int) downloadFileLength;
        if (siteInfoBean.listener != null) {
            // A bean listener that differs from the app's current global listener is replaced by
            // it before the update.
            if (siteInfoBean.listener != EditorApp.Companion.getApp().getDownloadlistener()) {
                siteInfoBean.listener = EditorApp.Companion.getApp().getDownloadlistener();
            }
            siteInfoBean.listener.updateProcess(siteInfoBean);
        }
        // Each call marks the material as downloading under the same key that finishDownload and
        // errPrint use.
        EditorApp.Companion.getApp().getMaterialMap().put(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId, ServiceUtils.STATE_DOWNLOADING);
        ArrayList<DownloadListener> dls = EditorApp.Companion.getApp().getDownloadlisteners();
        for (int i = 0; i < dls.size(); i++) {
            dls.get(i).updateProcess(siteInfoBean);
        }
    }

    /**
     * 获得当前任务的文件Bean对象
     *
     * @return siteInfoBean
     */
    public SiteInfoBean getSiteInfoBean() {
        return siteInfoBean;
    }

    /**
     * 错误退出
     *
     * @param e
     */
    public void errPrint(Exception e, String errText) {
        if (siteInfoBean.notification != null) {
            siteInfoBean.notification.updateProcess(e, errText, siteInfoBean);
        }
        if (siteInfoBean.listener != null) {
            siteInfoBean.listener.updateProcess(e, errText, siteInfoBean);
        }
        EditorApp.Companion.getApp().getMaterialMap().remove(siteInfoBean.materialCategory == 0 ? siteInfoBean.materialID : siteInfoBean.materialGiphyId);
        siteStop();
        ArrayList<DownloadListener> dls = EditorApp.Companion.getApp().getDownloadlisteners();
        for (int i = 0; i < dls.size(); i++) {
            dls.get(i).updateProcess(e, errText, siteInfoBean);
        }
    }

    /**
     * Picks the error text by storage place: 0 checks SD card space and 1 checks internal space,
     * and a result of 0 or less gives the storage-full message; otherwise the generic retry
     * message is returned.
     */
    public String checkSpace() {
        String s = download_fail_try_again;
        if (siteInfoBean.place == 0) {
            long ls = ServiceUtils.readSdCardAvailableSpace();
            if (ls <= 0) {
                s = sd_full_fail;
            }
        } else if (siteInfoBean.place == 1) {
            long ls = ServiceUtils.readDeviceAvailableInternalSpace();
            if (ls <= 0) {
                s = "下载失败，手机存储空间已满";
            }
        }
        return s;
    }

    /**
     * Files under 1024000 bytes always pass; larger ones pass once per percent step, with
     * flagprocess holding the next threshold. For example, percent 37 with flagprocess 37 returns
     * true and sets it to 38, and a second 37 then returns false.
     */
    private boolean handlerProcess(SiteInfoBean siteInfoBean) {
        final int percent = siteInfoBean.getProgress();
        if (siteInfoBean.fileSize < 1024000) {
            return true;
        }
        if (percent >= siteInfoBean.flagprocess) {
            siteInfoBean.flagprocess = percent;
            siteInfoBean.flagprocess = siteInfoBean.flagprocess + 1;
            return true;
        }
        return false;
    }

    private void reqDownSuccessReport(final int materialType, final String requestId, final int id, final String name) {
    }

    /**
     * Does nothing unless reporting is on and a map is given; otherwise it fills in missing fields
     * and builds the JSON on the single-thread pool, off the download thread.
     */
    private void reqDownMaterialDataReport(final Map reportDataMap) {
        if (!isReportData || reportDataMap == null) {
            return;
        }
        if (!reportDataMap.containsKey("downDuration")) {
            reportDataMap.put("downDuration", System.currentTimeMillis() - downStartTime);
        }
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing key makes toString throw, and the outer catch then drops the
                    // report.
                    int downDuration = Integer.valueOf(reportDataMap.get("downDuration").toString());
                    int downSize = Integer.valueOf(reportDataMap.get("downSize").toString());
                    int downStatus = Integer.valueOf(reportDataMap.get("downStatus").toString());

                    // Downloads that took more than 20000 ms are flagged as timeouts.
                    if (downDuration > 20000) {
                        reportDataMap.put("isTimeout", 1);
                    } else {
                        reportDataMap.put("isTimeout", 0);
                    }
                    if (downStatus == 1) {
                        // Speed in KB per second; for example 2048000 bytes in 4000 ms gives 2000
                        // KB divided by 4 s, which is 500, and a duration of 0 is treated as 1 ms.
                        int rst = Math.round((downSize / 1024f) / ((downDuration == 0 ? 1 : downDuration) / 1000f));
                        reportDataMap.put("downSpeed", rst);
                    } else {
                        reportDataMap.put("downSpeed", 0);
                    }
                    String networkType = NetWorkUtils.getNetworkType();
                    reportDataMap.put("networkType", networkType);
                    if (networkType == "WIFI") {
                        reportDataMap.put("network", 1);
                    } else if (networkType == "4G") {
                        reportDataMap.put("network", 2);
                    } else if (networkType == "3G") {
                        reportDataMap.put("network", 3);
                    } else if (networkType == "2G") {
                        reportDataMap.put("network", 4);
                    } else {
                        reportDataMap.put("network", 0);
                    }

                    reportDataMap.put("lang", DeviceUtil.getLanguage(EditorApp.Companion.getApp()));
                    String json = null;
                    try {
                        // The JSON is built from every map entry plus app version, version code
                        // and package name; if that fails, json stays null.
                        JSONObject obj = new JSONObject(reportDataMap);
                        obj.put("appVersion", EditorApp.Companion.getApp().getVersionName());
                        obj.put("appVerCode", EditorApp.Companion.getApp().getVersionCode());
                        obj.put("pkgName", EditorApp.Companion.getApp().getPkName());
                        obj.put("osType", 1);//1安卓、2ios
                        json = obj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    reqDownMaterialDataReport(json, new UpdateControl.BaseCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            EdLog.i(TAG, "reqDownMaterialDataReport=" + object);
                        }

                        @Override
                        public void onFailed(String err) {
                            EdLog.i(TAG, "reqDownMaterialDataReport=" + err);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the report endpoint from the zone host and the download report path.
     */
    public static void reqDownMaterialDataReport(String json, final UpdateControl.BaseCallback callback) {
        String host = ConfigServer.getZoneUrl();
        String downSuccessRequest = host + ReportApis.ACTION_ID_DOWN_MATERIAL_REPORT;
    }

    /**
     * Paths are appended to ConfigServer.getZoneUrl() when used.
     */
    static class ReportApis {
        static final String ACTION_ID_DOWN_MATERIAL_REPORT = "/themeClient/downMaterialReport.htm";
        static final String ACTION_ID_GET_MUSIC_DOWN_SUC_REPORT = "/musicClient/downloadSuccess.htm";
        static final String ACTION_ID_GET_TEXT_STYLE_DOWN_SUC_REPORT = "/subtitleClient/downloadSuccess.htm";
        static final String ACTION_ID_GET_AUDIO_DOWN_SUC_REPORT = "/soundClient/downloadSuccess.htm";
        static final String ACTION_ID_GET_THEME_DOWN_SUC_REPORT = "/themeClient/downloadSuccess.htm";
        static final String ACTION_ID_GET_FX_DOWN_SUC_REPORT = "/fxClient/downloadSuccess.htm";
        static final String ACTION_ID_GET_STICKER_SUC_REPORT = "downMaterialSuccess&downType=sticker";
    }

    /**
     * Saves a finished (state 3) database record for a category download and notifies the
     * listeners. The new record takes the original materialID as its materialName and leaves
     * materialID empty, and materialIcon ends as the original icon because the later assignment
     * wins.
     */
    private void finishDownloadGif() {
        SiteInfoBean bean = new SiteInfoBean();
        bean.materialCategory = siteInfoBean.materialCategory;
        bean.zipUrl = siteInfoBean.zipUrl;
        bean.sFilePath = siteInfoBean.sFilePath;
        bean.materialIcon = "";
        bean.sFileName = siteInfoBean.sFileName;
        bean.materialName = siteInfoBean.materialID;
        bean.materialID = "";
        bean.musicID = siteInfoBean.musicID;
        bean.materialType = siteInfoBean.materialType;
        bean.materialVerCode = 0;
        bean.materialPrice = 0;
        bean.materialPaper = "";
        bean.materialTag = "";
        bean.materialDetail = "";

        bean.materialPubTime = "";
        bean.materialIsNew = 0;
        bean.materialPic = siteInfoBean.materialPic;
        bean.materialSort = siteInfoBean.materialSort;
        bean.itemList = "";
        bean.fileSize = siteInfoBean.fileSize;
        bean.downloadLength = siteInfoBean.downloadLength;
        bean.state = 3;//完成
        bean.downloadstateHeader = 1;
        bean.isFirstUrl = 1;
        bean.logId = "";
        bean.materialGiphyId = siteInfoBean.materialGiphyId;
        bean.materialIcon = siteInfoBean.materialIcon;
        EditorApp.Companion.getApp().getDownloader().downDb.save(bean);
        // siteInfoBean.listener must be non-null here; run() assigns the app's global listener
        // when the bean has none.
        siteInfoBean.listener.updateFinish(siteInfoBean);
        ArrayList<DownloadListener> dls = EditorApp.Companion.getApp().getDownloadlisteners();
        for (int i = 0; i < dls.size(); i++) {
            dls.get(i).updateFinish(siteInfoBean);
        }
    }
}
