package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// ----------------------------------------------------------------------------
// A reporter that sends its tracking request to postUrl off the calling thread.
// ----------------------------------------------------------------------------
public abstract class AsyncTrackingReporter {

  // Set by the subclass's configure; sendTracking requests it.
  protected String postUrl;

  // Sending needs nothing beyond the postUrl that the subclass builds.
  public boolean configure(Context adlibContext) {
    return true;
  }

  // ----------------------------------------------------------------------------
  // Requests postUrl on a thread of its own, so that the caller never blocks.
  // ----------------------------------------------------------------------------
  protected void sendTracking() {
    final String url = postUrl;
    final String tag = getClass().getSimpleName();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          try {
            Log.i(tag, String.format("Tracking request answered %d", connection.getResponseCode()));
          } finally {
            connection.disconnect();
          }
        } catch (IOException e) {
          Log.e(tag, String.format("Tracking request to %s failed: %s", url, e));
        }
      }
    }, tag).start();
  }

  protected String getAndroidId(Context adlibContext) {
    return Settings.Secure.getString(adlibContext.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  // ----------------------------------------------------------------------------
  // The phone's device id (IMEI), or null without a phone or the READ_PHONE_STATE permission.
  // ----------------------------------------------------------------------------
  protected String getTelephonyDeviceId(Context adlibContext) {
    TelephonyManager telephony =
        (TelephonyManager) adlibContext.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      return telephony != null ? telephony.getDeviceId() : null;
    } catch (SecurityException e) {
      return null;
    }
  }
}
