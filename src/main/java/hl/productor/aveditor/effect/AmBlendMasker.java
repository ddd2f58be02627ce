/*
 * Forwards blend and mask settings to the Effect it wraps. Each setter writes its argument under a
 * fixed parameter key through one of the Effect's typed setters. The masker keeps no state of its
 * own, so every call acts on the wrapped Effect at once, and a later call with the same key
 * replaces the earlier value.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Effect;
import hl.productor.aveditor.Vec2;

public class AmBlendMasker {
    /**
     * blendtype
     */
    public void setBlendType(int blendType){
        effect.setIntVal("blendtype", blendType);
    }

    /**
     * masktype
     */
    public void setMaskType(int maskType){
        effect.setIntVal("masktype", maskType);
    }

    /**
     * maskshowtype
     */
    public void setMaskShowType(int maskShowType){
        effect.setIntVal("maskshowtype", maskShowType);
    }

    /**
     * maskcenter
     */
    public void setMaskCenter(Vec2 maskCenter){
        effect.setPosition2DVal("maskcenter", maskCenter);
    }

    /**
     * maskscale
     */
    public void setMaskScale(float maskScale) {
        effect.setFloatVal("maskscale", maskScale);
    }

    /**
     * maskgradient
     */
    public void setMaskGradient(float maskGradient){
        effect.setFloatVal("maskgradient", maskGradient);
    }

    /**
     * maskrotation
     */
    public void setMaskRotation(float maskRotation) {
        effect.setFloatVal("maskrotation", maskRotation);
    }

    /**
     * maskrotcenter
     */
    public void setMaskRotationCenter(Vec2 maskRotCenter){
        effect.setPosition2DVal("maskrotcenter", maskRotCenter);
    }

    /**
     * maskrect
     */
    public void setMaskRect(Vec2 maskRect){
        effect.setPosition2DVal("maskrect", maskRect);
    }

    /**
     * Package-private, so only code in this package can build a masker around an existing Effect.
     */
    AmBlendMasker(Effect effect){
        this.effect = effect;
    }

    /**
     * Never reassigned, and every setter writes through it, so a null here makes each setter throw
     * NullPointerException.
     */
    private final Effect effect;
}
