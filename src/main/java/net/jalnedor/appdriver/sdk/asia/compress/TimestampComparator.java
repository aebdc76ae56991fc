/*
 * Orders saved tracking files by the timestamp field in their JSON content, oldest first, for
 * TrackerThread. Each comparison reads both files by name again. A file that cannot be read or
 * parsed makes the pair compare as equal (0), so such files keep no defined place in the order.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class TimestampComparator implements Comparator<File>
{

	TimestampComparator(TrackerThread trackerThread)
	{}

	private static int compareTimestamps(File file1, File file2) {
	    int result = 0;
	    try {
	        final JSONObject data1 = new JSONObject(
			        AppDriverUtil.readFile(file1.getName()));
	        final JSONObject data2 = new JSONObject(
			        AppDriverUtil.readFile(file2.getName()));
	        if (data1.getInt("timestamp") > data2.getInt("timestamp")) {
	            result = 1;
	        } else if (data1.getInt("timestamp") < data2.getInt("timestamp")) {
	            result = -1;
	        }
	    } catch (JSONException e) {
		    // ignored
	    } catch (NullPointerException e) {
		    // ignored
	    }
	    return result;
	}

	public final int compare(File file0, File file1)
	{
	    return compareTimestamps(file0, file1);
	}

}
