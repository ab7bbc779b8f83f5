/*
 * A Category subtype that passes its id, name and image name to the base class and adds no state
 * of its own.
 */
package com.cyrero.allplay.musicbox.model;

public class OrbjetServicesCategory extends Category
{
	private static final long serialVersionUID = -8905771755235237147L;
	
	public OrbjetServicesCategory(String uniqueId, IContentModel contentModel, String name, String imageName)
	{
		super(uniqueId, name, imageName);
	}
	
	public OrbjetServicesCategory(OrbjetServicesCategory category)
	{
		super(category);
	}
}
