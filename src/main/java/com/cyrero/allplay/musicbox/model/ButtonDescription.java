/*
 * Describes a button by id, action and text, and can be passed between Android components as a
 * Parcelable or serialized.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ButtonDescription implements Serializable, Parcelable {
	private static final long	serialVersionUID	= 1435162621772645623L;

	private String				mId;
	private String				mAction;
	private String				mText;

	/**
	 * Reads the strings in the order writeToParcel writes them: id, action, text. Changing one
	 * order without the other mixes the fields up.
	 */
	protected ButtonDescription(Parcel in) {
		mId = in.readString();
		mAction = in.readString();
		mText = in.readString();
	}
	
	public ButtonDescription(String id) {
		mId = id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAction() {
		return mAction;
	}

	public String getId() {
		return mId;
	}

	public String getText() {
		return mText;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public void setId(String id) {
		this.mId = id;
	}
	public void setText(String text) {
		this.mText = text;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mAction);
		dest.writeString(mText);
	}
	
	/**
	 * Android uses this creator to rebuild instances from a parcel and to allocate arrays of them.
	 */
	public static final Parcelable.Creator<ButtonDescription> CREATOR = new Parcelable.Creator<ButtonDescription>() {
        public ButtonDescription createFromParcel(Parcel source) {
    		return new ButtonDescription(source);
		}

		@Override
		public ButtonDescription[] newArray(int size) {
			return new ButtonDescription[size];
		}
    };
}
