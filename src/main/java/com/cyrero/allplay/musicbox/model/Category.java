/*
 * Node of a content tree: a titled category with a unique id, an image resource name, a view name
 * and a list of child items. Display code can ask for the children without the search button, or
 * for that search button alone, which counts only when it is the first child. Only the scalar
 * fields travel through a parcel; the children are not written.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category extends ContentListItem implements Serializable, Parcelable {

	private static final long			serialVersionUID	= -2270438660521788599L;
	protected List<ContentListItem>		mCategories;
	protected String					mImageNameInResources;
	protected String					mUniqueId;
	protected String					mView;
	

	/**
	 * Fields are read in the order writeToParcel writes them. The child list is not parceled and
	 * is not initialised here, so a Category built from a parcel has a null list:
	 * addToSubCategories then ignores additions and hasCategories returns false.
	 */
	protected Category(Parcel in) {
		mTitle = in.readString();
		mUniqueId = in.readString();
		mImageNameInResources = in.readString();
		mView = in.readString();
	}

	/**
	 * Leaves the title, id, image name and view null but gives an empty child list.
	 */
	public Category() {
		super();
		mCategories = new ArrayList<ContentListItem>();
	}

	/**
	 * The child list is a new list holding the same item objects, or null when the original has
	 * none.
	 */
	public Category(Category category) {
		super(category);
		this.mUniqueId = category.mUniqueId;
		this.mImageNameInResources = category.mImageNameInResources;
		this.mCategories = (category.mCategories != null) ? new ArrayList<ContentListItem>(category.mCategories) : null;
		this.mView = category.mView;
	}
	
	public Category(String uniqueId, String title, String imageNameInResources) {
		super();
		mUniqueId = uniqueId;
		mTitle = title;
		mImageNameInResources = imageNameInResources;
		mCategories = new ArrayList<ContentListItem>();
	}

	public void addToSubCategories(Category category) {
		if (mCategories != null) {
			mCategories.add(category);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<ContentListItem> getCategories() {
		return mCategories;
	}
	
	/**
	 * Returns a new list in the original order, skipping each SearchCategory whose isSearchButton
	 * is true. It is never null and is empty when there are no children.
	 */
	public List<ContentListItem> getCategoriesForDisplay() {
		List<ContentListItem> retVal = new ArrayList<ContentListItem>();
		if (mCategories != null) {
			for (int i = 0; i < mCategories.size(); i++) {
				ContentListItem item = mCategories.get(i);
				if (!(item instanceof SearchCategory) || !((SearchCategory) item).isSearchButton()) {
					retVal.add(item);
				}
			}
		}
		return retVal;
	}

	public String getImageNameInResources() {
		return mImageNameInResources;
	}

	/**
	 * Checks only the first child: it is returned if it is a SearchCategory whose isSearchButton
	 * is true. Otherwise the result is null, even when a search button sits later in the list.
	 */
	public SearchCategory getSearchCategory() {
		SearchCategory searchButton = null;
		if (mCategories != null && mCategories.size() != 0 && mCategories.get(0) instanceof SearchCategory) {
			searchButton = (SearchCategory) mCategories.get(0);
			if (searchButton != null && !searchButton.isSearchButton()) {
				searchButton = null;
			}
		}
		return searchButton;
	}
	
	public String getUniqueId() {
		return mUniqueId;
	}
	
	public String getView() {
		return mView;
	}
	
	public boolean hasCategories() {
		return mCategories != null && mCategories.size() > 0;
	}
	
	/**
	 * Stores the given list itself, so later changes by the caller show up in this category; null
	 * makes addToSubCategories a no-op.
	 */
	public void setCategories(List<ContentListItem> categories) {
		mCategories = categories;
	}
	
	public void setView(String view) {
		mView = view;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mUniqueId);
		dest.writeString(mImageNameInResources);
		dest.writeString(mView);
	}

	// required field that makes Parcelables from a Parcel
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

}
