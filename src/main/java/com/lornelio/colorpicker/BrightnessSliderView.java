package com.lornelio.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal slider for the brightness (HSV value) of the colour of the {@link ColorObservable}
 * it is bound to: black at the left, the full-brightness colour at the right. A colour coming
 * from the bound source moves the slider to that colour's brightness; a drag changes only the
 * brightness. Either way the resulting colour goes to this view's own observers.
 */
public class BrightnessSliderView extends View implements ColorObservable, Updatable {

    private final ThrottledTouchEventHandler handler = new ThrottledTouchEventHandler(this);
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float knobRadius;

    private final ColorObserver sourceObserver = new ColorObserver() {
        @Override
        public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
            setBaseColor(color, fromUser, shouldPropagate);
        }
    };
    private ColorObservable source;
    // hue and saturation from the source, value from this slider
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private int currentColor = Color.WHITE;

    public BrightnessSliderView(Context context) {
        this(context, null);
    }

    public BrightnessSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        knobRadius = Constants.SELECTOR_RADIUS_DP * 0.5f * getResources().getDisplayMetrics().density;
        knobPaint.setStyle(Paint.Style.STROKE);
        knobPaint.setStrokeWidth(knobRadius * 0.3f);
        knobPaint.setColor(Color.WHITE);
    }

    /**
     * Follows the colour of the given source from now on, starting with its current colour.
     */
    public void bind(ColorObservable observable) {
        if (source != null) {
            source.unsubscribe(sourceObserver);
        }
        source = observable;
        if (observable != null) {
            observable.subscribe(sourceObserver);
            setBaseColor(observable.getColor(), false, true);
        }
    }

    @Override
    public int getColor() {
        return currentColor;
    }

    @Override
    public void subscribe(ColorObserver colorObserver) {
        if (colorObserver != null && !observers.contains(colorObserver)) {
            observers.add(colorObserver);
        }
    }

    @Override
    public void unsubscribe(ColorObserver colorObserver) {
        observers.remove(colorObserver);
    }

    private void setBaseColor(int color, boolean fromUser, boolean shouldPropagate) {
        Color.colorToHSV(color, hsv);
        // The source's colour is given out unchanged, so a typed or picked colour comes back exact.
        currentColor = color;
        updateShader();
        invalidate();
        if (shouldPropagate) {
            emit(fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float barHeight = Math.max(1f, Math.min(h - getPaddingTop() - getPaddingBottom(), knobRadius * 1.2f));
        float centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) * 0.5f;
        barRect.set(getPaddingLeft() + knobRadius, centerY - barHeight * 0.5f,
                w - getPaddingRight() - knobRadius, centerY + barHeight * 0.5f);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barRect.width() <= 0f) {
            return;
        }
        float corner = barRect.height() * 0.5f;
        canvas.drawRoundRect(barRect, corner, corner, barPaint);
        float x = barRect.left + barRect.width() * hsv[2];
        canvas.drawCircle(x, barRect.centerY(), knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                handler.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The last position always counts, even inside the throttle interval.
                update(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void update(MotionEvent event) {
        if (barRect.width() <= 0f) {
            return;
        }
        float value = (event.getX() - barRect.left) / barRect.width();
        hsv[2] = Math.max(0f, Math.min(1f, value));
        currentColor = Color.HSVToColor(Color.alpha(currentColor), hsv);
        if (source instanceof ColorWheelView) {
            // Keeps the wheel's brightness in step, so its next drag does not undo this one.
            ((ColorWheelView) source).setValue(hsv[2]);
        }
        invalidate();
        emit(true);
    }

    private void emit(boolean fromUser) {
        for (ColorObserver observer : new ArrayList<>(observers)) {
            observer.onColor(currentColor, fromUser, true);
        }
    }

    private void updateShader() {
        if (barRect.width() <= 0f) {
            return;
        }
        int bright = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        barPaint.setShader(new LinearGradient(barRect.left, 0f, barRect.right, 0f,
                Color.BLACK, bright, Shader.TileMode.CLAMP));
    }
}
