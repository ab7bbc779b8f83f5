/*
 * Carries what is needed to build a CursorLoader over a media URI, plus a title, a target flag and
 * a list of id/value extra arguments, and it can be passed around as a Parcelable. Callers set the
 * query through setArgsToCreateCursorLoader, attach arguments with addArg, and later call
 * getCursorLoader. writeToParcel and the private Parcel constructor must keep the same field
 * order.
 */
package com.cyrero.allplay.musicbox.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the instructions required to create a CursorLoader, and
 * it also carries extra arguments attached to this loader.
 */
public class MediaListLoader implements Parcelable {

	private String mLoaderTitle;
	private boolean mIsTargetFragment = true;
	private Uri mUri;
	private String[] mProjection;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;
	/**
	 * Keeps extra arguments in insertion order; duplicate ids are allowed, and lookups return the
	 * first match.
	 */
	private List<ExtraArg> mExtraArgs;

	public MediaListLoader() {
		mExtraArgs = new ArrayList<ExtraArg>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must be read back in the same order in MediaListLoader(Parcel)
		dest.writeString(mLoaderTitle);
		// mUri must be set through setArgsToCreateCursorLoader before parceling, since toString is
		// called on it.
		dest.writeString(mUri.toString());
		dest.writeStringArray(mProjection);
		dest.writeString(mSelection);
		dest.writeStringArray(mSelectionArgs);
		dest.writeString(mSortOrder);
		// The flag is stored as one byte, and any nonzero byte reads back as true.
		byte isTargetByte = (byte) (mIsTargetFragment ? 0x01 : 0x00);
		dest.writeByte(isTargetByte);

		// Writing the list of extra arguments
		dest.writeTypedList(mExtraArgs);
	}

	public void setLoaderTitle(String loaderTitle) {
		mLoaderTitle = loaderTitle;
	}

	public String getLoaderTitle() {
		return mLoaderTitle;
	}

	public Uri getMediaUri() {
		return mUri;
	}

	public void setIsTargetFragment(boolean isTarget) {
		mIsTargetFragment = isTarget;
	}

	public boolean isTargetFragment() {
		return mIsTargetFragment;
	}

	public void setArgsToCreateCursorLoader(Uri mediaUri,
			String[] queryProjection, String querySelection,
			String[] querySelectionArgs, String querySortOrder) {
		mUri = mediaUri;
		mProjection = queryProjection;
		mSelection = querySelection;
		mSelectionArgs = querySelectionArgs;
		mSortOrder = querySortOrder;
	}

	/**
	 * Null values are dropped, so this overload never stores a null value.
	 */
	public void addArg(int id, String value) {
		if(value!=null) {
			mExtraArgs.add(new ExtraArg(id, value));
		}
	}

	public void addArg(ExtraArg arg) {
		if(arg!=null){
			mExtraArgs.add(arg);
		}
	}

	public boolean containsExtraArg(int expectedId) {
		for (int i = 0; i < mExtraArgs.size(); i++) {
			ExtraArg currArg = mExtraArgs.get(i);
			if (currArg.mID == expectedId) {
				return true;
			}
		}
		return false;
	}

	public ExtraArg getArg(int expectedId) {
		for (int i = 0; i < mExtraArgs.size(); i++) {
			ExtraArg currArg = mExtraArgs.get(i);
			if (currArg.mID == expectedId) {
				return currArg;
			}
		}
		return null;
	}

	public CursorLoader getCursorLoader(Context context) {
		// Each call builds a new CursorLoader from the current query fields.
		return new CursorLoader(context, mUri, mProjection, mSelection,
				mSelectionArgs, mSortOrder);
	}

	private MediaListLoader(Parcel in) {
		// Same order as written in writeToParcel
		mLoaderTitle = in.readString();
		// Uri.parse turns the string written by toString back into a Uri.
		mUri = Uri.parse(in.readString());
		mProjection = in.createStringArray();
		mSelection = in.readString();
		mSelectionArgs = in.createStringArray();
		mSortOrder = in.readString();
		byte isTargeByte = in.readByte();
		mIsTargetFragment = (isTargeByte != 0);

		// This constructor skips the setup done by the no-argument one, so the list is always null
		// here and is created before readTypedList fills it.
		if (mExtraArgs == null) {
			mExtraArgs = new ArrayList<ExtraArg>();
		}
		in.readTypedList(mExtraArgs, ExtraArg.CREATOR);
	}

	public static final Parcelable.Creator<MediaListLoader> CREATOR = new Parcelable.Creator<MediaListLoader>() {
		@Override
		public MediaListLoader createFromParcel(Parcel source) {
			return new MediaListLoader(source);
		}

		@Override
		public MediaListLoader[] newArray(int size) {
			return new MediaListLoader[size];
		}
	};
}
