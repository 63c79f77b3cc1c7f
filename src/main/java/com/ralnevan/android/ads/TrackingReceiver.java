package com.ralnevan.android.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnevan.android.ads.reporter.KochavaReporter;
import com.ralnevan.android.ads.reporter.LaunchReporter;

import java.util.ArrayList;
import java.util.List;

// ----------------------------------------------------------------------------
// Entry point of the ads library: configures the install tracking reporters and
// sends launch tracking through them. The host activity calls it by reflection.
// ----------------------------------------------------------------------------
public class TrackingReceiver {

  private static final String TAG = "TrackingReceiver";
  private static final String PREFS_NAME = "com.ralnevan.android.ads";
  private static final String PREF_LAUNCHED = "launched";

  private static final List<LaunchReporter> reporters = new ArrayList<LaunchReporter>();
  private static boolean loggingEnabled = false;

  public static boolean adsLibLoggingEnabled() {
    return loggingEnabled;
  }

  // ----------------------------------------------------------------------------
  // Creates the library's reporters and keeps those that are configured.
  // ----------------------------------------------------------------------------
  public static void configure(Context context, boolean adsLibLogging, boolean advertiserLogging) {
    loggingEnabled = adsLibLogging;
    reporters.clear();
    LaunchReporter[] candidates = { new KochavaReporter() };
    for (LaunchReporter reporter : candidates) {
      reporter.enableAdvertiserLoggingIfAvailable(advertiserLogging);
      if (reporter.configure(context)) {
        reporters.add(reporter);
        if (loggingEnabled) {
          Log.i(TAG, String.format("Configured %s", reporter.getInfoString(true)));
        }
      }
    }
  }

  // ----------------------------------------------------------------------------
  // Sends launch tracking; a first-launch-only reporter sends on the app's first
  // launch alone, which the app's preferences remember across starts.
  // ----------------------------------------------------------------------------
  public static void sendTrackingOnLaunch(Context context, Intent intent) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    boolean firstLaunch = !prefs.getBoolean(PREF_LAUNCHED, false);
    for (LaunchReporter reporter : reporters) {
      if (firstLaunch || !reporter.sendLaunchEventOnFirstLaunchOnly()) {
        reporter.sendTrackingOnLaunch(context);
      }
    }
    if (firstLaunch) {
      prefs.edit().putBoolean(PREF_LAUNCHED, true).commit();
    }
  }

  public static void startSession(Context context, Intent intent) {
    if (loggingEnabled) {
      Log.i(TAG, String.format("Session started with %d reporter(s)", reporters.size()));
    }
  }

  // ----------------------------------------------------------------------------
  // Shuts the reporters down: nothing is sent until configure runs again.
  // ----------------------------------------------------------------------------
  public static void stopSession(Context context) {
    reporters.clear();
    if (loggingEnabled) {
      Log.i(TAG, "Session stopped");
    }
  }
}
