/*
 * Renders text titles into transparent ARGB_8888 PNG files on disk, and adds small bitmap helpers
 * for sampled decoding, PNG byte encoding, copying and saving. Each of the three text renderers
 * follows the same path: it builds a file name by hashing its inputs, draws onto a Canvas,
 * compresses to PNG and stores the result path back on the entity it was given. The subtitle and
 * pip renderers pick a base font size from a width tier, then shrink it in a loop until a
 * StaticLayout fits the bitmap height. The subtitle renderer can draw an outline pass and then a
 * fill pass on the same canvas, each shaded by a LinearGradient from setTextBorderGradients or
 * setTextGradients, whose end points come from getGradientPoints. Each renderer returns false when
 * an exception is caught, and closes its stream and recycles its bitmaps in finally.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.FxTextEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectTextEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.TextManagerKt;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;
import com.obsavel.libgeneral.EnToolDevice;
import com.obsavel.libgeneral.EnToolScreen;
import com.obsavel.libgeneral.encrypt.EnToolMd5;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ljh.opengl.command.GLFont;

public class BitMapUtils {


    /**
     * 根据主题特效的标题文字生成图片
     */
    public static boolean getThemeClipBitMap(String trimmedPathString,
                                             FxThemeU3DEffectEntity effectTextEntity) {
        // Stays true unless an exception is caught, so an empty title also returns true.
        boolean flag = true;
        Bitmap bitmapF = null;
        FileOutputStream fFos = null;
        try {
            // Stays empty when the title is empty, so textPath is set to an empty string in that
            // case.
            String forgroundPath = "";
            if (!(TextUtils.isEmpty(effectTextEntity.textTitle))) {
                // 根据字幕配置转换成图片
                String Path = trimmedPathString + EnFileManager.U3D_TEXT_PIC_PATH;
                FileUtil.mkdirs(Path);
                // The name hashes the effect path, the app version name, the title and a literal
                // "B", so an existing PNG is reused for the same inputs and a new one is drawn
                // after a title or version change.
                forgroundPath = Path
                        + EnToolMd5.INSTANCE
                        .hashEncode16(effectTextEntity.u3dEffectPath + EnToolDevice.INSTANCE
                        .getVersionName(
                        ContextUtilKt.appContext) + effectTextEntity.textTitle + "B")
                        + ".png";
                // Drawing is skipped when the file already exists; textPath is still set below.
                if (!FileUtil.isFile(forgroundPath)) {
                    // Measured at size 50 to match the paint size set below; wh[1] is used as the
                    // height.
                    int wh[] = GLFont.getTextWidthHeightNew(effectTextEntity.textTitle, 50, null);
                    // Width is height divided by textWhRatio, so the ratio is height over width;
                    // e.g. height 60 and ratio 0.25 gives a 240 px wide bitmap.
                    int boundWidth = Math.round(
                            wh[1] / effectTextEntity.textWhRatio);
                    int boundHeight = wh[1];
                    bitmapF = Bitmap
                            .createBitmap(boundWidth, boundHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapF);
                    canvas.drawColor(Color.TRANSPARENT);

                    Paint paint = new Paint();
                    // 定义画笔样式(填充)
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(effectTextEntity.textColor);
                    paint.setTextSize(50);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setAntiAlias(true);
                    paint
                            .setTypeface(Typeface.createFromAsset(ContextUtilKt.appContext
                                    .getAssets(), "font/Roboto-Black.ttf"));

                    // With Align.CENTER, x is the horizontal center; y is the baseline, placed 15
                    // px below the vertical middle.
                    canvas.drawText(effectTextEntity.textTitle,
                            boundWidth / 2,
                            boundHeight / 2 + 15, paint);
                    fFos = new FileOutputStream(
                            forgroundPath);
                    bitmapF.compress(Bitmap.CompressFormat.PNG, 100, fFos);
                }
            }
            // Set on success and on the cache-hit path, and before the catch, so a failure leaves
            // the previous textPath in place.
            effectTextEntity.textPath = forgroundPath;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (fFos != null) {
                    fFos.close();
                }
                if (null != bitmapF && !bitmapF.isRecycled()) {
                    bitmapF.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 根据文本设置字幕效果生成图片
     */
    public static boolean getSubtitleStyleTextBitMap(TextEntity textEntity, int trimmedWidth,
                                                     String mEffectPath) {
        // Set to false only in the catch; the mirror branch returns false directly when the bitmap
        // is already recycled.
        boolean flag = true;
        Bitmap bitmapF = null;
        Bitmap flipBitmap = null;
        FileOutputStream fFos = null;
        try {
            if (!(TextUtils.isEmpty(textEntity.title))) {
                // 根据字幕配置转换成图片
                String Path = mEffectPath + EnFileManager.U3D_TEXT_PIC_PATH;
                // 文件夹未创建时，先创建U3D特效文件夹
                FileUtil.mkdirs(Path);
                // The trimmedWidth argument is replaced by the screen width, so the caller's value
                // is used only if this call throws.
                try {
                    trimmedWidth = EnToolScreen.INSTANCE
                            .getScreenWidth(ContextUtilKt.appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The name includes the current time in milliseconds, so every call writes a new
                // file and there is no cache check; the last element is the boolean result of the
                // "ar-" language test.
                String filename =
                        EnToolMd5.INSTANCE.hashEncode16(textEntity.subtitleU3dPath + System
                                .currentTimeMillis() + textEntity.font_type + textEntity.title
                                + textEntity.color + trimmedWidth + EnToolDevice.INSTANCE
                                .getLanguage()
                                .startsWith("ar-")) + ".png";
                String forgroundPath = Path + filename;
                // Used only to count lines in the narrowest width tier.
                String[] texts = textEntity.title.split("\n");
                int boundWidth;
                int boundHeight;
                float fontSize;
                // Base font size by width tier: e.g. 1080 gives 120, and 720 with three lines or a
                // title over 20 characters gives 30.
                if (trimmedWidth >= 2048) {
                    fontSize = 300;
                } else if (trimmedWidth >= 1440) {
                    fontSize = 200;
                } else if (trimmedWidth >= 1080) {
                    fontSize = 120;
                } else {
                    fontSize = 60;
                    if (texts.length > 2 || textEntity.title.length() > 20) {
                        fontSize = 30;
                    }
                }

                // Maps subtitleTextWidth onto trimmedWidth times subtitleInitScale; e.g. width
                // 1080, init scale 0.5 and text width 540 give 1.0.
                float initScale =
                        (trimmedWidth * textEntity.subtitleInitScale) / textEntity.subtitleTextWidth;
                // The first render records the current scale as the baseline; later renders are
                // measured relative to it.
                if (textEntity.subtitleScale_init_new == 0) {
                    textEntity.subtitleScale_init_new = textEntity.subtitleScale;
                }
                // Ratio of the current scale to the baseline; e.g. baseline 2 and current 3 give
                // 1.5.
                textEntity.subtitleScale_size_new =
                        textEntity.subtitleScale / textEntity.subtitleScale_init_new;
                // Continuing the example, a text width of 540 gives 540 * 1.0 * 1.5 = 810 px.
                boundWidth = Math.round(
                        textEntity.subtitleTextWidth * initScale
                                * textEntity.subtitleScale_size_new);
                boundHeight = Math.round(textEntity.subtitleTextHeight
                        * initScale * textEntity.subtitleScale_size_new);
                // 用来控制实际上的字幕换行
                int textWidth = boundWidth;
                // The bitmap keeps the full bound size; only textWidth is reduced for skew,
                // alignment and outline margins.
                bitmapF = Bitmap.createBitmap(boundWidth, boundHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapF);
                canvas.drawColor(Color.TRANSPARENT);

                TextPaint paint = new TextPaint();
                // 定义画笔样式(填充)
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textEntity.color);

                paint.setAntiAlias(true);

                if (textEntity.font_type != null) {
                    // Typeface is looked up in fontTypeFaceMap by font_type.
                    paint.setTypeface(EnVideoEditor.fontTypeFaceMap.get(textEntity.font_type));
                }

                paint.setFakeBoldText(textEntity.isBold);

                // A -0.25 skew leans the glyphs sideways, so the wrap width loses one "h" width.
                // That "h" is measured at whatever text size the paint has at this point, since
                // setTextSize is first called inside the fitting loops.
                if (textEntity.isSkew) {
                    paint.setTextSkewX(-0.25f);
                    Rect rect = new Rect();
                    paint.getTextBounds("h", 0, "h".length(), rect);
                    textWidth -= rect.width();
                }

                // 设置字幕Shadow向量值
                if (textEntity.isShadow) {
                    // The shadow radius grows with the base font size before scaling; e.g. 120
                    // gives m = 2.4 and a radius of 7.2.
                    float m = fontSize / 50 ;
                    float shadow = 3 * m;
                    paint.setShadowLayer(shadow, 0, 0, Color.parseColor("#7f000000"));
                }
                // setColor resets alpha along with the color, so alpha must be reapplied after
                // every setColor, as the loops below also do.
                paint.setAlpha(textEntity.textAlpha);
                Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
                // Align code 1 maps to NORMAL, 3 to OPPOSITE and 2 to CENTER; for languages
                // starting with "ar-" codes 1 and 3 swap. Any other code keeps CENTER.
                switch (textEntity.subtitleTextAlign) {
                    case 1:
                        if (EnToolDevice.INSTANCE.getLanguage().startsWith("ar-")) {
                            align = Layout.Alignment.ALIGN_OPPOSITE;
                            // On the OPPOSITE side, half an "h" is removed from the wrap width,
                            // but only when the skew step has not already reduced it.
                            if (boundWidth == textWidth) {
                                Rect rect = new Rect();
                                paint.getTextBounds("h", 0, "h".length(), rect);
                                textWidth -= (rect.width() / 2);
                            }
                        } else {
                            align = Layout.Alignment.ALIGN_NORMAL;
                        }
                        break;
                    case 2:
                        align = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case 3:
                        if (EnToolDevice.INSTANCE.getLanguage().startsWith("ar-")) {
                            align = Layout.Alignment.ALIGN_NORMAL;
                        } else {
                            align = Layout.Alignment.ALIGN_OPPOSITE;
                            if (boundWidth == textWidth) {
                                Rect rect = new Rect();
                                paint.getTextBounds("h", 0, "h".length(), rect);
                                textWidth -= (rect.width() / 2);
                            }
                        }
                        break;
                    default:
                        break;
                }
                //大小设置
                int margin = 0;
                // Applies the scale ratio to the tier size; e.g. 120 * 1.5 = 180.
                fontSize = fontSize * textEntity.subtitleScale_size_new;
                // 添加描边的参数
                if (textEntity.outline_width > 0
                        && (textEntity.outline_color != 0
                        || textEntity.outline_startcolor != 0
                        || textEntity.outline_endcolor != 0)) {
                    //计算缩小的宽度
                    Rect rect = new Rect();
                    paint.getTextBounds("h", 0, "h".length(), rect);
                    // Outline width as a percentage of 24: e.g. 12 gives 50 and a margin of two
                    // "h" widths, while 19 gives 79 and four.
                    int proHeight =
                            Math.round(textEntity.outline_width / 24f * 100);
                    int proHeightMargin;
                    if (proHeight > 75) {
                        proHeightMargin = rect.width() * 4;
                    } else if (proHeight > 50) {
                        proHeightMargin = rect.width() * 3;
                    } else {
                        proHeightMargin = rect.width() * 2;
                    }
                    // The margin is scaled by the size ratio and truncated to int, then taken off
                    // both sides of the wrap width.
                    margin = (int) (proHeightMargin * textEntity.subtitleScale_size_new);
                    // 描边的处理
                    textWidth -= margin * 2;

                    float outlineWidth =
                            textEntity.subtitleScale_size_new * textEntity.outline_width;
                    StaticLayout layout;
                    int textHeight;
                    // Shrinks by 1 while the size is 6 or more, then by 0.1 below that. It stops
                    // once the layout fits boundHeight or the size reaches 0.10, so text that
                    // still overflows at the floor is drawn anyway.
                    while (true) {
                        paint.setTextSize(fontSize);
                        // FILL_AND_STROKE widens every glyph by the stroke, so this pass leaves a
                        // border around where the fill is drawn later.
                        paint.setStyle(Paint.Style.FILL_AND_STROKE); // 画出描边和填充
                        paint.setStrokeWidth(outlineWidth);// 在这里设置描边的粗细
                        paint.setColor(textEntity.outline_color);
                        paint.setAlpha(textEntity.textAlpha);
                        // The shader is rebuilt on every pass because getGradientPoints measures
                        // the title at the current text size.
                        setTextBorderGradients(
                                paint,
                                textEntity,
                                boundWidth,
                                boundHeight);
                        layout = new StaticLayout(
                                textEntity.title, paint,
                                textWidth,
                                align, 1.0F, 0.0F, false);
                        textHeight = layout.getHeight();
                        if (textHeight <= boundHeight
                                || fontSize <= 0.10f) {
                            break;
                        }
                        if (fontSize < 6) {
                            fontSize -= 0.1F;
                        } else {
                            fontSize -= 1.0F;
                        }
                    }
                    // Centers vertically; e.g. a layout height of 300 in a 400 px bitmap gives a
                    // 50 px offset. Math.abs also keeps the offset positive when the text still
                    // overflows at the minimum size.
                    float outPadding = Math.abs(textHeight - boundHeight) / 2.0F;
                    // These translations stay on the canvas, so the fill pass below draws with the
                    // same vertical and horizontal offsets.
                    canvas.translate(0, outPadding);
                    PaintFlagsDrawFilter setFilter =
                            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                                    | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(setFilter);
                    canvas.translate(margin, 0);//起始位置坐标

                    layout.draw(canvas);

                }
                // 填充文字绘制在描边之上
                StaticLayout layout;
                // Overwritten below; reset to 0 after an outline pass because the canvas is
                // already translated.
                float textPadding = 0;
                // Starts from the size the outline loop settled on, if it ran, so both passes
                // normally end at the same font size and wrap identically.
                while (true) {
                    paint.setTextSize(fontSize);
                    paint.setStyle(Paint.Style.FILL);
                    // Clears the outline stroke so the fill covers only the glyph shapes.
                    paint.setStrokeWidth(0f);
                    paint.setColor(textEntity.color);
                    paint.setAlpha(textEntity.textAlpha);
                    // Swaps the outline shader for the fill gradient.
                    setTextGradients(paint, textEntity, boundWidth,
                            boundHeight);
                    layout = new StaticLayout(
                            textEntity.title, paint, textWidth,
                            align, 1.0F, 0.0F, false);
                    int textHeight = layout.getHeight();
                    if (textHeight <= boundHeight
                            || fontSize <= 0.10f) {
                        break;
                    }
                    if (fontSize < 6) {
                        fontSize -= 0.1F;
                    } else {
                        fontSize -= 1.0F;
                    }
                }
                // Same centering as the outline pass, computed from the final layout height.
                textPadding = Math.abs(layout.getHeight() - boundHeight) / 2.0F;
                if (textEntity.outline_width > 0
                        && (textEntity.outline_color != 0
                        || textEntity.outline_startcolor != 0
                        || textEntity.outline_endcolor != 0)) {
                    textPadding = 0;
                }
                canvas.translate(0, textPadding);
                PaintFlagsDrawFilter setFilter =
                        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                                | Paint.FILTER_BITMAP_FLAG);
                canvas.setDrawFilter(setFilter);
                layout.draw(canvas);
                // Opened before the mirror branch. An early return there still runs finally, which
                // closes the stream.
                fFos = new FileOutputStream(forgroundPath);
                //添加字幕翻转效果
                if (textEntity.mirrorType > 0) {
                    Matrix matrix = new Matrix();
                    // A negative scale flips the image about the origin; Bitmap.createBitmap with
                    // the matrix returns a flipped copy. Any other mirrorType leaves an identity
                    // matrix.
                    switch (textEntity.mirrorType) { //1: 左右翻转   2: 上下左右翻转   3: 上下翻转
                        case 1:
                            matrix.postScale(-1f, 1f);
                            break;
                        case 2:
                            matrix.postScale(-1f, -1f);
                            break;
                        case 3:
                            matrix.postScale(1f, -1f);
                            break;
                    }
                    // Returns false without setting subtitleTextPath or adding to the list.
                    if (bitmapF.isRecycled()) {
                        return false;
                    }
                    flipBitmap = Bitmap.createBitmap(bitmapF, 0, 0, boundWidth, boundHeight,
                            matrix, false);
                    // Only the flipped copy is written; the unflipped bitmap is just recycled in
                    // finally.
                    flipBitmap.compress(Bitmap.CompressFormat.PNG, 100, fFos);
                } else {
                    bitmapF.compress(Bitmap.CompressFormat.PNG, 100, fFos);
                }
                // The path goes both onto the entity and into the shared list from TextManagerKt.
                textEntity.subtitleTextPath = forgroundPath;
                TextManagerKt.getTextPicAddList().add(textEntity.subtitleTextPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (fFos != null) {
                    fFos.close();
                }
                if (null != bitmapF && !bitmapF.isRecycled()) {
                    bitmapF.recycle();
                }
                if (null != flipBitmap && !flipBitmap.isRecycled()) {
                    flipBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Bitmap 缩放
     *
     * @param draw_path  ：图片路径
     * @param view_width ：显示图片宽度
     */
    public static Bitmap decodeBitmapDrawMaterial(String draw_path, int view_width) {
        Bitmap nowBitmap = null;
        // Two-pass decode: the first pass fills only outWidth and outHeight, and the second
        // decodes pixels with the sample size chosen from them.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        EnjoyBitmapFactory.decodeFile(draw_path, op);
        //op.outWidth 为图片原始宽度
        int wRatio = (int) Math.ceil((float) op.outWidth / view_width);
        // A ratio of 1 or less leaves the default sample size, so images narrower than the view
        // are decoded at full size.
        if (wRatio > 1) {
            op.inSampleSize = wRatio;
        }
        op.inJustDecodeBounds = false;
        nowBitmap = EnjoyBitmapFactory.decodeFile(draw_path, op);
        return nowBitmap;
    }

    /**
     * 将Bitmap转换为byte[]
     */
    public static byte[] bitampToByteArray(Bitmap bitmap) {
        // Stays null for a null bitmap or when closing the stream throws.
        byte[] result = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                result = baos.toByteArray();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 复制bitmap
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
        // Null or recycled input returns null instead of throwing.
        if (bmpSrc == null || bmpSrc.isRecycled()) {
            return null;
        }
        int bmpSrcWidth = bmpSrc.getWidth();
        int bmpSrcHeight = bmpSrc.getHeight();

        // Always ARGB_8888 at the source size, whatever the source bitmap's config.
        Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight, Bitmap.Config.ARGB_8888);
        if (bmpDest != null) {
            Canvas canvas = new Canvas(bmpDest);
            Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
            // Same source and destination rect, so pixels are copied one to one without scaling.
            canvas.drawBitmap(bmpSrc, rect, rect, null);
        }

        return bmpDest;
    }

    /**
     * 复制bitmap
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc, int destWidth, int destHeight) {
        if (bmpSrc == null || bmpSrc.isRecycled()) {
            return null;
        }
        int bmpSrcWidth = bmpSrc.getWidth();//原图片宽度
        int bmpSrcHeight = bmpSrc.getHeight();//原图片高度
        int bmpDestWidth = destWidth;//生成位图宽度
        int bmpDestHeight = destHeight;//生成位图高度
        // The result always has the requested size; the source is drawn from its top-left corner.
        Bitmap bmpDest = Bitmap.createBitmap(bmpDestWidth, bmpDestHeight,
                Bitmap.Config.ARGB_8888);
        if (bmpDest != null) {
            Canvas canvas = new Canvas(bmpDest);
            Rect viewRect = new Rect();
            Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
            // Together the branches make the destination rect min(source, destination) in each
            // dimension. The whole source rect is always drawn, so a larger source is squeezed
            // rather than cropped; e.g. 200x100 into 150x150 draws at 150x100, scaled 0.75
            // horizontally.
            if ((bmpSrcWidth <= bmpDestWidth && bmpSrcHeight <= bmpDestHeight)) {
                viewRect.set(rect);
            } else if (bmpSrcHeight > bmpDestHeight && bmpSrcWidth <= bmpDestWidth) {
                viewRect.set(0, 0, bmpSrcWidth, bmpDestHeight);
            } else if (bmpSrcHeight <= bmpDestHeight && bmpSrcWidth > bmpDestWidth) {
                viewRect.set(0, 0, bmpDestWidth, bmpSrcHeight);
            } else if (bmpSrcHeight > bmpDestHeight && bmpSrcWidth > bmpDestWidth) {
                viewRect.set(0, 0, bmpDestWidth, bmpDestHeight);
            }
            canvas.drawBitmap(bmpSrc, rect, viewRect, null);
        }
        return bmpDest;
    }

    /**
     * Writes the bitmap as a PNG to the given path and then recycles it, so callers must not use
     * the bitmap afterward.
     */
    public static void saveDrawToSdCard(String drawPathString, Bitmap rawDrawBitmap) {
        // On early return the bitmap is not recycled.
        if (rawDrawBitmap == null || drawPathString == null || drawPathString
                .equalsIgnoreCase("")) {
            return;
        }
        try {
            File f = new File(drawPathString);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            // The inner finally closes the stream even when compress or flush throws.
            try {
                rawDrawBitmap
                        .compress(Bitmap.CompressFormat.PNG,
                                100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after the write attempt whether it failed or not, since both exceptions are
        // caught above.
        if (null != rawDrawBitmap && !rawDrawBitmap.isRecycled()) {
            rawDrawBitmap.recycle();
        }
    }

    public static boolean getThemePipBitMap(String trimmedPathString, String mEffectPath,
                                            FxThemeU3DEffectTextEntity effectTextEntity) {
        boolean flag = true;
        Bitmap bitmapF = null;
        int trimmedWidth;
        FileOutputStream fFos = null;
        // Width comes from the editor instance, not the screen as in the subtitle renderer.
        trimmedWidth = EnVideoEditor.INSTANCE.getWidth();
        try {
            if (!(TextUtils.isEmpty(effectTextEntity.textTitle))) {
                // 根据字幕配置转换成图片
                String Path = trimmedPathString + EnFileManager.U3D_TEXT_PIC_PATH;
                FileUtil.mkdirs(Path);
                // The name hashes the effect path, width, color, alignment, height, scale, app
                // version name and title, so any change to these gives a new file and identical
                // inputs reuse the cached PNG.
                String filename =
                        EnToolMd5.INSTANCE.hashEncode16(mEffectPath + trimmedWidth +
                                effectTextEntity.textColor + effectTextEntity.textAlign
                                + effectTextEntity.textHeight + effectTextEntity.textScale +
                                effectTextEntity.textHeight + EnToolDevice.INSTANCE
                                .getVersionName(ContextUtilKt.appContext) +
                                effectTextEntity.textTitle) + ".png";
                String forgroundPath = Path + filename;
                if (!FileUtil.isFile(forgroundPath)) {
                    String[] texts = effectTextEntity.textTitle.split("\n");
                    int boundWidth;
                    int boundHeight;
                    float fontSize;
                    // Same width tiers as the subtitle renderer, without the scale ratio.
                    if (trimmedWidth >= 2048) {
                        fontSize = 300;
                    } else if (trimmedWidth >= 1440) {
                        fontSize = 200;
                    } else if (trimmedWidth >= 1080) {
                        fontSize = 120;
                    } else {
                        fontSize = 60;
                        if (texts.length > 2 || effectTextEntity.textTitle.length() > 20) {
                            fontSize = 30;
                        }
                    }
                    // Width is a share of the editor width, and height keeps the entity's
                    // textHeight to textWidth proportion; e.g. 1080 * 0.5 = 540 wide, and a 100 by
                    // 400 text box gives 135 high.
                    boundWidth =
                            Math.round(trimmedWidth * effectTextEntity.textScale);
                    boundHeight = Math.round(boundWidth * (
                            effectTextEntity.textHeight / effectTextEntity.textWidth));
                    // 用来控制实际上的字幕换行
                    int textWidth = boundWidth;
                    bitmapF = Bitmap.createBitmap(boundWidth, boundHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapF);
                    canvas.drawColor(Color.TRANSPARENT);

                    TextPaint paint = new TextPaint();
                    // 定义画笔样式(填充)
                    paint.setStyle(Paint.Style.FILL);

                    paint.setColor(effectTextEntity.textColor);

                    paint.setAntiAlias(true);

                    Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
                    // Same alignment mapping as the subtitle renderer, using
                    // ContextUtilKt.isLangAr for the language check.
                    switch (effectTextEntity.textAlign) {
                        case 1:
                            if (ContextUtilKt.isLangAr()) {
                                align = Layout.Alignment.ALIGN_OPPOSITE;
                                if (boundWidth == textWidth) {
                                    Rect rect = new Rect();
                                    // Measured before any setTextSize call, so this uses the
                                    // paint's default text size.
                                    paint.getTextBounds("h", 0, "h".length(), rect);
                                    textWidth -= (rect.width() / 2);
                                }
                            } else {
                                align = Layout.Alignment.ALIGN_NORMAL;
                            }
                            break;
                        case 2:
                            align = Layout.Alignment.ALIGN_CENTER;
                            break;
                        case 3:
                            if (ContextUtilKt.isLangAr()) {
                                align = Layout.Alignment.ALIGN_NORMAL;
                            } else {
                                align = Layout.Alignment.ALIGN_OPPOSITE;
                                if (boundWidth == textWidth) {
                                    Rect rect = new Rect();
                                    paint.getTextBounds("h", 0, "h".length(), rect);
                                    textWidth -= (rect.width() / 2);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    //大小设置
                    StaticLayout layout;
                    int textHeight;
                    // Same shrink loop as the subtitle renderer: 1 px steps from 6 up, 0.1 px
                    // steps below, with a floor of 0.10.
                    while (true) {
                        paint.setTextSize(fontSize);
                        layout = new StaticLayout(
                                effectTextEntity.textTitle, paint, textWidth,
                                align, 1.0F, 0F, false);
                        textHeight = layout.getHeight();
                        if (textHeight <= boundHeight
                                || fontSize <= 0.10f) {
                            break;
                        }
                        if (fontSize < 6) {
                            fontSize -= 0.1F;
                        } else {
                            fontSize -= 1.0F;
                        }
                    }
                    // Centers the layout vertically within the bitmap.
                    float textPadding = Math.abs(textHeight - boundHeight) / 2.0F;
                    canvas.translate(0, textPadding);
                    PaintFlagsDrawFilter setFilter =
                            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                                    | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(setFilter);
                    layout.draw(canvas);

                    fFos = new FileOutputStream(
                            forgroundPath);
                    bitmapF.compress(Bitmap.CompressFormat.PNG, 100, fFos);
                }
                // Only the file name is stored, not the folder, unlike getThemeClipBitMap, which
                // stores the full path.
                effectTextEntity.textPath = filename;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (fFos != null) {
                    fFos.close();
                }
                if (null != bitmapF && !bitmapF.isRecycled()) {
                    bitmapF.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 设置渐变色
     */
    private static void setTextGradients(TextPaint paint, TextEntity textEntity, float boundWidth,
                                         float boundHeight) {
        Shader mShader;
        // direction indexes the enum's declaration order; an out-of-range index throws, which the
        // calling renderer catches and turns into false.
        FxTextEntity.GRADIENTS_DIRECTION enum_direction =
                FxTextEntity.GRADIENTS_DIRECTION.values()[textEntity.direction];
        float[] floats = getGradientPoints(enum_direction, paint, textEntity, boundWidth, boundHeight);
        // A two-color gradient is used only when both gradient colors are set and the solid color
        // is zero; every other combination paints the solid color as a gradient from color to
        // color.
        if (textEntity.startColor != 0 && textEntity.endColor != 0 && textEntity.color == 0) {
            mShader = new LinearGradient(floats[0], floats[1], floats[2], floats[3],
                    new int[]{textEntity.startColor, textEntity.endColor}, null,
                    Shader.TileMode.CLAMP);
        } else if (textEntity.startColor == 0 && textEntity.endColor == 0 && textEntity.color != 0) {
            mShader = new LinearGradient(floats[0], floats[1], floats[2], floats[3],
                    new int[]{textEntity.color, textEntity.color}, null, Shader.TileMode.CLAMP);
        } else {
            mShader = new LinearGradient(floats[0], floats[1], floats[2], floats[3],
                    new int[]{
                            textEntity.color, textEntity.color
                    }, null, Shader.TileMode.CLAMP);
        }
        paint.setShader(mShader);
    }

    private static void setTextBorderGradients(TextPaint textPaint, TextEntity textEntity,
                                               float boundWidth,
                                               float boundHeight) {
        Shader mShader;
        // Uses outline_direction, so the outline gradient can run in a different direction from
        // the fill.
        FxTextEntity.GRADIENTS_DIRECTION enum_direction =
                FxTextEntity.GRADIENTS_DIRECTION.values()[textEntity.outline_direction];
        float[] floats =
                getGradientPoints(enum_direction, textPaint, textEntity, boundWidth, boundHeight);
        // A two-color outline gradient needs both outline gradient colors set and outline_color
        // zero; otherwise the solid outline color is used at both ends.
        if (textEntity.outline_startcolor != 0 && textEntity.outline_endcolor != 0
                && textEntity.outline_color == 0) {
            mShader = new LinearGradient(floats[0], floats[1], floats[2], floats[3],
                    new int[]{
                            textEntity.outline_startcolor, textEntity.outline_endcolor
                    }, null, Shader.TileMode.CLAMP);
        } else if (textEntity.outline_startcolor == 0 && textEntity.outline_endcolor == 0
                && textEntity.outline_color != 0) {
            mShader = new LinearGradient(floats[0], floats[1], floats[2], floats[3],
                    new int[]{
                            textEntity.outline_color, textEntity.outline_color
                    }, null, Shader.TileMode.CLAMP);
        } else {
            mShader = new LinearGradient(floats[0], floats[1],
                    floats[2], floats[3],
                    new int[]{
                            textEntity.outline_color, textEntity.outline_color
                    }, null, Shader.TileMode.CLAMP);
        }
        textPaint.setShader(mShader);
    }

    /**
     * Returns {startX, startY, endX, endY} for a LinearGradient spanning the measured title
     * bounds, centered on the entity's offset scaled from edit-view size to bitmap size.
     */
    private static float[] getGradientPoints(FxTextEntity.GRADIENTS_DIRECTION enum_direction,
                                     TextPaint paint,
                                     TextEntity textEntity, float boundWidth,
                                     float boundHeight) {
        Rect rect = new Rect();
        // Measured at the paint's current text size, which is why the renderers rebuild the shader
        // on each pass of their loops.
        paint.getTextBounds(textEntity.title, 0, textEntity.title.length(), rect);
        //加入X Y方向坐标因子

        float offsetFactory_x = (textEntity.offset_x / textEntity.textModifyViewWidth);
        float offsetFactory_y = (textEntity.offset_y / textEntity.textModifyViewHeight);
        float offset_x = boundWidth * offsetFactory_x;
        float offset_y = boundHeight * offsetFactory_y;
        float start_x;
        float start_y;
        float end_x;
        float end_y;
        int text_width = rect.width();
        int text_height = rect.height();
        // Halving is integer division before the cast, so a width of 301 gives 150. Continuing the
        // example, LEFT_TO_RIGHT with width 300 runs from x 50 to 350. Horizontal directions keep
        // y at 0, vertical ones keep x at 0, and diagonals use both.
        switch (enum_direction) {
            case LEFT_TO_RIGHT:
                //从左向右
                start_x = offset_x - (float) (text_width / 2);
                start_y = 0;
                end_x = offset_x + (float) (text_width / 2);
                end_y = 0;
                break;
            case RIGHT_TO_LEFT:
                //从右向左
                start_x = offset_x + (float) (text_width / 2);
                start_y = 0;
                end_x = offset_x - (float) (text_width / 2);
                end_y = 0;
                break;
            case LEFTTOP_TO_RIGHTBOTTOM:
                //从左上角向右下角
                start_x = offset_x - (float) (text_width / 2);
                start_y = offset_y - (float) (text_height / 2);
                end_x = offset_x + (float) (text_width / 2);
                end_y = offset_y + (float) (text_height / 2);
                break;
            case LEFTBOTTOM_TO_RIGHTTOP:
                //从左下角向右上角
                start_x = offset_x - (float) (text_width / 2);
                start_y = offset_y + (float) (text_height / 2);
                end_x = offset_x + (float) (text_width / 2);
                end_y = offset_y - (float) (text_height / 2);
                break;
            case RIGHTTOP_TO_LEFTBOTTOM:
                //从右上角向左下角
                start_x = offset_x + (float) (text_width / 2);
                start_y = offset_y - (float) (text_height / 2);
                end_x = offset_x - (float) (text_width / 2);
                end_y = offset_y + (float) (text_height / 2);
                break;
            case RIGHTBOTTOM_TO_LEFTTOP:
                //从右下角向左上角
                start_x = offset_x + (float) (text_width / 2);
                start_y = offset_y + (float) (text_height / 2);
                end_x = offset_x - (float) (text_width / 2);
                end_y = offset_y - (float) (text_height / 2);
                break;
            case TOP_TO_BOTTOM:
                //从上向下
                start_x = 0;
                start_y = offset_y - (float) (text_height / 2);
                end_x = 0;
                end_y = offset_y + (float) (text_height / 2);
                break;
            case BOTTOM_TO_TOP:
                //从下到上
                start_x = 0;
                start_y = offset_y + (float) (text_height / 2);
                end_x = 0;
                end_y = offset_y - (float) (text_height / 2);
                break;
            // Any other direction falls back to left to right.
            default:
                //从左向右
                start_x = offset_x - (float) (text_width / 2);
                start_y = 0;
                end_x = offset_x + (float) (text_width / 2);
                end_y = 0;
        }

        return new float[]{start_x, start_y, end_x, end_y};
    }
}
