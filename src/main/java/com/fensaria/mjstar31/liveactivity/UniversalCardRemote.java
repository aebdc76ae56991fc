/*
 * Resolves a stored environment name to a card endpoint, queries it over HTTP GET and starts a
 * universal live-activity card from the answer. openFromServer is the entry point: it turns the
 * topic into a scenario, honours a user opt-out, then calls fetchCheck. When the server lacks the
 * check API (HTTP 500, or a body the check parser flags), control passes to openFromList, which
 * loads the whole catalog with fetchCards and lets the pick logic build an item. Both paths need
 * rememberEnvironment to have stored a known name first, or fetching stops with no_environment.
 * Failures travel as reason codes and log lines, never as thrown exceptions.
 */
package com.fensaria.mjstar31.liveactivity;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Java helper for the single universal live-activity play-card.
 *
 * <p>Holds the universal card's remote API access: the {@code AIOGetLiveActivityCards}
 * URL per environment, its query params and the selection timing.
 *
 * <p>The environment name is persisted via {@link #rememberEnvironment} and mapped
 * to the endpoint URL here.
 *
 * <p>Failures are reported as reason codes and log lines rather than exceptions.
 */
public final class UniversalCardRemote {

  private static final String TAG = "AIO.LiveActivity";

  /**
   * The preferences file and key are written by rememberEnvironment and read by fetchCards and
   * fetchCheck, so renaming either loses any stored environment.
   */
  private static final String PREFS = "aio_uc_remote";
  private static final String KEY_ENV = "environment";

  /**
   * urlForEnvironment picks one of these by exact name, and fetchCheck uses the chosen one as the
   * base for its check URL.
   */
  static final String URL_EXTERNAL = "https://live.example/aio_45/Service.asmx/AIOGetLiveActivityCards";
  static final String URL_EXTERNAL_TEST = "https://staging.example/aio_45/Service.asmx/AIOGetLiveActivityCards";
  static final String URL_INTERNAL_TEST = "https://dev.example/aio_45/Service.asmx/AIOGetLiveActivityCards";

  /** Early-open window in seconds used when building the item to start. */
  static final long EARLY_OPEN_SEC = 1800L;

  /**
   * This pair is shorter than the 5000/6000 ms pair below; the fetch methods take timeouts as
   * arguments, so each caller chooses which pair applies.
   */
  static final int ALARM_CONNECT_TIMEOUT_MS = 3000;
  static final int ALARM_READ_TIMEOUT_MS = 4000;
  /**
   * Used by openFromServer and openFromList for both the check request and the catalog request.
   */
  private static final int CONNECT_TIMEOUT_MS = 5000;
  private static final int READ_TIMEOUT_MS = 6000;
  /**
   * Sent as accountId when there is no active account scope, so requests always carry that
   * parameter.
   */
  static final String ANONYMOUS_ACCOUNT = "0";

  private UniversalCardRemote() {}

  /** Persist the environment name so later fetches know which URL to use. */
  public static void rememberEnvironment(Context context, String environment) {
    // A null context or name leaves any stored environment as it was rather than clearing it.
    if (context == null || environment == null) {
      return;
    }
    try {
      context.getApplicationContext()
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(KEY_ENV, environment)
        .apply();
    } catch (Throwable ignored) {
      // best-effort only
    }
  }

  /** Map the persisted environment name to the endpoint URL, or null if unknown. */
  static String urlForEnvironment(String environment) {
    // The comparison is exact and case-sensitive, so a null or differently cased name maps to null
    // and fetches fail with no_environment.
    if ("ExternalTest".equals(environment)) return URL_EXTERNAL_TEST;
    if ("InternalTest".equals(environment)) return URL_INTERNAL_TEST;
    if ("External".equals(environment)) return URL_EXTERNAL;
    return null; // unknown environment -> no endpoint configured -> skip
  }

  /**
   * Server-chosen entry point for topic commands.
   *
   * <p>Asks the server check API whether the card may open and starts it with the
   * returned card. Falls back to the card list when the check API is missing.
   */
  public static boolean openFromServer(Context context, String topic, String fcmMessageId) {
    // A topic that yields no card id ends the call with false before any network work.
    String scenario = UniversalCardTopicCommand.parseCardId(topic);
    if (scenario == null || context == null) {
      return false;
    }
    // A null id is normalised so that log lines print it as empty.
    String resolvedFcmMessageId = fcmMessageId == null ? "" : fcmMessageId;

    // A user opt-out counts as handled, so the method returns true without contacting the server.
    if (UniversalCardManager.isDisabledByUser(context.getApplicationContext(), scenario)) {
      log(scenario, resolvedFcmMessageId, "skipped", "user_disabled");
      return true;
    }
    String[] reason = new String[1];
    CheckOutcome checked = fetchCheck(context, scenario, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, reason);
    // Only fetch, status or parse failures return false; every later branch returns true, even
    // when no card opens.
    if (checked.failed()) {
      log(scenario, resolvedFcmMessageId, "rejected", checked.failure);
      return false;
    }
    if (checked.apiMissing) {
      // Check API unavailable: fall back to the card list endpoint.
      log(scenario, resolvedFcmMessageId, "fallback", "check_api_missing");
      return openFromList(context, scenario, resolvedFcmMessageId);
    }
    UniversalCardCheck.Result result = checked.check;
    // Server time is in seconds; without a positive value the device clock is used, e.g. 12345678
    // ms gives 12345 s.
    long serverTime = result.serverTime > 0L ? result.serverTime : System.currentTimeMillis() / 1000L;
    // A refusal that carries an empty reason is logged as server_not_eligible.
    if (!result.allowed) {
      String code = result.reason == null || result.reason.length() == 0
        ? "server_not_eligible"
        : result.reason;
      log(scenario, resolvedFcmMessageId, "skipped", code);
      return true;
    }
    Map<String, Object> card = result.card;
    if (card == null) {
      log(scenario, resolvedFcmMessageId, "skipped", "card_null");
      return true;
    }
    // A null item means no occurrence fits the 1800 s early-open window; this is logged but still
    // counts as handled.
    Map<String, Object> item = UniversalCardCheck.buildItemFromCard(
      card,
      scenario,
      serverTime,
      EARLY_OPEN_SEC
    );
    if (item == null) {
      log(scenario, resolvedFcmMessageId, "skipped", "no_occurrence");
      return true;
    }
    // An empty activity id means the start failed, and only the log tells this apart from success,
    // since both return true.
    String activityId = UniversalCardManager.startUniversalCard(UniversalCardJson.stringify(item));
    log(
      scenario,
      resolvedFcmMessageId,
      activityId.length() > 0 ? "accepted" : "rejected",
      activityId.length() > 0 ? "opened_remote" : "start_failed"
    );
    return true;
  }

  /** Delegates the due-refresh pick for the active item to {@link UniversalCardServerPick}. */
  static Map<String, Object> refreshDueItem(
    Map<String, Object> catalogRoot,
    UniversalCardItem active,
    long nowSec
  ) {
    return UniversalCardServerPick.refreshDueItem(catalogRoot, active, nowSec);
  }

  /**
   * A null value becomes an empty parameter, because URLEncoder.encode would throw on null.
   */
  private static String enc(String v) throws Exception {
    return URLEncoder.encode(v == null ? "" : v, "UTF-8");
  }

  /**
   * Any lookup failure yields an empty version, so building the request never stops here.
   */
  private static String appVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Throwable ignored) {
      return "";
    }
  }

  /** Fetch the card list, pick a card and start it. */
  private static boolean openFromList(Context context, String scenario, String fcmMessageId) {
    String[] reason = new String[1];
    Map<String, Object> root = fetchCards(
      context,
      CONNECT_TIMEOUT_MS,
      READ_TIMEOUT_MS,
      reason
    );
    // reason[0] holds the code fetchCards set, e.g. no_environment, fetch_failed or
    // fetch_bad_json.
    if (root == null) {
      log(scenario, fcmMessageId, "rejected", reason[0]);
      return false;
    }
    // This is the same seconds-based clock fallback as in openFromServer, used when the catalog
    // has no positive serverTime.
    long serverTime = UniversalCardJson.optLong(root, "serverTime", 0L);
    if (serverTime <= 0L) {
      serverTime = System.currentTimeMillis() / 1000L;
    }
    // The catalog path has no server reason to pass on, so a null pick is reported as
    // server_not_eligible.
    Map<String, Object> item = buildItem(root, scenario, serverTime, EARLY_OPEN_SEC);
    if (item == null) {
      log(scenario, fcmMessageId, "skipped", "server_not_eligible");
      return true;
    }
    String activityId = UniversalCardManager.startUniversalCard(UniversalCardJson.stringify(item));
    log(
      scenario,
      fcmMessageId,
      activityId.length() > 0 ? "accepted" : "rejected",
      activityId.length() > 0 ? "opened_remote" : "start_failed"
    );
    return true;
  }

  static Map<String, Object> buildItem(
    Map<String, Object> catalogRoot,
    String scenario,
    long nowSec,
    long earlyOpenSec
  ) {
    return UniversalCardServerPick.buildItem(catalogRoot, scenario, nowSec, earlyOpenSec);
  }

  /**
   * Fetch the raw card catalog from the environment's endpoint via GET.
   * Returns null on failure, with the reason code in {@code reason[0]}.
   */
  static Map<String, Object> fetchCards(Context context, int connectTimeoutMs, int readTimeoutMs, String[] reason) {
    // A preferences error is swallowed and treated like no stored environment.
    String environment = null;
    try {
      environment = context.getApplicationContext()
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(KEY_ENV, null);
    } catch (Throwable ignored) {
      // treated as no environment
    }
    String url = urlForEnvironment(environment);
    if (url == null) {
      fail(reason, "no_environment");
      return null;
    }
    String account = AndroidLiveActivityManager.peekActiveAccountScope();
    if (account == null || account.length() == 0) {
      account = ANONYMOUS_ACCOUNT;
    }
    String body;
    try {
      // The query always starts with '?', which relies on the endpoint constants having no query
      // string of their own. The account and version are URL-encoded, while the integer SDK level
      // needs no encoding.
      String requestUrl = url + "?accountId=" + enc(account) +
        "&platform=android&appVersion=" + enc(appVersion(context)) +
        "&osVer=" + Build.VERSION.SDK_INT + "&lang=";
      // httpGet throws on any non-2xx status, so bad statuses, connection errors and timeouts all
      // land in this catch as fetch_failed.
      body = httpGet(requestUrl, connectTimeoutMs, readTimeoutMs);
    } catch (Throwable error) {
      fail(reason, "fetch_failed");
      return null;
    }
    Map<String, Object> parsed = UniversalCardJson.parseObject(body);
    // The reason is recorded, but parsed is still returned, and here it is null.
    if (parsed == null) {
      fail(reason, "fetch_bad_json");
    }
    return parsed;
  }

  static CheckOutcome fetchCheck(
    Context context,
    String triggerId,
    int connectTimeoutMs,
    int readTimeoutMs,
    String[] reason
  ) {
    // An empty trigger id is reported as fetch_failed without any network call.
    if (triggerId == null || triggerId.length() == 0) {
      fail(reason, "fetch_failed");
      return CheckOutcome.failed("fetch_failed");
    }
    String environment = null;
    try {
      environment = context.getApplicationContext()
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(KEY_ENV, null);
    } catch (Throwable ignored) {
      // treated as no environment
    }
    String listUrl = urlForEnvironment(environment);
    if (listUrl == null) {
      fail(reason, "no_environment");
      return CheckOutcome.failed("no_environment");
    }
    String account = AndroidLiveActivityManager.peekActiveAccountScope();
    if (account == null || account.length() == 0) {
      account = ANONYMOUS_ACCOUNT;
    }
    // buildCheckUrl derives the check URL from the list URL; a null result from it is reported as
    // fetch_failed.
    String url = UniversalCardCheck.buildCheckUrl(
      listUrl,
      account,
      appVersion(context),
      Build.VERSION.SDK_INT,
      triggerId
    );
    if (url == null) {
      fail(reason, "fetch_failed");
      return CheckOutcome.failed("fetch_failed");
    }
    HttpResult response;
    try {
      response = httpGetResult(url, connectTimeoutMs, readTimeoutMs);
    } catch (Throwable error) {
      fail(reason, "fetch_failed");
      return CheckOutcome.failed("fetch_failed");
    }
    // The missing-API test runs before the failure test, so a 500 triggers the catalog fallback
    // rather than being rejected as a plain failure. A 2xx body can also be flagged as missing,
    // while any other status, e.g. 404, becomes fetch_failed.
    boolean success = response.status >= 200 && response.status < 300;
    boolean apiMissing =
      response.status == HttpURLConnection.HTTP_INTERNAL_ERROR ||
      (success && UniversalCardCheck.isCheckApiMissing(response.status, response.body));
    if (apiMissing) {
      fail(reason, "check_api_missing");
      return CheckOutcome.missing();
    }
    if (!success) {
      fail(reason, "fetch_failed");
      return CheckOutcome.failed("fetch_failed");
    }
    UniversalCardCheck.Result result = UniversalCardCheck.parseCheckResponse(response.body);
    if (result == null) {
      fail(reason, "fetch_bad_json");
      return CheckOutcome.failed("fetch_bad_json");
    }
    return CheckOutcome.ok(result);
  }

  /**
   * Three-way result of fetchCheck: ok carries a check result, missing sets apiMissing, and failed
   * carries only a reason code; failure is null only for ok.
   */
  static final class CheckOutcome {
    final UniversalCardCheck.Result check;
    final boolean apiMissing;
    final String failure;

    private CheckOutcome(UniversalCardCheck.Result check, boolean apiMissing, String failure) {
      this.check = check;
      this.apiMissing = apiMissing;
      this.failure = failure;
    }

    static CheckOutcome failed(String reason) {
      // A null or empty code is normalised to fetch_failed, so callers always have a code to log.
      return new CheckOutcome(null, false, reason == null || reason.length() == 0 ? "fetch_failed" : reason);
    }

    static CheckOutcome missing() {
      return new CheckOutcome(null, true, "check_api_missing");
    }

    static CheckOutcome ok(UniversalCardCheck.Result check) {
      return new CheckOutcome(check, false, null);
    }

    /**
     * This is false for missing() because of the apiMissing test. Callers therefore test failed()
     * first, then apiMissing, and read check only after both are false.
     */
    boolean failed() {
      return !apiMissing && check == null;
    }
  }

  /**
   * body is null for any non-2xx status, because httpGetResult does not read the response stream
   * in that case.
   */
  private static final class HttpResult {
    final int status;
    final String body;

    HttpResult(int status, String body) {
      this.status = status;
      this.body = body;
    }
  }

  /**
   * Serves callers that need only a 2xx body; any other status becomes an IllegalStateException
   * carrying the code.
   */
  private static String httpGet(String url, int connectTimeoutMs, int readTimeoutMs) throws Exception {
    HttpResult response = httpGetResult(url, connectTimeoutMs, readTimeoutMs);
    if (response.status < 200 || response.status >= 300) {
      throw new IllegalStateException("status " + response.status);
    }
    return response.body;
  }

  private static HttpResult httpGetResult(String url, int connectTimeoutMs, int readTimeoutMs) throws Exception {
    // The connection is disconnected in finally on every path, including exceptions thrown from
    // getResponseCode or while reading.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setConnectTimeout(connectTimeoutMs);
      connection.setReadTimeout(readTimeoutMs);
      connection.setRequestMethod("GET");
      int status = connection.getResponseCode();
      if (status < 200 || status >= 300) {
        return new HttpResult(status, null);
      }
      InputStream stream = connection.getInputStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      int read;
      // Reads in 8 KB chunks until the stream ends, then decodes all bytes at once as UTF-8, so
      // multibyte characters split across chunks stay intact.
      while ((read = stream.read(chunk)) > 0) {
        buffer.write(chunk, 0, read);
      }
      stream.close();
      return new HttpResult(status, buffer.toString("UTF-8"));
    } finally {
      connection.disconnect();
    }
  }

  /**
   * A null or zero-length array is ignored, so callers that don't need the code may pass null.
   */
  private static void fail(String[] reason, String code) {
    if (reason != null && reason.length > 0) {
      reason[0] = code;
    }
  }

  private static void log(String scenario, String fcmMessageId, String decision, String reason) {
    Log.i(TAG, "event=uc.remote scenario=" + scenario +
      " fcm=" + fcmMessageId + " decision=" + decision + " reason=" + reason);
  }
}
