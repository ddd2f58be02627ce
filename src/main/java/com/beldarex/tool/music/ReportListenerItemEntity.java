/*
 * Holds one listening report's fields, each both a public field and reachable through a getter and
 * setter pair, and serves as the data payload of ATListenerReportEntity. The class makes no
 * checks, so any value set is kept as given. If it is serialized with Gson, as elsewhere in this
 * package, Gson's default naming makes the snake_case field names the JSON keys.
 */
package com.beldarex.tool.music;

public class ReportListenerItemEntity {
    public int getFrom_source() {
        return from_source;
    }

    public void setFrom_source(int from_source) {
        this.from_source = from_source;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getSong_list_id() {
        return song_list_id;
    }

    public void setSong_list_id(String song_list_id) {
        this.song_list_id = song_list_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public int getIs_online() {
        return is_online;
    }

    public void setIs_online(int is_online) {
        this.is_online = is_online;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getDuration_of_play() {
        return duration_of_play;
    }

    public void setDuration_of_play(int duration_of_play) {
        this.duration_of_play = duration_of_play;
    }

    public int getSong_duration() {
        return song_duration;
    }

    public void setSong_duration(int song_duration) {
        this.song_duration = song_duration;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public int getIs_share() {
        return is_share;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public int getSong_from() {
        return song_from;
    }

    public void setSong_from(int song_from) {
        this.song_from = song_from;
    }

    public int getFunction_type() {
        return function_type;
    }

    public void setFunction_type(int function_type) {
        this.function_type = function_type;
    }

    /**
     * Fields are public, so code can set them directly without the setters, and no setter checks
     * or converts a value.
     */
    public int from_source;
    public String user_id;
    public String song_id;
    public String song_list_id;
    /**
     * timestamp and bitrate are Strings, while HFMusicControl works with the time as a long and
     * the rate as the String "320", so callers must convert the time themselves.
     */
    public String timestamp;
    public String bitrate;
    /**
     * is_online and is_share are ints rather than booleans, so the class puts no range on them.
     */
    public int is_online;
    public int device_type;
    /**
     * The duration and count fields are plain ints with no unit or lower bound enforced.
     */
    public int duration_of_play;
    public int song_duration;
    public int play_count;
    public String entrance;
    public int is_share;
    public String city_code;
    public int song_from;
    public int function_type;

}
