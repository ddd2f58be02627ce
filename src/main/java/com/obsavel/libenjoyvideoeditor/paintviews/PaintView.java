/*
 * A drawing surface for the paint pad. Touch events drive a tool object (pen, eraser, blur, emboss
 * or material image, picked by mPaintType) that draws into mBitmap through mCanvas. onDraw stacks
 * the background color, a pattern bitmap, mBitmap and, while a stroke is still in progress, the
 * live stroke. Each finished stroke is pushed onto the inner undo stack. Undo and redo rebuild the
 * image from mOrgBitMap, or from a blank bitmap, and then replay every stroke that is still kept.
 * The bitmap size is fixed at the first onSizeChanged, and the material tool only draws after
 * setSimpleInf has loaded its images.
 */
package com.obsavel.libenjoyvideoeditor.paintviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.R;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.PaintViewCallBack;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.Shapable;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ShapesInterface;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.ToolInterface;
import com.obsavel.libenjoyvideoeditor.paintpadinterfaces.UndoCommand;
import com.obsavel.libenjoyvideoeditor.paintshapes.Circle;
import com.obsavel.libenjoyvideoeditor.paintshapes.Curv;
import com.obsavel.libenjoyvideoeditor.paintshapes.Line;
import com.obsavel.libenjoyvideoeditor.paintshapes.Oval;
import com.obsavel.libenjoyvideoeditor.paintshapes.Rectangle;
import com.obsavel.libenjoyvideoeditor.paintshapes.Square;
import com.obsavel.libenjoyvideoeditor.paintshapes.Star;
import com.obsavel.libenjoyvideoeditor.painttools.BlurPen;
import com.obsavel.libenjoyvideoeditor.painttools.EmbossPen;
import com.obsavel.libenjoyvideoeditor.painttools.Eraser;
import com.obsavel.libenjoyvideoeditor.painttools.MaterialImage;
import com.obsavel.libenjoyvideoeditor.painttools.PaintConstants;
import com.obsavel.libenjoyvideoeditor.painttools.PlainPen;
import com.obsavel.libenjoyvideoeditor.util.BitMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaintView extends View implements UndoCommand {

    /**
     * Set once in onSizeChanged, so later size changes keep the existing bitmap and its strokes
     * instead of replacing them.
     */
    boolean canvasIsCreated = false;

    private Canvas mCanvas = null;

    /**
     * Replaced by creatNewPen on every ACTION_DOWN, so each stroke gets its own tool object; these
     * objects are what the undo stack stores and replays.
     */
    private ToolInterface mCurrentPainter = null;

    private Bitmap mBitmap = null;

    /**
     * Baseline copy made by setForeBitMap; undo, redo and clearAll(false) restore from it before
     * replaying strokes.
     */
    private Bitmap mOrgBitMap = null;

    private int mBitmapWidth = 0;

    private int mBitmapHeight = 0;

    private int mBackGroundColor = PaintConstants.DEFAULT.BACKGROUND_COLOR;
    private Paint mBitmapPaint = null;
    private paintPadUndoStack mUndoStack = null;

    private int mPenColor = Color.BLACK;
    private int mPenSize = 5;
    private int mEraserSize = 5;
    /**
     * Tool codes as read by creatNewPen: 1 plain pen, 2 eraser, 3 blur pen, 4 emboss pen, 5
     * material image.
     */
    int mPaintType = 1;

    private PaintViewCallBack mCallBack = null;

    /**
     * Shape codes 1 to 7 as mapped in setShape, from curve through star.
     */
    private int mCurrentShapeType = 0;
    private ShapesInterface mCurrentShape = null;


    private Paint.Style mStyle = Paint.Style.STROKE;
    /**
     * True after ACTION_UP, telling onDraw to stop painting the live stroke on top, because the
     * stroke has already been drawn into mBitmap.
     */
    private boolean isTouchUp = false;
    /**
     * Capacity of the undoable list; older strokes move to a list that cannot be undone.
     */
    private int mStackedSize = 20;

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintView(Context context) {
        this(context, null);
    }

    private Rect mPaintRect;

    private List<Bitmap> materialBitmap;

    /**
     * Builds the helpers that onTouchEvent and onDraw rely on, and makes a first pen so
     * mCurrentPainter is not null before the first touch.
     */
    private void init() {
        bitmapMap = new HashMap<>();
        mCanvas = new Canvas();
        mPaintRect = new Rect(0, 0, 0, 0);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mUndoStack = new paintPadUndoStack(this, mStackedSize);
        mPaintType = 1;
        mCurrentShapeType = 1;
        creatNewPen();

        // When the screen width is known, the transparency pattern is scaled to a square that is
        // mScreenWidth on each side.
        backgroundBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.paintpad_bg_transparent)).getBitmap();
        // mScreenWidth is only nonzero when the screen-size constructor has assigned it before
        // calling init; the other constructors keep the pattern at its natural size.
        if (mScreenWidth > 0) {
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, mScreenWidth, mScreenWidth, false);
        }
    }

    public void setCallBack(PaintViewCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Returning false for the material tool without loaded images leaves the gesture unconsumed,
     * so nothing is drawn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the material tool needs loaded material bitmaps to draw
        if (mPaintType == 5) {
            if (materialBitmap == null || materialBitmap.size() == 0) {
                return false;
            }
        }
        float x = event.getX();
        float y = event.getY();
        isTouchUp = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Rebinds the canvas because setForeBitMap may have swapped mBitmap without
                // rebinding it.
                mCanvas.setBitmap(mBitmap);
                // A fresh tool built from the current size, color, style and shape means setter
                // changes take effect at the next stroke.
                creatNewPen();
                mCurrentPainter.touchDown(x, y);
                // A new stroke starts a new branch of history, so undone strokes can no longer be
                // redone.
                mUndoStack.clearRedo();
                if (null != mCallBack) {
                    mCallBack.onTouchDown();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPainter.touchMove(x, y);
                // The eraser writes into the bitmap on each move so erasing shows at once; the
                // other tools only preview in onDraw until touch-up.
                if (mPaintType == 2) {
                    mCurrentPainter.draw(mCanvas);
                }
                setBitmapRange(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The same tool object is pushed before touchUp and draw, so the stored entry
                // still receives the final point.
                if (mCurrentPainter.hasDraw()) {
                    mUndoStack.push(mCurrentPainter);
                    if (null != mCallBack) {
                        mCallBack.onHasDraw();
                    }
                }
                mCurrentPainter.touchUp(x, y);
                mCurrentPainter.draw(mCanvas);
                setImageBitmapRange();
                invalidate();
                isTouchUp = true;
                break;
        }
        return true;
    }

    /**
     * Grows mPaintRect to include the point; a side equal to 0 counts as unset. Example: from
     * (0,0,0,0) a move to (12.3, 40.7) gives left 12, right 13, top 40, bottom 41; a later move to
     * (5.5, 50.2) sets left 5 and bottom 51.
     */
    protected void setBitmapRange(float x, float y) {
        if (mPaintRect == null) {
            mPaintRect = new Rect(0, 0, 0, 0);
        }
        if (x < mPaintRect.left || mPaintRect.left == 0) {
            mPaintRect.left = (int) Math.floor(x);
        }
        if (x > mPaintRect.right || mPaintRect.right == 0) {
            mPaintRect.right = (int) Math.ceil(x);
        }
        if (y < mPaintRect.top || mPaintRect.top == 0) {
            mPaintRect.top = (int) Math.floor(y);
        }
        if (y > mPaintRect.bottom || mPaintRect.bottom == 0) {
            mPaintRect.bottom = (int) Math.ceil(y);
        }
    }

    /**
     * Clamps the tracked range to the bitmap, then pads it by the tool's margin. Example with a
     * plain pen on a 100x100 bitmap: (left 5, top 40, right 13, bottom 51) becomes left 0, top 30,
     * right 23, bottom 61. The right and bottom padding is not clamped here; getPaintRect clamps
     * it again.
     */
    protected void setImageBitmapRange() {
        if (mPaintRect == null) {
            return;
        }
        if (mPaintRect.top < 0) mPaintRect.top = 0;
        if (mPaintRect.left < 0) mPaintRect.left = 0;
        if (mPaintRect.bottom > mBitmapHeight) mPaintRect.bottom = mBitmapHeight;
        if (mPaintRect.right > mBitmapWidth) mPaintRect.right = mBitmapWidth;

        // widen the dirty rect by the tool's drawing margin
        if (mPaintType == 5) {
            try {
                mPaintRect.top = (mPaintRect.top - 90) >= 0 ? (mPaintRect.top - 90) : 0;
                mPaintRect.left = (mPaintRect.left - 75) >= 0 ? (mPaintRect.left - 75) : 0;
                mPaintRect.right += 75;
                mPaintRect.bottom += 75;
            } catch (Exception e) {

            }
        } else {
            try {
                mPaintRect.top = (mPaintRect.top - 10) >= 0 ? (mPaintRect.top - 10) : 0;
                mPaintRect.left = (mPaintRect.left - 10) >= 0 ? (mPaintRect.left - 10) : 0;
                mPaintRect.right += 10;
                mPaintRect.bottom += 10;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clamps and returns the live field itself, not a copy, so a caller that changes it also
     * changes the range this view tracks.
     */
    public Rect getPaintRect() {
        if (mPaintRect == null) {
            return null;
        }
        if (mPaintRect.top < 0) mPaintRect.top = 0;
        if (mPaintRect.left < 0) mPaintRect.left = 0;
        if (mPaintRect.bottom > mBitmapHeight) mPaintRect.bottom = mBitmapHeight;
        if (mPaintRect.right > mBitmapWidth) mPaintRect.right = mBitmapWidth;
        return mPaintRect;
    }

    /**
     * Only Shapable tools get a shape. setCurrentShapType keeps the type in the range 1 to 7, so
     * one case always matches.
     */
    private void setShape() {
        if (!(mCurrentPainter instanceof Shapable)) {
            return;
        }
        switch (mCurrentShapeType) {
            case 1:
                mCurrentShape = new Curv((Shapable) mCurrentPainter);
                break;
            case 2:
                mCurrentShape = new Line((Shapable) mCurrentPainter);
                break;
            case 3:
                mCurrentShape = new Rectangle((Shapable) mCurrentPainter);
                break;
            case 4:
                mCurrentShape = new Circle((Shapable) mCurrentPainter);
                break;
            case 5:
                mCurrentShape = new Oval((Shapable) mCurrentPainter);
                break;
            case 6:
                mCurrentShape = new Square((Shapable) mCurrentPainter);
                break;
            case 7:
                mCurrentShape = new Star((Shapable) mCurrentPainter);
                break;
        }
        ((Shapable) mCurrentPainter).setShap(mCurrentShape);
    }

    private Bitmap backgroundBitmap = null;

    /**
     * The eraser preview is skipped because it draws straight into mBitmap during moves, and after
     * touch-up the stroke is already part of mBitmap.
     */
    @Override
    public void onDraw(Canvas cv) {
        cv.drawColor(mBackGroundColor);
        cv.drawBitmap(backgroundBitmap, 0, 0, mBitmapPaint);
        cv.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        if (!isTouchUp && !(mPaintType == 2)) {
            mCurrentPainter.draw(cv);
        }
    }

    /**
     * Every tool except the eraser shares mPenSize, mPenColor and mStyle; the eraser uses
     * mEraserSize. The default case cannot be reached through setCurrentPainterType. The material
     * tool receives the current list reference.
     */
    void creatNewPen() {
        switch (mPaintType) {
            case 1:
                mCurrentPainter = new PlainPen(mPenSize, mPenColor, mStyle);
                break;
            case 2:
                mCurrentPainter = new Eraser(mEraserSize);
                break;
            case 3:
                mCurrentPainter = new BlurPen(mPenSize, mPenColor, mStyle);
                break;
            case 4:
                mCurrentPainter = new EmbossPen(mPenSize, mPenColor, mStyle);
                break;
            case 5:
                mCurrentPainter = new MaterialImage(mPenSize, mPenColor, mStyle, materialBitmap);
                break;
            default:
                mCurrentPainter = null;
                break;

        }
        setShape();
    }

    /**
     * Only the first size becomes the bitmap size; clearAll and undo rebuild blank bitmaps at this
     * same width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!canvasIsCreated) {
            mBitmapWidth = w;
            mBitmapHeight = h;
            creatCanvasBitmap(w, h);
            canvasIsCreated = true;
        }
    }

    /**
     * Takes ownership of the argument: it is copied to the view's size, then recycled. mOrgBitMap
     * keeps a second copy as the undo baseline. mCanvas is rebound at the next ACTION_DOWN.
     */
    public void setForeBitMap(Bitmap bitmap) {
        if (bitmap != null) {
            recycleMBitmap();
            recycleOrgBitmap();
        }
        mBitmap = BitMapUtils.duplicateBitmap(bitmap, getWidth(), getHeight());
        mOrgBitMap = BitMapUtils.duplicateBitmap(mBitmap);

        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        invalidate();
    }

    /**
     * The field is only set to null when this call recycles it; a bitmap that was already recycled
     * stays referenced.
     */
    private void recycleOrgBitmap() {
        if (mOrgBitMap != null) {
            if (!mOrgBitMap.isRecycled()) {
                mOrgBitMap.recycle();
                mOrgBitMap = null;
            }
        }
    }

    private void recycleMBitmap() {
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }

    /**
     * Copies the drawing cache, which holds everything onDraw composes: color, pattern and
     * strokes. It then recycles the cache and turns caching off, so the caller owns the returned
     * copy.
     */
    public Bitmap getSnapShoot() {
        setDrawingCacheEnabled(true);
        buildDrawingCache(true);

        Bitmap bitmap = getDrawingCache(true);
        Bitmap bmp = BitMapUtils.duplicateBitmap(bitmap);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * true drops the baseline and starts from a blank bitmap. false restores the baseline copy, or
     * a blank bitmap when none is set. Either way all history is cleared, so no old stroke is
     * replayed onto the new image.
     */
    public void clearAll(boolean clearBackground) {
        if (clearBackground) {
            recycleMBitmap();
            recycleOrgBitmap();
            creatCanvasBitmap(mBitmapWidth, mBitmapHeight);
        } else {
            if (mOrgBitMap != null) {
                mBitmap = BitMapUtils.duplicateBitmap(mOrgBitMap);
                mCanvas.setBitmap(mBitmap);
            } else {
                creatCanvasBitmap(mBitmapWidth, mBitmapHeight);
            }
        }

        mUndoStack.clearAll();
        invalidate();
    }

    /**
     * A new transparent ARGB_8888 bitmap is bound to mCanvas. The previous mBitmap is not recycled
     * here.
     */
    private void creatCanvasBitmap(int bitmapWidth, int bitmapHeight) {
        mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
    }

    /**
     * Unknown codes fall back to the plain pen; the change takes effect at the next ACTION_DOWN.
     */
    public void setCurrentPainterType(int painterType) {
        switch (painterType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                mPaintType = painterType;
                break;
            default:
                mPaintType = 1;
                break;
        }
    }


    /**
     * Unknown codes fall back to the curve; it is applied when the next pen is created.
     */
    public void setCurrentShapType(int shapeType) {
        switch (shapeType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                mCurrentShapeType = shapeType;
                break;
            default:
                mCurrentShapeType = 1;
                break;
        }
    }

    public int getCurrentPainter() {
        return mPaintType;
    }

    /**
     * Read by creatNewPen, so an in-progress stroke keeps its old size.
     */
    public void setPenSize(int penSize) {
        mPenSize = penSize;
    }

    public void setEraserSize(int eraserSize) {
        mEraserSize = eraserSize;
    }

    public int getPenSize() {
        return mPenSize;
    }

    /**
     * Clears history without touching the bitmap, so undo can never step back past this point.
     */
    public void resetState() {
        mUndoStack.clearAll();
    }

    public void setBackGroundColor(int backGroundColor) {
        mBackGroundColor = backGroundColor;
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
    }
    /**
     * Scaled to a square whose side is mScreenWidth, the same as in init.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, mScreenWidth, mScreenWidth, false);
        invalidate();

    }
    private int mScreenWidth,mScreenHeight;
    /**
     * The sizes are stored before init so that init can scale the pattern to the screen width.
     */
    public PaintView(Context context,
                     int screenWidth, int screenHeight) {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        init();
    }

    /**
     * Unlike setBackgroundBitmap, the caller chooses both target dimensions.
     */
    public void setDrawBackgroundBitmap(Bitmap backgroundBitmap, int width, int height) {
        this.backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, width, height, false);
        invalidate();
    }

    public int getBackGroundColor() {
        return mBackGroundColor;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenColor() {
        return mPenColor;
    }

    /**
     * Copies the argument and leaves it intact, because undo passes mOrgBitMap, which must survive
     * for later restores. A null or recycled argument changes nothing.
     */
    protected void setTempForeBitmap(Bitmap foreBitmap) {
        if (foreBitmap != null && (!foreBitmap.isRecycled())) {
            recycleMBitmap();
            mBitmap = BitMapUtils.duplicateBitmap(foreBitmap);
            if (mBitmap != null && mCanvas != null) {
                mCanvas.setBitmap(mBitmap);
                invalidate();
            }
        }
    }

    public void setPenStyle(Paint.Style sytle) {
        mStyle = sytle;
    }

    /**
     * Encodes only the stroke bitmap; the background color and pattern are not included.
     */
    public byte[] getBitmapArry() {
        return BitMapUtils.bitampToByteArray(mBitmap);
    }

    @Override
    public void undo() {
        if (mUndoStack != null)
            mUndoStack.undo();

    }

    @Override
    public void redo() {
        if (mUndoStack != null)
            mUndoStack.redo();

    }

    @Override
    public boolean canUndo() {
        return mUndoStack.canUndo();
    }

    @Override
    public boolean canRedo() {
        return mUndoStack.canRedo();
    }

    /**
     * Keeps three lists. mUndoStack holds undoable strokes, newest last. Overflow beyond
     * m_stackSize moves the oldest stroke to mOldActionStack, which is never undone but is still
     * replayed so its pixels persist. mRedoStack holds undone strokes, newest last.
     */
    public class paintPadUndoStack {

        private int m_stackSize = 0;
        private PaintView mPaintView = null;
        private ArrayList<ToolInterface> mUndoStack = new ArrayList<ToolInterface>();//使用多态
        private ArrayList<ToolInterface> mRedoStack = new ArrayList<ToolInterface>();
        private ArrayList<ToolInterface> mOldActionStack = new ArrayList<ToolInterface>();

        public paintPadUndoStack(PaintView paintView, int stackSize) {
            mPaintView = paintView;
            m_stackSize = stackSize;
        }

        /**
         * With capacity 20, the 21st push moves entry 0 to the old list, so the undoable list
         * stays at 20. A size of 0 or less means there is no limit.
         */
        public void push(ToolInterface penTool) {
            if (penTool == null)
                return;
            if (mUndoStack.size() == m_stackSize && m_stackSize > 0) {
                ToolInterface curr = mUndoStack.get(0);//转移第一个
                mOldActionStack.add(curr);
                mUndoStack.remove(0);
            }
            mUndoStack.add(penTool);//last
        }

        public void clearAll() {
            mRedoStack.clear();
            mUndoStack.clear();
            mOldActionStack.clear();
        }

        /**
         * Moves the newest stroke to redo, resets the bitmap to the baseline, then replays old
         * strokes before undoable ones so they keep their original drawing order. The cost grows
         * with the number of strokes kept.
         */
        public void undo() {
            if (!canUndo()) {
                return;
            }
            if (mPaintView == null) {
                return;
            }
            ToolInterface curr = mUndoStack.get(mUndoStack.size() - 1);
            mRedoStack.add(curr);
            mUndoStack.remove(mUndoStack.size() - 1);
            // mOrgBitMap here is the enclosing view's field, the same one as mPaintView.mOrgBitMap
            // when the stack belongs to this view.
            if (mOrgBitMap != null) {
                mPaintView.setTempForeBitmap(mPaintView.mOrgBitMap);
            } else {
                mPaintView.creatCanvasBitmap(mPaintView.mBitmapWidth, mPaintView.mBitmapHeight);
            }
            // replay all remaining actions onto the restored bitmap
            Canvas canvas = mPaintView.mCanvas;
            for (ToolInterface obj : mOldActionStack) {
                obj.draw(canvas);
            }
            for (ToolInterface obj : mUndoStack) {
                obj.draw(canvas);
            }

            mPaintView.invalidate();
        }

        /**
         * Works like undo in reverse: the newest undone stroke returns to the end of the undo
         * list, and the whole image is rebuilt by replaying the kept strokes.
         */
        public void redo() {
            if (!canRedo()) {
                return;
            }
            if (mPaintView == null) {
                return;
            }
            ToolInterface curr = mRedoStack.get(mRedoStack.size() - 1);
            mUndoStack.add(curr);
            mRedoStack.remove(mRedoStack.size() - 1);

            if (mOrgBitMap != null) {
                mPaintView.setTempForeBitmap(mPaintView.mOrgBitMap);
            } else {
                mPaintView.creatCanvasBitmap(mPaintView.mBitmapWidth, mPaintView.mBitmapHeight);
            }
            Canvas canvas = mPaintView.mCanvas;
            for (ToolInterface obj : mOldActionStack) {
                obj.draw(canvas);
            }
            for (ToolInterface obj : mUndoStack) {
                obj.draw(canvas);
            }

            mPaintView.invalidate();
        }

        public boolean canUndo() {
            return mUndoStack.size() > 0;
        }

        public boolean canRedo() {
            return mRedoStack.size() > 0;
        }


        /**
         * Called on every ACTION_DOWN.
         */
        public void clearRedo() {
            mRedoStack.clear();
        }


        @Override
        public String toString() {
            return "canUndo" + canUndo();
        }

    }

    @Override
    public String toString() {
        return "mPaint" + mCurrentPainter + mUndoStack;
    }

    /**
     * Cache of decoded material images keyed by file path; it survives across setSimpleInf calls,
     * so reloading the same set does not decode again.
     */
    private Map<String, Bitmap> bitmapMap;

    /**
     * Builds each path as materialPath + "0" + index, starting at 1. Example: iconCount 3 with
     * "m/" gives m/01.png, m/02.png, m/03.png; the tenth becomes m/010.png. Failed decodes are
     * cached as null and left out of the list. A tool that already exists keeps the old list until
     * the next ACTION_DOWN.
     */
    public synchronized void setSimpleInf(int iconCount, String materialPath) {
        materialBitmap = new ArrayList<>();
        for (int k = 0; k < iconCount; k++) {
            String url = materialPath + "0" + (k + 1) + ".png";
            Bitmap bitmap = null;
            if (bitmapMap.containsKey(url)) {
                bitmap = bitmapMap.get(url);
            } else {
                bitmap = BitMapUtils.decodeBitmapDrawMaterial(url, 150);
                bitmapMap.put(url, bitmap);
            }
            if (bitmap != null) {
                materialBitmap.add(bitmap);
            }
        }
    }

    /**
     * Recycles every cached bitmap but leaves the keys and references in the map.
     */
    public void recycleBitmapMap() {
        if (bitmapMap != null) {
            for (String key : bitmapMap.keySet()) {
                Bitmap bitmap = bitmapMap.get(key);
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Draws the source into the top-left of a new bitmap of the target size. A dimension that fits
     * keeps its size; one that is too large is scaled down to the target. Example: 200x50 into
     * 100x100 gives a destination rectangle of 0,0,100,50, so the width is halved and the height
     * kept. The four branches cover every combination.
     */
    public static Bitmap duplicateBitmap(Bitmap bmpSrc, int destWidth, int destHeight) {
        if (bmpSrc == null || bmpSrc.isRecycled()) {
            return null;
        }
        int bmpSrcWidth = bmpSrc.getWidth();
        int bmpSrcHeight = bmpSrc.getHeight();
        Bitmap bmpDest = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        if (bmpDest != null) {
            Canvas canvas = new Canvas(bmpDest);
            Rect bmpDestRect = new Rect();
            Rect bmpSrcRect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
            if (bmpSrcWidth <= destWidth && bmpSrcHeight <= destHeight) {
                bmpDestRect.set(bmpSrcRect);
            } else if (bmpSrcHeight > destHeight && bmpSrcWidth <= destWidth) {
                bmpDestRect.set(0, 0, bmpSrcWidth, destHeight);
            } else if (bmpSrcHeight <= destHeight && bmpSrcWidth > destWidth) {
                bmpDestRect.set(0, 0, destWidth, bmpSrcHeight);
            } else if (bmpSrcHeight > destHeight && bmpSrcWidth > destWidth) {
                bmpDestRect.set(0, 0, destWidth, destHeight);
            }

            canvas.drawBitmap(bmpSrc, bmpSrcRect, bmpDestRect, null);
        }
        return bmpDest;
    }
}
