package com.obsavel.libenjoyvideoeditor.paintpadinterfaces;

/**
 * Told by PaintView when a stroke starts and when a stroke was kept.
 */
public interface PaintViewCallBack {
    void onTouchDown();

    void onHasDraw();
}
