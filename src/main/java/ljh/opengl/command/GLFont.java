/*
 * Static helpers for measuring and rasterising text. getImage draws one centred line into a new
 * ARGB bitmap that is 30 px wider and taller than the text. Both getTextWidthHeightNew overloads
 * configure a SubtitlePainter, lay out the newline-split text, and return its size padded by 16x8.
 * getLinesMaxLength and getMaxLengthIndex pick the longest line. getMatrixBitmap rotates a text
 * bitmap and centres it on a canvas of a given size.
 */
package ljh.opengl.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.SubtitleLayout;
import hl.productor.SubtitlePainter;

public class GLFont {
	final static int paddingSize_w=40;//宽度边框
	public final static int paddingSize_h=20;//高度边框
	public final static Typeface MY_TYPE_FACE = Typeface.SANS_SERIF;
	public static Bitmap getImage(String title, float fontsize, Paint paint){
		int tempw;
		int temph;
		
		// The size must be set before measureText and getFontMetrics, since both read it from the
		// paint.
		paint.setTextSize(fontsize);
		tempw=(int)paint.measureText(title)+30;
		Paint.FontMetrics fm = paint.getFontMetrics();
		temph = (int)Math.ceil(fm.descent - fm.ascent)+30;//确定图片高度：(fm.descent - fm.ascent)就是单行文字的高度
			
		if(tempw<=0||temph<=0){
			return null;
		}

        Bitmap textBitmap = null;
		try {
			textBitmap = Bitmap.createBitmap(tempw, temph, Bitmap.Config.ARGB_8888 );
		} catch(OutOfMemoryError e){
			Log.e("error","OutOfMemoryError"+e.getMessage());
		}
		if(textBitmap == null){
			return null;
		}

        Canvas textCanvas = new Canvas(textBitmap);
        
        if(title!=null){
        	int tempw2 = tempw/2;
        	int temph2 = temph/2;
        	// With centre alignment, x marks the middle of the text, so drawing at half the width
        	// centres it horizontally.
        	paint.setTextAlign(Paint.Align.CENTER);
			float x=tempw2;
			
			Paint.FontMetrics fd = paint.getFontMetrics();
			// Ascent is negative and descent positive, so this centres the glyph box vertically.
			// For example, ascent -40 and descent 10 give y = temph2 + 15.
			float y = temph2 - (fd.ascent + fd.descent) / 2;// 居中
        	
        	paint.setTextSize(fontsize);
        	paint.setAntiAlias(true);
        	textCanvas.drawText(title,x,y,paint);
        }
        
    	return textBitmap;
    }
	
	public static final int TEXT_ALIGN_NORMAL = 0; //普通排列
	public static final int TEXT_ALIGN_LEFT = 1; //左对齐
	public static final int TEXT_ALIGN_CENTER = 2; //居中
	public static final int TEXT_ALIGN_RIGHT = 3; //右对齐
	
	//返回文本的width and height
	public static int[] getTextWidthHeightNew(String title,float fontsize,String font_type){
		SubtitlePainter mTitlePainter = new SubtitlePainter();
		if(font_type!=null){
			mTitlePainter.properties.textFontType=font_type;
		}
		mTitlePainter.properties.fontSize=fontsize;
		String lines[]=null;
		// Each newline-separated line is laid out separately, so title must not be null.
		lines=title.split("\n");
		SubtitleLayout mSubtitleLayout= mTitlePainter.getSubtitleSize(lines);

		int width = 0;
		int height = 0;
		int[] text_wh=new int[]{width,height};

		// Pads the painter's measured layout by 16 px in width and 8 px in height.
		text_wh[0]=mSubtitleLayout.getSubtitleWidth()+16;
		text_wh[1]=mSubtitleLayout.getSubtitleHeight()+8;
		return text_wh;
	}
	/**
	 * Same measurement as the string overload, but it copies font, style, colour, gradient,
	 * outline and spacing from the entity first. The typeface is looked up by font_type, and the
	 * resulting size is logged.
	 */
	public static int[] getTextWidthHeightNew(TextEntity textEntity){
		SubtitlePainter mTitlePainter = new SubtitlePainter();
		if(textEntity.font_type!=null){
			mTitlePainter.properties.textFontType=textEntity.font_type;
		}
		mTitlePainter.properties.typeface=EnVideoEditor.fontTypeFaceMap.get(textEntity.font_type);
		mTitlePainter.properties.fontSize=textEntity.size;
		mTitlePainter.properties.isBold=textEntity.isBold;
		mTitlePainter.properties.isSkew=textEntity.isSkew;
		mTitlePainter.properties.isShadow=textEntity.isShadow;
		mTitlePainter.properties.textAlpha =textEntity.textAlpha;

		mTitlePainter.properties.color=textEntity.color;
		mTitlePainter.properties.startColor=textEntity.startColor;
		mTitlePainter.properties.endColor=textEntity.endColor;
		mTitlePainter.properties.mDirection=textEntity.direction;

		mTitlePainter.properties.outline_startColor=textEntity.outline_startcolor;
		mTitlePainter.properties.outline_endColor=textEntity.outline_endcolor;
		mTitlePainter.properties.outline_direction=textEntity.outline_direction;

		mTitlePainter.properties.spacing=textEntity.spacing;

		String lines[]=null;
		lines=textEntity.title.split("\n");
		SubtitleLayout mSubtitleLayout= mTitlePainter.getSubtitleSize(lines);

		int width = 0;
		int height = 0;
		int[] text_wh=new int[]{width,height};

		text_wh[0]=mSubtitleLayout.getSubtitleWidth()+16;
		text_wh[1]=mSubtitleLayout.getSubtitleHeight()+8;
		EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),new Object[]{"xxw","getTextWidthHeightNew() width "+(text_wh[0])+" | height "+text_wh[1]});
		return text_wh;
	}

	//返回子串中最长字符串的长度，自动加上英文字符个数[0]，中文字符[1]
	public static int[] getLinesMaxLength(String[] mlines){
		int max_length=0;
		int max_lengthIndex0=0;
		//找出字串中最长字符串
		for(int i=0;i<mlines.length;i++){
			if(max_length<mlines[i].getBytes().length)	{
				max_length=mlines[i].getBytes().length;
				max_lengthIndex0=i;
			}
		}
		//文本中英文、中文字符长度计算
		int[] max_length_ec=new int[]{0,0};//英文字符个数[0]，中文字符[1]
		String mText=mlines[max_lengthIndex0];
		for (int i = 0; i < mlines[max_lengthIndex0].length(); i++) {
			char c = mlines[max_lengthIndex0].charAt(i);
			if (c > 0xff)   //>255为中文
				max_length_ec[1]++;
			else
				max_length_ec[0]++;
		}
		return max_length_ec;
	}
	/**
	 * 返回最长的那一行列号
	 */
	public static int getMaxLengthIndex(String[] mlines){
		// Uses the same byte-length rule as getLinesMaxLength, with ties going to the earlier
		// line. An empty array or all-empty lines return 0.
		int max_length=0;
		int max_lengthIndex0=0;
		//找出字串中最长字符串
		for(int i=0;i<mlines.length;i++){
			if(max_length<mlines[i].getBytes().length)	{
				max_length=mlines[i].getBytes().length;
				max_lengthIndex0=i;
			}
		}
		return max_lengthIndex0;
	}

	/**
	 * 将文本图片旋转后居中绘制到指定尺寸的新图片上
	 */
	public static Bitmap getMatrixBitmap(Bitmap textBitmap,int tempw,int temph,float rotate_degrees,Paint paint){
		// Returns null for a nonpositive target size or a missing or recycled source instead of
		// drawing.
		Bitmap textBitmap_new=null;
		if(tempw<=0 || temph<=0){
			return null;
		}
		if(textBitmap == null || textBitmap.isRecycled()){
			return null;
		}
		textBitmap_new = Bitmap.createBitmap(tempw, temph, Bitmap.Config.ARGB_8888 );
		Canvas textCanvas = new Canvas(textBitmap_new);
		Matrix matrix = new Matrix();
		int tempw2 = tempw/2;
		int temph2 = temph/2;
		matrix.postRotate(rotate_degrees,tempw2,temph2);
		// The rotated copy is sized to the bounds of the turned bitmap, so a 100x40 source at 90
		// degrees becomes 40x100.
		Bitmap textBitmap_new_temp = Bitmap.createBitmap(textBitmap,0, 0, textBitmap.getWidth(), textBitmap.getHeight(), matrix, true);
		// Offsets by half the rotated size so its centre lands on the target's centre; anything
		// larger than the target is cut off.
		textCanvas.drawBitmap(textBitmap_new_temp,tempw2-(textBitmap_new_temp.getWidth()/2),temph2-(textBitmap_new_temp.getHeight()/2), paint);
    	return textBitmap_new;
	}
}
