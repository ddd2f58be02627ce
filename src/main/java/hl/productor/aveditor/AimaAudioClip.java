/*
 * Audio clip wrapper that adds nothing to AimaClip beyond its native-handle constructor.
 */
package hl.productor.aveditor;

public class AimaAudioClip extends AimaClip{
    public AimaAudioClip(long ndk) {
        super(ndk);
    }
}
