/*
 * Holds the playback state of one music material. The fields are public but are also reachable
 * through getters and setters. Four constructors cover different amounts of detail, and fields a
 * constructor does not take keep their defaults: 0, null, or false for isATMusicPlayTimeChange.
 * For example, the nine-argument form leaves auditionBegin, auditionEnd and totalmusictime at 0.
 * The no-argument form delegates to the six-argument one.
 */
package com.beldarex.gsonentity;

import java.io.Serializable;

public class MusicInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public long expiresTime;
    public int materialID;
    /**
     * isOnline and isATMusicPlayTimeChange are boxed Booleans, so either can hold null if passed
     * or set that way, and unboxing a null result of its getter throws NullPointerException.
     */
    public Boolean isOnline;
    public String music_path;
    public int music_progress;
    public int music_buffering_progress;
    public int music_duration;
    public String itemID;
    public Boolean isATMusicPlayTimeChange = false;//为了改变音乐播放时长，标记，默认false
    public int auditionBegin;
    public int auditionEnd;
    public int totalmusictime;
    public String categoryid;

    /**
     * Sets only the six core playback fields; itemID and categoryid stay null, and the play-time
     * flag keeps its false default.
     */
    public MusicInfoBean(int MaterialID, Boolean isOnline, String music_path, int music_progress, int music_buffering_progress, int music_duration){
        this.materialID = MaterialID;
        this.isOnline = isOnline;
        this.music_path = music_path;
        this.music_progress = music_progress;
        this.music_buffering_progress = music_buffering_progress;
        this.music_duration = music_duration;
    }
    /**
     * Fills every field except expiresTime, which stays 0. The flag argument replaces the false
     * default even when it is null, because field initializers run before this body.
     */
    public MusicInfoBean(int MaterialID, Boolean isOnline, String music_path, int music_progress, int music_buffering_progress, int music_duration,String itemID,Boolean musicplaytimechange, int begintime, int endtime, int totaltime, String categoryid){
        this.materialID = MaterialID;
        this.isOnline = isOnline;
        this.music_path = music_path;
        this.music_progress = music_progress;
        this.music_buffering_progress = music_buffering_progress;
        this.music_duration = music_duration;
        this.itemID = itemID;
        this.isATMusicPlayTimeChange = musicplaytimechange;
        this.auditionBegin = begintime;
        this.auditionEnd = endtime;
        this.totalmusictime = totaltime;
        this.categoryid = categoryid;
    }
    /**
     * Same as the twelve-argument form without audition bounds and total time, which therefore
     * stay 0; the flag argument again replaces the default.
     */
    public MusicInfoBean(int MaterialID, Boolean isOnline, String music_path, int music_progress, int music_buffering_progress, int music_duration,String itemID,Boolean musicplaytimechange,String categoryid){
        this.materialID = MaterialID;
        this.isOnline = isOnline;
        this.music_path = music_path;
        this.music_progress = music_progress;
        this.music_buffering_progress = music_buffering_progress;
        this.music_duration = music_duration;
        this.itemID = itemID;
        this.isATMusicPlayTimeChange = musicplaytimechange;
        this.categoryid = categoryid;
    }
    /**
     * Delegating with (0, true, "", 0, 0, 0) makes a fresh bean count as online with an empty,
     * non-null music_path, rather than leaving those fields null.
     */
    public MusicInfoBean(){
        this(0,true,"",0,0,0);
    }


    public int getMaterialID() {
        return materialID;
    }

    public void setMaterialID(int materialID) {
        this.materialID = materialID;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getMusic_path() {
        return music_path;
    }

    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    public int getMusic_progress() {
        return music_progress;
    }

    public void setMusic_progress(int music_progress) {
        this.music_progress = music_progress;
    }

    public int getMusic_buffering_progress() {
        return music_buffering_progress;
    }

    public void setMusic_buffering_progress(int music_buffering_progress) {
        this.music_buffering_progress = music_buffering_progress;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public void setMusic_duration(int music_duration) {
        this.music_duration = music_duration;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public Boolean getATMusicPlayTimeChange() {
        return isATMusicPlayTimeChange;
    }

    public void setATMusicPlayTimeChange(Boolean ATMusicPlayTimeChange) {
        isATMusicPlayTimeChange = ATMusicPlayTimeChange;
    }

    public int getAuditionBegin() {
        return auditionBegin;
    }

    public void setAuditionBegin(int auditionBegin) {
        this.auditionBegin = auditionBegin;
    }

    public int getAuditionEnd() {
        return auditionEnd;
    }

    public void setAuditionEnd(int auditionEnd) {
        this.auditionEnd = auditionEnd;
    }

    public int getTotalmusictime() {
        return totalmusictime;
    }

    public void setTotalmusictime(int totalmusictime) {
        this.totalmusictime = totalmusictime;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }
}
