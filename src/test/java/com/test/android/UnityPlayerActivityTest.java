/*
 * Checks which lifecycle callbacks of UnityPlayerActivity reach the lifecycle emitter, the Unity
 * player and the reflected TrackingReceiver calls, and in what order. It reads the log lines these
 * write under the tags Ralnevan and Unity. Each test builds the activity with Robolectric and
 * clears the log where only later calls matter. It then compares the shortened lines to an exact
 * list, so a missing, extra or reordered call fails.
 */
package com.test.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/** What reached the emitter, the player and the reflected tracking calls, in order. */
	private static List<String> calls() {
		List<String> calls = new ArrayList<>();
		// Each line is cut down to the bare call. "onCreate UnityPlayerActivity" becomes
		// "onCreate", and "Invoking method TrackingReceiver.configure" becomes "configure". A
		// trailing Configuration text in braces is dropped, so "configurationChanged({...})"
		// becomes "configurationChanged()". "UnityPlayer(UnityPlayerActivity)" keeps its name,
		// because no space precedes it.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("Ralnevan") || item.tag.equals("Unity"))
				calls.add(item.msg.replace(" UnityPlayerActivity", "").replace("Invoking method TrackingReceiver.", "")
						.replaceAll("\\(\\{.*\\}\\)$", "()"));
		return calls;
	}

	@Test
	public void launchShowsThePlayerAndStartsTracking() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The player's view is the first child of content and holds focus, so keys go to it.
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(content.getChildAt(0).hasFocus());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// During onCreate the emitter comes first, then the player is built and initialised. The
		// tracking calls follow in the order configure, sendTrackingOnLaunch, startSession. The
		// player resumes only after the emitter's onResume.
		assertEquals(List.of("onCreate", "UnityPlayer(UnityPlayerActivity)", "init(1, false)", "configure",
				"sendTrackingOnLaunch", "startSession", "onStart", "onPostCreate", "onResume", "resume()",
				"onPostResume"), calls());

		// The log is cleared so the next list holds only the teardown calls. stopSession comes
		// between onStop and onDestroy, and the player quits last.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		assertEquals(List.of("onPause", "pause()", "onStop", "stopSession", "onDestroy", "quit()"), calls());
	}

	@Test
	public void everyCallbackReachesTheEmitterAndThePlayer() {
		ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayerActivity activity = controller.get();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The log is cleared after setup so that only this chain of callbacks is compared.
		ShadowLog.clear();

		controller.userLeaving().pause().saveInstanceState(new Bundle()).stop().restart()
				.restoreInstanceState(new Bundle()).newIntent(new Intent()).resume()
				.configurationChange(landscape).windowFocusChanged(false);
		activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// Saving, restoring, new intents and results reach only the emitter, while window focus
		// and keys reach only the player. Key code 4 is KEYCODE_BACK.
		assertEquals(List.of("onUserLeaveHint", "onPause", "pause()", "onSaveInstanceState", "onStop", "onRestart",
				"onStart", "onRestoreInstanceState", "onNewIntent", "onResume", "resume()", "onPostResume",
				"onConfigurationChanged", "configurationChanged()", "windowFocusChanged(false)", "onActivityResult",
				"onKeyDown(4)", "onKeyUp(4)"), calls());
		// Keys go to Unity alone: back does not finish the activity.
		assertFalse(activity.isFinishing());
	}
}
