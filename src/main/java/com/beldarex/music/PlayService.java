/*
 * Runs a background music service that plays one MusicInfoBean at a time through a single
 * MediaPlayer. Callers send actions with startCommand, and onStartCommand turns each one into
 * play, pause or resume, stop or seek. Play work runs on a single-thread pool when called from the
 * main thread. The volatile playState moves between idle, preparing, playing and pause. Playback
 * events and a progress report every 100 ms go to one static OnPlayerEventListener. Audio focus is
 * requested only once playback really starts and is abandoned on pause, stop and completion, and
 * on every new play.
 */
package com.beldarex.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.beldarex.gsonentity.MusicInfoBean;
import com.beldarex.receiver.NoisyAudioStreamReceiver;
import com.beldarex.tool.ThreadUtil;

import java.util.concurrent.ExecutorService;

public class PlayService extends Service implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "Service";

    /**
     * playAction sets preparing, start sets playing only after the player confirms it, pause sets
     * pause, and stop, completion or failure return to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;

    /**
     * Period of mPublishRunnable, giving ten progress reports per second.
     */
    private static final long TIME_UPDATE = 100L;

    private MusicInfoBean mCurrentMusic;
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Static, so a listener set before any instance is bound still receives events from the
     * running service.
     */
    private static OnPlayerEventListener mListener;

    private AudioManager mAudioManager;
    private IntentFilter mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private Handler mHandler = new Handler();

    /**
     * Volatile because playAction may write it on a pool thread while main-thread callbacks read
     * it.
     */
    private volatile int playState = STATE_IDLE;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setLooping(false);//不循环
        // Unregistered only in stopService.
        registerReceiver(mNoisyReceiver, mNoisyFilter);// 耳机拔出
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBinder();
    }

    /**
     * 处理媒体请求
     */
    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents are ignored, and START_NOT_STICKY tells the system not to recreate the
        // service after it is killed.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        switch (intent.getAction()) {
            case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY":
                MusicInfoBean musicInfoBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");

                //判断点击同一个Item
                boolean isItemClick = intent.getBooleanExtra("isItemClick", false);
                // 点击同一个Item，不做处理
                if (mCurrentMusic != null && mCurrentMusic.getMaterialID() == musicInfoBean.getMaterialID() && isItemClick) {
                    break;
                }

                // 如果播放列表和当前播放的是同一个MusicInfoBean, 那么停止
                if (mCurrentMusic != null && mCurrentMusic.getMaterialID() == musicInfoBean.getMaterialID()) {
                    this.stop(mCurrentMusic);
                    break;
                }


                //当前正在播放的没有关闭，则关闭，再换to下一个。
                if (mListener != null && mCurrentMusic != null) {
                    // playAction does not notify the listener about the track it replaces, so the
                    // notice is sent here.
                    mListener.onPlayerStop(mCurrentMusic);
                }

                this.mCurrentMusic = musicInfoBean;
                this.play(musicInfoBean);
                break;
            case "com.obsavel.videoeditor.ACTION_MEDIA_PLAY_PAUSE":
                MusicInfoBean musicBean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                // Same ID toggles pause and resume; a different item replaces the current one and
                // plays from the start.
                if (mCurrentMusic != null && mCurrentMusic.getMaterialID() == musicBean.getMaterialID()) {
                    this.playPause(musicBean);
                } else {
                    this.mCurrentMusic = musicBean;
                    this.play(musicBean);
                }
                break;
            case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP":
                MusicInfoBean beanS = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                // Without a bean, whatever is current stops; with one, playback stops only when
                // the IDs match.
                if (beanS == null) {
                    if (mCurrentMusic != null)
                        this.stop(mCurrentMusic);
                } else {
                    MusicInfoBean musicInfoBeanS = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                    if (mCurrentMusic != null && mCurrentMusic.getMaterialID() == musicInfoBeanS.getMaterialID()) {
                        this.stop(mCurrentMusic);
                    }
                }

                break;
            case "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK":
                MusicInfoBean bean = (MusicInfoBean) intent.getSerializableExtra("musicInfoBean");
                // The incoming bean replaces the current one, and its stored progress is used as a
                // percentage for seekTo.
                this.mCurrentMusic = bean;
                this.seekTo(mCurrentMusic.getMusic_progress());
                break;
            case "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE":
                // Falls through to default, which only breaks.
                this.stopService();
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion is acted on only in the playing state; a track already stopped or paused
        // leaves state alone.
        if (playState == STATE_PLAYING) {
            if (mListener != null && mCurrentMusic != null) {
                mListener.onPlayerComplete(mCurrentMusic);
            }
            mCurrentMusic = null;
            mPlayer.stop();
            playState = STATE_IDLE;
            mHandler.removeCallbacks(mPublishRunnable);
            mAudioManager.abandonAudioFocus(this);
        }
    }

    public OnPlayerEventListener getOnPlayEventListener() {
        return mListener;
    }

    public static void setOnPlayEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * Calls made on the main thread are submitted to the ThreadUtil.TYPE_SINGLE pool. Other
     * threads run playAction directly.
     */
    private void play(final MusicInfoBean musicInfoBean) {
        if (ThreadUtil.isMainThread()) {//如果是主线程，转成新的thread去执行
            try {
                // If getting the pool or submitting fails, the error is printed and nothing plays;
                // state is left as it was.
                ExecutorService executorService = ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE);
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        playAction(musicInfoBean);
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            playAction(musicInfoBean);
        }
    }

    /**
     * Synchronized with seekTo and stopService so they do not touch the player while it is being
     * reset. Stopping and resetting first returns the player to its idle state, which
     * setDataSource requires, and clears any focus and progress loop from the previous track.
     */
    public synchronized void playAction(final MusicInfoBean musicInfoBean) {
        mCurrentMusic = musicInfoBean;
        try {
            mPlayer.stop();
            mPlayer.reset();
            playState = STATE_IDLE;
            mHandler.removeCallbacks(mPublishRunnable);
            mAudioManager.abandonAudioFocus(this);
            String mp3Url = musicInfoBean.getMusic_path();

            // With no path nothing is prepared, and playState stays idle.
            if (mp3Url == null) {
                return;
            }
            mPlayer.setDataSource(mp3Url);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            playState = STATE_PREPARING;
            // Online sources prepare asynchronously so the calling thread does not wait on the
            // network; local files prepare on this thread.
            if (musicInfoBean.isOnline) {
                mPlayer.prepareAsync();
            } else {
                mPlayer.prepare();
            }

        } catch (Exception e) {
            e.printStackTrace();
            playState = STATE_IDLE;
            mCurrentMusic = null;
            // The failure notice is posted to mHandler rather than called on the pool thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onPlayerStop(musicInfoBean);
                    }
                }
            });
        }
    }

    /**
     * Playing leads to pause, paused leads to resume, and any other state starts a fresh play
     * unless preparation is still running.
     */
    public void playPause(MusicInfoBean musicInfoBean) {
        if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            if (isPreparing()) {
                return;
            }
            resume();
        } else {

            if (isPreparing()) {
                return;
            }
            play(musicInfoBean);
        }
    }

    private boolean start() {
        try{
            mPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The outcome depends on isPlaying and not on whether start threw, because the exception
        // is swallowed. Only real playback begins the progress loop and requests focus.
        if (mPlayer.isPlaying()) {
            playState = STATE_PLAYING;
            mHandler.post(mPublishRunnable);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return mPlayer.isPlaying();
    }

    private void pause() {
        // Pausing is also allowed while preparing, which moves the state to pause.
        if (!isPlaying() && !isPreparing()) {
            return;
        }
        mPlayer.pause();
        playState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        mAudioManager.abandonAudioFocus(this);
        if (mListener != null) {
            mListener.onPlayerPause(mCurrentMusic);
        }
    }

    private void resume() {
        if (!isPausing()) {
            return;
        }
        // The resume event is sent only when start confirms playback.
        if (start()) {
            if (mListener != null) {
                mListener.onPlayerResume(mCurrentMusic);
            }
        }
    }

    public synchronized void seekTo(int progress) {
        if (mPlayer != null && (isPlaying() || isPausing())) {
            int duration = mPlayer.getDuration();// 获取音频的时长
            // progress is a percentage of the duration, so 25 on a 200000 ms track seeks to 50000
            // ms.
            int current = duration * progress / 100;
            mPlayer.seekTo(current);
            // After the seek, a paused track resumes through start, so state and focus update;
            // otherwise the player simply starts again.
            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    try {
                        if (isPausing()) {
                            resume();
                        } else {
                            mPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (mListener != null) {
                mCurrentMusic.setMusic_progress(progress);
                mListener.onPlayerPublish(mCurrentMusic);
            }
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPausing() {
        return playState == STATE_PAUSE;
    }

    public boolean isStop() {
        return playState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return playState == STATE_PREPARING;
    }

    public MusicInfoBean getPlayingMusic() {
        return mCurrentMusic;
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // If stop ran during preparation, which clears the current item and sets idle, the
            // prepared media is not started.
            if (mCurrentMusic != null && isPreparing()) {
                mCurrentMusic.setMusic_duration(mp.getDuration());
                start();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mListener != null && mCurrentMusic != null) {
                mCurrentMusic.setMusic_buffering_progress(percent);
                mListener.onBufferingUpdate(mp, mCurrentMusic);
            }
        }
    };

    /**
     * Reposts itself every TIME_UPDATE even when nothing is reported. The loop ends only through
     * removeCallbacks in pause, stop, completion or playAction.
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 时长为零时不发布进度
                if (isPlaying() && mListener != null && mPlayer != null && mCurrentMusic != null
                        && mPlayer.getDuration() != 0) {
                    // Integer division truncates; 30000 ms of a 120000 ms track gives 25.
                    int progress = mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration();
                    mCurrentMusic.setMusic_progress(progress);
                    mCurrentMusic.setMusic_duration(mPlayer.getDuration());
                    mListener.onPlayerPublish(mCurrentMusic);
                }
                mHandler.postDelayed(this, TIME_UPDATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent or transient focus loss stops the current track; all other focus changes are
        // ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mCurrentMusic != null)
                    stop(mCurrentMusic);
                break;
        }
    }

    public class PlayBinder extends Binder {

        public PlayService getService() {
            return PlayService.this;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: " + getClass().getSimpleName());
    }

    public void stop(MusicInfoBean musicInfoBean) {

        // Already idle means the listener is not told again.
        if (isStop()) {
            return;
        }
        if (mListener != null && musicInfoBean != null) {
            mListener.onPlayerStop(musicInfoBean);
        }
        mCurrentMusic = null;
        // The player is left stopped, not reset; playAction resets it before it is used again.
        mPlayer.stop();
        playState = STATE_IDLE;
        mHandler.removeCallbacks(mPublishRunnable);
        mAudioManager.abandonAudioFocus(this);
    }

    public synchronized void stopService() {
        try {
            this.stop(mCurrentMusic);
            // After one run the player is null, so later calls return here and the receiver is not
            // unregistered twice.
            if (mPlayer == null) {
                return;
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            unregisterReceiver(mNoisyReceiver);
            stopSelf();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
