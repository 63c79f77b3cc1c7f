/*
 * Small replacement of the maker's SDK lifecycle emitter, which is not served anywhere: exactly the
 * callbacks UnityPlayerActivity calls, each emitted as one log line naming the event under the tag
 * "Ralnevan".
 */
package com.ralnevan.global.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifeCycleEmitter {

	private static final String TAG = "Ralnevan";
	private final Activity activity;

	public ActivityLifeCycleEmitter(Activity activity) {
		this.activity = activity;
	}

	private void emit(String event) {
		Log.i(TAG, event + " " + activity.getClass().getSimpleName());
	}

	public void onCreate(Bundle savedInstanceState, Activity host) { emit("onCreate"); }
	public void onStart() { emit("onStart"); }
	public void onRestart() { emit("onRestart"); }
	public void onPostCreate(Bundle savedInstanceState) { emit("onPostCreate"); }
	public void onResume() { emit("onResume"); }
	public void onPostResume() { emit("onPostResume"); }
	public void onPause() { emit("onPause"); }
	public void onStop() { emit("onStop"); }
	public void onDestroy() { emit("onDestroy"); }
	public void onSaveInstanceState(Bundle outState) { emit("onSaveInstanceState"); }
	public void onRestoreInstanceState(Bundle savedInstanceState) { emit("onRestoreInstanceState"); }
	public void onUserLeaveHint() { emit("onUserLeaveHint"); }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { emit("onActivityResult"); }
	public void onNewIntent(Intent intent) { emit("onNewIntent"); }
	public void onConfigurationChanged(Configuration newConfig) { emit("onConfigurationChanged"); }
}
