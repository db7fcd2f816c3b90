/*
 * Checks this package's static device helpers against a Robolectric-built UnityPlayerActivity. Its
 * settings, packages, storage, memory and window are faked through shadows and then read back
 * through the helpers. start() runs before each test: it clears the static Engine.nativeCalls
 * record and builds a fresh activity, so each test begins with no recorded engine calls and no
 * Play services package installed.
 */
package jp.co.gu3.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tallenex.seresaga.UnityPlayerActivity;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import jp.co.gu3.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.BackKeyNative.class)
public class DeviceTest {
    private Activity activity;

    @Before
    public void start() {
        Engine.nativeCalls.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void setAndroidId(String id) {
        // Plants the Android ID in Robolectric's secure settings for getClientId to read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void theBackKeyReachesTheEngineOnTheMainThread() {
        // MENU is left unhandled and BACK is claimed, but the engine sees nothing until the main
        // looper runs, so the back key is posted to the main thread rather than sent inline.
        assertFalse(ActivityProxy.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertTrue(ActivityProxy.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(Engine.nativeCalls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onBackKey", String.join(",", Engine.nativeCalls));
    }

    @Test
    public void applicationCalls() throws Exception {
        setAndroidId("0123456789ABCDEF");
        // Worked example: the id is upper-cased here yet hashed as 0123456789abcdef, so the
        // expected client id is the name-based MD5 UUID of the package name, Build.MODEL and the
        // lower-cased id.
        assertEquals(UUID.nameUUIDFromBytes(("com.tallenex.seresaga" + Build.MODEL + "0123456789abcdef").getBytes())
                .toString(), Application.getClientId());

        Application.setClipboard("migration-42");
        assertEquals("migration-42", Application.getClipboard());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing com.google.android.gms is what the availability stub checks. The direct call
        // and getIdfa then agree because whichever runs first stores its random id and the other
        // reads it back.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), Application.getIdfa());

        assertEquals("com.tallenex.seresaga", Application.getPackageInfo().packageName);
        assertEquals("1.0", Application.getVersionName());

        assertTrue(Application.launchMailer("help@example.com", "Hi", "Body"));
        // getNextStartedActivity takes intents off the shadow's queue in order, so the market
        // check reads the next one.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(Application.openMarket("com.example.game"));
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

        Application.setAutoSleep(false);
        // The mask isolates FLAG_KEEP_SCREEN_ON from the window's other flags: disabling auto
        // sleep sets it, and enabling it clears it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Application.setAutoSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void clientIdIsNullForAMissingShortOrExcludedId() {
        // A missing id, a fourteen-character id and then one listed sixteen-character value are
        // each expected to give null.
        setAndroidId(null);
        assertNull(Application.getClientId());
        setAndroidId("0123456789abcd");
        assertNull(Application.getClientId());
        setAndroidId("9774D56D682E549C");
        assertNull(Application.getClientId());
    }

    @Test
    public void idfaIsNullWithoutPlayServices() {
        // The fresh activity has no com.google.android.gms package, so the availability stub
        // reports SERVICE_MISSING and getIdfa is expected to give null rather than throw.
        assertNull(Application.getIdfa());
    }

    @Test
    public void openUrlIsFalseWhenNothingHandlesIt() throws Exception {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, instead of accepting every intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(Application.openUrl("nothing-handles://this"));
    }

    @Test
    public void pathsUseExternalStorageWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every path ends in a slash; documentPath is expected under the internal files dir even
        // while external storage is mounted.
        assertEquals(activity.getExternalFilesDir("data").getAbsolutePath() + "/", Path.applicationDataPath());
        assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/", Path.cachePath());
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/documents/", Path.documentPath());
    }

    @Test
    public void pathsUseInternalStorageOtherwise() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage moves application data to a data folder of the internal files dir and
        // the cache to the internal cache dir.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/data/", Path.applicationDataPath());
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", Path.cachePath());
    }

    @Test
    public void systemCalls() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3_000_000_000L;
        memory.threshold = 200_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3_000_000_000L, System.getAvailableMemoryBytes());
        assertEquals(200_000_000L, System.getThresholdMemoryBytes());

        // The arguments are block count, free blocks and available blocks. With the shadow's
        // 4096-byte blocks that gives 4096 × 2,000,000 = 8,192,000,000 available bytes and 4096 ×
        // 3,000,000 = 12,288,000,000 total bytes, and the 4096L literal keeps the products in long
        // range.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3_000_000, 2_000_000, 2_000_000);
        assertEquals(4096L * 2_000_000, System.getAvailableStorageBytes());
        assertEquals(4096L * 3_000_000, System.getTotalStorageBytes());

        assertEquals(Build.BRAND, System.getBrandName());
        assertEquals(Build.CPU_ABI, System.getCPUArch());
        assertEquals(Build.MODEL, System.getDeviceModel());
        Locale.setDefault(Locale.JAPAN);
        // Language, a dot, then the full locale: Locale.JAPAN yields ja and ja_JP.
        assertEquals("ja.ja_JP", System.getLanguageLocale());
        assertEquals(Build.VERSION.SDK_INT, System.getOSVersion(), 0);
        assertEquals(TimeZone.getDefault().getID(), System.getTimeZone());
        assertTrue(System.getUserAgent().length() > 0);

        assertNull(System.getSystemProxyURL());
        java.lang.System.setProperty("http.proxyHost", "127.0.0.1");
        java.lang.System.setProperty("http.proxyPort", "8080");
        try {
            assertEquals("127.0.0.1:8080", System.getSystemProxyURL());
        } finally {
            java.lang.System.clearProperty("http.proxyHost");
            java.lang.System.clearProperty("http.proxyPort");
        }
    }
}
