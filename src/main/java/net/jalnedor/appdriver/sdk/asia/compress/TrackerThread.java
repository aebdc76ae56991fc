/*
 * A background thread that, when the SDK is supported, lists the files in the app's files
 * directory that match IncompleteDataFilter, sorts them by stored timestamp, and parses each one's
 * JSON for its tracking fields. The action defaults to install when none is given. JSON and
 * null-pointer failures are logged per file, so one bad file does not stop the rest.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TrackerThread extends Thread
{
    private String action;

    private int mode;

    private Handler handler;

    /**
     * Package-visible so that StartActivityRunnable can start activities from it.
     */
    Context context;

    private void parseIncompleteFiles(List<File> files)
    {
		
        for (File file : files) {
            String fileName = file.getName();

            String inputData = AppDriverUtil.readFile(fileName);
            // A file that readFile returns null for is skipped.
            if ( inputData != null ) {
            	try {
	                JSONObject data = new JSONObject(inputData);
	                final int trackingMode =
			                data.getInt("tracking_mode");
	                final String advertiser =
			                data.getString("ADVERTISEMENT".toLowerCase());
	                String requirement = null;
	                // requirement is optional in the saved JSON; a missing required field raises a
	                // JSONException, which is logged.
	                if (data.has("REQUIREMENT".toLowerCase())) {
		                requirement =
				                data.getString("REQUIREMENT".toLowerCase());
	                }
                	final int advertisementType = data.getInt("advertisement_type");
                	if ( DeviceInfo.trackingFlag != null ) {
                		throw null;
                	}
            	} catch (JSONException e) {
            		AppDriverUtil.logException("AppDriverTrackerThread", "falied to parse json", e);
            	} catch (NullPointerException e) {
            		AppDriverUtil.logException("AppDriverTrackerThread", "failed to send", e);
            	}
            }

        }
	}

	public TrackerThread(Context context, Handler handler,
			int mode, String action)
	{
		this.context = context;
		this.handler = handler;
	    this.action  = action;
	    // mode is fixed to 1 whatever the caller passes, so run's mode test always passes.
	    this.mode    = 1;
	}

	@Override
    public final void run()
	{
	    if(AppDriverUtil.isSdkSupported() && this.mode == 1) {
	    	if (action == null) {
	    		action = "install";
	    	}

	        // The listing uses DeviceInfo.context rather than this thread's own context, so
	        // DeviceInfo.init must have run first.
	        List<File> files = Arrays.asList(
			        DeviceInfo.context.getFilesDir().listFiles(
					        new IncompleteDataFilter(this)));

	        Collections.sort(files, new TimestampComparator(this));
	        parseIncompleteFiles(files);
	    }
	}
}
