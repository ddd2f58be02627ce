/*
 * Stores a move-and-zoom effect's start position, movement delta, start zoom and zoom delta as
 * keyed values. The end zoom is never stored; it only exists as a delta from the start.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.VideoEffect;

public class VideoMoveZoomEffect extends VideoEffect {
    public VideoMoveZoomEffect(long ndk) {super(ndk); }

    public void setStartPosition(Vec2 startPosition) { setPosition2DVal("sposition", startPosition); }
    public void setMoveDelta(Vec2 moveDelta) { setPosition2DVal("movedelta", moveDelta); }
    public void setZoom(double startZoom, double endZoom) {
        setStartZoom(startZoom);
        setZoomDelta(endZoom - startZoom);
    }

    public void setStartZoom(double startZoom) { setFloatVal("szoom", startZoom); }
    /**
     * Reads the stored start zoom, so setStartZoom must be called first. For example, start 1.0
     * and end 1.5 store a delta of 0.5. A later change to the start keeps that delta, so the
     * effective end moves with it.
     */
    public void setEndZoom(double endZoom) {
        double startZoom = getFloatVal("szoom");
        setZoomDelta(endZoom - startZoom);
    }

    public void setZoomDelta(double zoomDelta) { setFloatVal("zoomdelta", zoomDelta); }
}
