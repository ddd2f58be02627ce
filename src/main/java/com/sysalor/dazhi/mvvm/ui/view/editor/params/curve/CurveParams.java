/*
 * Holds four tone curves (red, green, blue and composite), each an array of control points; a new
 * instance has two points per curve, (0,0) and (1,1). Setters and set store array references
 * without copying, and equals(CurveParams) compares the arrays element by element.
 */
package com.sysalor.dazhi.mvvm.ui.view.editor.params.curve;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.Arrays;

public class CurveParams implements Serializable {
    private static final long serialVersionUID = -8256640482735162396L;
    private PointF[] redPoints = {new PointF(0, 0), new PointF(1, 1)};
    private PointF[] greenPoints = {new PointF(0, 0), new PointF(1, 1)};
    private PointF[] bluePoints = {new PointF(0, 0), new PointF(1, 1)};
    private PointF[] compositePoints = {new PointF(0, 0), new PointF(1, 1)};

    public PointF[] getRedPoints() {
        return redPoints;
    }

    /**
     * Stores the caller's array itself, so later edits to that array or its points show up here;
     * the other setters behave the same way.
     */
    public void setRedPoints(PointF[] redPoints) {
        this.redPoints = redPoints;
    }

    public PointF[] getGreenPoints() {
        return greenPoints;
    }

    public void setGreenPoints(PointF[] greenPoints) {
        this.greenPoints = greenPoints;
    }

    public PointF[] getBluePoints() {
        return bluePoints;
    }

    public void setBluePoints(PointF[] bluePoints) {
        this.bluePoints = bluePoints;
    }

    public PointF[] getCompositePoints() {
        return compositePoints;
    }

    public void setCompositePoints(PointF[] compositePoints) {
        this.compositePoints = compositePoints;
    }

    /**
     * Shares the source's arrays instead of copying them. After a.set(b), moving a point in b's
     * red array also changes a's red curve; a null argument throws NullPointerException.
     */
    public void set(CurveParams params) {
        this.redPoints = params.redPoints;
        this.greenPoints = params.greenPoints;
        this.bluePoints = params.bluePoints;
        this.compositePoints = params.compositePoints;
    }

    /**
     * Arrays.equals is true for two null arrays and false when the lengths differ; otherwise it
     * compares the points pairwise with their equals. A null argument throws NullPointerException.
     */
    public boolean equals(CurveParams o) {
        return Arrays.equals(redPoints, o.redPoints)
                && Arrays.equals(greenPoints, o.greenPoints)
                && Arrays.equals(bluePoints, o.bluePoints)
                && Arrays.equals(compositePoints, o.compositePoints);
    }
}
