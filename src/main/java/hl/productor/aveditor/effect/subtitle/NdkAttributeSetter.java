/*
 * Routes attribute resets and string, float, integer, two-component and four-component writes,
 * each keyed by an index, to protected hooks that do nothing by default. Subclasses override only
 * the hooks for the attributes they keep, and the base silently ignores every index.
 */
package hl.productor.aveditor.effect.subtitle;

public class NdkAttributeSetter {
    private void resetAttr(int ia) {
        onResetAttr(ia);
    }

    private void setStringAttr(int ia, String v) {
        onSetStringAttr(ia, v);
    }

    private void setFloatAttr(int ia, double v) {
        onSetFloatAttr(ia, v);
    }

    private void setIntAttr(int ia, long v) {
        onSetIntAttr(ia, v);
    }

    private void setVec2Attr(int ia, double x, double y) {
        onSetVec2Attr(ia, x, y);
    }

    private void setVec4Attr(int ia, double x, double y, double z, double w) {
        onSetVec4Attr(ia, x, y, z, w);
    }

    protected void onResetAttr(int ia) { }
    protected void onSetStringAttr(int ia, String v) { }
    protected void onSetFloatAttr(int ia, double v) { }
    protected void onSetIntAttr(int ia, long v) { }
    protected void onSetVec2Attr(int ia, double x, double y) { }
    protected void onSetVec4Attr(int ia, double x, double y, double z, double w) { }
}
