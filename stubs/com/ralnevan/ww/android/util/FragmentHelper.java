/*
 * Small replacement of the maker's fragment helper, which is not served anywhere: only the
 * interface UnityPlayerActivity implements.
 */
package com.ralnevan.ww.android.util;

import android.support.v4.app.FragmentManager;

public class FragmentHelper {

	/** An activity that hands out its support FragmentManager. */
	public interface IFragmentManagerContainer {
		FragmentManager getSupportFragmentManager();
	}
}
