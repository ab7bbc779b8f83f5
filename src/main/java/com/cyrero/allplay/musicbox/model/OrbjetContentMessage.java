/*
 * Describes a message for the user: its text, its title, its kind (error, info or question),
 * whether it shows as a popup or a page, and an ordered list of buttons. The button list is
 * created on the first addButton, while setButtons replaces it outright, null included.
 */
package com.cyrero.allplay.musicbox.model;

import java.util.ArrayList;

public class OrbjetContentMessage extends OrbjetContent
{
	public enum OrbjetContentMessageDisplay
	{
		popup,
		page
	}
	
	public enum OrbjetContentMessageType
	{
		error,
		info,
		question
	}
	
	private static final long serialVersionUID = 8887074833426901229L;
	private ArrayList<ButtonDescription> mButtons;
	private OrbjetContentMessageDisplay mDisplay;
	private String mText;
	/**
	 * setTitle and getTitle in this class use this field, not the title inherited from the base
	 * item.
	 */
	private String mTitle;
	private OrbjetContentMessageType mType;
	
	public void addButton(ButtonDescription newButton)
	{
		if (mButtons == null)
		{
			mButtons = new ArrayList<ButtonDescription>();
		}
		
		mButtons.add(newButton);
	}
	
	public ArrayList<ButtonDescription> getButtons()
	{
		return mButtons;
	}
	
	public OrbjetContentMessageDisplay getDisplay()
	{
		return mDisplay;
	}
	
	public ButtonDescription getLastButton()
	{
		// Null when no button has been added; otherwise the last one added.
		return (mButtons == null || mButtons.isEmpty()) ? null : mButtons.get(mButtons.size() - 1);
	}
	
	public String getText()
	{
		return mText;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public OrbjetContentMessageType getType()
	{
		return mType;
	}
	
	public void setButtons(ArrayList<ButtonDescription> buttons)
	{
		mButtons = buttons;
	}
	
	public void setDisplay(OrbjetContentMessageDisplay display)
	{
		mDisplay = display;
	}
	
	public void setText(String text)
	{
		mText = text;
	}
	
	@Override
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public void setType(OrbjetContentMessageType type)
	{
		mType = type;
	}
}
