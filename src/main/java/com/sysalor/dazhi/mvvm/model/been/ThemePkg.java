/*
 * Holds a nested theme-package response: a wrapper around one payload, which holds two counts and
 * a list of package entries, each with its themes, and each theme with an optional poster and a
 * list of app items carrying pictures and a parameter block. Every class implements both
 * Parcelable and Serializable, so the same tree can be passed between Android components or
 * written with Java object streams, while the Gson annotations steer JSON mapping. A Parcel stores
 * no field names, so each writeToParcel and its matching Parcel constructor must handle the same
 * fields in the same order with the same types. Some fields are filled only locally or travel only
 * in parcels, so which values an object still holds depends on how it was built.
 */
package com.sysalor.dazhi.mvvm.model.been;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Outer wrapper. Parceling delegates the whole tree to DataBean through a single writeParcelable
 * call.
 */
public class ThemePkg implements Parcelable, Serializable {

    /**
     * May be null. writeParcelable records a null marker for it, and readParcelable returns null,
     * so a wrapper with no payload survives a round trip unchanged.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Zero declares no special contents, such as file descriptors, for this parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
    }

    /**
     * A public no-arg constructor lets Gson and plain code create an empty wrapper through a
     * normal constructor call; data stays null until it is set.
     */
    public ThemePkg() {
    }

    /**
     * Reads back what writeToParcel wrote. A class loader is needed because writeParcelable stores
     * the payload's class name, and the Parcel must resolve that name to find DataBean's CREATOR.
     */
    protected ThemePkg(Parcel in) {
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    /**
     * The Android framework looks up this static field by the name CREATOR to rebuild instances
     * from a parcel. It also uses the field to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<ThemePkg> CREATOR = new Parcelable.Creator<ThemePkg>() {
        @Override
        public ThemePkg createFromParcel(Parcel source) {
            return new ThemePkg(source);
        }

        @Override
        public ThemePkg[] newArray(int size) {
            // Returns an array of nulls of the requested length; the caller fills the slots.
            return new ThemePkg[size];
        }
    };

    /**
     * Page payload holding two int counts and the package list. The counts are stored as received
     * and are not checked against the list length anywhere in this class.
     */
    public static class DataBean implements Parcelable, Serializable {

        @Expose
        private int totalSize;
        @Expose
        private int size;
        @Expose
        private List<ThemePackageListBean> themePackageList;

        public int getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(int totalSize) {
            this.totalSize = totalSize;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<ThemePackageListBean> getThemePackageList() {
            return themePackageList;
        }

        public void setThemePackageList(List<ThemePackageListBean> themePackageList) {
            this.themePackageList = themePackageList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes totalSize, then size, then the list. The Parcel constructor reads in exactly
            // this order, so a new field must be added at the same position in both methods.
            dest.writeInt(this.totalSize);
            dest.writeInt(this.size);
            // A null list is written as length -1. createTypedArrayList turns that back into null
            // rather than an empty list, so readers still need a null check after a round trip.
            dest.writeTypedList(this.themePackageList);
        }

        public DataBean() {
        }

        /**
         * Rebuilds each list element through ThemePackageListBean.CREATOR. Because writeTypedList
         * stores no class names, every element comes back as a ThemePackageListBean.
         */
        protected DataBean(Parcel in) {
            this.totalSize = in.readInt();
            this.size = in.readInt();
            this.themePackageList = in.createTypedArrayList(ThemePackageListBean.CREATOR);
        }

        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * One package entry: identity, an int type code, title and description, a style int, a
         * main picture string and the themes inside it. Cloneable lets code copy an entry directly
         * instead of parceling it.
         */
        public static class ThemePackageListBean implements Parcelable, Cloneable, Serializable {

            @Expose
            private String themePackageId;
            @Expose
            private int themePackageType;
            /**
             * The type codes are published as public constants so other code can compare
             * themePackageType with names rather than literals. The values are sparse (1, 4, 5, 6,
             * 8, 17), so they can't serve as array indexes or be looped over as a range.
             */
            public static final int AD = 1;// 广告
            public static final int TWO = 4;
            public static final int THREE = 5;
            public static final int ONE = 6;
            public static final int FONT = 8;
            public static final int WEB_AD = 17;
            @Expose
            private String themePackageTitle;
            @Expose
            private String themePackageDescription;
            @Expose
            private int themePackageStyle;
            @Expose
            private String themePackageMainPic;
            @Expose
            private List<ThemeListBean> themeList;

            /**
             * Object.clone makes a shallow copy. Ints are copied and strings are shared, which is
             * harmless because strings are immutable. themeList, however, is the same list object,
             * so adding or removing themes on the copy also changes the original. The throws
             * clause stays in the signature, so callers must still handle
             * CloneNotSupportedException.
             */
            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            public String getThemePackageId() {
                return themePackageId;
            }

            public void setThemePackageId(String themePackageId) {
                this.themePackageId = themePackageId;
            }

            /**
             * Returns the raw int. The value is not checked against the constants above, so an
             * unlisted code passes through unchanged.
             */
            public int getThemePackageType() {
                return themePackageType;
            }

            public void setThemePackageType(int themePackageType) {
                this.themePackageType = themePackageType;
            }

            public String getThemePackageTitle() {
                return themePackageTitle;
            }

            public void setThemePackageTitle(String themePackageTitle) {
                this.themePackageTitle = themePackageTitle;
            }

            public String getThemePackageDescription() {
                return themePackageDescription;
            }

            public void setThemePackageDescription(String themePackageDescription) {
                this.themePackageDescription = themePackageDescription;
            }

            public int getThemePackageStyle() {
                return themePackageStyle;
            }

            public void setThemePackageStyle(int themePackageStyle) {
                this.themePackageStyle = themePackageStyle;
            }

            public String getThemePackageMainPic() {
                return themePackageMainPic;
            }

            public void setThemePackageMainPic(String themePackageMainPic) {
                this.themePackageMainPic = themePackageMainPic;
            }

            /**
             * Returns the stored list itself, so changes made through it are seen by this entry
             * and by any clone sharing it.
             */
            public List<ThemeListBean> getThemeList() {
                return themeList;
            }

            public void setThemeList(List<ThemeListBean> themeList) {
                this.themeList = themeList;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Seven values in this order: id, type, title, description, style, main picture,
                // theme list. The Parcel constructor mirrors this order exactly.
                dest.writeString(this.themePackageId);
                dest.writeInt(this.themePackageType);
                dest.writeString(this.themePackageTitle);
                dest.writeString(this.themePackageDescription);
                dest.writeInt(this.themePackageStyle);
                dest.writeString(this.themePackageMainPic);
                dest.writeTypedList(this.themeList);
            }

            public ThemePackageListBean() {
            }

            protected ThemePackageListBean(Parcel in) {
                // Each string may come back null when null was written, and themeList comes back
                // null when a null list was written.
                this.themePackageId = in.readString();
                this.themePackageType = in.readInt();
                this.themePackageTitle = in.readString();
                this.themePackageDescription = in.readString();
                this.themePackageStyle = in.readInt();
                this.themePackageMainPic = in.readString();
                // Elements are rebuilt through ThemeListBean.CREATOR, one per stored entry.
                this.themeList = in.createTypedArrayList(ThemeListBean.CREATOR);
            }

            public static final Parcelable.Creator<ThemePackageListBean> CREATOR = new Parcelable.Creator<ThemePackageListBean>() {
                @Override
                public ThemePackageListBean createFromParcel(Parcel source) {
                    return new ThemePackageListBean(source);
                }

                @Override
                public ThemePackageListBean[] newArray(int size) {
                    return new ThemePackageListBean[size];
                }
            };

            /**
             * One theme inside a package. The unannotated fields are the expiry date, the package
             * description, the three counters, the favor flags and isExists. Under an Expose-only
             * Gson these are never filled from JSON; they get values only from setters or, for all
             * but the first and last, from a parcel.
             */
            public static class ThemeListBean implements Parcelable, Serializable {
                private String expirationDate;// 到期日
                private String themePackageDescription;// 主题描述
                private int downnum;
                /**
                 * Both flags are plain ints. This class doesn't restrict them to 0 or 1, and it
                 * doesn't keep them consistent with each other.
                 */
                private int cancelfavor;//是否取消收藏
                private int favor;//是否收藏
                @Expose
                private String themeId;
                @Expose
                private String themeImage;
                /**
                 * Starts as an empty string rather than null. A theme built with the no-arg
                 * constructor and never given a second image therefore parcels and reads back as
                 * an empty string.
                 */
                @Expose
                private String themeImage2 = "";
                @Expose
                private String themeTitle;
                @Expose
                private int themeShowType;
                @Expose
                private String themeDescription;
                @Expose
                private String themeDescription2;
                @Expose
                private String themeWebLink;
                /**
                 * May be null. The Parcel constructor handles that through readParcelable, which
                 * returns null for a null marker.
                 */
                @Expose
                private ThemeNewPosterBean themeNewPoster;
                @Expose
                private int themeAdLock;
                @Expose
                private List<AppListBean> appList;

                /**
                 * Not written to the parcel and not annotated. Any theme rebuilt from a Parcel
                 * therefore reports false, whatever value the sender had set.
                 */
                private boolean isExists = false;

                public ThemeListBean() {
                }

                /**
                 * Reads fifteen values in the order writeToParcel writes them. expirationDate and
                 * isExists are not among them, so a rebuilt theme has a null expiry date and
                 * isExists false.
                 */
                protected ThemeListBean(Parcel in) {
                    this.themeId = in.readString();
                    this.themeImage = in.readString();
                    this.themeImage2 = in.readString();
                    this.themeTitle = in.readString();
                    this.themePackageDescription = in.readString();
                    this.themeShowType = in.readInt();
                    this.themeDescription = in.readString();
                    this.themeDescription2 = in.readString();
                    this.themeWebLink = in.readString();
                    // The poster is resolved by the class name writeParcelable stored, so the
                    // class loader must be able to see ThemeNewPosterBean.
                    this.themeNewPoster = in.readParcelable(ThemeNewPosterBean.class.getClassLoader());
                    this.themeAdLock = in.readInt();
                    this.appList = in.createTypedArrayList(AppListBean.CREATOR);
                    // The three counters are read last, after the app list, matching the tail of
                    // writeToParcel. Moving one side only would shift every value after it.
                    this.downnum = in.readInt();
                    this.cancelfavor = in.readInt();
                    this.favor = in.readInt();
                }
                public String getExpirationDate() {
                    return expirationDate;
                }

                public void setExpirationDate(String expirationDate) {
                    this.expirationDate = expirationDate;
                }
                public String getThemePackageDescription() {
                    return themePackageDescription;
                }

                public void setThemePackageDescription(String themePackageDescription) {
                    this.themePackageDescription = themePackageDescription;
                }

                public int getDownnum() {
                    return downnum;
                }

                public void setDownnum(int downnum) {
                    this.downnum = downnum;
                }

                public int getCancelfavor() {
                    return cancelfavor;
                }

                public void setCancelfavor(int cancelfavor) {
                    this.cancelfavor = cancelfavor;
                }

                public int getFavor() {
                    return favor;
                }

                public void setFavor(int favor) {
                    this.favor = favor;
                }

                public boolean isExists() {
                    return isExists;
                }

                public void setExists(boolean exists) {
                    isExists = exists;
                }

                public String getThemeId() {
                    return themeId;
                }

                public void setThemeId(String themeId) {
                    this.themeId = themeId;
                }

                public String getThemeImage() {
                    return themeImage;
                }

                public void setThemeImage(String themeImage) {
                    this.themeImage = themeImage;
                }

                public String getThemeImage2() {
                    return themeImage2;
                }

                public void setThemeImage2(String themeImage2) {
                    this.themeImage2 = themeImage2;
                }

                public String getThemeTitle() {
                    return themeTitle;
                }

                public void setThemeTitle(String themeTitle) {
                    this.themeTitle = themeTitle;
                }

                public int getThemeShowType() {
                    return themeShowType;
                }

                public void setThemeShowType(int themeShowType) {
                    this.themeShowType = themeShowType;
                }

                public String getThemeDescription() {
                    return themeDescription;
                }

                public void setThemeDescription(String themeDescription) {
                    this.themeDescription = themeDescription;
                }

                public String getThemeWebLink() {
                    return themeWebLink;
                }

                public void setThemeWebLink(String themeWebLink) {
                    this.themeWebLink = themeWebLink;
                }

                public ThemeNewPosterBean getThemeNewPoster() {
                    return themeNewPoster;
                }

                public void setThemeNewPoster(ThemeNewPosterBean themeNewPoster) {
                    this.themeNewPoster = themeNewPoster;
                }

                public int getThemeAdLock() {
                    return themeAdLock;
                }

                public void setThemeAdLock(int themeAdLock) {
                    this.themeAdLock = themeAdLock;
                }

                public List<AppListBean> getAppList() {
                    return appList;
                }

                public void setAppList(List<AppListBean> appList) {
                    this.appList = appList;
                }

                public String getThemeDescription2() {
                    return themeDescription2;
                }

                public void setThemeDescription2(String themeDescription2) {
                    this.themeDescription2 = themeDescription2;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * The poster goes through writeParcelable, which also stores its class name, while
                 * appList goes through writeTypedList, which stores only a length and each
                 * element's fields. That difference is why the constructor uses a class loader for
                 * one and a CREATOR for the other.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.themeId);
                    dest.writeString(this.themeImage);
                    dest.writeString(this.themeImage2);
                    dest.writeString(this.themeTitle);
                    dest.writeString(this.themePackageDescription);
                    dest.writeInt(this.themeShowType);
                    dest.writeString(this.themeDescription);
                    dest.writeString(this.themeDescription2);
                    dest.writeString(this.themeWebLink);
                    // The same flags are passed on so the poster is written in the same context as
                    // its parent theme.
                    dest.writeParcelable(this.themeNewPoster, flags);
                    dest.writeInt(this.themeAdLock);
                    // A null app list is written as length -1 and reads back as null, not empty.
                    dest.writeTypedList(this.appList);
                    // The counters are appended after the nested objects. Any new field should go
                    // at the end of both this method and the constructor to keep the two in step.
                    dest.writeInt(this.downnum);
                    dest.writeInt(this.cancelfavor);
                    dest.writeInt(this.favor);
                }

                public static final Parcelable.Creator<ThemeListBean> CREATOR = new Parcelable.Creator<ThemeListBean>() {
                    @Override
                    public ThemeListBean createFromParcel(Parcel source) {
                        return new ThemeListBean(source);
                    }

                    @Override
                    public ThemeListBean[] newArray(int size) {
                        return new ThemeListBean[size];
                    }
                };

                /**
                 * Poster description: a URL string plus height and width as ints. Nothing here
                 * checks that the sizes are positive or that the URL is non-empty.
                 */
                public static class ThemeNewPosterBean implements Parcelable, Serializable {
                    @Expose
                    private String themeNewPosterUrl;
                    @Expose
                    private int themeNewPosterHeight;
                    @Expose
                    private int themeNewPosterWidth;

                    public String getThemeNewPosterUrl() {
                        return themeNewPosterUrl;
                    }

                    public void setThemeNewPosterUrl(String themeNewPosterUrl) {
                        this.themeNewPosterUrl = themeNewPosterUrl;
                    }

                    public int getThemeNewPosterHeight() {
                        return themeNewPosterHeight;
                    }

                    public void setThemeNewPosterHeight(int themeNewPosterHeight) {
                        this.themeNewPosterHeight = themeNewPosterHeight;
                    }

                    public int getThemeNewPosterWidth() {
                        return themeNewPosterWidth;
                    }

                    public void setThemeNewPosterWidth(int themeNewPosterWidth) {
                        this.themeNewPosterWidth = themeNewPosterWidth;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        // Height is written before width. Swapping the order on only one side
                        // would silently exchange the two dimensions, because both are ints.
                        dest.writeString(this.themeNewPosterUrl);
                        dest.writeInt(this.themeNewPosterHeight);
                        dest.writeInt(this.themeNewPosterWidth);
                    }

                    public ThemeNewPosterBean() {
                    }

                    protected ThemeNewPosterBean(Parcel in) {
                        this.themeNewPosterUrl = in.readString();
                        this.themeNewPosterHeight = in.readInt();
                        this.themeNewPosterWidth = in.readInt();
                    }

                    public static final Creator<ThemeNewPosterBean> CREATOR = new Creator<ThemeNewPosterBean>() {
                        @Override
                        public ThemeNewPosterBean createFromParcel(Parcel source) {
                            return new ThemeNewPosterBean(source);
                        }

                        @Override
                        public ThemeNewPosterBean[] newArray(int size) {
                            return new ThemeNewPosterBean[size];
                        }
                    };
                }

                /**
                 * One app item inside a theme. Its only constructor takes a Parcel. Gson, finding
                 * no no-arg constructor, therefore creates instances without running any
                 * constructor, and fields not present in the JSON stay null, 0 or false.
                 */
                public static class AppListBean implements Parcelable, Serializable {
                    /**
                     * Each of these five fields carries SerializedName with an alternate key. Gson
                     * writes the camel-case name and, when reading, accepts either spelling. For
                     * example, a JSON object {"categoryid": 3} fills categoryId with 3, and
                     * serializing then writes "categoryId": 3.
                     */
                    @Expose
                    @SerializedName(value = "categoryId", alternate = {"categoryid"})
                    private int categoryId;
                    @Expose
                    @SerializedName(value = "suolueIcon", alternate = {"suolueicon"})
                    private String suolueIcon;
                    @Expose
                    @SerializedName(value = "showIcon", alternate = {"showicon"})
                    private String showIcon;
                    /**
                     * The alternate uses an underscore, so both "resourcesUrl" and "resources_url"
                     * map to this field.
                     */
                    @Expose
                    @SerializedName(value = "resourcesUrl", alternate = {"resources_url"})
                    private String resourcesUrl;
                    @Expose
                    @SerializedName(value = "showType", alternate = {"showtype"})
                    private int showType;
                    @Expose
                    private String sourceIcon;
                    @Expose
                    private String banner;
                    @Expose
                    private String name;
                    @Expose
                    private int adLock;
                    @Expose
                    private String color;
                    /**
                     * The fields from here to materialSourceType are not annotated. They are
                     * written into the parcel, so they survive passing between components, but an
                     * Expose-only Gson neither reads nor writes them.
                     */
                    private String thumbnailIcon;
                    private String themeId;
                    private String themeTitle;
                    private String themeDesc;
                    private boolean isSelected;
                    /**
                     * transient keeps Java serialization away from the Bitmap, which is not
                     * Serializable, and Gson skips transient fields by default. The Bitmap is
                     * still written to the parcel below, pixels included, so a large bitmap makes
                     * the parcel large.
                     */
                    private transient Bitmap originBitmap;
                    private String config;
                    private float intensity;
                    private float progress;
                    private int materialSourceType;
                    /**
                     * Gson writes "picList" and also accepts "piclist" when reading.
                     */
                    @Expose
                    @SerializedName(value ="picList",alternate = "piclist")
                    private List<PicListBean> picList;
                    @Expose
                    private String id;

                    /**
                     * Not annotated. It may stay null until getMulPara is called, and
                     * writeToParcel writes this raw field.
                     */
                    private AppListBean.MulPara mulPara;

                    /**
                     * Never returns null. On an item with no parameter block, the first call
                     * creates one with empty system, expertId and topics, stores it, and later
                     * calls return that same object, so edits made through it persist on this
                     * item. Its other fields keep MulPara's initializers, for example roleType
                     * "figure" and isGPT4 "0".
                     */
                    public AppListBean.MulPara getMulPara() {
                        if (mulPara == null) mulPara = new AppListBean.MulPara("","","");
                        return mulPara;
                    }

                    public void setMulPara(AppListBean.MulPara mulPara) {
                        this.mulPara = mulPara;
                    }

                    public String getId() {
                        return id;
                    }

                    public void setId(String id) {
                        this.id = id;
                    }

                    public int getCategoryId() {
                        return categoryId;
                    }

                    public void setCategoryId(int categoryId) {
                        this.categoryId = categoryId;
                    }

                    public String getSuolueIcon() {
                        return suolueIcon;
                    }

                    public void setSuolueIcon(String suolueIcon) {
                        this.suolueIcon = suolueIcon;
                    }

                    public String getShowIcon() {
                        return showIcon;
                    }

                    public void setShowIcon(String showIcon) {
                        this.showIcon = showIcon;
                    }

                    public String getResourcesUrl() {
                        return resourcesUrl;
                    }

                    public void setResourcesUrl(String resourcesUrl) {
                        this.resourcesUrl = resourcesUrl;
                    }

                    public int getShowType() {
                        return showType;
                    }

                    public void setShowType(int showType) {
                        this.showType = showType;
                    }

                    public String getSourceIcon() {
                        return sourceIcon;
                    }

                    public void setSourceIcon(String sourceIcon) {
                        this.sourceIcon = sourceIcon;
                    }

                    public String getBanner() {
                        return banner;
                    }

                    public void setBanner(String banner) {
                        this.banner = banner;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public int getAdLock() {
                        return adLock;
                    }

                    public void setAdLock(int adLock) {
                        this.adLock = adLock;
                    }

                    public String getColor() {
                        return color;
                    }

                    public void setColor(String color) {
                        this.color = color;
                    }

                    public String getThemeId() {
                        return themeId;
                    }

                    public void setThemeId(String themeId) {
                        this.themeId = themeId;
                    }

                    public String getThemeTitle() {
                        return themeTitle;
                    }

                    public void setThemeTitle(String themeTitle) {
                        this.themeTitle = themeTitle;
                    }

                    public String getThemeDesc() {
                        return themeDesc;
                    }

                    public void setThemeDesc(String themeDesc) {
                        this.themeDesc = themeDesc;
                    }

                    /**
                     * Selection flag held per item. It is carried in the parcel as a single byte.
                     */
                    public boolean isSelected() {
                        return isSelected;
                    }

                    public void setSelected(boolean selected) {
                        isSelected = selected;
                    }

                    public Bitmap getOriginBitmap() {
                        return originBitmap;
                    }

                    public void setOriginBitmap(Bitmap originBitmap) {
                        this.originBitmap = originBitmap;
                    }

                    public String getConfig() {
                        return config;
                    }

                    public void setConfig(String config) {
                        this.config = config;
                    }

                    public float getIntensity() {
                        return intensity;
                    }

                    public void setIntensity(float intensity) {
                        this.intensity = intensity;
                    }

                    public float getProgress() {
                        return progress;
                    }

                    public void setProgress(float progress) {
                        this.progress = progress;
                    }

                    public int getMaterialSourceType() {
                        return materialSourceType;
                    }

                    public void setMaterialSourceType(int materialSourceType) {
                        this.materialSourceType = materialSourceType;
                    }

                    public String getThumbnailIcon() {
                        return thumbnailIcon;
                    }

                    public void setThumbnailIcon(String thumbnailIcon) {
                        this.thumbnailIcon = thumbnailIcon;
                    }

                    /**
                     * Returns the stored list itself rather than a copy, so callers that modify it
                     * change this item's pictures.
                     */
                    public List<AppListBean.PicListBean> getPicList() {
                        return picList;
                    }

                    public void setPicList(List<AppListBean.PicListBean> picList) {
                        this.picList = picList;
                    }

                    /**
                     * Reads twenty-three values in the order writeToParcel writes them. id comes
                     * first here even though it is declared last, so the order follows the two
                     * parcel methods, not the field list.
                     */
                    protected AppListBean(Parcel in) {
                        this.id = in.readString();
                        this.categoryId = in.readInt();
                        this.suolueIcon = in.readString();
                        this.showIcon = in.readString();
                        this.resourcesUrl = in.readString();
                        this.showType = in.readInt();
                        this.sourceIcon = in.readString();
                        this.banner = in.readString();
                        this.name = in.readString();
                        this.adLock = in.readInt();
                        this.color = in.readString();
                        this.thumbnailIcon = in.readString();
                        this.themeId = in.readString();
                        this.themeTitle = in.readString();
                        this.themeDesc = in.readString();
                        // A byte of 1 was written for true and 0 for false. Any nonzero byte reads
                        // back as true.
                        this.isSelected = in.readByte() != 0;
                        // A bitmap written as null comes back null. Otherwise the Bitmap is
                        // rebuilt with its pixels from the parcel.
                        this.originBitmap = in.readParcelable(Bitmap.class.getClassLoader());
                        this.config = in.readString();
                        this.intensity = in.readFloat();
                        this.progress = in.readFloat();
                        this.materialSourceType = in.readInt();
                        // Pictures are rebuilt through PicListBean.CREATOR; a list written as null
                        // stays null.
                        this.picList = in.createTypedArrayList(AppListBean.PicListBean.CREATOR);
                        // A null written by writeToParcel stays null here, and getMulPara supplies
                        // a default on first access.
                        this.mulPara = in.readParcelable(AppListBean.MulPara.class.getClassLoader());
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.id);
                        dest.writeInt(this.categoryId);
                        dest.writeString(this.suolueIcon);
                        dest.writeString(this.showIcon);
                        dest.writeString(this.resourcesUrl);
                        dest.writeInt(this.showType);
                        dest.writeString(this.sourceIcon);
                        dest.writeString(this.banner);
                        dest.writeString(this.name);
                        dest.writeInt(this.adLock);
                        dest.writeString(this.color);
                        dest.writeString(this.thumbnailIcon);
                        dest.writeString(this.themeId);
                        dest.writeString(this.themeTitle);
                        dest.writeString(this.themeDesc);
                        // A boolean has no direct write call in this code, so it is encoded as one
                        // byte that the constructor decodes with != 0.
                        dest.writeByte((byte) (this.isSelected ? 1 : 0));
                        dest.writeParcelable(this.originBitmap, flags);
                        dest.writeString(this.config);
                        dest.writeFloat(this.intensity);
                        dest.writeFloat(this.progress);
                        dest.writeInt(this.materialSourceType);
                        dest.writeTypedList(this.picList);
                        // Writes the field, not getMulPara(), so an item whose parameters were
                        // never requested parcels a null marker instead of a default block.
                        dest.writeParcelable(this.mulPara, flags);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Used by createTypedArrayList in ThemeListBean to rebuild each entry of
                     * appList.
                     */
                    public static final Creator<AppListBean> CREATOR = new Creator<AppListBean>() {
                        @Override
                        public AppListBean createFromParcel(Parcel in) {
                            return new AppListBean(in);
                        }

                        @Override
                        public AppListBean[] newArray(int size) {
                            return new AppListBean[size];
                        }
                    };

                    /**
                     * Parameter block of twelve strings. The initializers take effect when a
                     * constructor runs: the three-argument constructor keeps them for every field
                     * except system, expertId and topics, while the Parcel constructor overwrites
                     * all twelve. Gson finds no no-arg constructor here, so an instance it builds
                     * skips the initializers, and keys absent from the JSON leave fields null; the
                     * accessors with fallbacks below cover some of those cases.
                     */
                    public static class MulPara implements Parcelable, Serializable {
                        private String style = "";
                        private String system = "";
                        private String expertId = "";
                        private String topics = "";
                        private String upImage = "";
                        private String disclaimer = "";
                        private String username = "";
                        private String gender = "";
                        /**
                         * Gson writes "roleType" and also accepts "role_type". The value "figure"
                         * applies only until a Parcel or a setter replaces it.
                         */
                        @SerializedName(value = "roleType", alternate = "role_type")
                        private String roleType = "figure";
                        /**
                         * Kept as a string flag. isGPT4() treats only the exact string "1" as
                         * true.
                         */
                        @SerializedName(value = "isGPT4", alternate = "is_gpt4")
                        private String isGPT4 = "0";
                        private String tools = "";
                        private String model = "";

                        /**
                         * Sets only these three fields. Null arguments are stored as null and are
                         * not replaced by the empty-string initializers.
                         */
                        public MulPara(String system, String expertId, String topics) {
                            this.system = system;
                            this.expertId = expertId;
                            this.topics = topics;
                        }

                        /**
                         * Reads twelve strings in the declared field order, which writeToParcel
                         * follows as well. Any of them comes back null if null was written, which
                         * the fallbacks in getTools, getModel and isGPT4 absorb.
                         */
                        protected MulPara(Parcel in) {
                            style = in.readString();
                            system = in.readString();
                            expertId = in.readString();
                            topics = in.readString();
                            upImage = in.readString();
                            disclaimer = in.readString();
                            username = in.readString();
                            gender = in.readString();
                            roleType = in.readString();
                            isGPT4 = in.readString();
                            tools = in.readString();
                            model = in.readString();
                        }

                        public String getSystem() {
                            return system;
                        }

                        public void setSystem(String system) {
                            this.system = system;
                        }

                        public String getExpertId() {
                            return expertId;
                        }

                        public void setExpertId(String expertId) {
                            this.expertId = expertId;
                        }

                        public String getTopics() {
                            return topics;
                        }

                        public void setTopics(String topics) {
                            this.topics = topics;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int i) {
                            parcel.writeString(style);
                            parcel.writeString(system);
                            parcel.writeString(expertId);
                            parcel.writeString(topics);
                            parcel.writeString(upImage);
                            parcel.writeString(disclaimer);
                            parcel.writeString(username);
                            parcel.writeString(gender);
                            parcel.writeString(roleType);
                            parcel.writeString(isGPT4);
                            parcel.writeString(tools);
                            parcel.writeString(model);
                        }

                        public String getStyle() {
                            return style;
                        }

                        public void setStyle(String style) {
                            this.style = style;
                        }

                        /**
                         * The image accessors use the name "image" while the field, and therefore
                         * the JSON key Gson derives from it, is upImage.
                         */
                        public String getImage() {
                            return upImage;
                        }

                        public void setImage(String upImage) {
                            this.upImage = upImage;
                        }

                        public String getDisclaimer() {
                            return disclaimer;
                        }

                        public void setDisclaimer(String disclaimer) {
                            this.disclaimer = disclaimer;
                        }

                        public String getUsername() {
                            return username;
                        }

                        public void setUsername(String username) {
                            this.username = username;
                        }

                        public String getGender() {
                            return gender;
                        }

                        public void setGender(String gender) {
                            this.gender = gender;
                        }

                        public void setRoleType(String roleType) {
                            this.roleType = roleType;
                        }

                        public String getRoleType() {
                            return roleType;
                        }

                        /**
                         * Stores the raw string. Only "1" later reads as true, so passing "true"
                         * or "yes" makes isGPT4() return false.
                         */
                        public void setGPT4(String GPT4) {
                            isGPT4 = GPT4;
                        }

                        /**
                         * Maps null and "" to "" so callers can use the result without a null
                         * check. Any non-empty value, including whitespace, is returned unchanged.
                         */
                        public String getTools() {
                            return TextUtils.isEmpty(tools) ? "" : tools;
                        }

                        public void setTools(String tools) {
                            this.tools = tools;
                        }

                        /**
                         * Falls back to a fixed default model name when the stored value is null
                         * or empty, for example after setModel("") or a parcel that carried null.
                         * A non-empty value, even " ", is returned as it is.
                         */
                        public String getModel() {
                            return TextUtils.isEmpty(model) ? "gpt-3.5-turbo-1106" : model;
                        }

                        public void setModel(String model) {
                            this.model = model;
                        }

                        /**
                         * readParcelable in AppListBean's Parcel constructor finds this field by
                         * name through the class loader it is given.
                         */
                        public static final Creator<AppListBean.MulPara> CREATOR = new Creator<AppListBean.MulPara>() {
                            @Override
                            public AppListBean.MulPara createFromParcel(Parcel in) {
                                return new AppListBean.MulPara(in);
                            }

                            @Override
                            public AppListBean.MulPara[] newArray(int size) {
                                return new AppListBean.MulPara[size];
                            }
                        };

                        /**
                         * True only for exactly "1": "0", "", null, " 1" and "true" all give
                         * false. The isEmpty check catches null before equals is called.
                         */
                        public boolean isGPT4() {
                            return !TextUtils.isEmpty(isGPT4) && isGPT4.equals("1");
                        }
                    }

                    /**
                     * Picture entry with icon and picture references, dimensions kept as strings,
                     * a float file size and two int counters. Like AppListBean, its only
                     * constructor reads a Parcel, so Gson creates instances without running it,
                     * and fields absent from the JSON stay null or 0.
                     */
                    public static class PicListBean implements Parcelable, Serializable {

                        @Expose
                        private String iconWidth = "";
                        @Expose
                        private String iconHeight = "";
                        @Expose
                        private String picWidth = "";
                        @Expose
                        private String picHeight = "";
                        @Expose
                        private float fileSize = 0;
                        @Expose
                        private String fileId = "";
                        @Expose
                        private int likeNum = 0;
                        @Expose
                        private int completeNum = 0;
                        /**
                         * idName and adLock are not annotated. They travel in the parcel, but an
                         * Expose-only Gson neither reads nor writes them.
                         */
                        private String idName;
                        @Expose
                        private String icon;
                        @Expose
                        private String pic;
                        private int adLock;

                        /**
                         * Reads twelve values. The order differs from the declaration order, with
                         * idName, icon and pic first, and writeToParcel follows this same order.
                         */
                        protected PicListBean(Parcel in) {
                            idName = in.readString();
                            icon = in.readString();
                            pic = in.readString();
                            iconWidth = in.readString();
                            iconHeight = in.readString();
                            picWidth = in.readString();
                            picHeight = in.readString();
                            // fileSize is the only float in the sequence. Reading it as an int or
                            // a string would misalign every value that follows.
                            fileSize = in.readFloat();
                            fileId = in.readString();
                            likeNum = in.readInt();
                            completeNum = in.readInt();
                            adLock = in.readInt();
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {
                            // Mirrors the constructor value for value. A new field must be added
                            // at the same position on both sides, and appending at the end keeps
                            // the existing positions intact.
                            dest.writeString(idName);
                            dest.writeString(icon);
                            dest.writeString(pic);
                            dest.writeString(iconWidth);
                            dest.writeString(iconHeight);
                            dest.writeString(picWidth);
                            dest.writeString(picHeight);
                            dest.writeFloat(fileSize);
                            dest.writeString(fileId);
                            dest.writeInt(likeNum);
                            dest.writeInt(completeNum);
                            dest.writeInt(adLock);

                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        public int getAdLock() {
                            return adLock;
                        }

                        public void setAdLock(int adLock) {
                            this.adLock = adLock;
                        }

                        public String getIcon() {
                            return icon;
                        }

                        public void setIcon(String icon) {
                            this.icon = icon;
                        }

                        public String getPic() {
                            return pic;
                        }

                        public void setPic(String pic) {
                            this.pic = pic;
                        }

                        public String getPicWidth() {
                            return picWidth;
                        }

                        public void setPicWidth(String picWidth) {
                            this.picWidth = picWidth;
                        }

                        public String getPicHeight() {
                            return picHeight;
                        }

                        public void setPicHeight(String picHeight) {
                            this.picHeight = picHeight;
                        }

                        public float getFileSize() {
                            return fileSize;
                        }

                        public void setFileSize(float fileSize) {
                            this.fileSize = fileSize;
                        }

                        public String getFileId() {
                            return fileId;
                        }

                        public void setFileId(String fileId) {
                            this.fileId = fileId;
                        }

                        public int getLikeNum() {
                            return likeNum;
                        }

                        public void setLikeNum(int likeNum) {
                            this.likeNum = likeNum;
                        }

                        public int getCompleteNum() {
                            return completeNum;
                        }

                        public void setCompleteNum(int completeNum) {
                            this.completeNum = completeNum;
                        }

                        public String getIdName() {
                            return idName;
                        }

                        public void setIdName(String idName) {
                            this.idName = idName;
                        }

                        public String getIconWidth() {
                            return iconWidth;
                        }

                        public void setIconWidth(String iconWidth) {
                            this.iconWidth = iconWidth;
                        }

                        public String getIconHeight() {
                            return iconHeight;
                        }

                        public void setIconHeight(String iconHeight) {
                            this.iconHeight = iconHeight;
                        }

                        /**
                         * Used by createTypedArrayList in AppListBean's Parcel constructor to
                         * rebuild each picture entry.
                         */
                        public static final Creator<AppListBean.PicListBean> CREATOR = new Creator<PicListBean>() {
                            @Override
                            public AppListBean.PicListBean createFromParcel(Parcel in) {
                                return new AppListBean.PicListBean(in);
                            }

                            @Override
                            public AppListBean.PicListBean[] newArray(int size) {
                                return new AppListBean.PicListBean[size];
                            }
                        };
                    }
                }
            }
        }
    }
}
