/*
 * Drives a video editor's preview, seeking, frame capture and export sizing by wrapping one
 * TimelineContext and its Timeline. Each of the three constructors ends in initParams, which
 * builds a fresh TimelineContext, takes its Timeline and creates an EnEffectManager. The camera
 * and export constructors first release whatever controller EnFxManager currently holds, while the
 * preview constructor registers itself there. Playback calls forward to timelineContext and do
 * nothing when it is null, as after the no-argument constructor. release runs once, clears shared
 * filter, text and card-point state, and frees the context on a background thread.
 */
package com.obsavel.libenjoyvideoeditor;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.CardPointThemeManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.TextManagerKt;
import com.obsavel.libenjoyvideoeditor.manager.EnEffectManager;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.obsavel.libgeneral.EnToolScreen;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.VideoSize;
import hl.productor.aveditor.AimaAudioTrack;
import hl.productor.aveditor.AimaVideoTrack;
import hl.productor.aveditor.AmLiveWindow;
import hl.productor.aveditor.CameraClip;
import hl.productor.aveditor.Timeline;
import hl.productor.aveditor.TimelineContext;
import hl.productor.aveditor.effect.EngineFilter;
import hl.productor.mediacodec18.ExportResolutionHelper;
import hl.productor.mobilefx.GlobalAVConfig;

public class EnMediaController {
    
    public final String TAG = "EnMediaController";

    protected CameraClip cameraClip;

    public Timeline timeline;
    public AimaVideoTrack aimaVideoTrack;
    public TimelineContext timelineContext;
    public AimaAudioTrack musicAudioTrack;
    public AimaAudioTrack soundAudioTrack;
    public AimaAudioTrack fxSoundAudioTrack;
    public EditorMediaCallBack iMediaListener;
    public ICameraListener iCameraListener;
    public IExportListener iExportListener;
    public FrameCallback frameCallback;
    public EnEffectManager enEffectManager;

    /**
     * Volatile so that a release made on one thread is seen by isReleased() callers on other
     * threads.
     */
    private volatile boolean isReleased = false;
    private MediaDatabase fxMediaDatabase = null;
    public boolean mutex_init_data = false;

    /**
     * Filled by initParams from the constructor's width and height.
     */
    public int glViewWidth = 0, glViewHeight = 0;
    private boolean isSingleEffectRefresh = false;

    /**
     * 重新编辑视频时的还原数据标志类型集合
     */
    public boolean isRestoreFx = false;
    public boolean isRestoreText = false;
    public boolean isRestoreSticker = false;
    public boolean isRestoreDraw = false;
    public boolean isRestoreGif = false;
    public boolean isRestoreVideo = false;
    public boolean isRestoreMark = false;
    public boolean isRestoreMosaic = false;
    public boolean isRestoreMusic = false;
    public boolean isRestoreSound = false;
    public boolean isRestoreFilter = false;
    public boolean isRestoreTrans = false;
    public boolean isReStoreBackground = false;

    public long appendTime = 0;

    protected AmLiveWindow amLiveWindow;

    /**
     * The listener is wrapped in EditorMediaCallBack only when non-null, so iMediaListener stays
     * null otherwise; registration with EnFxManager comes after initParams, once the timeline
     * exists.
     */
    public EnMediaController(AmLiveWindow mEditorWindow, int width, int height, IMediaListener mMediaListener) {
        this.amLiveWindow = mEditorWindow;
        if (mMediaListener != null) {
            this.iMediaListener = new EditorMediaCallBack(mMediaListener);
        }
        initParams(width, height);
        EnFxManager.INSTANCE.setMediaController(this);
    }

    /**
     * Releases the previously registered controller before building a new context, but does not
     * register this instance with EnFxManager.
     */
    public EnMediaController(AmLiveWindow mAmLiveWindow, int width, int height, ICameraListener iCameraListener) {
        if (EnFxManager.INSTANCE.getMediaController() != null) {
            EnFxManager.INSTANCE.getMediaController().release();  ///此处，释放旧的上次编辑的媒体编辑器对象
        }
        this.amLiveWindow = mAmLiveWindow;
        if (iCameraListener != null) {
            this.iCameraListener = iCameraListener;
        }
        initParams(width, height);
    }

    /**
     * Has no live window; it only builds the timeline and keeps the export listener.
     */
    public EnMediaController(int width, int height, IExportListener iExportListener) {
        if (EnFxManager.INSTANCE.getMediaController() != null) {
            EnFxManager.INSTANCE.getMediaController().release();  ///此处，释放旧的上次编辑的媒体编辑器对象
        }
        if (iExportListener != null) {
            this.iExportListener = iExportListener;
        }
        initParams(width, height);
    }

    /**
     * Leaves timelineContext null; methods that use it check for that.
     */
    public EnMediaController() {
    }

    public void setSingleEffectRefresh(boolean singleRefresh) {
        isSingleEffectRefresh = singleRefresh;
    }

    /**
     * 解除绑定方法，释放内存、记得在销毁状态调用
     */
    public void unbind() {
        if (iMediaListener != null) {
            iMediaListener.release();
        }
        if (timelineContext != null) {
            timelineContext.pause();
            timelineContext.connectWindow(null);
        }
    }

    public boolean isReleased() {
        return isReleased;
    }

    /**
     * 释放播放资源
     */
    public void release() {
        // This guard makes a second call a no-op.
        if (isReleased()) {
            return;
        }
        // Unregistering comes first, so EnFxManager stops handing out this instance before its
        // resources are torn down.
        EnFxManager.INSTANCE.setMediaController(null);
        EngineFilter.clearEng1FilterCache();
        this.isReleased = true;
        if (iMediaListener != null) {
            iMediaListener.release();
        }
        CardPointThemeManagerKt.releaseCardPointMaterial();
        TextManagerKt.resetTextParam();
        // The context is released on a new thread, so this method returns before that release
        // finishes.
        if (timelineContext != null) {
            new Thread(() -> {
                timelineContext.release();
            }).start();
        }
    }

    /**
     * 释放导出资源
     */
    public void releaseExport() {
        // Not guarded by isReleased and does not unregister from EnFxManager or release the
        // listener; each call starts its own release thread.
        EngineFilter.clearEng1FilterCache();
        this.isReleased = true;
        if (timelineContext != null) {
            new Thread(() -> {
                timelineContext.release();
            }).start();
        }
    }

    /**
     * 初始化编辑界面数据
     */
    private void initParams(int width, int height) {
        this.glViewWidth = width;
        this.glViewHeight = height;
        // Every call creates a new context, and timeline is always taken from that context.
        timelineContext = new TimelineContext();
        EnVideoEditor.INSTANCE.initImageCache();
        timeline = timelineContext.getTimeline();
        enEffectManager = new EnEffectManager();
        EngineFilter.setEng1FilterCacheSize(10);
    }

    /**
     * 获得MediaDatabase对象
     */
    public MediaDatabase getFxMediaDatabase() {
        return fxMediaDatabase;
    }

    /**
     * 更新MediaDatabase变量数据
     */
    public void setFxMediaDatabase(MediaDatabase mMediaDB) {
        fxMediaDatabase = mMediaDB;
    }

    /**
     * 拖动时调用
     */
    public boolean isSeekMoving = false;

    public void setSeekMoving(boolean isSeekMoving) {
        this.isSeekMoving = isSeekMoving;
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isSeekMoving---111:" + isSeekMoving);
    }

    public String framePath = "";

    /**
     * 获取当前播放时间播放帧生成图片回调
     */
    public void getCurrentFramePath(String path, FrameCallback frameCallback) {
        // The path and callback are kept in fields for use after captureFrame; with no context,
        // the callback is told null at once.
        this.frameCallback = frameCallback;
        this.framePath = path;
        if (timelineContext != null) {
            timelineContext.captureFrame();
        } else if (frameCallback != null) {
            frameCallback.onBack(null);
        }
    }

    public int getTotalDuration() {
        if (timeline != null) {
            // Timeline duration converted from microseconds to milliseconds and truncated to int;
            // a null timeline gives 0.
            return (int) TimeUtil.getUsToMs(timeline.getDuration());
        }
        return 0;
    }
    
    /**
     * 设置timeline时间
     */
    public void setRenderTime(int time) {
        // A target at or past the end is pulled back by the minimum seek delta so the seek stays
        // inside the timeline, e.g. total 10000 with time 10000 seeks to 10000 minus that delta.
        if (time >= getTotalDuration()) {
            time -= GlobalAVConfig.getMinSeekDelta();
        }
        // Casting before multiplying avoids int overflow, which would otherwise start past 2147483
        // ms (about 35.8 minutes).
        long rtTime = ((long) time) * 1000;
        // Negative targets, such as a short timeline minus the seek delta, are dropped instead of
        // seeking.
        if (rtTime >= 0 && timelineContext != null) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), "setRenderTime==time=" + time);
            timelineContext.seek(rtTime);
        }
    }

    public int getRenderTime() {
        // Play position in microseconds, truncated to whole milliseconds.
        return timelineContext != null ? (int) (timelineContext.getPlayPts() / 1000) : 0;
    }

    public void play() {
        if (timelineContext != null) {
            timelineContext.play();
        }
    }

    public void pause() {
        if (timelineContext != null) {
            timelineContext.pause();
        }
    }

    public void stop() {
        if (timelineContext != null) {
            timelineContext.stop();
        }
    }

    public boolean isPlaying() {
        return timelineContext != null && timelineContext.isPlaying();
    }

    /**
     * 根据当前输出 target 类型取相应分辨率
     */
    public static VideoSize getBestOutSize(int outPutQuality,
                                           boolean gifmode, int view_width, int view_height) {
        // A view_height of 0 gives an infinite ratio, or NaN when the width is also 0.
        double NowRatio = (double) view_width / (double) view_height;

        // A 1280x720 view gives a ratio of about 1.78.
        ExportResolutionHelper exportResolutionHelper = new ExportResolutionHelper(outPutQuality, NowRatio, gifmode, null);
        return exportResolutionHelper.getOutSize();
    }


    /**
     * 获取MediaController中互斥锁状态
     */
    public boolean getMutexInitDataState() {
        return mutex_init_data;
    }

    /**
     * 各种导出视频所需剩余空间 长度为 KB
     */
    public static long getNeedSizeExportVideo(MediaDatabase mediaDatabase, int glViewWidth, int glViewHeight, int exportVideoQuality) {
        int tmpSreenWidth = EnToolScreen.INSTANCE.getScreenWidth(ContextUtilKt.appContext);
        int tmpScreenHeight = EnToolScreen.INSTANCE.getScreenHeight(ContextUtilKt.appContext);
        // The screen size is normalized to landscape, with the longer side as width.
        int realScreenWidth = Math.max(tmpSreenWidth, tmpScreenHeight);
        int realScreenHeight = Math.min(tmpSreenWidth, tmpScreenHeight);
        int realSurfaceWidth = glViewWidth;
        int realSurfaceHeight = glViewHeight;
        int screenHeight = realScreenHeight;
        int screenWidth = realScreenWidth;
        float realWHRate = realSurfaceWidth * 1.0f / realSurfaceHeight;
        float realScreenWHRate = screenWidth * 1.0f / screenHeight;
        // Fits the surface's aspect into the screen: a narrower surface keeps screen height and
        // scales width, otherwise width is kept and height scaled; a 1920x1080 screen with a
        // 720x1280 view gives width 720*1080/1280 = 607 in integer math.
        if (realWHRate <= realScreenWHRate) {
            screenWidth = glViewWidth * screenHeight / glViewHeight;
        } else {
            screenHeight = glViewHeight * screenWidth / glViewWidth;
        }

        //根据不同标准导出视频要按照时间来算大小
        float exportVideoTotalTime = mediaDatabase.getTotalDuration() / 1000f;
        VideoSize bestOutSize = getBestOutSize(exportVideoQuality, false, screenWidth, screenHeight);
        int selectedResWidth = bestOutSize.getWidth(), selectedResHeight = bestOutSize.getHeight();
        // For 1280x720 and a total time of 10.0, video is 1280*720*10*3.2 = 29491200, audio adds
        // 40960*10 = 409600, and the result is 29900800/1024 = 29200.
        long tmpVideoNeedSize = (long) (selectedResWidth * selectedResHeight * exportVideoTotalTime * 3.2);
        //根据视频时间算出预留音频空间
        long tmpAudioNeedSize = (long) (40960.0f * exportVideoTotalTime);
        return (tmpVideoNeedSize + tmpAudioNeedSize) / 1024;
    }

    private String effectPath;
    private float effectDuration;
    private float cutDuration;
    private int insertClipIndex;

    /**
     * 直接插入转场
     */
    public void insertTransDirectly(String effectPath, float effectDuration, int pIndex, float cutDuration) {
        needInsertTransNode = true;
        this.effectPath = effectPath;
        this.effectDuration = effectDuration;
        this.insertClipIndex = pIndex;
        this.cutDuration = cutDuration;
    }

    private long lastClickTime;
    private boolean needInsertTransNode = false;
    private long minTimeInterval = 1_000;

    /**
     * Refuses while a transition insert is pending or when the call comes too soon after the last
     * accepted one.
     */
    public boolean isCanToggleClip(boolean isTrans) {
        return !needInsertTransNode && !isFastDoubleClick(isTrans);
    }

    /**
     * The window is 1000 ms for transition calls and drops to 500 ms after an accepted
     * non-transition call; only accepted calls move lastClickTime, e.g. accepted at 0, rejected at
     * 300, accepted at 600, then a transition call at 800 is rejected because 200 < 1000.
     */
    private boolean isFastDoubleClick(boolean isTrans) {
        if (isTrans) {
            minTimeInterval = 1_000L;
        }
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A zero or negative gap, as when the clock moves back, is accepted.
        if (0 < timeD && timeD < minTimeInterval) {
            return true;
        }
        lastClickTime = time;
        if (!isTrans) {
            minTimeInterval = 500L;
        }
        return false;
    }
}
