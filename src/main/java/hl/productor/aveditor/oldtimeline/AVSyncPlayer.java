/*
 * Wraps one IjkMediaPlayer and runs every player call on a shared work thread: public methods post
 * work there, and the matching "_w" methods do the work against the live player. reset_w, reached
 * through prepareAsync_w, reuses an idle player or releases the old one and builds a new one from
 * the stored fields (data source, surface, speed, volume, variant speed, mixer and decoding
 * options), so values set beforehand take effect when it is rebuilt. Player callbacks are passed
 * to registered listeners only when they come from the current player, and they update the
 * prepared, size and rotation state that the getters read. prepare() blocks on the shared signal
 * object until the prepared, error or completion callback wakes it, or until one second passes.
 */
package hl.productor.aveditor.oldtimeline;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import hl.productor.aveditor.utils.WorkHandlerThread;
import hl.productor.ijk.media.player.IMediaPlayer;
import hl.productor.ijk.media.player.IjkMediaPlayer;
import hl.productor.ijk.media.player.MediaInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AVSyncPlayer implements IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener,IMediaPlayer.OnCompletionListener
{
    /**
     * When true, release_w always passes false to resetSurface; only a video source without this
     * support keeps the caller's blockVideo value.
     */
    protected boolean conCurrentDoubleMediaCodecSupport = true;

    private String dataSource;

    protected IjkMediaPlayer player;
    private ArrayList<OnAVSyncPlayerListener> mListeners = new ArrayList<>();

    /**
     * Supplies the surface used when no external surface is set; reset_w asks it for one on the
     * frame thread, and release_w and resetSurface give it back.
     */
    AVSyncVideoSurface surfaceTextureProvider = new AVSyncVideoSurface();
    private Surface surface;
    /**
     * The surface actually handed to the player: either the external `surface` or one retained
     * from surfaceTextureProvider. resetSurface releases it through the provider only when it
     * differs from `surface`.
     */
    private Surface currentSurface = null;


    private boolean hasVideo = false;
    private boolean hwDecoding = true;
    private float volume = 1.0F;
    private float speed = 1.0F;


    /**
     * Handle passed to IjkMediaPlayer.setAudioMixer each time a player is created.
     */
    protected long audioMixer = 0;
    //一些状态
    protected int rotate = 0;
    /**
     * prepared and preparing drive reset_w: if both are false and a player exists, that player is
     * reused rather than recreated.
     */
    protected boolean prepared = false;
    protected boolean preparing = false;
    protected int width = 0;
    protected int height = 0;
    protected String videoCodec = null;
    protected float fps = 0;
    protected boolean isHwDecoder = true;

    protected int playerIndex = 0;

    protected boolean mSourceValid= false;

    //信号触发
    private Object signal = new Object();

    protected boolean mixerLoop = false;
    protected boolean mixerNeedTrim = false;
    protected long mixerStartTrim = 0;
    /**
     * Upper trim bound, sent as the mixer-end-trim option whenever a player is configured.
     */
    protected long mixerEndTrim = Integer.MAX_VALUE;

    protected WorkHandlerThread workThread;
    protected WorkHandlerThread frameThread;

    protected boolean glesOverlay = true;
    protected boolean webmfx =false;
    private String variantSpeed = null;


    private ContentSourceHelper contentSourceHelper = new ContentSourceHelper();

    /**
     * An external surface counts as video even when hasVideo was never set, and this result picks
     * between the source-has-video and vn options.
     */
    protected boolean isHasVideo() {
        return hasVideo || surface!=null;
    }

    //region 播放器的创建
    public AVSyncPlayer(long audioMixer,WorkHandlerThread workThread,WorkHandlerThread frameThread,boolean glesOverlay) {
        this.audioMixer = audioMixer;
        this.workThread = workThread;
        this.frameThread = frameThread;
        this.glesOverlay = glesOverlay;
    }
    private void resetStatus_w(){
        prepared = false;
        preparing = false;
    }
    /**
     * Only a provider surface is released; an external surface belongs to the caller and is only
     * forgotten.
     */
    private void resetSurface(boolean directReleaseSurface ) {
        if(currentSurface!=null && currentSurface!=surface){
            surfaceTextureProvider.releaseSurface(directReleaseSurface);
        }
        currentSurface = null;
    }
    /**
     * Options are read from the current fields, so changes to the mixer trim, loop or speed reach
     * the native player only when reset_w builds a new one.
     */
    private void setAttribute_w(boolean hw_decoding) {

        // A WebM effect source always turns off MediaCodec, whatever the caller asked for.
        hw_decoding = webmfx? false : hw_decoding;
        if(player == null) return;

        int enableMeiacodec = hw_decoding ? 1 : 0;
        player.setOption(4, "mediacodec", enableMeiacodec);
        player.setOption(4, "mediacodec-all-videos", enableMeiacodec);
        player.setOption(4, "mediacodec-avc", enableMeiacodec);
        player.setOption(4, "mediacodec-hevc", enableMeiacodec);
        player.setOption(4, "mediacodec-mpeg2", enableMeiacodec);
        player.setOption(4, "mediacodec-mpeg4", enableMeiacodec);
        player.setOption(4, "mediacodec-auto-rotate", 0);



        player.setOption(4, "soundtouch", 1);

        if(glesOverlay){
            player.setOption(4, "overlay-format", "fcc-_es2");
        }else{
            player.setOption(4, "overlay-format", 842225234L);
        }

        if(webmfx) {
            player.setOption(4, "video-codec-name", "libvpx");
        }

        player.setOption(4, "start-on-prepared", 0);
        player.setOption(4, "soundtouch", 1);
        player.setOption(4, "enable-accurate-seek", 1);
        player.setOption(4, "render-wait-start",0);
        // These two options are always opposite: with video, source-has-video is 1 and vn is 0,
        // and without video the reverse.
        player.setOption(4, "source-has-video",isHasVideo()?1:0);
        player.setOption(4, "vn",isHasVideo()?0:1);
        player.setOption(4, "packet-buffering",0);
        player.setOption(4, "mixer-loop",mixerLoop?1:0);
        player.setOption(4, "mixer-need-trim",mixerNeedTrim?1:0);
        player.setOption(4, "mixer-start-trim",mixerStartTrim);
        player.setOption(4, "mixer-end-trim",mixerEndTrim);


        // For example, speed 2.0 sets disable-lf, while 1.5 or 1.0 leave it unset.
        if(speed>1.5) {
            player.setOption(4, "disable-lf", 1);
        }

        // Registers this object for every callback; the public callbacks below drop events from
        // any player other than the current one.
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
    }
    /**
     * Order matters: the player is created on the work looper, given the mixer, configured, and
     * then marked unprepared. Finally any provider surface from an earlier player is released
     * directly, before reset_w attaches a surface.
     */
    private void createPlayer_w(){
        player = new IjkMediaPlayer(workThread.getWorkLooper());
        player.setAudioMixer(audioMixer);
        setAttribute_w(hwDecoding);
        resetStatus_w();
        resetSurface(true);
    }
    protected void setPlayerIndex(int playerIndex) {
        this.playerIndex = playerIndex;
    }
    /**
     * If getMediaInfo returns null, rotate, codec, fps and isHwDecoder keep their earlier values.
     * isHwDecoder becomes true only when the decoder name is exactly "MediaCodec".
     */
    private void onPrepared_w() {
        MediaInfo info = player.getMediaInfo();
        if(info!=null) {
            if (info.mMeta != null) {
                this.rotate = info.mMeta.rotate;
            }
            if (info.mMeta != null && info.mMeta.mVideoStream != null) {
                this.videoCodec = info.mMeta.mVideoStream.mCodecName;
                this.fps = info.mMeta.mVideoStream.getFpsFloat();
            }
            if ( info.mVideoDecoder != null && info.mVideoDecoder.equals("MediaCodec")) {
                isHwDecoder = true;
            } else {
                isHwDecoder = false;
            }
        }


        prepared = true;
        preparing = false;
        // Wakes a caller blocked in prepare(). The flags are set first so the waiter sees prepared
        // == true.
        synchronized (signal) {
            signal.notifyAll();
        }


        for(OnAVSyncPlayerListener l : mListeners){
            l.onPrepared(this);
        }
    }
    private void onVideoSizeChanged_w(int width,int height,int sar_num,int sar_den) {
        this.width = width;
        this.height = height;
        for(OnAVSyncPlayerListener l : mListeners){
            l.onVideoSizeChanged(this,width,height,sar_num,sar_den);
        }
    }
    /**
     * Waiters are woken and listeners told first. The player is then released, so the next
     * prepareAsync or reset builds a fresh one.
     */
    private boolean onError_w(int what,int extra) {
        synchronized (signal) {
            signal.notifyAll();
        }
        for(OnAVSyncPlayerListener l : mListeners) {
            l.onError(this,what,extra);
        }

        release_w(true);
        return true;
    }
    private boolean onInfo_w(int what, int extra) {
        // 10001: video rotation changed
        if(what == 10001)
        {
            // getRotate later swaps 90 and 270 from this stored value.
            this.rotate = extra;
        }
        for(OnAVSyncPlayerListener l : mListeners){
            l.onInfo(this,what,extra);
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Callbacks from a player that has since been released or replaced fail this identity
        // check and are ignored.
        if (mp == player && player!=null) {
            onPrepared_w();
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (mp == player && player!=null) {
            onVideoSizeChanged_w(width,height,sar_num,sar_den);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mp == player && player!=null) {
            onError_w(what,extra);
        }
        // Always reports the error as handled, even when it came from a stale player.
        return true;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mp == player && player != null) {
            synchronized (signal) {
                signal.notifyAll();
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp == player && player != null) {
            onInfo_w(what,extra);
        }
         return true;
    }


    /**
     * On the work thread, swaps the external surface and hands it to a live player at once. If the
     * surface in use before the swap was a provider surface, not the old external one, it is
     * released.
     */
    public void setSurface(final Surface surface){

        workThread.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {

                    Surface oldSurface = AVSyncPlayer.this.surface;
                    Surface oldCurSuface = currentSurface;

                    AVSyncPlayer.this.surface = surface;
                    if(player !=null) {
                        player.setSurface(AVSyncPlayer.this.surface);
                        currentSurface= AVSyncPlayer.this.surface;
                    }
                    if(oldCurSuface != null && oldCurSuface!= oldSurface) {
                        surfaceTextureProvider.releaseSurface(true) ;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDisplay(final SurfaceHolder sh) {
        final Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        setSurface(surface);
    }
    /**
     * Setting the same non-null URL again does nothing. The log line prints the previous source,
     * because dataSource changes only later on the work thread.
     */
    public void setDataSource(final String url) {

        if(url!=null && dataSource!=null && url.equals(dataSource)) {
            return;
        }

        Log.d("AVSyncPlayer", playerIndex+ " setDataSource: "+ dataSource);
        workThread.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                dataSource = url;
                // The player receives the helper's value rather than the raw URL, both here and in
                // reset_w.
                contentSourceHelper.setDataSource(dataSource);
                try {
                    if(player !=null) {
                        player.setDataSource(contentSourceHelper.getDataSource());
                    }}catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public String getDataSource(){
        return dataSource;
    }
    /**
     * Each prepare starts with reset_w, so a prepared or preparing player is torn down and
     * rebuilt. An empty source goes to onError_w(1,0), which also releases the new player.
     */
    protected void prepareAsync_w(int period) {

        reset_w();

        Log.d("AVSyncPlayer", playerIndex+" prepareAsync_w: "+ dataSource);

        preparing = true;


        try {
            if(player!=null) {

                if (!TextUtils.isEmpty(dataSource)) {
                    player.prepareASyncPeriod(period);
                } else {
                    onError_w(1,0);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }
    public void prepareAsync(final int period) {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                prepareAsync_w(period);
            }
        });
    }
    /**
     * Waits at most 1000 ms. It returns after the timeout even if preparation has not finished, so
     * callers should check isPlayerPrepared(). An interrupt ends the wait and restores the
     * thread's interrupt flag.
     */
    public void prepare(){
        prepareAsync(0);

        Log.d("AVSyncPlayer", "start prepare wait");
        synchronized (signal) {
            try {
                if (!prepared) {
                    signal.wait(1000);
                }
            }catch(InterruptedException unused) {
                Thread.currentThread().interrupt();
            }
        }
        Log.d("AVSyncPlayer", "end prepare wait");
    }
    /**
     * As in pause_w, seekTo_w and setPlayerPeroid_w, an empty data source is reported as error
     * (1,0) instead of calling the player, and that also releases it.
     */
    protected void start_w() {

        Log.d("AVSyncPlayer", playerIndex+" start_w: "+ dataSource);

        try {
            if(player!=null) {
                if (!TextUtils.isEmpty(dataSource)) {
                    player.start();
                } else {
                    onError_w(1,0);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }



    }

    public void start() {

        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                start_w();
            }
        });
    }
    protected void pause_w(){

        Log.d("AVSyncPlayer", playerIndex+" pause_w: "+ dataSource);

        try {
            if(player!=null) {
                if (!TextUtils.isEmpty(dataSource)) {
                    player.pause();
                } else {

                    onError_w(1,0);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }



    }
    public void pause() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                pause_w();
            }
        });
    }
    /**
     * Calls the player's mixerPause without the empty-source check the other control methods make.
     */
    protected void mixerPause_w(){

        Log.d("AVSyncPlayer", playerIndex+" mixerPause_w: "+ dataSource);

        if(player!=null) {
            player.mixerPause();
        }
    }
    public void mixerPause() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                mixerPause_w();
            }
        });
    }
    protected void seekTo_w(long msec,int period){
        Log.d("AVSyncPlayer", playerIndex+" "+dataSource+" seekTo_w: "+ msec + "," +period);
        try {
            if(player!=null) {
                if (!TextUtils.isEmpty(dataSource)) {
                    player.seekToPeriod(msec,period);
                } else {

                    onError_w(1,0);
                }
            }}catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With variant speed points set, msec goes to seekToPeriodWithRealPts unchanged. Otherwise it
     * is scaled by speed and truncated: msec 1000 at speed 2.0 seeks to 2000.
     */
    protected void seekToWithSpeed_w(long msec,int period){
        Log.d("AVSyncPlayer", playerIndex+" "+dataSource+" seekToWithSpeed_w: "+ msec + "," +period);
        try {
            if(player!=null) {
                if (!TextUtils.isEmpty(dataSource)) {
                    if(!TextUtils.isEmpty(variantSpeed))
                    {
                        player.seekToPeriodWithRealPts(msec,period);
                    }else{
                        player.seekToPeriod((long)(msec * speed),period);
                    }

                } else {
                    onError_w(1,0);
                }
            }}catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void seekTo(final long msec,final int period) {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                seekTo_w(msec,period);
            }
        });
    }
    /**
     * Uses period 0.
     */
    public void seekTo(final long msec){
        seekTo(msec,0);
    }
    //endregion

    //region 播放器信息
    public int getVideoWidth(){
        // Reports 0 until the prepared callback has run, even if a size-change callback already
        // stored a width; getVideoHeight works the same way.
        synchronized (signal) {
            if (prepared) {
                return width;
            } else {
                return 0;
            }
        }
    }
    public int getVideoHeight(){
        synchronized (signal) {
            if (prepared) {
                return height;
            } else {
                return 0;
            }
        }
    }
    /**
     * Swaps only 90 and 270: a stored 90 is returned as 270, while 0 and 180 are returned
     * unchanged.
     */
    public int getRotate(){
        synchronized (signal) {
            if(rotate == 90) {
                return 270;
            }else if(rotate == 270) {
                return 90;
            }
            return rotate;
        }
    }
    public long getDuration() {
        // The local copy keeps the null check and the call on the same object if the work thread
        // clears player in between.
        IjkMediaPlayer p = player;
        if(p!=null && prepared) {
            return p.getDuration();
        }
            return 0;
    }
    //endregion

    //region 播放器销毁
    public void release_w(boolean blockVideo){

        Log.d("AVSyncPlayer", playerIndex+" release_w: "+ dataSource);

        // For example, with video and conCurrentDoubleMediaCodecSupport false, blockVideo stays as
        // passed; in every other case it becomes false before resetSurface.
        blockVideo = isHasVideo() && !conCurrentDoubleMediaCodecSupport?blockVideo:false;

        if(player!=null) {
            try {
                Log.d("AVSyncPlayer", "IjkMediaPlayer Release");
                player.release();
                Log.d("AVSyncPlayer", "IjkMediaPlayer Release Done");
            }catch(Exception ex) {
                Log.d("AVSyncPlayer", "IjkMediaPlayer Release Failed", ex);
            }

            // The provider is told about the released player before resetSurface decides whether
            // to release the current surface.
            surfaceTextureProvider.releaseOldSurface(player);

            resetSurface(blockVideo);
            player = null;
        }

        resetStatus_w();
    }
    /**
     * Unlike release_w, which the error path also calls, this also releases the content source
     * helper.
     */
    public void release() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                release_w(true);
                contentSourceHelper.release();
            }
        });
    }
    //endregion

    //region Surface的保持
    public AVSyncVideoSurface getVideoSurface(){
        return surfaceTextureProvider;
    }
    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }
    public void setWebmFx(boolean webmfx) {
        this.webmfx = webmfx;
    }
    public void setHwDecoding(boolean hwDecoding) {
        this.hwDecoding = hwDecoding;
    }

    /**
     * Before preparation this reports the requested decoding mode; afterwards it reports the
     * decoder the media info named.
     */
    public boolean isHwDecoder(){
        return prepared?isHwDecoder:hwDecoding;
    }
    //endregion

    protected void reset_w() {

        // After a new player is created, it is rebuilt from the stored state: an external surface
        // is attached first, or else, for video, a provider surface obtained on the frame thread;
        // then the source, speed, volume and variant speed are applied.
        Log.d("AVSyncPlayer", playerIndex+" reset_w: "+ dataSource);

        // an existing idle player is reused as is
        if(!prepared && !preparing && player != null) {
            return;
        }

        release_w(true);
        createPlayer_w();

        try {
            if ( surface!=null && player != null) {
                player.setSurface(surface);
                currentSurface = surface;
            }

            // This runs only when no external surface was attached, and it checks the hasVideo
            // flag alone, not isHasVideo.
            if (currentSurface == null && player != null && hasVideo) {
                currentSurface = frameThread.invokeAtFrontUninterruptibly(new Callable<Surface>() {
                    @Override
                    public Surface call() throws Exception {
                        return surfaceTextureProvider.retainSurface(player);
                    }
                });
                player.setSurface(currentSurface);
            }
            // Unused descriptors are released before the helper's data source is passed to the new
            // player.
            contentSourceHelper.releaseUnUsedFd();

            if (dataSource != null && player != null) {
                player.setDataSource(contentSourceHelper.getDataSource());
            }

            // A new player starts with its own defaults, so only non-default speed and volume are
            // sent; 1.0 is skipped.
            if (speed != 1.0 && player != null) {
                player.setSpeed(speed);
            }

            if (volume != 1.0 && player != null) {
                player.setVolume(volume, volume);
            }


            if(!TextUtils.isEmpty(variantSpeed))
            {
                player.setVariantSpeed(variantSpeed);
            }

        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    //初始化播放器，后续可以直接进行播放使用
    public void reset() {
        workThread.invokeAtFrontUninterruptibly(new Runnable() {
            @Override
            public void run() {
                reset_w();
            }
        });
    }
    /**
     * The field is stored at once so a player rebuilt later by reset_w gets the same volume, even
     * if the posted task finds no player.
     */
    public void setVolume(final float volume)
    {
        this.volume = volume;
        workThread.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(player!=null) {
                        player.setVolume(volume, volume);
                    }}catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void setSpeed(final float speed)
    {
        // Also read by setAttribute_w (disable-lf above 1.5) and by seekToWithSpeed_w when it
        // scales seek targets.
        this.speed = speed;
        workThread.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(player!=null) {
                        player.setSpeed(speed);
                    }}catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public float  getSpeed()
    {
        return speed;
    }
    /**
     * A null or empty value clears variable speed on the player with setVariantSpeed(null, null,
     * 0). The task reads the field when it runs, so it applies the latest value set.
     */
    public void setVariantSpeed(final String points)
    {
        this.variantSpeed = points;
        workThread.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(player!=null) {
                        if(!TextUtils.isEmpty(variantSpeed))
                        {
                            player.setVariantSpeed(variantSpeed);
                        }else{
                            player.setVariantSpeed(null,null,0);
                        }
                    }}catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * A listener already in the list, compared by identity, is not added a second time.
     */
    public void setListener(OnAVSyncPlayerListener listener){
        for(OnAVSyncPlayerListener l : mListeners) {
            if(l == listener)
            {
                return;
            }
        }
        mListeners.add(listener);
    }


    /**
     * Calls the player directly on the caller's thread instead of posting to the work thread, and
     * it has the same empty-source error path as the other control methods.
     */
    public void setPlayerPeroid_w(int period)
    {
        Log.d("AVSyncPlayer", playerIndex+" setplayerPeroid_w: "+ dataSource + "," + period);
        if(player!=null) {
            if (!TextUtils.isEmpty(dataSource)) {
                player.setPlayerPeroid(period);
            } else {
                onError_w(1,0);
            }
        }
    }

    public IjkMediaPlayer getIjkPlayer(){
        return player;
    }

    /**
     * True from the start of prepareAsync_w until preparation ends or the player is released.
     */
    public boolean isPlayerLoaded(){
        return prepared || preparing;
    }
    public boolean isPlayerPrepared(){
        return prepared;
    }

    /**
     * This class ignores the values that onError and onInfo return.
     */
    public interface OnAVSyncPlayerListener {
        void onPrepared(AVSyncPlayer mp);
        void onVideoSizeChanged(AVSyncPlayer mp, int width, int height, int sar_num, int sar_den);
        boolean onError(AVSyncPlayer mp, int what, int extra);
        boolean onInfo(AVSyncPlayer mp, int what, int extra);

    }
}
