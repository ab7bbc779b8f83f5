/*
 * Switches fragments in the activity's R.id.musicbox_content container by string tag. Each tag is
 * mapped to a fragment class, which is created through its no-argument constructor. change() first
 * pops the entire back stack and then adds the new fragment, so it resets navigation. into()
 * pushes the new fragment on top of the existing stack. Both paths skip the switch when the target
 * class equals mCurFragment's class. mCurFragment is only updated through setCurFragment, so
 * callers must keep it in step with what is shown.
 */
package com.cyrero.allplay.musicbox.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyrero.allplay.musicbox.R;
import com.github.snowdream.android.util.Log;

import java.util.HashMap;

public class FragmentSwitchAdapter {	
	
	private FragmentActivity mActivity;
	private Fragment mCurFragment;
	/**
	 * Tag to fragment class; a tag absent from the map makes change and into do nothing.
	 */
	private HashMap<String, Class<? extends Fragment>> map = new HashMap<String, Class<? extends Fragment>>();

	public FragmentSwitchAdapter(FragmentActivity activity) {
		this.mActivity = activity;
	}

	public Fragment getCurFragment() {
		return mCurFragment;
	}

	public void setCurFragment(Fragment fragment) {
		this.mCurFragment = fragment;
	}

	public void add(String tag, Class<? extends Fragment> clz) {
		map.put(tag, clz);
	}

	public void remove(String tag) {
		map.remove(tag);
	}

	public void change(String toTag) {
		// Default animations: slide in from the left on push and from the right on pop.
		change(toTag, 
				R.anim.slide_in_left, 
				R.anim.slide_out_right, 
				R.anim.slide_in_right, 
				R.anim.slide_out_left);
	}
	public void change(String toTag, int inPushAnim, int inPopAnim) {
		// Zero for both exit animations means the outgoing fragment leaves without animation.
		change(toTag, inPushAnim, 0, inPopAnim, 0);
	}
	public void change(String toTag, int inPushAnim, int outPushAnim, int inPopAnim, int outPopAnim) {
		if (map.containsKey(toTag)) {
			Fragment fragment;
			try {
				if (map.get(toTag) == null) {
					return;
				}
				// Compares classes, not instances, so a request for the class already shown leaves
				// the back stack untouched.
				if (mCurFragment == null || !map.get(toTag).equals(mCurFragment.getClass())) {
					// Needs an accessible no-argument constructor; otherwise the exceptions below
					// are printed and no switch happens.
					fragment = map.get(toTag).newInstance();
					// The pops are queued before the replace transaction is committed, so the new
					// fragment ends up as the only entry on the stack.
					removeBackFragment();
					switchFragmentWithBackStack(fragment, toTag, inPushAnim, outPushAnim, inPopAnim, outPopAnim);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public void into(String toTag) {
		into(toTag,
				R.anim.slide_in_left, 
				R.anim.slide_out_right, 
				R.anim.slide_in_right, 
				R.anim.slide_out_left);
	}

	public void into(String toTag, int inPushAnim, int inPopAnim) {
		into(toTag, inPushAnim, 0, inPopAnim, 0);
	}
	
	public void into(String toTag, 
			int inPushAnim, int outPushAnim, int inPopAnim, int outPopAnim) {
		if (map.containsKey(toTag)) {
			Fragment fragment;
			try {
				fragment = map.get(toTag).newInstance();
				switchFragmentWithBackStack(fragment, toTag, inPushAnim, outPushAnim, inPopAnim, outPopAnim);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public interface IFragmentSwitchAdapter {
		public FragmentSwitchAdapter getFragmentSwitchAdapter();
	}
	
	private void switchFragmentWithBackStack(Fragment fragment, String tag,
			int inPushAnim, int outPushAnim, int inPopAnim, int outPopAnim) {

		if (fragment == null) {
			return;
		}

		// A second class check, so into() also ignores requests for the current fragment's class.
		if (mCurFragment == null || !fragment.getClass().equals(mCurFragment.getClass())) {
			Log.d("FragmentSwitchAdapter", fragment.toString());	
			mActivity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(inPushAnim, outPushAnim, inPopAnim, outPopAnim)
					.replace(R.id.musicbox_content, fragment, tag)
					.addToBackStack(tag)
					.commit();
		}
	}

	private void removeBackFragment() {
		// The count is read once and one pop is queued per entry; for example, three entries queue
		// three popBackStack calls.
		int backStackCount = mActivity.getSupportFragmentManager().getBackStackEntryCount();
		Log.d("backStackCount", String.valueOf(backStackCount));
		for (int i = 0; i < backStackCount; i++) {
			mActivity.getSupportFragmentManager().popBackStack();
		}
	}
		
}
