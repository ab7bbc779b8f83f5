/*
 * Menu entry with an id, a title and a URL that can be serialized or passed in a parcel.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MenuOption implements Serializable, Parcelable {
	private static final long	serialVersionUID	= 4565287778611756753L;

	private String				mId;
	private String				mUrl;
	private String				mTitle;

	/**
	 * The parcel order is URL, title, id, not the declaration order; this constructor and
	 * writeToParcel must keep the same sequence.
	 */
	protected MenuOption(Parcel in) {
		mUrl = in.readString();
		mTitle = in.readString();
		mId = in.readString();
	}

	public MenuOption() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return mId;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getUrl() {
		return mUrl;
	}



	public void setId(String id) {
		this.mId = id;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	public void setUrl(String url) {
		this.mUrl = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mTitle);
		dest.writeString(mId);
	}

	/**
	 * Android calls this creator to rebuild options from a parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<MenuOption> CREATOR = new Parcelable.Creator<MenuOption>() {
		public MenuOption createFromParcel(Parcel source) {
			return new MenuOption(source);
		}

		@Override
		public MenuOption[] newArray(int size) {
			return new MenuOption[size];
		}
	};
}
