/*
 * Wraps a labelled volume seek bar whose percent readout and header follow the user's drag. An
 * inflated layout supplies the icon, label, percent text and seek bar. A private listener on the
 * seek bar updates the text and forwards progress changes and touch stops to one outside listener,
 * which is set with setTypeAndSeekBarChangeListener. setSeekVolumeType picks the icon and label
 * from a type string, and setProgress moves the bar and text together from code.
 */
package com.beldarex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lornelio.colorpicker.R;

/**
 * 音选择界面里的此数字选择控件
 */


public class SeekVolume extends RelativeLayout {

    /**
     * Type keys compared with equals in setSeekVolumeType; only the first four change the icon and
     * label there.
     */
    public static String TYPE_ORIGINAL_SOUND = "original_sound";
    public static String TYPE_MUSIC = "music";
    public static String TYPE_EFFECT_SOUND = "effect_sound";
    public static String TYPE_VOICE_SOUND = "voice_sound";
    public static String TYPE_EDITOR_MUSIC = "type_editor_music";//编辑 背景音乐
    public static String TYPE_SOUND_EFFECT = "type_sound_effect";// 编辑  音效
    private String typeTag = "";
    private boolean isUserHasSet = false;
    /**
     * Outside listener; it receives progress changes and touch stops but never touch starts, and
     * while it is null nothing is forwarded.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    protected Context mContext;
    private SeekBar conf_volume_seek;
    private RobotoRegularTextView conf_volume_music;
    private ImageView iv_original_sound;
    private View parentView;
    private RobotoRegularTextView tv_original_sound;

    public SeekVolume(Context context) {
        this(context, null);
    }

    public SeekVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with attachToRoot true returns this layout itself, so parentView is the
        // SeekVolume and hiding it hides the whole control.
        parentView = LayoutInflater.from(context).inflate(R.layout.layout_new_seek_volume, this, true);
        iv_original_sound = (ImageView) parentView.findViewById(R.id.iv_original_sound);
        tv_original_sound = (RobotoRegularTextView) parentView.findViewById(R.id.tv_original_sound);
        conf_volume_music = (RobotoRegularTextView) parentView.findViewById(R.id.conf_volume_music);
        conf_volume_seek = (SeekBar) parentView.findViewById(R.id.conf_volume_seek);
        conf_volume_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the header switches back from the text label to the icon before the
                // outside listener hears of the stop.
                tv_original_sound.setVisibility(GONE);
                iv_original_sound.setVisibility(VISIBLE);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(conf_volume_seek);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the text label takes the icon's place; the start itself is not
                // forwarded.
                tv_original_sound.setVisibility(VISIBLE);
                iv_original_sound.setVisibility(GONE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 101 is pulled back to 100 and not forwarded. The setProgress call
                // raises a second onProgressChanged with 100 and fromUser false, and that one does
                // pass through to the outside listener.
                if (progress == 101) {
                    progress--;
                    conf_volume_seek.setProgress(progress);
                    conf_volume_music.setText(progress + "%");
                    return;

                }
                conf_volume_music.setText(progress + "%");
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(conf_volume_seek, progress, fromUser);
                }
            }
        });

        iv_original_sound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkSeekBarLayVisibal();
            }
        });

    }

    private void setSeekAnimation() {
    }

    private void checkSeekBarLayVisibal() {

    }

    public void setSeekVisiable() {
        parentView.setVisibility(VISIBLE);
    }

    public void setSeekInVisiable() {
        parentView.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner seek bar is switched; super is not called, so the layout's own enabled
        // flag stays as it was.
        conf_volume_seek.setEnabled(enabled);
    }


    public void setProgress(int progress) {

        // The text is set here as well as by the seek bar callback, which also forwards the change
        // with fromUser false when the value differs.
        conf_volume_seek.setProgress(progress);
        conf_volume_music.setText(progress + "%");
    }

    public void setTypeAndSeekBarChangeListener(String type, SeekBar.OnSeekBarChangeListener listener) {
        // The listener is stored before the type check, so it is kept even when type is empty.
        mOnSeekBarChangeListener = listener;
        setSeekVolumeType(type);
    }

    public void setSeekVolumeType(String type) {
        // A null or empty type leaves the previous icon, label and typeTag in place; a type
        // matching none of the four branches updates typeTag only.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        typeTag = type;
        if (type.equals(TYPE_ORIGINAL_SOUND)) {
            iv_original_sound.setImageResource(R.drawable.seekbar_voice_original);
            tv_original_sound.setText(R.string.original_sound);
        } else if (type.equals(TYPE_MUSIC)) {
            iv_original_sound.setImageResource(R.drawable.seekbar_voice_music);
            tv_original_sound.setText(R.string.voice_info11);
        } else if (type.equals(TYPE_EFFECT_SOUND)) {
            iv_original_sound.setImageResource(R.drawable.seekbar_voice_fx);
            tv_original_sound.setText(R.string.effect_sound);
        } else if (type.equals(TYPE_VOICE_SOUND)) {
            iv_original_sound.setImageResource(R.drawable.seekbar_voice_fx);
            tv_original_sound.setText(R.string.voice_sound);
        }
    }

}
