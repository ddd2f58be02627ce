/*
 * Holds hue, saturation and luminance offsets for eight color bands, numbered 1 to 8 in the same
 * order in each group, with all twenty-four values starting at 0. set copies every value from
 * another instance. equals and hashCode both cover all twenty-four fields and agree with each
 * other, so instances behave consistently in hash-based collections as long as they are not
 * changed while stored.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.params.hsl;

import java.io.Serializable;
import java.util.Objects;

public class HslParams implements Serializable {
    /**
     * A fixed version id; serialized data written under a different id fails to read back.
     */
    private static final long serialVersionUID = -1997104080416947989L;

    /**
     * Suffix n means the same color band in the hueAdjust, satAdjust and lumAdjust groups, so any
     * band added or reordered must change in all three groups, in set, in equals and in hashCode.
     */
    private float hueAdjust1 = 0.0f;//红

    private float hueAdjust2 = 0.0f;//橙

    private float hueAdjust3 = 0.0f;//黄

    private float hueAdjust4 = 0.0f;//绿

    private float hueAdjust5 = 0.0f;//青

    private float hueAdjust6 = 0.0f;//蓝

    private float hueAdjust7 = 0.0f;//紫

    private float hueAdjust8 = 0.0f;//洋红

    /**
     * Saturation offsets, numbered by band exactly as the hue group above.
     */
    private float satAdjust1 = 0.0f;//红

    private float satAdjust2 = 0.0f;//橙

    private float satAdjust3 = 0.0f;//黄

    private float satAdjust4 = 0.0f;//绿

    private float satAdjust5 = 0.0f;//青

    private float satAdjust6 = 0.0f;//蓝

    private float satAdjust7 = 0.0f;//紫

    private float satAdjust8 = 0.0f;//洋红

    /**
     * Luminance offsets, numbered by band the same way.
     */
    private float lumAdjust1 = 0.0f;//红

    private float lumAdjust2 = 0.0f;//橙

    private float lumAdjust3 = 0.0f;//黄

    private float lumAdjust4 = 0.0f;//绿

    private float lumAdjust5 = 0.0f;//青

    private float lumAdjust6 = 0.0f;//蓝

    private float lumAdjust7 = 0.0f;//紫

    private float lumAdjust8 = 0.0f;//洋红

    /**
     * Each getter returns and each setter stores the raw float with no range check, so any value,
     * NaN included, is accepted and later compared by equals.
     */
    public float getHueAdjust1() {
        return hueAdjust1;
    }

    public void setHueAdjust1(float hueAdjust1) {
        this.hueAdjust1 = hueAdjust1;
    }

    public float getHueAdjust2() {
        return hueAdjust2;
    }

    public void setHueAdjust2(float hueAdjust2) {
        this.hueAdjust2 = hueAdjust2;
    }

    public float getHueAdjust3() {
        return hueAdjust3;
    }

    public void setHueAdjust3(float hueAdjust3) {
        this.hueAdjust3 = hueAdjust3;
    }

    public float getHueAdjust4() {
        return hueAdjust4;
    }

    public void setHueAdjust4(float hueAdjust4) {
        this.hueAdjust4 = hueAdjust4;
    }

    public float getHueAdjust5() {
        return hueAdjust5;
    }

    public void setHueAdjust5(float hueAdjust5) {
        this.hueAdjust5 = hueAdjust5;
    }

    public float getHueAdjust6() {
        return hueAdjust6;
    }

    public void setHueAdjust6(float hueAdjust6) {
        this.hueAdjust6 = hueAdjust6;
    }

    public float getHueAdjust7() {
        return hueAdjust7;
    }

    public void setHueAdjust7(float hueAdjust7) {
        this.hueAdjust7 = hueAdjust7;
    }

    public float getHueAdjust8() {
        return hueAdjust8;
    }

    public void setHueAdjust8(float hueAdjust8) {
        this.hueAdjust8 = hueAdjust8;
    }

    public float getSatAdjust1() {
        return satAdjust1;
    }

    public void setSatAdjust1(float satAdjust1) {
        this.satAdjust1 = satAdjust1;
    }

    public float getSatAdjust2() {
        return satAdjust2;
    }

    public void setSatAdjust2(float satAdjust2) {
        this.satAdjust2 = satAdjust2;
    }

    public float getSatAdjust3() {
        return satAdjust3;
    }

    public void setSatAdjust3(float satAdjust3) {
        this.satAdjust3 = satAdjust3;
    }

    public float getSatAdjust4() {
        return satAdjust4;
    }

    public void setSatAdjust4(float satAdjust4) {
        this.satAdjust4 = satAdjust4;
    }

    public float getSatAdjust5() {
        return satAdjust5;
    }

    public void setSatAdjust5(float satAdjust5) {
        this.satAdjust5 = satAdjust5;
    }

    public float getSatAdjust6() {
        return satAdjust6;
    }

    public void setSatAdjust6(float satAdjust6) {
        this.satAdjust6 = satAdjust6;
    }

    public float getSatAdjust7() {
        return satAdjust7;
    }

    public void setSatAdjust7(float satAdjust7) {
        this.satAdjust7 = satAdjust7;
    }

    public float getSatAdjust8() {
        return satAdjust8;
    }

    public void setSatAdjust8(float satAdjust8) {
        this.satAdjust8 = satAdjust8;
    }

    public float getLumAdjust1() {
        return lumAdjust1;
    }

    public void setLumAdjust1(float lumAdjust1) {
        this.lumAdjust1 = lumAdjust1;
    }

    public float getLumAdjust2() {
        return lumAdjust2;
    }

    public void setLumAdjust2(float lumAdjust2) {
        this.lumAdjust2 = lumAdjust2;
    }

    public float getLumAdjust3() {
        return lumAdjust3;
    }

    public void setLumAdjust3(float lumAdjust3) {
        this.lumAdjust3 = lumAdjust3;
    }

    public float getLumAdjust4() {
        return lumAdjust4;
    }

    public void setLumAdjust4(float lumAdjust4) {
        this.lumAdjust4 = lumAdjust4;
    }

    public float getLumAdjust5() {
        return lumAdjust5;
    }

    public void setLumAdjust5(float lumAdjust5) {
        this.lumAdjust5 = lumAdjust5;
    }

    public float getLumAdjust6() {
        return lumAdjust6;
    }

    public void setLumAdjust6(float lumAdjust6) {
        this.lumAdjust6 = lumAdjust6;
    }

    public float getLumAdjust7() {
        return lumAdjust7;
    }

    public void setLumAdjust7(float lumAdjust7) {
        this.lumAdjust7 = lumAdjust7;
    }

    public float getLumAdjust8() {
        return lumAdjust8;
    }

    public void setLumAdjust8(float lumAdjust8) {
        this.lumAdjust8 = lumAdjust8;
    }

    /**
     * Copies all twenty-four values from params field by field. After a.set(b), a.equals(b) is
     * true and a.hashCode() equals b.hashCode(). Passing this instance leaves it unchanged, and
     * null throws NullPointerException on the first read.
     */
    public void set(HslParams params) {
        setHueAdjust1(params.hueAdjust1);
        setHueAdjust2(params.hueAdjust2);
        setHueAdjust3(params.hueAdjust3);
        setHueAdjust4(params.hueAdjust4);
        setHueAdjust5(params.hueAdjust5);
        setHueAdjust6(params.hueAdjust6);
        setHueAdjust7(params.hueAdjust7);
        setHueAdjust8(params.hueAdjust8);

        // Each setter touches only its own field, so the group order here has no effect on the
        // result.
        setSatAdjust1(params.satAdjust1);
        setSatAdjust2(params.satAdjust2);
        setSatAdjust3(params.satAdjust3);
        setSatAdjust4(params.satAdjust4);
        setSatAdjust5(params.satAdjust5);
        setSatAdjust6(params.satAdjust6);
        setSatAdjust7(params.satAdjust7);
        setSatAdjust8(params.satAdjust8);

        setLumAdjust1(params.lumAdjust1);
        setLumAdjust2(params.lumAdjust2);
        setLumAdjust3(params.lumAdjust3);
        setLumAdjust4(params.lumAdjust4);
        setLumAdjust5(params.lumAdjust5);
        setLumAdjust6(params.lumAdjust6);
        setLumAdjust7(params.lumAdjust7);
        setLumAdjust8(params.lumAdjust8);
    }

    /**
     * Overrides Object.equals, unlike the equals overloads in AdjustParams and CurveParams, so
     * collections and Objects.equals use it.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is equal without reading any field.
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain HslParams; null is always unequal.
        if (o == null || getClass() != o.getClass()) return false;
        HslParams hslParams = (HslParams) o;
        // Float.compare rather than == makes NaN equal to NaN and keeps 0.0 and -0.0 apart. For
        // example, lumAdjust3 of 0.0 against -0.0 gives false, which matches how hashCode treats
        // the same pair.
        return Float.compare(hslParams.hueAdjust1, hueAdjust1) == 0 &&
                Float.compare(hslParams.hueAdjust2, hueAdjust2) == 0 &&
                Float.compare(hslParams.hueAdjust3, hueAdjust3) == 0 &&
                Float.compare(hslParams.hueAdjust4, hueAdjust4) == 0 &&
                Float.compare(hslParams.hueAdjust5, hueAdjust5) == 0 &&
                Float.compare(hslParams.hueAdjust6, hueAdjust6) == 0 &&
                Float.compare(hslParams.hueAdjust7, hueAdjust7) == 0 &&
                Float.compare(hslParams.hueAdjust8, hueAdjust8) == 0 &&
                Float.compare(hslParams.satAdjust1, satAdjust1) == 0 &&
                Float.compare(hslParams.satAdjust2, satAdjust2) == 0 &&
                Float.compare(hslParams.satAdjust3, satAdjust3) == 0 &&
                Float.compare(hslParams.satAdjust4, satAdjust4) == 0 &&
                Float.compare(hslParams.satAdjust5, satAdjust5) == 0 &&
                Float.compare(hslParams.satAdjust6, satAdjust6) == 0 &&
                Float.compare(hslParams.satAdjust7, satAdjust7) == 0 &&
                Float.compare(hslParams.satAdjust8, satAdjust8) == 0 &&
                Float.compare(hslParams.lumAdjust1, lumAdjust1) == 0 &&
                Float.compare(hslParams.lumAdjust2, lumAdjust2) == 0 &&
                Float.compare(hslParams.lumAdjust3, lumAdjust3) == 0 &&
                Float.compare(hslParams.lumAdjust4, lumAdjust4) == 0 &&
                Float.compare(hslParams.lumAdjust5, lumAdjust5) == 0 &&
                Float.compare(hslParams.lumAdjust6, lumAdjust6) == 0 &&
                Float.compare(hslParams.lumAdjust7, lumAdjust7) == 0 &&
                Float.compare(hslParams.lumAdjust8, lumAdjust8) == 0;
    }

    /**
     * Stays consistent with equals: Objects.hash boxes each float, and Float.hashCode uses
     * floatToIntBits. Like Float.compare, that separates 0.0 from -0.0 and treats NaN values
     * alike.
     */
    @Override
    public int hashCode() {

        // Field order here changes only the hash value, not equality. Changing any field after an
        // instance is placed in a HashSet or used as a HashMap key changes its hash, so lookups
        // can no longer find it.
        return Objects.hash(hueAdjust1, hueAdjust2, hueAdjust3, hueAdjust4, hueAdjust5, hueAdjust6, hueAdjust7, hueAdjust8,
                satAdjust1, satAdjust2, satAdjust3, satAdjust4, satAdjust5, satAdjust6, satAdjust7, satAdjust8,
                lumAdjust1, lumAdjust2, lumAdjust3, lumAdjust4, lumAdjust5, lumAdjust6, lumAdjust7, lumAdjust8);
    }
}
