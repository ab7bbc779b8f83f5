/*
 * Services request that lists the ids of its category's child items.
 */
package com.cyrero.allplay.musicbox.model;

public class EditServicesRequest extends ServicesRequest {

	private static final long		serialVersionUID			= 4169294713049513696L;

	public EditServicesRequest(OrbjetServicesCategory category, String type) {
		super(category, type);
	}

	public String getServicesIds() {
		// Example: OrbjetCategory children with ids 3 and 7 give ",3,7"; with no such child the
		// result is the empty string.
		String ids = "";
		for (ContentListItem item : mCategory.getCategories()) {
			if (item instanceof OrbjetCategory) {
				ids += "," + ((OrbjetCategory)item).getId();
			}
		}
		return ids;
	}
}
