/*
 * Gathers static helpers for private file storage, request signing, date text, screen orientation
 * and flag-gated logging, plus a gate that decides whether the SDK may run. isSdkSupported is that
 * gate: it checks the OS release and DeviceInfo.context, then calls pingServer, which signs a
 * query with buildSignedParams, prefixes getServerUrl and sends one GET. State is shared through
 * the two static flags here and through DeviceInfo fields (context, appVersion, appId, secretKey,
 * trackingFlag), which must be set before the file, ping and network helpers run.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AppDriverUtil {

    /**
     * Gates logInfo, logError and logException, and picks getServerUrl's logging branch when
     * testMode is off. It is boxed and unboxed in every check, so setLoggingEnabled must never be
     * given null.
     */
    private static Boolean loggingEnabled = false;
    /**
     * Checked by getServerUrl before loggingEnabled, so it wins over it; it alone gates logDebug. It
     * follows the same non-null rule as loggingEnabled.
     */
    private static Boolean testMode = false;

    /**
     * The pattern must match a whole file name, not just a part of one.
     */
    public static FilenameFilter createRegexFilter(final String pattern) {
        return new RegexFilenameFilter(pattern);
    }

    /**
     * Returns the UUID stored in the private file appdriver_uuid, or creates a random one and
     * stores it when readFile returns null (no file, a read error or no context). writeFile hides
     * failures, so after a failed write the next call creates a different UUID.
     */
    static String getOrCreateUuid() {
        String uuid = readFile("appdriver_uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            writeFile("appdriver_uuid", uuid);
        }
        return uuid;
    }

    /**
     * Hashes the text's bytes with SHA-256 and renders the 32-byte digest as 64 lowercase hex
     * characters, two per byte.
     */
    private static String sha256Hex(final String text) {
        MessageDigest sha256Digest = null;
        try {
            sha256Digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            logException("AppDriverUtil", "sha256ToHexString", e);
        }

        final StringBuilder hexStrBuf = new StringBuilder();
        sha256Digest.update(text.getBytes());

        final byte[] hashedBytes = sha256Digest.digest();

        for (int i = 0; i < hashedBytes.length; ++i) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives ff rather than
            // ffffffff; a value below 16, such as 10, gives the single character a, which is
            // padded to 0a.
            final String hexStr = Integer.toHexString(hashedBytes[i] & 0xFF);
            if (hexStr.length() == 1) {
                hexStrBuf.append("0");
            }
            hexStrBuf.append(hexStr);
        }

        return hexStrBuf.toString();
    }

    /**
     * Picks the base URL that pingServer puts before the ping path: the system property
     * appdriver.server when set (a local server), else testMode, then loggingEnabled, otherwise
     * the default host.
     */
    public static String getServerUrl() {
        final String base = System.getProperty("appdriver.server");
        if (base != null) {
            return base;
        }
        if (testMode) {
            return "http://192.168.50.38:3003/";
        } else if (loggingEnabled) {
            return "";
        } else {
            return "http://sdk-server.example/";
        }
    }

    /**
     * Reads a private app file as UTF-8 and returns its contents, or null when the file cannot be
     * opened or read.
     */
    static String readFile(final String fileName) {
        AppDriverUtil.logInfo("AppDriverUtil", fileName);

        final StringBuilder buf = new StringBuilder();
        try {
            final FileInputStream fis = DeviceInfo.context.openFileInput(fileName);
            final InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            final BufferedReader reader = new BufferedReader(isr);
            while (true) {
                final String str = reader.readLine();
                if (str == null) {
                    break;
                }
                // readLine drops line breaks and none are added back, so a file holding a, a
                // newline and b reads as ab.
                buf.append(str);
            }
            reader.close();
            isr.close();
            fis.close();

            return buf.toString();
        } catch (final NullPointerException e) {
            return null;
        } catch (final IOException e) {
            return null;
        }
    }

    public static void logError(final String logTag, final String logMessage) {
        if (loggingEnabled) {
            Log.e(logTag, logMessage);
        }
    }

    /**
     * Only ORIENTATION_LANDSCAPE maps to landscape; every other value, square and undefined
     * included, gives portrait. These are the two names setOrientation accepts.
     */
    static String getOrientationName(final Activity activity) {
        if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            return "landscape";
        } else {
            return "portrait";
        }
    }

    static void setTestMode(Boolean flag) {
        testMode = flag;
    }

    /**
     * Caches its answer in DeviceInfo.trackingFlag: null means unknown, and true or false returns
     * at once on every later call without network access. Otherwise it checks a stop file and then
     * sends one blocking GET.
     */
    private static boolean pingServer() {
        Boolean result = true;

        if (DeviceInfo.trackingFlag != null) {
            return DeviceInfo.trackingFlag;
        }

        StringBuilder sb = concatStrings("appdriver_", "stop_sdk");
        String key = sb.toString();

        // The file appdriver_stop_sdk holds the app version that last got a 401. While the current
        // appVersion equals it, no ping is sent and false is cached; a new version string fails
        // this check and pings again.
        String stop = readFile(key);
        if (stop != null && stop.equals(DeviceInfo.appVersion)) {
            DeviceInfo.trackingFlag = false;
            return false;
        }

        // HTTP Clientを生成
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();

        // The connect step and each socket read give up after 5000 ms, ending in an IOException.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);

        SortedMap<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("app", DeviceInfo.appVersion);

        // With appId 42 the path is the base URL plus 3.0.42z, followed by ? and the signed query
        // app=<encoded version>&digest=<64 hex chars>.
        sb = concatStrings(getServerUrl(), "3", ".", "0", ".", String.valueOf(DeviceInfo.appId), "z");
        String signedParams = buildSignedParams(requestParams, DeviceInfo.secretKey);
        sb.append("?").append(signedParams);
        String url = sb.toString();

        HttpGet method = new HttpGet(url);
        // Send a request.
        try {
            HttpResponse response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();
            // A 401 disables the SDK for this process. Writing the stop file with the current
            // version also disables it on later launches of the same version.
            if (status == 401) {
                result = false;
                DeviceInfo.trackingFlag = false;
                writeFile(key, DeviceInfo.appVersion);
                AppDriverUtil.logInfo("AppDriverUtil", "ping response is 401");
            } else if (status == 200) {
                result = true;
                AppDriverUtil.logInfo("AppDriverUtil", "ping response is 200");
                DeviceInfo.trackingFlag = true;
            } else {
                // Any other status allows running but leaves trackingFlag unset, so the next call
                // pings again.
                result = true;
                AppDriverUtil.logInfo("AppDriverUtil", "ping response is not 401 or 200. It's " + status);
            }
        } catch (ClientProtocolException e) {
            result = false;
            // A network failure returns false but resets the cache to null, so a later call
            // retries instead of staying disabled.
            DeviceInfo.trackingFlag = null;
            AppDriverUtil.logException("AppDriverUtil", "ClientProtocolException", e);
        } catch (IOException e) {
            result = false;
            DeviceInfo.trackingFlag = null;
            AppDriverUtil.logException("AppDriverUtil", "IOException", e);
        }
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    static String nullToEmpty(final String strMaybeNull) {
        return (strMaybeNull == null) ? "" : strMaybeNull;
    }

    public static void logInfo(final String logTag, final String logMessage) {
        if (loggingEnabled) {
            Log.i(logTag, logMessage);
        }
    }

    /**
     * Uses a fresh formatter from createDateFormat, so calls on different threads share no
     * formatter state.
     */
    static String formatDate(final Date date) {
        final DateFormat sdf = createDateFormat();
        return sdf.format(date);
    }

    /**
     * The cheap checks run first, so the network ping happens only when both the OS release check
     * and the DeviceInfo.context check pass.
     */
    static boolean isSdkSupported() {
        final String osRelease = Build.VERSION.RELEASE;
        logInfo("AppDriverUtil", "OS version : " + osRelease);

        // This is an exact string match: only the release 1.6 is refused, not variants such as
        // 1.6.1.
        if (osRelease.equals("1.6")) {
            return false;
        }
        if (DeviceInfo.context == null) {
            return false;
        }
        if (pingServer() == false) {
            return false;
        }

        return true;
    }

    /**
     * Emits the entries in the map's key order, then a digest parameter, so the same entries
     * always give the same string. Keys are appended unencoded and values URL-encoded as UTF-8.
     * The digest is sha256Hex of each raw value followed by a semicolon, with secretKey appended.
     */
    public static String buildSignedParams(SortedMap<String, String> params, final String secretKey) {
        final StringBuilder paramsStrBuf = new StringBuilder();
        final StringBuilder paramsValuesStrBuf = new StringBuilder();
        String k;
        // The loop's update step appends & after every pair, so digest always follows an &. An
        // empty map gives only digest= followed by sha256Hex of secretKey.
        for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); paramsStrBuf.append("&")) {
            k = iterator.next();
            paramsStrBuf.append(k).append("=");
            try {
                paramsStrBuf.append(URLEncoder.encode(params.get(k), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                AppDriverUtil.logException("AppDriverUtil", "makeSignedParamString", e);
            }
            // The hashed text uses the unencoded value, so a value x y is sent as x+y but hashed
            // as x y.
            paramsValuesStrBuf.append(params.get(k)).append(";");
        }
        paramsValuesStrBuf.append(secretKey);
        // For {app: 1.0, b: x y} and secret S the result is app=1.0&b=x+y&digest= followed by
        // sha256Hex of 1.0;x y;S.
        paramsStrBuf.append("digest=").append(AppDriverUtil.sha256Hex(paramsValuesStrBuf.toString()));
        return paramsStrBuf.toString();
    }

    private static StringBuilder concatStrings(final String... strings) {
        final StringBuilder strBuf = new StringBuilder();

        for (final String str : strings) {
            strBuf.append(str);
        }

        return strBuf;
    }

    /**
     * Returns a new SimpleDateFormat on each call because that class keeps mutable state and is
     * not thread-safe. The pattern has no zone field, so the zone set here is assumed for both
     * format and parse.
     */
    private static DateFormat createDateFormat() {
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("JST");
        dateFormat.setTimeZone(tz);
        return dateFormat;
    }

    /**
     * Inverse of formatDate for the same pattern and zone; returns null when the text does not
     * parse.
     */
    static Date parseDate(final String strDate) {
        Date date = null;
        final DateFormat sdf = createDateFormat();
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            logException("AppDriverUtil", "convertStringToDate", e);
        }
        return date;
    }

    /**
     * Only the exact string landscape selects landscape. Any other value selects portrait, null
     * included, because equals is called on the literal.
     */
    static void setOrientation(final Activity activity, final String orientation) {
        final int screenOrientation;
        if ("landscape".equals(orientation)) {
            screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity.setRequestedOrientation(screenOrientation);
    }

    static void setLoggingEnabled(Boolean flag) {
        loggingEnabled = flag;
    }

    /**
     * Gated by testMode rather than loggingEnabled, and logged at info level.
     */
    static void logDebug(final String logTag, final String logMessage) {
        if (testMode) {
            Log.i(logTag, logMessage);
        }
    }

    public static void logException(final String logTag, final String message, final Throwable throwable) {
        if (loggingEnabled) {
            Log.e(logTag, message + ": " + throwable.toString());
        }
    }

    /**
     * Needs DeviceInfo.context to be set. Returns false when there is no active network, otherwise
     * the active network's connected state.
     */
    public static boolean isNetworkConnected() {
        boolean connected = false;

        final ConnectivityManager conMgr = (ConnectivityManager) DeviceInfo.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null) {
            connected = conMgr.getActiveNetworkInfo().isConnected();
        }

        return connected;
    }

    /**
     * Writes the string as UTF-8 with no trailing newline. An IOException or a null
     * DeviceInfo.context is dropped, so callers cannot tell whether the write happened.
     */
    public static void writeFile(final String fileName, final String str) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        PrintWriter writer = null;
        try {
            // MODE_PRIVATE replaces the existing contents rather than appending, so the file holds
            // only the last value written.
            fos = DeviceInfo.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos, "UTF-8");
            writer = new PrintWriter(osw);

            writer.append(str);
            writer.close();
            fos.close();
        } catch (NullPointerException e) {
        } catch (IOException e) {
        }
    }
}
