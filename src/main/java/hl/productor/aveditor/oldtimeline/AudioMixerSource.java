/*
 * Places one media source on a timeline span [mTlSTimeMs, mTlETimeMs) and drives an AVSyncPlayer
 * from timeline positions, mapping a timeline time to media time as tlTime minus the span start.
 * Positions just before the span, within the jitter window, prepare the player early; positions
 * past it release the player. Methods ending in _w expect the work thread, and their public
 * wrappers post them to the front of that thread's queue. A seek requested while the player is
 * still preparing is stored and replayed by the listener's onPrepared, which then starts playback.
 * Calls on the native handle are serialized by lock.
 */
package hl.productor.aveditor.oldtimeline;

import android.util.Log;

import hl.productor.aveditor.utils.WorkHandlerThread;

public class AudioMixerSource extends AVSyncPlayer {
    private long mTlSTimeMs;
    private long mTlETimeMs;
    private boolean mNeedTlSeek;
    private long mTlSeekTimeMs = 0;
    /**
     * Lower bound for the jitter window, and the window used for sources with video when two
     * decoders cannot run together.
     */
    private static final int kTLThredholdJitter = 24;
    /**
     * Requested jitter; actualtimeJitterMs holds the value actually sent to native code and used
     * by the timeline checks.
     */
    private int timeJitterMs = kTLThredholdJitter;

    private int mFadeInDurationMs = 0;
    private int mFadeOutDurationMs = 0;
    private int mFadeOutE2EMs = 0;

    private Object lock = new Object();
    /**
     * Period from the latest getPeriod call, reported to native code when the player fails.
     */
    private int lastestPeriod = 0;

    AVSyncFlinger flinger;

    private long nativeAudioMixerSource;
    private int actualtimeJitterMs;

    public int getPlayerIndex() {
        return playerIndex;
    }

    public AudioMixerSource(AVSyncFlinger flinger, long nativeMixerSource, WorkHandlerThread workThread, WorkHandlerThread frameThread) {
        super(nativeMixerSource, workThread, frameThread, flinger.isGlesOverlay());
        this.nativeAudioMixerSource = nativeMixerSource;
        this.flinger = flinger;

        // Instance field initializers run after super returns, so listener is already built when
        // it is registered here.
        setListener(listener);

        setPlayerIndex(nativeGetIndex(this.nativeAudioMixerSource));

        // Both the requested and the effective jitter start from the native source's own value.
        actualtimeJitterMs = timeJitterMs = nativeGetTimeJitter(this.nativeAudioMixerSource);
    }

    public long getNativeSource() {
        return nativeAudioMixerSource;
    }

    public void releaseAudioMixerSource() {
        synchronized (lock) {
            // Runs under lock so no native call can be in flight while the handle is released;
            // afterwards native calls receive 0.
            audioMixer = 0;
            if (nativeAudioMixerSource != 0) {
                nativeRelease(nativeAudioMixerSource);
                nativeAudioMixerSource = 0;
            }
        }
    }

    public void setClipLoop(boolean loop) {
        mixerLoop = loop;
    }

    public void setClipTimeMs(long startMs, long endMs) {
        // Invalid ranges disable trimming: negative start, non-positive end, or a span under 500
        // ms, e.g. 1000 to 1400 is rejected while 1000 to 1500 trims.
        if (startMs < 0 || endMs <= 0 || endMs < startMs + 500) {
            mixerNeedTrim = false;
            mixerStartTrim = 0;
            mixerEndTrim = Integer.MAX_VALUE; // < 1 month
            return;
        }

        mixerNeedTrim = true;
        mixerStartTrim = startMs;
        mixerEndTrim = endMs;
    }

    public void setClipTimeSec(float startSec, float endSec) {
        setClipTimeMs((long) (startSec * 1000), (long) (endSec * 1000));
    }

    public void setTLTimeMs(long startMs, long endMs) {
        mTlSTimeMs = startMs;
        mTlETimeMs = endMs;
        synchronized (lock) {
            nativeSetTLTime(nativeAudioMixerSource, startMs, endMs);
        }
    }

    public void setTLTimeSec(float startSec, float endSec) {
        setTLTimeMs((long) (startSec * 1000), (long) (endSec * 1000));
    }

    public void setSourceValid(boolean valid) {
        mSourceValid = valid;
        synchronized (lock) {
            nativeSetSourceValid(nativeAudioMixerSource, mSourceValid);
        }
        // An invalidated source also drops its player; later timeline calls return early while
        // mSourceValid is false.
        if (!mSourceValid) {
            release();
        }
    }

    public boolean getSourceValid() {
        return mSourceValid;
    }

    @Override
    public void setVolume(float val) {
        synchronized (lock) {
            nativeSetVolume(nativeAudioMixerSource, val);
        }
    }

    /**
     * set time jitter mS.
     *
     * @param val time jitter in ms
     */
    public void setTimeJitterMs(int val) {
        // Values below 24 are raised, e.g. 10 becomes 24 and 100 stays 100, before the video
        // fallback may override the effective value.
        timeJitterMs = Math.max(val, kTLThredholdJitter);
        // without concurrent decoder support, a source with video falls back to the minimum jitter
        if (!conCurrentDoubleMediaCodecSupport && isHasVideo())
            actualtimeJitterMs = kTLThredholdJitter;
        else
            actualtimeJitterMs = timeJitterMs;
        synchronized (lock) {
            nativeSetTimeJitter(nativeAudioMixerSource, actualtimeJitterMs);
        }
    }

    /**
     * whether two video media codecs can run at the same time.
     * if false and the source has video, time jitter falls back to 24 ms
     * and the fade out end to end time is not applied.
     *
     * @param val concurrent media codec support
     */
    public void setConCurrentDoubleMediaCodecSupport(boolean val) {
        // Changing this recomputes the effective jitter and resends fades, because the end to end
        // fade time is sent as 0 when the flag is false.
        conCurrentDoubleMediaCodecSupport = val;

        // without concurrent decoder support, a source with video falls back to the minimum jitter
        if (!conCurrentDoubleMediaCodecSupport && isHasVideo())
            actualtimeJitterMs = kTLThredholdJitter;
        else
            actualtimeJitterMs = timeJitterMs;

        synchronized (lock) {
            nativeSetTimeJitter(nativeAudioMixerSource, actualtimeJitterMs);
            if (conCurrentDoubleMediaCodecSupport)
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, mFadeOutE2EMs);
            else
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, 0);
        }
    }

    public void setFadeDurationMs(int fadeDurMs) {
        // One value sets both fades; the stored end to end time is kept.
        mFadeInDurationMs = fadeDurMs;
        mFadeOutDurationMs = fadeDurMs;

        synchronized (lock) {
            if (conCurrentDoubleMediaCodecSupport)
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, mFadeOutE2EMs);
            else
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, 0);
        }
    }

    public void setFadeDurationMs(int fadeInDurMs, int fadeOutDurMs, int fadeOutE2EMs) {
        mFadeInDurationMs = fadeInDurMs;
        mFadeOutDurationMs = fadeOutDurMs;
        mFadeOutE2EMs = fadeOutE2EMs;

        synchronized (lock) {
            if (conCurrentDoubleMediaCodecSupport)
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, mFadeOutE2EMs);
            else
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, 0);
        }
    }

    /**
     * 设置fade out的end to end时间
     *
     * @param fadeOutE2EMs fade out end to end time
     */
    public void setFadeOutE2E(int fadeOutE2EMs) {
        mFadeOutE2EMs = fadeOutE2EMs;
        synchronized (lock) {
            if (conCurrentDoubleMediaCodecSupport)
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, mFadeOutE2EMs);
            else
                nativeSetFadeDuration(nativeAudioMixerSource, mFadeInDurationMs, mFadeOutDurationMs, 0);
        }
    }

    // called in work thread
    public void seekTl_w(long tlTime, boolean needRelease) {
        if (!mSourceValid)
            return;

        // Any stored seek is discarded first; the branches below set it again only while
        // preparing.
        mTlSeekTimeMs = 0;
        mNeedTlSeek = false;
        // Inside the span the player seeks to the media offset, e.g. start 5000 and tlTime 7000
        // give 2000.
        if (tlTime >= mTlSTimeMs && tlTime < mTlETimeMs) {
            if (prepared)
                seekToWithSpeed_w(tlTime - mTlSTimeMs, getPeriod());
            else {
                // Preparation starts only if more than 24 ms of the span remain, e.g. end 8000 and
                // tlTime 7990 start nothing.
                if (!preparing && tlTime + kTLThredholdJitter < mTlETimeMs)
                    prepareAsync_w(getPeriod());

                // Checked after the prepare call so a preparation just begun also receives the
                // target.
                if (preparing) {
                    mTlSeekTimeMs = tlTime;
                    mNeedTlSeek = true;
                }
            }
        } else {
            if (tlTime < mTlSTimeMs) {
                // More than the jitter before the start, e.g. start 5000, jitter 24, tlTime 4900:
                // released when needRelease is set, otherwise parked at media 0.
                if (tlTime + actualtimeJitterMs < mTlSTimeMs) {
                    if (needRelease)
                        release_w(true);
                    else if (prepared)
                        seekToWithSpeed_w(0, getPeriod());
                    else if (preparing) {
                        mTlSeekTimeMs = mTlSTimeMs;
                        mNeedTlSeek = true;
                    }
                } else {
                    // Within the jitter window, e.g. tlTime 4990 since 4990 + 24 is at least 5000,
                    // the player is prepared or rewound ahead of the start.
                    if (!prepared && !preparing)
                        prepareAsync_w(getPeriod());
                    else if (prepared)
                        seekToWithSpeed_w(0, getPeriod());
                    else if (preparing) {
                        mTlSeekTimeMs = mTlSTimeMs;
                        mNeedTlSeek = true;
                    }
                }
            }

            // At or past the end the player is always released, whatever needRelease says.
            if (tlTime >= mTlETimeMs) {
                release_w(true);
            }
        }
    }

    public void seekTl(final long tlTime) {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                // Posted calls release the player when far before the span, unlike
                // checkIfNeedPrepare_w.
                seekTl_w(tlTime, true);
            }
        });
    }

    /*must be work thread*/
    public void pauseTl_w() {
        mixerPause_w();
    }

    public void pauseTl() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                pauseTl_w();
            }
        });
    }

    // called in work thread
    public void prepareSourceAndSeekToBegin_w() {
        if (!mSourceValid)
            return;

        mTlSeekTimeMs = 0;
        mNeedTlSeek = false;

        if (!prepared && !preparing)
            prepareAsync_w(getPeriod());
        else if (prepared)
            seekToWithSpeed_w(0, getPeriod());
        else if (preparing) {
            // Stores the span start as target; onPrepared only seeks when the target is beyond the
            // start, so this starts playback at media 0.
            mTlSeekTimeMs = mTlSTimeMs;
            mNeedTlSeek = true;
        }

        // Runs on every call that gets past the validity check, whichever branch was taken.
        syncFencePeriod();
    }

    public void prepareSourceAndSeekToBegin() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                prepareSourceAndSeekToBegin_w();
            }
        });
    }

    /*can call in any thread*/
    private boolean needPrepareSource(long tlTimeMs) {
        if (!mSourceValid)
            return false;
        // End inclusive here, unlike seekTl_w, e.g. start 5000, end 8000, jitter 24 gives true for
        // 4976 through 8000.
        return (tlTimeMs >= mTlSTimeMs && tlTimeMs <= mTlETimeMs) ||
                (tlTimeMs + actualtimeJitterMs >= mTlSTimeMs && tlTimeMs < mTlSTimeMs);
    }

    /*can call in any thread*/
    public boolean isNeedWorkDispiteStatus(long tlTimeMs, long kTlStart) {
        // Ignores mSourceValid and extends the lead by kTlStart, e.g. kTlStart 1000 makes 4000
        // through 8000 true for the span above.
        return (tlTimeMs >= mTlSTimeMs - kTlStart && tlTimeMs <= mTlETimeMs) ||
                (tlTimeMs + actualtimeJitterMs >= mTlSTimeMs && tlTimeMs < mTlSTimeMs);
    }

    private boolean couldReleaseSource(long tlTimeMs) {
        if (!mSourceValid)
            return true;

        // An invalid source is always releasable; otherwise releasable at or past the end or at
        // least the jitter before the start.
        return (tlTimeMs >= mTlETimeMs) || (tlTimeMs + actualtimeJitterMs <= mTlSTimeMs);
    }

    /*must be work thread*/
    public void checkIfNeedRelease_w(long tlTimeMs) {
        if (couldReleaseSource(tlTimeMs))
            release_w(true);
    }

    /*must be work thread*/
    public boolean needReCreatePlayer_w(long tlTimeMs) {
        return needPrepareSource(tlTimeMs) && !prepared && !preparing;
    }

    /*must be work thread*/
    public void checkIfNeedPrepare_w(long tlTimeMs) {
        if (needPrepareSource(tlTimeMs)) {
            // Uses needRelease false so a position still before the span rewinds or defers instead
            // of releasing.
            if (!prepared && !preparing)
                seekTl_w(tlTimeMs, false);
            else if (preparing) {
                // The target may lie before the span start, in which case onPrepared starts from
                // media 0.
                mTlSeekTimeMs = tlTimeMs;
                mNeedTlSeek = true;
            }
        }
    }

    public void checkIfNeedPrepare(final long tlTimeMs) {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                checkIfNeedPrepare_w(tlTimeMs);
            }
        });
    }

    /*must be work thread*/
    public void finishSource_w() {
        mTlSeekTimeMs = 0;
        mNeedTlSeek = false;
        release_w(true);
    }

    public void finishSource() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                finishSource_w();
            }
        });
    }

    public int getSourceIndex() {
        synchronized (lock) {
            return nativeGetIndex(nativeAudioMixerSource);
        }
    }

    private int getPeriod() {
        synchronized (lock) {
            // Cached for setPlayerError, which reports the period the player was last asked to
            // play.
            lastestPeriod = nativeGetPeriod(nativeAudioMixerSource);
            return lastestPeriod;
        }
    }

    private native int nativeGetTimeJitter(long nativeSource);

    private native void nativeSetTimeJitter(long nativeSource, int timeJitterMs);

    private native void nativeSetTLTime(long nativeSource, long startMs, long endMs);

    private native void nativeSetSourceValid(long nativeSource, boolean valid);

    private native void nativeSetFadeDuration(long nativeSource, int fadeInDuration, int fadeOutDuration, int fadeOutE2EMs);

    private native int nativeGetIndex(long nativeSource);

    private native int nativeGetPeriod(long nativeSource);

    private native void nativeSetVolume(long nativeSource, float val);

    private native void nativeRelease(long nativeSource);

    private native void nativeSyncFencePeriod(long nativeSource);

    private native void nativeSetPlayerError(long nativeSource, int period);

    private void setPlayerError() {
        synchronized (lock) {
            nativeSetPlayerError(nativeAudioMixerSource, lastestPeriod);
        }
    }

    public void syncFencePeriod() {
        synchronized (lock) {
            nativeSyncFencePeriod(nativeAudioMixerSource);
        }
    }

    AVSyncPlayer.OnAVSyncPlayerListener listener = new AVSyncPlayer.OnAVSyncPlayerListener() {
        @Override
        public void onPrepared(AVSyncPlayer mp) {
            // Seeks only when the stored target is past the span start; otherwise the current
            // period is applied without a seek.
            if (mNeedTlSeek && mTlSeekTimeMs > mTlSTimeMs)
                seekToWithSpeed_w(mTlSeekTimeMs - mTlSTimeMs, getPeriod());
            else
                setPlayerPeroid_w(getPeriod());

            // The stored target is cleared before start_w so it is used once.
            mNeedTlSeek = false;
            mTlSeekTimeMs = 0;
            start_w();
        }

        @Override
        public void onVideoSizeChanged(AVSyncPlayer mp, int width, int height, int sar_num, int sar_den) {

        }

        @Override
        public boolean onError(AVSyncPlayer mp, int what, int extra) {
            // A failed player drops any stored seek so a later prepare does not replay it.
            mNeedTlSeek = false;
            mTlSeekTimeMs = 0;

            setPlayerError();

            return false;
        }

        @Override
        public boolean onInfo(AVSyncPlayer mp, int what, int extra) {
            return false;
        }
    };

    @Override
    protected void finalize() throws Throwable {
        Log.d("AVSync", this + "finalize");
        // Releases the native handle here only if releaseAudioMixerSource has not already cleared
        // it.
        setPlayerIndex(0);
        if(nativeAudioMixerSource != 0){
            nativeRelease(nativeAudioMixerSource);
            nativeAudioMixerSource = 0;
        }
        super.finalize();
    }
}
