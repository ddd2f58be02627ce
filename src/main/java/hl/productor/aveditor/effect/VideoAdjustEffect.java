/*
 * Exposes nine image adjustments as named float values that can be keyframed: contrast, luminance,
 * saturation, sharpness, hue, temperature, highlight, shadows and vignette. Each adjustment has
 * the same three methods. The plain setter calls the timed one with -1 as the time; the timed
 * setter writes the value at a given time through setFloatValAtTime; the remover clears every
 * keyframe under that key.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

public class VideoAdjustEffect extends VideoEffect {
    public VideoAdjustEffect(long ndk) {
        super(ndk);
    }

    // Contrast
    public void setContrast(double contrast){
        // Shares the contrast key with the timed setter, so removeAllContrast clears values
        // written by either one.
        setContrastAtTime(contrast, -1);
    }

    public void setContrastAtTime(double contrast, long time_us) {
        setFloatValAtTime("contrast", contrast, time_us);
    }
    /**
     * Clears only the contrast keyframes; each of the other removeAll methods touches only its own
     * key.
     */
    public void removeAllContrast(){
        removeAllKeyframe("contrast");
    }


    // Luminance
    public void setLuminance(double luminance){
        setLuminanceAtTime(luminance, -1);
    }
    public void setLuminanceAtTime(double luminance, long time_us){
        setFloatValAtTime("luminance", luminance, time_us);
    }
    public void removeAllLuminance(){
        removeAllKeyframe("luminance");
    }

    // Saturation
    public void setSaturation(double saturation){
        setSaturationAtTime(saturation, -1);
    }
    public void setSaturationAtTime(double saturation, long time_us){
        setFloatValAtTime("saturation", saturation, time_us);
    }
    public void removeAllSaturation(){
        removeAllKeyframe("saturation");
    }

    // Sharpness
    public void setSharpness(double sharpness){
        setSharpnessAtTime(sharpness, -1);
    }
    public void setSharpnessAtTime(double sharpness, long time_us){
        setFloatValAtTime("sharpness", sharpness, time_us);
    }
    public void removeAllSharpness(){
        removeAllKeyframe("sharpness");
    }



    // Hue
    public void setHue(double hue){
        setHueAtTime(hue, -1);
    }
    public  void setHueAtTime(double hue, long time_us){
        setFloatValAtTime("hue", hue, time_us);
    }
    public void removeAllHue(){
        removeAllKeyframe("hue");
    }

    // Color temperature
    public void setTemperature(double temp){
        setTemperatureAtTime(temp, -1);
    }
    public void setTemperatureAtTime(double temp, long time_us){
        setFloatValAtTime("temperature", temp, time_us);
    }
    public void removeAllTemperature(){
        removeAllKeyframe("temperature");
    }

    // Highlight
    public void setHighlight(double highlight){
        setHighlightAtTime(highlight, -1);
    }
    public void setHighlightAtTime(double highlight, long time_us){
        setFloatValAtTime("highlight", highlight, time_us);
    }
    public void removeAllHighlight(){
        removeAllKeyframe("highlight");
    }

    // Shadows
    public void setShadows(double shadows){
        setShadowsAtTime(shadows, -1);
    }
    public void setShadowsAtTime(double shadows, long time_us){
        setFloatValAtTime("shadows", shadows, time_us);
    }
    public void removeAllShadows(){
        removeAllKeyframe("shadows");
    }


    // Vignette
    public void setVignette(double vignette){
        setVignetteAtTime(vignette, -1);
    }
    public void setVignetteAtTime(double vignette, long time_us){
        setFloatValAtTime("vignette", vignette, time_us);
    }
    public void removeAllVignette(){
        removeAllKeyframe("vignette");
    }
}
