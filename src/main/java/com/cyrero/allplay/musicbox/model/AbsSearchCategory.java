/*
 * Category that carries a search request of a chosen AbsSearchRequest type alongside its title and
 * image name.
 */
package com.cyrero.allplay.musicbox.model;

public abstract class AbsSearchCategory<T extends AbsSearchRequest> extends Category {

	private static final long		serialVersionUID	= -939918522360821733L;

	protected T						mRequest;
	
	public AbsSearchCategory (String uniqueId, Category parentCategory, String title, String imageNameInResources, T request) {
		super(uniqueId, title, imageNameInResources);
		mRequest = request;
	}

	public T getRequest() {
		return mRequest;
	}

	public void setRequest(T request) {
		this.mRequest = request;
	}
	
	/**
	 * True only when the view name is exactly library; a null view gives false.
	 */
	public boolean isSearchButton() {
		return mView != null && mView.equals("library");
	}
}
