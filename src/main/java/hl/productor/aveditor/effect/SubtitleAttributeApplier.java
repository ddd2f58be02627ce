/*
 * Applies text attributes to a parent Effect. Most setters write one named string, float, int,
 * colour or 2D position value on that Effect, with booleans sent as 1 or 0. Gradient colours
 * instead go to a native method keyed by the stored ndk handle. setShadow bundles three shadow
 * setters into one preset. In the shown code, appliers are created by the subtitle stickers'
 * getAttributeApplier, one per sticker.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Effect;
import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec4;

public class SubtitleAttributeApplier {
    /**
     * The mirror and alignment codes are plain ints, and nothing in this class checks the values
     * it receives against them.
     */
    public static final int TEXT_MIRROR_NO = 0;
    public static final int TEXT_MIRROR_HOR = 1;
    public static final int TEXT_MIRROR_HORVER = 2;
    public static final int TEXT_MIRROR_VER = 3;

    public static final int TEXT_ALIGN_NORMAL = 0;
    public static final int TEXT_ALIGN_LEFT = 1;
    public static final int TEXT_ALIGN_CENTER = 2;
    public static final int TEXT_ALIGN_RIGHT = 3;
    /// text setting
    /**
     * text to show
     * @param txt
     */
    public void setText(String txt){
        effect.setStringVal("text", txt);
    }

    /**
     * font name
     * @param name
     */
    public void setTextFontName(String name){
        effect.setStringVal("fontname", name);
    }

    /**
     * font size
     * @param fontSize
     */
    public void setTextFontSize(float fontSize){
        effect.setFloatVal("fontsize",fontSize);
    }

    /**
     * whether bold
     * @param bBold
     */
    public void setTextBold(boolean bBold) {
        effect.setIntVal("bold", bBold ? 1 : 0);
    }

    /**
     * whether italic
     * @param bItalic
     */
    public void setTextItalic(boolean bItalic){
        effect.setIntVal("italic", bItalic?1:0);
    }

    /**
     * word kern
     * @param kern
     */
    public void setTextKern(float kern){
        effect.setFloatVal("kern",kern);
    }


    public void setTextColor(Vec4 clr){
        effect.setColorVal("tcolor",clr);
    }



    public void setTextStrokeColor(Vec4 strokeClr){
        effect.setColorVal("strokecolor", strokeClr);
    }

    public void setTextStrokeWidth(float width){
        effect.setFloatVal("strokewidth", width);
    }

    /**
     * set shadow blur raduis, 0 disables the shadow
     * @param raduis
     */
    public void setTextShadowBlurRaduis(float raduis){
        effect.setFloatVal("shadowraduis", raduis);
    }

    public void setTextShadowOffset(Vec2 offset){
        effect.setPosition2DVal("shadowoffset", offset);
    }

    public void setTextShadowColor(Vec4 shadowClr){
        effect.setColorVal("shadowcolor", shadowClr);
    }

    /**
     * Turning the shadow on writes a fixed preset (blur 0.06, zero offset, black at half opacity)
     * and replaces any offset or colour set earlier. Turning it off only sets the blur to zero, so
     * the earlier offset and colour stay stored.
     */
    public void setShadow(boolean bShadow){
        if (bShadow){
            setTextShadowBlurRaduis(0.06f);
            setTextShadowOffset(new Vec2(0.0f, 0.0f));
            setTextShadowColor(new Vec4(0.0f, 0.0f, 0.0f, 0.5f));
        }else
            setTextShadowBlurRaduis(0.0f);
    }

    public void setTextAligin(int align){
        effect.setIntVal("align", align);
    }

    /**
     * Text gradient color
     * @param isStroke
     * @param colors
     * @param locations
     * @param num
     */
    public void setTextGradientColor(boolean isStroke, Vec4[] colors, float[] locations, int num){
        // Unlike the other setters, this skips the Effect and calls native code with effectNdk.
        // num is passed as given, independent of the two array lengths.
        nSetTextGradientColor(effectNdk, isStroke, colors, locations, num);
    }

    /**
     * Package-private. It takes both the Effect and its ndk handle so that named values and the
     * native gradient call reach the same effect.
     */
    SubtitleAttributeApplier(Effect effect, long effectNdk){
        this.effect = effect;
        this.effectNdk = effectNdk;
    }

    /// parent effect
    private final Effect effect;
    private long effectNdk;
    private native void nSetTextGradientColor(long ref_ptr, boolean isStroke, Vec4[] colors, float[] locations, int num);
}
