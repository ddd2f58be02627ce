/*
 * Audio-side wrapper for a native effect handle that adds nothing to its base.
 */
package hl.productor.aveditor;

public class AudioEffect extends AmAVCommEffect {
    public AudioEffect(long effectNdk) {
        super(effectNdk);
    }
}
