/*
 * Holds an Orbjet menu, made of a type and an ordered list of options, that can go through either
 * Java serialization or an Android parcel. The option list is created on the first addOption, and
 * setOptions replaces it. In a parcel the type is stored as its enum name, or as null when it is
 * unset, and the option list follows.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class OrbjetMenu implements Serializable, Parcelable
{
	private static final long serialVersionUID = -7114710584840987688L;
	private IOrbjetContent.OrbjetMenuType mType;
	private ArrayList<MenuOption> mOptions;

	public OrbjetMenu()
	{

	}

	public void addOption(MenuOption option)
	{
		if (mOptions == null)
		{
			mOptions = new ArrayList<MenuOption>();
		}

		mOptions.add(option);
	}

	public int describeContents()
	{
		return 0;
	}

	public ArrayList<MenuOption> getOptions()
	{
		return mOptions;
	}

	public IOrbjetContent.OrbjetMenuType getType()
	{
		return mType;
	}

	public void setOptions(ArrayList<MenuOption> options)
	{
		mOptions = options;
	}

	public void setType(IOrbjetContent.OrbjetMenuType type)
	{
		mType = type;
	}

	public static final Parcelable.Creator<OrbjetMenu> CREATOR = new Parcelable.Creator<OrbjetMenu>() 
	{
        public OrbjetMenu createFromParcel(Parcel source)
        {
            return new OrbjetMenu(source);
        }

        public OrbjetMenu[] newArray(int size)
        {
        	return new OrbjetMenu[size];
        }

	};

	protected OrbjetMenu(Parcel source)
	{
		// valueOf turns the name back into its constant and throws IllegalArgumentException if no
		// constant has that name; a null name leaves the type null.
		String enumAsString = source.readString();

        if(enumAsString != null)
        	mType = IOrbjetContent.OrbjetMenuType.valueOf(enumAsString);
		// The class loader of this class is passed so Android can create the MenuOption elements.
		mOptions = (ArrayList<MenuOption>)source.readArrayList(this.getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// An unset type is written as a null string, which the reader checks before calling
		// valueOf.
		if (mType == null)
		{
			dest.writeString(null);
		}
		else
		{
			dest.writeString(mType.name());
		}
		
		dest.writeList(mOptions);
	}
}
