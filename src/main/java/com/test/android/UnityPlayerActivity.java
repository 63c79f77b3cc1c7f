/*
 * Hosts the Unity player in a fragment-capable activity and passes each lifecycle callback to an
 * emitter obtained at creation, then to the superclass and, where it applies, to the player. The
 * ad tracking library is optional. At creation the activity looks up the receiver class by name,
 * resolves four static methods, then calls configure, launch tracking and session start in that
 * order. Session stop runs on destroy. Each reflective call is skipped when its class or method
 * was not found, and invocation failures are only logged.
 */
package com.test.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.ww.android.util.FragmentHelper;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hosts the Unity player, forwards lifecycle events to the Ralnevan emitter, and drives the optional
 * ad tracking library through reflection.
 */
public class UnityPlayerActivity extends FragmentActivity implements FragmentHelper.IFragmentManagerContainer {
	
	private static final String ADS_TAG = "Unity";
	/**
	 * Assigned first thing in onCreate, and every later callback dereferences it without a null
	 * check.
	 */
	private ActivityLifeCycleEmitter emitter;

	// ----------------------------------------------------------------------------
	// reflection handles for the ad tracking library
	// ----------------------------------------------------------------------------
	private Class<?> mAdlibClass_TrackingReceiver = null;

	/**
	 * These four handles stay null when the receiver class or the matching method is not found,
	 * and invokeMethod treats null as "skip".
	 */
	private Method mAdlibMethod_configure = null;
	private Method mAdlibMethod_sendTrackingOnLaunch = null;
	private Method mAdlibMethod_startSession = null;
	private Method mAdlibMethod_stopSession = null;
    private UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	// The emitter is registered and told about creation before the superclass's own onCreate
    	// runs.
    	emitter = Ralnevan.registerAsUIHostingActivity(this);
    	emitter.onCreate(savedInstanceState, this);
    	mUnityPlayer = new UnityPlayer(this);
        // A window feature must be requested before content is set, and here the request also
        // precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        // A missing "hide_status_bar" setting counts as true, so the window goes fullscreen by
        // default.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        // "gles_mode" defaults to 1 when it is absent, and 32-bit colour is always turned off
        // here.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);

        View playerView = mUnityPlayer.getView();

        setContentView(playerView);
        playerView.requestFocus(); 
                
		// Configure must run first, because it is what resolves the handles the next two calls
		// use. If it finds nothing, both calls silently do nothing.
		adlib_InitializeAndConfigure();
		adlib_SendTrackingOnLaunch(); 
		adlib_StartSession();
    }
    
    /**
     * On pause the emitter hears first, then the superclass, and the player pauses last; resume
     * mirrors that order.
     */
    @Override protected void onPause()
    {
    	emitter.onPause();
        super.onPause();
        mUnityPlayer.pause();
    }


    @Override protected void onResume()
    {
    	emitter.onResume();
        super.onResume();
        mUnityPlayer.resume();
    }
    
	@Override
	protected void onStop() {
	   // Start and stop go only to the emitter and the superclass, and the player is not told of
	   // them.
	   emitter.onStop();
	   super.onStop();
	}
	
	@Override
	protected void onStart() {
	   emitter.onStart();
	   super.onStart();
	}
	    
    @Override
    public FragmentManager getSupportFragmentManager(){
    	// Delegates unchanged to the support library's manager.
    	return super.getSupportFragmentManager();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
    	emitter.onPostCreate(savedInstanceState);
    	super.onPostCreate(savedInstanceState);
    }
    
    @Override 
    protected void onPostResume(){
    	emitter.onPostResume();
    	super.onPostResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
    	emitter.onSaveInstanceState(outState);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	emitter.onRestoreInstanceState(savedInstanceState);
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onRestart(){
    	emitter.onRestart();
    	super.onRestart();    	
    }

    @Override 
    protected void onUserLeaveHint(){
    	emitter.onUserLeaveHint();
    	super.onUserLeaveHint();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	emitter.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	emitter.onNewIntent(intent);
    	super.onNewIntent(intent);
    }

    // ----------------------------------------------------------------------------
  	// reflection adlib methods
  	// ----------------------------------------------------------------------------
  	protected void adlib_InitializeAndConfigure() {
  		try {
  			// A missing class is not an error: the field stays null and the else branch only logs.
  			mAdlibClass_TrackingReceiver = Class.forName("com.ralnevan.android.ads.TrackingReceiver");
  		} catch (ClassNotFoundException cnfExcep) {
  			// Nothing to be done.
  		}

  		if (null != mAdlibClass_TrackingReceiver) {
  			// getMethod matches public methods only, and parameter types must match exactly,
  			// including primitive boolean versus Boolean. A mismatch logs and leaves that handle
  			// null.
  			mAdlibMethod_configure = findTrackingReceiverMethod("configure", Context.class, boolean.class, boolean.class);
  			mAdlibMethod_sendTrackingOnLaunch = findTrackingReceiverMethod("sendTrackingOnLaunch", Context.class, Intent.class);
  			mAdlibMethod_startSession = findTrackingReceiverMethod("startSession", Context.class, Intent.class);
  			mAdlibMethod_stopSession = findTrackingReceiverMethod("stopSession", Context.class);
  			
  			// Invoke configure.
  			invokeMethod(null, mAdlibMethod_configure, this, false, false);
  		} else {
  			Log.i(ADS_TAG, "No install tracking framework found.");
  		}
  	}

  	protected void adlib_SendTrackingOnLaunch() {
  		// Passes the intent that launched this activity, and on the later onNewIntent path it is
  		// not sent again.
  		invokeMethod(null, mAdlibMethod_sendTrackingOnLaunch, this, getIntent());
  	}

  	protected void adlib_StartSession() {
  		invokeMethod(null, mAdlibMethod_startSession, this, getIntent());
  	}
  	
  	// ----------------------------------------------------------------------------
  	// shut down tracking reporters
  	// ----------------------------------------------------------------------------
  	protected void adlib_StopSession() {
  		invokeMethod(null, mAdlibMethod_stopSession, this);
  	}
  	
  	// ----------------------------------------------------------------------------
  	// Invoke.
  	// ----------------------------------------------------------------------------
  	protected void invokeMethod(Object object, Method method, Object... params) {
  		// A null method returns silently. Exceptions thrown inside the target arrive wrapped in
  		// InvocationTargetException and are logged with their stack trace rather than rethrown.
  		if (null != method) {
  			try{
  				Log.i(ADS_TAG, String.format("Invoking method %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()));
  				method.invoke(object, params);
  			} catch (IllegalAccessException iae) {
  				Log.e(ADS_TAG, String.format("IllegalAccessException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), iae);
  			} catch (IllegalArgumentException iare) {
  				Log.e(ADS_TAG, String.format("IllegalArgumentException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), iare);
  			} catch (InvocationTargetException ite){
  				Log.e(ADS_TAG, String.format("InvocationTargetException when invoking %s.%s", method.getDeclaringClass().getSimpleName(), method.getName()), ite);
  			}
  		}
  	}

  	// ----------------------------------------------------------------------------
  	// Discover a method in the TrackingReceiver class.
  	// ----------------------------------------------------------------------------
  	protected Method findTrackingReceiverMethod(String methodName, Class<?>... parameterTypes) {
  		// Needs the receiver class to be non-null, which holds because it is called only after the
  		// null check in adlib_InitializeAndConfigure.
  		Method retVal = null;
  		try {
  			retVal = mAdlibClass_TrackingReceiver.getMethod(methodName, parameterTypes);
  		} catch (SecurityException secExcep) {
  			Log.e(ADS_TAG, String.format("Obtaining TrackingReceiver.%s caused SecurityException!", methodName));
  		} catch (NoSuchMethodException e) {
  			Log.e(ADS_TAG, String.format("TrackingReceiver.%s method not found!", methodName));
  		}

  		return retVal;
  	}
  	
    @Override protected void onDestroy ()
    {
    	// Tracking stops before the emitter and the superclass tear down, and the player quits
    	// last.
    	adlib_StopSession();
    	emitter.onDestroy();
        super.onDestroy();
        mUnityPlayer.quit();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        // Unlike the other callbacks, the superclass runs before the emitter here.
        super.onConfigurationChanged(newConfig);
        emitter.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus changes reach the player but not the emitter.
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// super is never called, so the activity's default key handling does not run, and the
    	// player's return value is what the system receives.
    	return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	return mUnityPlayer.onKeyUp(keyCode, event);
    }
}
