/*
 * Extracts the audio of a project's video clips into a mono 16 kHz WAV file on a background
 * thread, and reports the file path or an error code through a callback. It also has helpers that
 * read a stream into bytes or text and that post a JSON string to the zone server. videoToAudio
 * first checks the network and then the project. It turns each video MediaClip into an AVClipItem,
 * picks a free path under the stt directory and passes a merge task to the shared VideoMuxer. The
 * last clip's end time sets the output length, and an output that averages under 10 kbps is
 * reported as a failure.
 */
package com.beldarex.control;

import android.content.Context;

import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.utils.NetWorkUtils;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileUtil;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import hl.productor.aveditor.ffmpeg.AVClipItem;
import hl.productor.aveditor.ffmpeg.AudioMergeTaskDescriptor;
import hl.productor.aveditor.ffmpeg.VideoMuxer;
import hl.productor.fxlib.MediaType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CommunityControl {
    protected static int ReTimeout = 10*1000;
    static String path = "";
    /**
     * Created eagerly when the class loads, although every method shown here is static.
     */
    static CommunityControl instance = new CommunityControl();
    public static CommunityControl getInstance() {
        return instance;
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks and closes the input after the final
     * read returns -1.
     */
    public static byte[] read(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * The argument is a relative endpoint appended to getZoneUrl_CN (base plus version). The
     * result is null when the POST yields no stream or the stream cannot be read.
     */
    public static String reqResportMaterialForUrl(String path, String jsonString) {
        path = ConfigServer.getZoneUrl_CN() + path;
        EdLog.i("cxs", "path=" + path);
        return convertStreamToString(HttpUtils.sendPostPrivateKey(path, jsonString));
    }

    /**
     * 将流转换成字符串
     *
     * @return 服务端响应
     */
    protected static String convertStreamToString(InputStream is) {
        // A null stream is passed straight through as a null response.
        if (is == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips each line terminator, so every line comes back ending in a
                // single "\n", including the last one.
                sb.append(line).append("\n");
            }
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        } finally {
            // The finally block closes the stream on every path, including a successful return.
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }



    /**
     * 视频转语音
     * @param context
     * @param fxMediaDatabase
     * @param callback
     */
    public static void videoToAudio(final Context context, final MediaDatabase fxMediaDatabase, final UpdateControl.BaseCallback callback){
        // These two early failures call back on the caller's thread. Every later result arrives on
        // the pool thread.
        if(!NetWorkUtils.netWorkConnection(context)){
            callback.onFailed("1");//无网络
            return;
        }
        if(fxMediaDatabase==null){
            callback.onFailed("2");//工程失败
            return;
        }
        // The merge runs on the pool that ThreadUtil returns for TYPE_SINGLE, so onSuccess and
        // onFailed are called there and not on the UI thread.
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).execute(new Runnable() {
            @Override
            public void run() {
                String resultPath = null;
                ArrayList<AVClipItem> audiotrack = CommunityControl.transToAVClipItem_MediaClip(fxMediaDatabase.getClipList());
                // The conversion returns null when the project has no video clips, and that case
                // also reports code "3".
                if (audiotrack == null || audiotrack.isEmpty()) {
                    callback.onFailed("3");//错误
                    return;
                }
                // Relies on the last converted clip being the one that ends latest on the
                // timeline.
                long totalDurationMs = audiotrack.get(audiotrack.size() - 1).getEndTimeMs();
                String TEMP_EXTRACTED_AUDIO_DIR = VidFileManager.getAppRootPath() + "stt/";
                checkAndMkDir(TEMP_EXTRACTED_AUDIO_DIR);
                // The path is chosen before the merge writes it, so the name must not already be a
                // directory.
                resultPath = generateValidFilePath(TEMP_EXTRACTED_AUDIO_DIR, "sttTmp", ".wav");

                int AUDIO_SAMPLE_RATE = 16000;
                int AUDIO_CHANNELS = 1;
                long AUDIO_BITRATE = 256000;
                AudioMergeTaskDescriptor merge_task = new
                        AudioMergeTaskDescriptor(resultPath, totalDurationMs, VidFileManager.getAppTmpPath())
                        .setAudioOutputQuality(
                                AUDIO_SAMPLE_RATE,
                                AUDIO_CHANNELS,
                                AUDIO_BITRATE);
                merge_task.addAudioTrack(audiotrack);
                // Clears the state of the shared muxer singleton before this task is handed to it.
                VideoMuxer.getInstance().reset();
                VideoMuxer.getInstance().audioMerger(merge_task);
                //平均码率低于10kbps视为失败
                if ((FileUtil.getFileSize(resultPath, false) * 8L * 1000) / totalDurationMs < 10000) {
                    callback.onFailed("3");//错误
                } else {
                    callback.onSuccess(resultPath);
               }
            }
        });
    }

    /**
     * Only clips of type Video are converted; all others are skipped. A null list or a list with
     * no videos yields null rather than an empty list. Volume is scaled from percent to a
     * fraction, so 80 becomes 0.8.
     */
    private static ArrayList<AVClipItem> transToAVClipItem_MediaClip(final ArrayList<MediaClip> mcArray) {
        ArrayList<AVClipItem> avArray = new ArrayList<AVClipItem>();
        for (int i = 0; null != mcArray && i < mcArray.size(); i++) {
            MediaClip mclip = mcArray.get(i);
            if (mclip.mediaClipType == MediaType.Video) {//视频素材
                AVClipItem avItem = new AVClipItem(
                        mclip.path, mclip.getDuration(), 1);
                //设置片段在时间线上的起始时间和结束时间
                avItem.setTimeLine(mclip.getGVideoClipStartTime(), mclip.getGVideoClipEndTime());
                //设置是否裁切源文件
                avItem.setTrim((mclip.getStartTime() != 0 || mclip.getEndTime() != 0), mclip.getStartTime(), mclip.getEndTime());
                //设置是否淡化音频和愿视频音量百分比
                avItem.setVolume(mclip.videoVolume / 100f, false);
                //设置视频播放速度
                avItem.setSpeed(mclip.videoPlaySpeed);
                avItem.setLoop(false);
                avArray.add(avItem);
            }
        }
        return avArray.size() > 0 ? avArray : null;
    }

    /**
     * Tries name.ext, then name_0.ext, name_1.ext and so on, but only while the candidate is an
     * existing directory. An existing regular file with the same name is reused. For example, if
     * stt/sttTmp.wav is a folder, the result is stt/sttTmp_0.wav.
     */
    private static String generateValidFilePath(String dir, String name, String ext) {
        String validPath = dir + name + ext;
        int count = 0;
        while (isFileDirectory(validPath)) {
            validPath = dir + name + "_" + count + ext;
            count++;
        }
        return validPath;
    }

    /**
     * Creates the directory tree only when it is missing, and returns the argument unchanged.
     */
    private static String checkAndMkDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            EnjoyFileUtil.mkdirs(f);
        }
        return dir;
    }
    /**
     * True only for a path that exists and is a directory; a regular file returns false.
     */
    private static boolean isFileDirectory(String filePath) {
        File f = new File(filePath);
        return f.exists() && f.isDirectory();
    }
}
