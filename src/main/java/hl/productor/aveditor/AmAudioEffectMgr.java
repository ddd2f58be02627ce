/*
 * Appends an audio volume effect to a track of a native effect chain and wraps the returned
 * handle; a zero handle gives null.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmAudioVolumeEffect;

public class AmAudioEffectMgr extends AmAVCommEffectMgr {
    public static final String AUDIO_VOLUME_EFFECT = "avoleffect";

	public AmAudioEffectMgr(long ndk) {
		super(ndk);
	}

    public AmAudioVolumeEffect addVolumeEffect(int track) {
        long effectNdk = nAppendEffect(getNdk(),track,AUDIO_VOLUME_EFFECT);
        return effectNdk != 0?new AmAudioVolumeEffect(effectNdk):null;
    }
}
