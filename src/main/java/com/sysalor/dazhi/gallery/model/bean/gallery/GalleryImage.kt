/*
 * Describes one gallery image or video entry for a multi-type list adapter, and can be passed
 * between components either as Serializable or as Parcelable. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. isSelectMode is never written, so it
 * always comes back false after a parcel round trip, while isSelect and itemType survive.
 */
package com.sysalor.dazhi.gallery.model.bean.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class GalleryImage(
    var uri: Uri?,          //图片uri
    var date: Long = 0,     //添加日期
    var type: String = "",  //图片类型
    var name: String = "",  //图片名称
    var width: Int = 0,     //图片宽度
    var height: Int = 0,    //图片高度
    var path: String = "",  //图片路径
    var size: Long = 0,     //图片大小
    var folder: String = "",    //文件夹名
    var isSelectMode: Boolean = false,  //选择模式
    var isSelect: Boolean = false,  //选择状态
    override var itemType: Int = ITEM_TYPE_IMAGE    //item类型
) : Serializable, Parcelable,
    MultiItemEntity {
    /**
     * Read order must match writeToParcel step for step; one mismatch shifts every later read. A
     * null string reads back as empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        false,
        parcel.readByte() != 0.toByte(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeLong(date)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(path)
        parcel.writeLong(size)
        parcel.writeString(folder)
        // Stored as one byte, 1 for true; the constructor treats any nonzero byte as true.
        parcel.writeByte(if (isSelect) 1 else 0)
        parcel.writeInt(itemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GalleryImage> {
            override fun createFromParcel(parcel: Parcel): GalleryImage {
                return GalleryImage(parcel)
            }

            override fun newArray(size: Int): Array<GalleryImage?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Values for itemType; the constructor defaults to the image type.
         */
        const val ITEM_TYPE_IMAGE = 1
        const val ITEM_TYPE_VIDEO = 2
    }
}
