/*
 * Splits subtitle text into lines, measures each line with the emoji-aware helper, stacks the
 * lines and aligns them, then renders them into an ARGB bitmap. getLinelayout builds layout, fmi
 * and paint once and keeps them; setText and reCalculateLayout clear that cache so the next call
 * rebuilds it, and drawText calls it before drawing. drawText only draws after setCanvasSize has
 * created a bitmap of positive size. drawUnicode instead renders the outline of one code point
 * into a new bitmap and returns its metrics scaled by font size. resetEnv recycles the bitmap and
 * drops the paint, path and character attributes.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiSpan;

public class TextPainter {
    String[] text;
    TextPainterAttribute attributes;

    Bitmap bitmap = null;
    TextPaintLineLayout[] layout = null;


    Paint.FontMetricsInt fmi = null;

    TextPaint paint;

    FontCharAttr charAttr = null;
    Path path =null;

    public TextPainter(Object attributes){
        this.attributes = (TextPainterAttribute)attributes;
    }

    /**
     * Clamps alpha to 0..255, puts it in the top byte and keeps the low 24 bits of baseColor; e.g.
     * alpha 300 gives 0xff000000 plus the RGB. Addition acts as OR because the masked RGB never
     * reaches the alpha byte.
     */
    public static int getColorWithAlpha(int alpha, int baseColor) {
        int a = Math.min(255, Math.max(0, alpha)) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }
    public float getLayoutWidth(){
        float layoutWidth = 0;
        if (layout != null) {
            for (int i = 0; i < layout.length; i++) {
                layoutWidth = Math.max(layoutWidth, layout[i].getLineWidth());
            }
        }
        return layoutWidth;
    }
    /**
     * Measures from the first line's top (baseline plus its negative ascent) to the last line's
     * bottom; e.g. baselines 0 and 100, ascent -40, descent 12 give 152.
     */
    public float getLayoutHeight(){
        float layoutHeight = 0;
        if (layout != null) {
            TextPaintLineLayout fl = layout[0];
            TextPaintLineLayout bl = layout[layout.length - 1];
            layoutHeight = Math.abs(fl.linePosition.y - bl.linePosition.y) + Math.abs(fl.ascent) + Math.abs(bl.descent);
        }
        return layoutHeight;
    }

    /**
     * For x this returns the smallest line offset, which is the block's left edge. For y it
     * returns the first line's top, its baseline plus its non-positive ascent.
     */
    float getLayoutPosition(boolean xdir){
        if (layout == null) return 0;
        if (xdir) {
            double x = Double.MAX_VALUE;
            for (int i = 0; i < layout.length; i++) {
                x = Math.min(x, layout[i].linePosition.x);
            }
            return (float) x;
        }else{
            return  layout[0].ascent + layout[0].linePosition.y;
        }
    }

    public void setText(String s){
        // String.split drops trailing empty strings, so "a\n\n" yields a single line.
        text = s.split("\n");
        layout = null;
    }


    /**
     * Dropping paint as well means font or size changes are read again through createTextPainter.
     */
    public void reCalculateLayout(){
        layout = null;
        fmi = null;
        paint = null;

        getLinelayout();
    }
    /**
     * Runs three passes: measure every line, stack the baselines, then shift lines for right or
     * center alignment. If the array is already cached it is returned unchanged.
     */
    public Object[] getLinelayout(){
        if (layout == null && text.length > 0) {
            if (paint == null) {
                paint = attributes.createTextPainter(true);
            }

            layout = new TextPaintLineLayout[text.length];

            fmi = paint.getFontMetricsInt();

            EmojiSubtitleHelper.EmojiSpanSet spanSet = new EmojiSubtitleHelper.EmojiSpanSet();
            EmojiSubtitleHelper sh = new EmojiSubtitleHelper();

            float layoutWidth = 0;
            int validLines = 0;
            float validTotalHeight = 0;

            for (int i = 0; i < text.length; i++) {
                Rect lineBound = sh.getTextBound(spanSet, paint, text[i]);
                layout[i] = new TextPaintLineLayout();
                // A bound at most 1px tall, such as a blank line, marks the line empty; its height
                // is filled in later from the average.
                layout[i].emptyLine = lineBound.height() <= 1;
                layout[i].linePosition.x = 0;  //set line position
                // When ink starts left of the origin, the full bound width is used. Otherwise
                // width runs from the origin to the right edge; e.g. left 5 and right 105 give
                // 105.
                if (lineBound.left < 0) {
                    layout[i].lineWidth = lineBound.width();
                }else{
                    layout[i].lineWidth = lineBound.right;
                }

                // x is still 0 here, so this is simply the widest line width.
                layoutWidth = Math.max(layoutWidth, layout[i].getLineWidth());

                layout[i].leading = fmi.leading;

                if (!layout[i].emptyLine) {
                    float hbias = 0.15f;
                    // Pads the ink top upward by 15% (at least 1px) but never past the font
                    // ascent. Both values are negative, so max keeps the smaller magnitude; e.g.
                    // top -20 with fmi.ascent -46 gives -23, and top -40 gives -46.
                    layout[i].ascent = Math.max(lineBound.top + Math.min(-1, hbias * lineBound.top), fmi.ascent);
                    // Pads the bottom the same way, capped by the font descent; e.g. bottom 10
                    // with fmi.descent 12 gives 11.5.
                    layout[i].descent = Math.min(lineBound.bottom + Math.max(1, hbias * lineBound.bottom), fmi.descent);
                    validTotalHeight += layout[i].getLineHeight();
                    validLines++;
                }
            }
            spanSet.recycle();

            // Falls back to the full font height when every line is empty, so blank-only text
            // still gets spacing.
            float validAvageHeight = Math.abs(fmi.ascent) + Math.abs(fmi.descent) + Math.abs(fmi.leading);
            if (validLines > 0) {
                validAvageHeight = validTotalHeight / validLines;
            }

            //set line position
            float ypos = 0;
            for (int i = 0; i < text.length; i++) {
                // Baselines accumulate from 0, each sitting one full height of the line above
                // below the previous one; e.g. heights 50 and 60 give baselines 0, 50 and 110.
                layout[i].linePosition.y = ypos;
                if (layout[i].emptyLine) {
                    ypos += validAvageHeight;
                    // An empty line gets a symmetric ascent and descent from the average height
                    // minus leading; e.g. average 60 and leading 4 give descent 28 and ascent -28.
                    layout[i].descent = Math.abs(validAvageHeight - Math.abs(fmi.leading)) / 2;
                    layout[i].ascent = -layout[i].descent;
                }else {
                    ypos += layout[i].getLineHeight();
                }
            }


            if (attributes.align != TextPainterAttribute.kTextAlignNormal &&
                    attributes.align != TextPainterAttribute.kTextAlignLeft) {
                //adjust line position
                for (int i = 0; i < layout.length; i++) {
                    layout[i].linePosition.x = layoutWidth - layout[i].getLineWidth();
                    if (attributes.align == TextPainterAttribute.kTextAlignCenter) {
                        layout[i].linePosition.x = layout[i].linePosition.x / 2;
                    }
                }
            }
        }
        return layout;
    }

    public void setCanvasSize(int w,int h){
        // The bitmap is reallocated only when the size changes. A non-positive size leaves it
        // null, and drawText then draws nothing.
        if (bitmap ==null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = null;
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
        }
    }
    public void drawText(double xofffset,double yoffset){
        getLinelayout();
        if (bitmap != null) {
            if (paint == null) paint = attributes.createTextPainter(true);

            Canvas canvas = new Canvas(bitmap);
            // Clears the previous frame to fully transparent before drawing again.
            canvas.drawColor(0,PorterDuff.Mode.CLEAR);

            EmojiSubtitleHelper.EmojiSpanSet spanSet = new EmojiSubtitleHelper.EmojiSpanSet();
            EmojiSubtitleDrawer sh = new EmojiSubtitleDrawer();

            RectF totalBound = new RectF(0,0,getLayoutWidth(),getLayoutHeight());
            totalBound.offsetTo(getLayoutPosition(true),getLayoutPosition(false));

            // Maps the block's top-left (smallest x, first line's top) to the given offset. This
            // works because line coordinates are relative to the first baseline, and that top is
            // negative.
            canvas.translate((float)xofffset - totalBound.left,(float)yoffset - totalBound.top);

            //draw border
            if (attributes.strokeWidth > 0) {
                // The outline pass runs first, so the fill drawn afterwards covers the inner half
                // of the stroke.
                attributes.applyStrokeAttr( paint, true);

                attributes.applyGradients(paint, true,totalBound,(float)xofffset,(float)yoffset);

                for (int i = 0; i < text.length; i++) {
                    // Emoji spans get top and bottom from the font metrics, not from the per-line
                    // padded ascent and descent.
                    sh.drawTextLine(spanSet,paint,canvas,text[i],
                            (int)layout[i].linePosition.x,(int)layout[i].linePosition.y,
                            (int)(layout[i].linePosition.y - Math.abs(fmi.ascent)),
                            (int)(layout[i].linePosition.y + Math.abs(fmi.descent)));
                }
            }

            // Switches the shared paint back to fill style with the text color and the text
            // gradient, or no shader.
            attributes.applyStrokeAttr( paint, false);
            attributes.applyGradients(paint, false,totalBound,(float)xofffset,(float)yoffset);

            //draw text
            for (int i = 0; i < text.length; i++) {
                sh.drawTextLine(spanSet,paint,canvas,text[i],
                        (int)layout[i].linePosition.x,(int)layout[i].linePosition.y,
                        (int)(layout[i].linePosition.y - Math.abs(fmi.ascent)),
                        (int)(layout[i].linePosition.y + Math.abs(fmi.descent)));
            }

            spanSet.recycle();
        }
    }

    /**
     * Reuses the helper's walk over a line. The overrides draw each plain run or emoji span at the
     * stored line origin plus the x advance they are given.
     */
    static class EmojiSubtitleDrawer extends EmojiSubtitleHelper {
        private Canvas mCanvas = null;

        private int mX = 0;
        private int mY = 0;

        private int mTop = 0;
        private int mBottom = 0;

        /**
         * These fields must be set before handleTextLine, because the overrides read them during
         * the walk.
         */
        public void drawTextLine(EmojiSpanSet spans,TextPaint paint,Canvas canvas, String line,int x,int y,int top,int bottom){
            mCanvas = canvas;
            mX = x;
            mY = y;
            mTop = top;
            mBottom = bottom;
            handleTextLine(spans,paint,line);
        }

        @Override
        protected int handleReplacement(int x, TextPaint paint, EmojiSpan span, CharSequence text, int spanStart, int spanEnd) {
            // Returns the width measured by the base implementation unchanged, so the drawing
            // advance matches the measuring advance.
            int width = super.handleReplacement(x, paint, span, text, spanStart, spanEnd);
            span.draw(mCanvas,text,spanStart,spanEnd,mX + x,mTop,mY,mBottom,paint);
            return width;
        }

        @Override
        protected int handleText(int x, TextPaint paint, CharSequence text, int spanStart, int spanEnd) {
            int width = super.handleText(x, paint, text, spanStart, spanEnd);
            mCanvas.drawText(text, spanStart, spanEnd, mX + x, mY, paint);
            return width;
        }
    }

    /**
     * Builds a string from one code point, so a supplementary character becomes a surrogate pair.
     */
    private static String ChartoString(int c) {
        int[] ii = new int[1];
        ii[0] = c;
        return new String(ii,0,1);
    }

    /**
     * Renders the glyph outline into a new bitmap: its size is the path bounds plus a 20px margin
     * on each side, made even and at least 2. On an exception the trace is printed and the
     * previous charAttr is returned, which may be null.
     */
    public Object drawUnicode(int unicode,double xofffset,double yoffset){
        try{
            if (paint == null) {
                paint = attributes.createTextPainter(true);
            }

            if(path == null){
                path = new Path();
            }

            String s = ChartoString(unicode);
            // Two slots leave room for the widths of both chars of a surrogate pair.
            float[] advanceX = new float[2];
            paint.getTextWidths(s,0,s.length(),advanceX);
            paint.getTextPath(s,0,s.length(),0,0,path);

            RectF box = new RectF(100,100,100,100);
            path.computeBounds(box, true);

            box.left -=20;
            box.top -=20;
            box.bottom+=20;
            box.right+= 20;

            int waddb  = (int)Math.floor(box.width());
            // Rounds down to an even size of at least 2; e.g. 57.8 becomes 56.
            waddb = Math.max(waddb - waddb%2,2);
            int haddb  = (int)Math.floor(box.height());
            haddb  = Math.max(haddb - haddb%2,2);
            bitmap = Bitmap.createBitmap(waddb,haddb, Bitmap.Config.ARGB_8888);

            //position to 0/0
            Matrix matrixpath = new Matrix();
            matrixpath.setScale(1,-1);
            // The pre-translate runs first and moves the box's left-bottom corner to 0,0, then the
            // flip sends the box top to y equals height, giving a bottom-up image.
            matrixpath.preTranslate(-box.left,-box.bottom);
            path.transform(matrixpath);

            // The background is opaque black. The fill below uses white with the text color's w as
            // its alpha, while the stroke pass uses the stroke color.
            bitmap.eraseColor(0xff000000);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((float)xofffset,(float)yoffset);

            //draw border
            if (attributes.strokeWidth > 0) {
                attributes.applyStrokeAttr( paint, true);
                canvas.drawPath(path,paint);
            }

            attributes.applyStrokeAttr( paint, false);
            paint.setColor(getColorWithAlpha((int)(attributes.textColor.w * 255),0xffffffff));
            canvas.drawPath(path,paint);

            if(charAttr == null) charAttr = new FontCharAttr();
            // Metrics are divided by fontSize so they are expressed in font-size units; e.g.
            // box.left -25 at size 100 gives origin.x 0.25.
            float invFontSize = 1.0f/attributes.fontSize;
            charAttr.origin.x = -box.left *invFontSize;
            charAttr.origin.y = -box.bottom *invFontSize;
            charAttr.size.x = box.width()*invFontSize;
            charAttr.size.y = box.height()*invFontSize;
            charAttr.advance.x = advanceX[0] *invFontSize;
            charAttr.advance.y = 1.0f;
        }catch(Exception e){
            e.printStackTrace();
        }

        return charAttr;
    }


    public Object getBitmap(){
        return bitmap;
    }

    /**
     * text, layout and fmi survive a reset, and drawing recreates the paint on demand.
     */
    public void resetEnv(){
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        paint = null;
        path = null;
        charAttr = null;
    }

}
