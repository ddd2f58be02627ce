/*
 * Describes one downloadable material item as a Serializable bean that is filled and read through
 * plain getters and setters. The only logic finds the local audio file for the item.
 * getMusicExtension reads the extension from material_pic. getMusicPath and getMusicAudioPath
 * build a file name under VidFileManager.getMusicMaterialPath() in a folder keyed by id. If that
 * exact file is missing, getMusicOrAudioPath probes the sibling formats. Each of these lookups
 * returns either a path that existed when it was checked or an empty string. A static helper turns
 * a millisecond duration into display text.
 */
package com.beldarex.gsonentity;

import com.beldarex.manager.VidFileManager;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {
    /**
     * A fixed UID keeps instances written before a compatible field change readable, where a
     * computed UID would change and deserialization would throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These are the intended values for status; setStatus stores any int without checking it
     * against them, and STATUS_FAILED is the only negative one.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PROCESSING = 1;
    public static final int STATUS_UNZIPING = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = -1;
    public String adName;
    /**
     * The default of 0 still takes part in path building, so an unset id makes getMusicPath look
     * inside a folder named "0material".
     */
    private int id = 0;
    public String font_name;
    private int ver_code;
    private int material_type;
    private String material_name;
    private String down_zip_url;
    private String down_zip_music_url;
    private int is_new;
    private int is_ver_update;
    private int is_hot;
    private int is_music;
    private String ver_update_lmt;
    public int is_free;
    private int is_pro;
    private String pub_time;
    private double price;
    private String material_paper;
    private String material_detail;
    private String material_icon;
    /**
     * Both extension helpers below take the audio file extension from this field, not from either
     * download URL.
     */
    private String material_pic;
    public String preview_video;
    private String dynamic_name;
    private int fxId;//音效对应id
    private String tag_name_merge;
    private ArrayList<ItemList> itemlist;
    private String itemlist_str;
    private String save_path;
    protected int adType;
    protected int adSerialNumber;
    private int status;
    private int progress;
    public boolean isSelect;
    public boolean isAutoPlay;
    private boolean isPlaying;
    private String music_timeStamp;
    private String edit_icon;
    private int type_id;
    private boolean isBuiltIn = false;//是否内置资源
    public int defaultDrawable;//内置资源图片
    private int material_sort = 0;
    private int file_size = 0;
    public int groupId = 0;
    public String music_id;
    private int music_duration;
    private String categoryID;
    /**
     * Serializing a Material also writes info and every element of itemlist, so their classes must
     * be Serializable or ObjectOutputStream throws NotSerializableException.
     */
    private ItemsStationsEntity info;
    private String music_localpath;
    private int clip_num;
    private int clip_type;
    private int is_apng;
    private int dynamic_w;
    private int dynamic_h;
    private int icon_w;
    private int icon_h;
    private boolean isMaterialKaDian = false;
    public int duration;
    public String timeTotal;
    private String audio_path;
    private int music_type;
    private boolean isDeleteChecked = false;
    private String kadian_preview_video;
    private String pip_time;
    private String material_time_length;
    private String material_dynamic_icon;
    private String item_id;

    public String getMusic_localpath() {
        return music_localpath;
    }

    public String getFont_name() {
        return font_name;
    }

    public void setFont_name(String font_name) {
        this.font_name = font_name;
    }

    public boolean isDeleteChecked() {
        return isDeleteChecked;
    }

    public void setDeleteChecked(boolean deleteChecked) {
        isDeleteChecked = deleteChecked;
    }

    public String getPip_time() {
        return pip_time;
    }

    public void setPip_time(String pip_time) {
        this.pip_time = pip_time;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public String getDown_zip_url() {
        return down_zip_url;
    }

    public void setDown_zip_url(String down_zip_url) {
        this.down_zip_url = down_zip_url;
    }

    public String getDown_zip_music_url() {
        return down_zip_music_url;
    }

    public void setDown_zip_music_url(String down_zip_music_url) {
        this.down_zip_music_url = down_zip_music_url;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public void setIs_ver_update(int is_ver_update) {
        this.is_ver_update = is_ver_update;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public void setMaterial_paper(String material_paper) {
        this.material_paper = material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public void setMaterial_detail(String material_detail) {
        this.material_detail = material_detail;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public String getPreview_video() {
        return preview_video;
    }

    public void setPreview_video(String preview_video) {
        this.preview_video = preview_video;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public String getDynamic_name() {
        return dynamic_name;
    }

    public void setDynamic_name(String dynamic_name) {
        this.dynamic_name = dynamic_name;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public void setTag_name_merge(String tag_name_merge) {
        this.tag_name_merge = tag_name_merge;
    }

    public ArrayList<ItemList> getItemlist() {
        return itemlist;
    }

    public void setItemlist(ArrayList<ItemList> itemlist) {
        this.itemlist = itemlist;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public void setMaterial_sort(int material_sort) {
        this.material_sort = material_sort;
    }

    public String getItemlist_str() {
        return itemlist_str;
    }

    public void setItemlist_str(String itemlist_str) {
        this.itemlist_str = itemlist_str;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdSerialNumber() {
        return adSerialNumber;
    }

    public void setAdSerialNumber(int adSerialNumber) {
        this.adSerialNumber = adSerialNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getMusic_timeStamp() {
        return music_timeStamp;
    }

    public void setMusic_timeStamp(String music_timeStamp) {
        this.music_timeStamp = music_timeStamp;
    }

    public int getIs_music() {
        return is_music;
    }

    public void setIs_music(int is_music) {
        this.is_music = is_music;
    }

    public String getVer_update_lmt() {
        return ver_update_lmt;
    }

    public void setVer_update_lmt(String ver_update_lmt) {
        this.ver_update_lmt = ver_update_lmt;
    }

    public String getEdit_icon() {
        return edit_icon;
    }

    public void setEdit_icon(String edit_icon) {
        this.edit_icon = edit_icon;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getFxId() {
        return fxId;
    }

    public void setFxId(int fxId) {
        this.fxId = fxId;
    }

    public boolean isBuiltIn() {
        return isBuiltIn;
    }

    public void setBuiltIn(boolean builtIn) {
        isBuiltIn = builtIn;
    }

    public int getMusic_duration() {
        return music_duration;
    }

    public String getMaterial_dynamic_icon() {
        return material_dynamic_icon;
    }

    public void setMaterial_dynamic_icon(String material_dynamic_icon) {
        this.material_dynamic_icon = material_dynamic_icon;
    }

    public int getMusic_type() {
        return music_type;
    }

    public void setMusic_type(int music_type) {
        this.music_type = music_type;
    }

    public int getClip_num() {
        return clip_num;
    }

    public void setClip_num(int clip_num) {
        this.clip_num = clip_num;
    }

    public int getClip_type() {
        return clip_type;
    }

    public void setClip_type(int clip_type) {
        this.clip_type = clip_type;
    }

    public boolean isMaterialKaDian() {
        return isMaterialKaDian;
    }

    public void setMaterialKaDian(boolean materialKaDian) {
        isMaterialKaDian = materialKaDian;
    }

    public int getIcon_w() {
        return icon_w;
    }

    public void setIcon_w(int icon_w) {
        this.icon_w = icon_w;
    }

    public int getIcon_h() {
        return icon_h;
    }

    public void setIcon_h(int icon_h) {
        this.icon_h = icon_h;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public ItemsStationsEntity getInfo() {
        return info;
    }

    public void setInfo(ItemsStationsEntity info) {
        this.info = info;
    }

    public int getDynamic_w() {
        return dynamic_w;
    }

    public void setDynamic_w(int dynamic_w) {
        this.dynamic_w = dynamic_w;
    }

    public int getDynamic_h() {
        return dynamic_h;
    }

    public void setDynamic_h(int dynamic_h) {
        this.dynamic_h = dynamic_h;
    }

    public String getKadian_preview_video() {
        return kadian_preview_video;
    }

    public void setKadian_preview_video(String kadian_preview_video) {
        this.kadian_preview_video = kadian_preview_video;
    }

    /**
     * Returns everything from the last dot of material_pic onward, for example "a/b.mp3" gives
     * ".mp3". A null or empty value gives ".aac". A non-empty value must contain a dot: without
     * one lastIndexOf returns -1 and substring(-1) throws StringIndexOutOfBoundsException. If the
     * only dot sits in a directory name, the result includes the rest of the path.
     */
    public String getMusicExtension() {
        String url = this.getMaterial_pic();
        if (url == null || "".equals(url)) {
            return ".aac";
        }
        int index = url.lastIndexOf(".");
        return url.substring(index);
    }

    /**
     * Builds <musicMaterialPath>/<id>material/music<ext>; with id 12 and ".mp3" that is
     * ".../12material/music.mp3". It returns that path only if the file exists now; otherwise it
     * passes the same base without an extension to getMusicOrAudioPath.
     */
    public String getMusicPath() {
        String extension = getMusicExtension();
        String musicPath = VidFileManager.getMusicMaterialPath() + File.separator + getId() + "material" + File.separator + "music" + extension;
        File musicFile = new File(musicPath);
        if (musicFile.exists()) {
            return musicPath;
        }
        // The base passed here has no extension, because getMusicOrAudioPath appends each
        // candidate extension itself; the result is "" when no candidate exists.
        return getMusicOrAudioPath(VidFileManager.getMusicMaterialPath() + File.separator + getId() + "material" + File.separator + "music", extension);
    }

    /**
     * Same lookup as getMusicPath, but the file name stem is "audio" instead of "music", in the
     * same per-id folder and with the same extension and fallback rules.
     */
    public String getMusicAudioPath() {
        String extension = getMusicExtension();
        String musicPath = VidFileManager.getMusicMaterialPath() + File.separator + getId() + "material" + File.separator + "audio" + extension;
        File musicFile = new File(musicPath);
        if (musicFile.exists()) {
            return musicPath;
        }
        return getMusicOrAudioPath(VidFileManager.getMusicMaterialPath() + File.separator + getId() + "material" + File.separator + "audio", extension);
    }

    /**
     * Tries the two formats other than the given extension, in a fixed order: ".aac" tries .m4a
     * then .mp3, ".mp3" tries .m4a then .aac, and ".m4a" tries .aac then .mp3. It never retries
     * the given extension, because both callers have already checked it. It returns the first path
     * whose file exists, or "" if neither exists.
     */
    public String getMusicOrAudioPath(String musicPath, String extension) {
        // Starting at "" means any extension other than the three exact, case-sensitive ones
        // (".MP3" for instance) skips every branch and returns "".
        String value = "";
        if (".aac".equals(extension)) {
            value = musicPath + ".m4a";
            File valueFile = new File(value);
            if (valueFile.exists()) {
                return value;
            } else {
                value = musicPath + ".mp3";
                File musicFile = new File(value);
                if (musicFile.exists()) {
                    return value;
                } else {
                    return "";
                }
            }
        } else if (".mp3".equals(extension)) {
            value = musicPath + ".m4a";
            File valueFile = new File(value);
            if (valueFile.exists()) {
                return value;
            } else {
                value = musicPath + ".aac";
                File musicFile = new File(value);
                if (musicFile.exists()) {
                    return value;
                } else {
                    return "";
                }
            }
        } else if (".m4a".equals(extension)) {
            value = musicPath + ".aac";
            File valueFile = new File(value);
            if (valueFile.exists()) {
                return value;
            } else {
                value = musicPath + ".mp3";
                File musicFile = new File(value);
                if (musicFile.exists()) {
                    return value;
                } else {
                    return "";
                }
            }
        }
        return value;
    }

    /**
     * Works like getMusicExtension, but a value with no dot also falls back to ".aac" instead of
     * reaching substring, so it cannot throw for a non-empty string; "cover.m4a" gives ".m4a".
     */
    public String getAudioExtension() {
        String url = this.getMaterial_pic();
        if (url == null || "".equals(url)) {
            return ".aac";
        }
        int index = url.lastIndexOf(".");
        if(index > -1) {
            return url.substring(index);
        }
        return ".aac";
    }

    /**
     * Negative durations give an empty string. Zero and positive values are passed to
     * SystemUtility.formatMsecToMinuteAndMsec, so 0 is formatted rather than blanked.
     */
    public static String getMusicTotalTimeToString(int durationMs){
        String str_MusicTotalTime = "";
        if (0 <= durationMs) {
            str_MusicTotalTime = SystemUtility.formatMsecToMinuteAndMsec(durationMs);
        }
        return str_MusicTotalTime;
    }

    public static int getMusicTotalTime(String mUri) {
        return 0;
    }

    public void setMusic_duration(int music_duration) {
        this.music_duration = music_duration;
    }

    public void setMusic_localpath(String music_localpath) {
        this.music_localpath = music_localpath;
    }

    public int getIs_apng() {
        return is_apng;
    }

    public void setIs_apng(int is_apng) {
        this.is_apng = is_apng;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getMaterial_time_length() {
        return material_time_length;
    }

    public void setMaterial_time_length(String material_time_length) {
        this.material_time_length = material_time_length;
    }
}
