package com.cyrero.allplay.musicbox.model;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * 
 * Basic interface for content model.
 * 
 */
public interface IContentModel extends Serializable, Parcelable {

}
