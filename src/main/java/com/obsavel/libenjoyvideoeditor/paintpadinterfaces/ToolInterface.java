package com.obsavel.libenjoyvideoeditor.paintpadinterfaces;

import android.graphics.Canvas;

/**
 * A paint pad tool: follows one stroke (touch down, moves, up) and draws it; draw can be called
 * again to replay the stroke.
 */
public interface ToolInterface {
    void draw(Canvas canvas);

    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y);

    /** The stroke left a mark worth keeping. */
    boolean hasDraw();
}
