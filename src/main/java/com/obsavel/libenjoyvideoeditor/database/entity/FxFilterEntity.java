package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * One filter, either on a clip (MediaClip.fxFilterEntity) or on a stretch of the timeline
 * (MediaDatabase.filterList). filterId -1 with an empty filterPath means "no filter". startTime and
 * endTime are seconds, gVideoStartTime and gVideoEndTime the timeline position in ms.
 */
public class FxFilterEntity implements Serializable {
    public int id;
    public int uuid;
    public int nodeId;
    public int filterId = -1;
    public String filterPath = "";
    public float filterPower = 1.0f;
    /** Type of the filter package ("Type" of its config.json); 0 = plain LUT filter. */
    public int type;
    /** Engine that renders the package: 1, 2 or 3 (EE/AE). */
    public int engineType;
    public boolean isTheme;
    public float startTime;
    public float endTime;
    public long gVideoStartTime;
    public long gVideoEndTime;

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }
}
