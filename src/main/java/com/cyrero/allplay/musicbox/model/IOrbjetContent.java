/*
 * Contract for content items that expose an id and a search URL, with enums naming view layouts
 * and menu kinds.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcelable;

public interface IOrbjetContent extends IContentModel, Parcelable {

	public enum OrbjetViewType {
		kOrbjetViewTypeDefault, kOrbjetViewTypeList, kOrbjetViewTypeGrid, kOrbjetViewTypeDetail
	}

	public enum OrbjetMenuType {
		kOrbjetMenuTypeDefault, kOrbjetMenuTypePlayNow, kOrbjetMenuTypeEmpty
	}

	public String getId();
	public String getSearchUrl();
    public void setId(String id);
	public void setSearchUrl(String searchUrl);
}
