/*
 * A content action that names an Orbjet item by id and URL. It can be copied with newInstance and
 * sent through Android parcels as two strings, the id first and then the URL.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrbjetContentRequest implements IContentAction
{	
	private static final long serialVersionUID = 1033426032763589766L;

	protected String mId;
	protected String mUrl;
	
	public int describeContents()
	{
		return 0;
	}
	
	public String getId()
	{
		return mId;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setId(String id)
	{
		mId = id;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	/**
	 * Android uses this to rebuild a request from a parcel through the protected constructor.
	 */
	public static final Parcelable.Creator<OrbjetContentRequest> CREATOR = new Parcelable.Creator<OrbjetContentRequest>() 
	{
		public OrbjetContentRequest createFromParcel(Parcel source) 
        {
            return new OrbjetContentRequest(source);
        }

        public OrbjetContentRequest[] newArray(int size) 
        {
        	return new OrbjetContentRequest[size];
        }
	};
	
	/**
	 * Reads in the same order writeToParcel writes: the id, then the URL.
	 */
	protected OrbjetContentRequest(Parcel source)
	{
		mId = source.readString();
		mUrl = source.readString();
	}
	
	public OrbjetContentRequest(String id, String url)
	{
		mId = id;
		mUrl = url;
	}
	
	/**
	 * Returns null for a null request; otherwise builds a new request from fresh String copies of
	 * the id and URL, and null fields stay null.
	 */
	public static OrbjetContentRequest newInstance(OrbjetContentRequest request)
	{
		OrbjetContentRequest result = null;
		
		if (request != null)
		{			
			String url = (request.getUrl() != null) ? new String(request.getUrl()) : null;
			String id = (request.getId() != null) ? new String(request.getId()) : null;
			
			result = new OrbjetContentRequest(id, url);
		}
		
		return result;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(mId);
		dest.writeString(mUrl);
	}
}
