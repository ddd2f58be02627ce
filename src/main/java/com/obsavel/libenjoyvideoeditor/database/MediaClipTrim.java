/*
 * Carries a clip's duration, startTime and endTime through a Parcel. bitmap is not parceled, so an
 * instance rebuilt by CREATOR has a null bitmap.
 */
package com.obsavel.libenjoyvideoeditor.database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaClipTrim implements Parcelable{
	public int duration= 0;
	public int startTime=0;
	public int endTime=0;
	public Bitmap bitmap;
	public MediaClipTrim(){
	}

	public static final Creator<MediaClipTrim> CREATOR = new Creator<MediaClipTrim>() {

		@Override
		public MediaClipTrim createFromParcel(Parcel in) {
			return new MediaClipTrim(in);
		}

		@Override
		public MediaClipTrim[] newArray(int size) {
			return new MediaClipTrim[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. Any change to one order must be
	 * made in the other.
	 */
	public MediaClipTrim(Parcel in) {
		duration = in.readInt();
		startTime = in.readInt();
		endTime = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(duration);
		dest.writeInt(startTime);
		dest.writeInt(endTime);
	}
}
