/*
 * Holds the shared search parameters (query, title, grouping, sort order, start and count), which
 * concrete requests fill through setters and write to parcels themselves.
 */
package com.cyrero.allplay.musicbox.model;

public abstract class AbsSearchRequest implements IContentAction {

	private static final long		serialVersionUID			= -4461158324293070858L;

	public static final int         DEFAULT_COUNT            = 0;
	public static final int         DEFAULT_START            = 0;

	/**
	 * A new request starts with start and count at 0, empty grouping and sort strings, and a null
	 * query and title.
	 */
	protected int					mCount						= DEFAULT_COUNT;
	protected String				mGroupBy					= "";
	protected String				mQ;
	protected String				mSortBy						= "";
	protected int					mStart						= DEFAULT_START;
	protected String				mTitle;

	public int getCount() {
		return mCount;
	}

	public String getGroupBy() {
		return mGroupBy;
	}
	
	public String getQ() {
		return mQ;
	}

	public String getSortBy() {
		return mSortBy;
	}

	public int getStart() {
		return mStart;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	public void setGroupBy(String groupBy) {
		this.mGroupBy = groupBy;
	}

	public void setQ(String q) {
		mQ = q;
	}

	public void setSortBy(String sortBy) {
		this.mSortBy = sortBy;
	}

	public void setStart(int start) {
		this.mStart = start;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
