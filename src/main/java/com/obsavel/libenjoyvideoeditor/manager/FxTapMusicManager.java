/*
 * Fits media clip durations to the beat stamps of a music template. A slider value is turned into
 * a rate by getTransformVideoTotalTimeRate and stored by setVideoTotalTimeRate. That rate thins
 * out the stamps (above 1) or adds stamps between them (below 1), and it scales the minimum clip
 * lengths. initFxTapMusicStamps then walks the clips in order and sets each clip's fxDuration so
 * it ends on a stamp, replaying the music when the stamps run out. It also writes the total into
 * the first sound's end time. The rate and the last total live on the shared singleton, so the
 * rate must be set before initFxTapMusicStamps runs.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.fxlib.MediaType;

import java.math.BigDecimal;
import java.util.ArrayList;

public class FxTapMusicManager {
    private final String TAG = "FxTapMusicManager";
    /**
     * Shared instance, created on the first call to getInstance and returned by every later call.
     */
    private static FxTapMusicManager fxTapMusicManager = null;
    /**
     * Shortest gap, in seconds at rate 1, that a video clip may fill; initFxTapMusicStamps
     * multiplies it by the current rate.
     */
    private final float MIN_VIDEO_TRIM_DURATION = 4.0f;
    /**
     * Shortest gap, in seconds at rate 1, that an image clip may fill, including any transition
     * effect; it is also multiplied by the current rate.
     */
    private final float MIN_IMAGE_DURATION_INCLUDE_TRANS = 1.0f;
    /**
     * Any value of 0 or more replaces the rate passed to setVideoTotalTimeRate, and the clamp to
     * 0.1..10 still applies to it.
     */
    public static float TEST_VIDEO_TOTALTIME_RATE = -1; //测试用时间率，小于0时使用传入的时间率
    public static final float DEFAULT_VIDEO_TOTAL_TIME_RATE = 1f;//默认时间率
    private final float MIN_VIDEO_TOTAL_TIME_RATE = 0.1f;
    private final float MAX_VIDEO_TOTAL_TIME_RATE = 10f;
    /**
     * Inverted slider position that maps to exactly rate 1.
     */
    private final int DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT = 50;

    /**
     * Total video length in seconds from the last initFxTapMusicStamps call that returned true; it
     * is 0 until then.
     */
    private float mVideoTotalTime = 0f;
    private float mVideoTotalTimeRate = DEFAULT_VIDEO_TOTAL_TIME_RATE;

    public static FxTapMusicManager getInstance() {
        if (fxTapMusicManager == null) {
            fxTapMusicManager = new FxTapMusicManager();
        }
        return fxTapMusicManager;
    }

    /**
     * 转换视频总时长 转换因子
     *
     * @param videoTotalTimePercent 时间总长在百分比进度条上的值
     */
    public float getTransformVideoTotalTimeRate(int videoTotalTimePercent) {
        // Maps the slider in reverse. After the reversal, q = 100 - percent; 0 gives 0.1, 50 gives
        // 1 and 100 gives 10, and the two halves are linear in between. Input outside 0..100 is
        // not clamped here.
        float totalTimeRate;
        //因为是反向选择总时长，所以这边进行反向转换
        videoTotalTimePercent = 100 - videoTotalTimePercent;
        if (videoTotalTimePercent == 0) {
            totalTimeRate = MIN_VIDEO_TOTAL_TIME_RATE;
        } else if (videoTotalTimePercent == 100) {
            totalTimeRate = MAX_VIDEO_TOTAL_TIME_RATE;
        } else if (videoTotalTimePercent == DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT) {
            totalTimeRate = DEFAULT_VIDEO_TOTAL_TIME_RATE;
        } else if (videoTotalTimePercent < DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT) {
            // Lower half runs linearly from 0.1 up toward 1, e.g. percent 75 gives q = 25, so 25 *
            // 0.9 / 50 + 0.1 = 0.55.
            totalTimeRate = videoTotalTimePercent * 0.9f / DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT + MIN_VIDEO_TOTAL_TIME_RATE;
        } else {
            // Upper half runs linearly from 1 up toward 10, e.g. percent 25 gives q = 75, so 1 + 9
            // * 25 / 50 = 5.5.
            totalTimeRate = DEFAULT_VIDEO_TOTAL_TIME_RATE + (DEFAULT_VIDEO_TOTAL_TIME_RATE * 9.0f * (videoTotalTimePercent - DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT)) / DEFAULT_VIDOE_TOTAL_TIME_RATE_TO_PERCENT;
        }
        return totalTimeRate;
    }

    /**
     * 与快慢放的度联动改变音乐停靠时间率后改变时间停靠点
     *
     * @param videoTotalTimeRate 总时间变化率
     */
    public void setVideoTotalTimeRate(float videoTotalTimeRate) {

        if (TEST_VIDEO_TOTALTIME_RATE < 0) {
            mVideoTotalTimeRate = videoTotalTimeRate;
        } else {
            mVideoTotalTimeRate = TEST_VIDEO_TOTALTIME_RATE;
        }
        // Clamps the stored rate to 0.1..10, e.g. 12 is stored as 10 and 0.05 as 0.1.
        if (mVideoTotalTimeRate < MIN_VIDEO_TOTAL_TIME_RATE) {
            mVideoTotalTimeRate = MIN_VIDEO_TOTAL_TIME_RATE;
        } else if (mVideoTotalTimeRate > MAX_VIDEO_TOTAL_TIME_RATE) {
            mVideoTotalTimeRate = MAX_VIDEO_TOTAL_TIME_RATE;
        }
    }

    /**
     * 初始化FxMediaDatabase的素材时间戳,在音乐停靠模板中，初始化媒体片段开始点和结束点
     */
    public boolean initFxTapMusicStamps(MediaDatabase fxMediaDatabase) {
        //若音乐停靠时间戳为空或fxMediaDatabase 为空直接返回false
        if (fxMediaDatabase == null) {
            return false;
        }
        // Each early return leaves every clip and sound untouched.
        FxThemeU3DEntity fxThemeU3DEntity = fxMediaDatabase.getFxThemeU3DEntity();
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.musicTimeStamp == null) {
            return false;
        }
        ArrayList<MediaClip> fxMediaClipList = fxMediaDatabase.getClipList();
        //若片段为空直接返回false
        if (fxMediaClipList == null || fxMediaClipList.size() <= 0) {
            return false;
        }
        float musicTimeStamps[] = new float[fxThemeU3DEntity.musicTimeStamp.length];
        for (int i = 0; i < fxThemeU3DEntity.musicTimeStamp.length; i++) {
            //时间戳因为是毫秒，需要转换成以秒为单位的时间戳
            musicTimeStamps[i] = fxThemeU3DEntity.musicTimeStamp[i] / 1000f;
        }
        //根据变速度修改停靠点时间戳
        if (mVideoTotalTimeRate != DEFAULT_VIDEO_TOTAL_TIME_RATE) {
            // Uses the rate stored by the last setVideoTotalTimeRate call; at exactly 1 the stamps
            // are used as they are.
            musicTimeStamps = adjustTapMusiStampTime(musicTimeStamps, mVideoTotalTimeRate);
        }
        int musicLoopCounter = 0;
        int musicCurCounter = 0;
        float curTime = 0f;
        float lastMusicStampTime = 0f;
        float videoTotalTime = 0f;
        boolean isNeedMoreFind = true;
        MediaClip fxMediaClipEntity;
        String clipTimeList = "";
        // The last stamp is treated as the length of one pass of the music; later passes add
        // multiples of it to each stamp.
        float musicTotalTime = musicTimeStamps[musicTimeStamps.length - 1];
        boolean isAppendClip = fxMediaClipList.get(0).isAppendClip;
        // Both minimums scale with the rate, e.g. at rate 0.5 an image needs a 0.5 s gap and a
        // video a 2 s gap.
        float minImageDurationIncludeTrans = MIN_IMAGE_DURATION_INCLUDE_TRANS * mVideoTotalTimeRate;
        float minVideoTrimDuration = MIN_VIDEO_TRIM_DURATION * mVideoTotalTimeRate;
        // Example at rate 1 with stamps 2, 5, 6, 10: image 0 takes stamp 2 and gets fxDuration 2.
        // Image 1, with a 0.5 s effect, takes 5 and gets 3 - 0.5 = 2.5. Image 2 takes 6 and gets
        // 1. A video of 8 s takes 10 and is cut to 4. The next clip then looks at 2 + 10 = 12.
        for (int loopCt = 0; loopCt < fxMediaClipList.size(); loopCt++) {

            fxMediaClipEntity = fxMediaClipList.get(loopCt);
            if (fxMediaClipEntity == null) {
                continue;
            }
            // Appended clips keep their own duration and only push the running total forward. They
            // never snap to a stamp; lastMusicStampTime moves to where they end.
            if (loopCt == 0 && fxMediaClipEntity.isAppendClip) {
                videoTotalTime = fxMediaClipEntity.fxDuration;
                lastMusicStampTime = videoTotalTime;
            } else if (loopCt != 0 && fxMediaClipEntity.isAppendClip) {
                videoTotalTime = videoTotalTime + fxMediaClipEntity.fxDuration;
                lastMusicStampTime = videoTotalTime;
            } else {
                isNeedMoreFind = true;
                while (isNeedMoreFind) {
                    // Resumes from the stamp after the one the previous clip used, so each stamp
                    // is claimed at most once per pass.
                    for (int j = musicCurCounter; j < musicTimeStamps.length; j++) {
                        //获取播放时间列表中的时间，并保证索引不越界
                        musicCurCounter = musicCurCounter + 1;
                        if (musicCurCounter >= musicTimeStamps.length) {
                            musicCurCounter = 0;
                        }
                        // Stamp time in the current pass, e.g. stamp 2 in pass 1 of a 10 s piece
                        // of music is 12.
                        curTime = musicTimeStamps[j] + musicLoopCounter * musicTotalTime;
                        //停靠点早于当前总时长则跳过
                        if (curTime < videoTotalTime) {
                            if (j >= musicTimeStamps.length - 1) {
                                // Reaching the last stamp ends a pass, so every later stamp is
                                // offset by one more music length.
                                musicLoopCounter = musicLoopCounter + 1;
                            }
                            continue;
                        } else {
                            // The gap is measured from where the previous clip ended, not from the
                            // previous stamp, since a video can end before its stamp.
                            float musicStampTimeGap = curTime - lastMusicStampTime;
                            //片段必须有足够的时间停靠(若为图片，其时间为MIN_IMAGE_DURATION_INCLUDE_TRANS 秒,若为视频时间不小于4s)否则放弃
                            if (fxMediaClipEntity.mediaClipType == MediaType.Image) {
                                if (musicStampTimeGap >= minImageDurationIncludeTrans) {
                                    //若分离片段 第一个素材不加入停靠特效
                                    //若需要停靠特效
                                    if (((isAppendClip && loopCt > 1) || (!isAppendClip && loopCt > 0)) && fxMediaClipEntity.hasEffect) {
                                        // When the effect is longer than the gap, the effect
                                        // shrinks to fill the whole gap and the clip itself gets
                                        // no duration of its own.
                                        if (musicStampTimeGap < fxMediaClipEntity.effectDuration) {
                                            fxMediaClipEntity.effectDuration = musicStampTimeGap;
                                            fxMediaClipEntity.fxDuration = 0;
                                        } else {
                                            fxMediaClipEntity.fxDuration = MathUtil.round(musicStampTimeGap - fxMediaClipEntity.effectDuration, 3, BigDecimal.ROUND_HALF_UP);
                                        }
                                    } else {
                                        fxMediaClipEntity.fxDuration = MathUtil.round(musicStampTimeGap, 3, BigDecimal.ROUND_HALF_UP);
                                    }
                                    // Advances by the full gap even when fxDuration was reduced,
                                    // so the effect time is counted inside the gap and the clip
                                    // still ends on the stamp.
                                    videoTotalTime = videoTotalTime + musicStampTimeGap;
                                    lastMusicStampTime = curTime;
                                    if (j >= musicTimeStamps.length - 1) {
                                        musicLoopCounter = musicLoopCounter + 1;
                                    }
                                    isNeedMoreFind = false;
                                    break;
                                } else {
                                    if (j >= musicTimeStamps.length - 1) {
                                        musicLoopCounter = musicLoopCounter + 1;
                                    }
                                    continue;
                                }
                            } else if (musicStampTimeGap >= minVideoTrimDuration) {
                                // A video is only ever shortened, never stretched, e.g. 8 s
                                // against a 4 s gap becomes 4, while 3 s against a 6 s gap stays
                                // 3.
                                fxMediaClipEntity.fxDuration = MathUtil.round(Math.min(fxMediaClipEntity.fxDuration, musicStampTimeGap), 3, BigDecimal.ROUND_HALF_UP);
                                videoTotalTime = videoTotalTime + fxMediaClipEntity.fxDuration;
                                // Records the video's real end rather than the stamp, so the next
                                // clip's gap starts where this video stops.
                                lastMusicStampTime = videoTotalTime;
                                if (j >= musicTimeStamps.length - 1) {
                                    musicLoopCounter = musicLoopCounter + 1;
                                }
                                isNeedMoreFind = false;
                                break;
                            } else {
                                if (j >= musicTimeStamps.length - 1) {
                                    musicLoopCounter = musicLoopCounter + 1;
                                }
                                isNeedMoreFind = true;
                                continue;
                            }
                        }
                    }
                }

            }
            // Position of the clip's end within one pass of the music, for the log only; an end
            // exactly on a pass boundary logs as the full music length instead of 0.
            float timeTemp = lastMusicStampTime % musicTotalTime;
            timeTemp = timeTemp == 0f ? musicTotalTime : timeTemp;
            String timeStr = String.valueOf(MathUtil.round(timeTemp, 3, BigDecimal.ROUND_HALF_UP));
            timeStr = MathUtil.addZeroForDouble(timeStr, 0, 3);
            clipTimeList += loopCt + ": " + timeStr + ","
                    + fxMediaClipEntity.fxDuration + "," + fxMediaClipEntity.effectDuration
                    + "\n";
        }
        mVideoTotalTime = videoTotalTime;
        //同步第一个音乐的结束时间
        ArrayList<SoundEntity> musicList = fxMediaDatabase.getSoundList();
        if (musicList != null && musicList.size() > 0) {
            SoundEntity musicEntity = musicList.get(0);
            // Converts seconds to whole milliseconds by truncation, e.g. 12.3456 s becomes 12345.
            musicEntity.gVideoEndTime = (int) (mVideoTotalTime * 1000f);
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc clipTime-1:" + clipTimeList);

        return true;
    }

    /**
     * Returns the total kept from the last successful initFxTapMusicStamps call.
     */
    public float getmVideoTotalTime() {
        return mVideoTotalTime;
    }

    /**
     * 时间率小于1时在停靠点之间插入点，大于1时舍弃部分停靠点
     */
    private float[] adjustTapMusiStampTime(float[] musicTimeStamp, float totalTimeRate) {
        // Below rate 1 each gap is split into about 1/rate equal parts; above 1, stamps are
        // dropped, keeping about one in rate. The output has (int)(length / rate) slots, and at
        // least one.
        if (musicTimeStamp == null || musicTimeStamp.length == 0) {
            // Returns null for a missing or empty array.
            return null;
        }
        if (totalTimeRate == DEFAULT_VIDEO_TOTAL_TIME_RATE) {
            return musicTimeStamp;
        }
        // Output size scales inversely with the rate, e.g. 4 stamps at rate 0.4 give (int)(4 /
        // 0.4) = 10 slots.
        int newLen = Math.max(1, (int) (musicTimeStamp.length / totalTimeRate));
        float[] adjustMusicTimeStamp = new float[newLen];
        if (totalTimeRate < DEFAULT_VIDEO_TOTAL_TIME_RATE) {
            float musicStampTimeGap;
            int tapCounter;
            float lastMusicTimeStamp = 0;
            float curMusicTimeStamp;
            int adjustMusicTimeStampIndex = 0;
            float remainTapMusicStampTimes = 0;
            float musicStampTimeGapPerStandard;
            // Each gap gets 1/rate parts, with the fractional part carried over between gaps. For
            // rate 0.4 that is 2.5, so the gaps alternate between 2 and 3 parts. Stamps 2, 5, 6,
            // 10 become 1, 2, 3, 4, 5, 5.5, 6, 7.33, 8.67, 10.
            float tapCounterPerStandard = (1.0f / totalTimeRate);
            int tapCounterPerStandardTapInt = (int) tapCounterPerStandard;
            float tapCounterPerStandardTapFractionalPartFloat = tapCounterPerStandard - tapCounterPerStandardTapInt;
            for (int i = 0; i < musicTimeStamp.length; i++) {
                curMusicTimeStamp = musicTimeStamp[i];
                musicStampTimeGap = curMusicTimeStamp - lastMusicTimeStamp;
                remainTapMusicStampTimes += tapCounterPerStandardTapFractionalPartFloat;
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc remainTapMusicStampTimes:" + remainTapMusicStampTimes + " musicStampTimeGap:" + musicStampTimeGap);
                if (remainTapMusicStampTimes >= 1) {
                    tapCounter = tapCounterPerStandardTapInt + 1;
                    remainTapMusicStampTimes -= 1;
                } else {
                    tapCounter = tapCounterPerStandardTapInt;
                }
                musicStampTimeGapPerStandard = musicStampTimeGap / tapCounter;
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc tapCounter:" + tapCounter + " musicStampTimeGapPerStandard:" + musicStampTimeGapPerStandard);
                for (int j = 0; j < tapCounter; j++) {
                    // The last slot of each group is the original stamp itself, so every original
                    // beat survives and rounding errors don't build up.
                    if (j == tapCounter - 1) {
                        adjustMusicTimeStamp[adjustMusicTimeStampIndex] = curMusicTimeStamp;
                    } else {
                        // The first output slot is measured from 0, since the first gap runs from
                        // 0 up to the first stamp.
                        if (adjustMusicTimeStampIndex == 0) {
                            adjustMusicTimeStamp[adjustMusicTimeStampIndex] = musicStampTimeGapPerStandard;
                        } else {
                            adjustMusicTimeStamp[adjustMusicTimeStampIndex] = adjustMusicTimeStamp[adjustMusicTimeStampIndex - 1] + musicStampTimeGapPerStandard;
                        }
                    }
                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp[" + adjustMusicTimeStampIndex + "]:" + adjustMusicTimeStamp[adjustMusicTimeStampIndex]);
                    adjustMusicTimeStampIndex++;
                }
                lastMusicTimeStamp = curMusicTimeStamp;
            }
        } else {
            int adjustMusicTimeStampIndex = 0;
            float remainTapMusicStampTimes = 0;
            // Counts stamps to drop between kept ones, again carrying the fraction over. For rate
            // 2.5, ten stamps keep s1, s4, s6 and s9, alternating between dropping 1 and dropping
            // 2.
            float skipMusicTimeCounterFloat = totalTimeRate - 1;
            int skipMusicTimeCounterInt = (int) skipMusicTimeCounterFloat;
            float tapCounterPerStandardTapFractionalPartFloat = skipMusicTimeCounterFloat - skipMusicTimeCounterInt;
            int skipTapCounter = -1;
            for (int i = 0; i < musicTimeStamp.length; i++) {
                float musicStamp = musicTimeStamp[i];
                // The last stamp always fills the last slot, so the music length read later as
                // musicTotalTime is kept.
                if (musicTimeStamp.length - 1 == i) {
                    adjustMusicTimeStamp[adjustMusicTimeStamp.length - 1] = musicTimeStamp[i];
                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp2[" + (adjustMusicTimeStamp.length - 1) + "]:" + adjustMusicTimeStamp[adjustMusicTimeStamp.length - 1] + " i:" + i);
                    break;
                }
                if (skipTapCounter == -1 && skipMusicTimeCounterInt > 0) {
                    remainTapMusicStampTimes += tapCounterPerStandardTapFractionalPartFloat;
                    if (remainTapMusicStampTimes >= 1) {
                        skipTapCounter = skipMusicTimeCounterInt + 1;
                        remainTapMusicStampTimes -= 1;
                    } else {
                        skipTapCounter = skipMusicTimeCounterInt;
                    }
                    // Jumps past up to skipTapCounter stamps, never past the last one, with the
                    // loop's own increment supplying one. skipTapCounter stays set, so the next
                    // stamp is kept.
                    i = Math.min(i + skipTapCounter - 1, musicTimeStamp.length - 2);
                    continue;
                } else if (skipMusicTimeCounterInt == 0) {
                    remainTapMusicStampTimes += tapCounterPerStandardTapFractionalPartFloat;
                    if (remainTapMusicStampTimes >= 1) {
                        skipTapCounter = 1;
                        remainTapMusicStampTimes -= 1;
                        i = i + skipTapCounter - 1;
                        continue;
                    }
                }
                // Clearing the counter makes the next stamp start a new skip run after this one is
                // kept.
                skipTapCounter = -1;
                adjustMusicTimeStamp[adjustMusicTimeStampIndex] = musicTimeStamp[i];
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "TapMusicFunc adjustMusicTimeStamp1[" + adjustMusicTimeStampIndex + "]:" + adjustMusicTimeStamp[adjustMusicTimeStampIndex] + " i:" + i);
                adjustMusicTimeStampIndex++;
            }
        }
        return adjustMusicTimeStamp;
    }

}
