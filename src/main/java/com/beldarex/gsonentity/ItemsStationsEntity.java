package com.beldarex.gsonentity;

import java.io.Serializable;

/**
 * An online (HIFIVE) track to download: its item id, its listening link, where it is saved and
 * its download state and progress.
 */
public class ItemsStationsEntity implements Serializable {
    private String itemID;
    public MusicEntity musicEntity;
    /** 3 downloaded, 6 failed. */
    public int state;
    /** Download progress in per mille. */
    private int progress;
    /** 5 for HIFIVE music. */
    public int materialType;
    public String materialPath;

    public ItemsStationsEntity() {
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
