/*
 * Concrete search request that adds a fields string and a view name to the shared parameters. It
 * can be copied with newInstance and moves through parcels with all its fields.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSearchRequest extends AbsSearchRequest {

	private static final long		serialVersionUID	= 4140816418658785635L;

	private String					mFields;
	private String					mView;

	/**
	 * Reads the fields in the same order writeToParcel writes them: title, query, fields, group,
	 * sort, start, count, view. Both sides must change together.
	 */
	private MediaSearchRequest(Parcel in) {
		mTitle = in.readString();
		mQ = in.readString();
		mFields = in.readString();
		mGroupBy = in.readString();
		mSortBy = in.readString();
		mStart = in.readInt();
		mCount = in.readInt();
		mView = in.readString();
	}

	public MediaSearchRequest() {

	}

	/**
	 * Builds a fresh request and copies the query, fields, grouping, sort, start, count and title
	 * from the source. A null source yields a request with the defaults. A null string in the
	 * source keeps the new request's default, so a null sort order comes out as an empty string.
	 */
	public static MediaSearchRequest newInstance(MediaSearchRequest sourceRequest) {
		MediaSearchRequest request = new MediaSearchRequest();
		if (sourceRequest != null) {
			if (sourceRequest.mQ != null) {
				request.mQ = new String(sourceRequest.mQ);
			}
			if (sourceRequest.mFields != null) {
				request.mFields = new String(sourceRequest.mFields);
			}
			if (sourceRequest.mGroupBy != null) {
				request.mGroupBy = new String(sourceRequest.mGroupBy);
			}
			if (sourceRequest.mSortBy != null) {
				request.mSortBy = new String(sourceRequest.mSortBy);
			}
			request.mStart = sourceRequest.mStart;
			request.mCount = sourceRequest.mCount;
			if (sourceRequest.mTitle != null) {
				request.mTitle = new String(sourceRequest.mTitle);
			}
		}
		return request;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFields() {
		return mFields;
	}

	public void setFields(String mFields) {
		this.mFields = mFields;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mQ);
		dest.writeString(mFields);
		dest.writeString(mGroupBy);
		dest.writeString(mSortBy);
		dest.writeInt(mStart);
		dest.writeInt(mCount);
		dest.writeString(mView);
	}

	public static final Parcelable.Creator<MediaSearchRequest> CREATOR = new Parcelable.Creator<MediaSearchRequest>() {
		public MediaSearchRequest createFromParcel(Parcel source) {
			return new MediaSearchRequest(source);
		}

		@Override
		public MediaSearchRequest[] newArray(int size) {
			return new MediaSearchRequest[size];
		}
	};

}
