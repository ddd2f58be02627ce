package com.lornelio.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * HSV colour wheel: the angle picks the hue, the distance from the centre the saturation. Dragging
 * moves a {@link ColorWheelSelector} and tells the observers the new colour. The brightness is not
 * shown on the wheel; it is kept from the last {@link #setColor} (or from the bound slider) and
 * carried in every colour given out.
 */
public class ColorWheelView extends FrameLayout implements ColorObservable, Updatable {

    private final ColorWheelSelector selector;
    private final ThrottledTouchEventHandler handler = new ThrottledTouchEventHandler(this);
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float selectorRadiusPx;

    // hue (0..360, clockwise from the right), saturation (0..1), value (0..1)
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private int currentColor = Color.WHITE;
    private float centerX;
    private float centerY;
    private float radius;

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        selectorRadiusPx = Constants.SELECTOR_RADIUS_DP * getResources().getDisplayMetrics().density;
        selector = new ColorWheelSelector(context);
        selector.setSelectorRadiusPx(selectorRadiusPx);
        addView(selector, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the two sides.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = height;
        }
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + width * 0.5f;
        centerY = getPaddingTop() + height * 0.5f;
        // The selector is drawn around its point, so the rim stays one selector radius inside.
        radius = Math.max(0f, Math.min(width, height) * 0.5f - selectorRadiusPx);
        if (radius > 0f) {
            Shader hue = new SweepGradient(centerX, centerY, new int[]{Color.RED, Color.YELLOW,
                    Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null);
            Shader saturation = new RadialGradient(centerX, centerY, radius, Color.WHITE,
                    Color.TRANSPARENT, Shader.TileMode.CLAMP);
            wheelPaint.setShader(new ComposeShader(hue, saturation, PorterDuff.Mode.SRC_OVER));
        }
        updateSelector();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0f) {
            canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        }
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
        if (radius <= 0f) {
            return;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.hypot(dx, dy);
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = degrees < 0f ? degrees + 360f : degrees;
        // Touches outside the rim pick the rim colour.
        hsv[1] = Math.min(1f, distance / radius);
        currentColor = Color.HSVToColor(Color.alpha(currentColor), hsv);
        updateSelector();
        emit(currentColor, true);
    }

    /**
     * Shows the colour on the wheel and hands it, brightness included, to the observers.
     */
    public void setColor(int color, boolean fromUser) {
        Color.colorToHSV(color, hsv);
        currentColor = color;
        updateSelector();
        emit(currentColor, fromUser);
    }

    /**
     * Takes the brightness the bound slider chose, so later drags on the wheel keep it. No
     * observer is told: the slider already gave out the colour.
     */
    void setValue(float value) {
        hsv[2] = value;
        currentColor = Color.HSVToColor(Color.alpha(currentColor), hsv);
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

    private void emit(int color, boolean fromUser) {
        for (ColorObserver observer : new ArrayList<>(observers)) {
            observer.onColor(color, fromUser, true);
        }
    }

    private void updateSelector() {
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * radius;
        selector.setCurrentPoint(new PointF(centerX + (float) (distance * Math.cos(angle)),
                centerY + (float) (distance * Math.sin(angle))));
    }
}
