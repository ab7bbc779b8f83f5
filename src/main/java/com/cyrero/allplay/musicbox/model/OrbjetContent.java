/*
 * A content list item with an id and a search URL that can be read from and written to Android
 * parcels. Its parcel holds only the title, id and search URL, in that order. Subclasses call this
 * class's Parcel constructor and writeToParcel first and then append their own fields.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbjetContent extends ContentListItem implements IOrbjetContent
{
	private static final long serialVersionUID = -5812043899730272133L;
	protected String mId;
	protected String mSearchUrl;
	
	public OrbjetContent()
	{

	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public String getId()
	{
		return mId;
	}
	
	public String getSearchUrl()
	{
		return mSearchUrl;
	}

	public void setId(String id)
	{
		mId = id;
	}
	
	public void setSearchUrl(String searchUrl)
	{
		mSearchUrl = searchUrl;
	}

	public static final Parcelable.Creator<OrbjetContent> CREATOR = new Parcelable.Creator<OrbjetContent>() 
	{
		public OrbjetContent createFromParcel(Parcel source) 
        {
            return new OrbjetContent(source);
        }

        public OrbjetContent[] newArray(int size) 
        {
        	return new OrbjetContent[size];
        }
	};
	
	/**
	 * Reads the three strings in the order writeToParcel writes them; no other inherited field is
	 * restored.
	 */
	protected OrbjetContent(Parcel source)
	{
		mTitle = source.readString();
		mId = source.readString();
		mSearchUrl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(mTitle);
		dest.writeString(mId);
		dest.writeString(mSearchUrl);
	}
}
