/*
 * A search category whose base class gets a new, empty MediaSearchRequest for each instance.
 */
package com.cyrero.allplay.musicbox.model;

public class SearchCategory extends AbsSearchCategory<MediaSearchRequest>
{
	private static final long serialVersionUID = 4174968183643555840L;

	public SearchCategory(String id, Category parent, String name, String imageName)
	{
		super(id, parent, name, imageName, new MediaSearchRequest());
	}
}
