/*
 * A transform effect for text. It sets a normalized line height and hands out a single
 * SubtitleAttributeApplier for its other text attributes, created on first request and reused
 * afterwards.
 */
package hl.productor.aveditor.effect;

public class SubtitleSticker extends VideoTransformEffect {

    public SubtitleSticker(long ndk) {
        super(ndk);
    }


    public SubtitleAttributeApplier getAttributeApplier(){
        if (attributeApplier == null)
            attributeApplier = new SubtitleAttributeApplier(this, getNdk());
        return attributeApplier;
    }

    public void setNormLineHeight(float lineHeight){
        setFloatVal("lineHeight", lineHeight);
    }

    private SubtitleAttributeApplier attributeApplier;
}
