package hl.productor.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.lang.ref.WeakReference;

import hl.productor.aveditor.AVEditorEnvironment;

/**
 * The engine's media player (native, in the yzijkplayer library). Calls go to the native player;
 * its events come back through {@link #postEventFromNative} and are delivered to the listeners on
 * the Looper given to the constructor. Options use category 4 (player options).
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_SET_VIDEO_SAR = 10001;

    /** Native player handle, read and written by JNI. */
    private long mNativeMediaPlayer;
    private final EventHandler mEventHandler;
    private int mVideoWidth;
    private int mVideoHeight;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public IjkMediaPlayer(Looper looper) {
        AVEditorEnvironment.loadLibOnce();
        mEventHandler = new EventHandler(this, looper);
        native_setup(new WeakReference<IjkMediaPlayer>(this));
    }

    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    }

    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    /** A file path, or fdwrapper://&lt;fd&gt;.ext for an opened descriptor. */
    public void setDataSource(String path) {
        _setDataSource(path);
    }

    public void prepareAsync() {
        _prepareAsync();
    }

    public void start() {
        _start();
    }

    public void stop() {
        _stop();
    }

    public void pause() {
        _pause();
    }

    /** Seeks to msec (ms); OnSeekCompleteListener tells when done. */
    public void seekTo(long msec) {
        _seekTo(msec);
    }

    public void release() {
        _release();
        mEventHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnSeekCompleteListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    public native boolean isPlaying();

    /** Duration in ms. */
    public native long getDuration();

    /** Play position in ms. */
    public native long getCurrentPosition();

    public native void setLooping(boolean looping);

    public native void setVolume(float leftVolume, float rightVolume);

    public native void setSpeed(float speed);

    public void setSurface(Surface surface) {
        _setVideoSurface(surface);
    }

    /** Variable speed given as the points string of VariantSpeed. */
    public native void setVariantSpeed(String points);

    /** Variable speed given as points (times in ms and their speeds); (null, null, 0) clears it. */
    public native void setVariantSpeed(long[] ptsMs, float[] speeds, int length);

    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.mVideoDecoder = _getVideoDecoderName();
        mediaInfo.mMeta = _getMediaMeta();
        return mediaInfo;
    }

    /** Mixes this player's audio into the native audio mixer of the old timeline. */
    public native void setAudioMixer(long audioMixer);

    public native void mixerPause();

    public native void prepareASyncPeriod(int period);

    public native void seekToPeriod(long msec, int period);

    public native void seekToPeriodWithRealPts(long msec, int period);

    public native void setPlayerPeroid(int period);

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private native void native_setup(Object weakThis);

    private native void _setOption(int category, String name, long value);

    private native void _setOption(int category, String name, String value);

    private native void _setDataSource(String path);

    private native void _prepareAsync();

    private native void _start();

    private native void _stop();

    private native void _pause();

    private native void _seekTo(long msec);

    private native void _release();

    private native void _setVideoSurface(Surface surface);

    private native String _getVideoDecoderName();

    private native IjkMediaMeta _getMediaMeta();

    /** Called by the native player with an event for the player behind weakThis. */
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj) {
        if (weakThis == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        IjkMediaPlayer mp = ((WeakReference<IjkMediaPlayer>) weakThis).get();
        if (mp == null) {
            return;
        }
        Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        mp.mEventHandler.sendMessage(m);
    }

    /** Hands native events to the listeners on the player's Looper. */
    private static class EventHandler extends Handler {
        private final WeakReference<IjkMediaPlayer> mWeakPlayer;

        EventHandler(IjkMediaPlayer mp, Looper looper) {
            super(looper);
            mWeakPlayer = new WeakReference<>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            IjkMediaPlayer player = mWeakPlayer.get();
            if (player == null || player.mNativeMediaPlayer == 0) {
                return;
            }
            switch (msg.what) {
                case MEDIA_PREPARED:
                    if (player.mOnPreparedListener != null) {
                        player.mOnPreparedListener.onPrepared(player);
                    }
                    break;
                case MEDIA_PLAYBACK_COMPLETE:
                    if (player.mOnCompletionListener != null) {
                        player.mOnCompletionListener.onCompletion(player);
                    }
                    break;
                case MEDIA_BUFFERING_UPDATE:
                    if (player.mOnBufferingUpdateListener != null) {
                        player.mOnBufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
                    }
                    break;
                case MEDIA_SEEK_COMPLETE:
                    if (player.mOnSeekCompleteListener != null) {
                        player.mOnSeekCompleteListener.onSeekComplete(player);
                    }
                    break;
                case MEDIA_SET_VIDEO_SIZE:
                    player.mVideoWidth = msg.arg1;
                    player.mVideoHeight = msg.arg2;
                    if (player.mOnVideoSizeChangedListener != null) {
                        player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2, 1, 1);
                    }
                    break;
                case MEDIA_SET_VIDEO_SAR:
                    if (player.mOnVideoSizeChangedListener != null) {
                        player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, player.mVideoWidth,
                                player.mVideoHeight, msg.arg1, msg.arg2);
                    }
                    break;
                case MEDIA_ERROR:
                    boolean handled = player.mOnErrorListener != null
                            && player.mOnErrorListener.onError(player, msg.arg1, msg.arg2);
                    if (!handled && player.mOnCompletionListener != null) {
                        player.mOnCompletionListener.onCompletion(player);
                    }
                    break;
                case MEDIA_INFO:
                    if (player.mOnInfoListener != null) {
                        player.mOnInfoListener.onInfo(player, msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
