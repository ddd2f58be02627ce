package com.beldarex.gsonentity;

import java.io.Serializable;

/**
 * The listening link of an online track: its URL, the audition window, its size and when the link
 * expires.
 */
public class MusicEntity implements Serializable {
    public String musicId;
    private String url;
    /** Start of the audition, in ms. */
    private int auditionBegin;
    /** End of the audition, in ms. */
    private int auditionEnd;
    /** File size in bytes. */
    private int fileSize;
    /** When the link expires, as the server gives it. */
    private long musicEntityTime;
    /** When the link was fetched, in ms. */
    private long listenMusicEntityTime;

    public MusicEntity() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public long getMusicEntityTime() {
        return musicEntityTime;
    }

    public void setMusicEntityTime(long musicEntityTime) {
        this.musicEntityTime = musicEntityTime;
    }

    public long getListenMusicEntityTime() {
        return listenMusicEntityTime;
    }

    public void setListenMusicEntityTime(long listenMusicEntityTime) {
        this.listenMusicEntityTime = listenMusicEntityTime;
    }
}
