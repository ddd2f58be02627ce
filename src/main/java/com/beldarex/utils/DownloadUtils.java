/*
 * Queues material downloads on FileDownloaderService and reports the outcome as a two-string
 * array: a user message and a status code. Tasks live in the app's task list and material map,
 * keyed by materialID when materialCategory is 0 and by materialGiphyId otherwise. download first
 * calls checkPlace, which loads saved tasks from the downloader database when the list is empty
 * and checks free space. download then uses the stored task's state to decide whether to skip,
 * requeue or start the download. addDownloadTask rewrites the URL and path, marks the bean queued,
 * starts the service and saves the bean.
 */
package com.beldarex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.text.TextUtils;

import com.EditorApp;
import com.beldarex.control.ConfigServer;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.manager.VidFileManager;
import com.beldarex.materialdownload.FileDownloaderService;
import com.beldarex.materialdownload.ServiceUtils;
import com.beldarex.tool.EdLog;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    /**
     * 文件下载
     */
    public static String[] download(SiteInfoBean bean, Context context) {
        return download(bean,context,null);
    }

    /**
     * 文件下载
     */
    public static String[] download(SiteInfoBean bean, Context context, ServiceConnection mServiceConnection) {
        // Storage is checked before the network. By this point checkPlace may already have filled
        // the task list from the database and swapped a state-3 entry for this bean.
        int taskstate=checkPlace(bean, context);
        EdLog.d(TAG,"taskState"+taskstate);
        // Error codes: -1 no network, -3 no SD card, -6 SD full, -7 internal space full, -8 not
        // enough SD space for a new task. Only checkPlace's -2 continues past this chain.
        if(!ServiceUtils.checkNetState(context)){
            return new String[]{"网络错误，请检查网络状态","-1"};
        }else if(taskstate==-3){
            return new String[]{"您的SD不存在，或插入不正确","-3"};
        }else if(taskstate==-6){
            return new String[]{"SD卡空间已满","-6"};
        }else if(taskstate==-7){
            return new String[]{"内存空间已满","-7"};
        }else if(taskstate==-8){
            return new String[]{"存储空间已满","-8"};
        }
        SiteInfoBean hasbean;
        if((hasbean=EditorApp.Companion.getApp().getTaskList().get(bean.materialCategory==0?bean.materialID:bean.materialGiphyId))!=null){
            // A state-3 entry is replaced by the incoming bean. Any other state keeps the stored
            // bean, which takes zipUrl from the new bean when its own is empty.
            if(hasbean.state==3){
                EditorApp.Companion.getApp().getTaskList().remove(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
                EditorApp.Companion.getApp().getTaskList().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, bean);
            }else{
                if(TextUtils.isEmpty(hasbean.zipUrl)){
                    hasbean.zipUrl = bean.zipUrl;
                }
                bean=hasbean;
            }
            EdLog.d(TAG,"bean.state"+bean.state);
            // State 0 or -1 counts as already queued: taskstate 0 blocks a new task and produces
            // the "exists" message. State 1 sets taskstate 1, which requeues the download below.
            if(bean.state==0||bean.state==-1){
                taskstate=0;
                EditorApp.Companion.getApp().getMaterialMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, ServiceUtils.STATE_DOWNLOADING);
            }else if(bean.state==1){
                taskstate=1;
                EditorApp.Companion.getApp().getMaterialMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, ServiceUtils.STATE_DOWNLOADING);
            }else if(bean.state==2){
                // The path minus its last four characters is checked; for example, dir/pack.zip
                // checks dir/pack. If that exists, the download counts as present; otherwise it is
                // requeued with downloadLength reset to 0.
                String path=hasbean.sFilePath+"/"+bean.sFileName;
                if(ServiceUtils.isHasFile(path.substring(0,path.length()-4))){
                    taskstate=0;
                    EditorApp.Companion.getApp().getMaterialMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, ServiceUtils.STATE_DOWNLOADING);
                }else{
                    taskstate=2;
                    hasbean.downloadLength=0;
                }
            }
            // -2 is left to the block below, so a stored bean in a state outside 0 to 2 is queued
            // exactly once.
            if(taskstate!=0&&taskstate!=-2){
                addDownloadTask(bean, context, mServiceConnection);
            }
        }
        if(taskstate==-2){
            EdLog.i(TAG, "bean.materialID"+(bean.materialCategory==0?bean.materialID:bean.materialGiphyId)+"bean.sFilePath"+bean.sFilePath);
            addDownloadTask(bean, context, mServiceConnection);
            EditorApp.Companion.getApp().getMaterialMap().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, ServiceUtils.STATE_DOWNLOADING);
        }
        // Both outcomes return code "0"; only the message tells an existing task from a new one.
        if(taskstate==0){
            return new String[]{bean.materialName+"下载已存在!","0"};
        }
        return new String[]{bean.materialName+"已开始下载!","0"};
    }

    /**
     * 添加下载任务
     */
    public static void addDownloadTask(SiteInfoBean bean, Context context) {
        addDownloadTask( bean, context, null);
    }

    /**
     * 添加下载任务
     */
    public static void addDownloadTask(SiteInfoBean bean, Context context, ServiceConnection mServiceConnection) {
        EdLog.d(TAG, "taskstate == -2addDownloadTaskbean"+bean.state+","+bean.materialID+","+bean.materialIcon+","+bean.materialName+","+bean.downloadLength+","+bean.downloadstateHeader+","+bean.fileSize+","+bean.nSplitter+","+bean.place+","+bean.sFileName+","+bean.sFilePath);

        // materialType picks the rewrite. Type 10 swaps the home downMaterialItem URL for the
        // fxClient download URL and the sticker dir for the fx sound dir. Type 12 swaps only the
        // dir. Types 5 and 14 use the themeClient URL and the theme dir. Other types keep their
        // URL and path.
        String home_sticker_url = ConfigServer.getHomePosterAndStickerUrl();
        if(bean.materialType==10)
        {
            if(bean.getZipUrl().contains(home_sticker_url+"downMaterialItem&")){
                bean.zipUrl = bean.getZipUrl().replace(home_sticker_url+"downMaterialItem&", ConfigServer.getZoneUrl()+"/fxClient/downloadMaterial.htm?");
            }
            if(bean.sFilePath.contains(VidFileManager.getStickerMaterialPath())){
                bean.sFilePath=bean.sFilePath.replace(VidFileManager.getStickerMaterialPath(), VidFileManager.getFxSoundDir());
            }
        }
        else if(bean.materialType==12){
            if(bean.sFilePath.contains(VidFileManager.getStickerMaterialPath())){
                bean.sFilePath=bean.sFilePath.replace(VidFileManager.getStickerMaterialPath(), VidFileManager.getFxSoundDir());
            }
        }
        else if(bean.materialType==16){
            bean.sFilePath.contains(VidFileManager.getStickerMaterialPath());
        }
        else if(bean.materialType==26){
            bean.sFilePath.contains(VidFileManager.getStickerMaterialPath());
        }
        else if(bean.materialType==5||bean.materialType==14) {
            if(bean.getZipUrl().contains(home_sticker_url+"downMaterialItem&")){
                bean.zipUrl = bean.getZipUrl().replace(home_sticker_url+"downMaterialItem&", ConfigServer.getZoneUrl()+"/themeClient/downloadMaterial.htm?");
            }
            if(bean.sFilePath.contains(VidFileManager.getStickerMaterialPath())){
                bean.sFilePath=bean.sFilePath.replace(VidFileManager.getStickerMaterialPath(), VidFileManager.getThemeNewDir());
            }
        }

        // A later download call sees state -1 and returns taskstate 0, so the same material is not
        // queued again while this task is pending.
        bean.state=-1;
        bean.downloadstateHeader=2;
        Intent intent_flow = new Intent();
        intent_flow.setClass(context, FileDownloaderService.class);
        // These fields are cleared before the bean goes into the Intent extra, so the extra
        // carries only the bean's download data.
        bean.notification=null;
        bean.listener=null;
        bean.siteFileFecth=null;
        intent_flow.putExtra("download_bean", bean);

        // From Android 8.0 a service started from the background must use startForegroundService,
        // and it then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent_flow);
        } else {
            context.startService(intent_flow);
        }
        // The database record is updated after the service start, with the rewritten URL, the
        // rewritten path and state -1.
        EditorApp.Companion.getApp().getDownloader().downDb.update(bean);
    }

    /**
     * check存储空间
     */
    public static int checkPlace(SiteInfoBean bean, Context context) {
        // An empty task list triggers a load of saved tasks. Failures are only printed, and the
        // check goes on with whatever the list then holds.
        if(EditorApp.Companion.getApp().getTaskList().size() == 0){
            try {
                EditorApp.Companion.getApp().getDownloader().readDB();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SiteInfoBean hasbean;
        if((hasbean=EditorApp.Companion.getApp().getTaskList().get(bean.materialCategory==0?bean.materialID:bean.materialGiphyId))!=null){
            if(hasbean.state==3){
                EditorApp.Companion.getApp().getTaskList().remove(bean.materialCategory==0?bean.materialID:bean.materialGiphyId);
                EditorApp.Companion.getApp().getTaskList().put(bean.materialCategory==0?bean.materialID:bean.materialGiphyId, bean);
            }else{
                bean=hasbean;
            }
            // place 0 means the SD card, which must be present and have at least fileSize free;
            // any other place checks internal space. Equal space passes here.
            if(bean.place==0){
                if(!ExternalStorage.isAvailable()){
                    return -3;
                }
                if(ServiceUtils.readSdCardAvailableSpace()<bean.fileSize){
                    return -6;//SD卡空间不足
                }
            }else{
                if(ServiceUtils.readDeviceAvailableInternalSpace() < bean.fileSize){
                    return -7;//内存空间不足
                }
            }
            return -2;//存储空间正常
        }
        // A new task needs strictly more SD space than fileSize and is then given place 0. For
        // example, fileSize 100 with 100 bytes free returns -8. Internal storage is not tried for
        // new tasks.
        if(ServiceUtils.readSdCardAvailableSpace()>bean.fileSize){
            bean.place=0;
            return -2;
        }else{
            return -8;
        }

    }

}
