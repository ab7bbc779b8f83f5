/*
 * Wraps a single text value so it can be serialized or passed in a parcel.
 */
package com.cyrero.allplay.musicbox.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FormField implements Serializable, Parcelable {
	private static final long	serialVersionUID	= 5750992036796294526L;

	private String				text;

	/**
	 * Rebuilds the text that writeToParcel wrote; a null text survives the round trip as null.
	 */
	protected FormField(Parcel in) {
		text = in.readString();
	}

	public FormField() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
	}

	public static final Parcelable.Creator<FormField> CREATOR = new Parcelable.Creator<FormField>() {
		public FormField createFromParcel(Parcel source) {
			return new FormField(source);
		}

		@Override
		public FormField[] newArray(int size) {
			return new FormField[size];
		}
	};
}
