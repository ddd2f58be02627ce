/*
 * Moves the view itself along a quadratic Bézier curve from a start point to an end point, looping
 * until stopped. The control point sits midway between the ends and 100 dp above them, which makes
 * an arch. Callers must set both positions before startBeizerAnimation, or that call returns
 * without animating. The image comes from the biv_image_res styled attribute and is set as the
 * background.
 */
package com.beldarex.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;

/**
 * 贝塞尔图片显示, 采用贝塞尔曲线
 *
 */

public class BezierImageView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {
    private final Drawable mDrawable;
    protected Context mContext;
    protected Point startPosition, endPosition;
    protected Paint mPaint;
    private ValueAnimator anim;

    public BezierImageView(Context context) {
        this(context, null);
    }

    public BezierImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        this.mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true); //抗锯齿

        // The TypedArray is recycled right after the drawable is read. setBackground exists only
        // from Jelly Bean, so older versions use setBackgroundDrawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BezierImageView, defStyleAttr, 0);
        mDrawable = typedArray.getDrawable(R.styleable.BezierImageView_biv_image_res);
        typedArray.recycle();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mDrawable);
        } else {
            setBackgroundDrawable(mDrawable);
        }
    }

    public void setStartPosition(Point startP) {
        // Mutates the caller's Point, shifting it up 10 px; passing the same object twice shifts
        // it 20 px.
        startP.y -= 10;
        startPosition = startP;
    }

    public void setEndPosition(Point endP) {
        endPosition = endP;
    }

    public void startBeizerAnimation(int duration) {
        if (startPosition == null || endPosition == null) {
            return;
        }

        int x = (startPosition.x + endPosition.x) / 2;
        // For example, with start (0,400), end (200,400) and 100 dp converting to 300 px, the
        // control point is (100,100).
        int y = (startPosition.y + endPosition.y) / 2 - DensityTools.dp2px(mContext, 100.0f);

        Point controllP = new Point(x, y);

        BezierEvaluator beizerEvaluator = new BezierEvaluator(controllP);

        // Any running animator is cancelled first, so two animators never move the view at once.
        stopAnimation();

        anim = ValueAnimator.ofObject(beizerEvaluator, startPosition, endPosition);
        anim.addUpdateListener(this);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // With RESTART the view jumps back to the start after each pass and runs until
        // stopAnimation or detach.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.start();
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Point p = (Point) animation.getAnimatedValue();
        // setX and setY place the view's top-left corner, so the curve traces that corner's path.
        this.setX(p.x);
        this.setY(p.y);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    // 停止动画
    public void stopAnimation() {
        if (anim != null) {
            // Listeners are removed before cancel so no final update moves the view after
            // stopping.
            anim.removeAllUpdateListeners();
            anim.cancel();
            anim = null;
        }
    }

    public static class BezierEvaluator implements TypeEvaluator<Point> {
        private Point controllPoint;

        public BezierEvaluator(Point controllP) {
            this.controllPoint = controllP;
        }

        @Override
        public Point evaluate(float t, Point startValue, Point endValue) {
            // Computes (1−t)²·P0 + 2t(1−t)·C + t²·P1 and truncates the result to int. Using the
            // points above at t=0.5: x = 0 + 50 + 50 = 100 and y = 100 + 50 + 100 = 250.
            int x = (int) ((1 - t) * (1 - t) * startValue.x + 2 * t * (1 - t) * controllPoint.x + t * t * endValue.x);
            int y = (int) ((1 - t) * (1 - t) * startValue.y + 2 * t * (1 - t) * controllPoint.y + t * t * endValue.y);

            return new Point(x, y);
        }
    }


}
