/*
 * Lays movable, scalable and rotatable cells for text, stickers, gifs, drawings, video overlays,
 * mosaics and effects over the preview, and turns touches on them into matrix changes that are
 * reported to an OnCellDateListener. Cells live in TokenList instances kept in map_tokenList under
 * one key per kind; setTokenList picks the active list, and each list holds one token cell that
 * touch handling acts on. The add*FreeCell methods build a cell from an entity, place it from its
 * saved matrix or position and write the matrix back into the entity, while the update* methods
 * select a cell by type and id and move it to the entity's position at the current render time.
 * isDrawShow gates both drawing and touch handling. One gesture, from ACTION_DOWN to ACTION_UP,
 * shares its mode, start point and snap state through fields.
 */
package com.obsavel.libenjoyvideoeditor.view;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnMediaController;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.R;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;
import com.obsavel.libgeneral.EnToolScreen;
import com.obsavel.libgeneral.log.EnToolLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A View whose current gesture state lives entirely in fields, so one instance follows one gesture
 * at a time; mFreeCell, touchMode, px/py and the snap flags are set at ACTION_DOWN or scale begin
 * and cleared at ACTION_UP or scale end.
 */
public class FreePuzzleView extends View {
    /**
     * Touch modes kept in touchMode. ACTION_DOWN picks one from the control area that was hit
     * (NONE becomes TOUCH_CELL when nothing matched), ACTION_MOVE and ACTION_UP branch on it, and
     * ACTION_UP, onScaleEnd, onLayout and resetMode set it back to NONE.
     */
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int DELETE_CELL = 2;
    public static final int CENTER_ROTATE = 3;
    public static final int TOUCH_CELL = 4;
    public static final int TOUCH_DRAG = 5;
    public static final int SCALE = 6;
    public static final int MIRROR = 7;
    private boolean isShowOverlayTrim = false;
    private boolean isShowEditIcon = true;
    /**
     * Static, so every FreePuzzleView in the process shares it; addFreeCell copies centerX/centerY
     * here when a centered cell is added after layout, and onLayout and addFreeCell log it.
     */
    public static int centerTmpX = 0;
    public static int centerTmpY = 0;
    /**
     * Offscreen bitmap the size of the screen in ARGB_4444; mCanvas draws into it and onDraw
     * copies it to the view. release() recycles it and nulls mCanvas, and onDraw recreates both on
     * the next visible pass.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap scaleBitmap;
    private Bitmap deleteBitmap;
    private Bitmap dragSelectBitmap;
    private Bitmap dragNormalBitmap;
    private Bitmap mirrorBitmap;
    private Bitmap flatBitmap;
    private Bitmap rotateBitmap;
    private Bitmap overlayTrimBitmap;
    private Bitmap editBitmap;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Scale factor seen in the previous onScale callback; onScale applies this older value and
     * then stores the new one, so each pinch step is applied one event late.
     */
    private float mLastScaleFactor;
    /**
     * Cell captured for the gesture in progress, taken from the token by obtainFreeCell; ACTION_UP
     * and onScaleEnd set it back to null so the next touch captures the token again.
     */
    private FreeCell mFreeCell;
    /**
     * Rotation of the current drag on the rotate control, measured from the cell's rotationInit
     * and corrected by rotationCz; it is sent to the listener as the current angle.
     */
    private float mCurRotationTmp;
    public int h;
    public int w;
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    /**
     * Center of the captured cell in view coordinates; it is the pivot for rotate and scale moves
     * and also the reference point setCenterMatrix translates from.
     */
    public PointF mid = new PointF();
    public float rotation;
    public float oldRotation = 0;
    /**
     * Drag-select state. While it is true, ACTION_DOWN ignores the rotate, delete, scale and
     * mirror controls, so only the drag control and the cell body react.
     */
    public boolean isDragSelect = false;
    /**
     * Flipped by onCellScaleActionDown each time a pinch or a scale-control touch starts, then
     * reported through onTouchScale.
     */
    public boolean isScaleSelect = false;

    /**
     * While true, the next layout change recomputes the view center, refits background matrices
     * and recenters cells flagged translateToCenter; onLayout then clears it, so later layouts
     * leave cells where they are until setResetLayout(true).
     */
    public boolean resetLayout = true;
    /**
     * The list that drawing, touch handling and the add/update methods use. The list created in
     * init is not stored in map_tokenList; setTokenList replaces this reference with a keyed list.
     */
    public TokenList tokenList;
    public HashMap<String, TokenList> map_tokenList = new HashMap<String, TokenList>();
    /**
     * Angle in degrees of the rotate control's center around the cell center, as read at
     * ACTION_DOWN; deleteFreeCell resets it to 0.
     */
    public float rotationChange = 0;
    float newDist;
    float mScale = 1;
    private boolean isDrawShow;
    Paint paint = new Paint();
    private float mScaleX;
    private float mScaleY;
    private boolean mIsMultiPointerScaled;
    /**
     * Screen size from EnToolScreen, not the view size; it sets the offscreen bitmap size, and
     * width is also the right-hand limit for pulling a dragged cell back at ACTION_UP.
     */
    private int hight;
    private int width;
    private float px = 0;
    private float py = 0;
    /**
     * Slop in raw pixels, not scaled by density; a finger that moves 3 px or more on either axis
     * ends the click candidate.
     */
    private int touchSlop;
    private long pressTime;
    /**
     * Cell center when a drag began; the pull-back at ACTION_UP measures its correction from here
     * because it translates the saved matrix, not the current one.
     */
    private PointF oldMid = new PointF();
    private float oldDist = 1;
    private int touchMode = NONE;
    private List<BackgroudCell> background = new ArrayList<BackgroudCell>();
    /**
     * Difference between the finger's angle and the rotate control's angle at ACTION_DOWN, removed
     * from later readings so the angle counts from the control's center rather than from where
     * inside the control the finger landed.
     */
    private float rotationCz = 0F;
    private boolean onClick;
    /**
     * Half of the cell's mapped width and height at drag start; ACTION_UP allows the center to go
     * that far past an edge, less 20 px, before pulling it back.
     */
    private float curHeightHalf = 0;
    private float curWidthHalf = 0;
    /**
     * Horizontal and vertical distance of the finger from the cell center at the start of a
     * scale-control touch; each move divides the new distances by these to get separate x and y
     * factors.
     */
    private float oldScaleX;
    private float oldScaleY;
    private OnCellDateListener onCellDateListener;
    private OnCellDelete onCellDelete;
    private OnCellDelete oncellTextdelete;
    private OnCellStickerDelete oncellStickerdelete;
    private OnCellDrawDelete oncellDrawdelete;
    private OnCellGifDelete oncellGifdelete;
    private OnCellVideoOverlayDelete onCellVideoOverlayDelete;
    private OnCellMosaicDelete oncellMosaicdelete;

    private OnCellMirror onCellMirror;
    private OnCellTextMirror oncelltextmirror;
    private OnCellStickerMirror oncellstickermirror;
    private OnCellGifMirror oncellgifmirror;
    private OnCellDrawMirror oncelldrawmirror;

    private OnCellOverlayTrim onCellOverlayTrim;
    private OnCellEdit oncelledit;
    private boolean isTouchDrag = true;
    public float initOffsetX;
    public float initOffsetY;
    /**
     * Set by setDragSelectNotVideoStop; while true, moves are ignored, and the next ACTION_UP
     * clears it together with the gesture.
     */
    private boolean isDragVideoStop = false;
    /**
     * Read by init to decide whether to build the ScaleGestureDetector, so it must be set before
     * init runs, as the Boolean constructor does.
     */
    private boolean isUseGesture = true;

    private Vibrator mVibrator;

    /**
     * Guide state for snapping. isShowCrosshairs belongs to the rotation snap;
     * isShowHorizontalLine is set when the center snaps to half height and isShowVerticalLine when
     * it snaps to half width; the vibrator flags let each snap vibrate once until it is left.
     */
    private boolean isShowCrosshairs = false;
    private boolean isShowHorizontalLine = false;
    private boolean isShowVerticalLine = false;
    private Paint horizontalLinePaint = new Paint();
    private boolean isVibrator = false;
    private boolean isHorizontalVibrator = false;
    private boolean isVerticalVibrator = false;

    /**
     * Snap-zone flags: an AdsorbArea flag stays true after a snap so the same zone does not snap
     * again on every move, until the finger leaves it or the touch ends.
     */
    private boolean isHorizontalAdsorbed = false;
    private boolean isVerticalAdsorbed = false;
    private boolean isHorizontalAdsorbArea = false;
    private boolean isVerticalAdsorbArea = false;

    /**
     * Finger position at the moment a snap happened; the snap zone is only left once the finger
     * has moved adsorbedValue away from this point.
     */
    float adsorbed_x =0;
    float adsorbed_y =0;
    /**
     * Added to the finger delta on every later move, so the cell keeps the correction the snap
     * applied; for example, a center at y 790 snapped to 800 adds 10 here, and ACTION_DOWN and
     * ACTION_UP reset it to 0.
     */
    float adsorbed_Offset_x = 0;//吸附的偏移值
    float adsorbed_Offset_y = 0;//吸附的偏移值

    /**
     * Snap distance, 8dp converted to pixels in init; at density 3 this is 24 px, so a center
     * within 24 px of the view's middle snaps to it.
     */
    private float adsorbedValue = 0;

    /**
     * Length of one dash and of one gap in the guide lines, 3dp in pixels.
     */
    private float dottedLineValue = 0;

    /**
     * Keys into map_tokenList, one per kind of cell; mosaics and mosaic effects share
     * TOKEN_LIST_KEY_MOSAIC, so both live in one list.
     */
    private final String TOKEN_LIST_KEY_TEXT = "FreePuzzleViewTextEntity";
    private final String TOKEN_LIST_KEY_DYNAL_TEXT = "FreePuzzleViewDynalTextEntity";
    private final String TOKEN_LIST_KEY_MOSAIC = "FreePuzzleViewMosaicEntity";
    private final String TOKEN_LIST_KEY_FX = "FreePuzzleViewFxEntity";
    private final String TOKEN_LIST_KEY_STICKER = "FreePuzzleViewStickerEntity";
    private final String TOKEN_LIST_KEY_DRAW = "FreePuzzleViewDrawEntity";
    private final String TOKEN_LIST_KEY_GIF = "FreePuzzleViewGifEntity";
    private final String TOKEN_LIST_KEY_VIDEO = "FreePuzzleViewVideoEntity";
    private final String TOKEN_LIST_KEY_MARK_TEXT = "FreePuzzleViewMarkTextEntity";
    private final String TOKEN_LIST_KEY_MARK_STICKER = "FreePuzzleViewMarkStickerEntity";
    private final String TOKEN_LIST_KEY_COVER_TEXT = "FreePuzzleViewCoverTextEntity";

    public FreePuzzleView(Context context) {
        super(context);
        init(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * use gesture: default:is true *
     */
    public FreePuzzleView(Context context, Boolean isUseGesture) {
        super(context);
        // Assigned before init so that init sees it; with false no ScaleGestureDetector is built
        // and onTouchEvent skips pinch handling entirely.
        this.isUseGesture = isUseGesture;
        init(context);
    }

    public boolean isTouchDrag() {
        return isTouchDrag;
    }

    /**
     * 设置是否处理touch事件
     *
     * @param touchDrag
     */
    public void setTouchDrag(boolean touchDrag) {
        // Besides gating ACTION_MOVE, this passes !touchDrag to the token's setLock; tokenList
        // itself is never null after init, but the token may be, hence the check.
        isTouchDrag = touchDrag;
        if (tokenList.token != null) {
            tokenList.token.setLock(!touchDrag);
        }
    }
    /**
     * Stores the listener that TokenList.removeCell calls when the delete control is touched; the
     * cell stays in the list until that listener removes it.
     */
    public void OnCellDelete(OnCellDelete onCellDelete) {
        this.onCellDelete = onCellDelete;
    }


    /**
     * 镜像事件
     *
     * @param onCellMirror
     */
    public void OnCellMirror(OnCellMirror onCellMirror) {
        // Called by TokenList.mirrorCell for cells of every type except video overlay and mosaic,
        // which go to the overlay-trim and edit listeners.
        this.onCellMirror = onCellMirror;
    }

    /**
     * 叠加裁剪视频
     * @param onCellOverlayTrim
     */
    public void setOnCellOverlayTrim(OnCellOverlayTrim onCellOverlayTrim) {
        // Receives the mirror-control touch on video-overlay cells, through TokenList.mirrorCell.
        this.onCellOverlayTrim = onCellOverlayTrim;
    }

    /**
     * 编辑
     * @param onCellEdit
     */
    public void setOnCellEdit(OnCellEdit onCellEdit) {
        // Receives the mirror-control touch on mosaic cells, through TokenList.mirrorCell.
        this.oncelledit = onCellEdit;
    }

    public void setShowOverlayTrim(boolean isShowOverlayTrim) {
        this.isShowOverlayTrim = isShowOverlayTrim;
    }


    public void setShowEditIcon(boolean isShowEditIcon) {
        this.isShowEditIcon = isShowEditIcon;
    }

    public boolean getShowEditIcon() {
        return this.isShowEditIcon;
    }

    /**
     * Recycles the offscreen bitmap and the control icons and nulls each field, so a second call
     * does nothing. After this the icon getters return null, while onDraw rebuilds the offscreen
     * bitmap if the view is drawn again.
     */
    public void release() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            mCanvas = null;
        }
        if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }
        if (dragNormalBitmap != null && !dragNormalBitmap.isRecycled()) {
            dragNormalBitmap.recycle();
            dragNormalBitmap = null;
        }
        if (dragSelectBitmap != null && !dragSelectBitmap.isRecycled()) {
            dragSelectBitmap.recycle();
            dragSelectBitmap = null;
        }
        if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
            mirrorBitmap.recycle();
            mirrorBitmap = null;
        }

        if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
            rotateBitmap.recycle();
            rotateBitmap = null;
        }

        if (overlayTrimBitmap != null && !overlayTrimBitmap.isRecycled()) {
            overlayTrimBitmap.recycle();
            overlayTrimBitmap = null;
        }

        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
    }

    /**
     * Builds the detector first, then the offscreen bitmap and canvas, the first token list with
     * redraw listeners, the control icons and the guide paint. Each icon is decoded only if its
     * field is still null.
     */
    private void init(Context context) {
        if (isUseGesture) {
            setUpScaleGestureDetector();
        }
        touchSlop = 3;
        width = EnToolScreen.INSTANCE.getScreenWidth(context);
        hight = EnToolScreen.INSTANCE.getScreenHeight(context);
        // Running out of memory here leaves mBitmap and mCanvas null; onDraw tries to create them
        // again and skips the frame if that also fails.
        try {
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(width, hight,
                        Bitmap.Config.ARGB_4444);
            }
        } catch (OutOfMemoryError e) {

        }
        if (mBitmap != null) {
            mCanvas = new Canvas(mBitmap);
        }
        // The listeners added below sit only on this first list; lists later created by
        // setTokenList get none, which is why addFreeCell and the cell listener call invalidate
        // themselves.
        tokenList = new TokenList(this);

        tokenList.addOnTokenChangedListener(new TokenList.OnTokenChangedListener() {
            public void onTokenChanged(FreeCell cell) {
                invalidate();
            }
        });

        tokenList.addOnCellItemChangedListener(new TokenList.OnCellItemChangedListener() {
            public void onLayerChanged(FreeCell cell, int position) {
                invalidate();
            }

            public void onCellRemoved(FreeCell cell) {
                invalidate();
            }

            public void onCellAdded(FreeCell cell) {
                invalidate();
            }
        });

        if (scaleBitmap == null) {
            scaleBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_resize);
        }

        if (deleteBitmap == null) {
            deleteBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_delete);
        }

        // The drag-select and drag-normal icons are decoded from the same drawable, so the drag
        // control looks the same in both states.
        if (dragSelectBitmap == null) {
            dragSelectBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_track);
        }

        if (dragNormalBitmap == null) {
            dragNormalBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_track);
        }

        if (mirrorBitmap == null) {
            mirrorBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_turn);
        }

        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_rotate);
        }

        if (overlayTrimBitmap == null) {
            overlayTrimBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_overlay_trim);
        }

        if (editBitmap == null) {
            editBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.draw_btn_overlay_trim);
        }

        // Shared by the crosshair and the snap guides: a white, anti-aliased 4 px stroke.
        horizontalLinePaint.setStyle(Paint.Style.STROKE);
        horizontalLinePaint.setAntiAlias(true);
        horizontalLinePaint.setStrokeWidth(4);//设置线宽
        horizontalLinePaint.setColor(Color.WHITE);

        // Both values come from dp, so snap distance and dash length stay the same physical size
        // on every screen density.
        adsorbedValue = DensityTools.dp2px(context, 8);
        dottedLineValue = DensityTools.dp2px(context, 3);//设置虚线值为3dp

        //获取系统的Vibrator对象
        mVibrator=(Vibrator)getContext().getSystemService(Service.VIBRATOR_SERVICE);
    }

    /**
     * Drops the keyed list from the map; if it is the active list, tokenList keeps pointing at it
     * until setTokenList is called, and a later setTokenList with the same key creates a fresh,
     * empty list.
     */
    public void removeTokenList(String key) {
        map_tokenList.remove(key);
    }

    public Bitmap getRotateBitmap() {
        return rotateBitmap;
    }

    public Bitmap getScaleBitmap() {
        return scaleBitmap;
    }

    public Bitmap getDeleteBitmap() {
        return deleteBitmap;
    }

    public void setDeleteBitmap(Bitmap bm) {
        this.deleteBitmap = bm;
    }

    public Bitmap getDragSelectBitmap() {
        return dragSelectBitmap;
    }

    public Bitmap getDragNormalBitmap() {
        return dragNormalBitmap;
    }

    public Bitmap getMirrorBitmap() {
        return mirrorBitmap;
    }

    public Bitmap getOverlayTrimBitmap(){return overlayTrimBitmap;}

    public Bitmap getEditBitmap(){return editBitmap;}

    /**
     * Draws nothing while isDrawShow is false, so calls to invalidate made while hidden leave the
     * view blank. The offscreen canvas is cleared before each cell and again before the token, so
     * the bitmap copied to the screen holds only what the last draw call left in it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isDrawShow) {
            return;
        }
        super.onDraw(canvas);

        // The offscreen bitmap is put on screen after this pass redraws the cells into it.
        if (mCanvas == null) {
            // A recycled or missing offscreen bitmap is created again; on OutOfMemoryError the
            // error is logged and the frame is skipped, leaving mCanvas null for the next try.
            if (mBitmap == null || mBitmap.isRecycled()) {
                try {
                    mBitmap = Bitmap.createBitmap(width, hight,
                            Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e) {
                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag", "ERROR:FreePuzzleView.mBitmap not createBitmap" + e});
                    return;
                }
            }
            if (mBitmap != null) {
                mCanvas = new Canvas(mBitmap);
            }
        }

        // Each cell gets the current overlay-trim flag before it draws, so toggling
        // setShowOverlayTrim takes effect on the next frame.
        for (FreeCell cell : tokenList) {
            paint.setXfermode(clearMode);
            mCanvas.drawPaint(paint);
            paint.setXfermode(srcMode);
            cell.setShowOverlayTrim(isShowOverlayTrim);
            cell.draw(mCanvas, mBitmap, true);
        }

        // The token is drawn last and without the offscreen bitmap; since the canvas is cleared
        // just before, the token's drawing is what reaches the screen whenever a token exists.
        if (tokenList.getToken() != null) {
            paint.setXfermode(clearMode);
            mCanvas.drawPaint(paint);
            paint.setXfermode(srcMode);
            tokenList.getToken().setShowOverlayTrim(isShowOverlayTrim);
            tokenList.getToken().draw(mCanvas, null, true);
        }

        // The clears above leave paint in SRC mode, so the bitmap's pixels, transparent ones
        // included, replace what the screen canvas holds.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }


        //画十字线
        if (mFreeCell != null) {
            // Guides are drawn only while a gesture holds a cell. The crosshair spans the middle
            // half of the box from map_points: with a width of 300 and 3 px dashes, i runs 0 to
            // 99, only even i whose start is at most 225 draw, giving 26 dashes from 75 to 228.
            if (isShowCrosshairs) {

                float[] map_points = mFreeCell.getMapPoint();//获取对应的四个顶点

                float width = map_points[2] - map_points[0];
                float height = map_points[5] - map_points[1];

                for (int i = 0; i < width / dottedLineValue; i++) {
                    float start_left_x = width / 4 + i * dottedLineValue + map_points[0];
                    float stop_left_x = width / 4 + i * dottedLineValue + dottedLineValue + map_points[0];
                    if (i % 2 == 0 && start_left_x <= 3 * width / 4 + map_points[0])
                        canvas.drawLine(start_left_x, height / 2 + map_points[1], stop_left_x, height / 2 + map_points[1], horizontalLinePaint);
                }
                // Same dash pattern down the vertical middle of the cell's box, from a quarter to
                // three quarters of its height.
                for (int i = 0; i < height / dottedLineValue; i++) {
                    float start_top_y = height / 4 + i * dottedLineValue + map_points[1];
                    float stop_top_y = height / 4 + i * dottedLineValue + dottedLineValue + map_points[1];
                    if (i % 2 == 0 && start_top_y <= 3 * height / 4 + map_points[1])
                        canvas.drawLine(map_points[0] + width / 2, start_top_y, width / 2 + map_points[0], stop_top_y, horizontalLinePaint);
                }
            }

            //吸附画线
            if (isShowHorizontalLine) {

                // Left half of the horizontal guide at half the view height: 30 steps of
                // dottedLineValue, dashes on even steps only, stopping at a quarter of the view
                // width. With 9 px dashes on a 1080 px view this draws 15 dashes from 0 to 261.
                for (int i = 0; i < 30; i++) {
                    float start_left_x = i * dottedLineValue;
                    float stop_left_x = i * dottedLineValue + dottedLineValue;
                    if (i % 2 == 0 && start_left_x <= getWidth() * 1 / 4)
                        canvas.drawLine(start_left_x, getHeight() / 2, stop_left_x, getHeight() / 2, horizontalLinePaint);
                }

                float width = getWidth();
                // Mirror of the left part, counting from the right edge leftward; each dash runs
                // from start_right_x back toward the left, and only dashes starting at or beyond
                // three quarters of the width are drawn.
                for (int i = 30; i >= 0; i--) {
                    float start_right_x = getWidth() - i * dottedLineValue;
                    float stop_right_x = getWidth() - i * dottedLineValue - dottedLineValue;
                    if (i % 2 == 0 && start_right_x >= getWidth() * 3 / 4)
                        canvas.drawLine(start_right_x, getHeight() / 2, stop_right_x, getHeight() / 2, horizontalLinePaint);
                }

            }
            if (isShowVerticalLine) {
                // Vertical guide at half the view width, built the same way from the top edge and
                // cut off at a quarter of the height.
                for (int i = 0; i < 30; i++) {
                    float start_top_y = i * dottedLineValue;
                    float stop_top_y = i * dottedLineValue + dottedLineValue;
                    if (i % 2 == 0 && start_top_y <= getHeight() * 1 / 4)
                        canvas.drawLine(getWidth() / 2, start_top_y, getWidth() / 2, stop_top_y, horizontalLinePaint);
                }

                float height = getHeight();
                // Bottom part of the vertical guide, counted upward from the bottom edge and kept
                // within the lowest quarter.
                for (int i = 30; i >= 0; i--) {
                    float start_bottom_y = getHeight() - i * dottedLineValue;
                    float stop_bottom_y = getHeight() - i * dottedLineValue - dottedLineValue;
                    if (i % 2 == 0 && start_bottom_y >= getHeight() * 3 / 4)
                        canvas.drawLine(getWidth() / 2, start_bottom_y, getWidth() / 2, stop_bottom_y, horizontalLinePaint);
                }
            }
        }
    }

    /**
     * Background *
     */
    public void addBackground(Bitmap bitmap) {
        // Appends, because an index equal to the current size always takes the append branch.
        addBackground(background.size(), bitmap);
    }

    /**
     * Fits the bitmap to the view's current size by separate x and y scale. An index inside the
     * list replaces that entry in place: with 3 entries and index 1, the old entry is removed and
     * the new one inserted at 1. A larger index appends. Before layout the view size is 0, so the
     * scale is 0 until onLayout refits it.
     */
    public void addBackground(int index, Bitmap bitmap) {// 游离的背景
        BackgroudCell backCell = new BackgroudCell();
        backCell.bitmap = bitmap;
        backCell.matrix = new Matrix();
        float ws = ((float) getWidth()) / bitmap.getWidth();
        float hs = ((float) getHeight()) / bitmap.getHeight();
        backCell.matrix.setScale(ws, hs);
        if (background.size() > index) {
            background.remove(index);
        }
        if (background.size() > index) {
            background.add(index, backCell);
        } else {
            background.add(backCell);
        }
        invalidate();
    }

    /**
     * Only empties the list; no redraw is requested.
     */
    public void clearBackground() {
        background.clear();
    }

    /**
     * Converts rectangles given as [x, y, w, h, r] on a 640x960 grid into view pixels. On a
     * 1080x1620 view both rates are 1.6875, so (64, 96, 320, 480, 90) becomes (108, 162, 540, 810,
     * 90); the fifth value is copied unscaled. Every inner array needs at least five entries.
     */
    public float[][][] toAdaptedFloatArray(int[][][] xywhArray) {
        float[][][] clipRects = new float[xywhArray.length][][];
        for (int i = 0; i < xywhArray.length; i++) {
            clipRects[i] = new float[xywhArray[i].length][];
            for (int j = 0; j < xywhArray[i].length; j++) {
                int tx = xywhArray[i][j][0];
                int ty = xywhArray[i][j][1];
                int tw = xywhArray[i][j][2];
                int th = xywhArray[i][j][3];
                int tr = xywhArray[i][j][4];
                float fx = tx * getWidthRate(640);
                float fy = ty * getHeightRate(960);
                float fw = tw * getWidthRate(640);
                float fh = th * getHeightRate(960);
                clipRects[i][j] = new float[]{fx, fy, fw, fh, tr};
            }
        }
        return clipRects;
    }

    /**
     * Ratio of the view's laid-out width to a reference width; it is 0 before the view has been
     * laid out.
     */
    public float getWidthRate(int oriWidth) {
        return ((float) getWidth()) / oriWidth;
    }

    public float getHeightRate(int oriHeight) {
        return ((float) getHeight()) / oriHeight;
    }

    /**
     * Unchanged layouts are ignored. A changed one ends any gesture mode; while resetLayout is set
     * it also takes the center from the left/top/right/bottom bounds, which are in the parent's
     * coordinates, refits backgrounds and recenters flagged cells.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!changed) {
            return;
        }
        touchMode = NONE;
        if (resetLayout) {
            centerX = (right + left) / 2;
            centerY = (top + bottom) / 2;

            for (BackgroudCell backgroudCell : background) {
                float ws = ((float) getWidth()) / backgroudCell.bitmap.getWidth();
                float hs = ((float) getHeight()) / backgroudCell.bitmap.getHeight();
                backgroudCell.matrix.setScale(ws, hs);
            }

            for (FreeCell cell : tokenList) {
                if (cell.isTranslateToCenter()) {
                    cell.translateToCenter(centerX, centerY);
                }
            }
            resetLayout = false;

             EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag2", "onLayout changed:" + changed + " | resetLayout:" + resetLayout});
             EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag2", "onLayout centerX:" + centerX + "  | centerY:" + centerY});
             EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag2", "onLayout centerTmpX:" + centerTmpX + "  | centerTmpY:" + centerTmpY});

        }
    }

    /**
     * A cell must either have no token list or already belong to this one, otherwise
     * RuntimeException is thrown. The cell is appended, so it becomes the top layer, and it gets a
     * listener that redraws on text, bitmap or visibility changes.
     */
    public void addFreeCell(FreeCell cell, boolean translateToCenter) {
        if (cell.getTokenList() == null) {
            cell.setTokenList(tokenList);
        } else if (tokenList != cell.getTokenList()) {
            throw new RuntimeException("bad token list");
        }
        tokenList.add(cell);

         EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag2", "FreeCell centerX:" + centerX + "  | centerY:" + centerY});
         EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag2", "FreeCell centerTmpX:" + centerTmpX + "  | centerTmpY:" + centerTmpY});
        cell.setTranslateToCenter(translateToCenter);
        // Positioning here needs a laid-out view; before the first layout centerX and centerY are
        // 0, and onLayout later moves cells flagged translateToCenter instead. Text-like cells go
        // to the initial offset set by the six-argument addText, all others to the view center.
        if (translateToCenter && centerX > 0 && centerY > 0) {
            // text, fx, mosaic, dynamic text and cover text cells start at the initial offset
            if (cell.type == FreeCell.CELL_TYPE_TEXT || cell.type == FreeCell.CELL_TYPE_COVER_TEXT || cell.type == FreeCell.CELL_TYPE_FX
                    || cell.type == FreeCell.CELL_TYPE_MOSAICS || cell.type == FreeCell.CELL_TYPE_DYNAL_TEXT) {
                cell.translateToCenter((int) initOffsetX, (int) initOffsetY);
            } else {
                cell.translateToCenter(centerX, centerY);
            }
            // Both branches copy the center, so after this block centerTmpX/centerTmpY always
            // equal centerX/centerY.
            if (centerTmpX == 0 && centerTmpY == 0) {
                centerTmpX = centerX;
                centerTmpY = centerY;
            } else if (centerX != centerTmpX || centerY != centerTmpY) {
                centerTmpX = centerX;
                centerTmpY = centerY;
            }
        }
        cell.setOnCellChangedListener(new FreeCell.OnCellChangedListener() {
            public void onTextChanged(String text) {
                invalidate();
            }

            public void onBitmapChanged(Bitmap bitmap) {
                invalidate();
            }

            public void onCellVisibilityChanged(boolean visible) {
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * Returns the token, which stays set between gestures, unlike mFreeCell.
     */
    public FreeCell getTouchedCell() {
        return tokenList.getToken();
    }

    public void resetMode() {
        touchMode = NONE;
    }

    /**
     * Pinch handling: onScaleBegin captures the token and saves its matrix, onScale scales that
     * saved matrix around the cell center, and onScaleEnd reports the result and releases the
     * cell. Because onScale returns false, the detector keeps measuring from the span at the
     * start, so each factor is cumulative: a span growing from 200 to 300 px gives 1.5.
     */
    private void setUpScaleGestureDetector() {
        mIsMultiPointerScaled = false;
        mScaleGestureDetector = new ScaleGestureDetector(
                this.getContext(),
                new ScaleGestureDetector.OnScaleGestureListener() {
                    // True when onScaleBegin found no usable cell; onScale then only records the
                    // factor.
                    boolean isNull = true;

                    // Shrinking is refused once the cell's mapped width or height is 10 px or
                    // less; growing is always allowed. The matrix is rebuilt from the saved state
                    // each time, so repeated events do not compound.
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        logGesture("onScale", detector);
                        int[] mpwh = mFreeCell.getMapPointWH();
                        int w = mpwh[0];
                        int h = mpwh[1];
                        if (mLastScaleFactor < 1 && (w <= 10 || h <= 10)) {
                            mLastScaleFactor = detector.getScaleFactor();
                            return false;
                        }
                        if (!isNull) {
                            PointF mid = mFreeCell.getCenter();
                            Matrix matrix = new Matrix();
                            matrix.set(mFreeCell.getSaveMatrix());
                            matrix.postScale(mLastScaleFactor, mLastScaleFactor, mid.x, mid.y);
                            mFreeCell.setMatrix(matrix);
                            if (onCellDateListener != null) {
                                onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), 0, 0, mLastScaleFactor, mLastScaleFactor,
                                        rotation, mFreeCell.getMapPoints(), mid.x, mid.y, mCurRotationTmp, 0, mFreeCell.rotationInit, isDragSelect));
                            }
                            invalidate();
                        }
                        mLastScaleFactor = detector.getScaleFactor();

                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        logGesture("onScaleBegin", detector);
                        mLastScaleFactor = detector.getScaleFactor();
                        // Makes onTouchEvent return right after feeding the detector, so
                        // single-finger drag, rotate and scale handling stays out of a pinch until
                        // onScaleEnd.
                        mIsMultiPointerScaled = true;
                        isNull = obtainFreeCell();
                        mFreeCell.saveMatrixState();
                        touchMode = CENTER_ROTATE;
                        onCellScaleActionDown();
                        // Returning false when no cell was found makes the detector drop this
                        // gesture, so onScale and onScaleEnd are not called for it.
                        return !isNull;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Reports the final matrix and center as a non-click end of gesture, then
                        // clears the mode, the captured cell and the pinch flag so the next touch
                        // captures the token again.
                        logGesture("onScaleEnd", detector);
                        if (onCellDateListener != null) {
                            PointF mid = mFreeCell.getCenter();
                            onCellDateListener.onUpDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), 0, 0, mScale, mid.x, mid.y, false, isDragSelect));
                            onCellDateListener.onUp();
                        }
                        touchMode = NONE;
                        mFreeCell = null;
                        mIsMultiPointerScaled = false;
                    }
                });
    }

    /**
     * Logs the detector's current scale factor under the given callback name.
     */
    private void logGesture(String tag, ScaleGestureDetector d) {
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{FreePuzzleView.class.getSimpleName(), tag + ": " +
                "getScaleFactor: " + d.getScaleFactor()
        });
    }

    /**
     * Returns false while hidden or when no usable token exists, which under Android's touch rules
     * stops further events of that gesture reaching this view. Cover-text and mark-text cells
     * bypass the pinch detector. All other paths return true, consuming the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDrawShow) {
            return false;
        }

        if (mFreeCell == null) {
            if (obtainFreeCell()) {
                return false;
            }
        }
        if (mFreeCell.type != FreeCell.CELL_TYPE_COVER_TEXT && mFreeCell.type != FreeCell.CELL_TYPE_MARK_TEXT && mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
            if (mIsMultiPointerScaled) {
                return true;
            }
        }
        int event_action = event.getAction();
        // Masking drops the pointer index bits, so second-finger events compare as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        int action = event_action & MotionEvent.ACTION_MASK;
        RectF dRectF = null;

        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a second finger hides the snap guides without ending the gesture.
                isShowHorizontalLine = false;
                isShowVerticalLine = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // With no token the event is consumed but no mode is chosen.
                if (tokenList.isTokenNull()) {
                    break;
                }
                if (obtainFreeCell()) {
                    return false;
                }
                px = event.getX();
                py = event.getY();

                // Snap offsets and anchor points start at zero for every touch, so one drag's snap
                // correction never carries into the next.
                adsorbed_x = 0;
                adsorbed_y = 0;
                adsorbed_Offset_x = 0;
                adsorbed_Offset_y = 0;
                Matrix matrix = new Matrix();
                matrix.set(mFreeCell.getMatrix());

                // Inverting the cell matrix maps the touch into the cell's own coordinates for the
                // body hit test. With a matrix that translates by (100, 200) and scales by 2, a
                // touch at (300, 400) maps to (100, 100), which is outside a 150x80 cell because
                // 100 is not below 80.
                matrix.invert(matrix);
                float[] p2 = new float[2];
                matrix.mapPoints(p2, new float[]{px, py});

                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"abc", "px" + px + "qq" + "py" + py});
                // Controls are tested in a fixed order (rotate, drag, delete, scale, body, mirror)
                // and the first hit wins. For rotate: if the control sits at 45 degrees around the
                // center and the finger at 50, rotationCz is 5; a finger later at 95 gives a
                // current angle of 95 - 45 - 5 = 45. rotationInit is taken from the control only
                // on the cell's first rotation.
                if (!isDragSelect && (dRectF = mFreeCell.getRotateRectF()).contains(px, py)) {
                    touchMode = CENTER_ROTATE;
                    mid = mFreeCell.getCenter();
                    oldDist = getSpacing(event, mid);
                    oldRotation = getRotation(event, mid);
                    if (mFreeCell.initFlag) {
                        rotationChange = getRotationXX(dRectF.centerX(), dRectF.centerY(), mid);
                        mFreeCell.rotationInit = rotationChange;
                        rotationCz = oldRotation - rotationChange;
                        mFreeCell.initFlag = false;
                    } else {
                        rotationChange = getRotationXX(dRectF.centerX(), dRectF.centerY(), mid);
                        rotationCz = oldRotation - rotationChange;
                    }
                    mFreeCell.saveMatrixState();
                    onClick = false;
                    if (onCellDateListener != null) {
                        onCellDateListener
                                .onDownDateChanged(isDragSelect);
                    }
                } else if (mFreeCell.getDragRectF().contains(px, py) && mFreeCell.type != FreeCell.CELL_TYPE_MARK) {
                    touchMode = DRAG;
                    mFreeCell.saveMatrixState();
                    pressTime = System.currentTimeMillis();
                    onClick = false;
                    oldMid = mFreeCell.getCenter();
                    int[] wh = mFreeCell.getMapPointWH();
                    curWidthHalf = wh[0] / 2;
                    curHeightHalf = wh[1] / 2;
                    if (isDragSelect) {
                        isDragSelect = false;
                    } else {
                        isDragSelect = true;
                    }
                    if (onCellDateListener != null) {
                        onCellDateListener.onDragSelect(isDragSelect);
                    }
                    onClick = true;
                    if (onCellDateListener != null) {
                        onCellDateListener.onDownDateChanged(isDragSelect);
                    }
                } else if (!isDragSelect && mFreeCell.getDeleteRectF().contains(event.getX(), event.getY())) {
                    // The cell is only handed to TokenList.removeCell, which notifies
                    // onCellDelete; ACTION_MOVE then ignores the gesture and ACTION_UP resets it.
                    touchMode = DELETE_CELL;
                    mFreeCell.saveMatrixState();
                    pressTime = System.currentTimeMillis();
                    onClick = true;
                    tokenList.removeCell(mFreeCell);
                } else if (!isDragSelect && mFreeCell.getScaleRectF().contains(px, py)) {
                    // The scale control keeps horizontal and vertical distances apart, so this
                    // control can stretch a cell unevenly, unlike the rotate control and the
                    // pinch.
                    touchMode = SCALE;
                    mid = mFreeCell.getCenter();
                    oldScaleX = Math.abs(event.getX() - mid.x);
                    oldScaleY = Math.abs(event.getY() - mid.y);
                    mFreeCell.saveMatrixState();
                    onClick = false;
                    onCellScaleActionDown();
                } else if (mFreeCell.getXRectF().contains(px, py) && p2[0] > 0 && p2[0] < mFreeCell.getCellWidth() && p2[1] > 0 && p2[1] < mFreeCell.getCellHeight()) {
                    touchMode = DRAG;
                    mFreeCell.saveMatrixState();
                    pressTime = System.currentTimeMillis();
                    onClick = true;
                    oldMid = mFreeCell.getCenter();
                    int[] wh = mFreeCell.getMapPointWH();
                    curWidthHalf = wh[0] / 2;
                    curHeightHalf = wh[1] / 2;
                    if (onCellDateListener != null) {
                        onCellDateListener.onDownDateChanged(isDragSelect);
                    }
                } else if (!isDragSelect && mFreeCell.getMirrorRectF() != null && mFreeCell.getMirrorRectF().contains(px, py)) {
                    touchMode = MIRROR;
                    tokenList.mirrorCell(mFreeCell);
                }

                // Active modes tell the cell where the touch began; a down that hit no control
                // becomes TOUCH_CELL, which ACTION_UP reports through onTouchCell.
                if (touchMode != DELETE_CELL) {
                    if (touchMode == DRAG || touchMode == CENTER_ROTATE || touchMode == SCALE || touchMode == TOUCH_DRAG || touchMode == MIRROR) {
                        mFreeCell.touchIn(
                                new PointF(px, py),
                                action, isDragSelect);
                    } else {
                        touchMode = TOUCH_CELL;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Mark-text cells never move, and TOUCH_CELL, DELETE_CELL and a stopped drag
                // ignore moves. Otherwise a click candidate survives only while the finger stays
                // under 3 px from the down point on both axes: a move of 2 px keeps it, 3 px ends
                // it.
                if (mFreeCell != null && mFreeCell.type == FreeCell.CELL_TYPE_MARK_TEXT) {
                    break;
                }
                if (touchMode == TOUCH_CELL || touchMode == DELETE_CELL
                        || mFreeCell == null || isDragVideoStop) {
                    break;
                } else {
                    if (onClick) {
                        int actionMoveSlop_x = (int) Math.abs(event.getX() - px);
                        int actionMoveSlop_y = (int) Math.abs(event.getY() - py);
                        onClick = (actionMoveSlop_x < touchSlop)
                                && (actionMoveSlop_y < touchSlop);
                    }
                }
                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"isTouchDrag", isTouchDrag + "====isTouchDrag"});
                // The slop check above still runs, but with touch dragging off no matrix changes.
                if (!isTouchDrag) {
                    break;
                }

                matrix = new Matrix();

                // Nothing moves when the token was cleared during the gesture or the cell reports
                // itself as not movable.
                if (tokenList.isTokenNull() || !mFreeCell.isTouchMoveable()) {
                    break;
                }
                float lx = 0;
                float ly = 0;

                switch (touchMode) {
                    // The translation is the finger's distance from the down point plus any snap
                    // offset, applied to the saved matrix so moves do not add up. mid is read
                    // before the new matrix is set, so snap checks use the center from the
                    // previous move.
                    case DRAG:
                        mid = mFreeCell.getCenter();
                        ly = event.getY() - py + adsorbed_Offset_y ;
                        lx = event.getX() - px + adsorbed_Offset_x;

                        if (ly == 0 && lx == 0) return true;
                        matrix.set(mFreeCell.getSaveMatrix());
                        matrix.postTranslate(lx, ly);
                        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag117","matrix:"+matrix.toString()});
                        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag117", "lx:" + lx + ";ly:" + ly+";y:"+mid.y});
                        {//竖线
                             //吸附矫正位置
                            float y = mid.y;
                            EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag114","y:"+y+";(this.getHeight() / 2-y):"+(this.getHeight() / 2-y)+";ly:"+ly+";this.getHeight() / 2:"+this.getHeight() / 2});
                            // Vertical snap: when the center is within adsorbedValue of half the
                            // view height and not already snapped, the cell moves the rest of the
                            // way. On a 1600 px view with a center at 790, it moves 10 px down,
                            // adsorbed_Offset_y grows by 10 and the horizontal guide shows.
                            if (Math.abs(this.getHeight() / 2 - y) <= adsorbedValue) {
                                if (!isVerticalAdsorbArea) {
                                     EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag117","y:"+y+";(this.getHeight() / 2-y):"+(this.getHeight() / 2-y)+";ly:"+ly+";this.getHeight() / 2:"+this.getHeight() / 2});

                                    matrix.postTranslate(0, this.getHeight() / 2 - y);
                                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag117","matrix:"+matrix.toString()});
                                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag117", "lx:" + lx + ";ly:" + ly+";y:"+mid.y});
                                    isShowHorizontalLine = true;
                                    vibratorVertical();
                                    adsorbed_y = event.getY();
                                    adsorbed_Offset_y = adsorbed_Offset_y+this.getHeight() / 2 - y;
                                    isVerticalAdsorbArea = true;
                                    isVerticalAdsorbed = true;
                                }
                            }else {
                                EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag113","event.getY():"+event.getY()+";py:"+py+";ly:"+ly});
                                // Outside the zone, the guide and flags clear only after the
                                // finger has moved adsorbedValue from where the snap happened; the
                                // accumulated offset stays until the touch ends.
                                if(Math.abs(event.getY()-adsorbed_y)>=adsorbedValue){
                                    isShowHorizontalLine = false;
                                    isVerticalVibrator = false;
                                    isVerticalAdsorbArea = false;
                                    EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"drag112","isVerticalVibrator:false"});
                                }
                            }

                        }

                        {//横线 -调整x
                            float x = mid.x;

                            // Horizontal snap, the same rule on x toward half the view width; it
                            // shows the vertical guide and adds its correction to
                            // adsorbed_Offset_x.
                            if (Math.abs(this.getWidth() / 2 - x) <= adsorbedValue ) {//吸附
                                if (!isHorizontalAdsorbArea) {
                                    matrix.postTranslate(this.getWidth() / 2 - x, 0);
                                    isShowVerticalLine = true;
                                    vibratorHorizontal();
                                    adsorbed_Offset_x =adsorbed_Offset_x+this.getWidth() / 2 - x;
                                    adsorbed_x = event.getX();
                                    isHorizontalAdsorbArea = true;
                                    isHorizontalAdsorbed = true;
                                }
                            } else {
                                if(Math.abs(event.getX()-adsorbed_x)>=adsorbedValue) {
                                    isShowVerticalLine = false;
                                    isHorizontalVibrator = false;
                                    isHorizontalAdsorbArea = false;
                                }
                            }

                        }

                            // The reported lx and ly include the earlier snap offsets but not a
                            // snap correction made in this same move.
                            mFreeCell.setMatrix(matrix);
                            if (onCellDateListener != null) {
                                onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), lx, ly, 0, 0, 0,
                                        mFreeCell.getMapPoints(), mid.x, mid.y, 0, 0, 0, isDragSelect));
                            }

                        invalidate();
                        break;
                    case MIRROR:
                        break;
                    case CENTER_ROTATE:
                        // Angle and distance of one finger around the cell center, compared with
                        // the down values. A finger that goes from 100 px at 30 degrees to 150 px
                        // at 60 degrees gives a scale of 1.5 and a rotation of 30. Shrinking stops
                        // once the mapped width or height is 10 px or less.
                        float nwRotation = getRotation(event, mid);
                        rotation = nwRotation - oldRotation;
                        newDist = getSpacing(event, mid);
                        mScale = newDist / oldDist;
                        int[] wh = mFreeCell.getMapPointWH();
                        if (mScale < 1 && (wh[0] <= 10 || wh[1] <= 10)) {
                            break;
                        }
                        matrix = new Matrix();
                        matrix.set(mFreeCell.getSaveMatrix());
                        matrix.postScale(mScale, mScale, mid.x, mid.y);
                        matrix.postRotate(rotation, mid.x, mid.y);
                        mFreeCell.setMatrix(matrix);

                        // Angle relative to the cell's reference angle, with the finger's offset
                        // inside the control removed.
                        mCurRotationTmp = nwRotation - mFreeCell.rotationInit - rotationCz;

                        if (onCellDateListener != null) {
                            onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), 0, 0, mScale, mScale,
                                    rotation, mFreeCell.getMapPoints(), mid.x, mid.y, mCurRotationTmp, 0, mFreeCell.rotationInit, isDragSelect));
                        }

                        // snap to the initial angle when within 5 degrees of it
                        float fRotation = nwRotation - mFreeCell.rotationInit - rotationCz;

                        // Within 5 degrees of the reference angle, the rotation is reduced by that
                        // gap so the cell sits exactly at it: a gap of 3 with a finger turn of 40
                        // applies 37. An exact 0 is excluded. The crosshair shows and the device
                        // vibrates once until the angle leaves the band.
                        if (Math.abs(fRotation) > 0 && Math.abs(fRotation) <= 5) {
                            newDist = getSpacing(event, mid);
                            mScale = newDist / oldDist;
                            rotation = (-fRotation) + nwRotation - oldRotation;
                            matrix = new Matrix();
                            matrix.set(mFreeCell.getSaveMatrix());
                            matrix.postScale(mScale, mScale, mid.x, mid.y);
                            matrix.postRotate(rotation, mid.x, mid.y);
                            mFreeCell.setMatrix(matrix);
                            if (onCellDateListener != null) {
                                onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), 0, 0, mScale, mScale,
                                        rotation, mFreeCell.getMapPoints(), mid.x, mid.y, 0, 0, mFreeCell.rotationInit, isDragSelect));
                            }
                            isShowCrosshairs = true;
                            vibrator();
                        } else {
                            isShowCrosshairs = false;
                            isVibrator = false;
                        }
                        invalidate();
                        break;
                    case SCALE:
                        // Each axis scales by the finger's new distance from the center divided by
                        // its distance at down: 100 px then 50 px gives 0.5. A factor below 0.1 on
                        // either axis skips the move, which keeps the cell from collapsing.
                        mScaleX = (Math.abs(event.getX() - mid.x) / oldScaleX);
                        mScaleY = (Math.abs(event.getY() - mid.y) / oldScaleY);

                        if (mScaleX < 0.1 || mScaleY < 0.1) {
                            break;
                        }

                        matrix = new Matrix();
                        matrix.set(mFreeCell.getSaveMatrix());
                        matrix.postScale(mScaleX, mScaleY, mid.x, mid.y);
                        mFreeCell.setMatrix(matrix);

                        // The scale control does not rotate, so the cell's reference angle is
                        // reported as its current angle.
                        float mCurRotationTmpScale = mFreeCell.rotationInit;
                        if (onCellDateListener != null) {
                            onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), 0, 0, mScaleX, mScaleY,
                                    rotation, mFreeCell.getMapPoints(), mid.x, mid.y, mCurRotationTmpScale, 0, mFreeCell.rotationInit, isDragSelect));
                        }
                        invalidate();
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every end of touch clears snap and vibration state and offsets; the guides are
                // hidden with a redraw only if one was showing.
                isShowCrosshairs = false;
                isVibrator =false;
                isHorizontalVibrator = false;
                isVerticalVibrator = false;
                isHorizontalAdsorbArea = false;
                isVerticalAdsorbArea = false;
                isHorizontalAdsorbed = false;
                isVerticalAdsorbed = false;
                adsorbed_Offset_x = 0;
                adsorbed_Offset_y = 0;
                if(isShowHorizontalLine || isShowVerticalLine){
                    isShowHorizontalLine = false;
                    isShowVerticalLine = false;
                    invalidate();
                }

                // A mark-text cell ends here, without the release reports below.
                if (mFreeCell != null && mFreeCell.type == FreeCell.CELL_TYPE_MARK_TEXT) {
                    break;
                }
                // Deleted cells, a missing token or a stopped drag end the gesture with no
                // callbacks, and the stop flag is cleared for the next touch.
                if (touchMode == DELETE_CELL || tokenList.isTokenNull() || mFreeCell == null || isDragVideoStop) {
                    touchMode = NONE;
                    mFreeCell = null;
                    isDragVideoStop = false;
                    break;
                }
                // A touch that hit no control reports only its position.
                if (touchMode == TOUCH_CELL) {
                    if (onCellDateListener != null) {
                        onCellDateListener.onTouchCell(event.getX(), event.getY());
                    }
                } else {
                    float mUpOffsetX = event.getX() - px;
                    float mUpOffsetY = event.getY() - py;
                    boolean isOnCick = false;
                    // A drag released within 15 px of the down point on both axes is reported as a
                    // click; the int cast truncates first, so 14.9 px still counts.
                    if ((Math.abs((int) mUpOffsetX) < 15 && Math.abs((int) mUpOffsetY) < 15)) {
                        if (onCellDateListener != null && touchMode == DRAG) {
                            onCellDateListener.onClick();
                            isOnCick = true;
                        }
                    }
                    float uplx = 0;
                    float uply = 0;
                    boolean flagY = false;
                    boolean flagX = false;

                    switch (touchMode) {
                        case DRAG:
                            mid = mFreeCell.getCenter();

                            // pull the cell back when it was dragged out of the view
                            if (mUpOffsetX != 0) {
                                // Pull-back: a center beyond the screen width plus half the cell
                                // width minus 20 is set back to that limit, leaving 20 px of the
                                // cell visible. With width 1080 and half width 100 the limit is
                                // 1160; from oldMid.x 900 the translation is 260. Up and down use
                                // the view's top and bottom bounds instead.
                                if (mUpOffsetX > 0 && mid.x > width + curWidthHalf - 20) {
                                    flagX = true;
                                    uplx = width + curWidthHalf - 20 - oldMid.x;
                                }
                                if (mUpOffsetX < 0 && mid.x < -curWidthHalf + 20) {
                                    flagX = true;
                                    uplx = -curWidthHalf + 20 - oldMid.x;
                                }
                            }

                            if (mUpOffsetY != 0) {
                                if (mUpOffsetY > 0 && mid.y > getBottom() + curHeightHalf - 20) {
                                    flagY = true;
                                    uply = getBottom() + curHeightHalf - 20 - oldMid.y;
                                } else if (mUpOffsetY < 0 && mid.y < getTop() - curHeightHalf + 20) {
                                    flagY = true;
                                    uply = getTop() - curHeightHalf + 20 - oldMid.y;
                                }
                            }

                            // The correction is applied to the saved matrix; an axis that was not
                            // clamped uses the raw finger delta, without the snap offset.
                            if (flagY || flagX) {
                                matrix = new Matrix();
                                matrix.set(mFreeCell.getSaveMatrix());
                                if (flagY && flagX) {
                                    matrix.postTranslate(uplx, uply);
                                } else if (flagY) {
                                    matrix.postTranslate(mUpOffsetX, uply);
                                } else {
                                    matrix.postTranslate(uplx, mUpOffsetY);
                                }
                                mFreeCell.setMatrix(matrix);

                                if (onCellDateListener != null) {
                                    onCellDateListener.onDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), mUpOffsetX, mUpOffsetY, 0, 0,
                                            0, mFreeCell.getMapPoints(), mid.x, mid.y, 0, 0, 0, isDragSelect));
                                }
                                mid = mFreeCell.getCenter();
                            }
                            break;
                        case MIRROR:
                            break;
                        case SCALE:
                            break;
                        case CENTER_ROTATE:
                            invalidate();
                            break;
                    }
                    // && binds tighter than ||, so this reads as listener present and mode DRAG or
                    // CENTER_ROTATE; both calls go out in that order, onUpDateChanged before onUp.
                    if (onCellDateListener != null
                            && touchMode == DRAG
                            || (onCellDateListener != null && touchMode == CENTER_ROTATE)) {
                        onCellDateListener.onUpDateChanged(new CellData(touchMode, mFreeCell.getMatrix(), mUpOffsetX, mUpOffsetY, mScale, mid.x, mid.y, isOnCick, isDragSelect));
                    }
                    if (onCellDateListener != null && touchMode == DRAG || (onCellDateListener != null && touchMode == CENTER_ROTATE)) {
                        onCellDateListener.onUp();
                    }

                     EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{null,"action up.... "});

                    // notifyOnClick fires when the finger never left the slop and the touch lasted
                    // under 1000 ms from pressTime, which only drag and delete set; rotate and
                    // scale clear onClick at down, so they never click.
                    if (onClick && (System.currentTimeMillis() - pressTime < 1000) && !tokenList.isTokenNull()) {
                        mFreeCell.notifyOnClick();
                    }

                    // TOUCH_DRAG toggles drag-select on a release within 1000 ms and redraws.
                    if (touchMode == TOUCH_DRAG && (System.currentTimeMillis() - pressTime < 1000)) {
                        if (isDragSelect) {
                            isDragSelect = false;
                        } else {
                            isDragSelect = true;
                        }
                        if (onCellDateListener != null) {
                            onCellDateListener.onDragSelect(isDragSelect);
                        }
                        invalidate();
                    }

                    // 取消框选
                    if (isDragSelect && touchMode == DRAG) {
                        // Because the drag control sets mode DRAG, a drag-select it turned on at
                        // ACTION_DOWN is turned off again here when that same touch ends, and the
                        // listener hears both changes.
                        if (isDragSelect) {
                            isDragSelect = false;
                        } else {
                            isDragSelect = true;
                        }
                        if (onCellDateListener != null) {
                            onCellDateListener.onDragSelect(isDragSelect);
                        }
                        invalidate();
                    }

                }
                // keep a moving cell from starting beyond the left (or top) edge
                float offsetX = 0;
                float offsetY = 0;
                // For move_direction 0 or 1 the left edge is checked, for 2 or 3 the top edge. A
                // cell 200 px wide centered at 60 moves by 200 / 2 - 60 + 1 = 41, so its left edge
                // lands at 1; the correction is applied to the current matrix and reported as a
                // drag.
                if (mFreeCell.move_direction == 0 || mFreeCell.move_direction == 1) {
                    float mCell_Width = mFreeCell.getCellWH().x;
                    if (mFreeCell.getCenter().x - mCell_Width / 2.0f < 0) {
                        Matrix matrix_move = new Matrix();
                        matrix_move.set(mFreeCell.getMatrix());
                        offsetX = mCell_Width / 2.0f - mFreeCell.getCenter().x + 1;
                        matrix_move.postTranslate(offsetX, offsetY);
                        mFreeCell.setMatrix(matrix_move);
                        invalidate();
                        if (onCellDateListener != null) {
                            onCellDateListener.onDateChanged(new CellData(DRAG, mFreeCell.getMatrix(), offsetX, offsetY, 0, 0,
                                    0, mFreeCell.getMapPoints(), mFreeCell.getCenter().x, mFreeCell.getCenter().y, 0, 0, 0, isDragSelect));
                        }
                    }
                } else if (mFreeCell.move_direction == 2 || mFreeCell.move_direction == 3) {
                    float mCell_Height = mFreeCell.getCellWH().y;
                    if (mFreeCell.getCenter().y - mCell_Height / 2.0f < 0) {
                        Matrix matrix_move = new Matrix();
                        matrix_move.set(mFreeCell.getMatrix());
                        offsetY = mCell_Height / 2.0f - mFreeCell.getCenter().y + 1;
                        matrix_move.postTranslate(offsetX, offsetY);
                        mFreeCell.setMatrix(matrix_move);
                        invalidate();
                        if (onCellDateListener != null) {
                            onCellDateListener.onDateChanged(new CellData(DRAG, mFreeCell.getMatrix(), offsetX, offsetY, 0, 0,
                                    0, mFreeCell.getMapPoints(), mFreeCell.getCenter().x, mFreeCell.getCenter().y, 0, 0, 0, isDragSelect));
                        }
                    }
                }
                // The gesture ends here, so the next ACTION_DOWN captures the token again.
                touchMode = NONE;
                mFreeCell = null;
                break;
        }
        return true;
    }

    /**
     * Runs when a pinch begins and when the scale control is touched: reports the down, flips
     * isScaleSelect and reports the new value.
     */
    private void onCellScaleActionDown() {
        if (onCellDateListener != null) {
            onCellDateListener.onDownDateChanged(isDragSelect);
        }
        if (isScaleSelect) {
            isScaleSelect = false;
        } else {
            isScaleSelect = true;
        }
        if (onCellDateListener != null) {
            onCellDateListener.onTouchScale(isScaleSelect);
        }
    }

    /**
     * Picks up the current token cell.
     *
     * @return true when there is no usable cell
     */
    private boolean obtainFreeCell() {
        // Keeps the captured cell unless the token now has a different id; cells marked isPreview
        // are never captured. The return value is true when there is nothing to act on, and
        // callers stop handling the touch then.
        if (mFreeCell == null) {
            mFreeCell = tokenList.getToken();
        } else if (tokenList.getToken() != null && mFreeCell.id != tokenList.getToken().id) {
            mFreeCell = getTokenList().getToken();
        }
        if (mFreeCell == null) {
            return true;
        }
        if (mFreeCell.isPreview) {
            mFreeCell = null;
            return true;
        }
        return false;
    }

    /**
     * 返回两个触点的距离
     *
     * @param event
     * @return
     */
    private float getSpacing(MotionEvent event) {
        // Straight-line distance between the first two pointers; a third pointer is ignored.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 返回一个触点与中点的距离
     *
     * @param event
     * @param point
     * @return
     */
    private float getSpacing(MotionEvent event, PointF point) {
        // Distance from the primary pointer to the given point, the radius the rotate control
        // compares against its down value to get a scale.
        float x = event.getX() - point.x;
        float y = event.getY() - point.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算中点
     *
     * @param event
     * @return
     */
    private PointF getMiddle(MotionEvent event) {
        // Midpoint of the first two pointers.
        PointF point = new PointF();
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
        return point;
    }

    /**
     * 计算旋转角度
     *
     * @param event
     * @return
     */
    private float getRotation(MotionEvent event) {
        // Angle of the line from the second pointer to the first, from atan2 in degrees between
        // -180 and 180.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double rotation = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(rotation);
    }

    /**
     * 使用点计算旋转角度
     *
     * @param event
     * @return
     */
    private float getRotation(MotionEvent event, PointF point) {
        // Angle of the primary pointer around the point; y grows downward on screen, so positive
        // angles turn clockwise. A finger 50 px straight below the point reads 90. Crossing 180
        // jumps by 360, and a matrix turned by -340 degrees looks the same as one turned by 20.
        double delta_x = (event.getX() - point.x);
        double delta_y = (event.getY() - point.y);
        double rotation = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(rotation);
    }

    /**
     * 使用点计算旋转角度
     *
     * @return
     */
    private float getRotationXX(float x, float y, PointF point) {
        // Same angle for an arbitrary position, used to read where the rotate control sits around
        // the cell center.
        double delta_x = (x - point.x);
        double delta_y = (y - point.y);
        double rotation = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(rotation);
    }

    /**
     * The new cell is made the token before addFreeCell, so it is drawn and takes touches at once.
     */
    public FreeCell addBlankCell(RectF dstRect) {
        FreeCell cell = new FreeCell(tokenList, dstRect);
        tokenList.setTokenCell(cell);
        addFreeCell(cell, true);
        return cell;
    }

    /*FreeCell cell 贴纸可移动*/
    public void initStickerListFreeCell(ArrayList<FxStickerEntity> listSticker) {
        // Each entity gets a cell through addStickerFreeCell, which makes it the token, so the
        // last entity's cell ends as the token; the Init callback given here does nothing.
        if (listSticker == null) {
            return;
        }
        if (listSticker.size() > 0) {
            for (FxStickerEntity fxStickerEntity : listSticker) {
                FreeCell cell = addStickerFreeCell(fxStickerEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {
                    }
                });
            }
        }
    }

    /**
     * Shows the view, switches to the sticker list and adds a cell with the placeholder text "s",
     * since addText rejects empty text; initStickerFreeCell then places it from the entity.
     */
    public FreeCell addStickerFreeCell(FxStickerEntity fxStickerEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_STICKER);
        FreeCell cell = addText("s",
                fxStickerEntity.getBorder(),
                FreeCell.CELL_TYPE_STICKER,
                0);
        initStickerFreeCell(fxStickerEntity, cell);
        return cell;
    }

    /*cell 更新show */
    public void updateStickerFreeCell(EnMediaController mediaController, FxStickerEntity fxStickerEntity) {
        // Delegates with the sticker type so the id search only matches sticker cells.
        updateFxStickerFreeCell(mediaController, fxStickerEntity, FreeCell.CELL_TYPE_STICKER);
    }

    /*gif*/
    public void initGifListFreeCell(ArrayList<FxStickerEntity> listGif) {
        // Same loop as the sticker version, filling the gif list.
        if (listGif == null) {
            return;
        }
        if (listGif.size() > 0) {
            for (FxStickerEntity fxStickerEntity : listGif) {
                FreeCell cell = addGifFreeCell(fxStickerEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
    }

    /**
     * As addStickerFreeCell, but in the gif list with the gif cell type.
     */
    public FreeCell addGifFreeCell(FxStickerEntity fxStickerEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_GIF);
        FreeCell cell = addText("s",
                fxStickerEntity.getBorder(),
                FreeCell.CELL_TYPE_GIF,
                0);
        initStickerFreeCell(fxStickerEntity, cell);
        return cell;
    }

    /*cell 更新 gif*/
    public void updateGifFreeCell(EnMediaController mediaController, FxStickerEntity fxStickerEntity) {
        updateFxStickerFreeCell(mediaController, fxStickerEntity, FreeCell.CELL_TYPE_GIF);
    }

    /*draw*/
    public void initDrawListFreeCell(ArrayList<FxStickerEntity> listDraw) {
        // Same loop, filling the drawing list.
        if (listDraw == null) {
            return;
        }
        if (listDraw.size() > 0) {
            for (FxStickerEntity fxStickerEntity : listDraw) {
                FreeCell cell = addDrawFreeCell(fxStickerEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
    }

    /**
     * As addStickerFreeCell, but in the drawing list with the drawing cell type.
     */
    public FreeCell addDrawFreeCell(FxStickerEntity fxStickerEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_DRAW);
        FreeCell cell = addText("s",
                fxStickerEntity.getBorder(),
                FreeCell.CELL_TYPE_DRAW,
                0);
        initStickerFreeCell(fxStickerEntity, cell);
        return cell;
    }

    /*cell 更新 draw*/
    public void updateDrawFreeCell(EnMediaController mediaController, FxStickerEntity fxStickerEntity) {
        updateFxStickerFreeCell(mediaController, fxStickerEntity, FreeCell.CELL_TYPE_DRAW);
    }

    /*video*/
    public void initVideoListFreeCell(ArrayList<FxStickerEntity> listVideo) {
        // Same loop, filling the video-overlay list.
        if (listVideo == null) {
            return;
        }
        if (listVideo.size() > 0) {
            for (FxStickerEntity fxStickerEntity : listVideo) {
                FreeCell cell = addVideoFreeCell(fxStickerEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
    }

    /**
     * As addStickerFreeCell, but in the video list with the video-overlay type, whose mirror
     * control opens overlay trimming.
     */
    public FreeCell addVideoFreeCell(FxStickerEntity fxStickerEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_VIDEO);
        FreeCell cell = addText("s",
                fxStickerEntity.getBorder(),
                FreeCell.CELL_TYPE_VIDEO_OVERLAY,
                0);
        initStickerFreeCell(fxStickerEntity, cell);
        return cell;
    }

    /*cell 更新 video*/
    public void updateVideoFreeCell(EnMediaController mediaController, FxStickerEntity fxStickerEntity) {
        updateFxStickerFreeCell(mediaController, fxStickerEntity, FreeCell.CELL_TYPE_VIDEO_OVERLAY);
    }

    /**
     * Sets time range and id, moves the cell to the saved position, restores a nonzero saved
     * reference angle (zero leaves the first rotation to measure it), and lets a saved matrix
     * replace the placement. If the truncated center still differs, setCenterMatrix moves the
     * token, which is this cell because addText made it so. The final matrix is written back into
     * the entity.
     */
    private void initStickerFreeCell(FxStickerEntity fxStickerEntity, FreeCell cell) {
        cell.setTime(fxStickerEntity.gVideoStartTime,
                fxStickerEntity.gVideoEndTime);
        cell.setId(fxStickerEntity.id);
        cell.translateToCenter((int) fxStickerEntity.stickerPosX,
                (int) fxStickerEntity.stickerPosY);

        if (fxStickerEntity.rotate_init != 0F) {
            cell.rotationInit = fxStickerEntity.rotate_init;
            cell.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(fxStickerEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(fxStickerEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float curCenterX = fxStickerEntity.stickerPosX;
        float curCenterY = fxStickerEntity.stickerPosY;
        PointF mid = cell.getCenter();
        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
        cell.getMatrix().getValues(fxStickerEntity.matrix_value);
        setDragSelectNot();
        setTouchDrag(true);
    }

    /**
     * Selects the cell by type and id; if none matches, the token becomes null and the method
     * returns. Without keyframes nothing moves. A keyframe at the current time replaces the saved
     * position, which is then scaled from the size it was edited at to the current GL size: x 540
     * edited at width 1080 becomes 360 at width 720. A zero edit size means no scaling.
     */
    private void updateFxStickerFreeCell(EnMediaController mediaController,
                                         FxStickerEntity fxStickerEntity, int type) {
        if (null == tokenList) {
            return;
        }
        tokenList.switchIdToken(type, fxStickerEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null
                || fxStickerEntity.moveDragList.size() == 0) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;
        float stickerModifyViewWidth = fxStickerEntity.stickerModifyViewWidth == 0 ? glWidth
                : fxStickerEntity.stickerModifyViewWidth;
        float stickerModifyViewHeight = fxStickerEntity.stickerModifyViewHeight == 0 ? glHeight
                : fxStickerEntity.stickerModifyViewHeight;

        float moveX = fxStickerEntity.stickerPosX;
        float moveY = fxStickerEntity.stickerPosY;

        FxMoveDragEntity fx = fxStickerEntity.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / stickerModifyViewWidth;
        float curCenterY = moveY * glHeight / stickerModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /**
     * Shorthand for an effect mode of 0.
     */
    public FreeCell addText(String text,
                            int[] border,
                            int type) {
        return addText(text,
                border,
                type,
                0);
    }

    /*text*/
    public void initTextListFreeCell(Context context, ArrayList<TextEntity> listText) {
        // Only plain texts get cells here: those with a dynamic-text entity, the mark flag or the
        // cover flag are left to their own init methods.
        if (listText == null) {
            return;
        }
        if (listText.size() > 0) {
            for (TextEntity textEntity : listText) {
                if (textEntity.fxDynalTextEntity == null && !textEntity.isMarkText && !textEntity.isCoverText) {
                    FreeCell cell = addTextFreeCell(context, textEntity);
                    cell.SetCellInit(new FreeCell.Init() {
                        @Override
                        public void onInit(PointF point, Matrix matrix) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the text's own offset as the initial offset, so with a laid-out view addFreeCell first
     * places the cell there, before initTextFreeCell applies size, color, font, time and saved
     * matrix.
     */
    public FreeCell addTextFreeCell(Context context, TextEntity textEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_TEXT);
        FreeCell cell = addText(textEntity.title,
                textEntity.border,
                FreeCell.CELL_TYPE_TEXT,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        initTextFreeCell(context, textEntity, cell);
        return cell;
    }

    /*cell 更新show */
    public void updateTextFreeCell(EnMediaController mediaController, TextEntity textEntity) {
        // Unlike the sticker path, this runs without keyframes and reapplies the saved matrix
        // before positioning, so the cell returns to its stored transform and then to the position
        // for the current time.
        if (null == tokenList || textEntity == null) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_TEXT, textEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;

        cell.updateTextFxEffect(textEntity.border,
                0,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);

        if (textEntity.rotate_init != 0F) {
            cell.rotationInit = textEntity.rotate_init;
            cell.initFlag = false;
        }

        if (!SystemUtility.isArrayEmpty(textEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(textEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float textModifyViewWidth = textEntity.textModifyViewWidth == 0 ? glWidth
                : textEntity.textModifyViewWidth;
        float textModifyViewHeight = textEntity.textModifyViewHeight == 0 ? glHeight
                : textEntity.textModifyViewHeight;

        float moveX = textEntity.offset_x;
        float moveY = textEntity.offset_y;

        FxMoveDragEntity fx = textEntity.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / textModifyViewWidth;
        float curCenterY = moveY * glHeight / textModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /*cell font type change*/
    public void updateTextFreeCellFontType(EnMediaController mediaController, TextEntity textEntity) {
        // Font-type variant: after the text effect changes, it writes the cell's current matrix
        // into the entity instead of reading the saved one, so the on-screen transform survives,
        // then repositions as updateTextFreeCell does.
        if (null == tokenList || textEntity == null) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_TEXT, textEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;

        cell.updateTextFxEffect(textEntity.border,
                0,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);

        if (textEntity.rotate_init != 0F) {
            cell.rotationInit = textEntity.rotate_init;
            cell.initFlag = false;
        }

        cell.getMatrix().getValues(textEntity.matrix_value);

        float textModifyViewWidth = textEntity.textModifyViewWidth == 0 ? glWidth
                : textEntity.textModifyViewWidth;
        float textModifyViewHeight = textEntity.textModifyViewHeight == 0 ? glHeight
                : textEntity.textModifyViewHeight;

        float moveX = textEntity.offset_x;
        float moveY = textEntity.offset_y;

        FxMoveDragEntity fx = textEntity.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / textModifyViewWidth;
        float curCenterY = moveY * glHeight / textModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /*cell 更新 text*/
    public FreeCell updateTextFxEffectFreeCell(TextEntity textEntity) {
        // Acts on whatever cell is the current token, without checking type or id, and writes its
        // matrix into the entity.
        FreeCell cell = getTokenList().token;
        if (null == cell) {
            return null;
        }
        cell.setTime(textEntity.gVideoStartTime,
                textEntity.gVideoEndTime);
        cell.updateTextFxEffect(textEntity.border,
                0,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        cell.getMatrix().getValues(textEntity.matrix_value);
        return cell;
    }

    /*DynalText*/
    public void initDynalTextListFreeCell(Context context, ArrayList<TextEntity> listText) {
        // Only entities that carry a dynamic-text entity get cells here.
        if (listText == null) {
            return;
        }
        if (listText.size() > 0) {
            for (TextEntity textEntity : listText) {
                if (textEntity.fxDynalTextEntity == null) {
                    continue;
                } else {
                    FreeCell cell = addDynalTextFreeCell(context, textEntity);
                    cell.SetCellInit(new FreeCell.Init() {
                        @Override
                        public void onInit(PointF point, Matrix matrix) {

                        }
                    });
                }
            }
        }
    }

    /**
     * As addTextFreeCell, but in the dynamic-text list, and the cell also takes the entity's move
     * direction, which the end-of-touch edge correction reads.
     */
    public FreeCell addDynalTextFreeCell(Context context, TextEntity textEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_DYNAL_TEXT);
        FreeCell cell = addText(textEntity.title,
                textEntity.border,
                FreeCell.CELL_TYPE_DYNAL_TEXT,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        initTextFreeCell(context, textEntity, cell);
        if (textEntity.fxDynalTextEntity != null) {
            cell.setMoveDirection(textEntity.fxDynalTextEntity.move_direction);
        }
        return cell;
    }

    /**
     * Only selects the cell and shows the view; its position is not touched.
     */
    public void updateDynalTextFreeCell(TextEntity textEntity) {
        if (null == tokenList) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_DYNAL_TEXT, textEntity.id);
        setIsShowCurFreeCell(true);
    }

    /*水印文字*/
    public FreeCell addMarkTextFreeCell(Context context, TextEntity textEntity) {
        // The cell gets CELL_TYPE_MARK, the type whose drag control ACTION_DOWN skips.
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MARK_TEXT);
        FreeCell cell = addText(textEntity.title,
                textEntity.border,
                FreeCell.CELL_TYPE_MARK,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        initTextFreeCell(context, textEntity, cell);
        return cell;
    }

    /*cell 更新 text*/
    public FreeCell updateMarkTextFreeCell(TextEntity textEntity) {
        // Acts on the current token, as updateTextFxEffectFreeCell does, then shows the view so
        // the updated cell draws.
        FreeCell cell = getTokenList().token;
        if (null == cell) {
            return null;
        }
        cell.setTime(textEntity.gVideoStartTime,
                textEntity.gVideoEndTime);
        cell.updateTextFxEffect(textEntity.border,
                FreeCell.CELL_TYPE_MARK,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        cell.getMatrix().getValues(textEntity.matrix_value);
        setIsShowCurFreeCell(true);
        return cell;
    }

    /*水印贴纸*/
    public void initMarkListFreeCell(Context context, MediaDatabase mediaDatabase) {
        // Mark stickers are added first, then only the first text flagged as mark text, because
        // the loop breaks after it; with a null context texts are skipped.
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<FxStickerEntity> listSticker = mediaDatabase.getMarkStickerList();
        if (listSticker.size() > 0) {
            for (FxStickerEntity fxStickerEntity : listSticker) {
                FreeCell cell = addMarkStickerFreeCell(fxStickerEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
        if (context == null) {
            return;
        }
        ArrayList<TextEntity> listText = mediaDatabase.getTotalTextList();
        if (listText.size() > 0) {
            for (TextEntity textEntity : listText) {
                if (textEntity.isMarkText) {
                    FreeCell cell = addMarkTextFreeCell(context, textEntity);
                    cell.SetCellInit(new FreeCell.Init() {
                        @Override
                        public void onInit(PointF point, Matrix matrix) {

                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Mark stickers share CELL_TYPE_MARK with mark texts but sit in their own list.
     */
    public FreeCell addMarkStickerFreeCell(FxStickerEntity fxStickerEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MARK_STICKER);
        FreeCell cell = addText("s",
                fxStickerEntity.getBorder(),
                FreeCell.CELL_TYPE_MARK,
                0);
        initStickerFreeCell(fxStickerEntity, cell);
        return cell;
    }

    /*cell 更新show */
    public void updateMarkStickerFreeCell(EnMediaController mediaController, FxStickerEntity fxStickerEntity) {
        // Delegates with the mark type, so the id search matches only mark cells in the active
        // list.
        updateFxStickerFreeCell(mediaController, fxStickerEntity, FreeCell.CELL_TYPE_MARK);
    }

    /*CoverText*/
    public void initCoverTextListFreeCell(Context context, ArrayList<TextEntity> listText) {
        // Only texts flagged as cover text get cells here.
        if (listText == null) {
            return;
        }
        if (listText.size() > 0) {
            for (TextEntity textEntity : listText) {
                if (textEntity.isCoverText) {
                    FreeCell cell = addCoverTextFreeCell(context, textEntity);
                    cell.SetCellInit(new FreeCell.Init() {
                        @Override
                        public void onInit(PointF point, Matrix matrix) {

                        }
                    });
                }
            }
        }
    }

    /**
     * As addTextFreeCell, but in the cover-text list; these cells are not passed to the pinch
     * detector.
     */
    public FreeCell addCoverTextFreeCell(Context context, TextEntity textEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_COVER_TEXT);
        FreeCell cell = addText(textEntity.title,
                textEntity.border,
                FreeCell.CELL_TYPE_COVER_TEXT,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        initTextFreeCell(context, textEntity, cell);
        return cell;
    }

    /*cell 更新show */
    public void updateCoverTextFreeCell(EnMediaController mediaController, TextEntity textEntity) {
        // Same steps as updateTextFreeCell, but on cover-text cells and with 8 as the second
        // argument of updateTextFxEffect.
        if (null == tokenList || textEntity == null) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_COVER_TEXT, textEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;

        cell.updateTextFxEffect(textEntity.border,
                8,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);

        if (textEntity.rotate_init != 0F) {
            cell.rotationInit = textEntity.rotate_init;
            cell.initFlag = false;
        }

        if (!SystemUtility.isArrayEmpty(textEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(textEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float textModifyViewWidth = textEntity.textModifyViewWidth == 0 ? glWidth
                : textEntity.textModifyViewWidth;
        float textModifyViewHeight = textEntity.textModifyViewHeight == 0 ? glHeight
                : textEntity.textModifyViewHeight;

        float moveX = textEntity.offset_x;
        float moveY = textEntity.offset_y;

        FxMoveDragEntity fx = textEntity.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / textModifyViewWidth;
        float curCenterY = moveY * glHeight / textModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /*cell font type change*/
    public void updateCoverTextFreeCellFontType(EnMediaController mediaController, TextEntity textEntity) {
        // Cover-text counterpart of updateTextFreeCellFontType: keeps the current matrix and
        // stores it in the entity before repositioning.
        if (null == tokenList || textEntity == null) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_COVER_TEXT, textEntity.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;

        cell.updateTextFxEffect(textEntity.border,
                8,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);

        if (textEntity.rotate_init != 0F) {
            cell.rotationInit = textEntity.rotate_init;
            cell.initFlag = false;
        }

        cell.getMatrix().getValues(textEntity.matrix_value);

        float textModifyViewWidth = textEntity.textModifyViewWidth == 0 ? glWidth
                : textEntity.textModifyViewWidth;
        float textModifyViewHeight = textEntity.textModifyViewHeight == 0 ? glHeight
                : textEntity.textModifyViewHeight;

        float moveX = textEntity.offset_x;
        float moveY = textEntity.offset_y;

        FxMoveDragEntity fx = textEntity.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / textModifyViewWidth;
        float curCenterY = moveY * glHeight / textModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /*cell 更新 CoverText*/
    public FreeCell updateCoverTextFxEffectFreeCell(TextEntity textEntity) {
        // Acts on the current token whatever its type, as updateTextFxEffectFreeCell does, but
        // with the cover-text argument 8.
        FreeCell cell = getTokenList().token;
        if (null == cell) {
            return null;
        }
        cell.setTime(textEntity.gVideoStartTime,
                textEntity.gVideoEndTime);
        cell.updateTextFxEffect(textEntity.border,
                8,
                textEntity.effectMode,
                textEntity.offset_x,
                textEntity.offset_y);
        cell.getMatrix().getValues(textEntity.matrix_value);
        return cell;
    }

    /**
     * Copies the cell's line count into the entity, applies size, color and font, and converts
     * start and end times from seconds to milliseconds by truncation, so 1.2345 s becomes 1234.
     * Placement follows the same saved-position, reference-angle and saved-matrix steps as the
     * sticker path.
     */
    private void initTextFreeCell(Context context, TextEntity textEntity, FreeCell cell) {
        textEntity.hightLines = cell.hightLine;
        cell.setTextSize(textEntity.size);
        cell.setColor(textEntity.color);
        cell.setTypeFace(context, null, textEntity.font_type);
        cell.setTime((long) (textEntity.startTime * 1000),
                (long) (textEntity.endTime * 1000));
        cell.setId(textEntity.id);
        cell.translateToCenter((int) textEntity.offset_x,
                (int) textEntity.offset_y);
        if (textEntity.rotate_init != 0F) {
            cell.rotationInit = textEntity.rotate_init;
            cell.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(textEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(textEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float curCenterX = textEntity.offset_x;
        float curCenterY = textEntity.offset_y;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
        cell.getMatrix().getValues(textEntity.matrix_value);
        setDragSelectNot();
        setTouchDrag(true);
    }

    /*MosaicFx*/
    public void initMosaicListFreeCell(MediaDatabase mediaDatabase) {
        // Both mosaic parameters and mosaic effects are added to the one mosaic list; size() is
        // called on both lists the database returns, so neither may be null.
        if (mediaDatabase == null) {
            return;
        }
        ArrayList<MosaicParameter> listMosic = mediaDatabase.getMosaicList();
        if (listMosic.size() > 0) {
            for (MosaicParameter mosaicParameter : listMosic) {
                FreeCell cell = addMosaicFreeCell(mosaicParameter);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
        ArrayList<FxU3DEntity> listFxMosics = mediaDatabase.getMosaicFxList();
        if (listFxMosics.size() > 0) {
            for (FxU3DEntity fxU3DEntity : listFxMosics) {
                FreeCell cell = addMosaicFxFreeCell(fxU3DEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });
            }
        }
    }

    /**
     * Builds the border from the effect's size at the origin and uses effect mode 2; placement and
     * write-back follow the sticker path.
     */
    public FreeCell addMosaicFxFreeCell(FxU3DEntity fxU3DEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MOSAIC);
        int[] border = new int[]{0,
                0,
                fxU3DEntity.fx_width,
                fxU3DEntity.fx_height
        };
        FreeCell cell = addText("s",
                border,
                FreeCell.CELL_TYPE_MOSAICS,
                2,
                fxU3DEntity.offset_x,
                fxU3DEntity.offset_y);
        cell.setTime(fxU3DEntity.gVideoStartTime,
                fxU3DEntity.gVideoEndTime);
        cell.setId(fxU3DEntity.id);
        cell.translateToCenter((int) fxU3DEntity.offset_x,
                (int) fxU3DEntity.offset_y);
        if (fxU3DEntity.rotate_init != 0F) {
            cell.rotationInit = fxU3DEntity.rotate_init;
            cell.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(fxU3DEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(fxU3DEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float curCenterX = fxU3DEntity.offset_x;
        float curCenterY = fxU3DEntity.offset_y;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
        cell.getMatrix().getValues(fxU3DEntity.matrix_value);
        setDragSelectNot();
        setTouchDrag(true);
        return cell;
    }

    /**
     * Like the mosaic-effect version, but it takes the border and effect mode from the parameter
     * and does not restore a reference angle.
     */
    public FreeCell addMosaicFreeCell(MosaicParameter mosaicParameter) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_MOSAIC);
        FreeCell cell = addText("s",
                mosaicParameter.getBorder(),
                FreeCell.CELL_TYPE_MOSAICS,
                mosaicParameter.effectMode,
                mosaicParameter.offset_x,
                mosaicParameter.offset_y);
        cell.setTime(mosaicParameter.gVideoStartTime,
                mosaicParameter.gVideoEndTime);
        cell.setId(mosaicParameter.id);
        cell.translateToCenter((int) mosaicParameter.offset_x,
                (int) mosaicParameter.offset_y);

        if (!SystemUtility.isArrayEmpty(mosaicParameter.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(mosaicParameter.matrix_value);
            cell.setMatrix(matrix);
        }

        float curCenterX = mosaicParameter.offset_x;
        float curCenterY = mosaicParameter.offset_y;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
        cell.getMatrix().getValues(mosaicParameter.matrix_value);
        setDragSelectNot();
        setTouchDrag(true);
        return cell;
    }

    /**
     * Mosaic counterpart of updateFxStickerFreeCell: without keyframes nothing moves, and the
     * position is scaled from the edit size to the current GL size.
     */
    public void updateMosaicFreeCell(EnMediaController mediaController, MosaicParameter mosaicParameter) {
        if (null == tokenList) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_MOSAICS, mosaicParameter.id);
        setIsShowCurFreeCell(true);
        FreeCell cell = tokenList.getToken();
        if (mediaController == null
                || cell == null
                || mosaicParameter.moveDragList.size() == 0) {
            return;
        }
        float curTime = mediaController.getRenderTime() / 1000.0f;
        int glWidth = mediaController.glViewWidth;
        int glHeight = mediaController.glViewHeight;
        float mosaicModifyViewWidth = mosaicParameter.mosaicModifyViewWidth == 0 ? glWidth
                : mosaicParameter.mosaicModifyViewWidth;
        float mosaicModifyViewHeight = mosaicParameter.mosaicModifyViewHeight == 0 ? glHeight
                : mosaicParameter.mosaicModifyViewHeight;

        float moveX = mosaicParameter.offset_x;
        float moveY = mosaicParameter.offset_y;

        FxMoveDragEntity fx = mosaicParameter.getMoveDragEntity(curTime);
        if (fx != null) {
            moveX = fx.posX;
            moveY = fx.posY;
        }

        float curCenterX = moveX * glWidth / mosaicModifyViewWidth;
        float curCenterY = moveY * glHeight / mosaicModifyViewHeight;
        PointF mid = cell.getCenter();

        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
    }

    /*Fx*/
    public void initFxListFreeCell(ArrayList<FxU3DEntity> listFx) {
        // Each effect entity gets a cell in the effect list; the last one becomes the token.
        if (listFx == null) {
            return;
        }
        if (listFx.size() > 0) {
            for (FxU3DEntity fxU3DEntity : listFx) {
                FreeCell cell = addFxFreeCell(fxU3DEntity);
                cell.SetCellInit(new FreeCell.Init() {
                    @Override
                    public void onInit(PointF point, Matrix matrix) {

                    }
                });

            }
        }
    }

    /**
     * Same sequence as addMosaicFxFreeCell, but in the effect list with the effect cell type.
     */
    public FreeCell addFxFreeCell(FxU3DEntity fxU3DEntity) {
        setIsShowCurFreeCell(true);
        setTokenList(TOKEN_LIST_KEY_FX);
        int[] border = new int[]{0,
                0,
                fxU3DEntity.fx_width,
                fxU3DEntity.fx_height
        };
        FreeCell cell = addText("s",
                border,
                FreeCell.CELL_TYPE_FX,
                2,
                fxU3DEntity.offset_x,
                fxU3DEntity.offset_y);
        cell.setTime(fxU3DEntity.gVideoStartTime,
                fxU3DEntity.gVideoEndTime);
        cell.setId(fxU3DEntity.id);
        cell.translateToCenter((int) fxU3DEntity.offset_x,
                (int) fxU3DEntity.offset_y);
        if (fxU3DEntity.rotate_init != 0F) {
            cell.rotationInit = fxU3DEntity.rotate_init;
            cell.initFlag = false;
        }
        if (!SystemUtility.isArrayEmpty(fxU3DEntity.matrix_value)) {
            Matrix matrix = new Matrix();
            matrix.setValues(fxU3DEntity.matrix_value);
            cell.setMatrix(matrix);
        }

        float curCenterX = fxU3DEntity.offset_x;
        float curCenterY = fxU3DEntity.offset_y;
        PointF mid = cell.getCenter();
        if ((int) mid.x != (int) curCenterX
                || (int) mid.y != (int) curCenterY) {
            setCenterMatrix(curCenterX, curCenterY);
        }
        cell.getMatrix().getValues(fxU3DEntity.matrix_value);
        setDragSelectNot();
        setTouchDrag(true);
        return cell;

    }

    /**
     * Only selects the effect cell and shows the view.
     */
    public void updateFxFreeCell(FxU3DEntity fxU3DEntity) {
        if (null == tokenList) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_FX, fxU3DEntity.id);
        setIsShowCurFreeCell(true);
    }

    /**
     * Selects a mosaic-effect cell among the mosaic cells by id.
     */
    public void updateMosaicFxFreeCell(FxU3DEntity fxU3DEntity) {
        if (null == tokenList) {
            return;
        }
        tokenList.switchIdToken(FreeCell.CELL_TYPE_MOSAICS, fxU3DEntity.id);
        setIsShowCurFreeCell(true);
    }

    /**
     * Removing the token from its list clears the token and notifies listeners; every cell is then
     * hidden.
     */
    public void deleteFreeCell() {
        rotationChange = 0;
        if (null != tokenList) {
            FreeCell cell = tokenList.token;
            if (null != cell) {
                tokenList.remove(cell);
                hideFreeCell();
            }
        }
    }

    /**
     * The offsets become the initial offset that addFreeCell uses for text-like cells once the
     * view is laid out.
     */
    public FreeCell addText(String text, int[] border, int type, int effectMode, float initOffsetX, float initOffsetY) {
        setInitOffsetXY(initOffsetX, initOffsetY);
        return addText(text, border, type, effectMode);
    }

    /**
     * Empty or null text throws IllegalArgumentException; the cell becomes the token before it is
     * appended.
     */
    public FreeCell addText(String text, int[] border, int type, int effectMode) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("text can not be null");
        }
        FreeCell cell = new FreeCell(tokenList, text, border, type, effectMode);
        tokenList.setTokenCell(cell);
        addFreeCell(cell, true);
        return cell;
    }

    /**
     * The bitmap cell is appended and then made the token.
     */
    public FreeCell addBitmap(Bitmap bitmap) {
        FreeCell cell = new FreeCell(tokenList, bitmap);
        addFreeCell(cell, true);
        tokenList.setTokenCell(cell);
        return cell;
    }

    /**
     * Text-and-bitmap cell, made the token before it is appended.
     */
    public FreeCell addTextBitmap(String text, Bitmap bitmap) {
        FreeCell cell = new FreeCell(tokenList, text, bitmap);
        tokenList.setTokenCell(cell);
        addFreeCell(cell, true);
        return cell;
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /**
     * Returns to an existing list for the key, or creates and stores a new one. A new list gets no
     * redraw listeners.
     */
    public void setTokenList(String key) {
        if (map_tokenList.get(key) != null) {
            tokenList = map_tokenList.get(key);
            return;
        }
        tokenList = new TokenList(this);
        map_tokenList.put(key, tokenList);
    }

    /**
     * Posts an upward translation of each text cell's content top on the matrix getMatrix returns,
     * skipping cells without text; restoreOffset posts the opposite translation, so the two are
     * meant to be called in pairs.
     */
    public void clearOffset() {
        for (FreeCell cell : tokenList) {
            if (cell.getText() == null) {
                continue;
            }
            cell.getMatrix().postTranslate(0, -cell.getContentTop());
        }
        invalidate();
    }

    /**
     * Reverses clearOffset by the same content-top distance.
     */
    public void restoreOffset() {
        for (FreeCell cell : tokenList) {
            if (cell.getText() == null) {
                continue;
            }
            cell.getMatrix().postTranslate(0, cell.getContentTop());
        }
        invalidate();
    }

    /**
     * Registers the single listener that receives every gesture report; a new call replaces the
     * old one.
     */
    public void OnCellDateListener(OnCellDateListener onCellDateListener) {
        this.onCellDateListener = onCellDateListener;
    }

    /**
     * A null border is ignored; otherwise its first four values go to x, y, w and h.
     */
    public void setBorder(int[] border) {
        if (border == null) {
            return;
        }
        x = border[0];
        y = border[1];
        w = border[2];
        h = border[3];
    }

    /**
     * Created once and reused by every clear, so drawing allocates no new modes.
     */
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(
            PorterDuff.Mode.CLEAR);
    private final PorterDuffXfermode srcMode = new PorterDuffXfermode(
            PorterDuff.Mode.SRC);

    /**
     * Clears only the offscreen bitmap and does not request a redraw; the screen changes on the
     * next onDraw.
     */
    public void clearScreen() {
        if (paint == null || mCanvas == null) {
            return;
        }
        paint.setXfermode(clearMode);
        mCanvas.drawPaint(paint);
        paint.setXfermode(srcMode);
    }

    /**
     * Set true before a layout change to have onLayout recenter the cells once more.
     */
    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    /**
     * Overrides the center onLayout computed; addFreeCell uses it for later centered cells.
     */
    public void setCenterXY(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void getPointCenter() {
        tokenList.getToken().getCenter();
    }

    /**
     * Works on the token and does nothing without one. It starts from the current matrix, except
     * when the center has a zero coordinate, in which case it starts from the identity matrix.
     */
    public void setCenterMatrix(float curCenterX, float curCenterY) {
        Matrix matrix = new Matrix();
        FreeCell cell = tokenList.getToken();
        if (cell == null) {
            return;
        }
        cell.saveMatrixState();
        mid = cell.getCenter();
        if (mid.x != 0 && mid.y != 0) {
            matrix.set(cell.getSaveMatrix());
        }
        setCenterMatrix(cell, matrix, curCenterX, curCenterY, 1);
    }

    /**
     * Translates by the gap between target and mid, then rereads mid and repeats while the y
     * coordinate still differs. Starting at index 1 allows at most four translations; x is not
     * compared.
     */
    public void setCenterMatrix(FreeCell cell, Matrix matrix, float curCenterX, float curCenterY, int index) {
        matrix.postTranslate(curCenterX - mid.x, curCenterY - mid.y);
        cell.setMatrix(matrix);
        mid = cell.getCenter();

        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), new Object[]{"tag3", "mid" + index + " ：" + mid.x + " | " + mid.y + "| centerX:" + curCenterX + "| centerY"});

        index++;
        if (index < 5 && mid.y != curCenterY) {
            setCenterMatrix(cell, matrix, curCenterX, curCenterY, index);
        }
    }

    /**
     * Scales and then rotates the token around its center, starting from its current matrix; the
     * token must be set.
     */
    public void setPostScaleMatrix(float x, float y, float rotation) {
        FreeCell cell = tokenList.getToken();
        cell.saveMatrixState();
        mid = cell.getCenter();
        Matrix matrix = new Matrix();
        matrix.set(cell.getSaveMatrix());
        matrix.postScale(x, y, mid.x, mid.y);
        matrix.postRotate(rotation, mid.x, mid.y);
        cell.setMatrix(matrix);
        invalidate();
    }

    /**
     * Reads the rotate control's angle around the cell center and subtracts the reference angle: a
     * control at 135 degrees with a reference of 45 gives 90.
     */
    public float getCellCurRotation(FreeCell cell) {
        mid = cell.getCenter();
        RectF dRectF = cell.getRotateRectF();
        float rotationValue = getRotationXX(dRectF.centerX(), dRectF.centerY(), mid);
        rotationValue = rotationValue - cell.rotationInit;
        return rotationValue;
    }

    /**
     * Takes the control's present angle as the reference for later readings and marks the cell so
     * the first rotate touch does not measure it again.
     */
    public float setCellRotationInit(FreeCell cell) {
        mid = cell.getCenter();
        RectF dRectF = cell.getRotateRectF();
        float rotationValue = getRotationXX(dRectF.centerX(), dRectF.centerY(), mid);
        cell.rotationInit = rotationValue;
        cell.initFlag = false;
        return rotationValue;
    }

    /**
     * Clears the show flag on every cell in the active list, then sets it only on the token when
     * showing, so at most one cell is marked visible.
     */
    public void setIsShowCurFreeCell(boolean isDrawShow) {
        this.isDrawShow = isDrawShow;
        if (tokenList != null) {
            for (FreeCell freeCell : tokenList) {
                freeCell.isDrawShow = false;
            }
            if (isDrawShow) {
                FreeCell cell = tokenList.getToken();
                if (cell != null) {
                    cell.isDrawShow = isDrawShow;
                }
            }
            invalidate();
        }
    }

    /**
     * Hides the view and clears every cell's show flag; drawing and touch handling stop until
     * setIsShowCurFreeCell(true).
     */
    public void hideFreeCell() {
        isDrawShow = false;
        if (tokenList != null) {
            for (FreeCell freeCell : tokenList) {
                freeCell.isDrawShow = false;
            }
            invalidate();
        }
    }

    /**
     * Nothing changes when drag-select is already off, so the stop flag stays as it was.
     */
    public void setDragSelectNot() {
        if (isDragSelect) {
            isDragSelect = false;
            isDragVideoStop = false;
            invalidate();
        }
    }

    /**
     * Also makes ACTION_MOVE ignore the gesture in progress; the next ACTION_UP ends it and clears
     * the flag.
     */
    public void setDragSelectNotVideoStop() {
        if (isDragSelect) {
            isDragSelect = false;
            isDragVideoStop = true;
            invalidate();
        }
    }

    /**
     * Read by addFreeCell when placing text, cover-text, effect, mosaic and dynamic-text cells.
     */
    public void setInitOffsetXY(float initOffsetX, float initOffsetY) {
        this.initOffsetX = initOffsetX;
        this.initOffsetY = initOffsetY;
    }

    /**
     * Ordered cells, drawn from first to last, so the last is the top layer, plus one token cell
     * and listeners for token and list changes. Lookups go through the list in order, and several
     * search methods settle ties by start time or id.
     */
    public static final class TokenList implements Iterable<FreeCell> {
        private LinkedList<FreeCell> cells = new LinkedList<FreeCell>();
        private FreeCell token;
        private Activity context;
        private FreePuzzleView owner;
        private ArrayList<OnCellItemChangedListener> onCellItemChangedListeners = new ArrayList<OnCellItemChangedListener>();
        private ArrayList<OnTokenChangedListener> onTokenChangedListeners = new ArrayList<OnTokenChangedListener>();

        public interface OnCellItemChangedListener {
            void onCellRemoved(FreeCell cell);

            void onCellAdded(FreeCell cell);

            void onLayerChanged(FreeCell cell, int layer);
        }

        public interface OnTokenChangedListener {
            void onTokenChanged(FreeCell cell);
        }

        /**
         * The owner's context must be an Activity; anything else makes the cast throw
         * ClassCastException.
         */
        public TokenList(FreePuzzleView owner) {
            this.owner = owner;
            this.context = (Activity) (owner.getContext());
            Collections.synchronizedCollection(cells);
        }

        public FreePuzzleView getOwner() {
            return owner;
        }

        public Activity getContext() {
            return context;
        }

        public void addOnCellItemChangedListener(OnCellItemChangedListener l) {
            onCellItemChangedListeners.add(l);
        }

        /**
         * Searches from the top layer down for the first cell whose touchIn accepts the point,
         * falls back to the current token, and calls touchIn once more on the chosen cell; the
         * token itself is not changed.
         */
        void switchToken(PointF point, int action) {
            FreeCell cellToken = getToken();
            for (int i = cells.size() - 1; i >= 0; i--) {
                FreeCell cell_l = cells.get(i);
                if (cell_l.touchIn(point, action, owner.isDragSelect)) {
                    cellToken = cell_l;
                    break;
                }
            }

            cellToken.touchIn(point, action, owner.isDragSelect);
        }

        /**
         * switch cellToken when cell start_time <= timestamp and end_time >=
         * timestamp
         *
         * @param type
         */
        public void switchTimeToken(int type, int timestamp) {
            // Picks the first cell in list order of the given type whose inclusive time range
            // holds the timestamp; if none does, the token becomes null.
            FreeCell cell_t = null;
            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (timestamp >= cell_l.start_time
                        && timestamp <= cell_l.end_time) {
                    cell_t = cell_l;
                    break;
                }
            }
            setTokenCell(cell_t);
        }

        /**
         * Picks the first cell of the type with that id, or clears the token when none matches;
         * every update method depends on this selection.
         */
        public void switchIdToken(int type, int id) {
            FreeCell cell_t = null;

            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (id == cell_l.id) {
                    cell_t = cell_l;
                    break;
                }
            }
            setTokenCell(cell_t);
        }

        /**
         * switch cellToken when cell start_time <= timestamp and end_time >=
         * timestamp
         * and the point is inside the cell rect
         *
         * @param type
         */
        public void switchTimeToken(int type, int timestamp, PointF point) {
            // Among cells of the type active at the timestamp, the latest start time wins, first
            // among all of them and separately among those whose rectangle holds the point; a hit
            // under the point takes priority. With equal start times the earlier cell in the list
            // stays.
            FreeCell cell_t = null;
            FreeCell cell_tPont = null;
            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (timestamp >= cell_l.start_time
                        && timestamp <= cell_l.end_time) {
                    if (cell_t == null) {
                        cell_t = cell_l;
                    } else if (cell_l.start_time > cell_t.start_time) {
                        cell_t = cell_l;
                    }

                    RectF rect_xRect = cell_l.getXRectF();
                    if (rect_xRect.contains(point.x, point.y)) {
                        if (cell_tPont == null) {
                            cell_tPont = cell_l;
                        } else if (cell_l.start_time > cell_tPont.start_time) {
                            cell_tPont = cell_l;
                        }
                    }
                }
            }
            if (cell_tPont != null) {
                setTokenCell(cell_tPont);
            } else {
                setTokenCell(cell_t);
            }
        }

        /**
         * find cell type and between start_time <=timestamp<=end_time
         *
         * @param type
         * @param timestamp
         * @return
         */
        public FreeCell findFreeCellByTime(int type, int timestamp) {
            // Returns the first matching cell in list order, or null.
            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (timestamp >= cell_l.start_time
                        && timestamp <= cell_l.end_time) {
                    return cell_l;
                }
            }
            return null;
        }

        /**
         * find cell type and id
         *
         * @param type
         * @param id
         * @return
         */
        public FreeCell findFreeCellById(int type, int id) {
            // Matches type and id together; findCellById matches id alone.
            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (id == cell_l.id) {
                    return cell_l;
                }
            }
            return null;
        }

        /**
         * find dragselect cell
         * type:cell type
         * timestamp:  start_time=<timestamp<=end_time
         * eventX eventY: inside cell.getXRectF
         * return null or the matching cell with the highest id
         */
        public FreeCell findFreeCellByTimePoint(int type, int timestamp, float eventX, float evenY) {
            // Of the active cells under the point, the one with the highest id wins, whatever its
            // position in the list.
            FreeCell cell_t = null;
            Iterator<FreeCell> iter_l = cells.iterator();
            while (iter_l.hasNext()) {
                FreeCell cell_l = iter_l.next();
                if (cell_l.type != type) {
                    continue;
                }
                if (timestamp >= cell_l.start_time
                        && timestamp <= cell_l.end_time
                        && cell_l.getXRectF().contains(eventX, evenY)
                        && (cell_t == null || cell_l.id > cell_t.id)) {
                    cell_t = cell_l;
                }
            }
            return cell_t;
        }

        /**
         * Skips the current token's cell and returns the first other active cell whose own
         * rectangle holds the point. If there is none and more than one cell is active, the cell
         * after the token in that active order is returned, wrapping round: with ids [4, 7, 9] and
         * token 9, it returns 4.
         */
        public FreeCell findFreeCellByTimePoint(int type,int tokenId, int timestamp, float eventX, float evenY) {
            FreeCell cell_t = null;
            Iterator<FreeCell> iter_l = cells.iterator();
            Matrix matrix = new Matrix();
            LinkedList<FreeCell> list = new LinkedList<>();
            while (iter_l.hasNext()  ) {
                FreeCell cell_l = iter_l.next();
                //遍历每个 cell 的 rectF 并进行对应点的比较
                if (cell_l.type != type) {
                    // Only cells of the requested type are considered.
                    continue;
                }
                if (timestamp >= cell_l.start_time
                        && timestamp <= cell_l.end_time) {
                    list.add(cell_l);
                        if( tokenId == cell_l.id){
                            continue;
                        }
                    RectF rect_xRect = cell_l.getXRectF();
                    if (rect_xRect.contains(eventX, evenY)) {
                        // map the touch point into the cell's own coordinates
                        matrix.reset();
                        // Inverse mapping puts the touch in the cell's unrotated coordinates, so
                        // corners of the bounding rectangle outside the turned cell do not count.
                        matrix.set(cell_l.getMatrix());
                        matrix.invert(matrix);

                        float[] dx = new float[2];
                        matrix.mapPoints(dx, new float[]{eventX, evenY});

                        if (dx[0] > 0 && dx[0] < cell_l.getCellWidth() && dx[1] > 0 && dx[1] < cell_l.getCellHeight()) {
                            if (cell_t == null) {
                                cell_t = cell_l;
                            } else if (cell_l.id > cell_t.id){
                                cell_t = cell_l;
                            }
                        }
                        if (cell_t != null){
                            break;
                        }
                    }
                }
            }
            //如果避开点无效,则切换下一个
            if (cell_t == null && list.size() > 1){
                // A token id that is not among the active cells leaves index at 0, so the second
                // active cell is returned.
                int index = 0;
                for (int i = 0; i < list.size();i++){
                    FreeCell cell = list.get(i);
                    if (cell.id == tokenId){
                        index = i;
                    }
                }
                if (index +1 >= list.size()){
                    return list.get(0);
                } else {
                    return list.get(index+1);
                }
            }
            return cell_t;
        }

        public void printTextStatus() {
            if (null == cells) {
                return;
            }
            for (FreeCell cell : cells) {
            }
        }

        public void addOnTokenChangedListener(OnTokenChangedListener l) {
            onTokenChangedListeners.add(l);
        }

        /**
         * Appends on top and notifies listeners; a null cell throws NullPointerException.
         */
        public void add(FreeCell cell) {
            if (cell == null) {
                throw new NullPointerException("cell cannot be null");
            }
            cells.addLast(cell);
            for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                l.onCellAdded(cell);
            }
        }

        /**
         * Inserts at the given layer; LinkedList throws IndexOutOfBoundsException for a position
         * beyond the size.
         */
        public void add(int position, FreeCell cell) {
            if (cell == null) {
                throw new NullPointerException("cell cannot be null");
            }
            cells.add(position, cell);
            for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                l.onCellAdded(cell);
            }
        }

        /**
         * Listeners hear of the removal before the cell leaves the list, and even when it was
         * never in it; the return value says whether it was there. Removing the token first clears
         * it and notifies token listeners with null.
         */
        public boolean remove(FreeCell cell) {
            if (cell == null) {
                throw new NullPointerException("cannot remove null cell");
            }
            if (cell.equals(token)) {
                token = null;
                for (OnTokenChangedListener l : onTokenChangedListeners) {
                    l.onTokenChanged(token);
                }
            }
            for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                l.onCellRemoved(cell);
            }
            return cells.remove(cell);
        }

        /**
         * The list is left unchanged; removing the cell is up to the owner's delete listener, and
         * nothing happens without one.
         */
        public void removeCell(FreeCell cell) {
            if (owner != null && owner.onCellDelete != null) {
                owner.onCellDelete.oncelldelete(cell);
            }
        }

        /**
         * 镜像事件
         *
         * @param cell
         */
        public void mirrorCell(FreeCell cell) {
            // One control, three actions chosen by type: video overlays go to the trim listener,
            // mosaics to the edit listener, all others to the mirror listener. A missing listener
            // means nothing happens.
            if (cell.type == FreeCell.CELL_TYPE_VIDEO_OVERLAY) {
                //overlayTrim
                if (owner != null && owner.onCellOverlayTrim != null) {
                    owner.onCellOverlayTrim.onOverlayTrim(cell);

                }
            }else if (cell.type == FreeCell.CELL_TYPE_MOSAICS){
                //马赛克
                if (owner != null && owner.oncelledit != null) {
                    owner.oncelledit.oncelledit(cell);

                }
            }else{
                if (owner != null && owner.onCellMirror != null) {
                    owner.onCellMirror.onCellMirror(cell);
                }
            }
        }

        /**
         * Returns false when there is no token.
         */
        public boolean removeToken() {
            if (token != null) {
                return remove(token);
            }
            return false;
        }

        /**
         * Moves the cell to the end of the list; a cell that was not in the list is simply
         * appended.
         */
        public void setTopLayer(FreeCell cell) {
            cells.remove(cell);
            cells.addLast(cell);
            for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                l.onLayerChanged(cell, cells.size() - 1);
            }
        }

        public void layerTokenUp() {
            if (token != null) {
                layerUp(token);
            }
        }

        public void layerTokenDown() {
            if (token != null) {
                layerDown(token);
            }
        }

        /**
         * Swaps the cell with the one above it: [A, B, C] with layerUp(A) becomes [B, A, C] at
         * layer 1. A cell already on top stays. A cell not in the list throws.
         */
        public void layerUp(FreeCell cell) {
            int layer = cells.indexOf(cell);
            if (layer == -1) {
                throw new IllegalArgumentException("can not find cell: " + "[" + cell + "]" + " in list");
            }
            if (layer < cells.size() - 1) {
                cells.remove(cell);
                cells.add(layer + 1, cell);
                for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                    l.onLayerChanged(cell, layer + 1);
                }
            }
        }

        /**
         * Swaps the cell with the one below it; the bottom cell stays put.
         */
        public void layerDown(FreeCell cell) {
            int layer = cells.indexOf(cell);
            if (layer == -1) {
                throw new IllegalArgumentException("can not find cell: " + "[" + cell + "]" + " in list");
            }
            if (layer > 0) {
                cells.remove(cell);
                cells.add(layer - 1, cell);
                for (OnCellItemChangedListener l : onCellItemChangedListeners) {
                    l.onLayerChanged(cell, layer - 1);
                }
            }
        }

        public boolean isTokenNull() {
            return token == null;
        }

        public final FreeCell getToken() {
            return token;
        }

        /**
         * Only a change from null to null is skipped; setting the same cell again still notifies
         * listeners.
         */
        public final void setTokenCell(FreeCell cell) {
            if (cell == null && token == null) {
                return;
            }
            token = cell;
            for (OnTokenChangedListener l : onTokenChangedListeners) {
                l.onTokenChanged(token);
            }
        }

        /**
         * Iterates the backing list directly, so adding or removing cells during a for-each over
         * it throws ConcurrentModificationException.
         */
        public Iterator<FreeCell> iterator() {
            return cells.iterator();
        }

        public int size() {
            return cells.size();
        }

        public boolean isToken(FreeCell cell) {
            return cell == token;
        }

        /**
         * Empties the list but leaves the token set and notifies no listener.
         */
        public void clear() {
            cells.clear();
        }

        public boolean contains(FreeCell cell) {
            return cells.contains(cell);
        }

        public int indexOf(FreeCell cell) {
            return cells.indexOf(cell);
        }

        /**
         * Matches id alone, across all types, and returns the first hit.
         */
        public FreeCell findCellById(int id) {
            for (FreeCell cell : cells) {
                if (cell.getId() == id) {
                    return cell;
                }
            }
            return null;
        }

        /**
         * Replaces the cell at a position without notifying listeners.
         */
        public void set(int position, FreeCell cell) {
            cells.set(position, cell);
        }
    }

    /**
     * Callbacks for one gesture: onDownDateChanged at the start, onDateChanged for each change of
     * the matrix, then onUpDateChanged and onUp at the end of drags, rotations and pinches.
     * onClick, onDragSelect, onTouchScale and onTouchCell report taps and toggles.
     */
    public interface OnCellDateListener {
        public void onDateChanged(CellData cellData);

        public void onDownDateChanged(boolean isDragSelect);

        public void onUpDateChanged(CellData cellData);

        public void onUp();

        public void onClick();

        public void onDragSelect(boolean isDragSelect);

        public void onTouchScale(boolean isDragSelect);

        public void onTouchCell(float x, float y);
    }

    /**
     * A background bitmap with a matrix that fits it to the view; addBackground and onLayout set
     * that matrix, and the paint is FreeCell's shared default.
     */
    public class BackgroudCell {
        private Bitmap bitmap;
        private Matrix matrix;
        private Paint paint = FreeCell.defaultPaint;
    }

    /**
     * delete overlay trim.
     */
    public interface OnCellVideoOverlayDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * delete mosaic.
     */
    public interface OnCellMosaicDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * delete gif.
     */
    public interface OnCellGifDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * delete draw.
     */
    public interface OnCellDrawDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * delete sticker.
     */
    public interface OnCellStickerDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * delete cell.
     */
    public interface OnCellDelete {
        void oncelldelete(FreeCell cell);
    }

    /**
     * mirror text.
     */
    public interface OnCellTextMirror {
        void oncellmirror(FreeCell cell);
    }

    /**
     * mirror sticker.
     */
    public interface OnCellStickerMirror {
        void oncellmirror(FreeCell cell);
    }

    /**
     * mirror gif.
     */
    public interface OnCellGifMirror {
        void oncellmirror(FreeCell cell);
    }

    /**
     * mirror draw.
     */
    public interface OnCellDrawMirror {
        void oncellmirror(FreeCell cell);
    }

    /**
     * mirror.
     */
    public interface OnCellMirror {
        /**
         * Called from TokenList.mirrorCell for all cell types except video overlay and mosaic.
         */
        void onCellMirror(FreeCell cell);
    }

    /**
     * overlayTrim点击事件
     */
    public interface OnCellOverlayTrim{
        /**
         * Called from TokenList.mirrorCell when the mirror control of a video-overlay cell is
         * touched.
         */
        void onOverlayTrim(FreeCell cell);
    }

    /**
     * edit点击事件
     */
    public interface OnCellEdit{
        /**
         * Called from TokenList.mirrorCell when the mirror control of a mosaic cell is touched.
         */
        void oncelledit(FreeCell cell);
    }

    /**
     * Each vibrate helper fires once and then sets its flag, so a snap vibrates on entry only; the
     * flag is cleared when the angle or finger leaves the snap zone or the touch ends.
     */
    private void vibrator(){
        if(!isVibrator){
            doVibrator();
            isVibrator = true;
        }
    }
    private void vibratorHorizontal(){
        if(!isHorizontalVibrator){
            doVibrator();
            isHorizontalVibrator = true;
        }
    }
    private void vibratorVertical(){
        if(!isVerticalVibrator){
            doVibrator();
            isVerticalVibrator = true;
        }
    }

    private void doVibrator(){
    }
}
