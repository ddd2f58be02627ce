/*
 * Draws a horizontal editing timeline: a strip of thumbnail bitmaps with divider marks, one
 * coloured bar per text item, and a fixed centre axis that acts as the playhead. Touch handling
 * works in three steps. ACTION_DOWN picks a mode: SLIDE when the finger lands on a thumb of the
 * selected text (curText), otherwise TOUCH. ACTION_MOVE either edits curText's millisecond range
 * or scrolls startTimeline. ACTION_UP snaps a dragged thumb to nearby divider times, or selects
 * the text under the playhead, and reports the result through OnTimelineListener. Drawing and
 * hit-testing both turn milliseconds into pixels as ms * FRAME_WIDTH / msec_frame, offset by
 * centerX - startTimeline, so all of them share startTimeline, curText, state and pressedThumb.
 */
package com.beldarex.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.beldarex.tool.EdLog;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.TextManagerKt;

import java.util.List;

public class TextTimelineViewNew extends BaseTimelineViewNew {

    /**
     * onDraw compares these values with textTimeLineType to choose which text items get a bar.
     * With TEXT_TYPE_DYNALMIC it draws only items that have an fxDynalTextEntity and are neither
     * cover nor mark text. With TEXT_TYPE_STATIC it draws only items that have none of these
     * three.
     */
    public static int TEXT_TYPE_STATIC = 0;
    public static int TEXT_TYPE_DYNALMIC = 1;
    private final String TAG = "TextTimelineViewNew";
    /**
     * Selected text. Thumb drags and right-edge auto-scroll write its gVideoStartTime and
     * gVideoEndTime in place. Null means nothing is selected, and then no border or thumbs are
     * drawn.
     */
    private TextEntity curText;
    /**
     * Pixel delta of the latest ACTION_MOVE. While a thumb is dragged near a screen edge, the edge
     * auto-scroll amount is added to it. rightThumbMoveLogic also reads it.
     */
    private float disx;
    // Length of the current text in ms, kept while its thumbs move; 0 until first measured.
    private int dxTime;
    /**
     * Text found under the playhead during a non-SLIDE move. It is reset to null on every down and
     * up event.
     */
    private TextEntity mvText;
    private OnTimelineListener mTimeListener;

    /**
     * Current gesture mode. SLIDE means a thumb of curText is being dragged. TOUCH and CLICK
     * scroll the timeline.
     */
    private Mode state = Mode.TOUCH;

    //类型：静态与动态文字
    private int textTimeLineType = TEXT_TYPE_STATIC;

    /**
     * Set on ACTION_DOWN. It is cleared on release or when inertia stops (refreshUI), and while it
     * is set seekRenderTime ignores playback positions.
     */
    public boolean isTouching = false;
    /**
     * When true, thumbs cannot be dragged, and onDraw skips the selection border and thumbs.
     */
    private boolean isLock = false;

    public TextTimelineViewNew(Context context) {
        super(context);
        isShowThumb = true;
        // All three constructors load the thumb bitmaps under the same "TextTimeline" key.
        initThumbs("TextTimeline");
    }

    public TextTimelineViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThumbs("TextTimeline");
    }

    public TextTimelineViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThumbs("TextTimeline");
    }

    public void setTextTimeLineType(int textTimeLineType) {
        this.textTimeLineType = textTimeLineType;
    }

    /**
     * When false, onDraw draws no thumbs and ACTION_MOVE refuses to drag them, even if a thumb was
     * hit on ACTION_DOWN.
     */
    private boolean isShowThumb = true;

    /**
     * Always returns true, so this view consumes the whole gesture. Only MOVE events after a DOWN
     * on a thumb of curText edit the text; all other drags scroll the timeline.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                //默认手指没有按住左边滑块
                isTouchMoveLeftThumb = false;
                //初始化惯性移动的一些参数
                initInertiaStatus();
                //当手指按下的时候
                float curx = event.getX();
                //通过回调，通知父布局手指的状态
                if (mTimeListener != null) {
                    mTimeListener.onTouchTimeline(this);
                }
                // Stops ancestors from intercepting the drag until ACTION_UP or ACTION_CANCEL
                // gives the stream back.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastx = curx;
                clickx = curx;

                // evalPressedThumb reads curText's times, so it is only called when a text is
                // selected. Otherwise state keeps its previous value.
                if (curText != null) {
                    //手指按下的是左边滑块还是右边滑块，还是时间轴
                    pressedThumb = evalPressedThumb(lastx);
                    //用来随时计算当前时间轴的状态，若用户按下了滑块，则状态状态为SLIDE，用来判断是否需要拖动滑块
                    if (pressedThumb != null) {
                        state = Mode.SLIDE;
                    } else {
                        //默认情况下状态为时间轴模式
                        state = Mode.TOUCH;
                    }
                }
                // Clears any text found during an earlier gesture, so the first move reports fresh
                // data.
                mvText = null;
                break;

            case MotionEvent.ACTION_MOVE:
                // With no media database there are no times to edit or report, so the move is
                // ignored.
                if (mMediaDB == null) {
                    break;
                }
                //当前手指的坐标
                float tmpx = event.getX();
                // Deltas under 0.01 px return early without updating lastx. Tiny moves therefore
                // add up against the old lastx until they cross the threshold.
                if (Math.abs(disx = tmpx - lastx) < 0.01) {
                    return true;
                }

                //初始化滑动惯性一些参数
                initInertiaOnMoveHandler(disx);

                //当手指按下滑块并且滑块是显示时，才允许滑动滑块，否则不允许
                if (state == Mode.SLIDE && curText != null) {

                    //锁定情况下不能移动滑块
                    if (this.isLock) {
                        break;
                    }
                    //若不显示滑块，则不能拖动
                    if (!isShowThumb) {
                        break;
                    }

                    // While a thumb is held within scrollOffset px of a screen edge and moving
                    // toward it, the timeline also scrolls. The scroll is scaled by var, which
                    // runs from 0 at the inner border of the zone up to 1 at the screen edge.
                    float var = 1.0f;
                    //手指在左边屏幕边缘
                    if (tmpx < scrollOffset && disx < 0) {

                        //并且当前时间轴不在最左边
                        if (startTimeline >= scroll_step) {
                            // Example: scrollOffset 100, tmpx 25 gives var 0.75. With scroll_step
                            // 40, both disx and startTimeline drop by 30.
                            var = (scrollOffset - tmpx) / (float) scrollOffset;
                            disx -= var * scroll_step;
                            startTimeline -= var * scroll_step;
                        } else {//最左边时保持在最左边
                            // Near the start the remaining startTimeline is used instead, so the
                            // view stops exactly at 0.
                            disx -= startTimeline;
                            startTimeline = 0f;
                        }
                    } else if (tmpx > (dm.widthPixels - scrollOffset) && disx > 0) {//手指在右边屏幕边缘

                        //当前时间轴到达最右边时保持在最右边
                        if (startTimeline + scroll_step > maxX) {
                            // If one more step would pass maxX, only the remaining distance to
                            // maxX is scrolled.
                            disx += maxX - startTimeline;
                            startTimeline = maxX;
                        } else {
                            // Example: widthPixels 1080, scrollOffset 100, tmpx 1055 gives var
                            // (100 - 1080 + 1055) / 100 = 0.75.
                            var = (scrollOffset - dm.widthPixels + tmpx) / (float) scrollOffset;
                            disx += var * scroll_step;
                            startTimeline += var * scroll_step;
                        }
                    }

                    // The pixel delta, including any edge scroll, is converted to milliseconds and
                    // applied to curText below.
                    int dis = timelineToMsec(disx);

                    //当选择的滑块为左边滑块时
                    if (pressedThumb == Thumb.LEFT) {
                        isTouchMoveLeftThumb = true;
                        //判断当前时间是否需要修改

                        if (curText.gVideoStartTime > 0 || (curText.gVideoStartTime == 0 && dis > 0)) {
                            // Dragging the left thumb moves both ends by dis, so the whole span
                            // shifts and keeps its length. At time 0 it may only move to the
                            // right.
                            curText.gVideoEndTime = curText.gVideoEndTime + dis;
                            // When the span would pass durationMsec, the end is pinned there and
                            // the start is rebuilt from the last recorded length dxTime.
                            if (curText.gVideoEndTime > durationMsec) {
                                curText.gVideoEndTime = durationMsec;
                                curText.endTime = ((float) curText.gVideoEndTime) / 1000;
                                if (dxTime != 0) {
                                    curText.gVideoStartTime = curText.gVideoEndTime - dxTime;
                                }
                            } else {

                                curText.gVideoStartTime = curText.gVideoStartTime + dis;
                                curText.endTime = ((float) curText.gVideoEndTime) / 1000;
                            }


                            // Records the length for later clamping. Because both ends moved by
                            // the same amount, this is normally unchanged.
                            dxTime = (int) (curText.gVideoEndTime - curText.gVideoStartTime);
                        }


                        //判断左边滑块的开始时间是否超过了右边滑块的开始时间
                        if (curText.gVideoStartTime > curText.gVideoEndTime - CLIP_MIN_MSEC)
                            curText.gVideoStartTime = curText.gVideoEndTime - CLIP_MIN_MSEC;
                        // A start below 0 is pinned to 0 and the end set to the kept length.
                        // Example: start -120, dxTime 2000 becomes 0..2000.
                        if (curText.gVideoStartTime < 0) {
                            curText.gVideoStartTime = 0;
                            curText.gVideoEndTime = dxTime;
                        }

                    } else {
                        //当选择右边滑块时
                        curText.gVideoEndTime = curText.gVideoEndTime + dis;
                        // The right thumb changes only the end. The span is kept at least
                        // CLIP_MIN_MSEC long and no later than the time at maxX.
                        if (curText.gVideoEndTime < curText.gVideoStartTime + CLIP_MIN_MSEC) {
                            curText.gVideoEndTime = curText.gVideoStartTime + CLIP_MIN_MSEC;
                        }
                        int time = timelineToMsec(maxX);
                        if (curText.gVideoEndTime > time) {
                            curText.gVideoEndTime = time;
                        }

                        dxTime = (int) (curText.gVideoEndTime - curText.gVideoStartTime);

                        // Starts or stops continuous auto-scrolling when the finger sits at a
                        // screen edge. That scrolling then extends the end through
                        // moveRightRefreshUI.
                        rightThumbMoveLogic(tmpx);
                    }
                    //通知父布局哪个滑块被拖动
                    if (mTimeListener != null) {
                        // The listener receives 0 for the left thumb and 1 for the right thumb,
                        // together with the edited text.
                        mTimeListener.onTouchThumbMv(pressedThumb == Thumb.LEFT ? 0 : 1, curText);
                    }
                    //若按下的是时间轴直接移动时间轴坐标
                } else if (state == Mode.TOUCH || state == Mode.CLICK) {
                    // Scrolling the timeline drops the selection. Dragging right (positive disx)
                    // moves toward earlier times. The result is clamped to 0..maxX.
                    curText = null;
                    startTimeline -= disx;
                    if (startTimeline < 0) {
                        startTimeline = 0;
                    } else if (startTimeline > maxX) {
                        startTimeline = maxX;
                    }
                }
                //回调拖动完毕后，时间轴最新的坐标
                if (mTimeListener != null && state != Mode.SLIDE) {
                    // Reports the playhead position and the text under it on every scroll step,
                    // but not during thumb drags.
                    int gvideo_time = timelineToMsec(startTimeline);
                    mvText = findText(gvideo_time);
                    mTimeListener.onTimeline(getTimeline());
                    mTimeListener.onCallback(mvText);
                }
                invalidate();
                // lastx is updated only after a move has been handled, so the next delta is
                // measured from here.
                lastx = tmpx;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Any right-edge auto-scroll ends when the finger lifts.
                stopRightThumbMoveParam();

                //当手指按下的滑块，并滑块被显示的情况下
                if (state == Mode.SLIDE && curText != null && mTimeListener != null) {
                    isTouching = false;
                    mTimeListener.onTouchThumbUp(pressedThumb == Thumb.LEFT ? 0 : 1, curText);

                    state = Mode.TOUCH;
                    // Divider bitmap width in px, with 10 used when there is no image. Half of it
                    // is added when snapping the right edge.
                    int w = 10;
                    if (timelineDividerImage != null) {
                        w = timelineDividerImage.getWidth();
                    }
                    if (pressedThumb == Thumb.LEFT) {
                        // Left snap: for each divider time in intArray within 200 ms of startTime
                        // * 1000 on either side, the whole span shifts onto it and the phone
                        // vibrates for 300 ms. Example: startTime 2.9 and divider 3000 differ by
                        // 100, so both ends move +100 ms. The loop keeps going with the updated
                        // startTime.
                        for (int i = 0; i < intArray.size(); i++) {
                            if (curText != null) {
                                if ((curText.startTime * 1000 < intArray.valueAt(i)
                                        && intArray.valueAt(i) - curText.startTime * 1000 < 200)
                                        || (curText.startTime * 1000 > intArray.valueAt(i)
                                        && curText.startTime * 1000 - intArray.valueAt(i) < 200)) {
                                    curText.gVideoStartTime = (int) (curText.gVideoStartTime
                                            + intArray.valueAt(i) - curText.startTime * 1000);
                                    curText.gVideoEndTime = (int) (curText.gVideoEndTime
                                            + intArray.valueAt(i) - curText.startTime * 1000);
                                    curText.startTime = (float) curText.gVideoStartTime / 1000;
                                    curText.endTime = (float) curText.gVideoEndTime / 1000;
                                    // The view is nudged 50 px before the new playhead time is
                                    // reported, in seconds.
                                    startTimeline += 50;
                                    if (mTimeListener != null) {
                                        mTimeListener.onTouchTimelineUp(true, timelineToMsec(startTimeline) / 1000f);
                                    }
                                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);

                                }

                            }
                        }
                    } else if (pressedThumb == Thumb.RIGHT) {
                        // Right snap: an end before a divider snaps forward when less than 200 ms
                        // short. An end after a divider snaps back when less than 400 ms past it.
                        // Both cases add timelineToMsec(w / 2) so the end lands at the divider's
                        // centre.
                        for (int i = 0; i < intArray.size(); i++) {
                            try {
                                //吸附
                                if (curText.endTime * 1000 < intArray.valueAt(i)
                                        && intArray.valueAt(i) - curText.endTime * 1000 < 200) {

                                    // Example: endTime 4.85, divider 5000 and timelineToMsec(5) =
                                    // 50 give gVideoEndTime + 150 + 50.
                                    curText.gVideoEndTime = (int) (curText.gVideoEndTime + intArray.valueAt(i) - curText.endTime * 1000 + timelineToMsec(w / 2));
                                    curText.endTime = (float) curText.gVideoEndTime / 1000;
                                    startTimeline -= 50;
                                    if (mTimeListener != null) {
                                        mTimeListener.onTouchTimelineUp(true, timelineToMsec(startTimeline) / 1000f);
                                    }
                                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);

                                } else if (curText.endTime * 1000 > intArray.valueAt(i)
                                        && curText.endTime * 1000 - intArray.valueAt(i) < 400) {
                                    curText.gVideoEndTime = (int) (curText.gVideoEndTime + intArray.valueAt(i) - curText.endTime * 1000 + timelineToMsec(w / 2));
                                    curText.endTime = (float) curText.gVideoEndTime / 1000;
                                    startTimeline -= 50;
                                    if (mTimeListener != null) {
                                        mTimeListener.onTouchTimelineUp(true, timelineToMsec(startTimeline) / 1000f);
                                    }
                                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                                }
                            } catch (Exception e) {
                                // A failure on one divider is printed and the loop moves on to the
                                // next divider.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Not a thumb release. Thumb and mode are reset, and the gesture either
                    // becomes an inertia scroll or selects the text at the playhead.
                    lastx = 0;
                    float cur = event.getX();
                    float clic = cur - clickx;
                    pressedThumb = null;
                    state = Mode.TOUCH;
                    boolean isClick = false;
                    int cur_time = 0;
                    //判断是否有惯性滑动
                    if (isNeedFastScroll()) {
                        // With inertia, cur_time is still 0 when reported. The final position
                        // arrives later through refreshUI.
                        initInertiaOnUpHandler();
                        if (mTimeListener != null) {
                            mTimeListener.onTouchTimelineUp(isClick, cur_time / 1000f);
                        }
                    } else {
                        // The text under the playhead becomes the selection, or null when there is
                        // none.
                        cur_time = timelineToMsec(startTimeline);
                        curText = findText(cur_time);
                        //回调告诉父布局，touch事件以及时间轴上视频的状态
                        if (mTimeListener != null) {
                            isTouching = false;
                            mTimeListener.onTouchTimelineUp(isClick, cur_time / 1000f);
                        }
                    }
                }
                invalidate();
                mvText = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;
        }

        return true;
    }

    public boolean isShowThumb() {
        return isShowThumb;
    }

    public void setShowThumb(boolean showThumb) {
        this.isShowThumb = showThumb;
        // Redraws so the thumbs appear or disappear at once.
        invalidate();
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean value) {
        // No redraw here. The new value applies on the next draw or touch.
        isLock = value;
    }

    /**
     * Draws, in order: thumbnail strip and dividers, text bars, the axis (except during SLIDE),
     * then the selection border and thumbs.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mMediaDB == null) {
            return;
        }
        // A zero maxX or momentWidth means nothing is laid out yet, and momentWidth is a divisor
        // further down.
        if (maxX == 0) {
            return;
        }

        if (momentWidth == 0) {
            return;
        }
        int[] v = calStartEnd(startTimeline);

        setPaint(5);
        // minx is the screen x of the first visible thumbnail column. maxx is the screen x of the
        // timeline end.
        float minx = -startTimeline + centerX + v[0] * FRAME_WIDTH;
        float maxx = -startTimeline + centerX + maxX;

        //绘制缩略图，不足一个缩略图宽度的部分裁剪后绘制
        if (seekBitmapList != null && seekBitmapList.size() > 0) {
            // Example: x_size 530 and momentWidth 100 give count 5 (6 if maxX_remainder > 0) and a
            // 30 px remainder. The tiles are taken from the end of seekBitmapList.
            int x_size = Math.round(maxx - minx - maxX_remainder);
            int count = x_size / momentWidth;
            if (maxX_remainder > 0) {
                count = count + 1;
            }

            float x_size_remainder = x_size % momentWidth;
            //count为需要绘制的缩略图数量

            int start = seekBitmapList.size() - count;

            // If the count comes out as 0 or less, nothing past the list can be drawn, so the
            // whole draw stops here, text bars included.
            if (start >= seekBitmapList.size()) {
                return;
            }

            float start_left = 0;
            //存在不足一个缩略图宽度的部分时，裁剪绘制
            int lastC = Math.round(x_size_remainder);
            // The tile before start is cropped to lastC px and drawn at minx. Every full tile is
            // then shifted right by lastC.
            if (lastC > 0) {
                start -= 1;
                start_left = minx;
                if (start < 0) {
                    start = 0;
                }
                Bitmap bmp = seekBitmapList.get(start);
                if (bmp != null) {
                    Bitmap last_ = getTimeLineLastBitmap(bmp, lastC);
                    if (last_ != null) {
                        canvas.drawBitmap(last_, start_left, top_offset + 0, null);
                    }
                }
                // Restores start after the cropped tile, so the loop draws only full tiles.
                start += 1;
            }

            if (start < 0) {
                start = 0;
            }

            // getLastIndex limits the loop to the tiles that fall between minx and maxx.
            int end = getLastIndex(minx, maxx, start);

            for (int index = start; index < end; index++) {
                int in = index - start;
                start_left = 0;
                Bitmap bitmap = seekBitmapList.get(index);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, start_left + lastC + minx + momentWidth * in, top_offset + 0,
                            null);
                }
                // intArray maps a tile index to a divider time in ms. Divider positions inside a
                // tile come from time % 1000. This branch draws the divider of the tile before
                // start, msecToTimeline(1000 - t) left of the first full tile.
                if (start > 0 && intArray.indexOfKey(start - 1) >= 0 && timelineDividerNew != null && !timelineDividerNew.isRecycled()) {

                    int time = intArray.valueAt(intArray.indexOfKey(start - 1));
                    int t = time % 1000;
                    getTimelineDividerNew();
                    canvas.drawBitmap(timelineDividerNew,
                            start_left + lastC + minx - msecToTimeline(1000 - t), top_offset + 0, null);
                }

                // Example: divider time 4250 gives t 250, drawn msecToTimeline(250) px right of
                // that tile's left edge, and only if it begins before maxx - 1.
                if (intArray.indexOfKey(index) >= 0 && timelineDividerNew != null && !timelineDividerNew.isRecycled()) {

                    int time = intArray.valueAt(intArray.indexOfKey(index));
                    int t = time % 1000;
                    float draw_x_left = start_left + lastC + minx + momentWidth * in + msecToTimeline(t);
                    if (draw_x_left < (maxx - 1)) {
                        getTimelineDividerNew();
                        canvas.drawBitmap(
                                timelineDividerNew,
                                draw_x_left, top_offset + 0, null);
                    }
                }

            }
        }

        // These stay 0 unless the selected text is reached in the loop below, and the border is
        // drawn from them.
        float line_startx = 0f;
        float line_stopx = 0f;
        //绘制文字在时间轴上的区间
        if (mMediaDB != null) {
            List<TextEntity> list = mMediaDB.getTotalTextList();

            float startx;
            float stopx;

            for (int index = 0; index < list.size(); index++) {
                TextEntity text = list.get(index);
                // Speech-to-text items never get a bar.
                if (text != null && text.isStt()) {
                    continue;
                }

                // A text with no dynamic effect and no cover or mark flag passes the dynamic check
                // only when its fxDynalTextEntity is set.
                if (this.textTimeLineType == TEXT_TYPE_DYNALMIC) {

                    if (text.fxDynalTextEntity != null && !text.isCoverText && !text.isMarkText) {

                    } else {
                        continue;
                    }
                } else if (this.textTimeLineType == TEXT_TYPE_STATIC) {
                    if (text.fxDynalTextEntity != null || text.isCoverText || text.isMarkText) {
                        continue;
                    }
                }
                //初始Left坐标，开始时间转成像素距离  centerX - leftBorder = startTimeline
                startx = -startTimeline * 1.0f + centerX +
                        (int) ((text.gVideoStartTime * FRAME_WIDTH * 1.0f) / msec_frame);
                //初始Stop坐标，开始时间转成像素距离 + （gVideoEndTime-gVideoStartTime转成像素距离）
                stopx = (int) (((text.gVideoEndTime - text.gVideoStartTime) * 1.0f * FRAME_WIDTH) /
                        msec_frame) + startx;
                // Example: gVideoStartTime 2500, FRAME_WIDTH 100, msec_frame 1000 gives 250 px.
                // With startTimeline 400 and centerX 540, startx is 390. The loop stops at the
                // first item that starts past the timeline end.
                if (startx > maxx) {
                    break;
                }
                // A bar running past maxx is cut there, and the shortened end is written back into
                // the item's gVideoEndTime.
                if (stopx > maxx) {
                    stopx = maxx;
                    text.gVideoEndTime = (int) ((stopx - startx) * msec_frame / FRAME_WIDTH) + text.gVideoStartTime;
                }

                //选中的文字在时间轴上用不同的画笔标识
                if (curText != null && text.equals(curText)) {
                    // The selection border below is drawn with the selected text's span.
                    line_startx = startx;
                    line_stopx = stopx;
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                // Paint 4 marks the selected text and paint 0 marks the others. Each bar runs from
                // top_offset to mHeight.
                canvas.drawRect(startx, top_offset + 0, stopx, mHeight, mPaint);
            }
        }
        //再次拖拽的时候不显示用来定位的坐标系
        if (state != Mode.SLIDE ) {
            // The centre axis and its triangle are hidden while a thumb is dragged.
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, axisRect, null);
            canvas.drawBitmap(axisTriangleBitmap, null, axisTriangleRect, null);
        }
        //状态位点击或拖动状态，并且当前选中文字时才画出边框以及左右滑块
        if (!isLock && isShowThumb && curText != null && !isDragSelect &&
                (state == Mode.CLICK || state == Mode.SLIDE || state == Mode.TOUCH)) {
            //Note: x坐标为转换成像素密度的毫秒
            mPaint.setColor(lineColor);
            //上边框
            canvas.drawRect(line_startx, top_offset + 0, line_stopx, top_offset + 0 + 1, mPaint);
            //下边框
            canvas.drawRect(line_startx, mHeight - 1, line_stopx, mHeight, mPaint);

            //转成像素密度的毫秒  centerX - leftBorder = startTimeline
            float startx = -startTimeline * 1.0f + centerX +
                    (int) ((curText.gVideoStartTime * FRAME_WIDTH * 1.0f) / msec_frame);
            // Thumb positions are recomputed from curText and clamped so the right one is not past
            // maxx and the left one is not past the right.
            float stopx = (int) (((curText.gVideoEndTime - curText.gVideoStartTime) * 1.0f * FRAME_WIDTH) /
                    msec_frame) + startx;
            if (stopx > maxx) {
                stopx = maxx;
            }
            if (startx > stopx) {
                startx = stopx;
            }


            // The pressed thumb is drawn last with the highlight flag, so it sits on top.
            if (state == Mode.SLIDE && pressedThumb == Thumb.LEFT) {
                drawThumb(stopx, false, canvas, Thumb.RIGHT);
                drawThumb(startx, true, canvas, Thumb.LEFT);
            } else if (state == Mode.SLIDE && pressedThumb == Thumb.RIGHT) {
                drawThumb(startx, false, canvas, Thumb.LEFT);
                drawThumb(stopx, true, canvas, Thumb.RIGHT);
            } else {
                // Without a drag, the thumb drawn last sits on top. That is the right thumb when
                // startx lies in the left sixth of the view, matching evalPressedThumb's priority
                // there.
                if (startx <= mWidth / 6) {
                    //左边滑块
                    drawThumb(startx, false, canvas, Thumb.LEFT);
                    //右边滑块
                    drawThumb(stopx, false, canvas, Thumb.RIGHT);
                } else {
                    //右边滑块
                    drawThumb(stopx, false, canvas, Thumb.RIGHT);
                    //左边滑块
                    drawThumb(startx, false, canvas, Thumb.LEFT);
                }
            }
        }
    }

    //清除选中的文字并刷新
    @Override
    public void invalidateLight() {
        // Drops the selection so the next draw has no border or thumbs.
        curText = null;
        invalidate();
    }

    /**
     * 获取当前位置的文字数量
     */
    public int findTextEntityCount(int gVideoTime) {
        // Returns 0 when there is no database or text list. Otherwise TextManagerKt does the count
        // for this time in ms.
        if (mMediaDB == null) {
            return 0;
        }
        if (mMediaDB.getTotalTextList() == null) {
            return 0;
        }

        return TextManagerKt.getTextCount(mMediaDB, gVideoTime);
    }

    /**
     * 设置当前所选中的文字
     */
    public void setCurTextEntity(TextEntity text) {

        // Speech-to-text items cannot be selected here, and the previous selection is kept. A
        // valid call resets the mode to TOUCH.
        if (text != null && text.isStt()) {
            return;
        }

        curText = text;
        state = Mode.TOUCH;
        invalidate();
    }

    /**
     * 寻找当前文字数据
     */
    public TextEntity findText(int gVideoTime) {
        // Same as the two-argument form with false.
        return findText(gVideoTime, false);
    }

    public TextEntity findText(int gVideoTime, boolean isClickSttText) {

        // Converts the ms time to seconds and compares it with each item's startTime and endTime
        // over the half-open range [start, end). Dynamic, cover, mark and speech-to-text items are
        // skipped. On overlap, the highest sort wins, and on a tie the earlier list entry wins.
        if (mMediaDB == null) {
            return null;
        }

        TextEntity resText = null;
        //多重叠加字幕时，选择sort最大的字幕
        float time = ((float) gVideoTime) / 1000;


        List<TextEntity> list = mMediaDB.getTotalTextList();
        for (int i = 0; i < list.size(); i++) {
            TextEntity textEntity = list.get(i);
            if (textEntity.fxDynalTextEntity != null ||
                    textEntity.isCoverText ||
                    textEntity.isMarkText || textEntity.isStt()) {
                continue;

            }

            if (time >= textEntity.startTime && time < textEntity.endTime) {

                // Example: at 2.5 s, A [2, 3) with sort 1 and B [2.4, 4) with sort 3 both match,
                // so B is returned.
                if (resText != null) {
                    if (textEntity.sort > resText.sort) {
                        resText = textEntity;
                    }
                } else {
                    resText = textEntity;
                }

            }

        }


        return resText;
    }

    /**
     * Returns null without a database. Otherwise TextManagerKt looks the text up by id.
     */
    public TextEntity findTextById(int id) {
        if (mMediaDB == null) {
            return null;
        }

        return TextManagerKt.getTextById(mMediaDB, id);
    }

    public TextEntity findTextCell(int gVideoTime) {
        return findTextCell(gVideoTime, false);
    }

    /**
     * Uses the same filters and the same highest-sort choice as findText, and returns null when
     * nothing covers the time.
     */
    public TextEntity findTextCell(int gVideoTime, boolean isClickSttText) {

        if (mMediaDB == null) {
            return null;
        }

        TextEntity resText = null;
        //多重叠加字幕时，选择sort最大的字幕
        float time = ((float) gVideoTime) / 1000;


        List<TextEntity> list = mMediaDB.getTotalTextList();
        for (int i = 0; i < list.size(); i++) {
            TextEntity textEntity = list.get(i);
            if (textEntity.fxDynalTextEntity != null ||
                    textEntity.isCoverText ||
                    textEntity.isMarkText || textEntity.isStt()) {
                continue;

            }
            if (time >= textEntity.startTime && time < textEntity.endTime) {

                if (resText != null) {
                    if (textEntity.sort > resText.sort) {
                        resText = textEntity;
                    }
                } else {
                    resText = textEntity;
                }

            }


        }


        return resText;
    }

    /**
     * 添加一个文字数据到当前时间轴
     */
    public boolean addTextEntity(TextEntity e) {

        // Millisecond times are derived from the second fields by truncation, so 1.2345 s gives
        // 1234. The entity becomes the selection and the method always returns true. A bar appears
        // only if the database list contains it.
        e.gVideoStartTime = (int) (e.startTime * 1000);
        e.gVideoEndTime = (int) (e.endTime * 1000);

        curText = e;

        invalidate();
        return true;
    }


    /**
     * 定位当前时间
     */
    public void seekRenderTime(int gVideoTime, boolean isNeedCallBack) {

        // Ignored while the user is touching, so playback updates do not fight a drag.
        if (isTouching) {
            return;
        }
        // Example: 2500 ms with msec_frame 1000 and FRAME_WIDTH 100 puts the playhead at 250 px.
        startTimeline = (int) (((gVideoTime) * 1.0f / msec_frame) * FRAME_WIDTH);
        invalidate();
        if (!isNeedCallBack) {
            return;
        }

        // With isNeedCallBack, the listener gets the float timeline position and the text at that
        // time, even when there is none.
        if (mTimeListener != null) {
            TextEntity mvText = findText(gVideoTime);
            mTimeListener.onTimeline(getTimelineF());
            mTimeListener.onCallback(mvText);
        }
    }

    /**
     * 添加时间轴回调
     */
    public void setOnTimelineListener(OnTimelineListener l) {
        // Only one listener is kept; a new one replaces the old.
        mTimeListener = l;
    }

    /**
     * 监听滑块的不同状态
     */
    public interface OnTimelineListener {
        /**
         * For thumb events, which is 0 for the left thumb and 1 for the right. onTouchTimelineUp
         * receives the time in seconds.
         */
        void onTimeline(float timeline);

        void onTouchTimeline(TextTimelineViewNew timeline);//当触摸了时间轴时

        void onTouchTimelineUp(boolean isclick, float timeline);

        void onTouchThumbMv(int which, TextEntity textEntity);

        void onTouchThumbUp(int which, TextEntity textEntity);

        void onCallback(TextEntity e);
    }

    /**
     * 手指按下时，手指在滑块上的位置
     *
     * @param touchX 手指按下的x坐标
     * @return 按下的滑块，未按下滑块时为null
     */
    @Override
    protected Thumb evalPressedThumb(float touchX) {
        // Each edge has a hit zone of touchThumbWidth on both sides. When the zones overlap on a
        // short span, touches in the left sixth of the view or at or after stopx try the right
        // thumb first. That right-first check also needs touchX > startx.
        Thumb result = null;

        float startx = -startTimeline * 1.0f + centerX + (int) ((curText.gVideoStartTime * FRAME_WIDTH * 1.0f) / msec_frame);
        float stopx = (int) (((curText.gVideoEndTime - curText.gVideoStartTime) * 1.0f * FRAME_WIDTH) /
                msec_frame) + startx;

        //当手指的坐标在屏幕左边的1/6之内或在右边滑块之后时，优先判断右边滑块
        if (touchX <= mWidth / 6 || touchX >= stopx) {
            // Example: startx 300, stopx 320, touchThumbWidth 30, mWidth 1080. A touch at 325
            // gives RIGHT, while 310 is past 180 and before stopx, so it gives LEFT.
            if (touchX > startx && touchX > stopx - touchThumbWidth && touchX < stopx + touchThumbWidth) {
                result = Thumb.RIGHT;
            } else if (touchX > startx - touchThumbWidth && touchX < startx + touchThumbWidth) {
                result = Thumb.LEFT;
            }
        } else {
            if (touchX > startx - touchThumbWidth && touchX < startx + touchThumbWidth) {
                result = Thumb.LEFT;
            } else if (touchX > stopx - touchThumbWidth && touchX < stopx + touchThumbWidth) {
                result = Thumb.RIGHT;
            }
        }
        return result;
    }

    @Override
    protected void refreshUI(boolean isStopInertia) {
        // Reports the playhead time and the text under it. When isStopInertia is set, touching
        // ends. If inertia was also running, that text becomes the selection and a touch-up at
        // that time is reported.
        if (mTimeListener != null) {

            int gVideoTime = timelineToMsec(startTimeline);
            TextEntity mvText = findText(gVideoTime);

            mTimeListener.onTimeline(getTimeline());
            mTimeListener.onCallback(mvText);

            if (isStopInertia) {
                isTouching = false;
            }
            EdLog.i(TAG, "TextTimelineViewNew.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isStopInertia);
            if (isDoingInertiaMoving && isStopInertia) {
                curText = mvText;
                mTimeListener.onTouchTimelineUp(false, gVideoTime / 1000f);
            }
        }
    }

    /**
     * 滑块移动逻辑
     *
     * @param tmpx  当前手指在滑块上的坐标
     */
    private void rightThumbMoveLogic(float tmpx) {
        //判断当前手指是否在屏幕的最右边
        if (tmpx >= (dm.widthPixels - rightErrorValue) && disx <= 10) {
            // A finger within rightErrorValue of the right edge that is not moving left by more
            // than 10 px starts auto-scrolling right. The mirror case at the left edge scrolls
            // left, and any other position stops it.
            isThumbMoveRight = true;
            rightThumbMoveHandler();
            //当前手指在屏幕最左边
        } else if (tmpx < rightErrorValue && disx >= -10) {
            isThumbMoveRight = false;
            rightThumbMoveHandler();
        } else if (tmpx < (dm.widthPixels - rightErrorValue) || tmpx > rightErrorValue) {
            stopRightThumbMoveParam();
        }
    }


    /**
     * 控制滑块时刷新UI
     *
     * @param moveSpeed 当前滑块迭代的间距
     */
    @Override
    protected void moveRightRefreshUI(int moveSpeed) {
        // One auto-scroll step. The view moves by moveSpeed px, clamped to 0..maxX, and
        // auto-scrolling stops at maxX.
        startTimeline += moveSpeed;
        if (startTimeline < 0) {
            startTimeline = 0;
        } else if (startTimeline > maxX) {
            startTimeline = maxX;
            //到达最右边时停止迭代
            stopRightThumbMoveParam();
        }

        // The step is done even when curText is null. The text edit below then just returns.
        int timeMove = timelineToMsec(moveSpeed);//当前滑动的距离转换为视频长度

        if (curText == null) {
            return;
        }

        // The end moves by the same time as the view, so the right thumb stays under the finger.
        // It stops once the span hits CLIP_MIN_MSEC and is capped at the time for maxX.
        curText.gVideoEndTime = curText.gVideoEndTime + timeMove;
        if (curText.gVideoEndTime < curText.gVideoStartTime + CLIP_MIN_MSEC) {
            curText.gVideoEndTime = curText.gVideoStartTime + CLIP_MIN_MSEC;
            //到达最小长度时停止迭代
            stopRightThumbMoveParam();
        }
        int time = timelineToMsec(maxX);
        if (curText.gVideoEndTime > time) {
            curText.gVideoEndTime = time;
        }

        // Keeps dxTime in step with the new length, and the listener is told the right thumb
        // moved.
        dxTime = (int) (curText.gVideoEndTime - curText.gVideoStartTime);

        if (mTimeListener != null) {
            mTimeListener.onTouchThumbMv(1, curText);
        }
    }

    /**
     * 停止滑块的所有操作
     */
    private void stopRightThumbMoveParam() {
        // Only raises isStopMoveHandler. It is called on release, at the scroll and length limits,
        // and when the finger leaves the edge zones.
        isStopMoveHandler = true;
    }
}
