/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. It holds only the members
 * this project calls, renders nothing and writes one log line under the tag "Unity" for each call,
 * so a run shows what reached the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	private static final String TAG = "Unity";

	/** The activity hosting the player; Unity-side plug-ins read it. */
	public static Activity currentActivity;

	/** The engine's player settings; none are set here, so callers' defaults apply. */
	private final Bundle settings = new Bundle();

	public UnityPlayer(ContextWrapper context) {
		super(context);
		// The player's view takes the keys.
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
		Log.i(TAG, "UnityPlayer(" + context.getClass().getSimpleName() + ")");
	}

	/** Delivers a message to a method of a game object, as a script's SendMessage does. */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, String.format("UnitySendMessage(%s, %s, %s)", gameObject, methodName, message));
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i(TAG, String.format("init(%d, %b)", glesMode, trueColor8888));
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i(TAG, "pause()");
	}

	public void resume() {
		Log.i(TAG, "resume()");
	}

	public void quit() {
		Log.i(TAG, "quit()");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged(" + newConfig + ")");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown(" + keyCode + ")");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		return super.onKeyUp(keyCode, event);
	}
}
