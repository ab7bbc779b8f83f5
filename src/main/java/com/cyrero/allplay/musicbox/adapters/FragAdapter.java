package com.cyrero.allplay.musicbox.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/** The onboarding pages: the speakers' access points, then the home networks. */
public class FragAdapter extends MyFragmentPagerAdapter {

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
