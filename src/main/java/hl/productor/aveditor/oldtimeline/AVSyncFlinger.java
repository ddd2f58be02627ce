/*
 * Drives a native audio/video sync engine through a Java facade: the constructor creates the
 * native object plus its AudioOutput and AVSyncTimeLine wrappers. Public methods hand work to the
 * comm thread, where the _c methods run, and those push per-source work to the player thread as _w
 * calls. The native side reports back through postEventFromNative into EventHandler on the comm
 * looper. Each event carries a period number, and Start_c and SeekTl_c bump the period so stale
 * events are ignored. After a start or seek, checkFlingerReady polls until every source is ready
 * and then starts output if still running; Release tears everything down and must be the last
 * call.
 */
package hl.productor.aveditor.oldtimeline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.utils.WorkHandlerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AVSyncFlinger {

    private final static String TAG = "AVSyncFlinger";

    public final static int kTimeJitterMs = 500;

    /**
     * Message codes posted by the native engine and dispatched in EventHandler.handleMessage; arg1
     * carries a source index and arg2 the flinger period the event belongs to.
     */
    public final static int kAVSYNC_FLINGER_COMPLETED = 10;

    public final static int kAVSYNC_FLINGER_PREPARE_SOURCE = 11;

    public final static int kAVSYNC_FLINGER_FINISH_SOURCE = 12;

    public final static int kAVSYNC_FLINGER_PAUSED_FOR_NOT_ALLREADY = 20;

    /**
     * Every attached source, added and removed on the comm thread and also iterated inside tasks
     * that the comm thread hands to the player thread.
     */
    private ArrayList<AudioMixerSource> mAudioSources = new ArrayList<AudioMixerSource>();

    /**
     * Native engine handle; set to 0 by releaseNativeFlinger, and EventHandler drops messages once
     * it is 0.
     */
    private long nativeAVSyncFlinger;

    private EventHandler mEventHandler;

    private AudioOutput mAudioOutput;
    private AVSyncTimeLine mTimeLine;

    private WorkHandlerThread playerThread = null;
    private WorkHandlerThread commThread = null;
    private WorkHandlerThread frameThread = null;

    /**
     * When true, player work gets its own thread; when false, player tasks run on the comm thread.
     */
    private boolean singlePlayerThread = true;
    private boolean conCurrentDoubleMediaCodecSupport = true;

    private boolean glesOverlay;

    /**
     * When true, GetDisplayMs holds the last shown time while sources are not ready, instead of
     * following the timeline.
     */
    boolean enableMarkDisplayInfo = true;

    public AVSyncFlinger(boolean singlePlayerThread) {
        this(singlePlayerThread, true, true);
    }

    public AVSyncFlinger(boolean singlePlayerThread, boolean glesOverlay, boolean enableMarkDisplayInfo) {

        AVEditorEnvironment.loadLibOnce();

        this.glesOverlay = glesOverlay;
        this.singlePlayerThread = singlePlayerThread;
        this.enableMarkDisplayInfo = enableMarkDisplayInfo;


        this.commThread = new WorkHandlerThread("avComm");
        this.frameThread = new WorkHandlerThread("avFrame");

        // With singlePlayerThread false, playerThread and commThread are the same object, which
        // Release checks so it quits that thread only once.
        this.playerThread = this.singlePlayerThread ? new WorkHandlerThread("avsPlay") : this.commThread;

        mEventHandler = new EventHandler(this, commThread.getWorkLooper());
        // The native side gets only a weak reference, which it hands back to postEventFromNative,
        // so native callbacks do not keep this object reachable.
        nativeAVSyncFlinger = nativeAVSyncFlingerCreate(new WeakReference<AVSyncFlinger>(this));

        mAudioOutput = new AudioOutput(this,
                nativeAVSyncFlingerGetAudioOutput(nativeAVSyncFlinger));
        mTimeLine = new AVSyncTimeLine(this, nativeAVSyncFlingerGetTimeLine(nativeAVSyncFlinger));

    }

    public boolean isGlesOverlay() {
        return glesOverlay;
    }

    public AudioOutput GetAudioOutput() {
        return mAudioOutput;
    }

    public AVSyncTimeLine GetTimeLine() {
        return mTimeLine;
    }

    /**
     * Captures the displayed time before a seek only while sources were ready, so a second seek
     * during loading keeps the first frozen value; then clears sourcesReady until
     * checkFlingerReady sees all sources ready again. Example: playing at 5000 ms and seeking to
     * 9000 freezes the display at 5000 until loading completes.
     */
    private void markInfoBeforeSetting() {
        if (enableMarkDisplayInfo
                && sourcesReady) {
            lastDisplayTimeMs = mTimeLine.GetCurrentMs();
        }
        sourcesReady = false;
    }

    /**
     * The field changes at once, but the new value reaches the existing sources on the comm
     * thread; an unchanged value returns early without posting.
     */
    public void SetConCurrentDoubleMediaCodecSupport(boolean conCurrentDoubleMediaCodecSupport) {
        if (this.conCurrentDoubleMediaCodecSupport == conCurrentDoubleMediaCodecSupport) {
            return;
        }
        this.conCurrentDoubleMediaCodecSupport = conCurrentDoubleMediaCodecSupport;
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource audioSource : mAudioSources) {
                    audioSource.setConCurrentDoubleMediaCodecSupport(AVSyncFlinger.this.conCurrentDoubleMediaCodecSupport);
                }
            }
        });
    }

    public void SetAudioDumpFile(String audiofile) {
        nativeAVSyncFlingerSetAudioDumpFile(nativeAVSyncFlinger, audiofile);
    }

    /**
     * Runs on the comm thread: wraps a new native source, wires it to the shared player and frame
     * threads, copies the current concurrent-codec flag and tracks it in mAudioSources.
     */
    private AudioMixerSource CreateAudioSource_c() {
        AudioMixerSource source = new AudioMixerSource(this,
                nativeAVSyncFlingerCreateAudioSource(nativeAVSyncFlinger)
                , playerThread, frameThread);
        source.setConCurrentDoubleMediaCodecSupport(conCurrentDoubleMediaCodecSupport);

        mAudioSources.add(source);
        return source;
    }

    /**
     * Two passes over video sources. The second pass, which lets each one release its player for
     * seekMs, runs only if the first found at least one source that needs its player recreated at
     * that position.
     */
    private void releaseUnUsedVideoPlayer_w(long seekMs) {
        boolean hasSourceNeedRC = false;
        for (AudioMixerSource source : mAudioSources) {
            if (source.isHasVideo() && source.needReCreatePlayer_w(seekMs)) {
                hasSourceNeedRC = true;
            }
        }
        if(hasSourceNeedRC) {
            for (AudioMixerSource source : mAudioSources) {
                if (source.isHasVideo()) {
                    source.checkIfNeedRelease_w(seekMs);
                }
            }
        }
    }

    private void CheckAudioSource_c(AudioMixerSource source) {
        // The timeline position is read on the comm thread before the hand-off, so the
        // player-thread task works with the position from the moment of the call.
        final long currentMs = mTimeLine.GetCurrentMs();
        final AudioMixerSource newSource = source;
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                releaseUnUsedVideoPlayer_w(currentMs);
                newSource.checkIfNeedPrepare_w(currentMs);
            }
        });
    }

    /**
     * Order matters: mark invalid, finish, drop from the list, detach from the native engine, then
     * release the Java wrapper.
     */
    private void DetachAudioSource_c(AudioMixerSource source) {
        source.setSourceValid(false);
        source.finishSource();
        mAudioSources.remove(source);
        nativeAVSyncFlingerDetachAudioSource(nativeAVSyncFlinger, source.getNativeSource());
        source.releaseAudioMixerSource();
    }

    private void DetachAllAudioSource_c() {
        for (AudioMixerSource source : mAudioSources) {
            source.setSourceValid(false);
            source.finishSource();
            nativeAVSyncFlingerDetachAudioSource(nativeAVSyncFlinger, source.getNativeSource());
            source.releaseAudioMixerSource();
        }
        // The list is cleared after the loop rather than removing inside it, since removing from
        // an ArrayList while iterating it with for-each throws ConcurrentModificationException.
        mAudioSources.clear();
    }

    public AudioMixerSource CreateAudioSource() {
        // Runs CreateAudioSource_c on the comm thread and returns the source it produced there.
        return this.commThread.invokeAtFrontUninterruptibly(new Callable<AudioMixerSource>() {
            @Override
            public AudioMixerSource call() throws Exception {
                return CreateAudioSource_c();
            }
        });
    }

    public void CheckAudioSource(final AudioMixerSource source) {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                CheckAudioSource_c(source);
            }
        });
    }

    public void DetachAudioSource(final AudioMixerSource source) {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                DetachAudioSource_c(source);
            }
        });
    }

    public void DetachAllAudioSource() {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                DetachAllAudioSource_c();
            }
        });
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////

    private void syncAudioSource_c(int sourceIndex) {
        // Matches by source index rather than list position; every source carrying that index is
        // synced.
        for (AudioMixerSource source : mAudioSources) {
            if (sourceIndex == source.getSourceIndex()) {
                source.syncFencePeriod();
            }
        }
    }

    /**
     * Handles a current-period prepare request for one source index.
     */
    private void prepareAudioSource_c(final int sourceIndex) {
        boolean hasVideoNow = false;
        for (AudioMixerSource source : mAudioSources) {
            if (sourceIndex == source.getSourceIndex()) {
                if (source.isHasVideo()) {
                    hasVideoNow = true;
                }
            }
        }

        // On devices that cannot run two codecs at once, other sources' video players are released
        // on the player thread before the target source is prepared, so only the target's decoder
        // remains.
        if (!conCurrentDoubleMediaCodecSupport && hasVideoNow) {
            this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
                @Override
                public void run() {
                    for (AudioMixerSource s : mAudioSources) {
                        if (sourceIndex != s.getSourceIndex()) {
                            if (s.isHasVideo()) {
                                s.release_w(true);
                            }
                        }
                    }
                }
            });
        }

        for (AudioMixerSource source : mAudioSources) {
            if (sourceIndex == source.getSourceIndex()) {
                source.prepareSourceAndSeekToBegin();
            }
        }

    }


    /**
     * Prepares around seekMs on the player thread, after releasing video players that no longer
     * fit that position.
     */
    private void checkIfNeedPrepareAllAudioSource_c(final long seekMs) {
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                releaseUnUsedVideoPlayer_w(seekMs);
                for (AudioMixerSource source : mAudioSources) {
                    source.checkIfNeedPrepare_w(seekMs);
                }
            }
        });
    }

    private void checkIfNeedPrepareAllAudioSourceAndPause_c(final long seekMs) {
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                // Same as the preparing step above, but every source is paused first; used when
                // the native engine has stopped because a source fell behind.
                for (AudioMixerSource source : mAudioSources) {
                    source.pauseTl_w();
                }
                releaseUnUsedVideoPlayer_w(seekMs);
                for (AudioMixerSource source : mAudioSources) {
                    source.checkIfNeedPrepare_w(seekMs);
                }
            }
        });
    }

    /**
     * Finishes directly on the comm thread, whereas finishAllAudioSource_c uses the _w variant on
     * the player thread.
     */
    private void finishAudioSource_c(int sourceIndex) {
        for (AudioMixerSource source : mAudioSources) {
            if (sourceIndex == source.getSourceIndex()) {
                source.finishSource();
            }
        }
    }

    private void finishAllAudioSource_c() {
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource source : mAudioSources) {
                    source.finishSource_w();
                }
            }
        });

    }

    private void pauseAllAudioSource_c() {
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                for (AudioMixerSource source : mAudioSources) {
                    source.pauseTl_w();
                }
            }
        });
    }

    private void seekAllAudioSource_c(final long seekMs) {
        this.playerThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                releaseUnUsedVideoPlayer_w(seekMs);
                for (AudioMixerSource source : mAudioSources) {
                    source.seekTl_w(seekMs, false);
                }
            }

        });
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    boolean running;

//////////////////////////
//  在组件线程中调用
//////////////////////////
    private void Start_c() {
        // Drops any earlier readiness poll so only the one posted at the end of this call remains.
        commThread.removeCallbacks(checkFlingerReady);

        running = true;

        // A new period makes the engine ignore prepare, finish and not-ready events tagged with
        // the previous period.
        incrementFlingerPeriod();

        long seekMs = mTimeLine.GetNextMs();

        checkIfNeedPrepareAllAudioSource_c(seekMs);

        commThread.post(checkFlingerReady);
    }

    /**
     * Seek sequence on the comm thread: freeze the display, pause output and engine, pause
     * sources, bump the period, flush output and move the timeline, seek sources, then poll for
     * readiness.
     */
    private void SeekTl_c(long targetMs) {
        commThread.removeCallbacks(checkFlingerReady);

        markInfoBeforeSetting();

        pauseInternal();

        pauseAllAudioSource_c();

        incrementFlingerPeriod();

        seekInternal(targetMs);

        seekAllAudioSource_c(targetMs);

        commThread.post(checkFlingerReady);
    }

    /**
     * Does not cancel checkFlingerReady; a pending poll still runs but will not start output
     * because running is false.
     */
    private void Pause_c() {
        running = false;

        pauseInternal();

        pauseAllAudioSource_c();
    }

    private void Close_c() {
        commThread.removeCallbacks(checkFlingerReady);

        running = false;

        // Output is closed and sources finished before the engine is paused; the readiness poll
        // was already removed so nothing restarts it.
        mAudioOutput.close();

        finishAllAudioSource_c();

        pauseInternal();
    }

    public void Start() {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                Start_c();
            }
        });
    }


    /**
     * Debounce state for SeekTl: the latest requested target, plus the target and uptime of the
     * previous run of SeekTlRunable.
     */
    long pendingSeekMs = 0;
    /**
     * Starting at -1000 keeps the first seek from being filtered, e.g. a seek to 0 differs by 1000
     * ms, which is over the 10 ms threshold.
     */
    long lastSeekMs = -1000;
    long lastDoSeekTime = -1000;
    Runnable SeekTlRunable = new Runnable() {
        @Override
        public void run() {
            try {
                long seekMs = pendingSeekMs;
                long nowTime = SystemClock.uptimeMillis();
                // A seek is skipped only when the target is within 10 ms of the last one and less
                // than 100 ms have passed. Example: last run at 2000 ms, then 2005 requested 50 ms
                // later, is skipped. Both fields update even when skipped.
                if(Math.abs(lastSeekMs - seekMs) > 10L
                        || Math.abs(nowTime - lastDoSeekTime) > 100L) {
                    SeekTl_c(seekMs);
                }
                lastSeekMs = seekMs;
                lastDoSeekTime = nowTime;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Cancels a not-yet-run seek and posts a new one, so a burst of calls collapses to the last
     * target.
     */
    public void SeekTl(final long targetMs) {
        Log.d(TAG, "SeekTl" + targetMs);
        this.commThread.removeCallbacks(SeekTlRunable);
        pendingSeekMs = targetMs;
        this.commThread.post(SeekTlRunable);
    }

    /**
     * Cancels a pending debounced seek and seeks unconditionally on the comm thread, without the
     * 10 ms / 100 ms filter and without updating lastSeekMs.
     */
    public void SeekTlForce(final long targetMs) {
        Log.d(TAG, "SeekTlForce" + targetMs);
        this.commThread.removeCallbacks(SeekTlRunable);
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                SeekTl_c(targetMs);
            }
        });
    }

    public void Pause() {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                Pause_c();
            }
        });

    }

    public void Close() {
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                Close_c();
            }
        });
    }

    /**
     * Teardown order: close, detach all sources, then on the comm thread drop pending seeks, polls
     * and handler messages before freeing the native engine; only after that are the threads quit.
     */
    public void Release() {
        Close();
        DetachAllAudioSource();
        this.commThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                commThread.removeCallbacks(SeekTlRunable);
                commThread.removeCallbacks(checkFlingerReady);
                mEventHandler.removeCallbacksAndMessages(null);
                releaseNativeFlinger();
            }
        });

        if (this.commThread != null) {
            this.commThread.quitThread();
        }

        if (this.playerThread != null && this.playerThread != this.commThread) {
            this.playerThread.quitThread();
        }

        if (this.frameThread != null) {
            this.frameThread.quitThread();
        }

    }

    public boolean isPlaying() {
        return running;
    }

    /////////////////////////////////////////////////////////////////////////////////////////

    boolean sourcesReady = false;
    /**
     * Time frozen by markInfoBeforeSetting, shown by GetDisplayMs until sources are ready again.
     */
    long lastDisplayTimeMs = 0;

    public long GetDisplayMs() {
        // Once sources are ready, or freezing is disabled, the live timeline position is returned.
        if (sourcesReady || !enableMarkDisplayInfo) {
            return mTimeLine.GetCurrentMs();
        }
        // Clamped to the duration, so a frozen value past the end reports the end.
        return Math.min(lastDisplayTimeMs, mTimeLine.GetDurationMs());
    }

    public float GetDisplaySec() {
        return GetDisplayMs() / 1000.0f;
    }

    private boolean IsSourceAllReady_c() {
        return nativeAVSyncFlingerIsSourceAllReady(nativeAVSyncFlinger);
    }

    /**
     * Reacts to the engine stopping because a source was not ready: pause output and engine,
     * re-prepare at the next timeline position with sources paused, and resume polling only if
     * playback is wanted.
     */
    private void HandleAudioSourcesNoReady_c() {
        commThread.removeCallbacks(checkFlingerReady);

        pauseInternal();

        checkIfNeedPrepareAllAudioSourceAndPause_c(mTimeLine.GetNextMs());

        if (running) {
            commThread.post(checkFlingerReady);
        }
    }

    //检查音频素材队列是否都恢复
    Runnable checkFlingerReady = new Runnable() {
        // Re-posts itself every 10 ms on the comm thread until the native engine reports all
        // sources ready. sourcesReady is set even when paused, so a seek while paused unfreezes
        // the display; output starts only if running.
        @Override
        public void run() {
            try {
                if (IsSourceAllReady_c()) {
                    Log.d(TAG, "AllSourceReady");
                    sourcesReady = true;
                    if (running) {
                        startInternal();
                    }
                } else {
                    commThread.postDelayed(checkFlingerReady, 10);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    };

    //////Internal Start

    @Override
    protected void finalize() throws Throwable {
        // Frees the native engine if Release did not; safe to reach twice because
        // releaseNativeFlinger zeroes the handle.
        Log.d("AVSync", this + "finalize");
        releaseNativeFlinger();
        super.finalize();
    }

    /**
     * The wrappers get a 0 handle before the engine is freed, and the handle is zeroed after, so a
     * repeated call skips the native release.
     */
    private void releaseNativeFlinger() {
        mAudioOutput.setNativeAudioOutput(0);
        mTimeLine.setNativeTimeLine(0);

        if (nativeAVSyncFlinger != 0) {
            nativeAVSyncFlingerRelease(nativeAVSyncFlinger);
            nativeAVSyncFlinger = 0;
        }
    }

    private void startInternal() {
        mAudioOutput.start();
        startFlinger();
    }

    private void pauseInternal() {
        mAudioOutput.pause();
        pauseFlinger();
    }

    private void seekInternal(long seekTo) {
        // Buffered audio is flushed before the timeline moves, so samples from the old position
        // are not played at the new one.
        mAudioOutput.flush();
        mTimeLine.SeekMs(seekTo);
    }

    private void startFlinger() {
        nativeAVSyncFlingerStart(nativeAVSyncFlinger);
    }

    private void pauseFlinger() {
        nativeAVSyncFlingerPause(nativeAVSyncFlinger);
    }

    private boolean isFlingerPaused() {
        return nativeAVSyncFlingerIsPaused(nativeAVSyncFlinger);
    }

    private int getFlingerPeriod() {
        return nativeAVSyncFlingerGetFlingerPeriod(nativeAVSyncFlinger);
    }

    private void incrementFlingerPeriod() {
        nativeAVSyncFlingerIncrementFlingerPeriod(nativeAVSyncFlinger);
    }

    /////Internal End
    private static class EventHandler extends Handler {
        /**
         * Weak, so messages queued on the comm looper do not keep the flinger alive.
         */
        private final WeakReference<AVSyncFlinger> mWeakFlinger;

        public EventHandler(AVSyncFlinger flinger, Looper looper) {
            super(looper);
            mWeakFlinger = new WeakReference<AVSyncFlinger>(flinger);
        }

        @Override
        public void handleMessage(Message msg) {
            AVSyncFlinger flinger = mWeakFlinger.get();

            // Events arriving after release, or after the flinger is collected, are dropped.
            if (flinger == null || flinger.nativeAVSyncFlinger == 0) {
                Log.d("AVSync", "AVSyncFlinger went away with unhandled events");
                return;
            }
            Log.d("AVSync", "handleMessage:" + msg.what + ",arg1 =" + msg.arg1 + ",arg2 =" + msg.arg2);
            try {
                switch (msg.what) {
                    case kAVSYNC_FLINGER_PAUSED_FOR_NOT_ALLREADY:
                        // arg2 is the period the event was raised in; a mismatch means a later
                        // start or seek superseded it, so the event is ignored.
                        if (flinger.getFlingerPeriod() == msg.arg2) {
                            flinger.HandleAudioSourcesNoReady_c();
                        }
                        return;
                    case kAVSYNC_FLINGER_PREPARE_SOURCE:
                        if (flinger.getFlingerPeriod() == msg.arg2) {
                            flinger.prepareAudioSource_c(msg.arg1);
                        } else {
                            flinger.syncAudioSource_c(msg.arg1);//完成period数据，但之期间并不是目标Period，仍然需要马上更新当前时间戳
                        }
                        return;
                    case kAVSYNC_FLINGER_FINISH_SOURCE:
                        if (flinger.getFlingerPeriod() == msg.arg2) {
                            flinger.finishAudioSource_c(msg.arg1);
                        }
                        return;
                    // Completion needs no action here.
                    case kAVSYNC_FLINGER_COMPLETED:

                        return;
                    default:

                        Log.d(TAG, "Unknown message type " + msg.what);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Called from native code with the weak reference given at creation; it forwards the event as
     * a Message, so handling happens on the comm thread where the _c methods expect to run.
     */
    private static void postEventFromNative(Object flinger_ref,
                                            int what, int arg1, int arg2) {
        if (flinger_ref == null) {
            return;
        }

        AVSyncFlinger flinger = (AVSyncFlinger) ((WeakReference) flinger_ref).get();
        if (flinger == null) {
            return;
        }

        Log.d("AVSync", "postEventFromNative:" + what + ",arg1 =" + arg1 + ",arg2 =" + arg2);

        try {
            if (flinger.mEventHandler != null) {
                // arg1 and arg2 ride in the Message's int fields; obj is unused.
                Message m = flinger.mEventHandler.obtainMessage(what, arg1, arg2, null);
                flinger.mEventHandler.sendMessage(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
        }
    }

    /**
     * Native bindings; each takes the handle from nativeAVSyncFlingerCreate, or 0 after release.
     */
    private native long nativeAVSyncFlingerCreate(Object weak_this);

    private native long nativeAVSyncFlingerGetAudioOutput(long nativeFlinger);

    private native void nativeAVSyncFlingerRelease(long nativeFlinger);

    private native long nativeAVSyncFlingerGetTimeLine(long nativeFlinger);

    private native void nativeAVSyncFlingerStart(long nativeFlinger);

    private native void nativeAVSyncFlingerPause(long nativeFlinger);

    private native boolean nativeAVSyncFlingerIsPaused(long nativeFlinger);

    private native int nativeAVSyncFlingerGetFlingerPeriod(long nativeFlinger);

    private native void nativeAVSyncFlingerIncrementFlingerPeriod(long nativeFlinger);


    private native boolean nativeAVSyncFlingerIsSourceAllReady(long nativeFlinger);

    private native long nativeAVSyncFlingerCreateAudioSource(long nativeFlinger);

    private native void nativeAVSyncFlingerDetachAudioSource(long nativeFlinger, long nativeSource);

    private native void nativeAVSyncFlingerSetAudioDumpFile(long nativeFlinger, String audiofile);

}
