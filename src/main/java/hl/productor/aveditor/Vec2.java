package hl.productor.aveditor;

/**
 * Two floats (a position, offset or scale). JNI reads and builds it: keep the field names and the
 * float constructor.
 */
public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
