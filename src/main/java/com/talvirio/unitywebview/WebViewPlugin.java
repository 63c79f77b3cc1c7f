/*
 * Hosts a WebView with a thin progress bar inside a frame layout added over the current Unity
 * activity, and exposes the methods Unity calls to load URLs, run script, register the script
 * bridge, set margins, toggle visibility and tear down. Each method hands its view work to the UI
 * thread through callRunnable, so a call from another thread returns before that work runs, and
 * the posted work runs in call order after the constructor's setup. isReady is written by the
 * progress callback and read from the caller's thread.
 */
package com.talvirio.unitywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin 
{	
	private ProgressBar _progressBar;
	/**
	 * Static, so every instance shares it, and each new plugin replaces it with its own layout.
	 */
	private static FrameLayout _frameLayout;
	private WebView _webView;

	/**
	 * Volatile because the UI thread sets it and IsReady reads it from another thread.
	 */
	private volatile boolean isReady;

	public WebViewPlugin() 
	{
		final Activity currentActivity = getUnityActivity();
		isReady = false;

		Runnable run = new Runnable()
		{		
			public void run() 
			{				
				createWebView();
				createProgressBar();
				createFrameLayout();
				setUp();
				addContent();
			}

			private void createWebView()
			{
				_webView = new WebView(currentActivity);
				// Stays hidden and unfocusable until SetVisibility(true) is called.
				_webView.setVisibility(View.GONE);
				_webView.setFocusable(false);
				_webView.setFocusableInTouchMode(false);
			}

			private void createProgressBar()
			{
				_progressBar = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyleHorizontal);
				_progressBar.setMax(100);
			}

			private void createFrameLayout()
			{
				_frameLayout = new FrameLayout(currentActivity);
				_frameLayout.setFocusable(true);
				_frameLayout.setFocusableInTouchMode(true);
			}

			@SuppressLint("SetJavaScriptEnabled")
			private void setUp()
			{	
				_webView.setWebChromeClient(new WebChromeClient(){

					public void onProgressChanged(WebView view, int progress)
					{
						// At 100 the bar hides and the page counts as ready; any new load below
						// 100 clears readiness again.
						if(progress < 100)
						{
							_progressBar.setVisibility(ProgressBar.VISIBLE);
							_progressBar.setProgress(progress);
							isReady = false;
						}
						else
						{
							_progressBar.setVisibility(ProgressBar.GONE);
							isReady = true;
						}
					}
				});

				_webView.setWebViewClient(new WebViewClient());

				WebSettings webSettings = _webView.getSettings();
				webSettings.setSupportZoom(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
			}

			private void addContent()
			{
				_frameLayout.addView(_webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
				// The bar is 5 pixels high across the top and is drawn above the WebView because
				// it is added later.
				_frameLayout.addView(_progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 5));

				currentActivity.addContentView(_frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
		};
		callRunnable(run);
	}

	public String SetGameObject(String gameObject)
	{
		final WebViewJavascriptInterface jsInterface = new WebViewJavascriptInterface(gameObject);

		Runnable run = new Runnable() 
		{	
			public void run() 
			{
				_webView.addJavascriptInterface(jsInterface, "UnityJSInterface");
			}
		};
		callRunnable(run);

		// The key is computed in the constructor on this thread, so it can be returned before the
		// bridge is registered; the page must pass it back in sendMessage.
		return jsInterface.getSecurityKey();
	}
	
	public void Destroy()
	{
		Runnable run = new Runnable() 
		{	
			public void run() 
			{
				// The layout itself stays attached to the activity; only its children are removed.
				if(_webView != null)
				{
					_frameLayout.removeView(_webView);
					_frameLayout.removeView(_progressBar);
					_webView.destroy();
					_webView = null;
				}
			}
		};
		callRunnable(run);
	}

	public void RequestURL(final String url)
	{
		Runnable run = new Runnable() 
		{	
			public void run() 
			{
				_webView.loadUrl(url);
			}
		};
		callRunnable(run);
	}

	public void ExecuteJS(String js)
	{
		// Relies on loadUrl running javascript: URLs inside the current page.
		RequestURL("javascript:" + js);
	}

	public void SetOffset(int left, int top, int right, int bottom)
	{
		final LayoutParams myParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
		myParams.setMargins(left, top, right, bottom);

		final LayoutParams myProgressParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 5);
		// A bottom margin of 0 keeps the bar's height, and sharing the WebView's left, top and
		// right margins keeps it along the page's top edge.
		myProgressParams.setMargins(left, top, right, 0);

		Runnable run = new Runnable() 
		{	
			public void run() 
			{
				_webView.setLayoutParams(myParams);
				_progressBar.setLayoutParams(myProgressParams);
			}
		};
		callRunnable(run);
	}

	public void SetVisibility(final boolean visibility)
	{
		Runnable run = new Runnable()
		{
			public void run()
			{
				if(visibility)
				{
					_webView.setVisibility(View.VISIBLE);
					_webView.setFocusable(true);
					_webView.setFocusableInTouchMode(true);
					// Focus goes first to the layout and then to the WebView, so the page receives
					// input.
					_frameLayout.requestFocus();
					_webView.requestFocus();
				}
				else
				{
					_webView.setVisibility(View.GONE);
					_webView.setFocusable(false);
					_webView.setFocusableInTouchMode(false);
				}
			}
		};
		callRunnable(run);
	}

	public boolean IsReady()
	{
		return isReady;
	}

	private Activity getUnityActivity()
	{
		return UnityPlayer.currentActivity;
	}

	private void callRunnable(Runnable run)
	{
		getUnityActivity().runOnUiThread(run);
	}
}
