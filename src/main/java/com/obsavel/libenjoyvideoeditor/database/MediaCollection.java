/*
 * Holds every per-kind list of a project in one Serializable object, and each getter hands out the
 * live list rather than a copy, so callers edit a project by changing these lists in place. Five
 * lists are final and have no setter; the other nine start empty and can be swapped whole through
 * their setters. Writing the collection with Java serialization also writes every element of every
 * list, so each stored element type must itself be Serializable, or the write throws
 * NotSerializableException.
 */
package com.obsavel.libenjoyvideoeditor.database;

import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The lists of a MediaDatabase: clips and every kind of item placed on the timeline.
 */
public class MediaCollection implements Serializable {
    /**
     * Final and without a setter, like fxMosaicList, waterMarkStickerList, gifStickerList and
     * mosaicList: the same list object lives as long as the collection, so a reference taken from
     * its getter never goes stale.
     */
    private final ArrayList<MediaClip> clipArray = new ArrayList<>();
    /**
     * Non-final lists can be replaced through their setters. A caller that kept the old list from
     * an earlier getter then edits a list the collection no longer holds.
     */
    private ArrayList<FxU3DEntity> fxU3DEntityList = new ArrayList<>();
    private final ArrayList<FxU3DEntity> fxMosaicList = new ArrayList<>();
    private ArrayList<SoundEntity> soundList = new ArrayList<>();
    /**
     * Same element type as soundList. Which of the two lists holds a SoundEntity is what keeps
     * music and voice items apart.
     */
    private ArrayList<SoundEntity> voiceList = new ArrayList<>();
    private ArrayList<TextEntity> textList = new ArrayList<>();
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<>();
    /**
     * stickerList and the five other sticker lists all hold FxStickerEntity, so an item's kind is
     * decided by the list it is stored in.
     */
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<>();
    private ArrayList<FxStickerEntity> videoStickerList = new ArrayList<>();
    private ArrayList<FxStickerEntity> markStickerList = new ArrayList<>();
    private final ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<>();
    private final ArrayList<FxStickerEntity> gifStickerList = new ArrayList<>();
    private final ArrayList<MosaicParameter> mosaicList = new ArrayList<>();
    private ArrayList<FxFilterEntity> filterList = new ArrayList<>();

    /**
     * Returns the live list, not a copy: adding, removing or reordering clips here changes the
     * project directly.
     */
    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    public ArrayList<FxU3DEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    /**
     * Stores the given reference as is, without copying it. Passing null makes the matching getter
     * return null afterwards.
     */
    public void setFxU3DEntityList(ArrayList<FxU3DEntity> fxU3DEntityList) {
        this.fxU3DEntityList = fxU3DEntityList;
    }

    public ArrayList<FxU3DEntity> getFxMosaicList() {
        return fxMosaicList;
    }

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    public void setSoundList(ArrayList<SoundEntity> soundList) {
        this.soundList = soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        // Replacing the list drops every text item of the old list from the collection in one
        // step.
        this.textList = textList;
    }

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public ArrayList<FxStickerEntity> getVideoStickerList() {
        return videoStickerList;
    }

    public void setVideoStickerList(ArrayList<FxStickerEntity> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }

    public ArrayList<FxStickerEntity> getMarkStickerList() {
        return markStickerList;
    }

    public void setMarkStickerList(ArrayList<FxStickerEntity> markStickerList) {
        this.markStickerList = markStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public ArrayList<MosaicParameter> getMosaicList() {
        return mosaicList;
    }

    public ArrayList<FxFilterEntity> getFilterList() {
        return filterList;
    }

    /**
     * Replacing the list drops every timeline filter of the old list from the collection in one
     * step.
     */
    public void setFilterList(ArrayList<FxFilterEntity> filterList) {
        this.filterList = filterList;
    }
}
