/*
 * Represents one element placed on a FreePuzzleView token list (a bitmap, a text caption box, or a
 * bitmap with centred text) and positioned by a Matrix. It draws the element, its selection frame
 * and its corner icons, and hit-tests touches against them. Each constructor picks a mode and
 * calls setBitmap or setText, which size the cell in local coordinates and install a matrix
 * through setMatrix; setMatrix always calls mapPoints, which recomputes the four screen corners
 * and the icon touch rectangles. draw dispatches on mode, drawIcons places icons at those corners,
 * touchIn tests them, and randomAnim drives the matrix step by step through a Handler. The three
 * static paints are shared by every cell.
 */
package com.obsavel.libenjoyvideoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libgeneral.log.EnToolLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 拼接图片块
 */
public class FreeCell {

	// 操作模式
	public int mode = -1;
	// 文字字幕ID用于标识某一段文字字幕
	public int id;
	//字幕的起始显示时间
	public long start_time = 0L;
	//字幕的结束显示时间
	public long end_time = 0L;

	public int bmp_w;
	public int bmp_h;
	public float local_x;
	public float local_y;

	public String png_path;

	public Paint savepaint = new Paint();
	public boolean initFlag = true;

	public boolean isDrawShow = false;
	/**
	 * A value of 1 stops the drag icon from being drawn or hit, and for plain and cover text makes
	 * the constructors size the cell from the line count instead of the given border.
	 */
	public int effectMode = 0;
	//通过记录字幕frame的边界，获取frame的宽度
	public int tempw;
	//通过记录字幕frame的边界，获取frame的高度
	public int temph;
	//字幕的字体样式
	public String fonttype;
	//字幕的颜色色值
	public int fontcolor = Color.WHITE;
	//对齐方式
	public Paint.Align align = Paint.Align.CENTER;

	/**
	 * 拖拽状态画笔
	 */
	public static final Paint dragPaint;
	// 为true时交换删除、拖拽、镜像图标的位置
	private boolean reverseIcon = false;
	// 是否显示拖拽图标
	private boolean showDragIcon = true;
	/**
	 * Controls whether the trim icon is drawn for video overlays, and whether their bottom-left
	 * touch rectangle stays active in mapPoints.
	 */
	private boolean isShowOverlayTrim = false;
	public static final Paint defaultPaint;
	// The paint to draw the frame.
	public static final Paint framePaint;

	// region prepare draw paint
	//字幕框的画笔样式
	static {
		// These paints are static, so every cell draws its icons, frame and drag-select overlay
		// with the same Paint objects.
		defaultPaint = new Paint();
		defaultPaint.setAntiAlias(true);
		defaultPaint.setColor(0xff0000ff);
		framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setColor(0xffffffff);
		framePaint.setStyle(Paint.Style.STROKE);
		// Constructors and updateTextFxEffect overwrite this stroke width per cell type; because
		// framePaint is static, the width last set applies to every cell's frame.
		framePaint.setStrokeWidth(3);
		dragPaint = new Paint();
		dragPaint.setAntiAlias(true);
		dragPaint.setColor(Color.parseColor("#5eff2d6f"));
	}

	// endregion
	private FreePuzzleView.TokenList tokenList;//字幕对象管理实例
	private OnClickListener onClickListener;
	private Matrix saveMatrix = new Matrix();
	private Bitmap bitmap;// the original bitmap
	private Matrix matrix = new Matrix();// the follow matrix is cell's matrix
	/**
	 * Screen coordinates of the four corners in the order top-left, top-right, bottom-left,
	 * bottom-right as x,y pairs; mapPoints() replaces this array on every matrix change.
	 */
	private float[] mapPoints;
	/**
	 * Unmapped local corners in the same order as mapPoints; after setBitmap or setText, mapPoints
	 * briefly refers to this same array until mapPoints() replaces it.
	 */
	private float[] points;
	/**
	 * Local (pre-matrix) size of the cell; -1 until a constructor or setter fills it, and used by
	 * every corner and bounds calculation.
	 */
	private int cellWidth = -1;
	private int cellHeight = -1;
	private int style;
	public String text;

	private float spaceScale = 0.2f;

	/**
	 * Local rectangle (0,0,cellWidth,cellHeight) that drawText and drawTextBitmap draw under the
	 * cell matrix.
	 */
	private RectF realRect;
	private Paint paint;
	private OnCellChangedListener cellChangedListener;

	/**
	 * Layout rectangle the cell is fitted into; setBitmap scales the bitmap to it and setText
	 * grows or shrinks its bottom and right edges.
	 */
	private RectF rectF;

	/**
	 * touchMovable only counts while touchable is true, as isTouchMoveable shows.
	 */
	private boolean touchMovable = true;
	private boolean touchable = true;
	private boolean translateToCenter = true;
	// region line field
	private RectF delteRectF;
	/**
	 * Icon touch rectangles, each rebuilt by mapPoints() around a mapped corner; a disabled one is
	 * set to (-1,-1,-1,-1), which is empty, so RectF.contains never matches it.
	 */
	private RectF rotateRectF;
	private RectF scaleRectF;
	// the rectF to flat
	private RectF flatRectF;
	/**
	 * 拖拽矩形
	 */
	private RectF dragRectF;
	/**
	 * 镜像矩形
	 */
	private RectF mirrorRectF;
	private Bitmap editIcon;
	private Matrix editIcMatrix;

	// endregion

	public List<String> texts = new ArrayList<String>();
	private float xScale = 1.0f;
	private float yScale = 1.0f;
	private boolean drawFrame = true;
	/**
	 * Position in tokenList remembered by setVisible(false) so setVisible(true) can reinsert the
	 * cell at the same place.
	 */
	private int index = 0;
	/**
	 * -1 means not yet computed; getStatusHeight and getContentTop fill these once and never
	 * refresh them.
	 */
	int statusHeight = -1;
	int contentTop = -1;
	Canvas mCanvas;

	public boolean relDraw = true;
	public float textWidth = 0;

	public float rotationInit = 0;


	/**
	 * One-shot callback: drawIcons calls it with the mapped corners and matrix, then clears it.
	 */
	OnInitCell onInitCell;
	OnFontTypeCell onFontTypeCell;
	public int move_direction = -1;

	/**
	 * 判断是否锁住标志位
	 * 锁住状态下不显示编辑图标
	 */
	private boolean isLock = false;

	//设置字幕的起始显示和结束时间
	public void setTime(long start_time, long end_time) {
		this.start_time = start_time;
		this.end_time = end_time;
	}
	//设置字幕图片的宽和高
	public void setBmpWh(int bmp_w, int bmp_h) {
		this.bmp_w = bmp_w;
		this.bmp_h = bmp_h;
	}
	//设置字幕文字串显示时的起始X位置和起始Y位置
	public void setXY(float local_x, float local_y) {
		this.local_x = local_x;
		this.local_y = local_y;
	}

	/**
	 * 文件的路径
	 *
	 */

	public void setPng_path(String png_path) {
		this.png_path = png_path;
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
		// Invalidates the owning view so icons disappear or reappear; the touch rectangles change
		// on the next mapPoints() call.
		getTokenList().getOwner().invalidate();
	}
	// 移动的方向
	public void setMoveDirection(int move_direction) {
		this.move_direction = move_direction;

	}

	public void setShowDragIcon(boolean showDragIcon) {
		this.showDragIcon = showDragIcon;
	}

	public boolean getShowDragIcon() {
		return showDragIcon;
	}

	public void setShowOverlayTrim(boolean showOverlayTrim) {
		this.isShowOverlayTrim = showOverlayTrim;
	}

	public interface OnClickListener {

		public void onClick(FreeCell cell);

		public void onDoubleClick(FreeCell cell);
	}

	public void saveMatrixState() {
		// Copies the current matrix so that translateToCenter, randomAnim and the handler can
		// build the next transform from it.
		saveMatrix.set(matrix);
	}

	private void checkTokenList() {
		// getContentTop calls this guard, so a cell without a token list fails here with a clear
		// message.
		if (tokenList == null) {
			throw new NullPointerException("tokenList is required");
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	// region construction
	public FreeCell(FreePuzzleView.TokenList tokenList, Bitmap bitmap) {
		// mode 0 marks a bitmap cell; rectF is still null, so setBitmap fits the matrix to the
		// bitmap's own bounds at scale 1.
		init();
		this.tokenList = tokenList;
		mode = 0;
		setBitmap(bitmap);
	}

	/**
	 * 定制 支持文字字幕拖动
	 */
	public FreeCell(FreePuzzleView.TokenList TokenList, String Text, int[] border,
					int Type_Font, int EffectMode) {
		// mode 1 text constructor; isDrawShow is set here, so draw renders this cell without
		// further setup.
		init();
		this.tokenList = TokenList;
		this.isDrawShow = true;
		this.initFlag = true;
		this.mode = 1;
		this.type = Type_Font;
		this.effectMode = EffectMode;
		// 初始化
		tempw = border[2] - border[0];
		temph = border[3] - border[1];
		// 字幕文本处理
		GetTextIfon(Text);
		switch (Type_Font) {
			case CELL_TYPE_TEXT:
			case CELL_TYPE_COVER_TEXT:
				// With effectMode not 1 and the drag icon shown, the border itself becomes the
				// cell rectangle; otherwise the cell is tempw wide and temph times the line count
				// high, e.g. "a\nb\nc" with temph 40 gives a 120-pixel-tall cell at the origin.
				if (effectMode != 1 && showDragIcon) {
					framePaint.setStrokeWidth(3);
					setText(Text, new RectF(border[0], border[1], border[2],
							border[3]));
					break;
				}
				framePaint.setStrokeWidth(3);
				setText(Text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_STICKER:
			case CELL_TYPE_GIF:
			case CELL_TYPE_MARK:
			case CELL_TYPE_VIDEO_OVERLAY:
				// Stroke width is chosen per type (3, 4, 5 or 8) on the shared static framePaint.
				framePaint.setStrokeWidth(4);
				setText(Text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_DRAW:
				// 涂鸦字幕
				framePaint.setStrokeWidth(8);
				setText(Text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_FX:
				framePaint.setStrokeWidth(5);
				setText(Text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_MOSAICS:
				framePaint.setStrokeWidth(5);
				setText(Text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_DYNAL_TEXT:
				// 动态字幕
				framePaint.setStrokeWidth(3);
				setText(Text, new RectF(border[0], border[1], border[2],
						border[3]));
				break;
			case CELL_TYPE_MARK_TEXT:
				framePaint.setStrokeWidth(3);
				setText(Text, new RectF(border[0], border[1], border[2],
						border[3]));
				break;
			default:
				break;
		}
	}


	public FreeCell(FreePuzzleView.TokenList TokenList, RectF framRectf) {
		// Frame-only cell: mode stays -1 and isDrawShow false, so draw paints nothing for it, but
		// it still has a size, corners and touch rectangles.
		this.tokenList = TokenList;
		init();
		this.cellWidth = (int) (framRectf.right - framRectf.left);
		this.cellHeight = (int) (framRectf.bottom - framRectf.top);
		this.rectF = framRectf;
		realRect = new RectF(0, 0, cellWidth, cellHeight);
		points = new float[] { 0, 0, cellWidth, 0, 0, cellHeight, cellWidth,
				cellHeight };
		mapPoints = points;
		Matrix matrix = new Matrix();
		float x = framRectf.left;
		float y = framRectf.top;
		// Only a translation to the frame's top-left is applied; the size comes from
		// cellWidth/cellHeight, not from scaling.
		matrix.postTranslate(x, y);
		setMatrix(matrix);
	}


	/**
	 * region Constructor mode=2支持特效字幕拖动
	 * @param TokenList
	 * @param Text
	 * @param bitmap
	 */
	public FreeCell(FreePuzzleView.TokenList TokenList, String Text, Bitmap bitmap) {
		// mode 2 cell showing a bitmap with its text centred over it.
		init();
		this.tokenList = TokenList;
		this.mode = 2;
		this.bitmap = bitmap;
		// offset is a field initialised before this constructor body runs, so it is already 20
		// here; a 100x50 bitmap gives a 120x70 cell, leaving a 10-pixel margin on each side.
		setText(Text, new RectF(0, 0, bitmap.getWidth() + offset, bitmap.getHeight() + offset));
	}



	/**
	 * region Constructor 使用指定画笔的文字字幕
	 */
	public FreeCell(FreePuzzleView.TokenList TokenList, Paint paint, String Text, RectF rect) {
		// Sets the caller's paint after init, replacing the default 50-pixel text paint; mode
		// stays -1.
		init();
		this.paint = paint;
		this.tokenList = TokenList;
		setText(Text, rect);
	}

	/**
	 *
	 * @param TokenList
	 * @param Bitmap
	 * @param framRectf
     */
	public FreeCell(FreePuzzleView.TokenList TokenList, Bitmap Bitmap, RectF framRectf) {
		// tokenList is assigned first so that setBitmap's mapPoints call can look up icon sizes
		// from the owner.
		this.tokenList = TokenList;
		init();
		setBitmap(Bitmap, framRectf);

	}

	public void updateTextFxEffect(int[] border, int Type_Font, int EffectMode,
								   float offset_x, float offset_y) {
		// Repeats the text constructor's sizing with the stored text and new border, then
		// recentres the cell, because setText reset the matrix to identity.
		this.type = Type_Font;
		this.effectMode = EffectMode;
		tempw = border[2] - border[0];
		temph = border[3] - border[1];
		GetTextIfon(text);
		switch (Type_Font) {
			case CELL_TYPE_TEXT:
			case CELL_TYPE_COVER_TEXT:
				if (effectMode != 1 && showDragIcon) {
					framePaint.setStrokeWidth(3);
					setText(text, new RectF(border[0], border[1], border[2],
							border[3]));
					break;
				}
				framePaint.setStrokeWidth(3);
				setText(text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_STICKER:
			case CELL_TYPE_GIF:
			case CELL_TYPE_MARK:
			case CELL_TYPE_VIDEO_OVERLAY:
				framePaint.setStrokeWidth(4);
				setText(text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_DRAW:
				framePaint.setStrokeWidth(8);
				setText(text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_FX:
				framePaint.setStrokeWidth(5);
				setText(text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_MOSAICS:
				framePaint.setStrokeWidth(5);
				setText(text, new RectF(0, 0, tempw, temph * hightLine));
				break;
			case CELL_TYPE_DYNAL_TEXT:
				framePaint.setStrokeWidth(3);
				setText(text, new RectF(border[0], border[1], border[2],
						border[3]));
				break;
			case CELL_TYPE_MARK_TEXT:
				framePaint.setStrokeWidth(3);
				setText(text, new RectF(border[0], border[1], border[2],
						border[3]));
				break;
			default:
				break;
		}
		// Runs last, so the cell is centred using the cellWidth and cellHeight just computed by
		// setText.
		translateToCenter((int) offset_x, (int) offset_y);
	}

	/**
	 * 检测是否需要将文字注入到控件中间 (带文字字幕使用)
	 */
	public boolean isTranslateToCenter() {
		return translateToCenter;
	}

	public void setTranslateToCenter(boolean translateToCenter) {
		this.translateToCenter = translateToCenter;
	}

	// endregion
	private void init() {
		// Each constructor gets its own text paint at size 50; getTextHeight and getTextWidth
		// depend on this size being set.
		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setTextSize(50);
		paint.setColor(Color.BLACK);
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setBitmap(Bitmap Bitmap, RectF framRectf) {
		this.rectF = framRectf;
		setBitmap(Bitmap);
	}

	// region bitmap
	public void setBitmap(Bitmap Bitmap) {
		// Without a layout rectangle the bitmap's own bounds are used, giving scale 1 and no
		// translation.
		if (rectF==null){
			rectF = new RectF(0, 0, Bitmap.getWidth(), Bitmap.getHeight());
		}
		// Scale fits the bitmap to rectF, e.g. a 100x50 bitmap into a 200x100 rectangle at (10,20)
		// gives scale 2 on both axes, then a translation of (10,20).
		xScale = rectF.width() / Bitmap.getWidth();
		yScale = rectF.height() / Bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(xScale, yScale);
		matrix.postTranslate(rectF.left, rectF.top);
		setMatrix(matrix);
		// The cell keeps the bitmap's pixel size as its local size; the matrix supplies the
		// on-screen scale.
		this.cellWidth = Bitmap.getWidth();
		this.cellHeight = Bitmap.getHeight();
		this.bitmap = Bitmap;
		realRect = new RectF(0, 0, cellWidth, cellHeight);
		points = new float[] { 0, 0, cellWidth, 0, 0, cellHeight, cellWidth,
				cellHeight };
		mapPoints = points;
		// Switches to the shared static defaultPaint, so the per-cell paint created by init is no
		// longer used.
		paint = defaultPaint;
		if (cellChangedListener != null) {
			cellChangedListener.onBitmapChanged(Bitmap);
		}
	}

	// endregion

	// region text
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	// paint accessor
	public Paint getPaint() {
		return paint;
	}

	public void setText(String Text, RectF rect) {
		// Resets the matrix to identity before sizing, so any earlier move, scale or rotation is
		// dropped; updatesetText keeps the matrix instead.
		this.rectF = rect;
		Matrix matrix= new Matrix();
		setMatrix(matrix);
		setTextT(Text, rect);
	}

	public void updatesetText(String Text, RectF rect) {
		// Same as setText(String, RectF) but keeps the current matrix, so the cell is resized in
		// place.
		this.rectF = rect;
		setTextT(Text, rect);
	}


	/**
	 * 普通文字字幕的设置
	 * @param Text
     */
	public void setText(String Text) {
		// Empty or null text returns immediately and leaves lines, size and rectangles unchanged.
		if ( TextUtils.isEmpty(Text)) {
			return;
		}
		if (rectF==null){
			// Default wrap width of 360 and zero height; the height is grown below to fit the
			// wrapped lines.
			rectF = new RectF(0, 0, 360, 0);
		}

		int lineWidth = (int) rectF.width();

		if (Text == null) {
			throw new NullPointerException("text cannot be null");
		}
		if (Text.length() == 0) {
			return;
		}
		this.text = Text;
		float currentLineWidth = 0;
		texts.clear();
		int lineStartIndex = 0;
		int height = 0;
		// 按行宽拆分文字
		for (int i = 0; i < Text.length(); i++) {
			float width = paint.measureText(Text, i, i + 1);
			// Greedy wrap: a character joins the line only if strictly more width remains. With
			// lineWidth 100 and 30-pixel characters, three fit (90 used, 10 left), so the fourth
			// starts a new line at index 3.
			if (lineWidth - currentLineWidth > width) {
				currentLineWidth = currentLineWidth + width;
			} else {
				texts.add(Text.substring(lineStartIndex, i));
				height += getTextHeight(Text.substring(lineStartIndex, i));
				currentLineWidth = width;
				lineStartIndex = i;
			}
		}
		String lastLine = Text.substring(lineStartIndex, Text.length());
		texts.add(lastLine);
		height +=getTextHeight(lastLine);
		// Total height is the sum of each line's glyph-bounds height plus TEXT_ROW_MARGIN (20).
		height += TEXT_ROW_MARGIN;
		// The rectangle grows to at least the text height and is trimmed to at most 50 pixels
		// above it; e.g. text height 80 with a 200-high rectangle shrinks it to 130.
		if (rectF.height() < height) {
			rectF.bottom += height - rectF.height();
		} else if (rectF.height() > height + 5 * 10) {
			rectF.bottom -= rectF.height() - (height + 5 * 10);
		}
		// Extra right-edge width: 16 pixels, plus 4 for style 2 or 9 for style 3, added after
		// wrapping so it does not change the line breaks.
		int addWidth = 16;
		switch (style) {
			case 2:// 有阴影的文字
				addWidth += 4;
				break;
			case 3:// 有描边的文字
				addWidth += 9;
				break;
			default:
				break;
		}
		rectF.right += addWidth;
		this.cellWidth = (int) rectF.width();
		this.cellHeight = (int) rectF.height();
		realRect = new RectF(0, 0, cellWidth, cellHeight);
		points = new float[] { 0, 0, cellWidth, 0, 0, cellHeight, cellWidth,
				cellHeight };
		mapPoints = points;
		if (cellChangedListener != null) {
			cellChangedListener.onTextChanged(Text);
		}
	}


	/**
	 * 设置文字并按rect更新尺寸
	 */
	public void setTextT(String Text, RectF recta) {
		if (TextUtils.isEmpty(Text)) {
			return;
		}
		// recta is only used when no rectangle exists yet; otherwise the existing rectF decides
		// the size, and callers that want recta set rectF first.
		if (rectF==null){
			rectF = recta;
		}
		// Shadows the field; the field itself is assigned from rectF below.
		int cellWidth = (int) rectF.width();
		if (Text == null) {
			throw new NullPointerException("text cannot be null");
		}
		if (Text.length() == 0) {
			return;
		}

		this.text = Text;
		this.cellWidth = (int) rectF.width();
		this.cellHeight = (int) rectF.height();
		realRect = new RectF(0, 0, cellWidth, cellHeight);
		points = new float[] { 0, 0, cellWidth, 0, 0, cellHeight, cellWidth,
				cellHeight };
		mapPoints = points;
		if (cellChangedListener != null) {
			cellChangedListener.onTextChanged(Text);
		}
	}

	/**
	 * 获取当前的坐标系，包括缩放，旋转，移动
	 * 
	 * @return
	 */
	public Matrix getMatrix() {
		return matrix;
	}

	private int getTextHeight(String text) {
		Rect bounds = new Rect();
		// Returns the height of the glyph ink bounds, not the line spacing, so lines without tall
		// or descending glyphs measure shorter.
		paint.getTextBounds(text, 0, text.length(), bounds);
		// 注：paint要setTextSize过
		return bounds.height();
	}

	public int getTextWidth(String text) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// 注：paint要setTextSize过
		return bounds.width();
	}

	// endregion

	// region draw
	/**
	 * translate the content draw position to point(x, y)
	 *
	 * @param x
	 * @param y
	 */
	public void translateToCenter(int x, int y) {
		// Keeps the previous transform in saveMatrix, then replaces the matrix with a pure
		// translation, dropping any rotation or scale.
		saveMatrixState();
		Matrix matrix = new Matrix();
		// Centres the cell on (x, y) using integer halves, e.g. a 200x100 cell at (540, 960) is
		// translated to (440, 910).
		matrix.postTranslate(x - cellWidth / 2, y - cellHeight
				/ 2);
		setMatrix(matrix);
	}
	/**
	 * 绘制逻辑
	 * @param canvas
	 */
	public void draw(Canvas canvas,Bitmap bit,boolean isondraw) {
		// Nothing is drawn while isDrawShow is false; only the text constructor sets it, otherwise
		// callers set the public field.
		if (!isDrawShow)
			return;
		// mode 0 needs a non-null bit argument, but drawBitmap draws the cell's own bitmap field,
		// not bit.
		if(text!=null&&mode==1){
			drawText(canvas);
		}else if(bit!=null&&mode==0){
			drawBitmap(canvas);
		}else if(mode==2){
			drawTextBitmap(canvas);
		}
		// Icons are drawn only for the cell that tokenList reports as the current token and only
		// while drawFrame is true.
		if (tokenList.isToken(this) && drawFrame) {
			// 显示周围边框
			drawIcons(canvas,isondraw);
		}
	}

	public float[] getMapPoint() {
		return mapPoints;
	}

	/**
	 * 画图标
	 * 
	 * @param canvas
	 */
	private void drawIcons(Canvas canvas,boolean isondraw) {
		canvas.save();
		// The callback fires only when isondraw is true, yet it is cleared either way, so a call
		// with isondraw false drops it without notifying.
		if (onInitCell != null && mapPoints != null) {
			if (isondraw == true) {
				onInitCell.onpPintsChanged(mapPoints, getMatrix());
			}
			onInitCell = null;
		}
		// In preview mode no icons are drawn, although the init callback above has already been
		// handled.
		if(isPreview) return;

		/**
		 *  拖拽选中状态下只绘制拖拽图标
		 */
		Bitmap dragSelectBmp = null;
		float dbx = 0,dby =0;
		// While the owner is in drag-select mode, only the drag-select icon is drawn at the
		// top-right corner, and only for unlocked types that can be dragged.
		if(getTokenList().getOwner().isDragSelect && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
			if (!isLock) {
				if (type != CELL_TYPE_FX && effectMode != 1
						&& type != CELL_TYPE_DYNAL_TEXT
						&& type != CELL_TYPE_MARK
						&& type != CELL_TYPE_MOSAICS
						&& showDragIcon && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
					dragSelectBmp = getTokenList().getOwner().getDragSelectBitmap();
					// Icons are centred on a corner by subtracting half their size from the mapped
					// corner coordinates.
					dbx = mapPoints[2] - dragSelectBmp.getWidth() / 2;
					dby = mapPoints[3] - dragSelectBmp.getHeight() / 2;
					Matrix matrix0 = new Matrix();
					matrix0.setTranslate(dbx, dby);
					canvas.drawBitmap(dragSelectBmp, matrix0, defaultPaint);
				}
			}
		}else{

			/**
			 *  缩放操作
			 *  马赛克拖拽右下角有效
			 */
			Bitmap scaleBmp = null;
			// Mosaic cells get a scale icon at the bottom-right corner in place of the rotate
			// icon.
			if (!isLock && type == CELL_TYPE_MOSAICS) {
				scaleBmp = getTokenList().getOwner().getScaleBitmap();
				float sbx = mapPoints[6] - scaleBmp.getWidth() / 2;
				float sby = mapPoints[7] - scaleBmp.getHeight() / 2;
				Matrix matrix0 = new Matrix();
				matrix0.setTranslate(sbx, sby);
				canvas.drawBitmap(scaleBmp, matrix0, defaultPaint);
			}

			// 镜像图标，左下角
			Bitmap mirrorBmp = null;
			// When icons are reversed the bottom-left corner is taken by the drag icon, so the
			// mirror icon is not drawn.
			if (!reverseIcon) {
				if (!isLock && type != CELL_TYPE_MOSAICS
						&& type != CELL_TYPE_FX
						&& type != CELL_TYPE_DYNAL_TEXT
						&& type != CELL_TYPE_MARK
						&& type != CELL_TYPE_VIDEO_OVERLAY
						&& type != CELL_TYPE_MARK_TEXT) {
					mirrorBmp = getTokenList().getOwner().getMirrorBitmap();
					float rbx = mapPoints[4] - mirrorBmp.getWidth() / 2;
					float rby = mapPoints[5] - mirrorBmp.getHeight() / 2;
					Matrix matrix1 = new Matrix();
					matrix1.setTranslate(rbx, rby);
					canvas.drawBitmap(mirrorBmp, matrix1, defaultPaint);
				}
			}


			// 视频覆盖的裁剪图标，左下角
			if (isShowOverlayTrim && !isLock && type == CELL_TYPE_VIDEO_OVERLAY) {
				// Drawn at the bottom-left corner, the same corner as the mirror icon, which video
				// overlays never show.
				Bitmap overlayTrimBmp = getTokenList().getOwner().getOverlayTrimBitmap();
				float rbx = mapPoints[4] - overlayTrimBmp.getWidth() / 2;
				float rby = mapPoints[5] - overlayTrimBmp.getHeight() / 2;
				Matrix matrix1 = new Matrix();
				matrix1.setTranslate(rbx, rby);
				canvas.drawBitmap(overlayTrimBmp, matrix1, defaultPaint);
			}

			Bitmap dragBmp = null;
			/**
			 *  拖拽操作
			 */
			if (!isLock && type != CELL_TYPE_FX && effectMode != 1
					&& type != CELL_TYPE_DYNAL_TEXT
					&& type != CELL_TYPE_MARK
					&& type != CELL_TYPE_MOSAICS
					&& type != CELL_TYPE_COVER_TEXT
					&& showDragIcon && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
				// The drag icon goes to the top-right corner normally, or the bottom-left corner
				// when reverseIcon is set.
				dragBmp = getTokenList().getOwner().getDragNormalBitmap();
				if (reverseIcon) {
					float dbx1 = mapPoints[4] - dragBmp.getWidth() / 2;
					float dby1 = mapPoints[5] - dragBmp.getHeight() / 2;
					Matrix matrix2 = new Matrix();
					matrix2.setTranslate(dbx1, dby1);
					canvas.drawBitmap(dragBmp, matrix2, defaultPaint);
				} else {
					float dbx1 = mapPoints[2] - dragBmp.getWidth() / 2;
					float dby1 = mapPoints[3] - dragBmp.getHeight() / 2;
					Matrix matrix2 = new Matrix();
					matrix2.setTranslate(dbx1, dby1);
					canvas.drawBitmap(dragBmp, matrix2, defaultPaint);
				}
			}

			/**
			 *  删除操作
			 */
			Bitmap deleteBmp1;
			if (!isLock && type != CELL_TYPE_FX
					&& type != CELL_TYPE_MARK_TEXT) {
				deleteBmp1 = getTokenList().getOwner().getDeleteBitmap();
				// With reverseIcon the delete icon moves to the top-right corner; getDeleteRectF
				// swaps its touch rectangle to match.
				if (reverseIcon) {
					float dbx1 = mapPoints[2] - deleteBmp1.getWidth() / 2;
					float dby1 = mapPoints[3] - deleteBmp1.getHeight() / 2;
					Matrix matrix2 = new Matrix();
					matrix2.setTranslate(dbx1, dby1);
					canvas.drawBitmap(deleteBmp1, matrix2, defaultPaint);
				} else {
					float dbx1 = mapPoints[0] - deleteBmp1.getWidth() / 2;
					float dby1 = mapPoints[1] - deleteBmp1.getHeight() / 2;
					Matrix matrix2 = new Matrix();
					matrix2.setTranslate(dbx1, dby1);
					canvas.drawBitmap(deleteBmp1, matrix2, defaultPaint);
				}
			}
			// 旋转图标，右下角
			Bitmap rotateBmp = null;
			// The rotate icon sits at the bottom-right corner; mosaics use that corner for scaling
			// and mark text has no rotate icon.
			if (!isLock && type != CELL_TYPE_MOSAICS
					&& type != CELL_TYPE_MARK_TEXT) {
				rotateBmp = getTokenList().getOwner().getRotateBitmap();
				float rbx = mapPoints[6] - rotateBmp.getWidth() / 2;
				float rby = mapPoints[7] - rotateBmp.getHeight() / 2;
				Matrix matrix2 = new Matrix();
				matrix2.setTranslate(rbx, rby);
				canvas.drawBitmap(rotateBmp, matrix2, defaultPaint);
			}
			if (!isLock && type == CELL_TYPE_MOSAICS) {
				/**
				 *  编辑操作
				 */
				if (getTokenList().getOwner().getShowEditIcon()) {
					// The edit bitmap is fetched once and cached; its matrix is rebuilt on every
					// draw because the corner moves.
					if (editIcon == null) {
						editIcon = getTokenList().getOwner().getEditBitmap();
					}
					float rbx = mapPoints[4] - editIcon.getWidth() / 2;
					float rby = mapPoints[5] - editIcon.getHeight() / 2;
					if (editIcMatrix != null) {
						editIcMatrix.reset();
						editIcMatrix = null;
					}
					editIcMatrix = new Matrix();
					editIcMatrix.setTranslate(rbx, rby);
					canvas.drawBitmap(editIcon, editIcMatrix, defaultPaint);
				}
			}
		}

		canvas.restore();
	}

	private void drawBitmap(Canvas canvas) {
		EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),new Object[]{"zdg102","drawBitmap"});
		canvas.save();
		// The bitmap is drawn through the cell matrix, so its position, scale and rotation all
		// come from the matrix.
		canvas.drawBitmap(bitmap, matrix, defaultPaint);
		if (tokenList.isToken(this) && drawFrame) {
			// 沿四个顶点绘制边框
			Path path = new Path();
			// Corners are visited top-left, top-right, bottom-right, bottom-left so the path
			// traces the outline instead of crossing itself.
			path.moveTo(mapPoints[0], mapPoints[1]);
			path.lineTo(mapPoints[2], mapPoints[3]);
			path.lineTo(mapPoints[6], mapPoints[7]);
			path.lineTo(mapPoints[4], mapPoints[5]);
			path.close();
			canvas.drawPath(path, framePaint);
			// This draws the icons for a selected bitmap cell from within drawBitmap.
			drawIcons(canvas, true);
		}
	}

	public int getStatusHeight() {
		// First call reads the top of the window's visible frame; later calls return the cached
		// value.
		if (statusHeight == -1) {
			Rect frame = new Rect();
			tokenList.getContext().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			statusHeight = frame.top;
			// A zero top falls back to reading the status_bar_height dimen id by reflection on the
			// platform's internal R$dimen class; any failure is printed and leaves the value at 0.
			if (statusHeight == 0) {
				try {
					Class<?> localClass = Class
							.forName("com.android.internal.R$dimen");
					Object localObject = localClass.newInstance();
					String heightValue = localClass.getField("status_bar_height").get(localObject)
							.toString();
					int heightResId = Integer.parseInt(heightValue);
					statusHeight = tokenList.getContext().getResources()
							.getDimensionPixelSize(heightResId);
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
		return statusHeight;
	}

	/**
	 * 获取内容区域顶部位置
	 * 
	 * @return
	 */
	public int getContentTop() {
		// Computed once as visible frame top + status height + 35, e.g. 72 + 72 + 35 = 179, and
		// cached.
		checkTokenList();

		if (contentTop == -1) {
			Rect frame = new Rect();
			tokenList.getContext().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			contentTop = frame.top;
			contentTop = contentTop + (getStatusHeight() + 35);
		}
		return contentTop;
	}

	/**
	 * 绘制文字字幕的选中框
	 */
	private void drawText(Canvas canvas) {
			canvas.save();
			// The canvas takes the cell matrix, so realRect is drawn in local coordinates and ends
			// up rotated and scaled with the cell; only the frame is drawn here, not the glyphs.
			Matrix textMatrix = new Matrix();
			textMatrix.set(matrix);
			canvas.setMatrix(textMatrix);

			EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),new Object[]{"zdg102","matrix:"+textMatrix.toString()});
			EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),new Object[]{"zdg102","realRect:"+realRect.toString()});
			// The frame appears only for the current token outside preview; the drag-select
			// overlay is drawn on top of the same rectangle.
			if (tokenList.isToken(this) && !isPreview) {
				canvas.drawRect(realRect, framePaint);
				if(tokenList!=null && tokenList.getOwner()!=null && tokenList.getOwner().isDragSelect && !EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
					canvas.drawRect(realRect, dragPaint);
				}
				canvas.restore();
			} else {
				canvas.restore();
			}
	}

	public static final String TOKENLIST_VIDEO_OVERLAY = "FreePuzzleViewVideoOverlayEntity";
	/**
	 * Padding added around the bitmap of a mode 2 cell; half of it is used as the inset when
	 * drawing.
	 */
	public int offset = 20;
	/**
	 * Number of text lines, set by GetTextIfon and used to multiply temph when sizing text cells.
	 */
	public int hightLine = 1;

	/**
	 * 渲染文字和位图 gif文字所引用
	 */
	private void drawTextBitmap(Canvas canvas) {
			canvas.save();
			Matrix matrix1 = new Matrix();
			matrix1.set(matrix);
			// Content is shifted down by getContentTop, which needs a token list with a window
			// context.
			int height = getContentTop();
			matrix1.postTranslate(0, height);
			canvas.setMatrix(matrix1);

			if (tokenList.isToken(this)) {
				canvas.drawRect(realRect, framePaint);
				if(text!=null){
					// The bitmap is inset by offset/2 so it sits centred in a cell that is offset
					// pixels larger.
					canvas.drawBitmap(bitmap, realRect.left + offset / 2, realRect.top + offset / 2, paint);
					// gif cell
					paint.setTextAlign(Paint.Align.CENTER);
					float x = (realRect.right - realRect.left) / 2;
					Paint.FontMetrics fm = paint.getFontMetrics();
					// Baseline for vertical centring: half the height minus the average of ascent
					// and descent; e.g. height 70, ascent -30, descent 8 gives 35 + 11 = 46.
					float y =(realRect.bottom - realRect.top) /2 - (fm.ascent + fm.descent) / 2;
					canvas.drawText(text, realRect.left + x, realRect.top + y, paint);
				}
			}
			canvas.restore();
	}

	public RectF getRotateRectF() {
		// Each getter recomputes mapPoints first so the rectangle matches the current matrix;
		// getMirrorRectF does not and returns the last computed value.
		mapPoints();
		return rotateRectF;
	}

	public RectF getScaleRectF() {
		mapPoints();
		return scaleRectF;
	}

	public RectF getDeleteRectF() {
		mapPoints();
		// Reversed icons draw the delete icon at the top-right corner, which is where dragRectF is
		// built.
		if (reverseIcon) {
			return dragRectF;
		} else {
			return delteRectF;
		}
	}

	public RectF getFlatRectF() {

		mapPoints();
		return flatRectF;
	}

	public RectF getDragRectF() {
		mapPoints();
		// Reversed icons draw the drag icon at the bottom-left corner, where mirrorRectF is built.
		if (reverseIcon) {
			return mirrorRectF;
		}
		return dragRectF;
	}

	public RectF getMirrorRectF() {
		return mirrorRectF;
	}

	public boolean touchIn(PointF eventPoint, int action, boolean isDragSelect) {
		// Checks the rotate, delete, mirror and drag rectangles first and returns true on any of
		// them regardless of touchable; only then tests the body.
		RectF mapRectF = mapRectF();
		mapPoints();
		if (rotateRectF.contains(eventPoint.x, eventPoint.y)) {
			return true;
		} else if (delteRectF.contains(eventPoint.x, eventPoint.y)) {
			return true;
		}else if (mirrorRectF.contains(eventPoint.x, eventPoint.y)) {
			return true;
		}else if (dragRectF.contains(eventPoint.x, eventPoint.y)) {
			return true;
		} else if (mapRectF.contains(eventPoint.x, eventPoint.y)) {
			// center is stored in a field because isTouchInArea reads it; it must be set before
			// those calls.
			center = new PointF();
			center.set((mapRectF.right + mapRectF.left) / 2,
					(mapRectF.bottom + mapRectF.top) / 2);
			PointF topLeft = new PointF(mapPoints[0], mapPoints[1]);
			PointF topRight = new PointF(mapPoints[2], mapPoints[3]);
			PointF bottomLeft = new PointF(mapPoints[4], mapPoints[5]);
			// The body hit also requires the point to lie inside the top and left edges as seen
			// from the centre, which trims the corners of the axis-aligned box for rotated cells.
			if (isTouchInArea(eventPoint, topLeft, topRight)
					&& isTouchInArea(eventPoint, topLeft, bottomLeft)) {
				// 两次按下间隔小于INTERVAL_LIMIT视为双击
				if (action == MotionEvent.ACTION_DOWN) {
					EnToolLog.INSTANCE.i(
							EnVideoEditor.INSTANCE.getLogCategory(),
							new Object[]{null,"time Interval:" + (System.currentTimeMillis() - touchStartTime)});
					// Two ACTION_DOWN events within INTERVAL_LIMIT (500 ms) count as a double
					// click; the timestamp is updated on every down, so a third quick tap also
					// counts.
					if (System.currentTimeMillis() - touchStartTime < INTERVAL_LIMIT) {
						if (onClickListener != null) {
							EnToolLog.INSTANCE.i(
									EnVideoEditor.INSTANCE.getLogCategory(),
									new Object[]{null,"double click"});
							onClickListener.onDoubleClick(this);
						}
					}
					touchStartTime = System.currentTimeMillis();
				}

				// Body hits report touchable, so an untouchable cell ignores touches on its body
				// but not on its icons.
				return touchable;
			}
		}
		return false;
	}

	private PointF center;
	private static final int INTERVAL_LIMIT = 500;
	private static final int REFRESH_TIMES = 50;
	private static final int TEXT_LEFT_MARGIN = 8;
	private static final int TEXT_ROW_MARGIN = 20;
	/**
	 * Time of the last ACTION_DOWN inside the body; starts at 0, so the first tap is never a
	 * double click.
	 */
	private long touchStartTime;

	/**
	 * 设置是否反转删除、拖拽图标的位置
	 * 
	 * @param isReverse
	 */
	public void setReverseIcon(boolean isReverse) {
		this.reverseIcon = isReverse;
	}

	public RectF mapRectF() {
		// Axis-aligned bounds of the transformed cell; for a rotated cell this box is larger than
		// the cell itself.
		RectF toReturn = new RectF(0, 0, cellWidth, cellHeight);
		matrix.mapRect(toReturn);
		return toReturn;
	}

	public int getWidth() {
		mapPoints();
		// Measured between the top-left and bottom-right corners, so it equals the scaled width
		// only while the cell is not rotated.
		return (int) Math.abs(mapPoints[6] - mapPoints[0]);
	}
	public int[] getMapPointWH(){
		mapPoints();
		int[] wh = new int[2];
		wh[0] = (int) Math.abs(mapPoints[6] - mapPoints[0]);
		wh[1] = (int) Math.abs(mapPoints[7] - mapPoints[1]);
		return wh;
	}
	public int getHeight() {
		mapPoints();
		return (int) Math.abs(mapPoints[7] - mapPoints[1]);
	}
	/**
	 * 计算四个顶点的映射坐标以及各图标的触摸区域
	 */
	public float[] mapPoints() {
		// Maps the four local corners through the matrix, stores them, then rebuilds every icon
		// touch rectangle around them.
		float[] points = new float[8];
		points[0] = 0;
		points[1] = 0;
		points[2] = cellWidth;
		points[3] = 0;
		points[4] = 0;
		points[5] = cellHeight;
		points[6] = cellWidth;
		points[7] = cellHeight;
		matrix.mapPoints(points);
		mapPoints = points;
		int deleteBmpWidth = 48;
		int deleteBmpHeight = 48;
		int rotateBmpWidth = 48;
		int rotateBmpHeight = 48;
		int scaleBmpWidth = 48;
		int scaleBmpHeight = 48;
		int dragBmpWidth = 48;
		int dragBmpHeight = 48;
		int dragReverseBmpWidth = 48;
		int dragReverseBmpHeight = 48;
		// 先取基础值给几个矩形赋值
		try {
			// Icon sizes come from the owner's bitmaps; if any lookup throws, the exception is
			// ignored and the remaining sizes stay at 48.
			deleteBmpWidth = getTokenList().getOwner().getDeleteBitmap()
					.getWidth();
			deleteBmpHeight = getTokenList().getOwner().getDeleteBitmap()
					.getHeight();
			scaleBmpWidth = getTokenList().getOwner().getScaleBitmap()
					.getWidth();
			scaleBmpHeight = getTokenList().getOwner().getScaleBitmap()
					.getHeight();
			dragBmpWidth = getTokenList().getOwner().getDragNormalBitmap()
					.getWidth();
			dragBmpHeight = getTokenList().getOwner().getDragNormalBitmap()
					.getHeight();
			dragReverseBmpWidth = getTokenList().getOwner()
					.getMirrorBitmap().getWidth();
			dragReverseBmpHeight = getTokenList().getOwner()
					.getMirrorBitmap().getHeight();
			rotateBmpWidth = getTokenList().getOwner().getRotateBitmap()
					.getWidth();
			rotateBmpHeight = getTokenList().getOwner().getRotateBitmap()
					.getHeight();
		} catch (Exception e) {
		}

		// 删除操作框
		float dbx1 = mapPoints[0] - deleteBmpWidth / 2;
		float dby1 = mapPoints[1] - deleteBmpHeight / 2;
		// Delete area is centred on the top-left corner, matching where drawIcons places the
		// delete icon when icons are not reversed.
		delteRectF = new RectF(dbx1, dby1, dbx1 + deleteBmpWidth, dby1
				+ deleteBmpHeight);
		if (isLock) {
			delteRectF = new RectF(-1, -1, -1, -1);
		}
		// 镜像操作框
		float rbx2 = mapPoints[4] - dragReverseBmpWidth / 2;
		float rby2 = mapPoints[5] - dragReverseBmpHeight / 2;
		mirrorRectF = new RectF(rbx2, rby2, rbx2 + dragReverseBmpWidth, rby2
				+ dragReverseBmpHeight);
		// Video overlays keep the bottom-left touch area only while the trim icon is shown.
		if (isLock || (type == CELL_TYPE_VIDEO_OVERLAY && !isShowOverlayTrim)) {
			mirrorRectF = new RectF(-1, -1, -1, -1);
		}
		// 旋转操作框
		float rbx = mapPoints[6] - rotateBmpWidth / 2;
		float rby = mapPoints[7] - rotateBmpHeight / 2;
		rotateRectF = new RectF(rbx, rby, rbx + rotateBmpWidth, rby
				+ rotateBmpHeight);

		// Rotate and scale share the bottom-right corner: rotate is disabled for mosaics and scale
		// is disabled for every other type.
		if (isLock || type == CELL_TYPE_MOSAICS ) {
			rotateRectF = new RectF(-1, -1, -1, -1);
		}
		// 缩放操作框
		float sbx = mapPoints[6] - scaleBmpWidth / 2;
		float sby = mapPoints[7] - scaleBmpHeight / 2;
		scaleRectF = new RectF(sbx, sby, sbx + scaleBmpWidth, sby
				+ scaleBmpHeight);

		if (isLock || type != CELL_TYPE_MOSAICS ) {
			scaleRectF = new RectF(-1, -1, -1, -1);
		}

		// 拖拽操作框
		float dragX = mapPoints[2] - dragBmpWidth / 2;
		float dragY = mapPoints[3] - dragBmpHeight / 2;
		dragRectF = new RectF(dragX, dragY, dragX + dragBmpWidth, dragY
				+ dragBmpHeight);
		// When dragging is allowed, the drag rectangle is kept and the method returns here;
		// otherwise the corner holding the drag icon is cleared below.
		if (!isLock && type != CELL_TYPE_FX && effectMode != 1
				&& type != CELL_TYPE_DYNAL_TEXT
				&& type != CELL_TYPE_COVER_TEXT
				&& showDragIcon) {
			return points;
		}
		// 不可拖拽时清除拖拽所在位置的触摸框
		if (reverseIcon) {
			// With reversed icons the drag icon sits at the bottom-left corner, so that area
			// (mirrorRectF) is cleared instead of dragRectF.
			mirrorRectF = new RectF(-1, -1, -1, -1);
		} else {
			dragRectF = new RectF(-1, -1, -1, -1);
		}
		return points;
	}

	public void setOnClickListener(final OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public OnClickListener getOnClickListener() {
		return this.onClickListener;
	}

	public interface OnFontTypeCell {
		public void onFontTypeChanged(float text);
	}

	public interface OnInitCell {
		public void onpPintsChanged(float[] mapPoint, Matrix matrix);
	}

	/** Told once, on the first drawing of the cell, with its centre and matrix. */
	public interface Init {
		void onInit(PointF point, Matrix matrix);
	}

	public interface OnCellChangedListener {
		public void onTextChanged(String text);

		public void onBitmapChanged(Bitmap bitmap);

		public void onCellVisibilityChanged(boolean visible);

	}

	/**
	 * 判断触摸点到中心的距离是否小于边线所在直线与中心连线交点到中心的距离
	 * 
	 * @param current 触摸点
	 * @param p1 边线起点
	 * @param p2 边线终点
	 * @return
	 */
	private boolean isTouchInArea(PointF current, PointF p1, PointF p2) {
		// A horizontal or vertical edge needs no further test, because mapRectF already bounds the
		// point on that axis.
		if (Math.abs(p1.x - p2.x) < 0.1 || Math.abs(p1.y - p2.y) < 0.1) {
			return true;
		}
		float k2, b2, k1, b1;
		// Slope and intercept of the edge line through p1 and p2.
		k1 = (p1.y - p2.y) / (p1.x - p2.x);
		b1 = p1.y - k1 * p1.x;

		// Slope and intercept of the line from the cell centre through the touch point.
		k2 = (center.y - current.y) / (center.x - current.x);
		b2 = center.y - k2 * center.x;
		// Nearly parallel lines have no usable intersection, so the touch is accepted.
		if (Math.abs(k2 - k1) < 0.1) {
			return true;
		}
		PointF intersection = new PointF();
		// Intersection of the two lines; the touch is inside when it is closer to the centre than
		// the edge is along that direction.
		intersection.x = (b2 - b1) / (k1 - k2);
		intersection.y = k1 * intersection.x + b1;
		double dis1 = Math.pow(current.x - center.x, 2)
				+ Math.pow(current.y - center.y, 2);
		double dis2 = Math.pow(intersection.x - center.x, 2)
				+ Math.pow(intersection.y - center.y, 2);
		// Squared distances are compared, which gives the same order as true distances without
		// square roots.
		if (dis1 < dis2) {
			return true;
		}
		return false;
	}

	public void setOnCellChangedListener(
			final OnCellChangedListener cellChangedListener) {
		this.cellChangedListener = cellChangedListener;
	}

	public String getText() {
		return text;
	}

	public void setRotate(float angle) {
	}

	public void setScale(float scale_sx, float scale_sy, float bmp_w, float bmp_h) {
		mapPoints();
	}

	public void setTypeFace(Context context,OnFontTypeCell onFontTypeCell, String fontTypeFace){
		this.fonttype=fontTypeFace;
		this.onFontTypeCell=onFontTypeCell;
		relDraw=true;
		// The typeface is always loaded from the same asset path; fontTypeFace is only stored for
		// getTypeface.
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(),"font/Roboto-Black.ttf"));
	}
	public String getTypeface() {

		return fonttype;
	}

	public void setColor(int color) {
		fontcolor = color;
		paint.setColor(color);
	}

	public Matrix getSaveMatrix() {
		return saveMatrix;
	}

	public void setMatrix(Matrix matrix) {
		// Copies the values rather than keeping the caller's Matrix, then recomputes corners and
		// touch rectangles.
		this.matrix.set(matrix);
		mapPoints();
	}

	public void setBoxMatrix(Matrix boxinmatrix) {
		this.matrix.set(boxinmatrix);
		mapPoints();
	}

	public int getColor() {
		return paint.getColor();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public int getTextSize() {
		return (int) paint.getTextSize();
	}

	public int getStyle() {
		return style;
	}

	public FreePuzzleView.TokenList getTokenList() {
		return tokenList;
	}

	public void setTokenList(FreePuzzleView.TokenList tokenList) {
		this.tokenList = tokenList;
	}

	/**
	 * true if can be drag and scaled
	 *
	 * @param touchMovable
	 */
	public void setTouchMovable(boolean touchMovable) {
		this.touchMovable = touchMovable;
	}

	/**
	 * check is can be drag and scale ,always false if is not touchable
	 *
	 * @return
	 */
	public boolean isTouchMoveable() {
		// Always false while touchable is false, whatever touchMovable holds.
		return touchable ? touchMovable : false;
	}

	public void setDrawFrame(boolean drawFrame) {
		this.drawFrame = drawFrame;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public boolean isVisible() {
		// Visibility is membership in the token list, so setVisible changes the list itself.
		return tokenList.contains(this);
	}

	public void setVisible(boolean visible) {
		if (!visible) {
			// The position is remembered before removal; if the cell was not in the list, indexOf
			// gives -1.
			index = tokenList.indexOf(this);
			tokenList.remove(this);
		} else {
			// Reinserts at the old index when it still fits, otherwise appends at the end.
			if (tokenList.size() > index) {
				try {
					tokenList.add(index, this);
				} catch (IndexOutOfBoundsException e) {
					// An index that add rejects, such as -1, falls back to appending.
					e.printStackTrace();
					tokenList.add(this);
				}
			} else {
				tokenList.add(this);
			}
		}
		if (cellChangedListener != null) {
			cellChangedListener.onCellVisibilityChanged(visible);
		}
	}

	public float[] getPoints() {
		return points;
	}

	public void randomAnim(float[] posInfo) {
		// posInfo holds target x, target y, target width, target height and a final angle; the
		// current side lengths and angle come from the mapped corners.
		float[] cellPoints = mapPoints();
		float width = (float) Math.sqrt(Math.pow(cellPoints[2] - cellPoints[0], 2)
				+ Math.pow(cellPoints[3] - cellPoints[1], 2));

		float height = (float) Math.sqrt(Math.pow(cellPoints[6] - cellPoints[2], 2)
				+ Math.pow(cellPoints[7] - cellPoints[3], 2));
		// Current rotation is the angle of the top edge, from top-left to top-right.
		float rotation = (float) Math
				.toDegrees(Math.atan2(cellPoints[3] - cellPoints[1], cellPoints[2] - cellPoints[0]));
		float scaleCusterWidth = posInfo[2];
		float scaleCusterHeight = posInfo[3];
		float xScale = scaleCusterWidth / width;
		float yScale = scaleCusterHeight / height;
		// The smaller ratio keeps the whole cell inside the target, e.g. target 100x300 for a
		// 200x200 cell gives rate 0.5.
		float rate = Math.min(xScale, yScale);
		saveMatrixState();
		Matrix m = new Matrix();
		m.set(getSaveMatrix());
		PointF center = getCenter(m);

		m.postRotate(-rotation, center.x, center.y);
		m.postScale(rate, rate, center.x, center.y);

		RectF box = new RectF();
		// Mapping an empty rectangle at the origin gives where the local origin lands, and the
		// per-step translation is taken from that point.
		m.mapRect(box);
		float disX = posInfo[0] - box.left;
		float disY = posInfo[1] - box.top;
		int times = REFRESH_TIMES;// 动画频次
		int scaleTimes = 35;
		float averDisX = disX / times;
		float averDisY = disY / times;
		// Per-step factor so that 35 multiplicative steps reach rate, e.g. rate 0.5 gives about
		// 0.9804 per step.
		float averScale = (float) Math.pow(rate, 1.0 / scaleTimes);
		// Seven full turns minus the current angle, spread over 35 steps; with rotation 0 that is
		// 72 degrees per step.
		float rotateAngle = 360 * 7 - rotation;
		float averAngle = rotateAngle / scaleTimes;
		float posAngle = posInfo[4];
		final float[] vArr = { averDisX, averDisY, averScale, averAngle,
				posAngle };
		// A worker thread paces the animation with 20 ms sleeps and posts 50 messages, about one
		// second in total; the matrix itself is changed only in the handler.
		Thread rotateThread = new Thread() {
			int i = 0;
			@Override
			public void run() {
				super.run();
				while (i < REFRESH_TIMES) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The message what field carries the step number, which the handler uses to
					// choose which transforms to apply.
					handler.obtainMessage(i, vArr).sendToTarget();
					i++;
				}
			}
		};
		rotateThread.start();
	}

	public void notifyOnClick() {
		if (onClickListener != null)
			onClickListener.onClick(this);
	}

	//文字合成图片用的返回
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that built the FreeCell.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EnToolLog.INSTANCE.i(
					EnVideoEditor.INSTANCE.getLogCategory(),
					new Object[]{null,"msg what:" + msg.what});
			float[] it = (float[]) msg.obj;
			// Each step builds on the current matrix, so the per-step scale, rotation and
			// translation accumulate.
			saveMatrixState();
			PointF center = getCenter();
			Matrix m = new Matrix(getSaveMatrix());
			// Steps 0 to 34 scale and rotate about the current centre, which together give the
			// full rate and the seven turns.
			if(msg.what<35){
				m.postScale(it[2],it[2],center.x, center.y);
				m.postRotate(it[3], center.x, center.y);
			}
			// The final angle from posInfo is applied once, on step 49, the last of the 50 steps.
			if(msg.what==49){
				m.postRotate(it[4], center.x, center.y);
			}
			m.postTranslate(it[0], it[1]);

			setMatrix(m);
			getTokenList().getOwner().invalidate();
		}
	};


	public void setRectF(RectF rectF) {
		this.rectF = rectF;
	}

	public RectF getRectF() {
		return rectF;
	}

	/**
	 * 取选中框的框图
	 */
	public RectF getXRectF(){
		// Same bounds as mapRectF: the axis-aligned box of the transformed cell.
		RectF toReturn = new RectF(0, 0, cellWidth, cellHeight);
		matrix.mapRect(toReturn);
		return toReturn;
	}
	/**
	 * Centre of the axis-aligned box of the cell under m, which for an affine matrix matches the
	 * mapped centre of the cell.
	 */
	public PointF getCenter(Matrix m) {
		RectF box = new RectF(0, 0, cellWidth, cellHeight);
		m.mapRect(box);
		return new PointF(box.centerX(), box.centerY());
	}
	public PointF getCellWH() {
		return getCellWH(matrix);
	}
	public PointF getCellWH(Matrix m) {
		RectF box = new RectF(0, 0, cellWidth, cellHeight);
		m.mapRect(box);
		return new PointF(box.width(), box.height());
	}
	public PointF getCenter() {
		return getCenter(matrix);
	}
	public float[] getMapPoints(){
		return mapPoints;

	}
	public void SetCellInit(OnInitCell onInitCell ){
		this.onInitCell=onInitCell;

	}

	/**
	 * Adapts an Init to OnInitCell, passing the centre computed from the matrix that drawIcons
	 * supplies.
	 */
	public void SetCellInit(final Init init) {
		SetCellInit(new OnInitCell() {
			@Override
			public void onpPintsChanged(float[] mapPoint, Matrix matrix) {
				init.onInit(getCenter(matrix), matrix);
			}
		});
	}
	// 普通文本字幕
	public static final int CELL_TYPE_TEXT = 0;
	public static final int CELL_TYPE_STICKER = 1;
	// 涂鸦字幕
	public static final int CELL_TYPE_DRAW = 2;
	public static final int CELL_TYPE_FX = 3;
	// gif字幕
	public static final int CELL_TYPE_GIF = 4;
	public static final int CELL_TYPE_MOSAICS = 5;
	public static final int CELL_TYPE_MARK = 6;
	// 动态字幕
	public static final int CELL_TYPE_DYNAL_TEXT = 7;
	// 覆盖字幕
	public static final int CELL_TYPE_COVER_TEXT = 8;
	/** 视频覆盖 */
	public static final int CELL_TYPE_VIDEO_OVERLAY = 9;
	public static final int CELL_TYPE_MARK_TEXT = 10;

	public int type=0;
	/**
	 * 获取文字字幕的必要参数 以及 将文字分离处理
	 *
	 * @param Text
	 */
	public void GetTextIfon(String Text) {
		// Plain text with effectMode 0 is split into lines and hightLine is set to the line count;
		// every other case keeps the text as a single line.
		texts = new ArrayList<String>();
		if (type == CELL_TYPE_TEXT && effectMode == 0) {
			// String.split drops trailing empty strings, so "a\n" yields one line, while "a\nb"
			// yields two.
			String[] allLine = Text.split("\n");
			texts = new ArrayList<String>(Arrays.asList(allLine));
			hightLine = texts.size();

		} else {
			this.hightLine = 1;
			texts.add(Text);
		}
	}

	public boolean isPreview() {
		return isPreview;
	}


	public void setPreview(boolean preview) {
		isPreview = preview;
		// Invalidates the owner so icons and frames disappear or reappear at once.
		tokenList.getOwner().invalidate();
	}

	public boolean isPreview;


	private void getFourPoint(float[] xArray,float[] yArray){
		float[] valueArray=new float[9];
		// Applies the matrix's affine values by hand to the corners of a tempw by temph box, in
		// the order top-left, top-right, bottom-left, bottom-right; perspective values are not
		// used.
		matrix.getValues(valueArray);
		xArray[0]=valueArray[0]*0+valueArray[1]*0+valueArray[2];
		yArray[0]=valueArray[3]*0+valueArray[4]*0+valueArray[5];
		// x' = scaleX*x + skewX*y + transX and y' = skewY*x + scaleY*y + transY, with (x, y) =
		// (tempw, 0) here.
		xArray[1]=valueArray[0]*tempw+valueArray[1]*0+valueArray[2];
		yArray[1]=valueArray[3]*tempw+valueArray[4]*0+valueArray[5];
		xArray[2]=valueArray[0]*0+valueArray[1]*temph+valueArray[2];
		yArray[2]=valueArray[3]*0+valueArray[4]*temph+valueArray[5];
		xArray[3]=valueArray[0]*tempw+valueArray[1]*temph+valueArray[2];
		yArray[3]=valueArray[3]*tempw+valueArray[4]*temph+valueArray[5];

	}
	private float getDistanceOfTwoPoints(Point p1,Point p2){
		return (float)Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
	}
	private float getDistanceOfTwoPoints(float x1,float y1,float x2,float y2){
		return (float)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
	public int[] getFreeCellWHPoint(){
		int[] sx=new int[2];
		float[] xArray=new float[4];
		float[] yArray=new float[4];
		getFourPoint(xArray,yArray);
		// Returns the lengths of the top and left sides, so the result does not change with
		// rotation; e.g. tempw 100 under a 2x scale rotated 90 degrees gives 200.
		sx[0]=Math.round(getDistanceOfTwoPoints(xArray[0],yArray[0],xArray[1],yArray[1]));
		sx[1]=Math.round(getDistanceOfTwoPoints(xArray[0],yArray[0],xArray[2],yArray[2]));
		return sx;
	}


}
