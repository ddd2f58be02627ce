package hl.productor.aveditor;

/**
 * Three floats (a point or an axis in GL space). JNI reads and builds it: keep the field names and
 * the float constructor.
 */
public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
