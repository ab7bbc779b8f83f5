/*
 * Adds a target URL and an ordered list of form fields to Orbjet content, with fields added one at
 * a time. The list is created on the first addField, so getFields returns null for a form with no
 * fields. Its parcel holds the parent's strings, then the URL, then the field list.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrbjetContentForm extends OrbjetContent
{
	private static final long serialVersionUID = 9220036396770053735L;
	private String mUrl;
	private ArrayList<FormField> mFields;
	
	public OrbjetContentForm()
	{

	}
	
	public void addField(FormField field)
	{
		if (mFields == null)
		{
			mFields = new ArrayList<FormField>();
		}
		
		mFields.add(field);
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public ArrayList<FormField> getFields()
	{
		return mFields;
	}
	
	public FormField getLastField()
	{
		// Returns the most recently added field, or null when no field has been added.
		return (mFields == null || mFields.isEmpty()) ? null : mFields.get(mFields.size() - 1);
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	public static final Parcelable.Creator<OrbjetContentForm> CREATOR = new Parcelable.Creator<OrbjetContentForm>() 
	{
		public OrbjetContentForm createFromParcel(Parcel source) 
        {
            return new OrbjetContentForm(source);
        }

        public OrbjetContentForm[] newArray(int size) 
        {
        	return new OrbjetContentForm[size];
        }
	};
	
	protected OrbjetContentForm(Parcel source)
	{
		super(source);
		mUrl = source.readString();
		// The class loader lets Android create the list elements; a null list written by writeList
		// reads back as null.
		mFields = (ArrayList<FormField>)source.readArrayList(this.getClass().getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		super.writeToParcel(dest, flag);
		dest.writeString(mUrl);
		dest.writeList(mFields);
	}
}
