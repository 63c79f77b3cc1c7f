/*
 * Small replacement of the maker's SDK entry point, which is not served anywhere: only the member
 * this project calls.
 */
package com.ralnevan.global.android;

import android.app.Activity;

import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;

public class Ralnevan {

	/** Keeps the activity as the one hosting the SDK's UI and returns the emitter for its lifecycle. */
	public static ActivityLifeCycleEmitter registerAsUIHostingActivity(Activity activity) {
		return new ActivityLifeCycleEmitter(activity);
	}
}
