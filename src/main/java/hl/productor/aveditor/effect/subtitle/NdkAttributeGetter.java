/*
 * Routes float attribute reads by index to an overridable hook that returns 0 by default.
 */
package hl.productor.aveditor.effect.subtitle;

public class NdkAttributeGetter {
    private double getFloatAttr(int ia) {
        return onGetFloatAttr(ia);
    }

    protected double onGetFloatAttr(int ia) {
        return 0;
    }
}
