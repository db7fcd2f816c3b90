/*
 * Checks the push-registration path at start-up under Robolectric. When the Play Services package
 * is installed, the activity reports its app info to the engine and starts
 * RegistrationIntentService. The token that service produces then reaches the engine and two local
 * broadcasts. Without that package an error dialog shows and no service starts. Engine.lastMessage
 * reads what UnitySendMessage logged.
 */
package com.tallenex.seresaga;

import static jp.co.gu3.Engine.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withPlayServicesTheTokenReachesTheEngine() throws Exception {
        // Installing a package under this name is what makes the activity see Play Services; the
        // second test leaves it out and gets the opposite results.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        final List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(QuickstartPreferences.REGISTRATION_GENERATING);
        filter.addAction(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Records every local broadcast for the two registration actions, so that their order and
        // extras can be checked after the service has run.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.getAppInfo();
        JSONObject info = new JSONObject(lastMessage("OnGetAppInfo"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), info.getString("idfa"));
        assertEquals("true", info.getString("gpgs"));
        assertEquals("", lastMessage("OnGetGooglePlayKey"));
        assertEquals("", lastMessage("EnableFinish"));

        // Runs the work the activity posted to the main looper during start-up; only after that is
        // the service start recorded on the application shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services without running them, so the intent is handed to a
        // freshly created service and handled on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().get().onHandleIntent(start);
        // Idle again so the local broadcasts sent by the service are delivered to the receiver
        // registered above before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        String token = lastMessage("RegisterMobileDeviceToken");
        assertNotNull(token);
        // Exactly two broadcasts are expected, GENERATING before COMPLETE, and the COMPLETE one
        // must carry the same token that was sent to the engine.
        assertEquals(2, broadcasts.size());
        assertEquals(QuickstartPreferences.REGISTRATION_GENERATING, broadcasts.get(0).getAction());
        assertEquals(QuickstartPreferences.REGISTRATION_COMPLETE, broadcasts.get(1).getAction());
        assertEquals(token, broadcasts.get(1).getStringExtra("token"));
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndNoServiceStarts() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.getAppInfo();
        JSONObject info = new JSONObject(lastMessage("OnGetAppInfo"));
        // With no Play Services package the advertising id comes back as an empty string and gpgs
        // as the string false.
        assertEquals("", info.getString("idfa"));
        assertEquals("false", info.getString("gpgs"));

        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
