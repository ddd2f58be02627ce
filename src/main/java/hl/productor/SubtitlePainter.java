/*
 * Measures and draws multi-line subtitle text, including emoji, onto an Android Canvas from one
 * set of style properties owned by the painter. getSubtitleSize builds a left-aligned TextPaint,
 * measures each line through the emoji helper and stores each line's width and the tallest line
 * bound in a SubtitleLayout. drawSubtitles places each line from that layout, first in an outline
 * pass when outline_width is positive and then in a fill pass, each with its own shader.
 * updateProperties copies fields into the painter's own properties object rather than keeping the
 * caller's object.
 */
package hl.productor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiSpan;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import hl.productor.aveditor.effect.subtitle.EmojiSubtitleHelper;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libgeneral.log.EnToolLog;

public class SubtitlePainter {
    public static final int MAXFONTSIZE = 200;
    public static final int OUTLINE_DEFAULT_FONTSIZE = 100;

    /**
     * Adds drawing to the emoji helper's per-run measuring, at the line position stored by
     * drawTextLine.
     */
    static class EmojiSubtitleDrawer extends EmojiSubtitleHelper {
        private Canvas mCanvas = null;
        private int mX = 0;
        private int mY = 0;
        private int mTop = 0;
        private int mBottom = 0;

        /**
         * The handle overrides receive no canvas or line position, so these fields are set first
         * and read by them during handleTextLine.
         */
        public void drawTextLine(
            EmojiSpanSet spans,
            TextPaint textPaint0,
            Canvas canvas,
            String text,
            int x,
            int baseline,
            int top,
            int bottom
        ) {
            mCanvas = canvas;
            mX = x;
            mY = baseline;
            mTop = top;
            mBottom = bottom;
            handleTextLine(spans, textPaint0, text);
        }

        protected int handleReplacement(
            int x0, TextPaint paint0, EmojiSpan replacement, CharSequence text, int start,
            int end
        ) {
            // The base call gives the run's width, which is returned so the next run's x0 advances
            // past this emoji.
            int width = super.handleReplacement(x0, paint0, replacement, text, start, end);
            // Draws the emoji at the line's x plus the running offset, between the line's top and
            // bottom with the given baseline.
            replacement.draw(mCanvas, text, start, end, mX + x0, mTop, mY, mBottom, paint0);
            return width;
        }

        protected int handleText(
            int x0,
            TextPaint paint0,
            CharSequence text,
            int start,
            int end
        ) {
            // Plain text runs are drawn at the baseline, offset by x0 in the same way as emoji
            // runs.
            int width = super.handleText(x0, paint0, text, start, end);
            mCanvas.drawText(text, start, end, mX + x0, mY, paint0);
            return width;
        }
    }

    public static class PainterProperties {
        public float fontSize = 50f;
        public String textFontType = "0";

        public Typeface typeface = Typeface.SANS_SERIF;
        public int outline_width = 0;  //黑边宽度，0表示不显示
        public int outline_color = 0xFF000000; //外部轮廓颜色
        public int mirrorType = 0;
        public int color = 0; //font color
        public boolean isBold = false;
        public boolean isShadow = false;
        public boolean isSkew = false;
        public int textAlpha = 255;
        public int textAlign = 0; //字幕对齐方式，1左对齐，2中间对齐，3右对齐
        public int startColor = 0; //渐变字起始颜色
        public int endColor = 0; //渐变字结束颜色
        public int mDirection = TextEntity.GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();//for gradients text
        public int outline_startColor = 0;//for outline start gradients color
        public int outline_endColor = 0;//for outline end gradients color
        public int outline_direction = TextEntity.GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();// for outline gradients direction
        public float spacing = 0f; //设置字间距
    
        /**
         * Typeface is copied by reference. Copying onto itself returns at once.
         */
        void cloneFrom(PainterProperties properties) {
            if (this == properties) return;
            fontSize = properties.fontSize;
            textFontType = properties.textFontType;
            typeface = properties.typeface;
            outline_width = properties.outline_width;  //黑边宽度，0表示不显示
            outline_color = properties.outline_color; //外部轮廓颜色
            mirrorType = properties.mirrorType;
            color = properties.color; //font color
            isBold = properties.isBold;
            isShadow = properties.isShadow;
            isSkew = properties.isSkew;
            textAlpha = properties.textAlpha;
            textAlign = properties.textAlign; //字幕对齐方式，1左对齐，2中间对齐，3右对齐
            startColor = properties.startColor;
            endColor = properties.endColor;
            mDirection = properties.mDirection;
            outline_startColor = properties.outline_startColor;
            outline_endColor = properties.outline_endColor;
            outline_direction = properties.outline_direction; // 渐变色边框字幕渐变方向
            spacing = properties.spacing; //设置字间距
        }
    
        /**
         * Maps 1 to LEFT, 2 to CENTER and 3 to RIGHT; 0 and any other value fall back to LEFT.
         */
        private Paint.Align align() {
            switch (textAlign) {
                case 1:
                    return Paint.Align.LEFT;
                case 3:
                    return Paint.Align.RIGHT;
                case 2:
                    return Paint.Align.CENTER;
                case 0:
                default:
                    return Paint.Align.LEFT;
            }
        }
    
        public TextPaint createTextPainter(boolean alignValid) {
            TextPaint textPaint;
            textPaint = new TextPaint();
    
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(typeface);
            textPaint.setAntiAlias(true);
    
            textPaint.setTextSize(fontSize);
            textPaint.setColor(color);
            if (alignValid) {
                textPaint.setTextAlign(align());
            } else {
                textPaint.setTextAlign(Paint.Align.LEFT);
            }
    
            textPaint.setFakeBoldText(isBold);
    
            if (isSkew) {
                // A negative skew slants glyphs to the right, giving a synthetic italic.
                textPaint.setTextSkewX(-0.25f);
            }
    
            if (isShadow) {
                // The shadow radius grows with font size: 50 gives 3 and 100 gives 6, in a
                // half-transparent black centred under the glyphs.
                float fontSizeScaleShadow = fontSize / 50 * 3;
                textPaint.setShadowLayer(fontSizeScaleShadow, 0, 0, Color.parseColor("#7f000000"));
            }
    
            // Comes after setColor because setColor also replaces the alpha with the colour's own
            // alpha channel.
            textPaint.setAlpha(textAlpha);
    
            // setLetterSpacing exists only from API 21 and takes a value in ems, so on older
            // devices spacing is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textPaint.setLetterSpacing(spacing);
            }
    
            return textPaint;
        }
    }

    public PainterProperties properties  = new PainterProperties();


    public int getTextAlign() {
        return properties.textAlign;
    }

    public int getMirrorType(){
        return properties.mirrorType;
    }

    public SubtitleLayout getSubtitleSize(String[] subTextArray) {
        return getSubtitleSize(subTextArray, false);
    }

    public SubtitleLayout getSubtitleSize(String[] subTextArray, boolean align) {
        EmojiSubtitleHelper.EmojiSpanSet spans = new EmojiSubtitleHelper.EmojiSpanSet();
        EmojiSubtitleHelper emojiSubtitleHelper = new EmojiSubtitleHelper();
        TextPaint textPaint;
        // Always measures with LEFT alignment, so each line's bounds start near x = 0 and
        // bounds.right can be used as the width.
        textPaint = properties.createTextPainter(false);
    
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
    
        SubtitleLayout subtitleLayout = new SubtitleLayout(subTextArray.length, fontMetricsInt, 0, properties.fontSize);
        float maxlineHeight = 0;
        Rect[] rectifyText = new Rect[subTextArray.length+1];
        for (int i = 0; i < subTextArray.length; i++) {
            // One span set is reused for every line and recycled only after the last one.
            Rect textBounds = emojiSubtitleHelper.getTextBound(spans, textPaint, subTextArray[i]);
            // bounds.top is negative above the baseline, so for a baseline at 60, descent 12 and
            // top -50 the line needs 60 + 12 + 50 = 122.
            float extLineHeight = subtitleLayout.getLineBaselineY(i) + fontMetricsInt.descent - textBounds.top;
            maxlineHeight = Math.max(maxlineHeight, extLineHeight);
            rectifyText[i] = textBounds;
        }
        // Adding 1 before the int cast keeps a fractional height from being cut below the measured
        // value.
        subtitleLayout.setMaxLineBoundHeight((int) (maxlineHeight + 1));
    
        for (int i = 0; i < subTextArray.length; i++) {
            // A line is never given less than 32 pixels, so an empty or very short line still has
            // some width.
            float maxlineWidth = Math.max(rectifyText[i].right, 32);
            subtitleLayout.setLineWidth(i, (int) maxlineWidth);
        }
        spans.recycle();
    
        // Alignment is applied to the layout only on request; the measuring paint stays
        // left-aligned either way.
        if (align) {
            subtitleLayout.setAligin(properties.textAlign);
        }
    
        return subtitleLayout;
    }

    public void drawSubtitles(String[] subTextArray, SubtitleLayout subtitleLayout, Canvas canvas, float dx) {
        EmojiSubtitleHelper.EmojiSpanSet spans = new EmojiSubtitleHelper.EmojiSpanSet();
        EmojiSubtitleDrawer emojiSubtitleDrawer = new EmojiSubtitleDrawer();
        TextPaint textPaint = properties.createTextPainter(false);
        // Text rectangle is the layout inset by its padding on every side; both shaders are sized
        // from it.
        RectF rectTextSrc = new RectF(subtitleLayout.getPadding(), subtitleLayout.getPadding(),
                subtitleLayout.getSubtitleWidth() - subtitleLayout.getPadding(),
                subtitleLayout.getSubtitleHeight() - subtitleLayout.getPadding());
        // Shifts drawing left by dx; the translation is not undone before returning.
        canvas.translate(-dx, 0);
        if (properties.outline_width > 0) {// draw outline text
            textPaint.setStrokeWidth(properties.outline_width);
            // FILL_AND_STROKE widens each glyph by the stroke, so the later fill pass drawn on top
            // leaves only the outer ring showing.
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(properties.outline_color);
            // Alpha is set again because setColor just replaced it with the outline colour's
            // alpha.
            textPaint.setAlpha(properties.textAlpha);
        
            setTextBorderGradients(textPaint, rectTextSrc);
        
            for (int i = 0; i < subTextArray.length; i++) {
                emojiSubtitleDrawer.drawTextLine(spans,
                        textPaint,
                        canvas,
                        subTextArray[i],
                        subtitleLayout.getLineXWithPadding(i),
                        subtitleLayout.getLineBaselineY(i),
                        subtitleLayout.getLineYWithPadding(i),
                        subtitleLayout.getLineYWithPadding(i) + subtitleLayout.getLineHeightWithoutPadding(i));
            }
            // Resets the paint to a plain fill so the second pass draws glyph interiors; the
            // outline shader is replaced below.
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(properties.color);
            textPaint.setAlpha(properties.textAlpha);
        }
    
        setTextGradients(textPaint, rectTextSrc);
    
        // draw  fill text
        for (int i = 0; i < subTextArray.length; i++) {
            emojiSubtitleDrawer.drawTextLine(spans,
                    textPaint,
                    canvas,
                    subTextArray[i] ,
                    subtitleLayout.getLineXWithPadding(i),
                    subtitleLayout.getLineBaselineY(i),
                    subtitleLayout.getLineYWithPadding(i),
                    subtitleLayout.getLineYWithPadding(i) + subtitleLayout.getLineHeightWithoutPadding(i));
        }
    
        spans.recycle();
    }

    private void setTextGradients(TextPaint textPaint, RectF rectTextSrc) {
        LinearGradient mLinearGradient;
    
        // A colour of 0 is fully transparent and is treated as unset; a two-colour gradient is
        // used only when both ends are set and the solid colour is not.
        if (properties.startColor != 0
                && properties.endColor != 0
                && properties.color == 0) {
        
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"painter", "setTextGradients:1"});
            // The gradient runs diagonally from the rectangle's top-left to its bottom-right
            // corner and is clamped beyond them.
            mLinearGradient = new LinearGradient(rectTextSrc.left, rectTextSrc.top, rectTextSrc.right,
                    rectTextSrc.bottom,
                    new int[]{properties.startColor, properties.endColor},
                    null, Shader.TileMode.CLAMP);
        } else if (properties.startColor == 0
                && properties.endColor == 0
                && properties.color != 0) {
        
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"painter", "setTextGradients:2"});
            // A shader overrides the paint colour, so a solid colour is drawn as a gradient whose
            // two stops are the same colour.
            mLinearGradient = new LinearGradient(rectTextSrc.left, rectTextSrc.top, rectTextSrc.right,
                    rectTextSrc.bottom,
                    new int[]{properties.color, properties.color},
                    null, Shader.TileMode.CLAMP);
        } else {
            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"painter", "setTextGradients:3"});
            mLinearGradient = new LinearGradient(rectTextSrc.left, rectTextSrc.top, rectTextSrc.right,
                    rectTextSrc.bottom,
                    new int[]{properties.color, properties.color},
                    null, Shader.TileMode.CLAMP);
        }
    
    
        textPaint.setShader(mLinearGradient);
    }

    private void setTextBorderGradients(TextPaint textPaint, RectF rectTextSrc) {
       LinearGradient mLinearGradient;

       // Chooses the outline shader by the same rule as the fill: two colours only when both ends
       // are set and outline_color is 0.
       if (properties.outline_startColor != 0
               && properties.outline_endColor != 0
               && properties.outline_color == 0) {// 双色渐变描边
           // The end point is right + left and bottom + top, which undoes the padding inset: width
           // 400 and padding 10 give 390 + 10 = 400, so the gradient spans the full layout from
           // its origin.
           mLinearGradient = new LinearGradient(0, 0,
                   rectTextSrc.right + rectTextSrc.left, rectTextSrc.bottom + rectTextSrc.top,
                   new int[]{properties.outline_startColor, properties.outline_endColor},
                   null, Shader.TileMode.CLAMP);
           textPaint.setShader(mLinearGradient);
       } else if (properties.outline_startColor == 0
               && properties.outline_endColor == 0
               && properties.outline_color != 0) {// 无渐变，描边为单色
           mLinearGradient = new LinearGradient(0, 0,
                   rectTextSrc.right + rectTextSrc.left, rectTextSrc.bottom + rectTextSrc.top,
                   new int[]{properties.outline_color, properties.outline_color},
                   null, Shader.TileMode.CLAMP);
           textPaint.setShader(mLinearGradient);
       } else {
           mLinearGradient = new LinearGradient(0, 0,
                   rectTextSrc.right + rectTextSrc.left, rectTextSrc.bottom + rectTextSrc.top,
                   new int[]{properties.outline_color, properties.outline_color},
                   null, Shader.TileMode.CLAMP);
           textPaint.setShader(mLinearGradient);
       }
   }

    /**
     * Fields are copied, so later changes to the argument do not reach this painter.
     */
    public void updateProperties(PainterProperties properties) {
        this.properties.cloneFrom(properties);
    }
}
