/*
 * Static helpers that let the native side query and drive the device through the current Ggx
 * activity: identifiers, clipboard text, package data, mail and URL intents, and the screen
 * keep-on flag. Clipboard access goes through Ggx.runOnUiThreadAndJoin, and each call reads its
 * result from a one-element array that the runnable fills in. The advertising ID is fetched on a
 * separate single-thread executor while the caller blocks on it. Every method looks up the current
 * activity when it is called, so none of them keep Android objects between calls.
 */
package jp.co.gu3.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.gu3.Ggx;

public class Application {

    public static String[] userAgent = new String[]{null};
    
    /**
     * Returns null in three cases: when ANDROID_ID is missing, when it is shorter than 15
     * characters after lowercasing, or when it equals the excluded value. Otherwise it returns a
     * name-based UUID built from the package name, the device model and the ID. The same inputs
     * always give the same UUID string.
     */
    public static String getClientId() {
        Activity activity = getCurrentActivity();
        String androidId = Settings.Secure.getString(
            activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            androidId = androidId.toLowerCase();
            // skip the well-known shared emulator/buggy-device id
            if (androidId.length() >= 15 && !androidId.equals("9774d56d682e549c")) {
                String plain = getPackageName() + Build.MODEL + androidId;
                // getBytes() uses the platform default charset, so the bytes that are hashed
                // depend on that charset.
                return UUID.nameUUIDFromBytes(plain.getBytes()).toString();
            }
        }
        return null;
    }
    
    public static String getClipboard() throws InterruptedException {
        final Activity activity = getCurrentActivity();
        // A one-element array is used because the anonymous runnable can only capture final
        // locals. The runnable writes the clipboard text into it, and the method reads it back
        // after runOnUiThreadAndJoin returns. Empty clipboard text leaves it null.
        final String[] text = new String[]{null};
        Ggx.runOnUiThreadAndJoin(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence s = cm.getText();
                if (s != null) {
                    text[0] = s.toString();
                }
            }
        });
        return text[0];
    }
    
    public static Activity getCurrentActivity() {
        return Ggx.getCurrentActivity();
    }
    
    /**
     * Submits the advertising ID lookup to a new single-thread executor and blocks on future.get()
     * until it completes. Any caught Play Services, IO, state, interruption or execution failure
     * is printed and the method returns null. The executor is shut down in finally on every path.
     */
    public static String getIdfa() {
        final Activity activity = getCurrentActivity();
        String result = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<String> future = executor.submit(new Callable<String>() {
                @Override
                public String call() {
                    String result = null;
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                        result = adInfo.getId();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    } catch (GooglePlayServicesRepairableException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException ex) {
                        ex.printStackTrace();
                    }
                    return result;
                }
            });
            result = future.get();
        } catch(InterruptedException ex) {
            ex.printStackTrace();
        } catch(ExecutionException ex) {
            ex.printStackTrace();
        } finally {
            if (executor != null) {
                executor.shutdown();
            }
        }
        return result;
    }

    public static String getIdfv() {
        // Always null on this platform.
        return null;
    }

    public static PackageInfo getPackageInfo() {
        try {
			return getCurrentActivity().getPackageManager().getPackageInfo(getCurrentActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
    }
    
    public static String getPackageName() {
    	return getCurrentActivity().getPackageName();
    }
    
    public static String getVersionName() {
    	return getPackageInfo().versionName;
    }
    
    /**
     * Always returns true when startActivity returns. ActivityNotFoundException is not caught
     * here, unlike in openUrl, so a device with no mail handler throws to the caller.
     */
    public static boolean launchMailer(String email, String subject, String body) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", body);
        getCurrentActivity().startActivity(intent);
        return true;
    }
    
    public static boolean openMarket(String packageName) throws InterruptedException {
        return openUrl("market://details?id=" + packageName);
    }
    
    /**
     * Returns false only when no activity can handle the VIEW intent. Other exceptions propagate
     * to the caller.
     */
    public static boolean openUrl(String url) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean result = false;
        try {
            Activity activity = getCurrentActivity();
            activity.startActivity(intent);
            result = true;
        }
        catch (ActivityNotFoundException ex) {
        }
        return result;
    }
    
    /**
     * Window flags are changed on the UI thread. When flag is true, clearing FLAG_KEEP_SCREEN_ON
     * lets the screen sleep again; when it is false, the flag is added so the screen stays on.
     */
    public static void setAutoSleep(final boolean flag) {
        final Activity currentActivity = getCurrentActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else {
                    currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * Sets the text on the UI thread through the same join helper that getClipboard uses.
     */
    public static void setClipboard(final String text) throws InterruptedException {
        final Activity activity = getCurrentActivity();
        Ggx.runOnUiThreadAndJoin(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
        });
    }

}
