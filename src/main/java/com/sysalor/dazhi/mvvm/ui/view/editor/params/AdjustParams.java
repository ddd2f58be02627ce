/*
 * Holds one full set of image adjustment values as a serializable object: seventeen floats plus
 * nested curve and HSL settings. set copies another instance into this one and hands the nested
 * objects to their own set methods, so this instance keeps its own CurveParams and HslParams
 * objects. equals(AdjustParams) compares every float first, then the nested settings.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.params;

import com.sysalor.dazhi.mvvm.ui.view.editor.params.curve.CurveParams;
import com.sysalor.dazhi.mvvm.ui.view.editor.params.hsl.HslParams;

import java.io.Serializable;

/**
 * The field initialisers are the starting values of a new instance; calling set with new
 * AdjustParams() puts those values back into an existing instance.
 */
public class AdjustParams implements Serializable {
    /**
     * A fixed id lets stored instances read back after compatible class changes; data written
     * under a different id fails to deserialize.
     */
    private static final long serialVersionUID = -3341152007024079575L;

    private float auto = 0.0f;//自动

    /**
     * The setter copies into this object instead of replacing it, so a reference obtained from
     * getCurveParams keeps reflecting later set calls.
     */
    private CurveParams curveParams = new CurveParams();

    /**
     * Same ownership rule as curveParams: the setter fills this object in place.
     */
    private HslParams hslParams = new HslParams();

    private float exposure = 0.0f;//曝光

    private float brightness = 0.0f;//亮度

    /**
     * Unlike most fields, contrast, saturation and structure start at 1.0 rather than 0, and
     * warmth and vignette also start non-zero, so an untouched instance has these values rather
     * than all zeros.
     */
    private float contrast = 1.0f;//对比度

    private float highlight = 0.0f;//高光

    private float shadow = 0.0f;//阴影

    private float warmth = 5000.0f;//色温

    private float tint = 0.0f;//色调

    private float hue = 0.0f;//色相

    private float vibrance = 0.0f;//自然饱和度

    private float saturation = 1.0f;//饱和度

    private float vignette = 0.75f;//深色角

    private float fade = 0.0f;//褪色

    private float sharpen = 0.0f;//锐化

    private float grain = 0.0f;//颗粒

    private float structure = 1.0f;//结构

    private float depth = 0.0f;

    public float getAuto() {
        return auto;
    }

    public void setAuto(float auto) {
        this.auto = auto;
    }

    public CurveParams getCurveParams() {
        return curveParams;
    }

    /**
     * Copies the argument's arrays into the owned object rather than storing the argument itself;
     * a null argument throws NullPointerException inside CurveParams.set.
     */
    public void setCurveParams(CurveParams curveParams) {
        this.curveParams.set(curveParams);
    }

    public HslParams getHslParams() {
        return hslParams;
    }

    /**
     * Copies all twenty-four HSL values into the owned object; a null argument throws
     * NullPointerException.
     */
    public void setHslParams(HslParams hslParams) {
        this.hslParams.set(hslParams);
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getHighlight() {
        return highlight;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public float getShadow() {
        return shadow;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public float getWarmth() {
        return warmth;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public float getTint() {
        return tint;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getVibrance() {
        return vibrance;
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getGrain() {
        return grain;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public float getStructure() {
        return structure;
    }

    public void setStructure(float structure) {
        this.structure = structure;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * Copies every field through its setter, and the nested objects are filled in place rather
     * than swapped. Passing this instance itself leaves it unchanged, and null throws
     * NullPointerException on the first field read.
     */
    public void set(AdjustParams params) {
        setAuto(params.auto);
        setCurveParams(params.curveParams);
        setHslParams(params.hslParams);
        setExposure(params.exposure);
        setBrightness(params.brightness);
        setContrast(params.contrast);
        setHighlight(params.highlight);
        setShadow(params.shadow);
        setWarmth(params.warmth);
        setTint(params.tint);
        setHue(params.hue);
        setVibrance(params.vibrance);
        setSaturation(params.saturation);
        setVignette(params.vignette);
        setFade(params.fade);
        setSharpen(params.sharpen);
        setGrain(params.grain);
        setStructure(params.structure);
        setDepth(params.depth);
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is AdjustParams; collections and Objects.equals use identity instead.
     * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. For example,
     * brightness 0.0 against -0.0 gives false. curveParams.equals resolves to
     * CurveParams.equals(CurveParams) because of the argument's static type. A null argument
     * throws NullPointerException.
     */
    public boolean equals(AdjustParams o) {
        return Float.compare(o.auto, auto) == 0
                && Float.compare(o.exposure, exposure) == 0
                && Float.compare(o.brightness, brightness) == 0
                && Float.compare(o.contrast, contrast) == 0
                && Float.compare(o.highlight, highlight) == 0
                && Float.compare(o.shadow, shadow) == 0
                && Float.compare(o.warmth, warmth) == 0
                && Float.compare(o.tint, tint) == 0
                && Float.compare(o.hue, hue) == 0
                && Float.compare(o.vibrance, vibrance) == 0
                && Float.compare(o.saturation, saturation) == 0
                && Float.compare(o.vignette, vignette) == 0
                && Float.compare(o.fade, fade) == 0
                && Float.compare(o.sharpen, sharpen) == 0
                && Float.compare(o.grain, grain) == 0
                && Float.compare(o.structure, structure) == 0
                && Float.compare(o.depth, depth) == 0
                && curveParams.equals(o.curveParams)
                && hslParams.equals(o.hslParams);
    }
}
