/*
 * Keeps SDK settings and device details in static fields shared across the process. init must run
 * first: it stores the app id, secret key and Context, then derives the app version, carrier, SIM
 * operator and root flag. It also fills refreshUrl from the manifest unless a URL is already set.
 * The device getters read the stored Context.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SdkConfig {
	static String carrier = "";
	static String simOperator = "";
	public static String appVersion = "";
	public static String secretKey = "";
  public static int appId = 0;
	public static Context context;
	public static Boolean trackingStatus;
	
	private static Boolean verbose = false;
	public static boolean isPrivileged = false;
	static int refreshTime = 0;
	static String refreshUrl = null;
	private static String deviceId = "";

  public static void init(int appId, String secretKey, Context context) {
    SdkConfig.appId = appId;
    SdkConfig.secretKey = secretKey;

    // Stored before the lookups below, since they and loadSchemeFromManifest read this field.
    SdkConfig.context = context;

    // set base app version
    try {
      // If any lookup here throws, appVersion keeps its earlier value, an empty string on first
      // init.
      PackageManager pm = context.getPackageManager();
      PackageInfo pInfo = pm.getPackageInfo(SdkConfig.context.getPackageName(),PackageManager.GET_META_DATA);
      if (pInfo.versionName != null) {
        StringBuilder sbAppVersion = new StringBuilder(pInfo.versionName);
        // Version is name, dash, code, e.g. versionName 1.2 and versionCode 7 give "1.2-7".
        sbAppVersion.append("-").append(pInfo.versionCode);
        SdkConfig.appVersion = sbAppVersion.toString();
      } else {
        SdkConfig.appVersion = "not defined";
      }
    } catch (NullPointerException e) {
      // nothing
    } catch (PackageManager.NameNotFoundException e) {
    	// nothing
    }

    TelephonyManager telephonyManager =
        (TelephonyManager) SdkConfig.context.getSystemService(Context.TELEPHONY_SERVICE);

    // set device carrier
    SdkConfig.carrier = AppDriverUtil.nullToEmpty(telephonyManager.getNetworkOperatorName());
    // set sim operator
    SdkConfig.simOperator = AppDriverUtil.nullToEmpty(telephonyManager.getSimOperatorName());

    // check privileged or not
    File file = new File("/system/bin/su");
    // Only ever set to true here, so a later init never clears the flag.
    if (file.exists()) SdkConfig.isPrivileged = true;

    // A refresh URL set through setRefreshInfo before init takes precedence and skips the manifest
    // scan.
    if (SdkConfig.refreshUrl == null) loadSchemeFromManifest();
  }

  /**
   * Enable to display debug information
   */
  public static void setDebugEnabled(Boolean visible) {
    AppDriverUtil.setLoggingEnabled(visible);
  }

  /**
   * @return whether verbose mode is on
   */
  static boolean isVerbose() {
    return verbose;
  }

  /**
   * @param verbose The verbose to set.
   */
  public static void setVerbose(Boolean verbose) {
    SdkConfig.verbose = verbose;
  }

  public static void setTestMode(Boolean testMode) {
    AppDriverUtil.setTestMode(testMode);
  }

  /**
   * @return mac address
   */
  public static String getMacAddress() {
    // Needs init to have stored a Context first; called earlier, context is still null here.
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    String mac = wifiInfo.getMacAddress();
    return AppDriverUtil.nullToEmpty(mac);
  }

  /**
   * Builds refreshUrl from the scheme and host attributes of data elements in the app's compiled
   * manifest. Errors are swallowed, and any values read before an error are still used.
   */
  private static void loadSchemeFromManifest() {
    String scheme = null;
    String host = null;
    XmlResourceParser xmlResourceParser = null;
    try {
      Context packageContext = context.createPackageContext(context.getPackageName(), 0);
      AssetManager am = packageContext.getAssets();

      xmlResourceParser = am.openXmlResourceParser("AndroidManifest.xml");
      xmlResourceParser.getEventType();

      // Every data tag is visited, so with several tags the last scheme and the last host seen
      // win, even if they come from different tags.
      while (true) {
        int next = xmlResourceParser.next();
        if (next != XmlPullParser.START_TAG || !"data".equals(xmlResourceParser.getName())){
          if(next == XmlPullParser.END_DOCUMENT){
            break;
          }
          continue;
        }
        for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
          if (xmlResourceParser.getAttributeName(i).equals("scheme")) {
            scheme = xmlResourceParser.getAttributeValue(i);
          } else if (xmlResourceParser.getAttributeName(i).equals("host")) {
            host = xmlResourceParser.getAttributeValue(i);
          }
          AppDriverUtil.logInfo("attr", xmlResourceParser.getAttributeName(i));
          AppDriverUtil.logInfo("attr", xmlResourceParser.getAttributeValue(i));
        }
      }
    } catch (PackageManager.NameNotFoundException e1) {
      // ignored
    } catch (IOException e) {
      // ignored
    } catch (XmlPullParserException e) {
      // ignored
    } finally {
      // Closed in finally so the parser is released whether parsing finishes or throws.
      if (xmlResourceParser != null) xmlResourceParser.close();
    }

    // nothing found
    if (scheme == null) return;

    if (host == null) host = "undefined";

    SdkConfig.refreshUrl = scheme + "://" + host + "/";
  }

  /**
   * Replaces both values; a non-null URL set before init also stops init from reading the
   * manifest.
   */
  public static void setRefreshInfo(int refreshTime, String refreshUrl) {
    SdkConfig.refreshTime = refreshTime;
    SdkConfig.refreshUrl = refreshUrl;
  }

  public static String getAndroidId() {
    return AppDriverUtil.nullToEmpty(
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
    );
  }

  /**
   * @return uuid
   */
  public static String getDeviceId() {
      // A non-empty id is cached in the field after the first read; empty results are not cached,
      // so later calls ask the TelephonyManager again.
      if (deviceId == null || "".equals(deviceId)) {
          if (context != null) {
              TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
              // This local shadows the field, which is why the assignment below is qualified with
              // SdkConfig.
              String deviceId = AppDriverUtil.nullToEmpty(mTelephonyMgr.getDeviceId());
              if (!deviceId.equals("")) {
                  SdkConfig.deviceId = deviceId;
              }
          }
      }
      return deviceId;
  }

  /**
   * Calls getOrCreateUuid only for a null argument, ignoring its return value; an empty string
   * does not trigger it.
   */
  public static void ensureUuidIfNull(String val) {
    if (val == null) {
      AppDriverUtil.getOrCreateUuid();
    }
  }
}
