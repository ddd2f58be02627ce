package hl.productor.aveditor.effect;

import hl.productor.aveditor.AudioEffect;

public class AmAudioVolumeEffect extends AudioEffect {
    public AmAudioVolumeEffect(long ndk) {
        super(ndk);
    }

    /**
     * 设置音量
     *
     * @param value
     *  volume value
     * @param time_us
     * the presentation time of this parameter
     */
    public void setVolumeAtTime(float value, long time_us) {
        // Each call adds a keyframe at time_us on the "volume" key; removeAllVolume clears them
        // all.
        setFloatValAtTime("volume", value, time_us);
    }

    /**
     * remove all KeyFrame for volume
     */
    public void removeAllVolume() {
        removeAllKeyframe("volume");
    }
}
