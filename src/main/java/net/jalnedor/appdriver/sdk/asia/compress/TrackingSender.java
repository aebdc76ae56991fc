/*
 * Sends the signed CPA tracking request and keeps local state for later resends. sendTracking
 * builds the request from DeviceInfo fields and Build values, with redirects off, and acts on the
 * response: failures save tracking data, and a 307 with Location saves the data and records the
 * redirect target. A success deletes the saved record, or, when Retry-After is present, stores the
 * retry time and saves the data. Saved records carry a resend counter, and saveTrackingData only
 * writes when isSendComplete and isRetryPending both return false.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.Build;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

final class TrackingSender
{
	// -----------------------------------------------------------------------
    // Instance fields.
    // -----------------------------------------------------------------------

    String redirectUrl;

    // -----------------------------------------------------------------------
    // Methods.
    // -----------------------------------------------------------------------

    /**
     * Save tracking data. 
     */
    private void saveTrackingData()
    {
        // Nothing is saved once a send-complete marker exists or while a Retry-After window is
        // still open.
        if (!isSendComplete() && !this.isRetryPending()) {
            JSONObject data = new JSONObject();
            try {
                String inputData = AppDriverUtil.readFile(null);
                int resendCount = 0;
                // An existing record is deleted before its counter is checked. A stored counter of
                // 4 is written back as 5, while a stored 5 or more ends here with no record left;
                // with no record, the counter starts at 0.
                if (inputData != null) {
                    JSONObject trackingData = new JSONObject(inputData);
                    
                    DeviceInfo.context.deleteFile(null);
                    
                    resendCount = trackingData.getInt("resend_counter");
                    if (resendCount >= 5) {
                        return;
                    }
                    resendCount += 1;
                }

                AppDriverUtil.logDebug("makejson", "making json data");
                
                // tracking_mode and advertisement_type are read back by TrackerThread, and
                // timestamp is used by TimestampComparator for ordering.
                data.put("tracking_mode", 0);
                data.put("ADVERTISEMENT".toLowerCase(), null);
                data.put("resend_counter", resendCount);
                data.put("advertisement_type", 0);

                Date currentDate = new Date();
                // Milliseconds since the epoch, stored as the record's creation time.
                data.put("timestamp", currentDate.getTime());

                AppDriverUtil.writeFile(null, data.toString());
            } catch (NullPointerException e) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", e);
            } catch (JSONException e) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", e);
            }
        }
    }

    /**
     * Send tracking data to the server.
     */
    void sendTracking()
    {
        // CPA tracking
        final HttpClient client = new DefaultHttpClient();

        // Disable redirection and set timeouts.
        final HttpParams httpParams = client.getParams();
        // A 307 stays visible to the status handling below instead of being followed; connecting
        // and reading each time out after 5 seconds.
        HttpClientParams.setRedirecting(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        // The TreeMap keeps keys sorted for buildSignedParams.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("sdk", "1.0.3");
        params.put("app", DeviceInfo.appVersion);
        params.put("carrier", DeviceInfo.carrier);
        params.put("spn", DeviceInfo.simOperator);
        params.put("system", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);

        // Only sent when init's root check found the su binary.
        if(DeviceInfo.privileged){
        	params.put("privileged", "1");
        }
        String urlString = "";
        if ( DeviceInfo.schemeUrl != null ) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(DeviceInfo.refreshTime).append(";URL=").append(DeviceInfo.schemeUrl);
        	params.put("refresh", sb.toString());
        }

        if ( DeviceInfo.isVerbose() ) {
        	// Add verbose parameter to check log-flow.
	        params.put("verbose", String.valueOf(1));
       	}
        
        final String data = AppDriverUtil.buildSignedParams(
		        params,
		        DeviceInfo.secretKey);
        StringBuilder sb = new StringBuilder(urlString);
       	sb.append("?").append(data);
        urlString = sb.toString();

        final HttpGet request = new HttpGet(urlString);
        HttpResponse response;
        try {
        	AppDriverUtil.logInfo("sendUrl: ", urlString);
            // Do not follow redirection.
            response = client.execute(request);

            final int statusCode = response.getStatusLine().getStatusCode();
            AppDriverUtil.logInfo("action status: ", String.valueOf(statusCode));

            // Every status of 300 or above except 307 counts as a failure, 307 is a deferral, and
            // anything below 300 counts as success.
            if (statusCode >= 300 && statusCode != 307) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "failed to send");
                saveTrackingData();
            } else if (statusCode == 307) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 307");
                final Header retryAfter = response.getFirstHeader("Retry-After");
                final Header location = response.getFirstHeader("Location");
                final String locationValue = (location != null) ? location.getValue() : null;
                // Without a Location header, nothing is saved and redirectUrl keeps its old value.
                if (locationValue == null) {
                    // Cannot retry.
                    AppDriverUtil.logError("AppDriverTrackingSender", "no Location header in 307 response");
                } else {
                	//Save current tracking data for future use.
                	saveTrackingData();

                    // Save Retry-After in file.
                    if (retryAfter != null) {
                        final String retryAfterValue = retryAfter.getValue();
                        saveRetryAfter(retryAfterValue);
                    }

                    // The redirect target is kept for callers in this package; the request is not
                    // repeated here.
                    redirectUrl = locationValue;
                }
            } else {
                // Delete file when succeeded.
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 200");
                final Header retryAfter = response.getFirstHeader("Retry-After");
                // With a Retry-After header, a success is handled like a deferral: the retry time
                // and tracking data are saved instead of the record being deleted.
                if (retryAfter == null) {
                    AppDriverUtil.logInfo("AppDriverTrackingSender", "request complete");
                    DeviceInfo.context.deleteFile(null);
                } else {
                    //Save Retry-After in file.
                    String retryAfterValue = retryAfter.getValue();
                    saveRetryAfter(retryAfterValue);
                    saveTrackingData();
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException is only logged, with nothing saved, while protocol and I/O
            // failures save the data for a resend.
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
        } catch (ClientProtocolException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            saveTrackingData();
        } catch (IOException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            saveTrackingData();
        } finally {
            // Releases the client's connections for every outcome, including the exception paths.
            client.getConnectionManager().shutdown();
        }
    }

    private void saveRetryAfter( String retryAfter )
    {
        AppDriverUtil.logDebug("AppDriverTrackingSender", "Retry-After is " + retryAfter);
        Date currentDate = new Date();
        long currenttime = currentDate.getTime();

        long retryAfterTime = 0;
        try {
            // The delta-seconds form is converted to milliseconds; for example, "120" gives
            // 120000.
            retryAfterTime = Long.parseLong(retryAfter) * 1000;
        } catch (NumberFormatException e) {
            // Retry-After may also be an HTTP date; one that does not parse is ignored.
            try {
                // The HTTP-date form becomes an offset from now. If both forms fail, the offset
                // stays 0, so the stored retry time is the current time.
                retryAfterTime = DateUtils.parseDate(retryAfter).getTime() - currenttime;
            } catch (DateParseException e2) {
                AppDriverUtil.logException("AppDriverTrackingSender", "Retry-After", e2);
            }
        }

        // For example, a value of 120 puts the retry time two minutes after now, while an HTTP
        // date already in the past gives a time before now.
        long afterTime = currenttime + retryAfterTime;

        Date newDate = new Date(afterTime);

        final String newDateStr = AppDriverUtil.formatDate(newDate);
        final StringBuilder sb = new StringBuilder((String) null);
        sb.append("retryAfter");
        AppDriverUtil.writeFile( sb.toString(), newDateStr );
    }

    boolean isRetryPending()
    {
        final StringBuilder sb = new StringBuilder((String) null);
	    sb.append("retryAfter");
        final String fileName = sb.toString();
        final String retry = AppDriverUtil.readFile(fileName);
        // Without a stored retry time, no retry window is pending.
        if (retry != null) {
           final Date oldDate = AppDriverUtil.parseDate(retry);
           final Date currentDate = new Date();
           // compareTo gives -1 only when the stored time is strictly earlier than now, so a time
           // equal to now still counts as pending.
           if ( oldDate.compareTo(currentDate) == -1 ) {
               return false;
           } else {
               AppDriverUtil.logDebug("AppDriverTrackingSender", "filename:" + fileName);
               AppDriverUtil.logDebug("AppDriverTrackingSender", "within retry after time");
               return true;
           }
        }
        return false;
    }

    boolean isSendComplete()
    {
        final StringBuilder sb = new StringBuilder((String) null);
        sb.append("sendComplete");
        final String filename = sb.toString();
        final String complete = AppDriverUtil.readFile(filename);
        AppDriverUtil.logInfo("AppDriverTrackingSender", "checking file " + filename);
        // Any readable content counts as complete; what the file contains is not inspected.
        if (complete != null) {
            AppDriverUtil.logInfo("AppDriverTrackingSender", "sending is completed");
            return true;
        }
        return false;
    }
}
