/*
 * Holds process-wide SDK state in static fields. init stores the app id, secret key and context,
 * builds the app version string, reads the carrier and SIM operator names, and flags rooted
 * devices. Unless setRefresh already supplied a scheme URL, init also looks for one in the app's
 * packaged manifest. TrackingSender and PromotionWebViewClient read these fields when building
 * signed requests, so init has to run before them. Device identifiers are read on demand from
 * system services through the stored context.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class DeviceInfo
{
	// ---------------------------------------------------------------------
	// Class fields
	// ---------------------------------------------------------------------
	
	/**
	 * Verbose mode logging flag.
	 */
	static private Boolean verbose = false;
	
	/**
	 * Device ID from the telephony manager, cached once read.
	 */
	static private String deviceId = "";
	
	/**
	 * Scheme URL sent with the refresh parameter.
	 */
	static String schemeUrl;
	
	/**
	 * Refresh time sent with the refresh parameter.
	 */
	static int refreshTime;

	/**
	 * Carrier service.
	 */
	static String carrier = "";
	
	/**
	 * SIM Operator service.
	 */
	static String simOperator = "";

	/**
	 * Set by init and appended to tracking request URLs by PromotionWebViewClient.
	 */
	public static int appId;

	/**
	 * Set by init and passed to buildSignedParams to sign request parameters.
	 */
	public static String secretKey = "";

    /**
     * Stored by init. getDeviceId checks it for null, but getMacAddress and getAndroidId use it
     * directly, so they need init to have run first.
     */
    public static Context context;
    
    /**
     * fetchUrlStatus sets this back to null after a failed request, and TrackerThread reads it
     * while parsing saved files.
     */
    public static Boolean trackingFlag;
    
    /**
     * Set to true by init when /system/bin/su exists, and only ever set to true here;
     * TrackingSender then sends privileged=1.
     */
    public static boolean privileged;
    
    /** Application version name and version code */
    public static String appVersion = "";

	// ---------------------------------------------------------------------
	// Class methods
	// ---------------------------------------------------------------------

	/**
	 * Returns the device ID, reading it from the telephony manager if not yet known.
	 */
	public static String getDeviceId()
	{
		//To avoid overwriting the deviceId, check whether it is null or not.
		if ( DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId) ) {
			// Without a context, the cached value is returned unchanged, possibly empty. An empty
			// read is not cached, so the next call tries again.
			if ( context != null ) {
			    final TelephonyManager tm = (TelephonyManager)
			    	context.getSystemService(Context.TELEPHONY_SERVICE);
			    final String deviceId = AppDriverUtil.nullToEmpty( tm.getDeviceId() );
				if ( !deviceId.equals("") ) {
					DeviceInfo.deviceId = deviceId;
				}
			}
		}
		return DeviceInfo.deviceId;
	}

	public static String getMacAddress()
	{
		// Requires a stored context; the raw MAC address value goes through nullToEmpty before it
		// is returned.
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return AppDriverUtil.nullToEmpty( wifiManager.getConnectionInfo().getMacAddress() );
	}
	
	public static String getAndroidId()
	{
        final ContentResolver cr = context.getContentResolver();
        return AppDriverUtil.nullToEmpty( Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID) );
	}

	@SuppressWarnings("deprecation")
	private static void loadSchemeFromManifest()
	{
		// Scans every data tag in the packaged manifest. When several tags carry a scheme or host,
		// the last one seen wins, and the scheme and host may come from different tags.
		String schemeUrl = null;
		String host = null;

		XmlResourceParser parser;
		try {
			// Get AndroidManifest.xml
			parser = context.createPackageContext(context.getPackageName(), 0)
                 .getAssets().openXmlResourceParser("AndroidManifest.xml");
			int eventType = parser.getEventType();
			try {
				// A parse error ends the scan quietly but keeps whatever scheme and host were
				// found so far, and the parser is closed either way.
				while ((eventType = parser.next()) != XmlResourceParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlResourceParser.START_TAG:
						String tagName = parser.getName();
						if ( "data".equals(tagName)) {
							for (int i = 0; i < parser.getAttributeCount(); i++) {
								if ( parser.getAttributeName(i).equals("scheme") ) {
									schemeUrl = parser.getAttributeValue(i);
								} else if ( parser.getAttributeName(i).equals("host") ) {
									host = parser.getAttributeValue(i);
								}
								
								AppDriverUtil.logInfo("attr", parser.getAttributeName(i));
								AppDriverUtil.logInfo("attr", parser.getAttributeValue(i));
							}
						}
						break;
					}
				}
			} catch (XmlPullParserException e) {
	            // do nothing
			} catch (IOException e) {
			    // do nothing
			} finally {
				parser.close();
			}
		} catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
        // do nothing
		}

		if(schemeUrl == null){
			return;
		}

		if(host == null){
			host = "undefined";
		}

        DeviceInfo.schemeUrl = schemeUrl + "://" + host + "/";
	}


    public static void setTestMode(Boolean testMode)
    {
	   AppDriverUtil.setTestMode(testMode);
    }

    public static void setVerbose(Boolean verbose)
    {
    	DeviceInfo.verbose = verbose;
    }
    
    /**
     * These values are sent as refresh=<time>;URL=<scheme> by TrackingSender. Calling this before
     * init also stops init from reading the manifest.
     */
    public static void setRefresh(int refreshTime, String schemeUrl)
    {
    	DeviceInfo.refreshTime = refreshTime;
    	DeviceInfo.schemeUrl = schemeUrl;
    }

    public static void init(int appId, String secretKey, Context context)
    {
    	DeviceInfo.appId = appId;
    	DeviceInfo.secretKey = secretKey;
    	DeviceInfo.context = context;
    	try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(DeviceInfo.context.getPackageName(),
	                PackageManager.GET_META_DATA);
			// The version is versionName-versionCode; for example, 2.1 with code 7 gives 2.1-7. A
			// missing versionName gives "not defined", and a failed lookup leaves the previous
			// value.
			String appVersion = pi.versionName;
			if ( appVersion != null ) {
				final StringBuilder sb = new StringBuilder(appVersion);
				sb.append("-").append( pi.versionCode );
				DeviceInfo.appVersion = sb.toString();
			} else {
				DeviceInfo.appVersion = "not defined";
			}
		} catch (NullPointerException e) {
			//Ignored
		} catch (PackageManager.NameNotFoundException e) {
			//Ignored
		}
		
		// A null operator name is stored as an empty string, so these fields can be put into
		// request parameters as they are.
		TelephonyManager manager = (TelephonyManager) DeviceInfo.context.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceInfo.carrier = AppDriverUtil.nullToEmpty(manager.getNetworkOperatorName());
		DeviceInfo.simOperator = AppDriverUtil.nullToEmpty(manager.getSimOperatorName());
		
		// check whether device is rooted
		File file = new File("/system/bin/su");
		if (file.exists()) {
			DeviceInfo.privileged = true;
		}

		// load /AndroidManifest.xml
		if ( schemeUrl == null ) {
			// Only runs when no scheme URL was set earlier, so a value given through setRefresh
			// takes precedence over the manifest.
			loadSchemeFromManifest();
		}
    }
    
    public static void setDebugEnabled(Boolean enabled)
    {
    	AppDriverUtil.setLoggingEnabled(enabled);
    }
    
    /**
     * A non-null value does nothing; a null value calls getOrCreateUuid and discards its result.
     */
    public static void ensureUuidIfNull(String value)
    {
    	if ( value == null ) {
    		AppDriverUtil.getOrCreateUuid();
    	}
    }

    // Internal access methods.
    
    static boolean isVerbose()
    {
    	// The Boolean is unboxed here, so setVerbose must not be given null.
    	return verbose;
    }
}
