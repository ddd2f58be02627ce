/*
 * Builds a text linear gradient from indexed attribute writes. Each colour or location write
 * appends one entry, start and end points are set as pairs, and resets restore the field defaults.
 * applyGradientColor turns the collected values into a LinearGradient shader on a TextPaint, or
 * clears the shader when the values are not usable.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec4;

import java.util.ArrayList;

public class TextGradientColor extends NdkAttributeSetter {
    private static final byte kAttrColor = 0;
    private static final byte kAttrLocation = 1;
    private static final byte kAttrStartPoint = 2;
    private static final byte kAttrEndPoint = 3;

    public ArrayList<Vec4> colors = new ArrayList<Vec4>();
    public ArrayList<Float> locations = new ArrayList<Float>();
    /**
     * Points are fractions of the text bound; by default the gradient runs horizontally from the
     * left edge to the right edge.
     */
    public Vec2 startPoint = new Vec2(0, 0);
    public Vec2 endPoint = new Vec2(1, 0);

    /**
     * Requires at least two colours, and locations must be either absent or exactly one per
     * colour. For example, three colours with two locations is rejected.
     */
    public boolean valid() {
        if (colors.size() <= 1) {
            return false;
        }

        if ((locations.size() > 0) && (locations.size() != colors.size())) {
            return false;
        }

        return true;
    }

    /**
     * When valid() fails, the shader is set to null, which removes any gradient left on the paint
     * from an earlier call.
     */
    void applyGradientColor(TextPaint painter, RectF bound, float xoffset, float yoffset) {
        Shader shader = null;
        if (valid()) {
            int[] gradientColors = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                Vec4 clr = colors.get(i);
                int c = clr.argb();
                gradientColors[i] = c;
            }

            // Left null when no locations were given; LinearGradient then spaces the colours
            // evenly.
            float[] gradientLocations = null;
            if (!locations.isEmpty()) {
                gradientLocations = new float[locations.size()];
                for (int i = 0; i < locations.size(); i++) {
                    gradientLocations[i] = locations.get(i);
                }
            }

            // Scales the fractional points into the bound. For example, a bound with left 10, top
            // 20 and width 100, using the default points, gives a start of (10, 20) and an end of
            // (110, 20).
            Vec2 startPt = new Vec2(bound.left + startPoint.x * bound.width(), bound.top + startPoint.y * bound.height());

            Vec2 endPt = new Vec2(bound.left + endPoint.x * bound.width(), bound.top + endPoint.y * bound.height());

            shader = new LinearGradient(startPt.x, startPt.y,
                    endPt.x, endPt.y,
                    gradientColors,  gradientLocations,
                    Shader.TileMode.CLAMP);
        }

        painter.setShader(shader);
    }

    @Override
    protected void onResetAttr(int ia) {
        switch (ia) {
            // Each reset value matches the field initializer, so a reset returns that attribute to
            // its default.
            case kAttrColor:
                colors.clear();
                break;
            case kAttrLocation:
                locations.clear();
                break;
            case kAttrStartPoint:
                startPoint.set(0, 0);
                break;
            case kAttrEndPoint:
                endPoint.set(1, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSetFloatAttr(int ia, double v) {
        if (ia == kAttrLocation) {
            // Appends rather than replaces, so kAttrLocation must be reset before a new list of
            // locations is written.
            locations.add((float)v);
        }
    }

    @Override
    protected void onSetVec2Attr(int ia, double x, double y) {
        if (ia == kAttrStartPoint) {
            startPoint.set((float)x, (float)y);
        } else if (ia == kAttrEndPoint) {
            endPoint.set((float)x, (float)y);
        }
    }

    @Override
    protected void onSetVec4Attr(int ia, double x, double y, double z, double w) {
        if (ia == kAttrColor) {
            // Each write appends one colour with its components in x, y, z, w order, so kAttrColor
            // must be reset before a new list of colours is written.
            colors.add(new Vec4((float)x, (float)y, (float)z, (float)w));
        }
    }
}
