package com.obsavel.libenjoyvideoeditor.view;

import android.graphics.Matrix;

/**
 * A touch-gesture snapshot of the selected cell that FreePuzzleView hands to its
 * OnCellDateListener: the touch mode (FreePuzzleView.DRAG, CENTER_ROTATE, SCALE ...), the cell
 * matrix, the move offset, the scale, the rotation and the centre of the cell.
 */
public class CellData {
    public int mode;
    public Matrix matrix;
    public float offsetX;
    public float offsetY;
    public float scale;
    public float scale_sx;
    public float scale_sy;
    public float rotation;
    public float[] mapPoints;
    public float centerX;
    public float centerY;
    public float curRotation;
    /** Twelfth value of a move snapshot; FreePuzzleView always passes 0. */
    public float reservedValue;
    public float oldRotation;
    public boolean isOnClick;
    public boolean isDragSelect;

    /** A snapshot while the cell moves, scales or turns. */
    public CellData(int mode, Matrix matrix, float offsetX, float offsetY, float scale_sx, float scale_sy,
                    float rotation, float[] mapPoints, float centerX, float centerY, float curRotation,
                    float reservedValue, float oldRotation, boolean isDragSelect) {
        this.mode = mode;
        this.matrix = matrix;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale_sx = scale_sx;
        this.scale_sy = scale_sy;
        this.scale = scale_sx;
        this.rotation = rotation;
        this.mapPoints = mapPoints;
        this.centerX = centerX;
        this.centerY = centerY;
        this.curRotation = curRotation;
        this.reservedValue = reservedValue;
        this.oldRotation = oldRotation;
        this.isDragSelect = isDragSelect;
    }

    /** The snapshot when the finger lifts. */
    public CellData(int mode, Matrix matrix, float offsetX, float offsetY, float scale, float centerX,
                    float centerY, boolean isOnClick, boolean isDragSelect) {
        this.mode = mode;
        this.matrix = matrix;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.scale_sx = scale;
        this.scale_sy = scale;
        this.centerX = centerX;
        this.centerY = centerY;
        this.isOnClick = isOnClick;
        this.isDragSelect = isDragSelect;
    }
}
