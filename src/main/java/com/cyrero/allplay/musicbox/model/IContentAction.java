package com.cyrero.allplay.musicbox.model;

/**
 * 
 * Definition of possible action to get categories.
 * 
 */
public interface IContentAction extends IContentModel {

}
