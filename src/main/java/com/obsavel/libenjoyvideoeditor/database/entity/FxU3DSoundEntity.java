package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * A sound bundled with a 3D fx or mosaic fx. start_time and end_time trim the file, fxStartTime is
 * its offset inside the fx, gVideoStartTime and gVideoEndTime its place on the timeline, duration
 * the file length; all ms. volume is 0..100.
 */
public class FxU3DSoundEntity implements Serializable {
    public int uuid;
    public String path;
    public int fxStartTime;
    public long start_time;
    public long end_time;
    public long duration;
    public long gVideoStartTime;
    public long gVideoEndTime;
    public boolean isLoop;
    public int volume = 100;
    /** The fx's own volume is kept when the user changes clip volumes. */
    public boolean volume_fixed;
}
