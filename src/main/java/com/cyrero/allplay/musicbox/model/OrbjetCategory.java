/*
 * Holds the settings, version and URL data of one Orbjet category on top of the base Category
 * fields, and passes it between components through Android parcels. Most fields are plain strings
 * that setters fill in after construction. Two setters also take the raw text of a flag and turn
 * it into a boolean. The sign-in flag decides which strings are written: the home URL, search URL
 * and hint when sign-in is needed, and otherwise the category type, URL, thumbnail URL and
 * previous item. writeToParcel and the private Parcel constructor must keep the same order, field
 * for field, or every later read shifts.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Category with the extra settings, URLs and sign-in data of an Orbjet entry. A parcel holds the
 * base fields, six strings, the sign-in flag and then the strings of that branch.
 */
public class OrbjetCategory extends Category
{
	private static final long serialVersionUID = 3998007084291697173L;
	
	/**
	 * Starts true, so an entry that never sets it allows instance search; the parcel constructor
	 * turns it off.
	 */
	private boolean mAllowInstanceSearch = true;
	private String mId;
	private String mSettingsUrl;
	private String mFile;
	private String mOrbjetVersion;
	private String mApiVersion;
	private String mParentMenu;
	private boolean mRequiresSignIn;
	private String mHomeUrl;
	private String mSearchUrl;
	private String mSearchHint;
	private String mCategoryType;
	private String mUrl;
	private String mThumbnailUrl;
	private String mPreviousItemInList;
	
	public OrbjetCategory(String id, String name)
	{
		super(id, name, null);
		mId = id;
	}
	
	/**
	 * Copies each Orbjet field by reference from the other category; the instance-search flag is
	 * not copied and keeps its true default.
	 */
	public OrbjetCategory(OrbjetCategory orbjetCategory)
	{
		super(orbjetCategory);
		mId = orbjetCategory.mId;
		mSettingsUrl = orbjetCategory.mSettingsUrl;
		mOrbjetVersion = orbjetCategory.mOrbjetVersion;
		mApiVersion = orbjetCategory.mApiVersion;
		mFile = orbjetCategory.mFile;
		mParentMenu = orbjetCategory.mParentMenu;
		mRequiresSignIn = orbjetCategory.mRequiresSignIn;
		mHomeUrl = orbjetCategory.mHomeUrl;
		mSearchUrl = orbjetCategory.mSearchUrl;
		mSearchHint = orbjetCategory.mSearchHint;
		mCategoryType = orbjetCategory.mCategoryType;
		mUrl = orbjetCategory.mUrl;
		mThumbnailUrl = orbjetCategory.mThumbnailUrl;
		mPreviousItemInList = orbjetCategory.mPreviousItemInList;
	}
	
	public OrbjetCategory(String id, String name, String settingsUrl, String imageName)
	{
		super(id, name, imageName);
		mId = id;
		mSettingsUrl = settingsUrl;
	}

	public boolean allowInstanceSearch()
	{
		return mAllowInstanceSearch;
	}
	
	public String getApiVersion()
	{
		return mApiVersion;
	}

	public String getCategoryType()
	{
		return mCategoryType;	
	}

	public String getFile()
	{
		return mFile;
	}

	public String getHomeUrl()
	{
		return mHomeUrl;
	}

	public String getId()
	{
		return mId;
	}

	public String getOrbjetVersion()
	{
		return mOrbjetVersion;
	}

	public String getParentMenu()
	{
		return mParentMenu;
	}

	public String getPreviousItemInList()
	{
		return mPreviousItemInList;
	}

	public String getSearchHint()
	{	
		return mSearchHint;
	}

	public String getSearchUrl()
	{
		return mSearchUrl;
	}

	public String getSettingsUrl()
	{
		return mSettingsUrl;
	}

	public String getThumbnailUrl()
	{
		return mThumbnailUrl;
	}

	public String getUrl()
	{
		// Falls back to the home URL when no URL was set, so a sign-in category read from a
		// parcel, which carries only the home URL, still returns one; gives null only when both
		// are null.
		return (mUrl == null) ? mHomeUrl : mUrl;
	}

	public boolean requiresSignIn()
	{
		return mRequiresSignIn;
	}

	public void setAllowInstanceSearch(boolean allow)
	{
		mAllowInstanceSearch = allow;
	}

	/**
	 * A null value means true; otherwise Boolean.valueOf is true only for "true" in any case, so
	 * "TRUE" gives true while "1" or "yes" gives false.
	 */
	public void setAllowInstanceSearch(String allowInstanceSearch)
	{
		if (allowInstanceSearch != null)
		{
			mAllowInstanceSearch = Boolean.valueOf(allowInstanceSearch);
		}
		else
		{
			mAllowInstanceSearch = true;
		}
	}

	public void setApiVersion(String apiVersion)
	{
		mApiVersion = apiVersion;
	}

	public void setCategoryType(String categoryType)
	{
		mCategoryType = categoryType;	
	}

	public void setFile(String file)
	{
		mFile = file;
	}

	public void setHomeUrl(String homeUrl)
	{
		mHomeUrl = homeUrl;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public void setOrbjetVersion(String orbjetVersion)
	{
		mOrbjetVersion = orbjetVersion;
	}

	public void setParentMenu(String parentMenu)
	{
		mParentMenu = parentMenu;
	}

	public void setPreviousItemInList(String previousItem)
	{
		mPreviousItemInList = previousItem;
	}

	public void setRequiresSignIn(boolean requiresSignIn)
	{
		mRequiresSignIn = requiresSignIn;
	}
	
	public void setRequiresSignIn(String requiresSignIn)
	{
		// "1", or "true" in any case, means true; null, "0", "yes" and any other text give false.
		// The null test comes first so equals is never called on null.
		if ((requiresSignIn != null) && (requiresSignIn.equals("1") || requiresSignIn.equalsIgnoreCase("true")))
		{
			mRequiresSignIn = true;
		}
		else
		{
			mRequiresSignIn = false;
		}
	}

	public void setSearchHint(String searchHint)
	{
		mSearchHint = searchHint;
	}

	public void setSearchUrl(String searchUrl)
	{
		mSearchUrl = searchUrl;
	}

	public void setSettingsUrl(String settingsUrl)
	{
		mSettingsUrl = settingsUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl)
	{
		mThumbnailUrl = thumbnailUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	/**
	 * Android finds this by the name CREATOR and rebuilds a category through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<OrbjetCategory> CREATOR = new Parcelable.Creator<OrbjetCategory>() 
	{
		public OrbjetCategory createFromParcel(Parcel source) 
        {
            return new OrbjetCategory(source);
        }

        public OrbjetCategory[] newArray(int size) 
        {
        	return new OrbjetCategory[size];
        }
	};
	
	private OrbjetCategory(Parcel source)
	{
		// The base fields are read first because writeToParcel writes them first.
		super(source);
		// Instance search is not carried in the parcel, so every category read from one has it
		// off.
		mAllowInstanceSearch = false;
		mId = source.readString();
		mSettingsUrl = source.readString();
		mOrbjetVersion = source.readString();
		mApiVersion = source.readString();
		mFile = source.readString();
		mParentMenu = source.readString();

		// A nonzero int marks the sign-in branch; the strings of the other branch are not in the
		// parcel and stay null.
		if (source.readInt() != 0)
		{
			mRequiresSignIn = true;
			mHomeUrl = source.readString();
			mSearchUrl = source.readString();
			mSearchHint = source.readString();
			
			// The second flag is consumed but not used
			source.readInt();
		}
		else
		{
			mAllowInstanceSearch = false;
			mCategoryType = source.readString();
			mUrl = source.readString();
			mThumbnailUrl = source.readString();
			mPreviousItemInList = source.readString();
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flag)
	{
		// The order here must match the Parcel constructor exactly, since a parcel carries no
		// field names.
		super.writeToParcel(dest, flag);
		dest.writeString(mId);
		dest.writeString(mSettingsUrl);
		dest.writeString(mOrbjetVersion);
		dest.writeString(mApiVersion);
		dest.writeString(mFile);
		dest.writeString(mParentMenu);
		
		// For example, a category that needs sign-in writes 1, the home URL, search URL, hint and
		// 0, and its type, URL, thumbnail and previous item are left out.
		if (mRequiresSignIn)
		{
			dest.writeInt(1);
			dest.writeString(mHomeUrl);
			dest.writeString(mSearchUrl);
			dest.writeString(mSearchHint);
			// The second flag, which the reader consumes but does not use
			dest.writeInt(0);
		}
		else
		{
			dest.writeInt(0);
			dest.writeString(mCategoryType);
			dest.writeString(mUrl);
			dest.writeString(mThumbnailUrl);
			dest.writeString(mPreviousItemInList);
		}
	}
}
