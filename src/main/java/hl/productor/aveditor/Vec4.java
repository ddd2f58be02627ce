package hl.productor.aveditor;

/**
 * Four floats; as a colour x = red, y = green, z = blue, w = alpha, each 0..1. JNI reads and builds
 * it: keep the field names and the float constructor.
 */
public class Vec4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Vec4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** Packs the colour into an ARGB int, each channel rounded to 0..255. */
    public int argb() {
        return (channel(w) << 24) | (channel(x) << 16) | (channel(y) << 8) | channel(z);
    }

    /** True when the alpha is (nearly) zero. */
    public boolean transparent() {
        return w < 1.0f / 255.0f;
    }

    /** Unpacks an ARGB int into r, g, b, a floats of 0..1. */
    public static Vec4 argb2Vec4(int argb) {
        return new Vec4(((argb >> 16) & 0xff) / 255.0f, ((argb >> 8) & 0xff) / 255.0f,
                (argb & 0xff) / 255.0f, ((argb >>> 24) & 0xff) / 255.0f);
    }

    private static int channel(float v) {
        return Math.round(Math.max(0.0f, Math.min(1.0f, v)) * 255.0f);
    }
}
