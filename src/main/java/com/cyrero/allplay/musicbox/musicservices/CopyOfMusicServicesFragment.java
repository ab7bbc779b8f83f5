/*
 * Shows three music services as a plain text list and, when a row is tapped, maps its label back
 * to a package name string resource and hands that name to the browse listener of a newly built
 * MusicServicesActivity. The labels and the click matching both come from the same string
 * resources, so getData and onItemClick must stay in step for a row to resolve.
 */
package com.cyrero.allplay.musicbox.musicservices;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrero.allplay.musicbox.R;

import java.util.ArrayList;
import java.util.List;

public class CopyOfMusicServicesFragment extends Fragment implements AdapterView.OnItemClickListener{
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
		// ArrayAdapter inflates list_item_right_arrow for each row and writes the string into its
		// item_with_right_arrow view, so that id must exist in that layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity() , 
				R.layout.list_item_right_arrow,
				R.id.item_with_right_arrow,
				getData());
		
		list.setAdapter(adapter);	
		list.setOnItemClickListener(this);
		return v;
	}
	
	/**
	 * List order is row order: position 0 holds the deezer label, 1 the spotify label and 2 the
	 * napster label.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add(getString(R.string.categories_music_services_deezer));
		data.add(getString(R.string.categories_music_services_spotify));
		data.add(getString(R.string.categories_music_services_napster));	
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 ListView lv = (ListView)parent;        
	     String packageName = null;
	     // The adapter holds plain strings, so the item is the label itself; matching by text
	     // rather than by position keeps the mapping right if getData is reordered.
	     String item = (String) lv.getItemAtPosition(position);
	     if (item.equals(getString(R.string.categories_music_services_deezer))){
		   packageName = getResources().getString(R.string.pkg_deezer);
		
	     }else if (item.equals(getString(R.string.categories_music_services_spotify))){
	    	 packageName = getResources().getString(R.string.pkg_spotify);
	    	
	     }
	     else if (item.equals(getString(R.string.categories_music_services_napster))){
	    	 packageName = getResources().getString(R.string.pkg_napster);
	    	
	     }
	     // packageName stays null when the label matches none of the three branches, and that null
	     // is passed on unchanged.
	     MusicServicesActivity musicService = new MusicServicesActivity(getActivity());
		 OnBrowseListener browseListener = musicService.getBrowseListener(); 
		 browseListener.onMusicServiceSelected(packageName);
	}
}
