/*
 * Wraps an IjkMediaPlayer so that its lifecycle and state-changing calls run as tasks on one
 * static work thread shared by all instances, while the calling thread returns at once. Setters
 * store the requested data source, volume, speed, looping and variant speed in fields and post a
 * task. reset_w runs before every prepare: it releases the old player, builds a new one and
 * applies the stored fields again, so the fields must hold the current state. The class is the
 * listener for all seven player callbacks and forwards them to the caller's listeners. prepare and
 * seekWait block the caller on the signal and seekSignal monitors until a callback or a timeout
 * wakes them.
 */
package hl.productor.aveditor.avplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.oldtimeline.AVSyncVideoSurface;
import hl.productor.aveditor.oldtimeline.ContentSourceHelper;
import hl.productor.aveditor.utils.ASyncExecutor;
import hl.productor.aveditor.utils.ThreadUtils;
import hl.productor.aveditor.utils.WorkHandlerThread;
import hl.productor.ijk.media.player.IMediaPlayer;
import hl.productor.ijk.media.player.IjkMediaPlayer;
import hl.productor.ijk.media.player.MediaInfo;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class AVPlayer implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    private final String TAG = "AVPlayer";

    /**
     * Replaced by createPlayer_w and set to null by release_w, both on the work thread; other
     * threads only read it.
     */
    private IjkMediaPlayer player;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * Lives as long as this object; reset_w takes the Surface for each new player from it, and
     * GLSurfaceVideoView reads frames from it through getVideoSurface.
     */
    AVSyncVideoSurface surfaceTextureProvider = new AVSyncVideoSurface();
    /**
     * Non-null only while a Surface from surfaceTextureProvider is held, so resetSurface_w
     * releases at most once per retain.
     */
    private Surface currentSurface = null;

    /**
     * Never changed in this class, so setAttribute_w always sends 1 for every mediacodec option.
     */
    private boolean hwDecoding = true;
    private float volume = 1.0f;
    /**
     * reset_w sends volume and speed to a new player only when they differ from 1.0.
     */
    private float speed = 1.0f;
    private boolean hasVideo = false;
    private boolean glesOverlay = true;
    private boolean prepared = false;
    private boolean looping;
    /**
     * Degrees from the stream metadata or from info event 10001; 90 or 270 makes the width and
     * height getters swap.
     */
    private int curRotate = 0;

    private int width = 0;
    private int height = 0;
    /**
     * 0 means unknown, and mediaDuration then probes the file; setDataSource clears it and
     * onPrepared_w sets it from the player.
     */
    private long duration = 0;

    /**
     * prepare waits on this; onPrepared_w, onError_w and onCompletion notify it.
     */
    private Object signal = new Object();
    /**
     * seekWait waits on this and onSeekComplete notifies it.
     */
    private Object seekSignal = new Object();
    private String dataSource;
    private Context context;
    /**
     * Null or empty means no variant speed; reset_w only applies a non-empty value.
     */
    private String variantSpeed = null;
    private ContentSourceHelper contentSourceHelper = new ContentSourceHelper();

    static WorkHandlerThread s_workThread;

    /**
     * Creates the thread lazily under the class lock, so every AVPlayer posts to the same thread
     * and their tasks run one at a time in posting order.
     */
    static WorkHandlerThread getWorkThread_s() {
        synchronized (AVPlayer.class) {
            if (s_workThread == null)
                s_workThread = new WorkHandlerThread("avPlay");
            return s_workThread;
        }
    }

    public AVPlayer(Context ctx) {
        this(ctx, true, false);
    }

    public AVPlayer(Context ctx, boolean hasVideo) {
        this(ctx, true, hasVideo);
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * Player creation is posted, so until that task runs, player is null on other threads. start,
     * stop, pause, setVolume, setLooping and setSpeed then post nothing, though the last three
     * still store their value for reset_w.
     */
    public AVPlayer(Context ctx, boolean glesOverlay, boolean hasVideo) {
        this.context = ctx.getApplicationContext();
        this.glesOverlay = glesOverlay;
        this.hasVideo = hasVideo;

        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                createPlayer_w();
            }
        });
    }

    public AVSyncVideoSurface getVideoSurface() {
        return surfaceTextureProvider;
    }

    private void resetStatus_w() {
        prepared = false;
    }

    private void resetSurface_w(boolean directReleaseSurface) {
        if (currentSurface != null) {
            surfaceTextureProvider.releaseSurface(directReleaseSurface);
            currentSurface = null;
        }
    }

    /**
     * Runs right after a new IjkMediaPlayer is built, before any data source is set. Category 4
     * options are read when the player prepares.
     */
    private void setAttribute_w() {
        if (player != null) {
            // option category 4: player options
            player.setOption(4, "mediacodec", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-all-videos", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-avc", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-hevc", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-mpeg2", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-mpeg4", hwDecoding ? 1 : 0);
            player.setOption(4, "mediacodec-auto-rotate", 0);
            // glesOverlay chooses between the two overlay formats.
            if (glesOverlay)
                player.setOption(4, "overlay-format", "fcc-_es2");
            else
                player.setOption(4, "overlay-format", 842225234L);
            player.setOption(4, "source-has-video", hasVideo ? 1 : 0);
            // With hasVideo false this sets vn to 1, so the video stream is not decoded.
            player.setOption(4, "vn", hasVideo ? 0 : 1);
            player.setOption(4, "start-on-prepared", 1);
            player.setOption(4, "soundtouch", 1);
            player.setOption(4, "enable-accurate-seek", 1);
            player.setOption(4, "render-wait-start", 0);
            player.setOption(4, "source-has-video", 1);
            player.setOption(4, "packet-buffering", 0);

            player.setOption(4, "accurate-video-need-wait", 0);

            // Reads the field so a looping value set before this player existed is kept.
            player.setLooping(looping);

            // Every callback is routed back here, where most are checked against the current
            // player before being forwarded.
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
        }
    }

    /**
     * Passes the work thread's looper to the player. resetSurface_w clears currentSurface so
     * reset_w retains a new Surface for this player.
     */
    private void createPlayer_w() {
        player = new IjkMediaPlayer(getWorkThread_s().getWorkLooper());
        setAttribute_w();
        resetStatus_w();
        resetSurface_w(true);
    }

    /**
     * The path is converted on the calling thread, and the helper and player are updated on the
     * work thread. Failures there are printed and never reach the caller, despite the throws
     * clause.
     */
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.d(TAG, "setDataSource: " + path);
        dataSource = ScopedStorageURI.wrapperPathForJNI(path, false);
        duration = 0;
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                contentSourceHelper.setDataSource(dataSource);
                try {
                    if (player != null)
                        player.setDataSource(contentSourceHelper.getDataSource());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getDataSource() {
        if (dataSource == null)
            return null;
        return dataSource;
    }

    /**
     * Runs on the calling thread. Example: after setDataSource the first getDuration opens a
     * MediaSourceInfo and caches, say, 12000 ms; later calls return 12000 without probing. If the
     * probe gives 0, every call probes again.
     */
    private long mediaDuration() {
        if (duration == 0 && dataSource != null) {
            MediaSourceInfo info = new MediaSourceInfo(dataSource);
            duration = info.durationMs();
            info.release();
        }
        return duration;
    }

    /**
     * prepared is cleared under the lock before posting, so a true value left from an earlier
     * prepare cannot skip the wait. The wait lasts at most 1000 ms and returns silently on
     * timeout. An error or completion callback ends it early as well.
     */
    public void prepare() throws IllegalStateException {
        synchronized (signal) {
            prepared = false;
        }
        prepareAsync();
        Log.d(TAG, "start prepare wait");
        synchronized (signal) {
            try {
                if (!prepared)
                    signal.wait(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Log.d(TAG, "end prepare wait");
    }

    /**
     * reset_w makes a new player each time, so preparing also discards the previous player and its
     * Surface, then applies the stored settings again.
     */
    public void prepareAsync() throws IllegalStateException {
        Log.d(TAG, "prepareAsync " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reset_w();
                    if (player != null)
                        player.prepareAsync();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The outer check reads player on the calling thread. The inner check is needed because a
     * release task may null player before this task runs.
     */
    public void start() throws IllegalStateException {
        Log.d(TAG, "start " + dataSource);
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null)
                            player.start();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public void stop() throws IllegalStateException {
        Log.d(TAG, "stop " + dataSource);
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null)
                            player.stop();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public void pause() throws IllegalStateException {
        Log.d(TAG, "pause " + dataSource);
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null)
                            player.pause();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Example: curRotate 90 with a decoded 1920x1080 frame returns 1080 here and 1920 from
     * getVideoHeight.
     */
    public int getVideoWidth() {
        if ((curRotate % 180) != 0)
            return height;
        return width;
    }

    public int getVideoHeight() {
        if ((curRotate % 180) != 0)
            return width;
        return height;
    }

    /**
     * Swaps 90 and 270 and returns 0, 180 or any other value unchanged; GLSurfaceVideoView passes
     * this value to its drawer.
     */
    public int getRotate() {
        if (curRotate == 90)
            return 270;
        else if (curRotate == 270)
            return 90;
        return curRotate;
    }

    /**
     * Rotation is read before the listener runs, so width and height queries in the listener
     * already account for it. The player's duration replaces any value probed earlier.
     */
    private void onPrepared_w() {

        MediaInfo info = player.getMediaInfo();
        if (info != null && info.mMeta != null)
            curRotate = info.mMeta.rotate;
        duration = player.getDuration();
        prepared = true;
        synchronized (signal) {
            signal.notifyAll();
        }
        Log.d(TAG, "onPrepared " + dataSource);
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(player);
    }

    /**
     * Stores the unrotated decoded size. The listener gets the rotated size together with the
     * player's sample aspect ratio.
     */
    private void onVideoSizeChanged_w(int width, int height, int sar_num, int sar_den) {
        this.width = width;
        this.height = height;
        Log.d(TAG, "onVideoSizeChanged " + "width-height=" + getVideoWidth() + "-" + getVideoHeight());
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight(), sar_num, sar_den);
    }

    /**
     * Wakes a pending prepare so it does not sit out the full second. onError ignores the result
     * returned here.
     */
    private boolean onError_w(int what, int extra) {
        synchronized (signal) {
            signal.notifyAll();
        }
        Log.d(TAG, "onError " + dataSource);
        if (mOnErrorListener != null) {
            return mOnErrorListener.onError(player, what, extra);
        }
        return false;
    }

    private boolean onInfo_w(int what, int extra) {
        // 10001: video rotation changed, extra carries the new rotation
        if (what == 10001) {
            curRotate = extra;

            Log.d(TAG, "onVideoSizeChanged " + "width-height=" + getVideoWidth() + "-" + getVideoHeight());
            if (mOnVideoSizeChangedListener != null)
                mOnVideoSizeChangedListener.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight(), 1, 1);
        }
        if (mOnInfoListener != null) {
            return mOnInfoListener.onInfo(player, what, extra);
        }
        // With no listener the event counts as handled.
        return true;
    }

    /**
     * Truncates the long value; milliseconds fit in an int up to 2^31 - 1 ms, about 24.8 days.
     */
    public int getCurrentPosition() {
        return (int)getCurrentPositionL();
    }

    public long getCurrentPositionL() {
        // The local copy keeps the null check and the call on the same object if the work thread
        // nulls player in between.
        IjkMediaPlayer mp = player;
        if (mp != null)
            return mp.getCurrentPosition();
        return 0;
    }

    public int getDuration() {
        return (int)getDurationL();
    }
    public long getDurationL() {
        return mediaDuration();
    }

    public boolean isPlaying() {
        IjkMediaPlayer mp = player;
        if (mp != null)
            return mp.isPlaying();
        return false;
    }

    /**
     * Returns before the seek starts; use seekWait to block until it finishes.
     */
    public void seekTo(final long msec) throws IllegalStateException {
        Log.d(TAG, "seekTo " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null)
                        player.seekTo(msec);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Blocks for up to waitMs (0 means no limit under Object.wait). onSeekComplete does not check
     * which player sent it, so any seek-complete callback ends the wait. The log shows how long
     * the wait took.
     */
    public void seekWait(long msec, long waitMs) {
        seekTo(msec);
        long startwait = System.currentTimeMillis();
        synchronized (seekSignal) {
            try {
                seekSignal.wait(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Log.d(TAG, "seekWait " + (System.currentTimeMillis() - startwait));
    }

    /**
     * player becomes null, but the object can still be used: a later prepareAsync runs reset_w and
     * creates a new player.
     */
    public void release() {
        Log.d(TAG, "release " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    release_w();
                    contentSourceHelper.release();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The native release runs on an ASyncExecutor task while the work thread waits up to 5000 ms.
     * On timeout it goes on and drops the reference anyway, so the release may still finish in the
     * background. Callbacks that later come from that instance fail the mp != player checks.
     */
    private void release_w() {
        if (player != null) {
            final CountDownLatch releaseDone = new CountDownLatch(1);
            final IjkMediaPlayer mp = player;
            Runnable runPlayerRelease = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "IjkMediaPlayer Release");
                        mp.release();
                        Log.d(TAG, "IjkMediaPlayer Release Done");
                    } catch (Exception e) {
                        Log.d(TAG, "IjkMediaPlayer release failed", e);
                    }
                    releaseDone.countDown();
                }
            };
            ASyncExecutor.RunASyncTask(runPlayerRelease);

            if (!ThreadUtils.awaitUninterruptibly(releaseDone, 5000)) {
                Log.d(TAG, "IjkMediaPlayer release timeout");
            }
            resetSurface_w(true);

            player = null;
        }
        resetStatus_w();
    }

    public void reset() {
        Log.d(TAG, "reset " + dataSource);
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    reset_w();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Order matters: the Surface is attached and the data source set before speed, volume and
     * variant speed are applied. Any exception is printed and skips the remaining steps.
     * releaseUnUsedFd runs before getDataSource is asked for a source.
     */
    private void reset_w() {
        release_w();
        createPlayer_w();
        try {
            if (player != null && hasVideo) {
                // createPlayer_w has just cleared currentSurface, so in practice a new Surface is
                // retained for each new player.
                if (currentSurface == null) {
                    currentSurface = surfaceTextureProvider.retainSurface(player);
                }
                player.setSurface(currentSurface);
            }
            contentSourceHelper.releaseUnUsedFd();
            if (dataSource != null) {
                if (player != null) {
                    player.setDataSource(contentSourceHelper.getDataSource());
                }
            }

            if (speed != 1.0f) {
                if (player != null)
                    player.setSpeed(speed);
            }

            if (volume != 1.0d) {

                if (player != null) {
                    player.setVolume(volume, volume);
                }
            }

            if (!TextUtils.isEmpty(variantSpeed))
                player.setVariantSpeed(variantSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only leftVolume is used, for both channels: setVolume(0.3f, 0.8f) plays both at 0.3.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setVolume(volume, volume);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The task reads the field when it runs, so after quick successive calls the newest value
     * wins.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setLooping(AVPlayer.this.looping);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Like setLooping, the task applies the field's value at the time it runs.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) {
            getWorkThread_s().runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            player.setSpeed(AVPlayer.this.speed);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public float getSpeed() {
        return this.speed;
    }

    public final void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public final void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public final void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Identity check that drops events from a player already replaced or released.
        if (mp != player || player == null) {
            return;
        }
        onPrepared_w();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * Not filtered by player, so a stale instance can also wake seekWait.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        synchronized (seekSignal) {
            seekSignal.notifyAll();
        }
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (mp != player || player == null) {
            return;
        }
        onVideoSizeChanged_w(width, height, sar_num, sar_den);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mp != player || player == null) {
            return true;
        }
        onError_w(what, extra);
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mp != player || player == null) {
            return;
        }
        // Also ends a pending prepare wait, for example when a very short clip finishes before the
        // wait begins.
        synchronized (signal) {
            signal.notifyAll();
        }
        Log.d(TAG, "onCompletion " + dataSource);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(player);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp != player || player == null) {
            return true;
        }
        onInfo_w(what, extra);
        return true;
    }

    /**
     * Posted even when player is null and stored for reset_w. An empty or null value clears the
     * setting with the three-argument call.
     */
    public void setVariantSpeed(String points) {
        variantSpeed = points;
        getWorkThread_s().runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (player != null) {
                        if (!TextUtils.isEmpty(variantSpeed))
                            player.setVariantSpeed(variantSpeed);
                        else
                            player.setVariantSpeed(null, null, 0);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

}
