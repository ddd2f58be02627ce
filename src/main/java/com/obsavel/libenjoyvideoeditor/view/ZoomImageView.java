/*
 * Turns touch gestures into edits of a video clip's on-screen layout: one finger drags the
 * position, two fingers pinch the scale around their midpoint, and a double tap switches the
 * layout mode. openZoomTouch or clipRotate must run first, because initClipEffect looks up the
 * clip's AimaVideoClip through the controller, builds a CustomVideoLayout over its effect and
 * seeds it from the clip. After each drag, pinch, mode change or rotation, the layout's position,
 * scale, mode and rotation are copied back onto the MediaClip. Touch offsets and the pinch centre
 * are passed as fractions of the view size.
 */
package com.obsavel.libenjoyvideoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnMediaController;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.ClipManagerKt;
import com.obsavel.libgeneral.log.EnToolLog;

import hl.productor.aveditor.AimaVideoClip;
import hl.productor.aveditor.CustomVideoLayout;
import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.opengl.GlUtil;
import hl.productor.fxlib.FxConfig;

public class ZoomImageView extends View {

    private final static String TAG = ZoomImageView.class.getSimpleName();

    /**
     * getHandler returns this field instead of the handler View would normally give, so it is null
     * until setHandler runs.
     */
    private Handler handler;
    private MediaClip mediaClip;
    private AimaVideoClip aimaVideoClip;
    private boolean curTimeInTrans;
    private OnZoomTouchListener onZoomTouchListener;

    /**
     * Rotation in degrees, seeded from the clip's lastRotation and advanced 90 at a time by
     * setViewRotate.
     */
    private int rotate = 0;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, MediaClip mediaClip, AttributeSet attrs) {
        super(context, attrs);
        setMediaClip(mediaClip);
    }

    public void setCurTimeInTrans(boolean curTimeInTrans) {
        this.curTimeInTrans = curTimeInTrans;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Copies the layout state into the current clip; does nothing while either the clip or the
     * layout is still null.
     */
    private void onZoomLayoutChangedToHandler() {
        saveCurrentMediaClipBitMap(mediaClip, false);
    }

    /**
     * rotate is taken from the clip before the refresh so the layout receives the clip's saved
     * rotation; a null clip keeps the previous rotate and the refresh does nothing.
     */
    public void setMediaClip(MediaClip mediaClip) {
        this.mediaClip = mediaClip;
        if (this.mediaClip != null) {
            rotate = this.mediaClip.lastRotation;
        }
        refreshZoomEditorHelper();
    }

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    /**
     * 是否能够进行编辑
     */
    private boolean isZommTouch = false;

    public void setIsZommTouch(boolean isZommTouch) {
        this.isZommTouch = isZommTouch;
    }

    /**
     * Needs customVideoLayout, so it must only run after initClipEffect; each call adds 90, e.g.
     * 90 becomes GlUtil.rotateNormal(180), and writes the result to the clip and the layout.
     */
    public void setViewRotate() {
        rotate = GlUtil.rotateNormal(rotate + 90);
        if (mediaClip != null) {
            mediaClip.lastRotation = rotate;
        }
        customVideoLayout.setRotate(rotate);
        onZoomLayoutChangedToHandler();
        invalidate();
    }

    private CustomVideoLayout customVideoLayout;
    private int viewWidth;
    private int viewHeight;
    /**
     * DRAG after the first finger lands, ZOOM once a second finger lands far enough away, NONE
     * after any finger lifts.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * 记录双指间移动距离
     */
    private float oldDist = 1f;
    /**
     * Event time of the previous ACTION_DOWN, compared against the next one to detect a double
     * tap.
     */
    private long lastClickTime = 0;
    private static final int DOUBLE_CLICK_TIME_SPACE = 300;// 双击时间间隔
    /**
     * Minimum finger spacing in pixels before a pinch starts; with fingers 5px apart, spreading to
     * 50px would give a scale factor of 10.
     */
    private static final int DOUBLE_POINT_DISTANCE = 10;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is captured only when the bounds actually change; setLayout can replace it
        // afterwards.
        if (changed) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
        }
    }

    public void setLayout(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * 触屏点
     */
    private PointF down = new PointF();
    private PointF oldPos = new PointF();

    /**
     * 缩放开始时的 scale
     */
    private float oldScale = 1.0f;
    /**
     * 缩放开始时手指中点坐标
     */
    private PointF mid = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Floats so the offset and midpoint divisions below yield fractions of the view rather
        // than truncated integers.
        float w = 1.0f * viewWidth;
        float h = 1.0f * viewHeight;
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "onTouchEvent.." + event);

        // Returning false while editing is off lets the gesture go elsewhere; returning true
        // otherwise keeps the rest of the gesture coming here.
        if (!isZommTouch) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                down.x = event.getX();
                down.y = event.getY();
                // Two downs less than 300 ms apart count as a double tap, e.g. a down at 1000
                // after one at 800; lastClickTime is updated on every down, so a triple tap
                // switches mode twice.
                if ((event.getEventTime() - lastClickTime) < DOUBLE_CLICK_TIME_SPACE) {
                    if (FxConfig.AUTO_NOBGCOLOR_MODE_CUT_CLIP) {
                        customVideoLayout.setMode(CustomVideoLayout.kModeCutClip);
                    } else {
                        customVideoLayout.setMode(CustomVideoLayout.kModeAutoLayout);
                    }
                    invalidate();
                    onZoomLayoutChangedToHandler();
                }
                lastClickTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger sets up a pinch; a third finger is
                // ignored.
                if (event.getPointerCount() == 2) {
                    // The pinch scale is applied to the scale at pinch start, so successive moves
                    // don't compound.
                    oldScale = customVideoLayout.getScale();
                    oldDist = spacing(event);
                    if (oldDist > DOUBLE_POINT_DISTANCE) {
                        mode = ZOOM;
                        midPoint(mid, event);
                    }
                    // The listener hears about every second finger, even one too close to start a
                    // zoom.
                    if (onZoomTouchListener != null) {
                        onZoomTouchListener.onTouchPointerDown();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the finger still down does not resume
                // dragging until a new ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves under 1px are ignored; down is reset after each applied step so deltas
                    // are incremental, e.g. 40px right in an 800px-wide view gives
                    // offsetPosition(0.05, 0).
                    if (1.0f < distance(event, down)) {
                        float deltaX = event.getX() - down.x;
                        float deltaY = event.getY() - down.y;
                        customVideoLayout.offsetPosition(deltaX / w, deltaY / h);
                        invalidate();
                        down.x = event.getX();
                        down.y = event.getY();
                        onZoomLayoutChangedToHandler();
                    }
                } else if (mode == ZOOM) {
                    if (event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        // Example: fingers 200px apart at start and 300px now give 1.5, and with a
                        // starting scale of 1.2 the layout gets 1.8; changes within 1% are
                        // skipped.
                        float newScale = newDist / oldDist;
                        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "  :" + newScale);
                        if (newScale > 1.01 || newScale < 0.99) {
                            customVideoLayout.setScale(oldScale * newScale, mid.x / w, mid.y / h);
                            onZoomLayoutChangedToHandler();
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAG) {
                }
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * 两点的距离
     */
    private static float spacing(MotionEvent event) {
        float x1 = Math.abs(event.getX(0) - event.getX(1));
        float y1 = Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 之前点距离当前点的距离
     */
    private static float distance(MotionEvent event, PointF point) {
        float x1 = Math.abs(point.x - event.getX());
        float y1 = Math.abs(point.y - event.getY());
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * 保存当前片段缩放的位置坐标等数据
     */
    public MediaClip saveCurrentMediaClipBitMap(MediaClip mediaClip, boolean isPreviewPlay) {
        // Returns null and leaves the clip untouched when the clip or the layout is missing;
        // otherwise returns the same clip after updating it.
        if (mediaClip != null) {
            if (customVideoLayout != null) {
                mediaClip.setPositionX(customVideoLayout.getPosition().x);
                mediaClip.setPositionY(customVideoLayout.getPosition().y);
                mediaClip.setScale(customVideoLayout.getScale());
                mediaClip.setMode(customVideoLayout.getMode());
                // Rotation is read back from the layout rather than from the rotate field.
                mediaClip.lastRotation = customVideoLayout.getRotate();
                return mediaClip;
            }
        }
        return null;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Same mode switch as a double tap, for callers; requires the layout to exist.
     */
    public void setAutoNoBGColorMode() {
        customVideoLayout.setMode(FxConfig.AUTO_NOBGCOLOR_MODE_CUT_CLIP ? CustomVideoLayout.kModeCutClip : CustomVideoLayout.kModeAutoLayout);
        invalidate();
        onZoomLayoutChangedToHandler();
    }

    /**
     * Called when a second finger lands during editing.
     */
    public interface OnZoomTouchListener {
        void onTouchPointerDown();
    }

    public void setOnZoomTouchListener(OnZoomTouchListener onZoomTouchListener) {
        this.onZoomTouchListener = onZoomTouchListener;
    }

    private void refreshZoomEditorHelper() {
        // the layout only exists once initClipEffect has run
        if (mediaClip != null && customVideoLayout != null) {
            Vec2 aimaZoomPosition = new Vec2(mediaClip.getPositionX(), mediaClip.getPositionY());
            // aimaVideoClip is set together with the layout in initClipEffect; the first argument
            // is the view's aspect, e.g. 1080x1920 gives 0.5625.
            customVideoLayout.setParameter(1.0f * viewWidth / viewHeight,
                    aimaVideoClip.getVideoAspect(),
                    aimaZoomPosition, mediaClip.getScale(), rotate, mediaClip.getMode());
        }
    }

    public void openZoomTouch(MediaClip mediaClip, EnMediaController mediaController) {
        // Enables touch editing after building the layout.
        initClipEffect(mediaClip, mediaController, true);
    }

    public void clipRotate(MediaClip mediaClip, EnMediaController mediaController) {
        // Builds the layout and turns the clip 90 degrees once, without enabling touch editing.
        initClipEffect(mediaClip, mediaController, false);
    }

    private void initClipEffect(MediaClip mediaClip, EnMediaController mediaController, boolean isZoom) {
        // Missing controller, clip or video clip returns early and keeps whatever layout and clip
        // were set before.
        if (mediaController == null || mediaClip == null) {
            return;
        }
        AimaVideoClip videoClip = ClipManagerKt.getAimaVideoClip(mediaController, mediaClip);
        if (videoClip == null) {
            return;
        }
        aimaVideoClip = videoClip;
        // A fresh layout is built on each call and must exist before setMediaClip so the refresh
        // applies the clip's saved parameters; the rotation step comes after so it starts from the
        // clip's saved rotation.
        customVideoLayout = new CustomVideoLayout(aimaVideoClip.getNormEffect());
        setMediaClip(mediaClip);
        if (isZoom) {
            isZommTouch = true;
        } else {
            setViewRotate();
        }
    }

    public void closeZoomTouch() {
        // Keeps the layout and clip; later touch events just return false.
        isZommTouch = false;
    }

}
