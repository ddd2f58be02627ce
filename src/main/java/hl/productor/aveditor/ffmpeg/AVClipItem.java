/*
 * Holds the settings for one audio or video clip in a merge or mux job: the source path (passed
 * through ScopedStorageURI.wrapperPathForJNI with false), the clip type, the duration, a trim
 * window, its place on the output timeline, fades, speed, volume and loop. Setters return this so
 * calls can be chained. adjustTrim reads both the trim window and the timeline window, so call it
 * after setTrim and setTimeLine. AudioMergeTaskDescriptor reads start, end and volume through the
 * getters; the other fields have no getter here.
 */
package hl.productor.aveditor.ffmpeg;

import android.text.TextUtils;

public class AVClipItem {
    public final static int kAudio = 0;
    public final static int kVideo = 1;
    //容许的音频媒体混音精度误差(ms)
    public final static long MUSIC_TIRM_TORLERANCE = 150;

    private String path = null;
    private int clipType = kAudio; //kAudio or kVideo
    private long durationMs = 0; //时长
    private boolean trim = false; //裁剪开关
    private long trimStartMs = 0; //裁剪开始点
    private long trimEndMs = 0; //裁剪结束点
    private long startTimeMs = 0; //视频合成起点
    private long endTimeMs = 0; //视频合成结束点
    private long fadeInDurMs  = AVProperties.kDefaultFadeDurationMs; //音频渐显时长
    private long fadeOutDurMs = AVProperties.kDefaultFadeDurationMs; //音频渐隐时长
    private float speed = 1.0f; //变速
    private float volume = 1.0f; //音量
    private boolean protectWaves = true; //音量控制模式
    private boolean loop = false; //循环
    private int forceframeRate = 0; //强制帧率
    private String variantSpeed = null; //变速

    public AVClipItem(String path, long durationMs, int clipType) {
        this.path = ScopedStorageURI.wrapperPathForJNI(path, false);
        this.durationMs = durationMs;
        this.clipType = clipType;
    }

    public AVClipItem setTrim(boolean trim, long trimStartMs, long trimEndMs) {
        this.trim = trim;
        this.trimStartMs = trimStartMs;
        this.trimEndMs= trimEndMs;
        return this;
    }

    public AVClipItem setTimeLine(long startTimeMs, long endTimeMs) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs= endTimeMs;
        return this;
    }

    public AVClipItem setFadeInOut(long fadeInDurMs, long fadeOutDurMs) {
        this.fadeInDurMs = fadeInDurMs;
        this.fadeOutDurMs= fadeOutDurMs;
        return this;
    }

    public AVClipItem setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public AVClipItem setVariantSpeed(String speeStr) {
        this.variantSpeed = TextUtils.isEmpty(speeStr) ? null : speeStr;
        return this;
    }

    public AVClipItem setVolume(float volume, boolean protectWaves) {
        this.volume = volume;
        this.protectWaves = protectWaves;
        return this;
    }

    public AVClipItem setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /**
     * When no trim is set (start and end both 0), trimming is turned on only if the timeline span
     * is shorter than the clip. For example, duration 10000 and timeline 2000–6000 give a trim of
     * 0–4000. Otherwise the condition reduces to trim_dur + 150 > span, and the trim end is moved
     * to trimStartMs + span. For example, a trim of 1000–4900 against a span of 4000 gives 3900 +
     * 150 > 4000, so the end becomes 5000. A trim of 1000–3000 is kept as it is.
     */
    public AVClipItem adjustTrim() {
        long dur_timeline = endTimeMs - startTimeMs;
        long trim_dur = trimEndMs - trimStartMs;
        if (trimStartMs == 0 && trimEndMs == 0) {
            if (dur_timeline >= durationMs) {
                setTrim(false, 0, 0);
            } else {
                setTrim(true, 0, dur_timeline);
            }
        } else {
            //修正误差
            if (trim_dur > dur_timeline || (trim_dur <= dur_timeline && trim_dur + MUSIC_TIRM_TORLERANCE > dur_timeline)) {
                setTrim(true, trimStartMs, trimStartMs + dur_timeline);
            }
        }
        return this;
    }

    public AVClipItem setForceFrameRate(int forceframeRate) {
        this.forceframeRate = forceframeRate;
        return this;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public float getVolume() {
        return volume;
    }
}
