/*
 * A content action that carries a type string and an optional services category, sent through
 * Android parcels as the type followed by the category. The copy constructor shares the same
 * category object and does not copy it. getCategory hands that object back typed as the base
 * Category.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicesRequest implements IContentAction
{
	private static final long serialVersionUID = 6778522217866605228L;

	protected String mType;
	protected OrbjetServicesCategory mCategory;
	
	public ServicesRequest()
	{

	}
	
	public ServicesRequest(ServicesRequest servicesRequest)
	{
		mType = servicesRequest.mType;
		mCategory = servicesRequest.mCategory;
	}
	
	public ServicesRequest(OrbjetServicesCategory category, String type)
	{
		mType = type;
		mCategory = category;
	}
	
	public ServicesRequest(String type)
	{
		mType = type;
		mCategory = null;
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public Category getCategory()
	{
		return mCategory;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	
	public static final Parcelable.Creator<ServicesRequest> CREATOR = new Parcelable.Creator<ServicesRequest>() 
	{
		public ServicesRequest createFromParcel(Parcel source) 
        {
            return new ServicesRequest(source);
        }

        public ServicesRequest[] newArray(int size) 
        {
        	return new ServicesRequest[size];
        }
	};

	protected ServicesRequest(Parcel source)
	{
		mType = source.readString();
		// writeParcelable stores the category's class name with it, so reading needs a class
		// loader; a null category reads back as null. The cast holds because only an
		// OrbjetServicesCategory is ever written here.
		mCategory = (OrbjetServicesCategory) source.readParcelable(this.getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeString(mType);
		// The order must match the Parcel constructor: the type first, then the category.
		dest.writeParcelable(mCategory, 0);
	}
}
