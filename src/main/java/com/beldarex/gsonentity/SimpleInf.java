/*
 * Holds the display, editing and download attributes of one material item as mostly public fields
 * with accessors, and carries a subset of them across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor work as a pair: the constructor reads the same fields
 * in the same order, and CREATOR calls it to rebuild an instance. getMaterial creates an empty
 * Material on first access, so the getter itself does not return null even though the field can
 * still be null when it is written out. clone gives a field-by-field shallow copy.
 */
package com.beldarex.gsonentity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Plain data holder: apart from the lazy Material, the Parcel pair and clone, each member only
 * reads or writes one field.
 */
public class SimpleInf implements Parcelable, Cloneable {
    public String path;
    public String generatePath;//生成的hls路径
    public String text;
    /**
     * Starts at 0 until set, so an item whose duration is never assigned reports 0 through
     * getDuration.
     */
    public int duration = 0;//静帧素材时长
    public int id, drawable;
    public String umengAgentTag;//umeng事件
    public boolean isApng;//是否是apng
    public String music_id;//Music material(type_id=4) Id
    public int isDown;
    public boolean isLocal;
    public String editpath;
    public int icon_count, sticker_count;//Material category 10 ,11 Sticker display quantity in Editor
    public int fxId, sortIndex;
    public int type_id;//Material category
    private boolean isWarn = false;
    public boolean isPinTop;
    public int groupId = 0;
    private boolean isNoClick = false;
    public int isLock;
    public int verCode;//版本号
    public Map<String, Object> emojiM;
    /**
     * Kept private so that reads go through getMaterial, which fills it in lazily.
     */
    private Material material; // Material properties
    public int is_pro;//지불 속성(1:유료0:무료)
    public String sticker_path;//zip download path(type_id=7)
    private String down_zip_url;//zip download path(material)
    private String down_zip_music_url;//zip download path(music)
    private int clip_num;
    public String iconUrl;//Material Zoom Url(type_id=10)
    public String pip_time;//material clip time
    private int music_type;
    public String ver_update_lmt;//更新素材页面弹出选择对话框的时间戳

    public SimpleInf() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later value into the wrong field. Only
     * the fields read here travel through a Parcel, and every other field of the rebuilt object
     * keeps its declared initial value, for example duration 0 and groupId 0.
     */
    protected SimpleInf(Parcel in) {
        id = in.readInt();
        sortIndex = in.readInt();
        // The boolean travels as one byte, so any non-zero byte reads back as true, matching the 1
        // or 0 that writeToParcel writes.
        isPinTop = in.readByte() != 0;
        music_id = in.readString();
        drawable = in.readInt();
        path = in.readString();
        text = in.readString();
        duration = in.readInt();
        fxId = in.readInt();
        isDown = in.readInt();
        isLock = in.readInt();
        verCode = in.readInt();
        // Serializable round trip, so Material must be serializable; when writeToParcel wrote a
        // null material this gives null again, which getMaterial then replaces with a new
        // Material.
        material = (Material) in.readSerializable();
        is_pro = in.readInt();
        down_zip_url = in.readString();
        down_zip_music_url = in.readString();
        umengAgentTag=in.readString();
        pip_time=in.readString();
        music_type=in.readInt();
        clip_num = in.readInt();
    }

    public boolean isNoClick() {
        return isNoClick;
    }

    public void setNoClick(boolean noClick) {
        isNoClick = noClick;
    }

    public int getDuration() {
        return duration;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isPinTop() {
        return isPinTop;
    }

    public void setPinTop(boolean pinTop) {
        isPinTop = pinTop;
    }

    public int getFxId() {
        return fxId;
    }

    public void setFxId(int fxId) {
        this.fxId = fxId;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUmengAgentTag() {
        return umengAgentTag;
    }

    public void setUmengAgentTag(String umengAgentTag) {
        this.umengAgentTag = umengAgentTag;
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

    /**
     * Boxes the primitive isLocal, so the result is never null.
     */
    public Boolean getLocal() {
        return isLocal;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setLocal(Boolean local) {
        isLocal = local;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsDown() {
        return isDown;
    }

    public void setIsDown(int isDown) {
        this.isDown = isDown;
    }

    /**
     * Lazily creates and stores an empty Material, so a caller can set values on the returned
     * object and see them on later calls; setMaterial(null) only resets it until the next call
     * here.
     */
    public Material getMaterial() {
        if (material == null) {
            material = new Material();
        }
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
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

    /**
     * Android rebuilds instances from a Parcel through this static field; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<SimpleInf> CREATOR = new Creator<SimpleInf>() {
        @Override
        public SimpleInf createFromParcel(Parcel in) {
            return new SimpleInf(in);
        }

        @Override
        public SimpleInf[] newArray(int size) {
            return new SimpleInf[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    public String getPip_time() {
        return pip_time;
    }

    public void setPip_time(String pip_time) {
        this.pip_time = pip_time;
    }

    public boolean isWarn() {
        return isWarn;
    }

    public void setWarn(boolean warn) {
        isWarn = warn;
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

    public String getVer_update_lmt() {
        return ver_update_lmt;
    }

    public void setVer_update_lmt(String ver_update_lmt) {
        this.ver_update_lmt = ver_update_lmt;
    }

    /**
     * The write order here defines the Parcel layout that the Parcel constructor relies on; keep
     * both lists in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sortIndex);
        dest.writeByte((byte) (isPinTop ? 1 : 0));
        dest.writeString(music_id);
        dest.writeInt(drawable);
        dest.writeString(path);
        dest.writeString(text);
        dest.writeInt(duration);
        dest.writeInt(fxId);
        dest.writeInt(isDown);
        dest.writeInt(isLock);
        dest.writeInt(verCode);
        // Writes the raw field, not getMaterial(), so a Material that was never accessed is sent
        // as null.
        dest.writeSerializable(material);
        dest.writeInt(is_pro);
        dest.writeString(down_zip_url);
        dest.writeString(down_zip_music_url);
        dest.writeString(umengAgentTag);
        dest.writeString(pip_time);
        dest.writeInt(music_type);
        dest.writeInt(clip_num);
    }

    /**
     * Object.clone copies each field, so the copy shares the same Material and emojiM objects with
     * the original; changing one of those through either copy is visible in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
