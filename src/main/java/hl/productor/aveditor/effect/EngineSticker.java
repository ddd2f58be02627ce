/*
 * Gives the EngineEffect settings a sticker type, adding nothing beyond the ndk-handle
 * constructor.
 */
package hl.productor.aveditor.effect;

public class EngineSticker extends EngineEffect {
    public EngineSticker(long ndk) {
        super(ndk);
    }
}
