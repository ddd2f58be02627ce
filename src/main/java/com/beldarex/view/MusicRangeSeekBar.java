/*
 * A horizontal two-thumb range selector drawn on an ImageView. It keeps the lower and upper
 * selection as fractions 0..1 of the track, and maps them both to values between the absolute
 * minimum and maximum and to x pixels inside the padded track. A touch down picks the thumb under
 * the finger, moves drag it, and each step is reported to the registered listener; the setters and
 * state restore write the same normalized fields. onDraw paints the unselected track, the selected
 * span, an optional progress marker inside that span, then both thumbs. The NumberType taken from
 * the absolute minimum decides which boxed type comes back from normalizedToValue.
 */
package com.beldarex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lornelio.colorpicker.R;

import java.math.BigDecimal;

public class MusicRangeSeekBar<T extends Number> extends ImageView
{
    private final Paint paint = new Paint();

    /**
     * Decoding in field initializers works because getResources() is usable once the View super
     * constructor has run, before either constructor body.
     */
    private final Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mulitermusic_chooseright);

    private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mulitermusic_chooseright);

    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);

    private final float thumbWidth = this.thumbImage.getWidth();

    /**
     * The "half" width is 0.45 of the bitmap width; it serves as both the touch radius and the
     * offset that centers the bitmap on a thumb x.
     */
    private final float thumbHalfWidth = 0.45F * this.thumbWidth;

    private final float thumbHalfHeight = 0.45F * this.thumbImage.getHeight();
    private final float lineHeight = 0.35F * this.thumbHalfHeight;
    /**
     * The padding keeps a thumb at 0 or 1 inside the view. For example, a 40 px thumb gives half
     * width 18 and padding 23, so on a 300 px view the track runs from x=23 to x=277.
     */
    private final float padding = thumbHalfWidth + 5;

    private final T absoluteMinValue;

    private final T absoluteMaxValue;
    /**
     * Double copies of the absolute bounds, used in all the range arithmetic so that it does not
     * depend on T.
     */
    private final double absoluteMinValuePrim;
    private final double absoluteMaxValuePrim;
    private final NumberType numberType;

    /**
     * The setters keep this in [0, normalizedMaxValue]; setMinMaxValue and onRestoreInstanceState
     * write it without that clamp.
     */
    private double normalizedMinValue = 0.0D;

    private double normalizedMaxValue = 1.0D;

    /**
     * Null whenever no drag is in progress, which makes ACTION_MOVE a no-op.
     */
    private Thumb pressedThumb = null;

    private boolean notifyWhileDragging = false;
    /**
     * Fraction of the selected span where the marker bitmap is drawn; 0 or less hides it, and a
     * thumb press resets it to 0.
     */
    private float progress = 0.0F;

    private RectF axisRect = new RectF();
    private float axisWidth = 3.0F;

    /**
     * Thumb x positions are recomputed on every draw from the normalized values.
     */
    private float minScreenX = 0.0F;

    private float maxScreenX = 0.0F;
    private RectF rect = new RectF();

    /**
     * Taken from the display metrics in init(); it scales axisWidth, so the marker is 3 density
     * units wide.
     */
    private float density = 1.0F;

    /**
     * -1 means no thumb, 0 the lower and 1 the upper; this is the value passed to the listener.
     */
    private int selectThumb = -1;

    /**
     * Zero until the first draw, so pixel conversions made before then use a width of 0.
     */
    private int mWidth = 0;

    private int mHeight = 0;

    private boolean textTouch = false;

    private OnMusicRangeSeekBarChangeListener<T> listener = null;
    private OnMusicLeftRangeSeekBarChangeListener<T> leftlistener = null;

    /**
     * Layout-inflated constructor. Whatever T is declared as, it always stores Float values;
     * without attributes the range is 0..100.
     */
    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null == attrs) {
            this.absoluteMinValue = (T) new Float(0);
            this.absoluteMaxValue = (T) new Float(100);
            this.absoluteMinValuePrim = this.absoluteMinValue.doubleValue();
            this.absoluteMaxValuePrim = this.absoluteMaxValue.doubleValue();
            this.numberType = NumberType.fromNumber(this.absoluteMinValue);

            // The minimum is set first, while normalizedMaxValue is still 1, so the later maximum
            // is clamped to be at least the minimum. With range 0..100, starting 30 and 70 give
            // 0.3 and 0.7.
            setSelectedMinValue((T) new Float(0));
            setSelectedMaxValue((T) new Float(100));
        } else {
            TypedArray ta;
            // Every attribute is read before recycle(), because the TypedArray must not be used
            // after it.
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, 0, 0);
            this.absoluteMinValue = (T) new Float(ta.getFloat(R.styleable.RangeSeekBar_min, 0));
            this.absoluteMaxValue = (T) new Float(ta.getFloat(R.styleable.RangeSeekBar_max, 100));
            this.absoluteMinValuePrim = this.absoluteMinValue.doubleValue();
            this.absoluteMaxValuePrim = this.absoluteMaxValue.doubleValue();
            this.numberType = NumberType.fromNumber(this.absoluteMinValue);
            setSelectedMinValue((T) new Float(ta.getFloat(R.styleable.RangeSeekBar_startingMin, 0)));
            setSelectedMaxValue((T) new Float(ta.getFloat(R.styleable.RangeSeekBar_startingMax, 100)));
            ta.recycle();
        }
        init(context);
    }

    /**
     * Programmatic constructor. The double bounds are assigned before the setSelected calls
     * because those calls divide by them; a T class that NumberType does not list throws
     * IllegalArgumentException.
     */
    public MusicRangeSeekBar(T absoluteMinValue, T startingMinValue, T absoluteMaxValue, T startingMaxValue, Context context)
            throws IllegalArgumentException {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMinValuePrim = absoluteMinValue.doubleValue();
        this.absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        this.numberType = NumberType.fromNumber(absoluteMinValue);
        setSelectedMinValue(startingMinValue);
        setSelectedMaxValue(startingMaxValue);
        init(context);
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The view size and track geometry are read on the first draw and again whenever the
        // view size has changed.
        if (this.mWidth != getWidth() || this.mHeight != getHeight()) {
            this.mWidth = getWidth();
            this.mHeight = getHeight();
            // The track rect takes its vertical bounds from the view height and lineHeight. Its
            // horizontal bounds are reset on every draw below.
            this.rect = new RectF(this.padding, 0.6F * (this.mHeight - this.lineHeight), this.mWidth - this.padding, 0.46F * (this.mHeight + this.lineHeight));
            float minxaxis = 0.0F - this.axisWidth * this.density;

            // axisRect keeps these vertical bounds; its left and right are overwritten before each
            // marker draw.
            this.axisRect = new RectF(this.padding, 0.6F * (this.mHeight - this.lineHeight), minxaxis + this.axisWidth * this.density, 0.46F * (this.mHeight + this.lineHeight));
        }

        // The same rect is used for the full track and then narrowed to the selected span, so its
        // ends have to be restored here on every frame.
        this.rect.left = this.padding;
        this.rect.right = (this.mWidth - this.padding);

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(getResources().getColor(R.color.seekbar_noprogress_bg));
        canvas.drawRect(this.rect, this.paint);
        this.minScreenX = normalizedToScreen(this.normalizedMinValue);
        this.maxScreenX = (normalizedToScreen(this.normalizedMaxValue));
        this.rect.left = this.minScreenX;
        this.rect.right = this.maxScreenX;
        this.paint.setColor(getResources().getColor(R.color.seekbar_progress_bg));
        canvas.drawRect(this.rect, this.paint);

        if (this.progress > 0.0F) {
            // The marker's right edge sits at progress times the span. For example, thumbs at x=50
            // and x=250, progress 0.5 and density 2 give left = 50+100-6 = 144 and right = 150.
            this.axisRect.left = (this.minScreenX + this.progress * (this.maxScreenX - this.minScreenX) - this.axisWidth * this.density);

            this.axisRect.right = (this.axisRect.left + this.axisWidth * this.density);
            canvas.drawBitmap(this.axisBitmap, null, this.axisRect, null);
        }
        // The thumbs are drawn last so they cover both the track and the marker.
        drawThumb(this.minScreenX, Thumb.MIN.equals(this.pressedThumb), canvas);
        drawThumb(this.maxScreenX, Thumb.MAX.equals(this.pressedThumb), canvas);
    }

    public boolean isTextTouch() {
        return this.textTouch;
    }

    public void setTextTouch(boolean textTouch) {
        this.textTouch = textTouch;
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;
    }

    public boolean isNotifyWhileDragging() {
        return this.notifyWhileDragging;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public T getAbsoluteMinValue() {
        return this.absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return this.absoluteMaxValue;
    }

    /**
     * With a Float range of 0..100, a normalized value of 0.25 returns 25.0f.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(this.normalizedMinValue);
    }

    public void setSelectedMinValue(T value) {
        // An empty range pins the minimum to 0. Otherwise the converted value is clamped to [0,
        // current max].
        if (0.0D == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            setNormalizedMinValue(0.0D);
        } else {
            setNormalizedMinValue(valueToNormailzed(value));
        }
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(this.normalizedMaxValue);
    }

    public void setSelectedMaxValue(T value) {
        // An empty range pins the maximum to 1. Otherwise the converted value is clamped to
        // [current min, 1].
        if (0.0D == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            setNormalizedMaxValue(1.0D);
        } else {
            setNormalizedMaxValue(valueToNormailzed(value));
        }
    }


    public void setOnRangeSeekBarChangeListener(OnMusicRangeSeekBarChangeListener<T> musicRangeSeekBarChangeListener) {
        this.listener = musicRangeSeekBarChangeListener;
    }


    public void setOnLeftRangeSeekBarChangeListener(OnMusicLeftRangeSeekBarChangeListener<T> musicLeftRangeSeekBarChangeListener) {
        this.leftlistener = musicLeftRangeSeekBarChangeListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true so this view keeps receiving the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Stops parents from taking over the gesture until ACTION_UP or ACTION_CANCEL
                // gives it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.pressedThumb = evalPressedThumb(event.getX());
                this.selectThumb = -1;

                if (null != this.pressedThumb) {
                    this.progress = 0.0F;
                    if (Thumb.MIN.equals(this.pressedThumb))
                        this.selectThumb = 0;
                    else if (Thumb.MAX.equals(this.pressedThumb)) {
                        this.selectThumb = 1;
                    }
                }
                if (this.listener != null) {
                    // The listener is called even when the touch missed both thumbs, in which case
                    // selectThumb is -1.
                    this.listener.rangeSeekBarValuesChanged(this, this.selectThumb, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                }
                invalidate();
                break;


            // ACTION_UP falls through into the same handling as ACTION_CANCEL.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

                // selectThumb is left as it is here, so the release callback still reports which
                // thumb was dragged.
                this.pressedThumb = null;
                invalidate();

                if (this.listener != null) {
                    this.listener.rangeSeekBarValuesChanged(this, this.selectThumb, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;


            case MotionEvent.ACTION_MOVE:

                // Moves are ignored unless the down event hit a thumb. The x value is clamped to
                // the track, and then the setter clamps it against the other thumb so the two
                // never cross.
                if (this.pressedThumb != null) {
                    if (this.selectThumb == 0) {
                        setNormalizedMinValue(screenToNormalized(event.getX()));
                    } else if (this.selectThumb == 1) {
                        setNormalizedMaxValue(screenToNormalized(event.getX()));
                    }
                    if (this.listener != null) {
                        this.listener.rangeSeekBarValuesChanged(this, this.selectThumb, getSelectedMinValue(), getSelectedMaxValue(), event.getAction());
                    }
                }
                break;

        }
        return true;
    }

    /**
     * When the mode is MeasureSpec.UNSPECIFIED, width falls back to 200 px and height to the thumb
     * bitmap height. Otherwise height is capped by the spec.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        // The width is used directly for both EXACTLY and AT_MOST.
        if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(widthMeasureSpec)) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = this.thumbImage.getHeight();
        if (View.MeasureSpec.UNSPECIFIED != View.MeasureSpec.getMode(heightMeasureSpec)) {
            height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Only the two normalized fractions are saved; progress and the press state are not.
     */
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", this.normalizedMinValue);
        bundle.putDouble("MAX", this.normalizedMaxValue);
        return bundle;
    }

    protected void onRestoreInstanceState(Parcelable parcel) {
        // The cast assumes the parcel is the Bundle built by onSaveInstanceState. The values go in
        // unclamped and without invalidate().
        Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        this.normalizedMinValue = bundle.getDouble("MIN");
        this.normalizedMaxValue = bundle.getDouble("MAX");
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        Bitmap bitmap = pressed ? this.thumbPressedImage : this.thumbImage;
        // The bitmap's left edge sits at screenCoord minus 0.45 of its width, so the thumb x lies
        // 0.05 of a width left of the bitmap's center. Vertically the bitmap is centered on the
        // view.
        canvas.drawBitmap(bitmap, screenCoord - this.thumbHalfWidth, this.mHeight * 0.5F - this.thumbHalfHeight, this.paint);
    }

    /**
     * Returns null when the touch is on neither thumb. When both thumbs are in reach, a touch in
     * the right half of the view picks MIN, otherwise MAX.
     */
    private Thumb evalPressedThumb(float touchX) {
        Thumb result = null;
        boolean minThumbPressed = isInThumbRange(touchX, this.normalizedMinValue);
        boolean maxThumbPressed = isInThumbRange(touchX, this.normalizedMaxValue);
        if ((minThumbPressed) && (maxThumbPressed)) {
            // On a 300 px view, a touch at x=160 gives 0.53, which selects MIN.
            if (touchX / getWidth() > 0.5F) {
                result = Thumb.MIN;
            } else {
                result = Thumb.MAX;
            }
        } else if (minThumbPressed) {
            result = Thumb.MIN;
        } else if (maxThumbPressed) {
            result = Thumb.MAX;
        }
        return result;
    }

    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        boolean inRange = false;
        // Only the horizontal distance is tested; the touch y is ignored.
        if (Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= this.thumbHalfWidth) {
            inRange = true;
        }
        return inRange;
    }

    public void setNormalizedMinValue(double value) {
        // The value is first capped at the current max and then kept in [0,1]. For example, with
        // max 0.6, an input of 0.8 becomes 0.6 and -0.2 becomes 0.
        this.normalizedMinValue = Math.max(0.0D, Math.min(1.0D, Math.min(value, this.normalizedMaxValue)));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        // The value is first raised to the current min and then kept in [0,1]. For example, with
        // min 0.3, an input of 0.1 becomes 0.3 and 1.4 becomes 1.
        this.normalizedMaxValue = Math.max(0.0D, Math.min(1.0D, Math.max(value, this.normalizedMinValue)));
        invalidate();
    }

    public T normalizedToValue(double normalized) {
        // Linear interpolation, then a cast by NumberType. Integer types truncate: in range 0..10
        // as INTEGER, 0.37 gives 3.7 and returns 3.
        return (T) this.numberType.toNumber(this.absoluteMinValuePrim + normalized * (this.absoluteMaxValuePrim - this.absoluteMinValuePrim));
    }

    public double valueToNormailzed(T value) {
        Number normalized;
        if (0.0D == this.absoluteMaxValuePrim - this.absoluteMinValuePrim) {
            normalized = Double.valueOf(0.0D);
        } else {
            // Values outside the absolute range give fractions outside [0,1]; the setters clamp
            // them afterwards. For example, 25 in 0..100 gives 0.25.
            normalized = Double.valueOf((value.doubleValue() - this.absoluteMinValuePrim) / (this.absoluteMaxValuePrim - this.absoluteMinValuePrim));
        }
        return normalized.doubleValue();
    }

    public float normalizedToScreen(double normalizedCoord) {
        // With padding 23 and width 300, a value of 0.5 maps to 23 + 0.5*254 = 150.
        return (float) (this.padding + normalizedCoord * (this.mWidth - 2.0F * this.padding));
    }

    public double screenToNormalized(float screenCoord) {
        double d = 0.0D;
        // A track width of zero or less, including before the first draw, returns 0 so nothing is
        // divided by zero.
        if (this.mWidth <= 2.0F * this.padding) {
            d = 0.0D;
        } else {
            d = (screenCoord - this.padding) / (this.mWidth - 2.0F * this.padding);
            // Touches beyond either end are clamped; x=290 on the 300 px example gives 1.
            d = Math.min(1.0D, Math.max(0.0D, d));
        }
        return d;
    }

    /**
     * Values are stored as given, so callers keep 0 <= min <= max <= 1. The action passed is
     * MotionEvent.ACTION_CANCEL.
     */
    public void setMinMaxValue(double min, double max) {
        this.normalizedMinValue = min;
        this.normalizedMaxValue = max;
        invalidate();
        if (this.listener != null) {
            this.listener.rangeSeekBarValuesChanged(this, -1, getSelectedMinValue(), getSelectedMaxValue(), MotionEvent.ACTION_CANCEL);
        }
    }

    public float getProgress() {
        return this.progress;
    }


    /**
     * No clamping: values above 1 place the marker past the upper thumb.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }


    /**
     * The isRecycled checks make repeated calls harmless. Drawing a recycled bitmap throws, so
     * call this only once the view will not be drawn again.
     */
    public void freeMemory() {
        if ((null != this.thumbImage) && (!this.thumbImage.isRecycled())) {
            this.thumbImage.recycle();
        }

        if ((null != this.thumbPressedImage) && (!this.thumbPressedImage.isRecycled())) {
            this.thumbPressedImage.recycle();
        }

        if ((null != this.axisBitmap) && (!this.axisBitmap.isRecycled())) {
            this.axisBitmap.recycle();
        }
    }


    public static abstract interface OnMusicRangeSeekBarChangeListener<T extends Number> {

        /**
         * selectThumb is -1, 0 or 1 as in the field, and action is the MotionEvent action that
         * caused the call.
         */
        public abstract void rangeSeekBarValuesChanged(MusicRangeSeekBar<T> musicRangeSeekBar, int selectThumb, T minValue, T maxValue, int action);
    }

    public static abstract interface OnMusicLeftRangeSeekBarChangeListener<T extends Number> {

        public abstract void rangeLeftSeekBarValuesChanged(MusicRangeSeekBar<T> musicRangeSeekBar, T left);
    }

    private static enum Thumb {
        MIN,
        MAX;

        private Thumb() {
        }
    }

    /**
     * Records which boxed Number type T is, so normalized doubles can be converted back into that
     * type.
     */
    private static enum NumberType {
        LONG,
        DOUBLE,
        INTEGER,
        FLOAT,
        SHORT,
        BYTE,
        BIG_DECIMAL;

        private NumberType() {
        }

        public static <E extends Number> NumberType fromNumber(E value)
                throws IllegalArgumentException {
            if ((value instanceof Long))
                return LONG;
            if ((value instanceof Double))
                return DOUBLE;
            if ((value instanceof Integer))
                return INTEGER;
            if ((value instanceof Float))
                return FLOAT;
            if ((value instanceof Short))
                return SHORT;
            if ((value instanceof Byte))
                return BYTE;
            if ((value instanceof BigDecimal))
                return BIG_DECIMAL;
            // A null value fails every instanceof test and then throws NullPointerException here
            // from getClass().
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * The casts narrow. SHORT and BYTE go through int and wrap, so 300.0 as BYTE gives 44.
         * BIG_DECIMAL keeps the exact binary expansion of the double.
         */
        public Number toNumber(double value) {

            switch (this) {
                // No current constant reaches default; it only lets the switch end in a throw or a
                // return on every path.
                default:
                    throw new InstantiationError("can't convert " + this + " to a Number object");

                case LONG:
                    return Long.valueOf((long) value);

                case DOUBLE:
                    return Double.valueOf(value);

                case INTEGER:
                    return Integer.valueOf((int) value);

                case FLOAT:
                    return Float.valueOf((float) value);

                case SHORT:
                    return Short.valueOf((short) (int) value);

                case BYTE:
                    return Byte.valueOf((byte) (int) value);

                case BIG_DECIMAL:

                    return new BigDecimal(value);
            }


        }
    }
}
