/*
 * Resolves the app's data, cache and documents directories, creating them when needed, and returns
 * each one as an absolute path ending in "/". Data and cache go to external storage when it is
 * mounted and to internal storage otherwise. Documents always go under the internal files
 * directory.
 */
package jp.co.gu3.device;

import android.os.Environment;

import java.io.File;

import jp.co.gu3.Ggx;

public class Path {
    
    public static String applicationDataPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return checkDirectory(Ggx.getCurrentActivity().getExternalFilesDir("data"));
        }
        else
        {
            return checkDirectory(Ggx.getCurrentActivity().getFilesDir().getAbsolutePath() + "/data");
        }
    }
    
    public static String cachePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return checkDirectory(Ggx.getCurrentActivity().getExternalCacheDir());
        }
        else {
            return checkDirectory(Ggx.getCurrentActivity().getCacheDir());
        }
    }
    
    /**
     * Returns null if the directory is missing and mkdirs fails. For example, "/x/files/documents"
     * becomes "/x/files/documents/".
     */
    private static String checkDirectory(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir.getAbsolutePath() + "/";
    }
    
    private static String checkDirectory(String dir) {
        return checkDirectory(new File(dir));
    }
    
    public static String documentPath() {
        return checkDirectory(Ggx.getCurrentActivity().getFilesDir().getAbsolutePath() + "/documents");
    }

}
