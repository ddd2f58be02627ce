/*
 * Mutable width and height pair that callers adjust in place: scaling with truncation, rounding
 * down to a multiple, raising to a minimum and snapping to nearby listed sizes.
 */
package hl.productor;

public class VideoSize {
    private int mWidth;
    private int mHeight;

    public VideoSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int maxSize() {
        return Math.max(mWidth, mHeight);
    }

    public int minSize() {
        return Math.min(mWidth, mHeight);
    }

    public void setWidth(int w) {
        mWidth = w;
    }

    public void setHeight(int h) {
        mHeight = h;
    }

    /**
     * Results are truncated toward zero: 1279 scaled by 0.5 gives 639, not 640.
     */
    public void scale(double dScale) {
        mWidth = (int) (mWidth * dScale);
        mHeight = (int) (mHeight * dScale);
    }

    /**
     * Integer division rounds each side down to a multiple: 1087 with 16 gives 1072. A value of 0
     * throws ArithmeticException.
     */
    public void align(int aliginNum) {
        mWidth = mWidth / aliginNum * aliginNum;
        mHeight = mHeight / aliginNum * aliginNum;
    }

    public void minClip(int minVal){
        mWidth = Math.max(minVal, mWidth);
        mHeight = Math.max(minVal, mHeight);
    }

    /**
     * Entries are checked in order and a later match overwrites an earlier one, comparing against
     * the already snapped value: a width of 1078 with {1080} and delta 8 becomes 1080.
     */
    public void normalize(int[] normalizeSize, int deltaSize){
        for (int i=0; i < normalizeSize.length; i++) {
            if (Math.abs(mWidth - normalizeSize[i]) <= deltaSize){
                mWidth = normalizeSize[i];
            }

            if (Math.abs(mHeight - normalizeSize[i]) <= deltaSize){
                mHeight= normalizeSize[i];
            }
        }

    }
}
