/*
 * Shows a full-screen overlay, added straight to the WindowManager, that previews a music Material
 * and lets the user trim a start/end range, split volume between video sound and music, and toggle
 * looping before adding the track. show() resolves the local file path, starts playback and builds
 * the overlay, then initMusicSettingView wires each control to its listener. On apply,
 * DisposeAddevent packs the choices into a SoundEntity, records non-type-5 tracks in the music
 * history database on a background thread, and hands an Intent to the MusicDialogListener.
 * music_start and music_end, in milliseconds, are shared by the range bar, the duration dialog,
 * the play button and the player's onProgress callback. That callback seeks back to music_start
 * whenever playback passes music_end or stops.
 */
package com.beldarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarex.db.MusicHistoryHelper;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.MusicInf;
import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.MySharePreference;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.view.MusicRangeSeekBar;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

/**
 * Receives playback callbacks from MPMediaPlayer; only onProgress does any work.
 */
public class MusicDialogHelper implements MPMediaPlayer.OnMPMediaPlayerListener {
    /**
     * Reused on every open; OpenMusicSettingDialog overwrites each field it relies on before
     * adding the view.
     */
    private WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
    static final String TAG = "MusicDialogHelper";

    private Context mContext;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private View rootView;

    private Material mMusicMaterial;
    private MusicHistoryHelper dbHelper;

    private ImageView bt_musicopen_loop;
    private Button bt_musicsetting_item_play, bt_musicsetting_add, bt_duration_selection;
    private TextView tv_musicsetting_name, tv_music_playtime, tx_music_starttime, tx_music_endtime,
            touchTip, tx_voice_musicset1, tx_voice_musicset2;
    private LinearLayout bt_musicsetting_cancel;
    private SeekBar seekBar;
    private MusicRangeSeekBar musicRangeSeekBar;

    private MPMediaPlayer mediaPlayer;

    /**
     * Selected range bounds in milliseconds of the track; music_end is reset to the player's
     * duration each time the view is initialised.
     */
    private int music_start;
    private int music_end;
    /**
     * Percentage (0–100) given to the video's own sound; musicset_voice holds the remainder for
     * the music, and only musicset_voice is copied into the SoundEntity.
     */
    private int musicset_video = 100;
    private int musicset_voice = 100;
    private String editor_mode;
    /**
     * The same split as fractions 0–1; f_music is what reaches mediaPlayer.setVolume.
     */
    private float f_video;
    private float f_music;
    private boolean isLoop = true;
    /**
     * Set true by show() even when there is no material; cleared only by the cancel button or
     * setShow.
     */
    private boolean isShow = false;
    private boolean isCamera = false;

    public MusicDialogHelper(Context paramContext, Material musicObj,
                             MusicDialogListener listener, String editor_mode,
                             boolean isCamera) {
        mContext = paramContext;
        mMusicMaterial = musicObj;
        mListener = listener;
        // Passes this helper as the player's listener so onProgress and the other callbacks below
        // reach it.
        mediaPlayer = MPMediaPlayer.getInstance(this);
        dbHelper = new MusicHistoryHelper(paramContext);
        this.editor_mode = editor_mode;
        this.isCamera = isCamera;
    }

    public void show() {
        isShow = true;
        // With no material nothing is played or shown, yet isShow already reads true.
        if (mMusicMaterial == null) {
            return;
        }
        String musicLocalPath;
        // Type 5 tracks use a path built by VidFileManager from an id, preferring music_id and
        // falling back to item_id when music_id is null; every other type uses the material's own
        // path.
        if (mMusicMaterial.getMusic_type() == 5) {
            // 如果是卡点音乐
            if (mMusicMaterial.getMusic_id() == null) {
                musicLocalPath = VidFileManager.getKaDianMusicPath(mMusicMaterial
                        .getItem_id());
            } else {
                musicLocalPath = VidFileManager.getKaDianMusicPath(mMusicMaterial
                        .getMusic_id());
            }
        } else {
            musicLocalPath = mMusicMaterial.getMusicPath();
        }
        EdLog.i(TAG, "本地路径--->" + musicLocalPath);
        // 开始播放
        mediaPlayer.play(musicLocalPath, false);
        // The view is built after play() because initMusicSettingView reads
        // mediaPlayer.getDuration() for the default range.
        OpenMusicSettingDialog();
    }

    /**
     * Stops playback if it is running and detaches the overlay; isShow is left as it was.
     */
    public void dismissDialog() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stopPlay();
        }
        if (windowManager != null && rootView != null) {
            windowManager.removeViewImmediate(rootView);
        }
    }

    /**
     * mContext must be an Activity, since the cast after the null checks throws ClassCastException
     * otherwise; a finishing Activity aborts with a toast.
     */
    private void OpenMusicSettingDialog() {
        if (mContext == null || mediaPlayer == null
                || ((Activity) mContext).isFinishing()) {
            EdToast.showToast("Open Error!", Toast.LENGTH_SHORT);
            return;
        }

        // The layout is inflated once and reused, so reopening with the same helper shows the same
        // view with its listeners rebound by initMusicSettingView.
        if (inflater == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.dialog_music_setting, null);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        wmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmLayoutParams.format = PixelFormat.TRANSLUCENT; //支持透明

        // When hasCutout() returns 2 the fullscreen flag is left off; in both cases
        // FLAG_NOT_FOCUSABLE keeps key focus with the window behind.
        if (MySharePreference.hasCutout() == 2) {
            wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wmLayoutParams.gravity = Gravity.CENTER;
        wmLayoutParams.x = 0;
        wmLayoutParams.y = 0;
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The view is added only when it has no parent, so a second show() does not add it twice;
        // if adding fails, the controls are not initialised.
        if (rootView.getParent() == null) {
            try {
                windowManager.addView(rootView, wmLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                EdToast.showToast("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }
        initMusicSettingView(rootView);
    }

    /**
     * Runs on every open and resets the range to the whole track and the split to musicset_video,
     * so trims from an earlier open are discarded.
     */
    private void initMusicSettingView(View rootView) {
        tv_musicsetting_name = (TextView) rootView.findViewById(R.id.tv_musicsetting_name);
        tv_music_playtime = (TextView) rootView.findViewById(R.id.tv_music_playtime);
        tx_music_starttime = (TextView) rootView.findViewById(R.id.tx_music_starttime);
        tx_music_endtime = (TextView) rootView.findViewById(R.id.tx_music_endtime);
        touchTip = (TextView) rootView.findViewById(R.id.tv_touch_tip);
        tx_voice_musicset1 = (TextView) rootView.findViewById(R.id.tx_voice_musicset1);
        tx_voice_musicset2 = (TextView) rootView.findViewById(R.id.tx_voice_musicset2);

        bt_musicsetting_item_play = (Button) rootView.findViewById(R.id.bt_musicsetting_item_play);
        bt_musicopen_loop = (ImageView) rootView.findViewById(R.id.bt_musicopen_loop);
        bt_musicsetting_add = (Button) rootView.findViewById(R.id.bt_dialog_ok);
        bt_musicsetting_cancel = (LinearLayout) rootView.findViewById(R.id.bt_dialog_cancel);
        musicRangeSeekBar = (MusicRangeSeekBar) rootView.findViewById(R.id.music_rangeseekbar);
        seekBar = (SeekBar) rootView.findViewById(R.id.voice_seekbar);

        MusicSettingClickListener setListener = new MusicSettingClickListener();

        bt_musicsetting_cancel.setOnClickListener(setListener);
        bt_musicsetting_add.setOnClickListener(setListener);
        bt_musicsetting_item_play.setOnClickListener(setListener);
        bt_musicopen_loop.setOnClickListener(setListener);

        // The play button starts in the selected state because show() has already begun playback.
        bt_musicsetting_item_play.setSelected(true);

        if (mMusicMaterial != null) {
            tv_musicsetting_name.setText(mMusicMaterial.getMaterial_name());
            tv_music_playtime.setText("--/--");
            int duration = mediaPlayer.getDuration();

            music_end = duration;
            // Resets the split to 100% video and 0% music on every open.
            musicset_video = 100;
        }

        if (isLoop) {
            bt_musicopen_loop.setBackgroundResource(R.drawable.music_setting_loop_open);
        } else {
            bt_musicopen_loop.setBackgroundResource(R.drawable.music_setting_loop_close);
        }

        //  范围选择条
        MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number> rangeChangeListener = new MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number>() {
            @Override
            public void rangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int selectThumb, Number minValue,
                                                  Number maxValue, int action) {
                // 滑块所对应的音乐时间
                if (selectThumb == -1) {
                    // Callbacks with selectThumb -1 change nothing.
                    return;
                }
                // Action 0 stores in isPlaying whether audio was running, pauses, and resets the
                // playhead marker; release actions later resume only if it was running.
                if (action == 0) {
                    //  按下时暂停
                    isPlaying = mediaPlayer.isPlaying();
                    mediaPlayer.pausePlay();
                    musicRangeSeekBar.setProgress(0f);
                } else {
                    int duration = mediaPlayer.getDuration();
                    // minValue and maxValue arrive as percentages 0–100; for example, duration
                    // 60000 with 25 and 80 gives music_start 15000 and music_end 48000.
                    music_start = (int) (duration * (minValue.floatValue() / 100f));
                    music_end = (int) (duration * (maxValue.floatValue() / 100f));

                    //  移动的滑块距离小于设定值，移动另一个滑块
                    int distance = 1000;
                    // Keeps the range at least 1000 ms wide by pushing the other bound: duration
                    // 60000 with min 25 and max 26 gives 15000–15600, so moving the left thumb (0)
                    // sets the end to 16600 and moving the right thumb sets the start to 14600.
                    if (music_end - music_start < distance) {
                        if (selectThumb == 0) {
                            music_end += distance;
                            // Near the end the window is pinned to the last 1000 ms: a start of
                            // 59700 with duration 60000 pushes the end to 60700, which is clamped
                            // to 60000, and the start becomes 59000.
                            if (music_end > duration) {
                                music_end = duration;
                                music_start = duration - distance;
                                musicRangeSeekBar.setNormalizedMinValue((float) music_start / duration);//更正左滑块的位置
                            }
                            //更正右滑块的位置
                            musicRangeSeekBar.setNormalizedMaxValue((float) music_end / duration);
                        } else {
                            //更正左滑块的位置
                            music_start -= distance;
                            // Mirror case at the beginning: the window becomes 0–1000 and the
                            // right thumb is moved to match.
                            if (music_start < 0) {
                                music_start = 0;
                                music_end = 0 + distance;
                                //更正右滑块的位置
                                musicRangeSeekBar.setNormalizedMaxValue(((float) music_end / duration));
                            }
                            //更正左滑块的位置
                            musicRangeSeekBar.setNormalizedMinValue(((float) music_start / duration));
                        }
                    }
                    // 滑动过程更新开始时间和播放时间
                    tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
                    tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
                    touchTip.setText(SystemUtility.getTimeMinSecFormt(music_end - music_start));

                    // Only actions 1 and 3 seek the player to the new start, and only when a
                    // dialog listener exists; playback resumes only if it was running when the
                    // thumb was pressed.
                    if (action == 3 ||
                            action == 1) {
                        if (mListener != null) {
                            mediaPlayer.seekTo(music_start);
                            if (isPlaying) {
                                touchTip.setText(SystemUtility.getTimeMinSecFormt(music_start));
                                mediaPlayer.startPlay();
                            }
                        }
                    }
                }
            }
        };
        //默认选择全部
        musicRangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        // Defaults to the whole track, from 0 to getDuration() milliseconds.
        musicRangeSeekBar.setNormalizedMinValue(0.0);
        musicRangeSeekBar.setNormalizedMaxValue(1.0);
        music_start = 0;
        music_end = mediaPlayer.getDuration();
        // 初始化时间显示
        tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
        tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));

        //  声音拖动条
        tx_voice_musicset1.setText(musicset_video + "%");
        tx_voice_musicset2.setText((100 - musicset_video) + "%");
        // Progress is the video share in percent and the music gets 100 minus progress; progress
        // 70 gives labels of 70% and 30%.
        seekBar.setMax(100);
        seekBar.setProgress(musicset_video);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // The music share reaches the player only when the drag ends; progress 100
                    // would silence the music, so the bar is reset to 50/50 with a toast.
                    float volumeset = 100 - seekBar.getProgress();
                    // 判断声音不能为0
                    if (volumeset <= 0) {
                        EdToast.showToast(mContext.getResources().getString(R.string.invalid_volume_setting1),
                                -1, 1);
                        // setProgress fires onProgressChanged with fromUser false, which updates
                        // the stored split but skips the labels, so the labels are set by hand
                        // here.
                        seekBar.setProgress(50);
                        tx_voice_musicset1.setText(50 + "%");
                        tx_voice_musicset2.setText(50 + "%");
                        volumeset = 50;
                    }
                    f_music = volumeset;
                    f_music = f_music / 100f;
                    // For example, progress 70 gives volumeset 30 and then setVolume(0.3f, 0.3f).
                    mediaPlayer.setVolume(f_music, f_music);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The labels follow user drags only, while the stored percentages and fractions
                // are recomputed on every change.
                if (fromUser) {
                    tx_voice_musicset1.setText(progress + "%");
                    tx_voice_musicset2.setText((100 - progress) + "%");
                }
                musicset_video = seekBar.getProgress();
                musicset_voice = 100 - seekBar.getProgress();
                f_music = 100 - seekBar.getProgress();
                f_music = f_music / 100f;

                f_video = seekBar.getProgress();
                f_video = f_video / 100f;
            }
        });

        //  调整时长
        bt_duration_selection = (Button) rootView.findViewById(R.id.bt_duration_selection);
        bt_duration_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationInputDialog();
            }
        });
    }

    /**
     * 显示自定义工具条秒数输入Dialog
     */
    private void showDurationInputDialog() {
        // Opens CommonDialog's numeric editor seeded with the current range and playhead; its OK
        // button carries the chosen start and end in milliseconds as an int[] tag.
        if (mediaPlayer == null) {
            return;
        }
        View.OnClickListener okOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View oKBtn) {
                int[] trimTimeArr = (int[]) oKBtn.getTag();

                boolean isTrim = false;
                // Each bound is applied only if it changed, and the matching thumb moves as a
                // fraction of duration; an end of 45000 out of 60000 puts the right thumb at 0.75.
                if (trimTimeArr[0] != music_start) {
                    music_start = trimTimeArr[0];
                    tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
                    musicRangeSeekBar.setNormalizedMinValue(((float) music_start / mediaPlayer.getDuration()));
                    isTrim = true;
                }
                if (trimTimeArr[1] != music_end) {
                    music_end = trimTimeArr[1];
                    musicRangeSeekBar.setNormalizedMaxValue(((float) music_end / mediaPlayer.getDuration()));
                    tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
                    isTrim = true;
                }
                // Any change rewinds playback to the new start and resets the playhead marker;
                // while paused, the tip shows the new length instead.
                if (isTrim) {
                    mediaPlayer.seekTo(music_start);
                    musicRangeSeekBar.setProgress(0f);
                    if (!mediaPlayer.isPlaying()) {
                        touchTip.setText(SystemUtility.getTimeMinSecFormt(music_end - music_start));
                    }
                }
            }
        };
        float fprogress = musicRangeSeekBar.getProgress();
        // Current playhead in milliseconds: a range of 10000–30000 with bar progress 0.5 gives
        // 20000.
        int musicTime = (int) ((music_end - music_start) * fprogress) + music_start;
        CommonDialog.toggleDurationInputDialog(mContext, okOnClickListener,
                null, musicTime, 0,
                mediaPlayer.getDuration(), music_start, music_end,
                false, 0, 12);
    }

    /**
     * Builds the SoundEntity for the chosen range and sends it to the listener in an Intent under
     * the key item; mListener is called without a null check, so a listener must have been
     * supplied.
     */
    private void DisposeAddevent(final Material obj, boolean back_close) {
        // Duration is read before stopPlay and is used both as the fallback end time and as the
        // sound's duration.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.stopPlay();

        // && binds tighter than ||, so type 5 material skips both format checks, while other types
        // must pass both.
        if (MusicSupportUtil.isSupportMusicFormatForPath(obj.getMusicPath()) &&
                MusicSupportUtil.isSupportMusicFormatVideoReal(obj.getMusicPath())
                || obj.getMusic_type() == 5) {
            SoundEntity mSound = new SoundEntity();

            mSound.gVideoStartTime = 0;
            mSound.soundId = obj.getId();
            mSound.name = obj.getMaterial_name();
            mSound.path = obj.getMusicPath();
            mSound.local_path = obj.getMusicPath();
            mSound.start_time = music_start;
            // An empty or inverted range falls back to the full track; a start of 5000 with an end
            // of 5000 stores end_time equal to duration.
            if (music_end <= music_start) {
                mSound.end_time = duration;
            } else {
                mSound.end_time = music_end;
            }
            mSound.duration = duration;
            mSound.isLoop = isLoop;
            // Only the music share of the split is stored as the sound's volume.
            mSound.volume = musicset_voice;
            mSound.musicTimeStamp = obj.getMusic_timeStamp();

            if (obj.getMusic_type() == 5) {//如果卡点音乐
                mSound.music_type = 5;
                mSound.itemId = obj.getItem_id();
                // For type 5, the path is rebuilt from item_id, or from the dialog material's
                // music_id when item_id is null.
                if (obj.getItem_id() != null) {
                    mSound.path = VidFileManager.getKaDianMusicPath(obj.getItem_id());
                } else {
                    mSound.path = VidFileManager.getKaDianMusicPath(mMusicMaterial.getMusic_id());
                }
            }

            // The history insert runs on a single-thread pool, off the calling thread, and type 5
            // sounds are not recorded; the Intent below is delivered without waiting for the
            // insert.
            ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
                @Override
                public void run() {
                    if (obj.getMusic_type() != 5) {
                        MusicInf inf = convertObj(mSound);
                        dbHelper.insertData(inf);
                    }
                }
            });

            Intent data = new Intent();
            data.putExtra("item", mSound);
            mListener.handleInteraction(data);
        } else {
            EdToast.showToast(mContext.getResources().getString(R.string.unsupport_audio_format), -1, 1);
        }
    }

    /**
     * Maps a SoundEntity to a history row with fixed placeholder artist and album fields;
     * last_time is the moment of conversion in epoch milliseconds.
     */
    private MusicInf convertObj(SoundEntity obj) {
        MusicInf inf = new MusicInf();
        inf.name = obj.name;
        inf.artist = "artist";
        inf.time = SystemUtility.getTimeMinSecFormt((int) obj.duration);
        inf.duration = (int) obj.duration;
        inf.albumArtist = "artist";
        inf.express = "";
        inf.musicName = obj.name;
        inf.musicUser = "artist";
        inf.songId = 0;
        inf.albumId = 0;
        inf.path = obj.path;
        inf.last_time = System.currentTimeMillis();
        inf.type = false;
        inf.isplay = false;
        inf.musicTimeStamp = obj.musicTimeStamp;
        return inf;
    }

    /**
     * Handles the cancel, apply, play/pause and loop buttons by dispatching on the clicked view's
     * id.
     */
    public class MusicSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            //  back
            if (id == R.id.bt_dialog_cancel) {
                // Cancel stops playback, detaches the overlay and marks the dialog hidden without
                // notifying the listener.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stopPlay();
                }
                if (windowManager != null && rootView != null) {
                    windowManager.removeViewImmediate(rootView);
                }
                isShow = false;
            //  apply
            } else if (id == R.id.bt_dialog_ok) {
                // Apply delivers the sound to the listener before the overlay is removed.
                DisposeAddevent(mMusicMaterial, false);
                windowManager.removeViewImmediate(rootView);
            // 播放、暂停
            } else if (id == R.id.bt_musicsetting_item_play) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pausePlay();
                    bt_musicsetting_item_play.setSelected(false);
                } else {
                    // Resuming always restarts from music_start rather than from the paused
                    // position.
                    mediaPlayer.seekTo(music_start);
                    mediaPlayer.startPlay();
                    bt_musicsetting_item_play.setSelected(true);
                }
            // 循环播放
            } else if (id == R.id.bt_musicopen_loop) {
                // Here the loop flag only changes the icon; it takes effect as SoundEntity.isLoop
                // when the track is applied.
                isLoop = !isLoop;
                if (isLoop) {
                    bt_musicopen_loop.setBackgroundResource(R.drawable.music_setting_loop_open);
                } else {
                    bt_musicopen_loop.setBackgroundResource(R.drawable.music_setting_loop_close);
                }
            }
        }
    }

    /**
     * Receives the chosen sound as an Intent whose item extra is a SoundEntity.
     */
    public interface MusicDialogListener {
        void handleInteraction(Intent intent);
    }

    private MusicDialogListener mListener;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean showing) {
        isShow = showing;
    }

    /**
     * Maps an outside position in milliseconds onto the range bar: a range of 10000–30000 with
     * position 15000 gives progress 0.25; a position at or before the start or past the end, or an
     * empty range, leaves the bar unchanged.
     */
    public void setMusicSeekBarProgress(int musicPostion) {
        if ((musicPostion - music_start) > 0
                && (music_end - music_start) > 0
                && musicPostion <= music_end) {
            touchTip.setText(SystemUtility.getTimeMinSecFormt(musicPostion));
            musicRangeSeekBar.setProgress((float) (musicPostion - music_start) / (music_end - music_start));
        }
    }

    /**
     * Playback state captured when a range thumb is pressed and read when it is released.
     */
    private boolean isPlaying;

    @Override
    public void onComplete(MediaPlayer mp) {

    }

    @Override
    public void onProgress(MediaPlayer mp, float pg) {
        // Uses the same mapping as setMusicSeekBarProgress, fed by the player's current position.
        int musicPostion = mp.getCurrentPosition();
        if ((musicPostion - music_start) > 0
                && (music_end - music_start) > 0
                && musicPostion <= music_end) {
            touchTip.setText(SystemUtility.getTimeMinSecFormt(musicPostion));
            musicRangeSeekBar.setProgress((float) (musicPostion - music_start) / (music_end - music_start));
        }
        // Seeking back to music_start once the position reaches music_end, or whenever the player
        // is not playing, keeps the preview inside the chosen range.
        if (musicPostion >= music_end || !mp.isPlaying()) {
            mediaPlayer.seekTo(music_start);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onError(MediaPlayer mp) {

    }
}
