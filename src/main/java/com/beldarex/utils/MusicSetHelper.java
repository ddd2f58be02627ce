/*
 * Shows a full-screen panel, added straight to the WindowManager, where the user trims a track to
 * a range, sets the music/video mix and the loop flag, then accepts or cancels. setMusicInf must
 * come before show or showForVideo, because open returns at once without a track. open inflates
 * the layout once and attaches it when it is detached; initView then rebinds every view, resets
 * the range to the whole track and sets both volumes to 100. A range drag pauses the shared
 * AVPlayer when pressed; on release it reports the range with result code 3 and seeks there. OK
 * builds a SoundEntity, queues a history insert for music tracks and removes the window before
 * reporting.
 */
package com.beldarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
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
import com.beldarex.gsonentity.MusicInf;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.MySharePreference;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.view.MusicRangeSeekBar;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

import hl.productor.aveditor.avplayer.AVPlayer;

/**
 * The trim and volume panel for a track picked in the music fragments (the twin of
 * {@link MusicDialogHelper} for local tracks). The fragment plays the track on its player; this
 * panel tells it the chosen range (result code 3), and on OK hands back the chosen sound as
 * "item" (result code 2).
 */
public class MusicSetHelper {
    static final String TAG = "MusicSetHelper";

    /**
     * One params object, refilled on each open before the view is attached.
     */
    private final WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
    private final Context mContext;
    private final MusicSetListener mListener;
    private final MusicHistoryHelper dbHelper;
    private final boolean isCamera;
    private final boolean fromMusic;

    /**
     * Owned by the fragment: this panel only pauses, seeks, starts and sets the volume of it. It
     * may be null, and each use checks for that.
     */
    private AVPlayer mediaPlayer;
    private MusicInf mMusicInf;
    private String editorMode;

    private LayoutInflater inflater;
    private WindowManager windowManager;
    private View rootView;

    private ImageView bt_musicopen_loop;
    private Button bt_musicsetting_item_play;
    private TextView tv_musicsetting_name, tv_music_playtime, tx_music_starttime, tx_music_endtime,
            touchTip, tx_voice_musicset1, tx_voice_musicset2;
    private MusicRangeSeekBar<Number> musicRangeSeekBar;

    /**
     * The chosen range in ms from the start of the track; it is sent with result code 3 and stored
     * in the sound on OK.
     */
    private int music_start;
    private int music_end;
    /**
     * The video share of the mix, 0 to 100, following the volume bar's progress.
     */
    private int musicset_video = 100;
    /** The music volume the preview player was given; a new preview plays at full volume. */
    private int musicset_voice = 100;
    private boolean isLoop = true;
    private boolean isShow = false;
    /** True when the track is the sound of a video. */
    private boolean fromVideo = false;
    /** Whether the track played when a range thumb was pressed. */
    private boolean isPlaying;

    public MusicSetHelper(Context context, AVPlayer mediaPlayer, MusicSetListener listener,
                          MusicHistoryHelper dbHelper, boolean isCamera, boolean fromMusic) {
        this.mContext = context;
        this.mediaPlayer = mediaPlayer;
        this.mListener = listener;
        this.dbHelper = dbHelper;
        this.isCamera = isCamera;
        this.fromMusic = fromMusic;
    }

    /** The track to show, and the editor mode it is picked for. */
    public void setMusicInf(MusicInf inf, String editorMode) {
        this.mMusicInf = inf;
        this.editorMode = editorMode;
    }

    public void setMediaPlayer(AVPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /** Opens the panel for a music track. */
    public void show() {
        fromVideo = false;
        open();
    }

    /** Opens the panel for the sound of a video. */
    public void showForVideo() {
        fromVideo = true;
        open();
    }

    public boolean isShow() {
        return isShow;
    }

    /** Closes the panel without choosing, as the cancel button does. */
    public void dismissMusicSettingDialog() {
        pausePlayer();
        removeWindow();
        isShow = false;
        if (mListener != null) {
            mListener.cancelMusic();
        }
    }

    /**
     * Moves the play mark to {@code musicPosition} (ms) when it lies inside the chosen range.
     */
    public void setMusicSeekBarProgress(int musicPosition) {
        // Ignored until open has run and bound the views, and while the panel is hidden.
        if (!isShow || touchTip == null || musicRangeSeekBar == null) {
            return;
        }
        // Example: with range 2000..12000, position 7000 gives progress 0.5. A position equal to
        // the start or past the end, or a zero-length range, leaves the mark where it is.
        if ((musicPosition - music_start) > 0
                && (music_end - music_start) > 0
                && musicPosition <= music_end) {
            touchTip.setText(SystemUtility.getTimeMinSecFormt(musicPosition));
            musicRangeSeekBar.setProgress((float) (musicPosition - music_start) / (music_end - music_start));
        }
    }

    private void open() {
        if (mMusicInf == null) {
            return;
        }
        // A null context or a finishing activity cannot host the window, so the panel refuses to
        // open.
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            EdToast.showToast("Open Error!", Toast.LENGTH_SHORT);
            return;
        }
        // The layout is inflated once and reused on every later open.
        if (inflater == null) {
            inflater = LayoutInflater.from(mContext);
            rootView = inflater.inflate(R.layout.dialog_music_setting, null);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        wmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmLayoutParams.format = PixelFormat.TRANSLUCENT;
        // When the preference returns 2 the window is not made fullscreen; in both cases it does
        // not take key focus.
        if (MySharePreference.hasCutout() == 2) {
            wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        wmLayoutParams.gravity = Gravity.CENTER;
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A view still attached from an earlier open is not added again, and a failed add returns
        // before isShow turns true.
        if (rootView.getParent() == null) {
            try {
                windowManager.addView(rootView, wmLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                EdToast.showToast("Open Error!", Toast.LENGTH_SHORT);
                return;
            }
        }
        isShow = true;
        initView(rootView);
    }

    /** The track's length in ms: the player's once it knows it, else the listed one. */
    private int getDuration() {
        int duration = 0;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: a player length of 0 or -1 falls back to the listed 45000, and a negative
        // listed value gives 0; open has already checked that mMusicInf is set.
        return duration > 0 ? duration : Math.max(0, mMusicInf.duration);
    }

    @SuppressWarnings("unchecked")
    private void initView(View rootView) {
        tv_musicsetting_name = rootView.findViewById(R.id.tv_musicsetting_name);
        tv_music_playtime = rootView.findViewById(R.id.tv_music_playtime);
        tx_music_starttime = rootView.findViewById(R.id.tx_music_starttime);
        tx_music_endtime = rootView.findViewById(R.id.tx_music_endtime);
        touchTip = rootView.findViewById(R.id.tv_touch_tip);
        tx_voice_musicset1 = rootView.findViewById(R.id.tx_voice_musicset1);
        tx_voice_musicset2 = rootView.findViewById(R.id.tx_voice_musicset2);
        bt_musicsetting_item_play = rootView.findViewById(R.id.bt_musicsetting_item_play);
        bt_musicopen_loop = rootView.findViewById(R.id.bt_musicopen_loop);
        Button bt_musicsetting_add = rootView.findViewById(R.id.bt_dialog_ok);
        LinearLayout bt_musicsetting_cancel = rootView.findViewById(R.id.bt_dialog_cancel);
        musicRangeSeekBar = (MusicRangeSeekBar<Number>) rootView.findViewById(R.id.music_rangeseekbar);
        SeekBar seekBar = rootView.findViewById(R.id.voice_seekbar);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        };
        bt_musicsetting_cancel.setOnClickListener(clickListener);
        bt_musicsetting_add.setOnClickListener(clickListener);
        bt_musicsetting_item_play.setOnClickListener(clickListener);
        bt_musicopen_loop.setOnClickListener(clickListener);
        // The play button starts out selected, and the selected state stands for playing; the play
        // handler flips it.
        bt_musicsetting_item_play.setSelected(true);

        tv_musicsetting_name.setText(mMusicInf.name);
        tv_music_playtime.setText(mMusicInf.time == null ? "--/--" : mMusicInf.time);
        // initView never resets isLoop, so the loop choice carries over to later opens.
        bt_musicopen_loop.setBackgroundResource(isLoop ? R.drawable.music_setting_loop_open : R.drawable.music_setting_loop_close);

        // Each open selects the whole track.
        musicRangeSeekBar.setOnRangeSeekBarChangeListener(new MusicRangeSeekBar.OnMusicRangeSeekBarChangeListener<Number>() {
            @Override
            public void rangeSeekBarValuesChanged(MusicRangeSeekBar<Number> bar, int selectThumb, Number minValue,
                                                  Number maxValue, int action) {
                onRangeChanged(selectThumb, minValue, maxValue, action);
            }
        });
        musicRangeSeekBar.setNormalizedMinValue(0.0);
        musicRangeSeekBar.setNormalizedMaxValue(1.0);
        musicRangeSeekBar.setProgress(0f);
        music_start = 0;
        // The end is the full length. With no known length it is 0, and onRangeChanged then skips
        // its minimum-length rule.
        music_end = getDuration();
        tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
        tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
        touchTip.setText(SystemUtility.getTimeMinSecFormt(music_end - music_start));

        // The bar's progress is the video share of the mix; the rest is the music's.
        musicset_video = 100;
        musicset_voice = 100;
        tx_voice_musicset1.setText(musicset_video + "%");
        tx_voice_musicset2.setText((100 - musicset_video) + "%");
        seekBar.setMax(100);
        seekBar.setProgress(musicset_video);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The labels follow only the user's drags, while musicset_video follows every
                // change, including the setProgress(50) below.
                if (fromUser) {
                    tx_voice_musicset1.setText(progress + "%");
                    tx_voice_musicset2.setText((100 - progress) + "%");
                }
                musicset_video = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A music share of 0 is refused and the mix goes back to 50/50.
                float musicVolume = 100 - seekBar.getProgress();
                if (musicVolume <= 0) {
                    EdToast.showToast(mContext.getResources().getString(R.string.invalid_volume_setting1), -1, 1);
                    seekBar.setProgress(50);
                    tx_voice_musicset1.setText(50 + "%");
                    tx_voice_musicset2.setText(50 + "%");
                    musicVolume = 50;
                }
                // Example: a bar at 30 gives a music share of 70, so the player plays at 0.7 on
                // both channels; the volume is applied only when the finger lifts.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(musicVolume / 100f, musicVolume / 100f);
                }
                musicset_voice = (int) musicVolume;
                // The videos' own sound is off when their share is 0.
                if (musicset_video == 0 && mListener != null) {
                    mListener.setVideosMuteState();
                }
            }
        });

        Button bt_duration_selection = rootView.findViewById(R.id.bt_duration_selection);
        bt_duration_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationInputDialog();
            }
        });
    }

    private void onRangeChanged(int selectThumb, Number minValue, Number maxValue, int action) {
        // A thumb index of -1 carries no drag and is ignored.
        if (selectThumb == -1) {
            return;
        }
        // Action 0 is the press: pause while the thumb moves.
        if (action == 0) {
            // Saved so that the release resumes playback only if the track was playing at the
            // press.
            isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
            pausePlayer();
            // The play mark goes back to the start of the range while the thumb moves.
            musicRangeSeekBar.setProgress(0f);
            return;
        }
        int duration = getDuration();
        // The values are percentages of the track.
        music_start = (int) (duration * (minValue.floatValue() / 100f));
        // Example: a 60000 ms track with values 10 and 50 gives start 6000 and end 30000.
        music_end = (int) (duration * (maxValue.floatValue() / 100f));
        // The range stays at least one second long.
        int distance = 1000;
        // The duration check keeps the divisions below from dividing by zero. Example for 5000 ms:
        // the left thumb at 4500 with end 5000 pushes end to 5500, which is clamped to 5000, so
        // start drops to 4000 and the thumbs are redrawn at 0.8 and 1.0. The right thumb at 300
        // with start 0 pulls start to -1000, which is clamped to 0, so end becomes 1000 and the
        // right thumb is redrawn at 0.2.
        if (music_end - music_start < distance && duration > 0) {
            if (selectThumb == 0) {
                music_end += distance;
                if (music_end > duration) {
                    music_end = duration;
                    music_start = Math.max(0, duration - distance);
                    musicRangeSeekBar.setNormalizedMinValue((float) music_start / duration);
                }
                musicRangeSeekBar.setNormalizedMaxValue((float) music_end / duration);
            } else {
                music_start -= distance;
                if (music_start < 0) {
                    music_start = 0;
                    music_end = Math.min(duration, distance);
                    musicRangeSeekBar.setNormalizedMaxValue((float) music_end / duration);
                }
                musicRangeSeekBar.setNormalizedMinValue((float) music_start / duration);
            }
        }
        // The labels update on every move, not only on release.
        tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
        tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
        touchTip.setText(SystemUtility.getTimeMinSecFormt(music_end - music_start));
        // Actions 1 and 3 end the drag: the fragment plays the new range from its start.
        if (action == 1 || action == 3) {
            sendRange();
            if (mediaPlayer != null) {
                // The seek happens even when playback is not resumed, so the next play starts at
                // the new range start.
                mediaPlayer.seekTo(music_start);
                if (isPlaying) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /** Tells the fragment the chosen range (result code 3). */
    private void sendRange() {
        if (mListener == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("music_start", music_start);
        data.putExtra("music_end", music_end);
        // Request code 0. The range is sent only at the end of a drag or from the duration dialog.
        mListener.handleInteraction(0, 3, data);
    }

    private void showDurationInputDialog() {
        View.OnClickListener okOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View oKBtn) {
                // The tag carries the chosen [start, end].
                int[] trimTimeArr = (int[]) oKBtn.getTag();
                int duration = getDuration();
                // A missing tag or an unknown length changes nothing, which also keeps the
                // divisions below from dividing by zero.
                if (trimTimeArr == null || duration <= 0) {
                    return;
                }
                // The dialog's values are applied as given, without the one-second minimum that
                // thumb drags keep.
                music_start = trimTimeArr[0];
                music_end = trimTimeArr[1];
                musicRangeSeekBar.setNormalizedMinValue((float) music_start / duration);
                musicRangeSeekBar.setNormalizedMaxValue((float) music_end / duration);
                musicRangeSeekBar.setProgress(0f);
                tx_music_starttime.setText(SystemUtility.getTimeMinSecFormt(music_start));
                tx_music_endtime.setText(SystemUtility.getTimeMinSecFormt(music_end));
                touchTip.setText(SystemUtility.getTimeMinSecFormt(music_end - music_start));
                sendRange();
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(music_start);
                }
            }
        };
        float fprogress = musicRangeSeekBar.getProgress();
        // The play mark's time inside the range: range 2000..12000 at progress 0.5 gives 7000.
        int musicTime = (int) ((music_end - music_start) * fprogress) + music_start;
        // Passes the mark time, the track length and the current range, and okOnClickListener
        // applies whatever range comes back on the OK button's tag.
        CommonDialog.toggleDurationInputDialog(mContext, okOnClickListener,
                null, musicTime, 0,
                getDuration(), music_start, music_end,
                false, 0, 12);
    }

    private void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_dialog_cancel) {
            dismissMusicSettingDialog();
        } else if (id == R.id.bt_dialog_ok) {
            addMusic();
        } else if (id == R.id.bt_musicsetting_item_play) {
            if (mediaPlayer == null) {
                return;
            }
            // The button's selected state follows playback: pause clears it, play sets it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                bt_musicsetting_item_play.setSelected(false);
            } else {
                // Play always starts from the start of the range.
                mediaPlayer.seekTo(music_start);
                mediaPlayer.start();
                bt_musicsetting_item_play.setSelected(true);
            }
        } else if (id == R.id.bt_musicopen_loop) {
            isLoop = !isLoop;
            bt_musicopen_loop.setBackgroundResource(isLoop ? R.drawable.music_setting_loop_open : R.drawable.music_setting_loop_close);
        }
    }

    /**
     * Hands the chosen range and volume back as a sound (result code 2) and records the track in
     * the history.
     */
    private void addMusic() {
        final MusicInf inf = mMusicInf;
        String path = inf.path;
        // The file needs both a supported extension and a real audio track. A renamed or soundless
        // file is refused with a toast, and the panel stays open.
        if (!MusicSupportUtil.isSupportMusicFormatForPath(path) || !MusicSupportUtil.isSupportMusicFormatVideoReal(path)) {
            EdToast.showToast(mContext.getResources().getString(R.string.unsupport_audio_format), -1, 1);
            return;
        }
        // Read before pausing; the history task below uses this same value.
        int duration = getDuration();
        pausePlayer();

        SoundEntity mSound = new SoundEntity();
        mSound.gVideoStartTime = 0;
        mSound.soundId = inf.soundId;
        mSound.name = inf.name;
        mSound.path = path;
        mSound.local_path = path;
        mSound.start_time = music_start;
        // An empty or inverted range means the whole track.
        mSound.end_time = music_end <= music_start ? duration : music_end;
        mSound.duration = duration;
        mSound.isLoop = isLoop;
        // Stays 100 unless a drag of the volume bar has ended, and is then the music share; for
        // example, a bar at 30 gives 70.
        mSound.volume = musicset_voice;
        mSound.musicTimeStamp = inf.musicTimeStamp;

        // Sounds taken from a video are not recorded. The insert runs on the single-thread pool
        // and first writes the length, its formatted text and the current time into the same
        // MusicInf object the panel holds.
        if (dbHelper != null && !fromVideo) {
            ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
                @Override
                public void run() {
                    inf.duration = duration;
                    inf.time = SystemUtility.getTimeMinSecFormt(duration);
                    inf.last_time = System.currentTimeMillis();
                    dbHelper.insertData(inf);
                }
            });
        }

        // The window is removed before the listener runs, so the panel is gone when the fragment
        // handles the result; cancelMusic is not called on this path.
        removeWindow();
        isShow = false;
        Intent data = new Intent();
        data.putExtra("item", mSound);
        data.putExtra("music_from_video", fromVideo);
        if (mListener != null) {
            mListener.handleInteraction(0, 2, data);
        }
    }

    private void pausePlayer() {
        // Player errors are printed and swallowed, so a player in a bad state never stops a close
        // or a drag.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeWindow() {
        if (windowManager != null && rootView != null && rootView.getParent() != null) {
            // removeViewImmediate detaches at once, so the next open finds no parent and adds the
            // view again.
            windowManager.removeViewImmediate(rootView);
        }
    }

    /**
     * What the panel tells its fragment.
     */
    public interface MusicSetListener {
        /**
         * @param resultCode 1 play the "item" track; 2 the user chose the sound in "item"; 3 the
         *                   range changed to "music_start".."music_end" (ms)
         */
        boolean handleInteraction(int requestCode, int resultCode, Intent data);

        /** The videos' own sound was turned off. */
        void setVideosMuteState();

        /** The user closed the panel without choosing. */
        void cancelMusic();
    }
}
