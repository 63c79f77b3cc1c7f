/*
 * Builds a startup tracking URL during configuration and stores it in the inherited postUrl field.
 * The URL is made from a campaign id read from the string resources and from device data: local
 * IP, the default WebView user agent, Android id, model and release, IMEI, Wi-Fi MAC and an
 * attribution id read from a content provider. The launch hook then calls the inherited
 * sendTracking, which depends on configure having returned true so that the URL exists. The
 * reporter supplies no app id and turns down advertiser logging.
 */
package com.ralnevan.android.ads.reporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.android.ads.util.Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

/********************************************************************************************
 * KochavaReporter -- Reporter for Kochava install tracking
 *
 * ******************************************************************************************/
final public class KochavaReporter extends AsyncTrackingReporter implements LaunchReporter {
  
  public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
  public static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
  
  /**
   * Walks every network interface and each of its addresses in enumeration order and returns the
   * first one that is neither loopback nor link-local. It returns null when no address qualifies
   * or the interface list throws, and string concatenation then writes that null into the query as
   * the text "null".
   */
  private String getLocalIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en =
          NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr =
            intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
            // The address's own text, for example "192.168.1.5", encoded for the query, since an
            // IPv6 address may carry its scope, as in "fd00::2%eth0".
            return URLEncoder.encode(inetAddress.getHostAddress());
          }
        }
      }
    } catch (SocketException ex) {
      Log.e(getClass().getSimpleName(), ex.toString());
    }
    return null;
  }
  
  /**
   * A null MAC from the current Wi-Fi connection becomes an empty string, so the upper-casing here
   * and the encoding in configure always get a string. For example "0a:1b:2c:3d:4e:5f" becomes
   * "0A:1B:2C:3D:4E:5F".
   */
  private String getMacAddress(Context adlibContext) {
    WifiManager wifiMan = (WifiManager) adlibContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
    String resultStr = wifiInfo.getMacAddress();
    if (resultStr == null) {
      resultStr = "";
    }
    return resultStr.toUpperCase();
  }

  @Override
  public boolean configure(Context adlibContext) {
    
    // Inherited setup runs before any field below is read, and its return value is not checked
    // here.
    super.configure(adlibContext);

    // ----- get the required configuration settings -----
    String campaignId = Util.getString(adlibContext, "_ad_KochavaCampaignId");

    // With no campaign id the method returns before building the URL, so this call never sets
    // postUrl.
    if (null == campaignId) {
      Log.e(getClass().getSimpleName(), "Campaign Id missing from strings.xml");
      return false;
    }

    if (TrackingReceiver.adsLibLoggingEnabled()) {
      Log.i(getClass().getSimpleName(), String.format("Campaign ID: %s", campaignId));
    }

    // ----- device info -----
    String originationIp = getLocalIpAddress();
    // This WebView is created only to read the default user agent, and is destroyed once it is
    // read. WebView construction must happen on the main thread.
    WebView webView = new WebView(adlibContext);
    String userAgent = webView.getSettings().getUserAgentString();
    webView.destroy();
    userAgent = URLEncoder.encode(userAgent);
    // A null Android id becomes an empty string, so the query carries "device_id=" rather than
    // "device_id=null". The value is appended without encoding.
    String android_id = getAndroidId(adlibContext);
    if (android_id == null) {
      android_id = "";
    }

    // A model "Pixel 4" with release "11" gives "Pixel 4-Android-11", which is encoded below as
    // "Pixel+4-Android-11".
    String deviceVersion = Build.MODEL + "-Android-" + Build.VERSION.RELEASE;
    
    // ----- get the alt device info
    // IMEI/MAC address
    String imei = getTelephonyDeviceId(adlibContext);
    if (imei == null) {
      imei = "";
    }
    // Only the bracketed parameter names are encoded, so the key goes out as
    // "alt_device_id%5Bimei%5D", while the IMEI value itself is appended as it is.
    String imeiField = URLEncoder.encode("alt_device_id[imei]") + "=" + imei;
    String macAddressField =
        URLEncoder.encode("alt_device_id[mac]") + "=" + URLEncoder.encode(getMacAddress(adlibContext));
    String alt_device_id_fields = imeiField + "&" + macAddressField;

    // The attribution id is appended unencoded, and it reads as "null" when the provider returns
    // no cursor or no row.
    postUrl =
        "https://control.kochava.com/v1/cpi/startup?campaign_id="
            + campaignId
            + "&origination_ip="
            + originationIp
            + "&device_ua="
            + userAgent
            + "&device_id="
            + android_id
            + "&device_id_type=android_id"
            + "&device_ver=" + URLEncoder.encode(deviceVersion)
          + "&fb_attribution_id=" + getAttributionId(adlibContext.getContentResolver())
            + "&" + alt_device_id_fields;
    return true;
  }

  @Override
  public void sendTrackingOnLaunch(Context adlibContext) {
    // The context is ignored, and the send relies entirely on the URL that configure built.
    sendTracking();
  }

  @Override
  public String getAppId() {

    // Not needed for Kochava
    return null;
  }

  @Override
  public boolean enableAdvertiserLoggingIfAvailable(boolean enable) {
    return false;
  }

  @Override
  public boolean sendLaunchEventOnFirstLaunchOnly() {
    return true;
  }

  @Override
  public String getInfoString(boolean detailed) {
    return detailed ? "Kochava (2013-01-30)" : "Kochava";
  }
  
  /**
   * Queries the provider for the single "aid" column and reads only the first row. It returns null
   * when there is no cursor or no row, and an empty string when that row holds null. Any non-null
   * cursor is closed before the method returns.
   */
  protected static String getAttributionId(ContentResolver contentResolver) {
    String[] projection = new String[] {ATTRIBUTION_ID_COLUMN_NAME};
    Cursor c =
      contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
    String attributionId = null;
    if (c != null && c.moveToFirst())
    {
      attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
      if (attributionId == null) {
        attributionId = "";
      }
    }
    if (c != null) {
      c.close();
    }
    return attributionId;
  }
}
