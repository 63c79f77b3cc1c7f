/*
 * Checks the ads library end to end under Robolectric. TrackingReceiver.configure builds the
 * reporter and its postUrl from the app's resources and the device. sendTrackingOnLaunch sends one
 * request, on the first launch only, to a local HttpServer. stopSession empties the reporters. The
 * tests read the receiver's private static reporter list by reflection. Each test calls configure
 * first, because that list is shared by all tests and configure clears it before refilling it. The
 * class sits in the reporter package so it can read and rewrite the protected postUrl field.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsLibraryTest {

  private final Context app = RuntimeEnvironment.getApplication();

  // The reporters TrackingReceiver kept.
  @SuppressWarnings("unchecked")
  private static List<AsyncTrackingReporter> kept() throws Exception {
    // The list is declared as LaunchReporter, so the cast is unchecked. It fails with a
    // ClassCastException only when an element that is not an AsyncTrackingReporter is taken out.
    Field reporters = TrackingReceiver.class.getDeclaredField("reporters");
    reporters.setAccessible(true);
    return (List<AsyncTrackingReporter>) reporters.get(null);
  }

  @Test
  public void configureBuildsThePostUrlFromTheAppsCampaignAndTheDevice() throws Exception {
    TrackingReceiver.configure(app, false, false);
    // configure cleared the list and has one candidate, so index 0 is the reporter just
    // configured.
    String url = kept().get(0).postUrl;
    String prefix = "https://control.kochava.com/v1/cpi/startup?campaign_id=kotestgame-android-51f0c2a8d&origination_ip=";
    assertTrue(url.startsWith(prefix));
    assertTrue(url.contains("&device_id_type=android_id&device_ver="
        + URLEncoder.encode(Build.MODEL + "-Android-" + Build.VERSION.RELEASE) + "&"));
    assertTrue(url.contains("&alt_device_id%5Bimei%5D=&alt_device_id%5Bmac%5D="));
    // the origination address is the text of one of this machine's own addresses
    String ip = url.substring(prefix.length(), url.indexOf("&device_ua="));
    // origination_ip is the value directly before device_ua. Once decoded and parsed as a literal
    // address, getByInetAddress gives null unless an interface of this machine holds that address.
    assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(URLDecoder.decode(ip))));

    // without the campaign id, as for another package's context, the reporter is left out
    Context other = new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return "com.example.other";
      }
    };
    TrackingReceiver.configure(other, false, false);
    // configure clears the list before adding to it, so an empty list means the reporter's own
    // configure returned false. The message is logged even though both logging flags are false.
    assertTrue(kept().isEmpty());
    assertTrue(ShadowLog.getLogsForTag("KochavaReporter").stream()
        .anyMatch(log -> log.msg.equals("Campaign Id missing from strings.xml")));
  }

  // Configures as a start does, points the reporter at the stand-in and sends launch tracking.
  private String launch(HttpServer kochava) throws Exception {
    TrackingReceiver.configure(app, false, false);
    AsyncTrackingReporter reporter = kept().get(0);
    String query = reporter.postUrl.substring(reporter.postUrl.indexOf('?') + 1);
    // Only the scheme, host and path change; the query is kept so the handler can compare it. The
    // port comes from the server because it was bound to port 0. The rewrite must come before
    // sending, since sendTracking copies postUrl when it is called.
    reporter.postUrl = "http://127.0.0.1:" + kochava.getAddress().getPort() + "/v1/cpi/startup?" + query;
    // sendTrackingOnLaunch does not read the intent, so null is enough.
    TrackingReceiver.sendTrackingOnLaunch(app, null);
    return query;
  }

  @Test
  public void launchTrackingGoesOutOnTheFirstLaunchOnlyAndNotAfterStopSession() throws Exception {
    // The server's handler thread adds to this list while the test thread reads it, hence a
    // copy-on-write list.
    List<String> queries = new CopyOnWriteArrayList<>();
    // One permit is released per request received. The test waits on it because the reporter sends
    // from a thread of its own.
    Semaphore arrived = new Semaphore(0);
    HttpServer kochava = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    kochava.createContext("/v1/cpi/startup", exchange -> {
      // The raw query keeps its percent-encoding, so it equals the substring cut from postUrl.
      queries.add(exchange.getRequestURI().getRawQuery());
      // A length of -1 means no response body, so the exchange can close at once.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
      arrived.release();
    });
    kochava.start();
    try {
      String query = launch(kochava);
      assertTrue(arrived.tryAcquire(10, TimeUnit.SECONDS));
      assertEquals(List.of(query), queries);

      // a second start: the first launch is remembered
      launch(kochava);
      // after stopSession nothing goes out, even on what would be a first launch
      TrackingReceiver.stopSession(app);
      // Clearing the preferences makes firstLaunch true again, so only the list emptied by
      // stopSession keeps this send back. The one-second wait also covers the second launch, which
      // must have sent nothing.
      app.getSharedPreferences("com.ralnevan.android.ads", Context.MODE_PRIVATE).edit().clear().commit();
      TrackingReceiver.sendTrackingOnLaunch(app, null);
      assertFalse(arrived.tryAcquire(1, TimeUnit.SECONDS));
      assertEquals(1, queries.size());
    } finally {
      // A delay of 0 stops the server at once, without waiting for open exchanges.
      kochava.stop(0);
    }
  }

  @Test
  public void resourceSettingsAreLookedUpByName() {
    // Settings are resources looked up by name. An undefined name gives null, and an int asked
    // from a string resource gives null. getBool falls back to the given default when the name is
    // missing.
    assertEquals("kotestgame-android-51f0c2a8d", Util.getString(app, "_ad_KochavaCampaignId"));
    assertNull(Util.getString(app, "_ad_Missing"));
    assertNull(Util.getInt(app, "_ad_KochavaCampaignId"));
    assertTrue(Util.getBool(app, "_ad_Missing", true));
  }
}
