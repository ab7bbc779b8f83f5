/*
 * Declares the callbacks a browsing screen sends to its host: list item clicks, form and message
 * display, service editing, search, settings, cancel and service selection. In the code here an
 * instance is obtained from MusicServicesActivity.getBrowseListener, and both fragments call only
 * onMusicServiceSelected on it.
 */
package com.cyrero.allplay.musicbox.musicservices;

import com.cyrero.allplay.musicbox.model.ContentListItem;
import com.cyrero.allplay.musicbox.model.EditServicesRequest;
import com.cyrero.allplay.musicbox.model.IContentModel;
import com.cyrero.allplay.musicbox.model.OrbjetCategory;
import com.cyrero.allplay.musicbox.model.OrbjetContentForm;
import com.cyrero.allplay.musicbox.model.OrbjetContentMessage;
import com.cyrero.allplay.musicbox.model.OrbjetContentRequest;
import com.cyrero.allplay.musicbox.model.ServicesRequest;

public interface OnBrowseListener
{
  public abstract void cancelBrowser();

  public abstract void handleOrbjetFormResult(IContentModel model, OrbjetCategory category);

  public abstract void onAddOrbjetButtonClicked(ServicesRequest request, String orbjetSiteCode);

  public abstract void onAppSettingsClicked();

  /**
   * Overload carrying a menu and a site category as well; the two-argument form below takes just
   * the item and the search flag.
   */
  public abstract void onBrowseListItemClicked(ContentListItem item, String menu, OrbjetCategory site, boolean isFromSearch);

  public abstract void onBrowseListItemClicked(ContentListItem item, boolean isFromSearch);

  public abstract void onDoneEditOrbjets(EditServicesRequest request);

  public abstract void onEditOrbjetButtonClicked(ServicesRequest request);

  public abstract void onOrbjetDialogClick(OrbjetContentRequest request, OrbjetCategory category, boolean isFromSearch);

  public abstract void onSearchButtonClicked(String strQuery, IContentModel site);
  
 /**
  * Receives an Android package name; the MusicServicesActivity implementation launches that app or
  * opens its store page.
  */
 public abstract void onMusicServiceSelected(String packageName);
  
  public abstract void showOrbjetForm(OrbjetContentForm form, OrbjetCategory category);

  public abstract void showOrbjetMessage(OrbjetContentMessage message, OrbjetCategory category);
}
