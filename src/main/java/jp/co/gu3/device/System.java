/*
 * Static queries for device facts: memory, storage, build fields, locale, time zone, proxy
 * settings and the WebView user agent. Memory figures come from ActivityManager for the current
 * Ggx activity, and storage figures come from StatFs on external storage. The class is named
 * System, so JVM properties must be read through java.lang.System. The user agent is read once on
 * the UI thread and cached in a static one-element array that the runnable fills in.
 */
package jp.co.gu3.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;
import java.util.TimeZone;

import jp.co.gu3.Ggx;

public class System {

    private static String[] userAgent = new String[]{null};
    
    /**
     * Returns the availMem value from ActivityManager.MemoryInfo, in bytes.
     */
    public static long getAvailableMemoryBytes() {
        ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
        Activity activity = Ggx.getCurrentActivity();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(m);
        return m.availMem;
    }
    
    public static long getAvailableStorageBytes() {
        StatFs s = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long block = s.getAvailableBlocks();
        // The block count is held in a long, so the multiplication is done in long. For example,
        // 4096 × 1,000,000 = 4,096,000,000, which would overflow an int.
        return s.getBlockSize() * block;
    }
    
    public static String getBrandName() {
        return Build.BRAND;
    }
    
    public static String getCPUArch() {
        return Build.CPU_ABI;
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getLanguageLocale() {
        String region = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // For example, language "ja" and country "JP" give "ja.ja_JP". An empty country gives
        // "ja.ja_".
        return language + "." + language + "_" + region;
    }
    
    public static float getOSVersion(){
        // Returns the API level as a float, for example 19 becomes 19.0.
        return Build.VERSION.SDK_INT;
    }
    
    public static String getSystemProxyURL() {
        String strPort = java.lang.System.getProperty("http.proxyPort");
        String strHost = java.lang.System.getProperty("http.proxyHost");
        // Gives "host:port" only when both properties are set, and null otherwise.
        if (strPort == null || strHost == null)
            return null;
        return strHost + ":" + strPort;
    }
    
    public static long getThresholdMemoryBytes() {
        ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
        Activity activity = Ggx.getCurrentActivity();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(m);
        return m.threshold;
    }
    
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
    
    public static long getTotalStorageBytes() {
        StatFs s = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long block = s.getBlockCount();
        return s.getBlockSize() * block;
    }
    
    /**
     * The first call creates a throwaway WebView on the UI thread to read its default user agent.
     * Later calls return the cached value without touching the UI thread.
     */
    public static String getUserAgent() throws InterruptedException {
        if (userAgent[0] == null) {
            final Activity activity = Ggx.getCurrentActivity();
            Ggx.runOnUiThreadAndJoin(new Runnable() {
                @Override
                public void run() {
                    WebView web = new WebView(activity);
                    WebSettings settings = web.getSettings();
                    userAgent[0] = settings.getUserAgentString();
                }
            });
        }
        return userAgent[0];
    }
}
