/*
 * An engine sticker that also sets a fixed text aspect for engine 1 and exposes text attributes
 * through a SubtitleAttributeApplier created on first request.
 */
package hl.productor.aveditor.effect;

public class EngineSubtitleSticker extends EngineSticker {
    SubtitleAttributeApplier attributeApplier;

    public EngineSubtitleSticker(long ndk) {
        super(ndk);
    }

    public SubtitleAttributeApplier getAttributeApplier(){
        if (attributeApplier == null)
            attributeApplier = new SubtitleAttributeApplier(this, getNdk());
        return attributeApplier;
    }

    public void setEng1TextFixAspect(float aspect){
        setFloatVal("fixaspect", aspect);
    }
}
