package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * One audio item of a project: background music, voice-over or camera audio. start_time and
 * end_time trim the file, gVideoStartTime and gVideoEndTime place it on the timeline, duration is
 * the file length; all ms. volume is 0..100; uuid is the id of its engine clip.
 */
public class SoundEntity implements Serializable {
    public int uuid;
    public int soundId;
    public String name;
    public String path;
    /** The file before a voice change; "" when unchanged. */
    public String originalPath = "";
    public String local_path;
    public String itemId;
    public long start_time;
    public long end_time;
    public long duration;
    public long gVideoStartTime;
    public long gVideoEndTime;
    public int volume = 100;
    /** Volume saved while the sound is muted. */
    public int volume_tmp = 100;
    public boolean isLoop;
    public boolean isCamera;
    public boolean isTheme;
    public boolean isVoice;
    public boolean isVoiceChanged;
    public boolean deletable = true;
    /** Kind of music material (e.g. 5 = beat music). */
    public int music_type;
    /** Beat times of the music material. */
    public String musicTimeStamp;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }
}
