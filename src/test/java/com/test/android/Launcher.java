package com.test.android;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvirio.unitywebview.WebViewJavascriptInterface;
import com.talvirio.unitywebview.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: its name keeps it out of `mvn test`. Robolectric plays Android and launches
 * the manifest's launcher activity; then this plays a Unity script driving the WebView overlay, and
 * the page answering it. Run it with `mvn -q test -Dtest=Launcher`, adding -DgameObject=,
 * -Durl= and -Dmessage= to choose what the script and the page send.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		String gameObject = System.getProperty("gameObject", "WebViewObject");
		String url = System.getProperty("url", "https://example.com/");
		String message = System.getProperty("message", "Hello from the page");

		ActivityController<UnityPlayerActivity> controller =
				Robolectric.buildActivity(UnityPlayerActivity.class).setup();

		// The Unity script's part.
		WebViewPlugin plugin = new WebViewPlugin();
		String key = plugin.SetGameObject(gameObject);
		System.out.println("Security key: " + key);
		plugin.SetOffset(0, 40, 0, 0);
		plugin.RequestURL(url);
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		ShadowWebView page = shadowOf(webView);
		System.out.println("WebView loaded: " + page.getLastLoadedUrl());
		plugin.SetVisibility(true);
		plugin.ExecuteJS("document.title");
		System.out.println("WebView loaded last: " + page.getLastLoadedUrl());

		// The page's part: loading finishes, then its script answers Unity.
		System.out.println("IsReady before loading: " + plugin.IsReady());
		page.getWebChromeClient().onProgressChanged(webView, 60);
		page.getWebChromeClient().onProgressChanged(webView, 100);
		System.out.println("IsReady after loading: " + plugin.IsReady());
		WebViewJavascriptInterface js = (WebViewJavascriptInterface) page.getJavascriptInterface("UnityJSInterface");
		js.sendMessage(message, key);
		js.sendMessage(message, "not-the-key");

		plugin.Destroy();
		controller.pause().stop().destroy();
	}
}
