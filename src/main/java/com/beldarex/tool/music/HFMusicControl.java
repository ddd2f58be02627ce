/*
 * Wraps the HFOpenApi SDK for four jobs: registering the app, fetching a trial or high-quality
 * listen URL into a MusicEntity, reporting listening progress, and turning a fetched URL into a
 * download through ATDownloadUtils. Results arrive asynchronously through HFMusicCallBack, whose
 * single onSuccess method also carries failure, as null. downloadHFMusic builds an item from a
 * fetched entity and hands it to the private download, or posts a message with what 4 to the
 * caller's Handler when the fetch fails. The SDK's init callback only logs its result, so nothing
 * here tells callers when registration has finished.
 */
package com.beldarex.tool.music;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.beldarex.gsonentity.ItemsStationsEntity;
import com.beldarex.gsonentity.MusicEntity;
import com.beldarex.materialdownload.DownloadListener;
import com.beldarex.tool.EdLog;
import com.hfopen.sdk.common.HFOpenCallback;
import com.hfopen.sdk.entity.HQListen;
import com.hfopen.sdk.entity.TrialMusic;
import com.hfopen.sdk.hInterface.DataResponse;
import com.hfopen.sdk.manager.HFOpenApi;
import com.hfopen.sdk.rx.BaseException;

public class HFMusicControl {
    //蜂享音乐开放平台域名地址
    private static final String domainUrl = "https://gateway.open.hifiveai.com";
    /**
     * The format and bitrate are shared by high-quality listen requests and listen reports, so a
     * report names the same quality that was requested.
     */
    private static final String AudioFormat = "mp3";
    private static final String AudioRate = "320";
    //蜂享注册流程
    public static void initMusicSDK(Application application){
        try {
            // The device's ANDROID_ID is passed to registration as its identifier. Any exception
            // thrown while registering or configuring is printed and not rethrown.
            HFOpenApi.registerApp(application, Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID), domainUrl);
            HFOpenApi.setVersion("V4.2.0");
            HFOpenApi.configCallBack(new HFOpenCallback() {
                @Override
                public void onSuccess() {
                    EdLog.i("HF","HF音乐SDK初始化成功");
                    //程序初始化已成功，可进行其他接口调用
                }

                @Override
                public void onError(BaseException exception) {
                    EdLog.i("HF","HF音乐SDK初始化失败，"+exception.getMsg());
                    //程序初始化失败
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取音乐链接
    public static void getHFMusicUrl(String musicMaterialId,boolean isDownload,HFMusicCallBack hfMusicCallBack){
        try{
            // isDownload false uses the trial endpoint, and true uses the high-quality listen
            // endpoint with mp3 at 320.
            if(!isDownload){
                HFOpenApi.getInstance().trafficTrial(musicMaterialId, new DataResponse<TrialMusic>() {

                    @Override
                    public void onSuccess(TrialMusic trialMusic, String requestId) {
                        MusicEntity musicEntity=new MusicEntity();
                        musicEntity.musicId=musicMaterialId;
                        // The audition window is fixed at 0 to 15000 on both paths rather than
                        // taken from the response.
                        musicEntity.setAuditionBegin(0);
                        musicEntity.setAuditionEnd(15000);
                        musicEntity.setUrl(trialMusic.getFileUrl());
                        musicEntity.setFileSize(trialMusic.getFileSize());
                        musicEntity.setMusicEntityTime(trialMusic.getExpires());
                        // Records the local clock at the time the callback runs, next to the
                        // expiry value that the SDK returned.
                        musicEntity.setListenMusicEntityTime(System.currentTimeMillis());
                        hfMusicCallBack.onSuccess(musicEntity);
                    }

                    @Override
                    public void onError(BaseException exception) {
                        EdLog.i("HFOpenApi","=====onError====="+exception.getMsg());
                        // SDK errors are passed on as onSuccess(null), so null is the only failure
                        // signal a caller gets.
                        hfMusicCallBack.onSuccess(null);
                    }
                });
            }else{
                HFOpenApi.getInstance().trafficHQListen(musicMaterialId, AudioFormat, AudioRate,new DataResponse<HQListen>(){

                    @Override
                    public void onSuccess(HQListen hqListen, String requestId) {
                        MusicEntity musicEntity=new MusicEntity();
                        musicEntity.musicId=musicMaterialId;
                        musicEntity.setAuditionBegin(0);
                        musicEntity.setAuditionEnd(15000);
                        musicEntity.setUrl(hqListen.getFileUrl());
                        // The high-quality response may leave size and expiry null, and each then
                        // falls back to 0. The trial path reads its values directly.
                        musicEntity.setFileSize(hqListen.getFileSize()!=null?hqListen.getFileSize().intValue():0);
                        musicEntity.setMusicEntityTime(hqListen.getExpires()!=null?hqListen.getExpires().longValue():0L);
                        musicEntity.setListenMusicEntityTime(System.currentTimeMillis());
                        hfMusicCallBack.onSuccess(musicEntity);
                    }

                    @Override
                    public void onError(BaseException exception) {
                        EdLog.i("HFOpenApi","=====onError====="+exception.getMsg());
                        hfMusicCallBack.onSuccess(null);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            // An exception thrown while starting either request is also turned into a null result,
            // so failures reach the callback on both routes.
            hfMusicCallBack.onSuccess(null);
        }
    }

    /**
     * The single method takes both outcomes: a filled MusicEntity on success or null on any
     * failure.
     */
    public interface HFMusicCallBack{
        public void onSuccess(MusicEntity musicEntity);
    }

    //音乐上报
    public static void reportHFDataUtil(String musicId, int currentPosition) {
        try
        {
            // Reports the position with the current time in milliseconds and the shared format and
            // bitrate. The outcome is only logged, so callers never learn whether the report
            // failed.
            HFOpenApi.getInstance().trafficReportListen(musicId, currentPosition,System.currentTimeMillis(),AudioFormat,AudioRate, new DataResponse<Object>( ) {
                @Override
                public void onSuccess(Object object, String requestId) {
                    EdLog.i("HFOpenApi","=====onSuccess====="+object.toString()+"===="+requestId);
                }

                @Override
                public void onError(BaseException exception) {
                    EdLog.i("HFOpenApi","=====onError====="+exception.getMsg());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //这里使用itemID，蜂享是使用的资源id
    private static void downloadHFMusic(final int curDownLoadMaterialId, final String materialPath, final String itemID, final Handler handler, final Context context, final DownloadListener downloadListener) {
        getHFMusicUrl(itemID, true, new HFMusicCallBack() {
            @Override
            public void onSuccess(MusicEntity musicEntity) {
                if (musicEntity != null) {
                    ItemsStationsEntity itemsStationsEntity = new ItemsStationsEntity();
                    itemsStationsEntity.materialType = 5;
                    itemsStationsEntity.materialPath = materialPath;
                    itemsStationsEntity.setItemID(itemID);
                    itemsStationsEntity.setMusicEntity(musicEntity);
                    download(itemsStationsEntity, context, downloadListener);
                } else {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();// 存放数据
                    b.putInt("materialID", curDownLoadMaterialId);
                    msg.setData(b);
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        });
    }



    /**
     * Returns true only for code "0", which ATDownloadUtils gives when a task starts and when the
     * file already exists; network and space codes give false.
     */
    private static boolean download(ItemsStationsEntity entity, Context context, DownloadListener downloadListener) {
        String[] msg = ATDownloadUtils.download(entity, context, downloadListener);
        if (msg[1] == null) {
            return false;
        }
        if (msg[1].equals("0")) {
            return true;// 就是说没问题
        } else {
            return false;
        }
    }
}
