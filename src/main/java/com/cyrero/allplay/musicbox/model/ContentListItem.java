/*
 * Base for items in a content list; it holds only a title, and the copy constructor copies just
 * that title.
 */
package com.cyrero.allplay.musicbox.model;

public abstract class ContentListItem implements IContentModel {

	private static final long	serialVersionUID	= 1L;

	protected String			mTitle;

	public ContentListItem() {
		super();
	}

	public ContentListItem(ContentListItem source) {
		this.mTitle = source.mTitle;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
