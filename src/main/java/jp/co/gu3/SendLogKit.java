package jp.co.gu3;

import android.util.Log;

import java.util.Map;

/**
 * Writes the library's logs to Android's log under the given tag: level 1 for a record, 3 for an
 * error.
 */
public class SendLogKit {

    public static void postLog(Map<String, String> log, String tag, int level) {
        Log.println(level >= 3 ? Log.ERROR : Log.INFO, tag, log.toString());
    }

    public static void postLog(String key, String value, String tag, int level) {
        Log.println(level >= 3 ? Log.ERROR : Log.INFO, tag, key + "=" + value);
    }
}
