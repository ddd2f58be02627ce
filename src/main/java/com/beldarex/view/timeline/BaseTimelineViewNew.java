/*
 * Draws an editing timeline as an abstract Android View, mapping milliseconds to pixels through
 * the shared FRAME_WIDTH and msec_frame, drawing trim thumbs and a centered axis, and filling a
 * strip of video thumbnail tiles in the background. Calls follow an order: onWindowFocusChanged
 * sizes the bar and tiles, setTotalDuration sets maxX and the clip cursor, and setMEventHandler
 * fills every slot with the first frame before three decode loops replace slots one by one. Those
 * loops claim slots through the synchronized getBitmapIndex, share one retriever and the clip
 * cursor, write into seekBitmapList and message mEventHandler to redraw. Subclasses handle touch
 * and drawing, feeding move speeds to the inertia helpers and receiving scroll steps through
 * refreshUI and moveRightRefreshUI on the UI thread.
 */
package com.beldarex.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;

import com.beldarex.scopestorage.EnjoyMediaMetadataRetriever;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.utils.ThumbsUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTimelineViewNew extends View {

    public static final int FRAME_HEIGHT = 50;
    /**
     * Pixels of timeline per msec_frame milliseconds. It is static, so every instance shares it,
     * and onWindowFocusChanged overwrites it from the bar height; until a view is sized it holds
     * 25 or whatever an earlier instance set.
     */
    public static int FRAME_WIDTH = 25;
    /**
     * Milliseconds covered by one FRAME_WIDTH of timeline; reloaded from a resource in init and
     * shared by all instances.
     */
    public static int msec_frame = 1000;
    public static int CLIP_MIN_MSEC = 150;            //最小裁剪时长

    private static final String TAG = "BaseTimelineViewNew";

    public final static int CLICKDIS = 10;
    /**
     * Message code sent to mEventHandler each time a decode loop stores a new tile in
     * seekBitmapList, so the handler's owner can redraw.
     */
    public static final int VIDEO_TRIM_BITMAP_REFRESH = 10;
    protected boolean isAllowSlide;
    protected Handler mEventHandler;

    /**
     * Height above the bar reserved for the axis triangle plus a 2dp gap, set in init: density 3
     * gives 7*3 + 2*3 = 27 px. Static, so shared by all instances.
     */
    protected static float top_offset = 0;

    /**
     * Set in init to a third and a twelfth of the screen width, so 1080 px gives 360 and 90;
     * static and shared.
     */
    protected static int scrollOffset = 0;
    protected static int scroll_step = 0;

    public enum Thumb {
        LEFT,
        RIGHT
    }

    protected enum Mode {
        TOUCH,
        SLIDE,
        CLICK,
        RECORD,
        RECORD_DONE
    }

    protected float lastx;
    protected float clickx;

    protected int centerX;
    protected int mHeight;
    protected int mWidth;
    protected int startY;

    protected Paint mPaint;
    protected float mPadding;

    protected Bitmap thumbLeftImage = null;
    protected Bitmap thumbLeftPressImage = null;
    protected Bitmap thumbRightImage = null;
    protected Bitmap thumbRightPressImage = null;
    protected Bitmap timelineDividerImage = null;
    protected Bitmap timelineDividerNew = null;
    protected Bitmap timeLineLastBitmap = null;
    /**
     * Decoded at construction only; freeMemory recycles and nulls them, and nothing here decodes
     * them again.
     */
    protected Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    protected Bitmap axisTriangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);

    /**
     * Built in onWindowFocusChanged around centerX and null until the first sizing.
     */
    protected RectF axisRect;
    protected RectF axisTriangleRect;

    protected int bgColor = 0xFF000000;
    protected int lineColor = 0xFFFFFFFF;

    /**
     * Half the axis width in dp: axisRect spans centerX ± axisWidth·density, so the axis is 6dp
     * wide.
     */
    private float axisWidth = 3F;
    /**
     * Full triangle width and height in dp for axisTriangleRect, which sits at the very top of the
     * view.
     */
    private float axisTriangleWidth = 8.5F;
    private float axisTriangleHeight = 7F;

    protected Thumb pressedThumb = null;
    /**
     * Derived in initThumbs from the left thumb bitmap width; zero until initThumbs runs.
     */
    protected float thumbWidth;
    protected float thumbHalfWidth;
    protected float touchThumbWidth;
    protected int frameMargin = 10;

    protected DisplayMetrics dm;
    protected SparseIntArray intArray = new SparseIntArray();
    protected int durationMsec = 0;                    // 当前时间轴对应的总长度
    protected MediaDatabase mMediaDB;

    public boolean isDragSelect = false;
    public float maxX;                                    // 最大的时间坐标值

    /**
     * Created in getVideoFrame and reused by the decode loops, which only reset its data source;
     * released by whichever loop finishes while the other two finish flags are already set.
     */
    protected EnjoyMediaMetadataRetriever retriever = null;
    protected String videoPath = null;
    /**
     * Clip cursor shared by initVideoBitmap, getBitmapIndex and the decode loops; clip and
     * videoPath name the clip whose frame getVideoFrame reads.
     */
    protected List<MediaClip> mediaClipList = null;
    protected int mediaClipSize = 0;
    protected MediaClip clip = null;

    /**
     * Running clip bounds in ms: currentDuration is the cumulative end of the clip at
     * currentClipIndex, and beforeCurrentDuration is the offset subtracted from slot times to land
     * inside that clip.
     */
    protected float beforeCurrentDuration = 0;
    protected float currentDuration = 0;
    protected int currentClipIndex = 0;
    protected int videoDuration = 0;

    /**
     * Milliseconds of timeline between sampled tiles: slot BI is sampled at BI × trimTime.
     */
    protected int trimTime = 1 * 1000;
    /**
     * One bitmap per momentWidth-px slot of the strip, plus a narrower last slot when
     * maxX_remainder is positive; placeholder slots share one firstBitmap object until the decode
     * loops replace them.
     */
    protected List<Bitmap> seekBitmapList = null;
    protected int seekBitmapSize = 0;
    /**
     * Width in px of the partial last slot, and that width as a share of a full slot.
     */
    protected int maxX_remainder = 0;
    protected float lastBitmapScale = 0;
    protected Bitmap firstBitmap = null;

    protected Bitmap lastBitmap = null;
    protected int momentWidth = 0;
    protected int momentHeight = 0;

    protected boolean isDrawFirst = false;
    /**
     * Last slot index handed out by getBitmapIndex; it pre-increments, so -1 makes slot 0 the
     * first one decoded.
     */
    protected int bitmapIndex = 0;

    /**
     * Set as each decode loop ends; the retriever is released only once all three are true.
     */
    protected boolean isFinishThread_1 = false;
    protected boolean isFinishThread_2 = false;
    protected boolean isFinishThread_3 = false;

    /**
     * Duration of a leading append clip, split into whole trimTime units and the remaining ms;
     * tailClipFlag marks that the cursor reached a trailing append clip.
     */
    protected int topClipDuration = 0;
    protected int topClipDuration_remainder = 0;
    protected boolean tailClipFlag = false;
    protected int dividerWidth = 1;

    public boolean isTouchMoveLeftThumb = false;

    //各种快速滑动的参数变量
    protected long fastScrollMoveTime = 0;   //记录滑动时的时间戳
    protected double fastScrollMaxSpeed = 0;  //记录快速滑动时，滑动的最大值
    protected double fastScrollUpSpeed = 0; //记录手指松开时，滑动的速度
    protected boolean isDoingInertiaMoving = false; //当前是否正在做惯性滑动
    private final double FAST_SCROLL_MIN_VALID_DISTANCE = 1; //惯性滑动时的最小速度
    private final double FAST_SCROLL_MIN_ENABLE_DISTANCE = 1;//1 作为快速滑动是否能触发的最小阀值
    private final int FAST_SCROLL_SPEED_STANDARD_VALUE = 5; //惯性计算时的标准速度
    private final int FAST_SCROLL_INERTIA_SLEEP_TIME = 20; //惯性滑动时，每一帧动画的休眠时间;每次滑动多少是根据贝塞尔曲线方程算出来的
    private final int FAST_SCROLL_INERTIA_SCROLL_MIN_TIMES = 30; //惯性滑动的最少帧数
    private final int FAST_SCROLL_INERTIA_SCROLL_MAX_TIMES = 60; //惯性滑动的最大帧数

    //右边游标向右继续滑动
    protected boolean isContinueMoveRightThumb = false;
    /**
     * Set true elsewhere to end the rightThumbMoveHandler loop after its current sleep.
     */
    protected boolean isStopMoveHandler = false;
    private long startMoveTime = 0;
    //过滤值
    protected int rightErrorValue = 90;
    //最小值
    protected final int moveRightMinValue = 10;
    /**
     * Direction of rightThumbMoveHandler steps: true keeps each step positive, false negates it.
     */
    protected boolean isThumbMoveRight = false;

    /**
     * Each constructor runs init, which loads resource values, sizes and colors; initThumbs is not
     * called from here.
     */
    public BaseTimelineViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseTimelineViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTimelineViewNew(Context context) {
        super(context);
        init(context);
    }

    /**
     * Calls invalidate so the next draw reads the new flag.
     */
    public void setIsDragSelect(boolean isDragSelect) {
        this.isDragSelect = isDragSelect;
        invalidate();
    }

    /**
     * Reloads the static msec_frame, frame margin and minimum clip length from resources, so the
     * last constructed view sets them for all instances, then derives scroll sizes, the top offset
     * and paint colors from the display metrics.
     */
    protected void init(Context context) {
        msec_frame = getResources().getInteger(R.integer.msec_frame);
        frameMargin = getResources().getInteger(R.integer.frame_margin);
        CLIP_MIN_MSEC = getResources().getInteger(R.integer.clip_min_msec);

        /* 获取屏幕宽度 */
        dm = context.getResources().getDisplayMetrics();
        scrollOffset = dm.widthPixels / 3;
        scroll_step = dm.widthPixels / 12;
        top_offset = (axisTriangleHeight * dm.density + 2 * dm.density);

        mPaint = new Paint();
        bgColor = context.getResources().getColor(R.color.color_trim_tool_seek_bar_view_one);
        mPaint.setColor(bgColor);
        lineColor = getResources().getColor(R.color.seek_bar_line_color);
        defaultColor = getResources().getColor(R.color.time_line_view_bg_color);
    }

    /**
     * Fill color used by setPaint(0); set from a resource in init and replaceable through the
     * setter.
     */
    private int defaultColor;

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    /**
     * Loads the four thumb bitmaps and the divider, then derives thumb sizes from the left image
     * width. VoiceTimeline or MosaicTimeline, ignoring case, selects the drag-style left images;
     * any other value, null included, selects the plain ones, and both branches load the same
     * right images. Must run before drawThumb, getTimelineDividerNew or anything reading
     * thumbWidth.
     */
    protected void initThumbs(String timelineType) {
        if (timelineType != null && (timelineType.equalsIgnoreCase("VoiceTimeline") || timelineType.equalsIgnoreCase("MosaicTimeline"))) {
            thumbLeftImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left_drag);
            thumbLeftPressImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left_drag_press);
            thumbRightImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
            thumbRightPressImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        } else {
            thumbLeftImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
            thumbLeftPressImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
            thumbRightImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
            thumbRightPressImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        }
        timelineDividerImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_divider);

        // Example: a 134 px wide image gives thumbWidth ≈ 50.0, thumbHalfWidth 25, touchThumbWidth
        // 40 and mPadding ≈ 7.75.
        thumbWidth = thumbLeftImage.getWidth() / 2.679f;
        thumbHalfWidth = thumbWidth * 0.5f;
        touchThumbWidth = thumbWidth * 0.8f;
        mPadding = thumbWidth * 0.155f;

        dividerWidth = timelineDividerImage.getWidth();
        // rightErrorValue keeps its default 90 unless a positive width was derived.
        if (thumbWidth > 0) {
            rightErrorValue = (int) thumbWidth;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mWidth == 0) {
            mWidth = getWidth();
            mHeight = (int) (getHeight() - dm.density * 5);
            centerX = mWidth / 2;
            startY = (int) ((mHeight + top_offset) / 2.0f);

            // The axis runs from below the triangle down to mHeight; the triangle fills the top
            // axisTriangleHeight dp.
            axisRect = new RectF(centerX - axisWidth * dm.density, top_offset, centerX + axisWidth * dm.density, mHeight);
            axisTriangleRect = new RectF(centerX - axisTriangleWidth * dm.density / 2, 0, centerX + axisTriangleWidth * dm.density / 2, axisTriangleHeight * dm.density);

            momentHeight = (int) (mHeight - top_offset);
            if (momentHeight > 0) {
                // FRAME_WIDTH becomes half the bar height (momentHeight) rounded to a multiple of
                // 10, with a units digit of 5 rounding down: bar 112 px gives 56 → 60, bar 110
                // gives 55 → 50. A tile is two frames wide, so momentWidth is 120 or 100. A bar
                // height of 0 or less leaves both values unchanged.
                FRAME_WIDTH = (momentHeight / 2);
                if ((FRAME_WIDTH % 10) > 5) {
                    FRAME_WIDTH = ((FRAME_WIDTH / 10) * 10 + 10);
                } else {
                    FRAME_WIDTH = ((FRAME_WIDTH / 10) * 10);
                }
                momentWidth = (FRAME_WIDTH * 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the shared mPaint to one of six fill styles chosen by type: 0 uses defaultColor, 4 a
     * resource color, 5 bgColor, and 1 to 3 fixed white or black, each with a stroke of 1 or 2 dp.
     * Any other type leaves the paint as it was.
     */
    protected void setPaint(int type) {
        switch (type) {
            case 0: {
                mPaint.setColor(defaultColor);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(1.0f * dm.density);
                break;
            }
            case 1: {
                mPaint.setColor(0xFFFFFFFF);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(2.0f * dm.density);
                break;
            }
            case 2: {
                mPaint.setColor(0xFFFFFFFF);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(1.0f * dm.density);
                break;
            }
            case 3: {
                mPaint.setColor(0xFF000000);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(2.0f * dm.density);
                break;
            }
            case 4: {
                mPaint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(1.0f * dm.density);
                break;
            }
            case 5: {
                mPaint.setColor(bgColor);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(1.0f * dm.density);
                break;
            }
        }
    }

    /**
     * Implemented by subclasses. moveRightRefreshUI receives each signed step from
     * rightThumbMoveHandler; refreshUI gets false on each inertia step and true when inertia ends,
     * all delivered on the UI thread through post.
     */
    protected abstract void invalidateLight();

    protected abstract void moveRightRefreshUI(int disX);

    protected abstract void refreshUI(boolean isDown);


    protected abstract Thumb evalPressedThumb(float touchX);

    /**
     * Draws a thumb bitmap scaled into a thumbWidth-wide rect centered on x, shifted outward by
     * mPadding (left thumb to the left, right thumb to the right) and reaching 1 px past the bar
     * at top and bottom. A pressed thumb also gets a white 2dp dot centered two radii above the
     * bar. Needs the bitmaps from initThumbs.
     */
    protected void drawThumb(float x, boolean pressed, Canvas canvas, Thumb whichThumb) {
        Bitmap b;

        if (whichThumb == Thumb.LEFT) {
            b = pressed ? thumbLeftPressImage : thumbLeftImage;
        } else {
            b = pressed ? thumbRightPressImage : thumbRightImage;
        }

        Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
        RectF dst = new RectF(x - thumbHalfWidth, 0 + top_offset - 1, x + thumbHalfWidth, mHeight + 1);
        if (whichThumb == Thumb.LEFT) {
            dst.left -= mPadding;
            dst.right -= mPadding;
        } else {
            dst.left += mPadding;
            dst.right += mPadding;
        }
        canvas.drawBitmap(b, src, dst, null);
        if (pressed) {
            Paint p = new Paint();
            p.setColor(0xFFFFFFFF);
            int size = DensityTools.dp2px(getContext(), 2.0F);
            canvas.drawCircle(x, top_offset - 1 - size * 2, size, p);
        }
    }

    /**
     * Zeroes seekBitmapSize first, so code bounded by it stops reading tiles, then recycles every
     * tile; the isRecycled check keeps the firstBitmap held by several slots from being recycled
     * twice. The list keeps its entries. Ends by freeing the thumb, divider and axis bitmaps.
     */
    public void recycleBitmap() {
        seekBitmapSize = 0;
        if (seekBitmapList != null) {
            for (int i = 0; i < seekBitmapList.size(); i++) {
                Bitmap bitmap = seekBitmapList.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        freeMemory();
    }

    /**
     * Recycles and nulls each decor bitmap that is still live. initThumbs can reload the thumbs
     * and divider, but the axis bitmaps come only from field initialization, so they stay null
     * afterwards.
     */
    public void freeMemory() {
        if (thumbLeftImage != null && !thumbLeftImage.isRecycled()) {
            thumbLeftImage.recycle();
            thumbLeftImage = null;
        }
        if (thumbLeftPressImage != null && !thumbLeftPressImage.isRecycled()) {
            thumbLeftPressImage.recycle();
            thumbLeftPressImage = null;
        }
        if (thumbRightImage != null && !thumbRightImage.isRecycled()) {
            thumbRightImage.recycle();
            thumbRightImage = null;
        }
        if (thumbRightPressImage != null && !thumbRightPressImage.isRecycled()) {
            thumbRightPressImage.recycle();
            thumbRightPressImage = null;
        }
        if (timelineDividerImage != null && !timelineDividerImage.isRecycled()) {
            timelineDividerImage.recycle();
            timelineDividerImage = null;
        }
        if (timelineDividerNew != null && !timelineDividerNew.isRecycled()) {
            timelineDividerNew.recycle();
            timelineDividerNew = null;
        }
        if (timeLineLastBitmap != null && !timeLineLastBitmap.isRecycled()) {
            timeLineLastBitmap.recycle();
            timeLineLastBitmap = null;
        }
        if (axisBitmap != null && !axisBitmap.isRecycled()) {
            axisBitmap.recycle();
            axisBitmap = null;
        }
        if (axisTriangleBitmap != null && !axisTriangleBitmap.isRecycled()) {
            axisTriangleBitmap.recycle();
            axisTriangleBitmap = null;
        }
    }

    /**
     * Stores the database, rebuilds intArray from clip end times, clamps a negative duration to 0,
     * derives maxX, then resets the clip cursor through initVideoBitmap. FRAME_WIDTH must already
     * hold its sized value, so this belongs after onWindowFocusChanged has run.
     */
    public void setTotalDuration(MediaDatabase mMediaDB, int durationMsec) {
        this.mMediaDB = mMediaDB;

        if (mMediaDB != null && mMediaDB.getClipList() != null) {
            intArray.clear();
            for (int i = 0; i < mMediaDB.getClipList().size(); i++) {
                MediaClip clip = mMediaDB.getClipList().get(i);
                int clipTime = clip.getGVideoClipEndTime();
                if (clipTime > 0) {
                    // Key is the clip's end in whole seconds (its thumbnail index); the stored
                    // value is the end in ms. Clips whose end is not positive are left out.
                    intArray.put(clipTime / 1000, clipTime);
                }
            }
        }
        if (durationMsec <= 0) {
            durationMsec = 0;
        }
        this.durationMsec = durationMsec;
        // Timeline length in px: FRAME_WIDTH 30, msec_frame 1000 and 10500 ms give 315.
        maxX = 1.0f * FRAME_WIDTH * durationMsec / msec_frame;

        initVideoBitmap();
    }

    /**
     * Returns early when mMediaDB or its clip list is not set. Slot 0 is the first frame, so the
     * workers start from slot 1.
     */
    private void initVideoBitmap() {
        bitmapIndex = 0;
        beforeCurrentDuration = 0;
        topClipDuration = 0;
        topClipDuration_remainder = 0;
        tailClipFlag = false;
        if (mMediaDB == null || mMediaDB.getClipList() == null) return;
        mediaClipList = mMediaDB.getClipList();
        mediaClipSize = mediaClipList.size();
        if (mediaClipSize == 0) return;
        currentClipIndex = 0;
        clip = mediaClipList.get(0);
        videoPath = clip.path;
        currentDuration = clip.getDuration();

        // A leading append clip is not decoded: its whole trimTime units move bitmapIndex forward
        // and the cursor steps to the next clip. Example: 3400 ms gives remainder 400, bitmapIndex
        // 3 and beforeCurrentDuration 3000, so decoding resumes at slot 4 and currentDuration
        // covers both clips.
        if (clip.isAppendClip) {
            topClipDuration = (int) clip.getDuration();
            topClipDuration_remainder = (topClipDuration % trimTime);
            bitmapIndex = (topClipDuration / trimTime);
            beforeCurrentDuration = topClipDuration - topClipDuration_remainder;
            clip = mediaClipList.get(++currentClipIndex);
            videoPath = clip.path;
            currentDuration += (float) clip.getDuration();
        }
    }

    /**
     * Stores the handler and starts tile setup on a single-thread pool: it sizes the slot list
     * from maxX and momentWidth, fills every slot from the first frame, then posts to the handler,
     * which starts the decode loops on another pool. setTotalDuration and the first sizing must
     * come first, since this reads maxX, momentWidth and the clip cursor.
     */
    public void setMEventHandler(Handler mEventHandler) {
        this.mEventHandler = mEventHandler;

        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(() -> {
            seekBitmapList = new ArrayList<>();
            // maxX 315 and momentWidth 60 give 5 full slots and a 15 px remainder, so 6 slots with
            // lastBitmapScale 0.25.
            seekBitmapSize = (int) (maxX / momentWidth);
            maxX_remainder = Math.round(maxX % momentWidth);
            if (maxX_remainder > 0) {
                seekBitmapSize += 1;
                lastBitmapScale = (1.0f * maxX_remainder / momentWidth);
            }

            // Besides the frame, this call creates the retriever the decode loops reuse and, when
            // a remainder exists, sets lastBitmap.
            firstBitmap = getVideoFrame(0);

            // All slots but the last hold the same firstBitmap object until replaced.
            for (int i = 0; i < seekBitmapSize - 1; i++) {
                EdLog.i(TAG, "initVideoBitmap i:" + i);
                seekBitmapList.add(firstBitmap);
            }

            if (maxX_remainder > 0) {
                seekBitmapList.add(lastBitmap);
            } else {
                seekBitmapList.add(firstBitmap);
            }

            // With no first frame, bitmapIndex -1 makes the decode loops start at slot 0 instead
            // of 1.
            if (firstBitmap == null) {
                bitmapIndex = -1;
            }

            mEventHandler.post(() -> {
                // Flags are cleared before the loops start, so each loop's release check sees only
                // this run's flags.
                isFinishThread_1 = false;
                isFinishThread_2 = false;
                isFinishThread_3 = false;
                // The workers share the retriever and the clip cursor, so they run one after another.
                ThreadUtil.getThreadPool(ThreadUtil.TYPE_SMALL).submit(() -> {
                    decodeVideoFrameThread_1();
                    decodeVideoFrameThread_2();
                    decodeVideoFrameThread_3();
                });
            });

        });
    }

    /**
     * Hands out the next slot and the clip it falls in; synchronized because each call advances
     * shared cursor state. The clip advances when the slot time plus 1 passes currentDuration
     * while still within durationMsec, by at most one clip per call. Example with clips of 2500
     * and 4000 ms: slots 1 and 2 (1001, 2001) stay in clip 0; slot 3 (3001 > 2500) moves to clip 1
     * with beforeCurrentDuration 2500 and currentDuration 6500.
     */
    public synchronized int[] getBitmapIndex() {
        int[] index = new int[2];
        index[0] = ++bitmapIndex;


        if (bitmapIndex * trimTime + 1 > currentDuration && bitmapIndex * trimTime <= durationMsec) {
            if (++currentClipIndex < mediaClipSize && mediaClipList != null && mediaClipList.size() > currentClipIndex && mediaClipList.get(currentClipIndex) != null) {
                MediaClip clip = mediaClipList.get(currentClipIndex);
                beforeCurrentDuration = currentDuration - topClipDuration_remainder;
                currentDuration += (float) clip.getDuration();
                // Reaching a trailing append clip sets tailClipFlag and steps the index back, so
                // later slots read the previous clip near its end.
                if (currentClipIndex == mediaClipSize - 1 && clip.isAppendClip) {
                    tailClipFlag = true;
                    --currentClipIndex;
                }
            }
        }
        index[1] = currentClipIndex;

        return index;
    }

    /**
     * Reads one frame of the clip at the cursor and center-crops it to a momentWidth ×
     * momentHeight tile. Returns the source frame uncropped when it already fits inside the tile,
     * and null if anything throws.
     */
    private Bitmap getVideoFrame(final int position) {

        Bitmap b = null;
        Bitmap source_bitmap = null;
        Bitmap trim_bitmap = null;

        int real_momentWidth;
        int real_momentHeight;
        int rotation;
        int tileWidth = momentWidth;
        int tileHeight = momentHeight;

        try {
            // The new retriever is stored in the field, where the decode loops pick it up.
            retriever = new EnjoyMediaMetadataRetriever();
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                retriever.setDataSource(videoPath);
                // One second past the clip's start trim, in µs: a start of 2000 ms gives
                // 3,000,000.
                long trim_time = 1000000 + clip.getStartTime() * 1000;
                source_bitmap = retriever.getFrameAtTime(trim_time);
                // If no frame comes back, two thumbnail calls follow, first at tile size and then
                // at 120 × 120.
                if (source_bitmap == null) {
                    source_bitmap = ThumbsUtil.createVideoThumbnail(videoPath, tileWidth, tileHeight);
                }
                if (source_bitmap == null) {
                    source_bitmap = ThumbsUtil.createVideoThumbnail(videoPath, 120, 120);
                }
                if (source_bitmap != null && clip.isFFRotation) {
                    if (clip.video_rotate != 0) {
                        source_bitmap = GraphicUtil.resetBitmapRotation(clip.video_rotate, source_bitmap, true);
                    }
                }
            }
            // For a 90 or 270 degree rotation the target sizes are swapped, because the matrix
            // rotates after scaling.
            rotation = clip.lastRotation;
            real_momentWidth = tileWidth;
            real_momentHeight = tileHeight;
            if (source_bitmap != null) {
                if (rotation == 90 || rotation == 270) {
                    real_momentHeight = tileWidth;
                    real_momentWidth = tileHeight;
                }
            }
            if (source_bitmap != null) {
                int source_bitmap_width = source_bitmap.getWidth();
                int source_bitmap_height = source_bitmap.getHeight();
                // Only shrinks. Taking the larger scale makes the result cover the tile in both
                // axes so the crop fills it: 1920 × 1080 into a 60 × 70 tile gives scale 70/1080 ≈
                // 0.065, about 124 × 70 after scaling, and a crop from x 32.
                if (real_momentWidth < source_bitmap_width || real_momentHeight < source_bitmap_height) {
                    float scaleY = 1F * real_momentHeight / source_bitmap_height;
                    float scaleX = 1F * real_momentWidth / source_bitmap_width;
                    float scale = Math.max(scaleX, scaleY);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postRotate(rotation);
                    trim_bitmap = Bitmap.createBitmap(source_bitmap, 0, 0, source_bitmap_width, source_bitmap_height, matrix, true);

                    int bitmap_x = 0;
                    int bitmap_y = 0;
                    int bitmap_width = trim_bitmap.getWidth();
                    int bitmap_height = trim_bitmap.getHeight();
                    // When the scaled width differs from the tile width the excess is cut evenly
                    // from left and right, otherwise from top and bottom.
                    if (bitmap_width != momentWidth) {
                        bitmap_x = (bitmap_width - momentWidth) / 2;
                    } else {
                        bitmap_y = (bitmap_height - momentHeight) / 2;
                    }
                    b = Bitmap.createBitmap(trim_bitmap, bitmap_x, bitmap_y, momentWidth, momentHeight);
                    // lastBitmap is the left maxX_remainder px of this tile, for the narrow last
                    // slot.
                    if (maxX_remainder > 0) {
                        lastBitmap = Bitmap.createBitmap(b, 0, 0, maxX_remainder, b.getHeight());
                    }
                } else {
                    // 源图足够小，直接使用
                    return source_bitmap;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // The intermediate bitmaps are recycled once the cropped copy exists.
        if (source_bitmap != null && !source_bitmap.isRecycled()) {
            source_bitmap.recycle();
        }
        if (trim_bitmap != null && !trim_bitmap.isRecycled()) {
            trim_bitmap.recycle();
        }

        return b;
    }


    /**
     * Claims slots from getBitmapIndex until one reaches seekBitmapSize, decodes each slot's frame
     * from the clip it falls in, crops it as getVideoFrame does, stores it and sends
     * VIDEO_TRIM_BITMAP_REFRESH. The _2 and _3 variants run the same steps, and the pool task
     * calls the three in sequence. An exception in one slot is printed and the loop moves on to
     * the next slot.
     */
    private void decodeVideoFrameThread_1() {

        Bitmap b = null;
        Bitmap source_bitmap = null;
        Bitmap trim_bitmap = null;

        int rotation;
        int real_momentWidth = momentWidth;
        int real_momentHeight = momentHeight;

        while (true) {
            int[] index = getBitmapIndex();
            int BI = index[0];
            int CI = index[1];

            if (BI >= seekBitmapSize) {
                break;
            }

            try {
                MediaClip clip = mediaClipList.get(CI);
                String videoPath = clip.path;

                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    retriever.setDataSource(videoPath);
                    // Slot time minus beforeCurrentDuration and the leading append clip's
                    // remainder, which together are the time of earlier clips, plus the clip's
                    // own start trim, then ms to µs. Slot 3,
                    // beforeCurrentDuration 2500, remainder 0, start 0 gives 500 ms, so 500000.
                    long trim_time = (long) (trimTime * BI + 0 - beforeCurrentDuration - topClipDuration_remainder + clip.getStartTime()) * 1000L;
                    // For a trailing append clip the frame is taken 100 ms before the clip's end.
                    if (tailClipFlag) {
                        trim_time = (clip.getEndTime() - 100) * 1000;
                    }
                    source_bitmap = retriever.getFrameAtTime(trim_time);
                    if (source_bitmap != null && clip.isFFRotation) {
                        if (clip.video_rotate != 0) {
                            source_bitmap = GraphicUtil.resetBitmapRotation(clip.video_rotate, source_bitmap, true);
                        }
                    }
                }

                rotation = clip.lastRotation;
                // The swapped sizes are reset after each crop or skip, so the next slot starts
                // from the unswapped tile.
                if (source_bitmap != null) {
                    if (rotation == 90 || rotation == 270) {
                        int width = real_momentWidth;
                        real_momentWidth = real_momentHeight;
                        real_momentHeight = width;
                    }
                }
                if (source_bitmap != null) {
                    int source_bitmap_width = source_bitmap.getWidth();
                    int source_bitmap_height = source_bitmap.getHeight();
                    // Same cover-then-center crop as in getVideoFrame.
                    if (real_momentWidth < source_bitmap_width || real_momentHeight < source_bitmap_height) {
                        float scaleY = 1F * real_momentHeight / source_bitmap_height;
                        float scaleX = 1F * real_momentWidth / source_bitmap_width;
                        float scale = Math.max(scaleX, scaleY);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(rotation);
                        trim_bitmap = Bitmap.createBitmap(source_bitmap, 0, 0, source_bitmap_width, source_bitmap_height, matrix, true);
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;

                        int bitmap_x = 0;
                        int bitmap_y = 0;
                        int bitmap_width = trim_bitmap.getWidth();
                        int bitmap_height = trim_bitmap.getHeight();
                        if (bitmap_width != momentWidth) {
                            bitmap_x = (bitmap_width - momentWidth) / 2;
                        } else {
                            bitmap_y = (bitmap_height - momentHeight) / 2;
                        }
                        b = Bitmap.createBitmap(trim_bitmap, bitmap_x, bitmap_y, momentWidth, momentHeight);
                        // Only the final slot, when partial, is cut to its left maxX_remainder px,
                        // and the full tile is recycled.
                        if (maxX_remainder > 0 && BI == seekBitmapSize - 1) {
                            Bitmap bp = Bitmap.createBitmap(b, 0, 0, maxX_remainder, b.getHeight());
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                            b = bp;
                        }

                        // Replaces the slot's placeholder without recycling it; other slots may
                        // still hold that same firstBitmap.
                        seekBitmapList.set(BI, b);
                        mEventHandler.sendEmptyMessage(VIDEO_TRIM_BITMAP_REFRESH);

                        if (source_bitmap != null && !source_bitmap.isRecycled()) {
                            source_bitmap.recycle();
                            source_bitmap = null;
                        }
                        if (trim_bitmap != null && !trim_bitmap.isRecycled()) {
                            trim_bitmap.recycle();
                        }
                    } else {
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;
                        continue;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        // The retriever is released only by the loop that finishes while the other two flags are
        // set; with the three run in sequence, that is the third.
        isFinishThread_1 = true;
        if (retriever != null) {
            if (isFinishThread_2 && isFinishThread_3) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }

    }

    /**
     * Same steps as decodeVideoFrameThread_1, sharing its slot counter, retriever and tile list.
     */
    private void decodeVideoFrameThread_2() {

        Bitmap b = null;
        Bitmap source_bitmap = null;
        Bitmap trim_bitmap = null;

        int rotation;
        int real_momentWidth = momentWidth;
        int real_momentHeight = momentHeight;

        while (true) {
            int[] index = getBitmapIndex();
            int BI = index[0];
            int CI = index[1];

            if (BI >= seekBitmapSize) {
                break;
            }

            try {
                MediaClip clip = mediaClipList.get(CI);
                String videoPath = clip.path;

                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    retriever.setDataSource(videoPath);
                    long trim_time = (long) (trimTime * BI + 0 - beforeCurrentDuration - topClipDuration_remainder + clip.getStartTime()) * 1000L;
                    if (tailClipFlag) {
                        trim_time = (clip.getEndTime() - 100) * 1000;
                    }
                    source_bitmap = retriever.getFrameAtTime(trim_time);
                    if (source_bitmap != null && clip.isFFRotation) {
                        if (clip.video_rotate != 0) {
                            source_bitmap = GraphicUtil.resetBitmapRotation(clip.video_rotate, source_bitmap, true);
                        }
                    }
                }

                rotation = clip.lastRotation;
                if (source_bitmap != null) {
                    if (rotation == 90 || rotation == 270) {
                        int width = real_momentWidth;
                        real_momentWidth = real_momentHeight;
                        real_momentHeight = width;
                    }
                }
                if (source_bitmap != null) {
                    int source_bitmap_width = source_bitmap.getWidth();
                    int source_bitmap_height = source_bitmap.getHeight();
                    if (real_momentWidth < source_bitmap_width || real_momentHeight < source_bitmap_height) {
                        float scaleY = 1F * real_momentHeight / source_bitmap_height;
                        float scaleX = 1F * real_momentWidth / source_bitmap_width;
                        float scale = Math.max(scaleX, scaleY);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(rotation);
                        trim_bitmap = Bitmap.createBitmap(source_bitmap, 0, 0, source_bitmap_width, source_bitmap_height, matrix, true);
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;

                        int bitmap_x = 0;
                        int bitmap_y = 0;
                        int bitmap_width = trim_bitmap.getWidth();
                        int bitmap_height = trim_bitmap.getHeight();
                        if (bitmap_width != momentWidth) {
                            bitmap_x = (bitmap_width - momentWidth) / 2;
                        } else {
                            bitmap_y = (bitmap_height - momentHeight) / 2;
                        }
                        b = Bitmap.createBitmap(trim_bitmap, bitmap_x, bitmap_y, momentWidth, momentHeight);
                        if (maxX_remainder > 0 && BI == seekBitmapSize - 1) {
                            Bitmap bp = Bitmap.createBitmap(b, 0, 0, maxX_remainder, b.getHeight());
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                            b = bp;
                        }

                        seekBitmapList.set(BI, b);
                        mEventHandler.sendEmptyMessage(VIDEO_TRIM_BITMAP_REFRESH);

                        if (source_bitmap != null && !source_bitmap.isRecycled()) {
                            source_bitmap.recycle();
                            source_bitmap = null;
                        }
                        if (trim_bitmap != null && !trim_bitmap.isRecycled()) {
                            trim_bitmap.recycle();
                        }
                    } else {
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;
                        continue;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Release follows the same all-three-flags rule as in the first loop.
        isFinishThread_2 = true;
        if (retriever != null) {
            if (isFinishThread_1 && isFinishThread_3) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }

    }

    /**
     * Same steps as the first loop; it runs last in the pool task, so its finish check finds the
     * other two flags set and releases the retriever.
     */
    private void decodeVideoFrameThread_3() {

        Bitmap b = null;
        Bitmap source_bitmap = null;
        Bitmap trim_bitmap = null;

        int rotation;
        int real_momentWidth = momentWidth;
        int real_momentHeight = momentHeight;

        while (true) {
            int[] index = getBitmapIndex();
            int BI = index[0];
            int CI = index[1];

            if (BI >= seekBitmapSize) {
                break;
            }

            try {
                MediaClip clip = mediaClipList.get(CI);
                String videoPath = clip.path;

                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    retriever.setDataSource(videoPath);
                    long trim_time = (long) (trimTime * BI + 0 - beforeCurrentDuration - topClipDuration_remainder + clip.getStartTime()) * 1000L;
                    if (tailClipFlag) {
                        trim_time = (clip.getEndTime() - 100) * 1000;
                    }
                    source_bitmap = retriever.getFrameAtTime(trim_time);
                    if (source_bitmap != null && clip.isFFRotation) {
                        if (clip.video_rotate != 0) {
                            source_bitmap = GraphicUtil.resetBitmapRotation(clip.video_rotate, source_bitmap, true);
                        }
                    }
                }

                rotation = clip.lastRotation;
                if (source_bitmap != null) {
                    if (rotation == 90 || rotation == 270) {
                        int width = real_momentWidth;
                        real_momentWidth = real_momentHeight;
                        real_momentHeight = width;
                    }
                }
                if (source_bitmap != null) {
                    int source_bitmap_width = source_bitmap.getWidth();
                    int source_bitmap_height = source_bitmap.getHeight();
                    if (real_momentWidth < source_bitmap_width || real_momentHeight < source_bitmap_height) {
                        float scaleY = 1F * real_momentHeight / source_bitmap_height;
                        float scaleX = 1F * real_momentWidth / source_bitmap_width;
                        float scale = Math.max(scaleX, scaleY);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(rotation);
                        trim_bitmap = Bitmap.createBitmap(source_bitmap, 0, 0, source_bitmap_width, source_bitmap_height, matrix, true);
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;

                        int bitmap_x = 0;
                        int bitmap_y = 0;
                        int bitmap_width = trim_bitmap.getWidth();
                        int bitmap_height = trim_bitmap.getHeight();
                        if (bitmap_width != momentWidth) {
                            bitmap_x = (bitmap_width - momentWidth) / 2;
                        } else {
                            bitmap_y = (bitmap_height - momentHeight) / 2;
                        }
                        b = Bitmap.createBitmap(trim_bitmap, bitmap_x, bitmap_y, momentWidth, momentHeight);
                        if (maxX_remainder > 0 && BI == seekBitmapSize - 1) {
                            Bitmap bp = Bitmap.createBitmap(b, 0, 0, maxX_remainder, b.getHeight());
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                            b = bp;
                        }

                        seekBitmapList.set(BI, b);
                        mEventHandler.sendEmptyMessage(VIDEO_TRIM_BITMAP_REFRESH);

                        if (source_bitmap != null && !source_bitmap.isRecycled()) {
                            source_bitmap.recycle();
                            source_bitmap = null;
                        }
                        if (trim_bitmap != null && !trim_bitmap.isRecycled()) {
                            trim_bitmap.recycle();
                        }
                    } else {
                        real_momentWidth = momentWidth;
                        real_momentHeight = momentHeight;
                        continue;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        isFinishThread_3 = true;
        if (retriever != null) {
            if (isFinishThread_1 && isFinishThread_2) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }

    }

    public int getDurationMsec() {
        return durationMsec;
    }

    /**
     * A null database is ignored; unlike setTotalDuration, this rebuilds neither intArray, maxX
     * nor the clip cursor.
     */
    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        if (mediaDatabase != null) {
            mMediaDB = mediaDatabase;
        }
    }

    public MediaDatabase getMediaDatabase() {
        return mMediaDB;
    }

    /**
     * Converts ms to timeline px, truncating: 2500 ms with msec_frame 1000 and FRAME_WIDTH 30
     * gives 75.
     */
    public int msecToTimeline(int msec) {
        int timeline = 0;
        EdLog.i(TAG, "BaseTimelineViewNew.msecToTimeline msec:" + msec);
        timeline = (int) ((1.0f * msec / msec_frame) * FRAME_WIDTH);
        return timeline;
    }

    public float msecToTimelineF(int msec) {
        float timeline = 0;
        EdLog.i(TAG, "BaseTimelineViewNew.msecToTimeline msec:" + msec);
        timeline = ((1.0f * msec / msec_frame) * FRAME_WIDTH);
        return timeline;
    }

    /**
     * Inverse of msecToTimeline, truncated to whole ms: 75 px gives 2500 ms on the same scale.
     */
    public int timelineToMsec(float timeline) {
        EdLog.i(TAG, "BaseTimelineViewNew.timelineToMsec timeline:" + timeline);

        return (int) (1.0f * timeline * msec_frame / FRAME_WIDTH);
    }

    public float timelineToMsecF(float timeline) {
        EdLog.i(TAG, "BaseTimelineViewNew.timelineToMsec timeline:" + timeline);
        return (1.0f * timeline * msec_frame / FRAME_WIDTH);
    }

    /**
     * startTimeline is the scroll position in timeline px; these read it as px or converted to ms.
     */
    public int getTimeline() {
        return (int) startTimeline;
    }

    public float getTimelineF() {
        return startTimeline;
    }

    public int getMsecForTimeline() {
        return (int) (startTimeline * 1.0f * msec_frame / FRAME_WIDTH);
    }

    /**
     * Goes through the truncating int conversion, so the position lands on a whole px.
     */
    public void setTimelineByMsec(int msec) {
        startTimeline = msecToTimeline(msec);
    }

    /**
     * Steps FRAME_WIDTH px per index, so clip index 1 maps to position 0.
     */
    public void seekClip(int clipIndex) {
        startTimeline = FRAME_WIDTH * (clipIndex - 1);
        invalidate();
    }

    /**
     * Current scroll position in timeline px; inertia steps clamp it to 0..maxX.
     */
    protected float startTimeline;

    /**
     * Returns the range of FRAME_WIDTH frame indices visible when the view is centered on
     * centerTimeLine: the window spans centerX px each side, is clamped to 0..maxX, and has its
     * start rounded down and its end rounded up. Example: centerX 540, centerTimeLine 600, maxX
     * 915, FRAME_WIDTH 30 gives startx 60 → 2, and endx 1140 clamped to 915, which leaves a
     * remainder, so 31.
     */
    protected int[] calStartEnd(float centerTimeLine) {
        int[] startend = new int[2];
        float startx = 0;
        float endx = 0;

        startx = centerTimeLine - centerX;
        endx = centerTimeLine + centerX;
        EdLog.i(TAG, "BaseTimelineViewNew.calStartEnd timeline:" + centerTimeLine + " centerX:" + centerX);
        EdLog.i(TAG, "BaseTimelineViewNew.calStartEnd startx:" + startx + " endx:" + endx);
        if (startx < 0) startx = 0;
        if (endx > maxX) endx = maxX;

        int sindz = FRAME_WIDTH;
        int eindz = FRAME_WIDTH;

        sindz = (int) startx / FRAME_WIDTH;
        eindz = (int) endx % FRAME_WIDTH == 0 ? (int) endx / FRAME_WIDTH : (int) endx / FRAME_WIDTH + 1;

        EdLog.i(TAG, "BaseTimelineViewNew.calStartEnd sindz:" + sindz + " eindz:" + eindz);
        startend[0] = sindz;
        startend[1] = eindz;

        return startend;
    }

    /*惯性功能——帮助函数*/
    protected void initInertiaStatus() {
        // Records the time base for move speeds and clears any running inertia.
        fastScrollMoveTime = TimeUtil.getTime();
        fastScrollMaxSpeed = 0;
        fastScrollUpSpeed = 0;
        isDoingInertiaMoving = false;
    }

    /**
     * Speed of one move event, in px per TimeUtil.getTime unit since the previous event; events
     * with no elapsed time are dropped, so nothing divides by zero. The latest speed drives
     * inertia on release, and fastScrollMaxSpeed keeps the signed speed of largest magnitude.
     */
    protected void initInertiaOnMoveHandler(float disX) {
        long currentTime = TimeUtil.getTime();
        long gapTime = currentTime - fastScrollMoveTime; //每次滑动产生的时间间隔
        if (gapTime <= 0) {
            return;
        }
        fastScrollMoveTime = currentTime;

        double curSpeed = 1.0 * disX / gapTime;
        if (Math.abs(fastScrollMaxSpeed) < Math.abs(curSpeed)) {
            fastScrollMaxSpeed = curSpeed;
        }
        fastScrollUpSpeed = curSpeed;
        EdLog.i(TAG, "BaseTimelineViewNew.initInertiaOnMoveHandler fastScrollMaxSpeed:" + fastScrollMaxSpeed + " curSpeed:" + curSpeed + " disx:" + disX + " gapTime:" + gapTime);


    }

    /**
     * Inertia needs a release speed whose magnitude is above 1.
     */
    protected boolean isNeedFastScroll() {
        return Math.abs(fastScrollUpSpeed) > FAST_SCROLL_MIN_ENABLE_DISTANCE;
    }

    //手指松开时，判断是否需要惯性滑动
    protected void initInertiaOnUpHandler() {
        EdLog.i(TAG, "fastScrollUpSpeed----1:" + fastScrollUpSpeed);
        // The release speed keeps its sign and is held to at least FAST_SCROLL_MIN_VALID_DISTANCE
        // in magnitude before the animation starts.
        if (isNeedFastScroll()) {
            if (Math.abs(fastScrollUpSpeed) < FAST_SCROLL_MIN_VALID_DISTANCE) {
                if (fastScrollUpSpeed > 0) {
                    fastScrollUpSpeed = FAST_SCROLL_MIN_VALID_DISTANCE;
                } else {
                    fastScrollUpSpeed = -FAST_SCROLL_MIN_VALID_DISTANCE;
                }
            }
            EdLog.i(TAG, "fastScrollUpSpeed----2:" + fastScrollUpSpeed);
            //正式开始惯性动画效果滑动
            inertiaHandler(fastScrollUpSpeed);
        }
    }

    //惯性滑动
    private void inertiaHandler(final double startSpeed) {

        final int animationDuration;
        int animationDurationTmp = 0;
        int sleepTimeTmp;
        // Duration is |speed| × 1000 / 5, then held between 30 and 60 frames of 20, that is 600 to
        // 1200 TimeUtil.getTime units: speed 4 gives 800, speed 2 gives 400 raised to 600, speed 8
        // gives 1600 cut to 1200.
        animationDurationTmp = (int) (Math.abs(startSpeed) * 1000 / FAST_SCROLL_SPEED_STANDARD_VALUE);

        sleepTimeTmp = FAST_SCROLL_INERTIA_SLEEP_TIME;

        if ((animationDurationTmp / sleepTimeTmp) < FAST_SCROLL_INERTIA_SCROLL_MIN_TIMES) {
            animationDurationTmp = sleepTimeTmp * FAST_SCROLL_INERTIA_SCROLL_MIN_TIMES;
        } else if (animationDurationTmp / sleepTimeTmp > FAST_SCROLL_INERTIA_SCROLL_MAX_TIMES) {
            animationDurationTmp = sleepTimeTmp * FAST_SCROLL_INERTIA_SCROLL_MAX_TIMES;
        }

        animationDuration = animationDurationTmp;
        final int sleepTime = sleepTimeTmp;

        // Set before the worker starts so its loop runs; clearing it through
        // setFastScrollMoving(false), or reaching position 0, ends the loop.
        isDoingInertiaMoving = true;

        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(new Runnable() {
            @Override
            public void run() {
                long time = TimeUtil.getTime();
                // The worker thread only keeps time: each tick posts the position change to the UI
                // thread, then sleeps sleepTime ms.
                while (true) {
                    //动画执行时间段
                    long gapTime = (TimeUtil.getTime() - time);
                    EdLog.i(TAG, "isDoingInertiaMoving:" + isDoingInertiaMoving + " gapTime:" + gapTime);
                    if (!isDoingInertiaMoving || gapTime >= animationDuration) {
                        break;
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {

                            double y = 0;
                            double p0 = 50; //起点
                            double p1 = 30;
                            double p2 = 10;
                            double p3 = 1;
                            // Control points scale with speed: speed 5 gives proportion 2, so the
                            // points become 100, 60, 20 and 2.
                            double proportion = Math.abs(startSpeed) / FAST_SCROLL_SPEED_STANDARD_VALUE;   //速度系数
                            proportion *= 2;

                            p0 *= proportion;
                            p1 *= proportion;
                            p2 *= proportion;
                            p3 *= proportion;

                            // Progress through the animation, equal to gapTime /
                            // animationDuration, passed with the points to
                            // MathUtil.getBezierValue.
                            y = 1.0 - ((animationDuration - gapTime) * 1.0 / animationDuration);
                            y = MathUtil.getBezierValue(y, p0, p1, p2, p3);

                            // The step is truncated and forced to at least 1 px in the speed's
                            // direction, so every tick moves.
                            int disX = (int) (startSpeed * y);
                            if (disX == 0) {
                                if (startSpeed > 0) {
                                    disX = 1;
                                } else {
                                    disX = -1;
                                }
                            }
                            EdLog.i(TAG, "BaseTimelineViewNew.refreshUI startSpeed:" + startSpeed + " disX:" + disX + " y:" + y + " animationDuration:" + animationDuration);
                            // A positive speed moves startTimeline toward 0; the result is clamped
                            // to 0..maxX.
                            startTimeline -= disX;
                            if (startTimeline < 0) {
                                startTimeline = 0;
                            } else if (startTimeline > maxX) {
                                startTimeline = maxX;
                            }


                            // Reaching 0 stops the inertia and refreshes as a final step; any
                            // other position refreshes as an intermediate one.
                            if (startTimeline != 0) {
                                refreshUI(false);
                                invalidate();
                            } else {
                                isDoingInertiaMoving = false;
                                refreshUI(true);
                                invalidate();
                            }

                        }
                    });

                    try {
                        Thread.sleep(sleepTime);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // 最后做一次刷新操作
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI(true);
                        invalidate();
                    }
                });
            }
        });

    }

    /**
     * Setting false stops a running inertia loop at its next check.
     */
    public void setFastScrollMoving(boolean flag) {
        isDoingInertiaMoving = flag;
    }

    public boolean getFastScrollMovingState() {
        return isDoingInertiaMoving;
    }

    /**
     * Returns a new bitmap of the rightmost width px of b, also kept in timeLineLastBitmap so
     * freeMemory can recycle it. A width below 1 or wider than b uses all of b; a null or recycled
     * b, or any exception or error while copying, returns null. Example: b 60 px wide and width 15
     * gives the slice starting at x 45.
     */
    protected Bitmap getTimeLineLastBitmap(Bitmap b, int width) {
        if (b != null && !b.isRecycled()) {
            if (width < 1 || width > b.getWidth()) {
                width = b.getWidth();
            }
            try {
                int x = b.getWidth() - width;
                timeLineLastBitmap = Bitmap.createBitmap(b, (x >= 0) ? x : 0, 0, width, b.getHeight());
                return timeLineLastBitmap;
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error er) {
                er.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Crops the divider image to momentHeight rows once and reuses the result; needs initThumbs to
     * have run, and momentHeight may not exceed the image height or createBitmap throws.
     */
    protected void getTimelineDividerNew() {
        if (timelineDividerNew == null) {
            timelineDividerNew = Bitmap.createBitmap(timelineDividerImage, 0, 0, timelineDividerImage.getWidth(), momentHeight);
        }
    }

    /**
     * Returns the slot index bound for drawing, defaulting to seekBitmapSize. When the strip runs
     * past the view's right edge it counts whole tiles from startx to mWidth plus one, offset by
     * startIndex, and the result never exceeds seekBitmapSize. Example: mWidth 1080, startx 100,
     * momentWidth 60, startIndex 2 gives 980 / 60 = 16, so 19.
     */
    protected int getLastIndex(float startx, float endx, int startIndex) {
        int index = seekBitmapSize;
        if (endx > mWidth) {
            index = (Math.round(mWidth - startx) / momentWidth) + startIndex + 1;
        }
        if (index > seekBitmapSize) {
            index = seekBitmapSize;
        }
        return index;
    }


    //自动右边游标向右移动
    public void rightThumbMoveHandler() {
        // Only one auto-move loop runs at a time; calls made while one is active are ignored.
        if (isContinueMoveRightThumb) {
            return;
        }

        startMoveTime = TimeUtil.getTime();
        isContinueMoveRightThumb = true;
        isStopMoveHandler = false;

        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit(() -> {

            // Runs until isStopMoveHandler is set, posting one step to the UI thread and sleeping
            // 20 ms between posts.
            while (!isStopMoveHandler) {

                post(() -> {
                    int disX = 30;      //每次移动的距离是30像素
                    long currentTime = TimeUtil.getTime();
                    // The step grows with the time since start as TimeUtil.getTime counts it: 30
                    // px below 1000, then 40 and 50, and 80 from 3000 on.
                    if (currentTime - startMoveTime >= 1000 && currentTime - startMoveTime < 2000) {
                        disX = 40;
                    } else if (currentTime - startMoveTime >= 2000 && currentTime - startMoveTime < 3000) {
                        disX = 50;
                    } else if (currentTime - startMoveTime >= 3000) {
                        disX = 80;
                    }

                    if (!isThumbMoveRight) {
                        disX = -disX;
                    }

                    moveRightRefreshUI(disX);

                    invalidate();

                });

                try {
                    Thread.sleep(20);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Cleared when the loop ends so a later call can start a new one; steps already posted
            // may still run after this.
            isContinueMoveRightThumb = false;
        });

    }
}
