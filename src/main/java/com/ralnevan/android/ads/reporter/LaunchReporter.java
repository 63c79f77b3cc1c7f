package com.ralnevan.android.ads.reporter;

import android.content.Context;

// ----------------------------------------------------------------------------
// A reporter that tracks the app's launch for an install tracking service.
// ----------------------------------------------------------------------------
public interface LaunchReporter {

  // Returns false when the reporter lacks its settings, so that it is left out.
  public boolean configure(Context adlibContext);

  public void sendTrackingOnLaunch(Context adlibContext);

  public String getAppId();

  public boolean enableAdvertiserLoggingIfAvailable(boolean enable);

  // True when launch tracking goes out on the app's first launch only.
  public boolean sendLaunchEventOnFirstLaunchOnly();

  public String getInfoString(boolean detailed);
}
