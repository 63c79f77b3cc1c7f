/*
 * Drives the WebView overlay as a Unity script would, on a UnityPlayerActivity launched under
 * Robolectric. It checks how the plugin's calls place, show, load and destroy the overlay, and how
 * page messages reach UnitySendMessage. Only the key that SetGameObject returned lets a message
 * through unchanged. Robolectric's shadows take the page's part: the tests read the last loaded
 * URL, fire the chrome client's progress callbacks and call the registered JavaScript interface
 * directly.
 */
package com.talvirio.unitywebview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.test.android.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest
{
	private WebViewPlugin plugin;
	private FrameLayout overlay;
	private WebView webView;
	private ProgressBar progressBar;

	// As in the game: the activity is up when a Unity script creates the plugin.
	@Before
	public void launchAndCreate()
	{
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		plugin = new WebViewPlugin();
		// Views are found by position. Child 0 of content is the player's view, and child 1 is the
		// overlay added by the new plugin, holding the WebView first and the progress bar second.
		// Any other order makes these casts throw.
		overlay = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		webView = (WebView) overlay.getChildAt(0);
		progressBar = (ProgressBar) overlay.getChildAt(1);
	}

	@Test
	public void overlayIsPlacedShownLoadedAndDestroyed()
	{
		// The overlay starts hidden until SetVisibility(true).
		assertEquals(View.GONE, webView.getVisibility());

		plugin.SetOffset(10, 20, 30, 40);
		FrameLayout.LayoutParams web = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(List.of(10, 20, 30, 40), List.of(web.leftMargin, web.topMargin, web.rightMargin, web.bottomMargin));
		FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
		// The bar copies the WebView's left, top and right margins but takes a bottom margin of 0
		// and a height of 5. With offsets 10, 20, 30, 40 it is a 5-pixel strip along the top edge
		// of the page area.
		assertEquals(List.of(10, 20, 30, 0, 5), List.of(bar.leftMargin, bar.topMargin, bar.rightMargin, bar.bottomMargin, bar.height));

		plugin.SetVisibility(true);
		assertEquals(View.VISIBLE, webView.getVisibility());
		plugin.SetVisibility(false);
		assertEquals(View.GONE, webView.getVisibility());

		plugin.RequestURL("https://example.com/page");
		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
		plugin.ExecuteJS("go()");
		// ExecuteJS runs a script by loading it as a javascript: URL, so the script shows up as
		// the last loaded URL.
		assertEquals("javascript:go()", shadowOf(webView).getLastLoadedUrl());

		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		// Progress below 100 shows the bar at that value and leaves IsReady false. Progress of 100
		// hides the bar and makes IsReady true.
		client.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		assertEquals(40, progressBar.getProgress());
		assertFalse(plugin.IsReady());
		client.onProgressChanged(webView, 100);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertTrue(plugin.IsReady());

		plugin.Destroy();
		// Destroy removes both the WebView and the bar from the overlay.
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void pageMessagesReachUnityWithTheKeyAlone()
	{
		String key = plugin.SetGameObject("Browser");
		// The key is 32 lowercase hex digits.
		assertTrue(key.matches("[0-9a-f]{32}"));
		WebViewJavascriptInterface js = (WebViewJavascriptInterface) shadowOf(webView).getJavascriptInterface("UnityJSInterface");
		js.sendMessage("score=7", key);
		// With a wrong key the message text is replaced by Bad Key, but the call still reaches the
		// same object and method.
		js.sendMessage("score=7", "0".repeat(32));
		// Only UnitySendMessage lines are kept, because the player also logs its other calls under
		// the tag Unity.
		assertEquals(List.of("UnitySendMessage(Browser, MessageFromJS, score=7)", "UnitySendMessage(Browser, MessageFromJS, Bad Key)"),
				ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
						.filter(msg -> msg.startsWith("UnitySendMessage")).collect(Collectors.toList()));

		// scripts reach what is marked @JavascriptInterface from target 17 on, and every public method before
		assertTrue(webView.getContext().getApplicationInfo().targetSdkVersion >= 17);
		for (Method method : WebViewJavascriptInterface.class.getDeclaredMethods())
		{
			boolean open = method.getName().equals("sendMessage");
			// sendMessage must be both public and annotated, and every other declared method
			// neither, so pages reach only sendMessage on any target SDK. The method name is the
			// assertion message, so a failure names the method.
			assertEquals(method.getName(), List.of(open, open), List.of(Modifier.isPublic(method.getModifiers()), method.isAnnotationPresent(JavascriptInterface.class)));
		}
	}
}
