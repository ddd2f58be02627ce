/*
 * Holds one operation report's fields and serves as the data payload of ATOperateReportEntity.
 * Every field is public, and only some of them have accessors. No value is checked when set.
 */
package com.beldarex.tool.music;

public class ReportOperateItemEntity {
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

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int from_source;
    public String user_id;
    /**
     * object_id, device_id, object_type and ip have no getters or setters, so only direct field
     * access reaches them.
     */
    public String object_id;
    public String device_id;
    public String timestamp;
    public String bitrate;
    public int device_type;
    public int object_type;
    public String entrance;
    public String city_code;
    /**
     * action is an int with no range enforced here.
     */
    public int action;
    public String ip;
}
