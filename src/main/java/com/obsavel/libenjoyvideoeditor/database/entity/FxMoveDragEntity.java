package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * One segment of a recorded motion path: from startTime to endTime (seconds) the item sits at
 * (posX, posY), pixels of the preview view.
 */
public class FxMoveDragEntity implements Serializable {
    public int uuid;
    public float startTime;
    public float endTime;
    public float posX;
    public float posY;

    public FxMoveDragEntity() {
    }

    public FxMoveDragEntity(int uuid, float startTime, float endTime, float posX, float posY) {
        this.uuid = uuid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.posX = posX;
        this.posY = posY;
    }
}
