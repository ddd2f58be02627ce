/*
 * Carries one music entry as a Serializable object with public fields. It satisfies
 * EntityIndexable by using name as the index key: the index getter returns name, and the index
 * setter overwrites it. The pinyin setter discards its argument.
 */
package com.beldarex.gsonentity;

import com.beldarex.listener.EntityIndexable;

import java.io.Serializable;

public class MusicInf implements Serializable, EntityIndexable {
    public String categoryID;
    public String musicTimeStamp;
    public String artist;
    public String albumArtist;
    public long albumId;
    public String path;
    public String name;
    public long songId;
    public String iconPath;
    public int duration;
    public boolean selected;
    public boolean isplay;
    public int progress;
    public int fileState;
    public String time;
    public int trimStatrTime = 0;
    public int trimEndTime;
    public int soundId;
    public String express;
    public String musicName;
    public String musicExpress;
    public String musicUser;
    public boolean type;
    public int music_type;

    public int adType = 0;
    public boolean isNullData;
    public long last_time;
    public ItemsStationsEntity info;


    /**
     * The argument is dropped and nothing is stored, so no pinyin value can be read back from this
     * object.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    /**
     * This writes the same field that getFieldIndexBy reads, so setting an index value also
     * replaces name.
     */
    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }
}
