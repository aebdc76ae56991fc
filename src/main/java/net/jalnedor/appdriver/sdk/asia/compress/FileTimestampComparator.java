/*
 * Orders files ascending by the integer "timestamp" field of the JSON text each one contains.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class FileTimestampComparator implements Comparator {
  FileTimestampComparator(TrackerThread parent) {
    super();
  }

  private int compareTimestamps(File o1, File o2) {
    JSONObject json1 = null;
    JSONObject json2 = null;
    long timestamp1 = 0;
    long timestamp2 = 0;

    try {
      // Only the file name, not its path, is handed to readFile.
      json1 = new JSONObject(AppDriverUtil.readFile(o1.getName()));
      json2 = new JSONObject(AppDriverUtil.readFile(o2.getName()));
      timestamp1 = json1.getInt("timestamp");
      timestamp2 = json2.getInt("timestamp");

      // E.g. timestamps 100 and 200 give -1, placing the first file earlier.
      if (timestamp1 > timestamp2) {
        return 1;
      } else if (timestamp1 < timestamp2) {
        return -1;
      } else {
        return 0;
        }
    } catch (JSONException e) {
      return 0;
      // a parse error occurred
    } catch (NullPointerException e) {
      // tracking file does not exist
    }
    return 0;
  }

  /**
   * 比較方法
   * @param o1 比較対象１
   * @param o2 比較対象２
   * @return 整数
   */
  public int compare(final Object o1, final Object o2) {
    return compareTimestamps((File)o1, (File)o2);
  }
}
