/*
 * Holds subtitle text style: font, size, bold, slant, colors, gradients, letter spacing, stroke,
 * shadow and alignment. The style is filled through onSet*Attr overrides keyed by byte attribute
 * ids. createTextPainter builds a TextPaint from it, and applyStrokeAttr and applyGradients then
 * switch that same paint between the outline pass and the fill pass. Typefaces come from a static
 * name-to-Typeface map shared by all instances, with a sans-serif fallback.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec4;

import java.util.LinkedHashMap;

public class TextPainterAttribute extends NdkAttributeSetter {
    public static final int kTextAlignNormal = 0;
    public static final int kTextAlignLeft = 1;
    public static final int kTextAlignCenter = 2;
    public static final int kTextAlignRight = 3;

    /**
     * Shared by every instance and replaced whole by setFontTypeFaceMap; a null map is handled by
     * getTypeFace.
     */
    public static LinkedHashMap<String, Typeface> fontTypeFaceMap = new LinkedHashMap<String, Typeface>();

    final private static byte kAttrFontName = 0;
    final private static byte kAttrFontSize = 1;
    final private static byte kAttrBold = 2;
    final private static byte kAttrItalic = 3;
    final private static byte kAttrTextColor = 4;
    final private static byte kAttrTextGradientColor = 5;
    final private static byte kAttrKern = 6;
    final private static byte kAttrStrokeWidth = 7;
    final private static byte kAttrStrokeColor = 8;
    final private static byte kAttrStrokeGradientColor = 9;
    final private static byte kAttrShadowBlurRadius = 10;
    final private static byte kAttrShadowOffset = 11;
    final private static byte kAttrShadowColor = 12;
    final private static byte kAttrAlign = 13;

    /**
     * The name is looked up in fontTypeFaceMap, and an unknown name falls back to sans serif.
     */
    public String fontName = "0";
    public float fontSize = 0;
    public boolean bold = false;
    public boolean italic = false;

    public Vec4 textColor = new Vec4(0,0,0,1);

    public TextGradientColor textGradientColor = null;

    public float kern = 0;

    public float strokeWidth = 0;
    public Vec4 strokeColor= new Vec4(0,0,0,0);
    public TextGradientColor strokeGradientColor = null;


    public float shadowBlurRadius = 0;
    public Vec2 shadowOffset= new Vec2(0,0);
    public Vec4 shadowColor= new Vec4(0,0,0,0);

    public int align = 0;

    public static void setFontTypeFaceMap(LinkedHashMap<String,Typeface> map){
        fontTypeFaceMap = map;
    }

    public static Typeface getTypeFace(String typeFace){
        Typeface type = null;
        if(fontTypeFaceMap != null){
            type = fontTypeFaceMap.get(typeFace);
        }
        if(type == null) type = Typeface.SANS_SERIF;
        return type;
    }

    /**
     * normal, left and any unknown value all map to LEFT.
     */
    private Paint.Align getPaintAlign(){
        switch(align){
            default:
            case kTextAlignLeft: return Paint.Align.LEFT;
            case kTextAlignCenter: return Paint.Align.CENTER;
            case kTextAlignRight: return Paint.Align.RIGHT;
        }
    }

    /**
     * Text size is never below 50 regardless of fontSize. Italic is a -0.25 skew, and letter
     * spacing is only applied from API 21.
     */
    public TextPaint createTextPainter(boolean drawStroke){
        TextPaint paint = new TextPaint();

        paint.setAntiAlias(true);
        paint.setTypeface(getTypeFace(fontName));
        paint.setTextSize(Math.max(50,fontSize));
        paint.setFakeBoldText(bold);
        paint.setTextSkewX(italic ? -0.25f : 0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(kern);
        }

        // Sets the style, color and shadow for the requested pass on the new paint.
        applyStrokeAttr(paint,drawStroke);

        return paint;
    }

    /**
     * The blur radius scales with font size; e.g. fontSize 40 and shadowBlurRadius 0.1 give 4,
     * while offsets are used unscaled.
     */
    private void applyShadow(TextPaint paint,boolean valid){
        if(valid && shadowBlurRadius > 0){
            float radiusb = fontSize * shadowBlurRadius;
            paint.setShadowLayer(radiusb,shadowOffset.x,shadowOffset.y,shadowColor.argb());
        }else{
            paint.clearShadowLayer();
        }
    }

    /**
     * The stroke pass uses FILL_AND_STROKE with the stroke color and the shadow. The fill pass
     * uses FILL with the text color and gets the shadow only when there is no stroke width or the
     * stroke color is transparent, so a visible outline does not get a second shadow from the
     * fill.
     */
    public void applyStrokeAttr(TextPaint paint,boolean drawStroke){
        boolean validStroke = drawStroke && strokeWidth > 0;
        paint.setStrokeWidth(validStroke ? strokeWidth : 0);

        paint.setStyle(validStroke? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);

        paint.setColor((validStroke ? strokeColor : textColor).argb());

        if(validStroke) applyShadow(paint,true);
        else applyShadow(paint,strokeWidth <= 0 || strokeColor.transparent()) ;
    }

    /**
     * Picks the gradient that matches the pass, otherwise clears the shader so the previous pass's
     * gradient does not carry over.
     */
    public void applyGradients(TextPaint paint,boolean stroke,RectF totalBound,float xoffset,float yoffset){
        boolean validStroke = stroke && strokeWidth > 0;
        if (validStroke && strokeGradientColor != null) {
            strokeGradientColor.applyGradientColor(paint,totalBound,xoffset,yoffset);
        }else if(!validStroke && textGradientColor != null){
            textGradientColor.applyGradientColor(paint,totalBound,xoffset,yoffset);
        }else{
            paint.setShader(null);
        }
    }

    /**
     * Creates the gradient on first request so the caller can fill it in; onResetAttr drops it
     * again.
     */
    public Object  getGradientColor(boolean stroke){
        if(stroke){
            if(strokeGradientColor == null) strokeGradientColor = new TextGradientColor();
            return strokeGradientColor;
        }else{
            if(textGradientColor == null) textGradientColor = new TextGradientColor();
            return textGradientColor;
        }
    }

    /**
     * Only the two gradient ids can be reset; all other ids are ignored.
     */
    @Override
    protected void onResetAttr(int attr) {
        switch(attr){
            case kAttrStrokeGradientColor : strokeGradientColor = null; break;
            case kAttrTextGradientColor: textGradientColor = null; break;
            default : break;
        }
    }

    @Override
    protected void onSetStringAttr(int attr, String value) {
        switch(attr){
            case kAttrFontName :fontName = value; break;
            default :break;
        }
    }

    @Override
    protected void onSetFloatAttr(int attr, double value) {
        switch(attr){
            case kAttrFontSize: fontSize = (float)value; break;
            case kAttrKern: kern = (float)value; break;
            case kAttrStrokeWidth: strokeWidth = (float)value; break;
            case kAttrShadowBlurRadius: shadowBlurRadius = (float)value; break;
            default:
                break;
        }
    }

    @Override
    protected void onSetIntAttr(int attr, long value) {
        switch(attr){
            case kAttrBold : bold = (value != 0); break;
            case kAttrItalic:   italic = (value != 0); break;
            // Stored as given. In getLinelayout any value other than normal, left or center is
            // laid out right-aligned.
            case kAttrAlign: align = (int)value; break;
            default: break;
        }
    }

    @Override
    protected void onSetVec2Attr(int attr, double x, double y) {
        switch (attr){
            case kAttrShadowOffset:shadowOffset.set((float)x,(float)y);break;
            default: break;
        }
    }

    @Override
    protected void onSetVec4Attr(int attr, double r, double g, double b, double a) {
        switch(attr){
            // Color components are narrowed from double to float as they are stored.
            case kAttrTextColor: textColor.set((float)r,(float)g,(float)b,(float)a); break;
            case kAttrStrokeColor: strokeColor.set((float)r,(float)g,(float)b,(float)a); break;
            case kAttrShadowColor: shadowColor.set((float)r,(float)g,(float)b,(float)a); break;
            default: break;
        }
    }
}
