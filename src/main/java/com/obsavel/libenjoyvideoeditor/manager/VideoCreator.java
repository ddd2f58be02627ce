/*
 * Runs the export of an edited project: it merges the project's audio tracks into a temporary
 * file, muxes that audio with an already rendered video stream into the final file, and can then
 * turn the result into a GIF. Calls must follow this order: prepareExporter, then optionally
 * startExportAudioStream, then startExportAVStream once the video file exists. The
 * audioExportFinished and videoExportFinished flags, guarded by exportLocker, make exactly one of
 * the two worker threads perform the mux. Separate threads poll VideoMuxer or AVTools every 200 ms
 * and report progress to IExportListener. Temporary files gathered in mTempFileList are deleted on
 * reset, close or release.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.companion.Tools;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxSoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileUtil;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.ffmpeg.AVClipItem;
import hl.productor.aveditor.ffmpeg.AVMuxTaskDescriptor;
import hl.productor.aveditor.ffmpeg.AVProperties;
import hl.productor.aveditor.ffmpeg.AVTools;
import hl.productor.aveditor.ffmpeg.AudioMergeTaskDescriptor;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.ffmpeg.SerializeEditData;
import hl.productor.aveditor.ffmpeg.VideoMuxer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频创造器
 * 此类作为导出是的核心类，负责处理与导出有关的功能，与主页面操作的mediaDatabase区分开来。
 */
public class VideoCreator {

    private static final String TAG = "VideoCreator";
    //新增贴图
    private static final boolean VStickerSupport = true;     // support video stickers manager?
    /**
     * Set by prepareExporter. In this mode the thread started by startExportAVStream both merges
     * the audio and muxes, and the audio step does not wait for any other thread.
     */
    private static final int EXPORT_AV_SEQUENTIAL = 0;          // 导出顺序：先视频后音频
    /**
     * Set by startExportAudioStream. The audio merge then runs on its own thread, and whichever of
     * the audio and video threads finishes second performs the mux.
     */
    private static final int EXPORT_AV_PARALLEL = 1;         // 导出顺序：音视频同行
    //导出状态 opengl：openg正在处理 ； muxer：混合正在揉库；tol：gif正在导出中
    public static final int OUTPUT_STATE_OPENGL = 0;
    /**
     * Passed as mux_status to updateProgress. Its value 1 is also the stop marker that
     * closeAVEditor and the end*UI methods write into the two progress state fields to end their
     * polling loops.
     */
    public static final int OUTPUT_STATE_MUXER = 1;
    /**
     * A 100 sent with this status reaches the listener as onExportFinish only when isGifMode is
     * set.
     */
    public static final int OUTPUT_STATE_TOGIF = 2;

    //导出活动锁
    private Object exportLocker = new Object();
    //文件路径列表
    private ArrayList<String> mTempFileList = null;

    //公共handler，在该类中由接口传递过来
    private Handler mHandler = null;
    //導出監聽接口
    private IExportListener iExportListener = null;
    //MediaDatabase
    private MediaDatabase mMediaDatabase = null;
    //导出的外部输出路径
    private String outputPathExtern = null;
    /**
     * 标记音频是否导出完成
     **/
    private boolean audioExportFinished = false;
    /**
     * 标记视频是否导出完成
     **/
    private boolean videoExportFinished = false;
    /**
     * 视频导出的文件路径
     **/
    private String m4vPath = null;
    /**
     * 当前导出方式
     *
     * @see #EXPORT_AV_SEQUENTIAL
     **/
    private int exportAVMethod = EXPORT_AV_PARALLEL;

    /**
     * Holds the result of the latest audio merge. It is stored only when the merge was not
     * canceled, and runAVMux reads it under exportLocker. While it is null, the mux adds no audio
     * stream.
     */
    private AudioMergeTaskDescriptor merge_desc = null;

    /**
     * context, outDir and outName are set by prepareExporter and read later on the worker threads.
     */
    private Context context = null;
    private String outDir = null;
    private String outName = null;
    /**
     * 导出模式：SetExportMode
     **/
    private int exportMode = 3;
    //快速导出模式是否启动
    private boolean FastExportModeIsEnabled = false;
    //导出状态是否取消
    private boolean exportingIsCanceled = false;
    //导出状态是否销毁
    private boolean isReleased = false;
    //是否是GIF模式
    private boolean isGifMode = false;
    //是否是单视频变GIF模式
    private boolean isSingleVideoToGif = false;
    //gif宽度
    private int gifModeWidth = 0;
    //gif高度
    private int gifModeHeight = 0;
    //混合UI进度状态
    private int mux_ui_progress_state = OUTPUT_STATE_OPENGL;
    //GITUI进度状态
    private int togif_ui_progress_state = OUTPUT_STATE_OPENGL;
    /**
     * Written on the main looper by audioMutexInfoHandler. It holds the milliseconds elapsed since
     * the last progress-0 message.
     */
    private long passTime = 0;

    /**
     * 检测给定路径是否为一个路径
     *
     * @param path 实际路径片段
     * @return
     */
    private static boolean isFileDirectory(String path) {
        // Returns true only when the path exists and is a directory. generateValidFilePath uses it
        // to step around directories that have the wanted name.
        File f = new File(path);
        return f.exists() && f.isDirectory();
    }

    /**
     * 检测给定路径是否为一个有效的值
     *
     * @param path 实际路径片段
     * @return
     */
    private static boolean isFileValid(String path) {
        // A null or empty path is rejected before the file system is touched. An existing
        // directory also counts as invalid.
        if (path == null || path.isEmpty()) return false;
        File f = new File(path);
        return f.exists() && f.isFile();
    }

    private static String checkAndMkDir(String path) {
        File f = new File(path);
        // Only a missing path is created. The argument is returned unchanged, so calls can be
        // nested as an argument, as runAVEditor does.
        if (!f.exists()) {
            EnjoyFileUtil.mkdirs(f);
        }
        return path;
    }

    /**
     * Joins the parts by plain concatenation, so parentPath must end with a separator. Only
     * directories are avoided; an existing regular file of that name is returned as is. Example:
     * ".../.expTmp/", ".mergeTmp", ".mp4" gives ".../.expTmp/.mergeTmp.mp4". If that path is a
     * directory, ".mergeTmp_0.mp4" is tried next, then "_1", and so on.
     */
    private static String generateValidFilePath(String parentPath, String name, String suffix) {
        int i = 0;
        String full_path = null;
        full_path = parentPath + name + suffix;
        while (isFileDirectory(full_path)) {
            Log.e(TAG, full_path + " is dir, reproduce again.\n");
            full_path = parentPath + name + "_" + i + suffix;
            i++;
        }
        return full_path;
    }

    /**
     * 删除导出的文件列表
     *
     * @param list
     */
    private static void removeTmpFiles(ArrayList<String> list) {
        // A null list is ignored. Otherwise each path is deleted and the list is cleared, so a
        // second call on the same list does nothing. The callers in this class hold exportLocker.
        int i = 0;
        if (null != list) {
            //去除空指针崩溃
            try {
                for (i = 0; i < list.size(); i++) {
                    FileUtil.deleteAll(list.get(i));
                }
                list.clear();
            } catch (NullPointerException e) {
                /**
                 * 还没有同步。有时候会出现空指针
                 */
                EnToolLog.INSTANCE.e(TAG,"没有同步出现了空指针");
            }

        }
    }

    /*是否纯图片的导出
    * @param mMediaDatabase
    *@return true 为纯图片，false非纯图片
    * */
    public static boolean isPurePicOrNot(MediaDatabase mMediaDatabase) {
        // A null database counts as not pure pictures.
        if (mMediaDatabase == null)
            return false;

        int videoClipNum = 0;
        int max_size = 8;

        int clipNum = mMediaDatabase.getClipList().size();
        for (int i = 0; i < clipNum; i++) {
            MediaClip curClip = mMediaDatabase.getClipList().get(i);
            if (curClip.mediaClipType == MediaType.Video) {
                videoClipNum++;
                if (max_size < (curClip.width * curClip.height)) {
                    max_size = curClip.width * curClip.height;
                }
            }
        }
        // The result depends only on the count of video clips. One clip of MediaType.Video gives
        // false, and an empty clip list gives true.
        if (videoClipNum > 0)
            return false;
        return true;
    }

    /**
     * 截取视频片段
     **/
    private static void truncateMediaClip(MediaDatabase mediaDatabase, int clipNo, float effect_duration) {
    }

    /**
     * For each adjacent pair of video clips whose second clip has an effect, this passes the
     * earlier clip's index and the effect duration to truncateMediaClip. Example: [video, video
     * with hasEffect] leads to truncateMediaClip(db, 0, effectDuration).
     */
    private static void adjustClipList(MediaDatabase mMediaDatabase) {
        if (mMediaDatabase == null)
            return;

        MediaClip curClip, nextClip;
        int len = mMediaDatabase.getClipList().size();
        for (int i = 1; i <= len - 1; i++) {
            curClip = mMediaDatabase.getClipList().get(i - 1);
            nextClip = mMediaDatabase.getClipList().get(i);

            if (curClip.mediaClipType == MediaType.Video && nextClip.mediaClipType == MediaType.Video) {
                if (nextClip.hasEffect) {
                    EnToolLog.INSTANCE.i(TAG, "the " + i + "th clip have effect time adjusted ");
                    truncateMediaClip(mMediaDatabase, i - 1, nextClip.effectDuration);
                }
            }
        }
    }

    /**
     * Returns true when the first collage video clip's path equals the last one's. path_1 takes
     * the first collage clip, and path_2 is overwritten by every later one. The placeholder
     * strings differ, so a single collage clip gives false. Example: collage clips A, B, A give A
     * equals A, which is true. No clip is changed.
     */
    private static boolean setDualSameVideoClipTag(MediaDatabase mMediaDatabase) {
        if (mMediaDatabase == null)
            return false;

        MediaClip curClip;

        String path_1, path_2;
        path_1 = "path1";
        path_2 = "path2";

        boolean same_clip = false;
        boolean have_dual_video_flag = false;

        int len = mMediaDatabase.getClipList().size();
        int num_video = 0;
        for (int i = 0; i < len; i++) {
            curClip = mMediaDatabase.getClipList().get(i);

            if (curClip.mediaClipType == MediaType.Video) {
                if (curClip.isVideoCollageClip) {
                    have_dual_video_flag = true;
                    num_video++;
                    if (num_video == 1) {
                        path_1 = curClip.path;
                    } else {
                        path_2 = curClip.path;
                    }
                }
            }
        }
        if (have_dual_video_flag == true) {
            if (path_1.equals(path_2)) {
                same_clip = true;
            }
        }

        return same_clip;
    }

    /**
     * 视频剪辑转音频的函数
     **/
    private static ArrayList<AVClipItem> transToAVClipItem_MediaClip(ArrayList<MediaClip> mcArray) {
        return null;
    }

    /**
     * 贴图格式转音频的函数
     **/
    private static ArrayList<AVClipItem> transToAVClipItem_vSticker(ArrayList<FxStickerEntity> vStickerArray) {
        // Converts each sticker's times from seconds to milliseconds by multiplying by 1000.
        // Example: fxStartTime 2.5 becomes 2500. The source duration is read from the file itself
        // through MediaSourceInfo.
        final boolean destroyAudioCache = false;                         // destroy audio cache after mixing
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();

        for (int i = 0; vStickerArray != null && i < vStickerArray.size(); i++) {
            FxStickerEntity vsticker = vStickerArray.get(i);
            MediaSourceInfo audio_source = new MediaSourceInfo(vsticker.path);
            AVClipItem tmpItem = new AVClipItem(vsticker.path, audio_source.durationMs(),
                    1);
            // Trim is switched on only when either trim bound is nonzero. The sticker audio plays
            // once at normal speed.
            tmpItem.setTimeLine((long) (vsticker.fxStartTime * 1000.0), (long) (vsticker.fxEndTime * 1000.0))
                    .setTrim((vsticker.trimStartTime != 0 || vsticker.trimEndTime != 0),
                            (long) (vsticker.trimStartTime * 1000.0), (long) (vsticker.trimEndTime * 1000.0))
                    .setVolume(vsticker.volume, destroyAudioCache)
                    .setSpeed(1.0f)
                    .setLoop(false);

            avArray.add(tmpItem);
        }
        // An empty or null input returns null instead of an empty list. The same holds for every
        // transToAVClipItem_ helper below.
        return (avArray.size() > 0 ? avArray : null);
    }

    /**
     * 语音入轨的转音频函数
     **/
    private static ArrayList<AVClipItem> transToAVClipItem_Voice(ArrayList<SoundEntity> voiceArray) {
        final boolean destroyAudioCache = false;                         // destroy audio cache after mixing
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();

        for (int i = 0; voiceArray != null && i < voiceArray.size(); i++) {
            SoundEntity voice = voiceArray.get(i);
            AVClipItem tmpItem = new AVClipItem(voice.path, voice.duration * 1000L,
                    0);
            // The trim is set to 0..0 and then passed through adjustTrim. The clip loops across
            // its timeline span. A volume on a 0-100 scale is turned into a factor, e.g. 80
            // becomes 0.8.
            tmpItem.setTimeLine((long) (voice.gVideoStartTime * 1000.0), (long) (voice.gVideoEndTime * 1000.0))
                    .setTrim(true, 0, 0).adjustTrim().setVolume(voice.volume / 100f, destroyAudioCache).setLoop(true);

            avArray.add(tmpItem);
        }
        return (avArray.size() > 0 ? avArray : null);
    }

    /**
     * 音乐入轨的转音频函数
     **/
    private static ArrayList<AVClipItem> transToAVClipItem_music(ArrayList<FxMusicEntity> musicArray) {
        final boolean destroyAudioCache = false;                         // destroy audio cache after mixing
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();

        for (int i = 0; musicArray != null && i < musicArray.size(); i++) {
            FxMusicEntity music = musicArray.get(i);
            String music_file = null;
            // Falls back to dstPath when srcPath is missing or is not a regular file. If both are
            // null, an empty string is used so AVClipItem never receives a null path.
            if (isFileValid(music.srcPath))
                music_file = music.srcPath;
            else
                music_file = music.dstPath;

            if (music_file == null)
                music_file = "";

            AVClipItem tmpItem = new AVClipItem(music_file, ((long) (music.musicDuration * 1000.0f)),
                    0);
            tmpItem.setTimeLine((long) (music.gVideoStartTime * 1000.0), (long) (music.gVideoEndTime * 1000.0))
                    .setTrim(true, (long) (music.trimStartTime * 1000.0f), (long) (music.trimEndTime * 1000.0f)).adjustTrim()
                    .setVolume(music.volume / 100f, destroyAudioCache).setLoop(music.loop);
            // Fade-in and fade-out use the same constant length. They are applied to music only
            // when FxVolumeManager enables them.
            if (FxVolumeManager.isFadeInOutOnMusic())
                tmpItem.setFadeInOut(AVProperties.kMusicFadeDurationMs, AVProperties.kMusicFadeDurationMs);

            avArray.add(tmpItem);
        }
        return (avArray.size() > 0 ? avArray : null);
    }

    /**
     * 音效入轨的转音频函数
     **/
    private static ArrayList<AVClipItem> transToAVClipItem_sound(ArrayList<FxSoundEntity> soundArray) {
        final boolean destroyAudioCache = false;                         // destroy audio cache after mixing
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();

        for (int i = 0; soundArray != null && i < soundArray.size(); i++) {
            FxSoundEntity sound = soundArray.get(i);
            // Unlike music, sound effects use srcPath without any existence check.
            AVClipItem tmpItem = new AVClipItem(sound.srcPath, ((long) (sound.soundDuration * 1000.0f)),
                    0);
            tmpItem.setTimeLine((long) (sound.gVideoStartTime * 1000.0), (long) (sound.gVideoEndTime * 1000.0))
                    .setTrim(true, (long) (sound.trimStartTime * 1000.0f), (long) (sound.trimEndTime * 1000.0f)).adjustTrim()
                    .setVolume(sound.volume / 100f, destroyAudioCache).setLoop(sound.loop);

            avArray.add(tmpItem);
        }
        return (avArray.size() > 0 ? avArray : null);
    }

    //获取需要总时长乘2，音频融合加音视频融合
    private int getNeedProcessTime() {
        // Example: a total time of 12.5 gives 12.5 * 1000 * 2 = 25000. Without a database the
        // result is 0.
        int needProcessTime = 0;
        if (mMediaDatabase == null) {
            return needProcessTime;
        }
        needProcessTime = (int) (mMediaDatabase.getMediaTotalTime() * 1000 * 2);
        return needProcessTime;
    }

    /**
     * 是否为GIF格式
     * @return
     */
    public boolean isGifMode() {
        return isGifMode;
    }

    /**
     * 是否相单视频转gif
     * @return
     */
    public boolean isSingleVideoToGif() {
        return isSingleVideoToGif;
    }

    /**
     * 设置gif模式，
     * @param isGif gif模式的标记
     * @param isSingle 是否单视频转gif。
     * @param gifModeWidth gif宽处理
     * @param gifModeHeight gif高处理
     */
    public void setGifMode(boolean isGif, boolean isSingle, int gifModeWidth, int gifModeHeight) {
        // These fields are read without the lock by audioMerge, muxer and video2gif on the worker
        // threads, so set them before starting the export.
        this.isGifMode = isGif;
        this.isSingleVideoToGif = isSingle;//是否单视频转GIF
        this.gifModeWidth = gifModeWidth;
        this.gifModeHeight = gifModeHeight;
    }

    /**
     * 获取外部输出路径
     *
     * @return
     */
    public String getOutputPathExtern() {
        return outputPathExtern;
    }

    /**
     * 设置外部输出路径
     */
    public void setOutputPathExtern(String outputPathExtern) {
        this.outputPathExtern = outputPathExtern;
    }

    /**
     * 删除导出的视频文件
     */
    public void deleteOutputPathExtern() {
        // Does nothing when no output is recorded. Otherwise the file is deleted and the path is
        // cleared under exportLocker. video2gif uses this to drop the intermediate video and to
        // remove output after a cancel.
        if (outputPathExtern != null) {
            EnToolLog.INSTANCE.i("VideoCreator", " deleteOutputPathExtern  = " + outputPathExtern);
            FileUtil.deleteAll(outputPathExtern);

            synchronized (exportLocker) {
                outputPathExtern = null;
            }
        }
    }

    private void setOutputPath(String outputPath) {
        // After a cancel, the file just produced is deleted and the stored path becomes null. A
        // canceled export therefore never leaves a recorded output.
        if (exportingIsCanceled && outputPath != null) {
            FileUtil.deleteAll(outputPath);
            outputPath = null;
        }
        EnToolLog.INSTANCE.i("VideoCreator", " setOutputPath  = " + (TextUtils.isEmpty(outputPath) ? "null" : outputPath));
        synchronized (exportLocker) {
            this.outputPathExtern = outputPath;
        }

    }
    /**
     * @param mode
     */
    public void SetExportMode(int mode) {
        // Modes 3 and 4 turn fast export off, and any other value turns it on. The default mode is
        // 3, so fast export starts off. With fast export on, runAVMux attaches no video item.
        this.exportMode = mode;
        if (3 == mode ||
                4 == mode) {
            //变为最高或者原图导出 则不使用FastExportMode
            this.FastExportModeIsEnabled = false;
        } else {
            this.FastExportModeIsEnabled = true;
        }
    }

    /**
     * 获取导出的模式
     * @return exportMode
     */
    public int getExportMode() {
        return exportMode;
    }

    /**
     * 終止導出
     */
    public void abortExporter() {
        EnToolLog.INSTANCE.i("VideoCreator", " abortExporter");
        // The flag is set first so the worker threads skip their next native calls and the polling
        // loops exit. The running mux is then aborted and the temporary files are deleted.
        exportingIsCanceled = true;
        VideoMuxer.getInstance().abort();  // abort exporting AV file
        closeAVEditor();
    }

    /**
     * 准备导出
     *
     * @param context 上下文
     * @param exPath  导出路径
     * @param exName  导出文件名
     */
    public void prepareExporter(Context context, String exPath, String exName) {
        // Clears the cancel and release flags from any earlier run. It also resets the mode to
        // sequential, so calling it after startExportAudioStream would undo the parallel setup.
        this.exportingIsCanceled = false;
        this.isReleased = false;
        this.context = context;
        this.outDir = exPath;
        this.outName = exName;

        synchronized (exportLocker) {
            this.exportAVMethod = EXPORT_AV_SEQUENTIAL;
            this.audioExportFinished = false;
            this.videoExportFinished = false;
        }
    }

    /**
     *   第一步启动开始导出音频流
     **/
    public void startExportAudioStream() {

        synchronized (exportLocker) {
            // Parallel mode makes startExportAVStream skip its own audio merge and decide at the
            // end which thread muxes.
            this.exportAVMethod = EXPORT_AV_PARALLEL;
            this.audioExportFinished = false;
        }
        EnToolLog.INSTANCE.i("VideoCreator", " startExportAudioStream");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns true only if the video was already reported ready. In that case this
                // thread muxes, using the m4vPath stored by videoPrepared.
                boolean do_mux = audioMerge(true);
                if (do_mux) {
                    muxer(m4vPath);
                    video2gif();
                }
                // Temporary files are cleared only when this thread did the final steps or the
                // export was canceled. Otherwise the other thread clears them after its mux.
                if (exportingIsCanceled || do_mux) {
                    closeAVEditor();
                }
            }
        }).start();
    }

    /**
     * 第二步启动开始导出音视频流
     * @param m4vPath
     */
    public void startExportAVStream(final String m4vPath) {
        EnToolLog.INSTANCE.i("VideoCreator", " startExportAVStream");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean do_mux = false;
                // In parallel mode this does nothing because the audio belongs to the other
                // thread. In sequential mode the audio is merged here, before the video is marked
                // ready.
                audioMerge(false);
                do_mux = videoPrepared(m4vPath);
                if (do_mux) {
                    muxer(m4vPath);
                    video2gif();
                }
                if (exportingIsCanceled || do_mux)
                {
                    closeAVEditor();
                }
            }
        }).start();

    }

    /**
     * 准备并且开始导出音视频流
     *
     * @param context 上下文
     * @param exPath  保存路径
     * @param exName  保存名字
     * @param m4vPath 视频文件路径
     */
    public void prepareAndstartExportAVStream(Context context, String exPath, String exName, String m4vPath) {
        // Convenience entry for sequential mode: the audio merge, mux and GIF step all run on one
        // thread.
        prepareExporter(context, exPath, exName);
        startExportAVStream(m4vPath);
    }

    /**
     * @param is_audio 判断是否为音频
     */
    private boolean audioMerge(boolean is_audio) {
        boolean do_audio_merge;
        synchronized (exportLocker) {
            // True in sequential mode for either caller, or on the audio thread when its audio has
            // not been marked finished.
            do_audio_merge = (exportAVMethod == EXPORT_AV_SEQUENTIAL
                    || (is_audio == true && audioExportFinished == false));
        }

        boolean do_mux = false;
        if (do_audio_merge) {//要么是音频流已经导出，要么是音频流正在导出，
            if (!isSingleVideoToGif) {//音频处理
                prepareAVEditor();
                runAVEditor(context, outDir);
            }
            synchronized (exportLocker) {
                audioExportFinished = true;
                // Setting this flag and reading the other one in the same locked block means the
                // two threads cannot both see the other as unfinished, so exactly one of them
                // returns true.
                do_mux = videoExportFinished;
            }
        }
        // Single-video-to-GIF skips audio entirely but reports ready by the same rule, so the GIF
        // step runs once even though no mux happens.
        return do_mux;
    }

    private boolean videoPrepared(String m4vPath) {

        boolean do_mux = false;
        // Stores the path for muxer and video2gif. In sequential mode the result is always true,
        // because the audio step ran just before on this thread.
        this.m4vPath = m4vPath;
        synchronized (exportLocker) {
            videoExportFinished = true;
            do_mux = ((exportAVMethod == EXPORT_AV_SEQUENTIAL) || audioExportFinished);
        }
        return do_mux;
    }

    /**
     * 生成视频文件
     * @param m4vPath
     */
    private void muxer(String m4vPath) {
        // Returning here also means no mux progress thread is started and no 100 for the mux
        // status is reported.
        if (isSingleVideoToGif || exportingIsCanceled) {
            return;
        }

        //新增进度条 混合 状态位1
        startUpdateMuxUI(getNeedProcessTime(), OUTPUT_STATE_MUXER);
        // This runs an audio merge immediately before the mux, so the merge_desc read by runAVMux
        // is the one just produced. Afterwards outputPathExtern holds the muxed file, or null if
        // the export was canceled.
        runAVEditorAndMux(context, outDir, m4vPath, outName);
        //新增进度条 混合 状态位1
        endUpdateMuxUI(OUTPUT_STATE_MUXER);
    }

    /**
     * 生成gif图片
     */
    private void video2gif() {
        String videoPath = isSingleVideoToGif ? m4vPath : outputPathExtern;//video2gif转单个gif，则输出导出文件路径为视频路径，否则获取导出状态的视频路径。
        // The GIF step runs only in a GIF mode, with a known source and no cancel. The duration
        // comes from the project when one is set, and otherwise from probing the source file.
        if ((isGifMode || isSingleVideoToGif) && videoPath != null && !exportingIsCanceled) {
            int durationMs;
            if (null != mMediaDatabase) {
                durationMs = (int) (mMediaDatabase.getMediaTotalTime() * 1000);
            } else {
                durationMs = (int) new MediaSourceInfo(videoPath).durationMs();
            }
            //新增进度条 导出 状态位2
            startUpdateToGifUI(durationMs, OUTPUT_STATE_TOGIF);

            ArrayList<String> paths = new ArrayList<String>();
            paths.add(videoPath);
            // The GIF is placed next to the source with the same base name. Example: /a/b/out.mp4
            // gives /a/b/out.gif.
            String gifpath = FileUtil.getFilePathByPath(videoPath) + File.separator
                    + FileUtil.getFileNameNoEx(FileUtil.getFileNameByPath(videoPath)) + ".gif";

            SerializeEditData edata = Tools.readyForVideoExportWithData(context, 0, paths,
                    gifpath, gifpath, 0, durationMs,
                    gifModeWidth, gifModeHeight, null);
            edata.toGifFrame = 8;
            AVTools.nativeMakeGif(edata.contentStorageAdapt());

            // In plain GIF mode the intermediate muxed video is deleted. In single-video mode the
            // source video is kept.
            if (isGifMode && !isSingleVideoToGif) {
                deleteOutputPathExtern();
            }
            // If the export was canceled during conversion, setOutputPath deletes the new GIF and
            // records no output.
            setOutputPath(gifpath);
            //新增进度条 导出 状态位2
            endUpdateToGifUI(OUTPUT_STATE_TOGIF);
        }
        // After a cancel, whatever output is still recorded is deleted.
        if (exportingIsCanceled) {
            deleteOutputPathExtern();
        }
    }

    /**
     * add tmp files which will be removed after merging
     **/
    private void addAVEditorTmpFile(String file_name) {
        // The path is ignored while the list is null, which is the case after closeAVEditor and
        // before the next prepareAVEditor.
        synchronized (exportLocker) {
            if (mTempFileList != null) {
                mTempFileList.add(file_name);
            }
        }
    }

    /**
     * Deletes the files left from the previous run, starts a new list, drops the old merge result
     * and resets the shared muxer.
     */
    private void prepareAVEditor() {
        synchronized (exportLocker) {
            removeTmpFiles(mTempFileList);
            mTempFileList = new ArrayList<String>();
            merge_desc = null;
        }
        VideoMuxer.getInstance().reset();
    }

    /**
     * The list is nulled, so later addAVEditorTmpFile calls are ignored. Writing 1 to both
     * progress states ends any running polling loop at its next check.
     */
    private void closeAVEditor() {
        synchronized (exportLocker) {
            merge_desc = null;
            removeTmpFiles(mTempFileList);
            mTempFileList = null;
        }
        mux_ui_progress_state = 1;
        togif_ui_progress_state = 1;
    }

    /**
     * 音频处理
     *
     * @param context
     * @param exPath
     */
    private void runAVEditor(Context context, String exPath) {
        // With no project, no merge runs and merge_desc keeps its current value.
        if (mMediaDatabase == null) {
            return;
        }
        // The merged audio goes into the ".expTmp/" folder under the editor root. It is registered
        // as a temporary file so it is deleted on close. The merge length is the project's total
        // time in milliseconds.
        String audioMixExportPath=EnFileManager.getVideoEditorRootPath() + ".expTmp/";
        checkAndMkDir(audioMixExportPath);
        AudioMergeTaskDescriptor merge_task = new AudioMergeTaskDescriptor(
                generateValidFilePath(audioMixExportPath, ".mergeTmp", ".mp4"),
                (long) (mMediaDatabase.getMediaTotalTime() * 1000),
                checkAndMkDir(EnFileManager.getAppTmpPath()));
        addAVEditorTmpFile(merge_task.getMergeFile());

        //视频处理模块
        if (!mMediaDatabase.isVideosMute) {
            //把媒体文件进行音频转码 视频转码
            merge_task.addAudioTrack(
                    //将媒体文件转为音频
                    transToAVClipItem_MediaClip(mMediaDatabase.getClipList()));

        }
        //贴纸入轨转码
        merge_task.addAudioTrack(transToAVClipItem_vSticker(mMediaDatabase.getVideoStickerList()));
        merge_task.normalWaveProtect();
        EnToolLog.INSTANCE.i(TAG, "MergeDurationMs =" + merge_task.getMergeDurationMs() + "ms");
        //进行音频融合处理
        if (!exportingIsCanceled) {
            // The native merge is skipped after a cancel. The descriptor is then stored as null,
            // so no audio is attached later.
            VideoMuxer.getInstance().audioMerger(merge_task);
        }
        EnToolLog.INSTANCE.i(TAG, "nativeAudioMerge end");
        synchronized (exportLocker) {
            merge_desc = (exportingIsCanceled ? null : merge_task);
        }
    }

    /**
     * 综合处理
     *
     * @param context
     * @param exPath
     * @param m4vPath
     * @param exName
     */
    private void runAVMux(Context context, String exPath, String m4vPath, String exName) {
        if (mMediaDatabase == null) {
            return;
        }
        checkAndMkDir(exPath);
        // The final path is exPath joined with a name built from exName and the ".mp4" suffix, so
        // exPath must end with a separator.
        String final_path = exPath + EnFileManager.getFileNameByCurrentLuanguge(context, ".mp4", exName);
        long export_total_dur_ms = (long) (mMediaDatabase.getMediaTotalTime() * 1000);

        AudioMergeTaskDescriptor merge_info = null;
        synchronized (exportLocker) {
            merge_info = merge_desc;
        }

        AVMuxTaskDescriptor mux_desc = new AVMuxTaskDescriptor(final_path, export_total_dur_ms, EnFileManager.getAppTmpPath());
        //设置导出视频流
        if (!FastExportModeIsEnabled) {
            addAVEditorTmpFile(m4vPath);
            // The rendered video spans 0 to the total duration at a forced 30 fps. It is
            // registered as a temporary file, so it is deleted when the editor closes.
            mux_desc.setVideoItem(new AVClipItem(m4vPath, 0, 1).setTimeLine(0, export_total_dur_ms).setForceFrameRate(30));
        }
        //设置音频流
        if (merge_info != null) {
            // The merged audio is attached over the same span, with trim and fades turned off.
            mux_desc.setAudioItem(new AVClipItem(merge_info.getMergeFile(), 0, 0).setTimeLine(0, export_total_dur_ms).setTrim(false, 0, 0).setFadeInOut(0, 0));
        }
        EnToolLog.INSTANCE.i(TAG, "finalPath: " + final_path);
        EnToolLog.INSTANCE.i(TAG, "FastExportModeIsEnabled:" + FastExportModeIsEnabled);
        EnToolLog.INSTANCE.i(TAG, "nativeAudioVideoMux start");
        //重置事件
        if (!exportingIsCanceled) {
            // Clearing the events first means hasEvent afterwards reflects only this mux.
            VideoMuxer.getInstance().resetEvent();
            //开始混合轨道
            VideoMuxer.getInstance().avmux(mux_desc);
        }

        //检测事件，事件为混合的事件，默认移出此事件。
        if (VideoMuxer.getInstance().hasEvent() && !exportingIsCanceled) {
            Bundle aev = VideoMuxer.getInstance().getEvent("op", "avio_open2");

            if (aev != null && aev.containsKey("detail"))//检测事件，事件为混合的事件，默认移出此事件。
            {// check avio_open2 event on mux file
                String aev_dbg_msg = aev.getString("detail");

                if (!aev_dbg_msg.contains("content://")) {
                    String content_outpath = ScopedStorageURI.wrapperPathForJNI_Force(final_path, true);
                    mux_desc.resetMuxFile(content_outpath);
                    if (!exportingIsCanceled) {//重新合轨
                        //没有合轨的文件，进行二次重新合轨。
                        VideoMuxer.getInstance().avmux(mux_desc);
                    }
                }
            }
        }

        // position setting
        setOutputPath(final_path);
        EnToolLog.INSTANCE.i(TAG, "nativeAudioVideoMux end");

        return;
    }

    private void runAVEditorAndMux(Context context, String exPath, String m4vPath, String exName) {
        runAVEditor(context, exPath);
        runAVMux(context, exPath, m4vPath, exName);
    }

    //async progress update & callback
    private void updateProgress(int progress, int mux_status) {
        // Nothing happens without a listener. At 100, the mux status finishes a normal export, but
        // in GIF mode it only reports progress because the GIF step follows. The GIF status
        // finishes only in GIF mode, and any other combination sends nothing.
        if (iExportListener != null) {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),
                    TAG, "updateProgress progress:" + progress);
            if (progress == 100) {
                if ((!isGifMode) && OUTPUT_STATE_MUXER == mux_status) {
                    iExportListener.onExportFinish(outputPathExtern);
                } else if (isGifMode && OUTPUT_STATE_MUXER == mux_status) {
                    iExportListener.onExportUpdateProcess(progress);
                } else if (isGifMode && OUTPUT_STATE_TOGIF == mux_status) {
                    iExportListener.onExportFinish(outputPathExtern);
                }
            } else {
                iExportListener.onExportUpdateProcess(progress);
            }
            //单个时间输出
            if (FxConfig.getOutPutDisplayMoreTimeInfo(ContextUtilKt.appContext) || FxConfig.getOutPutDisplayMoreTimeInfoToUmeng(ContextUtilKt.appContext)) {
                // When either FxConfig timing option is on, each progress value is posted to
                // audioMutexInfoHandler to measure the elapsed time.
                audioMutexInfoHandler.sendEmptyMessage(progress);
            }
        }
    }

    /**
     * 音频和视频百分比更新合成相加音视频文件百分比显示
     *
     * @param totaltime
     * @param mux_status
     */
    private void startUpdateMuxUI(int totaltime, final int mux_status) {
        EnToolLog.INSTANCE.i(TAG, "startUpdateMuxUI");
        // Resetting the state from the stop marker lets the new polling loop run. The listener
        // gets 0 before polling starts.
        mux_ui_progress_state = OUTPUT_STATE_OPENGL;
        updateProgress(0, mux_status);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;
                try {
                    // The loop ends on 100, a null handler, the stop marker, release or cancel.
                    // Math.max keeps the progress from going backwards: readings 40 then 35 report
                    // 40 twice. Only values strictly between 0 and 100 are sent, and the final 100
                    // comes from endUpdateMuxUI.
                    while (progress < 100
                            && mHandler != null && mux_ui_progress_state != 1
                            && (!isReleased) && (!exportingIsCanceled)) {
                        progress = Math.max(progress, VideoMuxer.getInstance().getProgress());//混合进度改变，
                        if (progress > 0 && progress < 100) {
                            updateProgress(progress, mux_status);//需要实时更新数据
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 结束更新UI状态
     *
     * @param mux_status
     */
    private void endUpdateMuxUI(int mux_status) {
        // The stop marker ends the polling loop at its next check. The explicit 100 then drives
        // the finishing branch of updateProgress.
        mux_ui_progress_state = 1; // stop the thread startUpdateMuxUI
        updateProgress(100, mux_status);
    }

    /**
     * 开始转GIF图片
     *
     * @param totaltime
     * @param togif_ui_status
     */
    private void startUpdateToGifUI(int totaltime, final int togif_ui_status) {
        EnToolLog.INSTANCE.i(TAG, "startUpdateToGifUI begin");
        // Same polling scheme as startUpdateMuxUI, but it reads the native GIF progress and uses
        // its own state field.
        togif_ui_progress_state = OUTPUT_STATE_OPENGL;
        updateProgress(0, togif_ui_status);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;
                try {
                    while (progress < 100
                            && mHandler != null && togif_ui_progress_state != 1
                            && (!isReleased) && (!exportingIsCanceled)) {
                        progress = Math.max(progress, AVTools.nativeGetProgress());//混合进度改变，
                        if (progress > 0 && progress < 100) {
                            updateProgress(progress, togif_ui_status);
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 结束转GIF图片
     *
     * @param togif_ui_status
     */
    private void endUpdateToGifUI(int togif_ui_status) {
        // Sending 100 with the GIF status triggers onExportFinish in GIF mode, using the GIF path
        // recorded just before.
        togif_ui_progress_state = 1; // stop the thread startUpdateToGifUI
        updateProgress(100, togif_ui_status);
    }

    /**
     * 输入管理数据
     *
     * @param mMediaDatabase
     */
    public void setMediaDatabase(MediaDatabase mMediaDatabase) {
        // The export reads the project only through this field, so it must be set before starting.
        // release sets it back to null.
        this.mMediaDatabase = mMediaDatabase;
    }

    public MediaDatabase getMediaDatabase() {
        return this.mMediaDatabase;
    }

    /**
     * 公共handler
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // The polling loops run only while this handler is non-null, so a null handler suppresses
        // the intermediate progress reports.
        this.mHandler = handler;
    }

    /**
     * 设置导出结果状态
     *
     * @param iExportListener
     */
    public void setIExportListener(IExportListener iExportListener) {
        this.iExportListener = iExportListener;
    }

    /**
     * 清除所有活动，停止导出，清空handler，清除缓存。
     */
    public void release() {
        if (null != mHandler) {
            // Pending messages are dropped and the handler is nulled, so the polling loops stop.
            // The running native mux is not aborted here; abortExporter does that.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mMediaDatabase = null;
        isReleased = true;
        this.closeAVEditor();
    }

    /**
     * 视频剪辑转音频格式
     *
     * @param mcArray
     * @return
     */
    public static ArrayList<AVClipItem> toAVClipItem_MediaClipForText(ArrayList<MediaClip> mcArray) {
        // Places the video clips back to back on a timeline starting at 0 and skips non-video
        // clips. A clip with no stored duration is probed natively, and it is skipped if that also
        // gives no positive value. Example: durations 3000, unknown and 2000 give [0,3000] and
        // [3000,5000]. The result is null when nothing is placed.
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();

        long accumulateMs = 0;
        for (int i = 0; mcArray != null && i < mcArray.size(); i++) {
            MediaClip mclip = mcArray.get(i);

            if (mclip.mediaClipType != MediaType.Video) {
                continue;
            }

            long trimStartMs = 0;
            long trimEndMs = 0;
            long durationMs = mclip.getDuration();

            if (durationMs <= 0) {
                durationMs = AVTools.nativeGetAudioRealDuration(
                        ScopedStorageURI.wrapperPathForJNI(mclip.path, false));
                if (durationMs <= 0) {
                    continue;
                }
            }
            long startMs = accumulateMs;
            long endMs = startMs + durationMs;
            accumulateMs = endMs;
            AVClipItem tmpItem = new AVClipItem(mclip.path, durationMs, 1);
            tmpItem.setTimeLine(startMs, endMs)
                    .setTrim(false, trimStartMs, trimEndMs);

            avArray.add(tmpItem);
        }
        return (avArray.size() > 0 ? avArray : null);
    }

    /**
     * Runs on the main looper. A progress of 0 stores the start time, and every message sets
     * passTime to the time since then. Example: 0 at 1000 ms and 50 at 4000 ms give a passTime of
     * 3000.
     */
    private Handler audioMutexInfoHandler = new Handler(Looper.getMainLooper()) {

        long lastTime = 0;

        @Override
        public void handleMessage(Message msg) {
            int progress = msg.what;
            if (progress == 0) {
                lastTime = TimeUtil.getCurTimeMillis();
            }
            passTime = TimeUtil.getCurTimeMillis() - lastTime;
        }
    };
}
