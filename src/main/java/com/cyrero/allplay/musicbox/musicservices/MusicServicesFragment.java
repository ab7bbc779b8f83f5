/*
 * Lists seven music services, each row showing a logo and a title, and on a tap resolves the
 * tapped title to a package name string resource and passes it to the browse listener of
 * MusicServicesActivity, which opens the app or its store page. Each row is a map whose "logo" and
 * "title" keys SimpleAdapter binds to two views of the row layout, so the keys in getListItems,
 * the from array and the target ids must line up. Click handling matches by title text, so a row
 * resolves only if its title has a branch in onItemClick.
 */
package com.cyrero.allplay.musicbox.musicservices;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicServicesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private pubLog logger = new pubLog();
	public static final String TAG = "MUSIC SERVICES";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_music_services,
				container, false);
		
		
		ListView list = (ListView) v.findViewById(R.id.list_options);
		// Keys pair with the id array by position: "logo" fills music_services_item_with_logo and
		// "title" fills music_services_item_with_title.
		String[] from = new String[] { "logo", "title"};  
		SimpleAdapter simpleadapter = new SimpleAdapter(getActivity() , 
														getListItems(),
														R.layout.music_services_list_item_right_arrow,
														from,
														new int[] { R.id.music_services_item_with_logo,
																	R.id.music_services_item_with_title });
		list.setAdapter(simpleadapter);	
		list.setOnItemClickListener(this);
		
		// Set while the view is created, before any tap can reach logger.d in onItemClick.
		logger.setTag("MusicServices");
		pubLog.setDebug(true);
		
		customViewActionBarInMusic();
		return v;
	}
	
	/**
	 * Builds one map per row; list order is display order, so hashmap1 is position 0 and hashmap7
	 * is position 6.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> hashmap1 = new HashMap<String, Object>();
		Map<String, Object> hashmap2 = new HashMap<String, Object>();
		Map<String, Object> hashmap3 = new HashMap<String, Object>();
		Map<String, Object> hashmap4 = new HashMap<String, Object>();
		Map<String, Object> hashmap5 = new HashMap<String, Object>();
		Map<String, Object> hashmap6 = new HashMap<String, Object>();
		Map<String, Object> hashmap7 = new HashMap<String, Object>();
		// Logo values are Integer drawable ids; when the bound view is an ImageView, SimpleAdapter
		// sets it from that resource id.
		hashmap1.put("logo", R.drawable.icon_spotify);
		hashmap1.put("title", getString(R.string.categories_music_services_spotify));

		hashmap2.put("logo", R.drawable.rhapsody_brand_mark);
		hashmap2.put("title", getString(R.string.categories_music_services_rhapsody));
		
		hashmap3.put("logo", R.drawable.icon_somafm);
		hashmap3.put("title", getString(R.string.categories_music_services_somafm));
		
		hashmap4.put("logo", R.drawable.icon_allplay_radio);
		hashmap4.put("title", getString(R.string.categories_music_services_allplayradio));
		
		hashmap5.put("logo", R.drawable.napster_brand_mark);
		hashmap5.put("title", getString(R.string.categories_music_services_napster));
		
		hashmap6.put("logo", R.drawable.icon_aupeo);
		hashmap6.put("title", getString(R.string.categories_music_services_aupeo));
		
		hashmap7.put("logo", R.drawable.icon_doubletwist);
		hashmap7.put("title", getString(R.string.categories_music_services_doubletwist));
		
		
		list.add(hashmap1);
		list.add(hashmap2);
		list.add(hashmap3);
		list.add(hashmap4);
		list.add(hashmap5);
		list.add(hashmap6);
		list.add(hashmap7);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 ListView lv = (ListView)parent;
	     String packageName = null;
	     logger.d("position = "+position);
	     // The cast holds because getListItems stores only HashMap instances; toString on the
	     // title returns the same string getString placed there.
	     String title = ((HashMap<String, Object>)lv.getItemAtPosition(position)).get("title").toString();
	     // Each of the seven titles added in getListItems has a matching branch in this chain, and
	     // matching by text means reordering rows needs no change here.
	     if (title.equals(getString(R.string.categories_music_services_deezer))){
		   packageName = getResources().getString(R.string.pkg_deezer);
		
	     }else if (title.equals(getString(R.string.categories_music_services_spotify))){
	    	 packageName = getResources().getString(R.string.pkg_spotify);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_napster))){
	    	 packageName = getResources().getString(R.string.pkg_napster);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_rhapsody))){
	    	 packageName = getResources().getString(R.string.pkg_rhapsody);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_somafm))){
	    	 packageName = getResources().getString(R.string.pkg_somafm);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_iheartradio))){
	    	 packageName = getResources().getString(R.string.pkg_iheartradio);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_doubletwist))){
	    	 packageName = getResources().getString(R.string.pkg_doubletwist);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_allplayradio))){
	    	 packageName = getResources().getString(R.string.pkg_allplay_radio);
	    	
	     }else if (title.equals(getString(R.string.categories_music_services_aupeo))){
	    	 packageName = getResources().getString(R.string.pkg_aupeo);
	    	
	     }
	     
	     // When no branch matched, packageName is still null as it is handed on. A new activity
	     // object is built on each tap and used only for its listener, which works through the
	     // Context passed here.
	     MusicServicesActivity musicService = new MusicServicesActivity(getActivity());
		 OnBrowseListener browseListener = musicService.getBrowseListener(); 
		 browseListener.onMusicServiceSelected(packageName);
	}
}
