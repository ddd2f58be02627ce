/*
 * Wraps a native timeline engine for preview playback and export: the constructor creates the
 * native object, and every instance method passes that handle (via getNdk) to a native call. The
 * engine reports back through onAmEvent and onAmTwoArgEvent, and each listener callback is posted
 * to a main-looper handler rather than run in place. Position updates are merged under locker, so
 * at most one update runnable of each kind is waiting at a time. Seeks that return HasMore start a
 * 300 ms retry loop. export() shrinks the shared image cache to zero, and abortExport clears
 * pending work and restores the cache size last given to setImageCacheSize.
 */
package hl.productor.aveditor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TimelineContext extends AmObject implements AmEventReporter.Callback {
    /**
     * Result codes shared by nSeek, nSeekWhenLstCompl and nSeekWhenTimeOut; only Fail and HasMore
     * change what the Java side does next.
     */
    private static final int kTlSeekState_OK = 0;
    private static final int kTlSeekState_Fail = -1;
    private static final int kTLSeekState_HasMore = 1;

    private Timeline timeline;
    /**
     * Bound to the main looper, so listener callbacks, manual position updates and seek retries
     * all run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set when an export starts and read only to log the elapsed seconds when the muxer-end notice
     * arrives.
     */
    private long exportBeginTimeMs = 0;
    /**
     * Set once the first export error has been posted, so later error events are dropped until
     * abortExport resets it.
     */
    private boolean exportErrorCalled = false;

    private boolean bDebug = true;

    private ExporterListener mListener = null;

    public TimelineContext() {
        super(0);
        AVEditorEnvironment.loadLibOnce();
        // The engine receives only a WeakReference, so holding it does not by itself keep this
        // object reachable, and finalize can still run; debug is always false here.
        setNdk(nCreate(new WeakReference<TimelineContext>(this), false));
    }

    public interface ExporterListener {
        void onUpdateCurExportPosition(long totalDur, long curPoint);

        void onExportError(String errmsg);

        void onHwVideoEncodeError();

        void onExportEnd();
    }

    public interface EditorListener {
        void onUpdateCurTlPosition(long totalDur, long curpts);

        void onEndTlPlay();

        void onChangeTlDur(long tlDur);

        void onCapturedFrame(int index, Bitmap bm);
    }

    private EditorListener mEditorListener = null;

    public void setExportListener(ExporterListener l) {
        mListener = l;
    }

    public void setEditorListener(EditorListener l) {
        mEditorListener = l;
    }

    /**
     * Guards the six fields below, which onAmTwoArgEvent writes and the two auto-update runnables
     * snapshot.
     */
    private Object locker = new Object();
    /**
     * True while mAutoUpdateEditorPosition is posted but not yet run; newer positions overwrite
     * the fields below, so positions 100, 200 and 300 arriving before the main thread runs yield
     * one callback with 300.
     */
    private boolean hasAutoUpdateEditorPointWork = false;
    private long curEditorPoint = 0;
    private long totalEditorDur = 0;

    private boolean hasAutoUpdateExportPointWork = false;
    private long curExportPoint = 0;
    private long totalExportDur = 0;


    /**
     * Copies the values and clears the flag under the lock, then calls the listener outside it, so
     * the next event can queue a new update. Only the position passes through nAdjustPlayTime; the
     * total is delivered as received.
     */
    private Runnable mAutoUpdateEditorPosition = new Runnable() {
        @Override
        public void run() {
            boolean dowork;
            long cpoint;
            long total;
            synchronized (locker) {
                dowork = hasAutoUpdateEditorPointWork;
                cpoint = curEditorPoint;
                total = totalEditorDur;
                hasAutoUpdateEditorPointWork = false;
            }
            if (dowork && mEditorListener != null) {
                mEditorListener.onUpdateCurTlPosition(total, nAdjustPlayTime(getNdk(), cpoint));
            }
        }
    };

    /**
     * Same coalescing as the editor runnable, but the export position is passed on unadjusted.
     */
    private Runnable mAutoUpdateExportPosition = new Runnable() {
        @Override
        public void run() {
            boolean dowork;
            long cpoint;
            long total;
            synchronized (locker) {
                dowork = hasAutoUpdateExportPointWork;
                cpoint = curExportPoint;
                total = totalExportDur;
                hasAutoUpdateExportPointWork = false;
            }
            if (dowork && mListener != null) {
                mListener.onUpdateCurExportPosition(total, cpoint);
            }
        }
    };

    /**
     * Reads the duration and play position straight from the engine instead of the cached event
     * values; posted after pause and successful seeks.
     */
    private Runnable mManualUpdateEditorPosition = new Runnable() {
        @Override
        public void run() {
            if (mEditorListener != null) {
                mEditorListener.onUpdateCurTlPosition(getTimeline().getDuration(), getPlayPts());
            }
        }
    };

    /**
     * Seek time read from nGetLstSeekHpnTime when a retry is scheduled and handed back to
     * nSeekWhenTimeOut when it runs.
     */
    long lstSeekHpnTime = 0;
    boolean hasSeekTimeoutWork = false;

    /**
     * Clears the pending flag first, so that a HasMore result can schedule the next retry; the
     * loop repeats every 300 ms until the engine returns another code.
     */
    private Runnable mSeekTimeOutWork = new Runnable() {
        @Override
        public void run() {
            hasSeekTimeoutWork = false;
            int ret = nSeekWhenTimeOut(getNdk(), lstSeekHpnTime);
            if (ret == kTLSeekState_HasMore) {
                addSeekTimeOutWork();
            }
        }
    };

    /**
     * Keeps at most one retry pending; a second HasMore while one is queued neither reposts nor
     * refreshes lstSeekHpnTime.
     */
    private void addSeekTimeOutWork() {
        if (!hasSeekTimeoutWork) {
            hasSeekTimeoutWork = true;
            lstSeekHpnTime = nGetLstSeekHpnTime(getNdk());
            handler.postDelayed(mSeekTimeOutWork, 300);
        }
    }

    /**
     * Handles string events from the engine. captureFrame returns early, so it never reaches the
     * export or editor branches; any other event can pass through both of them.
     */
    @Override
    public void onAmEvent(String type, final String value) {
        if (TextUtils.equals("captureFrame", type)) {
            Log.i(TAG, "recv captureFrame");
            final int index = Integer.parseInt(value);
            // The bitmap is captured at once on the delivering thread, even when no listener is
            // set; only delivery to the listener is posted.
            final Bitmap bmp = FrameCapturer.captureBitmapFromGPU();
            if (mEditorListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked again because it may be cleared between posting
                        // and running.
                        if (mEditorListener != null)
                            mEditorListener.onCapturedFrame(index, bmp);
                    }
                });
            }
            return;
        }
        // Export events count only while the native state reads as exporting at the moment the
        // event arrives.
        if (isExporting()) { //Exporter Event
            if (TextUtils.equals("error", type) && !exportErrorCalled) {
                // A value containing hwVencodeError goes to onHwVideoEncodeError, and only if the
                // export is still running when the runnable executes; any other error text is
                // passed as-is to onExportError.
                if (value.contains("hwVencodeError")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null && isExporting())
                                mListener.onHwVideoEncodeError();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.onExportError(value);
                        }
                    });
                }
                exportErrorCalled = true;
            }

            if (TextUtils.equals("notify", type) && value.contains("AVMuxerEnd")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the cost in seconds, e.g. 12345 ms elapsed prints 12.345.
                        Log.w(TAG, "export cost sec :" + ((System.currentTimeMillis() - exportBeginTimeMs) / 1000.0));
                        if (mListener != null) {
                            mListener.onExportEnd();
                        }
                        Log.d(TAG, "Timeline ExportTask End");
                    }
                });
            }
        }
        // Editor events are dropped outright, not queued, when no editor listener is set at
        // arrival.
        if (mEditorListener != null) { //Editor Event
            if (TextUtils.equals("endTlPlay", type)) {
                Log.i(TAG, "recv endTlPlay");
                // The value is a period index; onEndTlPlay fires only if nEndOfPeriod, checked on
                // the main thread, confirms that period ended.
                final int periodIndex = Integer.parseInt(value);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "handle endTlPlay");
                        if (nEndOfPeriod(getNdk(), periodIndex) && mEditorListener != null) {
                            mEditorListener.onEndTlPlay();
                        }
                    }
                });
            } else if (TextUtils.equals("chgTlDur", type)) {
                // The value must parse as a long; a non-numeric value throws NumberFormatException
                // out of onAmEvent.
                final long tlDur = Long.parseLong(value);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mEditorListener != null)
                            mEditorListener.onChangeTlDur(tlDur);
                    }
                });
            }

        }
    }

    /**
     * id 0 carries the editor position (arg1) and total duration (arg2), id 1 the same pair for
     * export, and id 2 a seek-completion handle in arg1; other ids are ignored.
     */
    @Override
    public void onAmTwoArgEvent(int id, final long arg1, final long arg2) {
        if (id == 0) { //curTlPosUpdate
            synchronized (locker) {
                this.curEditorPoint = arg1;
                this.totalEditorDur = arg2;
                // Without a listener the values are still stored, but nothing is posted.
                if (!hasAutoUpdateEditorPointWork && mEditorListener != null) {
                    hasAutoUpdateEditorPointWork = true;
                    handler.post(mAutoUpdateEditorPosition);
                }
            }
        } else if (id == 1) { //curExportPointUpdate
            synchronized (locker) {
                this.curExportPoint = arg1;
                this.totalExportDur = arg2;
                if (!hasAutoUpdateExportPointWork && mListener != null) {
                    hasAutoUpdateExportPointWork = true;
                    handler.post(mAutoUpdateExportPosition);
                }
            }
        } else if (id == 2) { //seekComplete
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "seekComplete " + arg1);
                    // arg1 is narrowed to int, keeping only its low 32 bits.
                    if (nSeekWhenLstCompl(getNdk(), (int) arg1) == kTLSeekState_HasMore) {
                        addSeekTimeOutWork();
                    }
                }
            });
        }
    }

    /**
     * Frees the native object and zeroes the stored handle; release() calls nRelease but leaves
     * the handle set.
     */
    @Override
    protected void finalize() throws Throwable {
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public void release() {
        nRelease(getNdk());
    }

    /**
     * Creates the Timeline wrapper once, on the first call where the engine returns a nonzero
     * handle; until then it returns null and asks again on the next call.
     */
    public synchronized Timeline getTimeline() {
        if (timeline == null) {
            long timelineNdk = nGetTimeline(getNdk());
            if (timelineNdk != 0) {
                timeline = new Timeline(timelineNdk);
            }
        }
        return timeline;
    }

    public void connectWindow(AmLiveWindow window) {
        nConnectWindow(getNdk(), window);
    }

    public void setBackgroundColor(Vec4 rgba) {
        nSetBackgroundColor(getNdk(), rgba);
    }

    public void pauseDraw(boolean pause) {
        nPauseDraw(getNdk(), pause);
    }

    public void play() {
        nPlay(getNdk());
    }

    public void pause() {
        nPause(getNdk());
        // Posts a manual update, so the listener receives the paused position even if no position
        // event follows.
        handler.post(mManualUpdateEditorPosition);
    }

    public boolean isPlaying() {
        return nPlaying(getNdk());
    }

    /**
     * A failed seek posts nothing; any other result posts a manual update, and HasMore also starts
     * the retry loop.
     */
    public void seek(long pts) {
        int ret = nSeek(getNdk(), pts, false);
        if (ret != kTlSeekState_Fail) {
            handler.post(mManualUpdateEditorPosition);
            if (ret == kTLSeekState_HasMore) {
                addSeekTimeOutWork();
            }
        }
    }

    /**
     * A forced seek posts an update but never starts the retry loop, even when the engine returns
     * HasMore.
     */
    public void seekForce(long pts) {
        int ret = nSeek(getNdk(), pts, true);
        if (ret != kTlSeekState_Fail) {
            handler.post(mManualUpdateEditorPosition);
        }
    }

    public void flushADevice() {
        nFlushADevice(getNdk());
    }

    /*
     *  Export parameters handed to the native exporter.
     */
    public static class ExportSettings {
        public String path;
        public boolean gifMode;

        public long vbitrate;
        public long abitrate;

        public int width;
        public int height;
        public int framerate;
        public int samplerate;
        public int channels;

        /**
         * Encoder defaults, kept unless a setter replaces them; agctype has no setter.
         */
        public boolean hwencoder = true;
        public float gopsec = 1.0f;
        public int maxbframes = 0;
        public int refs = 1;
        public String profile = "high";
        public String preset = "superfast";

        public String agctype = "alimiter";

        public ExportSettings(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        /**
         * Each setter returns this, so calls can be chained after the constructor.
         */
        public ExportSettings setPath(String path) {
            this.path = path;
            return this;
        }

        public ExportSettings setGIFMode(boolean mode) {
            this.gifMode = mode;
            return this;
        }

        public ExportSettings setVideoBitrate(long bitrate) {
            this.vbitrate = bitrate;
            return this;
        }

        public ExportSettings setAudioBitrate(long bitrate) {
            this.abitrate = bitrate;
            return this;
        }

        public ExportSettings setAudioParameter(int samplerate, int channels) {
            this.samplerate = samplerate;
            this.channels = channels;
            return this;
        }

        /**
         * Overwrites the size and frame rate given to the constructor.
         */
        public ExportSettings setVideoParameter(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            return this;
        }

        public ExportSettings setHwEncoder(boolean hw) {
            this.hwencoder = hw;
            return this;
        }

        public ExportSettings setGopSec(float gopsec) {
            this.gopsec = gopsec;
            return this;
        }

        public ExportSettings setRefs(int bframes, int refs) {
            this.maxbframes = bframes;
            this.refs = refs;
            return this;
        }

        public ExportSettings setProfileLevel(String profile, String preset, String tunEncoder) {
            this.profile = profile;
            this.preset = preset;
            return this;
        }
    }

    /**
     * The image cache is set to zero before the state check, so it shrinks even when an export is
     * already running and no new one starts.
     */
    public void export(ExportSettings s) {
        nImageCacheSetSize(0, 0);
        if (!isExporting()) {
            exportBeginTimeMs = System.currentTimeMillis();
            nExport(getNdk(), s);
        }
    }

    public void abortExport() {
        // Removes every runnable posted on this handler, including queued listener callbacks and
        // seek retries, so an already posted onExportError or onExportEnd is dropped.
        handler.removeCallbacksAndMessages(null);
        synchronized (locker) {
            hasAutoUpdateEditorPointWork = false;
            hasAutoUpdateExportPointWork = false;
        }
        hasSeekTimeoutWork = false;
        exportErrorCalled = false;
        if (isExporting()) {
            nStop(getNdk());
        }
        // Restores the cache to the last value passed to setImageCacheSize, or 0 if it was never
        // called.
        nImageCacheSetSize(0, s_imagecachSize);
    }

    public boolean isExporting() {
        // Treats native state 2 as exporting; every export-only path checks this method.
        return nGetState(getNdk()) == 2;
    }

    /**
     * Unlike abortExport, leaves pending handler work, flags and the cache size untouched.
     */
    public void stop() {
        nStop(getNdk());
    }

    public long getExportPts() {
        return nGetExportPts(getNdk());
    }

    public long getPlayPts() {
        return nGetPlayPts(getNdk());
    }

    public boolean getSubtitleMode() {
        return nGetSubtitleMode(getNdk());
    }

    public void setSubtileMode(boolean mode) {
        nSetSubtileMode(getNdk(), mode);
    }

    public int captureFrame() {
        return nCaptureFrame(getNdk());
    }

    /**
     * Static, so one cache size is shared by all instances and restored by every abortExport.
     */
    private static long s_imagecachSize = 0;

    /**
     * Loads the native library first because it can be called before any instance exists; the
     * static natives are given handle 0.
     */
    public static void setImageCacheSize(long size) {
        AVEditorEnvironment.loadLibOnce();
        s_imagecachSize = size;
        nImageCacheSetSize(0, size);
    }

    public static void clearImageCache() {
        AVEditorEnvironment.loadLibOnce();
        nImageCacheClear(0);
    }

    public static void setPreviewFps(int fps, boolean enableDynamicAdapt) {
        AVEditorEnvironment.loadLibOnce();
        nSetPreviewFps(0, fps, enableDynamicAdapt);
    }

    public static void setPreviewMaxResolution(int w, int h) {
        AVEditorEnvironment.loadLibOnce();
        nSetPreviewMaxSize(0, w, h);
    }

    /**
     * Each instance native receives the handle from getNdk as its first argument; the static ones
     * below are always called with 0.
     */
    private native long nCreate(Object ref, boolean debug);

    private native void nFinalize(long ndk);

    private native void nRelease(long ndk);

    private native long nGetTimeline(long ndk);

    private native void nConnectWindow(long ndk, Object window);

    private native void nSetBackgroundColor(long ndk, Vec4 rgba);

    private native void nPauseDraw(long ndk, boolean pause);

    private native void nPlay(long ndk);

    private native void nPause(long ndk);

    private native boolean nPlaying(long ndk);

    private native boolean nEndOfPeriod(long ndk, int periodIndex);

    private native int nSeek(long ndk, long pts, boolean force);

    private native int nSeekWhenLstCompl(long ndk, int handleId);

    private native long nGetLstSeekHpnTime(long ndk);

    private native int nSeekWhenTimeOut(long ndk, long lastSeekTime);

    private native long nAdjustPlayTime(long ndk, long curpts);

    private native void nFlushADevice(long ndk);

    private native void nExport(long ndk, ExportSettings s);

    private native void nStop(long ndk);

    private native int nGetState(long ndk);

    private native long nGetExportPts(long ndk);

    private native long nGetPlayPts(long ndk);

    private native void nSetSubtileMode(long ndk, boolean mode);

    private native boolean nGetSubtitleMode(long ndk);

    private native int nCaptureFrame(long ndk);

    private static native void nImageCacheSetSize(long ndk, long mbSize);

    private static native void nImageCacheClear(long ndk);

    private static native void nSetPreviewFps(long ndk, int fps, boolean enableDynamicAdapt);

    private static native void nSetPreviewMaxSize(long ndk, int w, int h);
}
