/*
 * Drives one UnityPlayerActivity through start-up and a long series of engine-facing calls,
 * printing a transcript instead of asserting. Each step ends with report(), which drains the main
 * looper and prints only what is new since its last call. That covers UnitySendMessage log lines,
 * native calls recorded by the Engine shadows, dialogs (answered with Ok), started activities and
 * broadcasts. Two counters keep its place in the message and native-call lists, which only grow.
 * The run ends with a VerifySender posting to a local GacctServer; its outcome shows up as an
 * onFailure or onSucceeded native call.
 */
package com.tallenex.seresaga;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import gacct.GacctServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.gu3.Engine;
import jp.co.gu3.device.ActivityProxy;
import jp.co.gu3.device.Path;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does and plays the engine's part: run it with
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.VerifySenderNatives.class, Engine.BackKeyNative.class})
public class StartExample {
    private final Application app = RuntimeEnvironment.getApplication();
    // Index of the first UnitySendMessage log line that report() has not yet printed; it only
    // moves forward, so no line is printed twice.
    private int messagesShown = 0;
    // Same as messagesShown, but as a read position in Engine.nativeCalls, which is never cleared.
    private int callsShown = 0;

    /** Prints what reached the engine, the dialogs shown and the intents started since the last call. */
    private void report() {
        // Drain posted work first, so that messages, dialogs and intents it produces appear in
        // this report rather than the next.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("UnitySendMessage");
        for (; messagesShown < messages.size(); messagesShown++) {
            System.out.println("engine <- " + messages.get(messagesShown).msg);
        }
        for (; callsShown < Engine.nativeCalls.size(); callsShown++) {
            System.out.println("engine <- native " + Engine.nativeCalls.get(callsShown));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A showing dialog is answered with its positive button, then report() runs again to print
        // what the click caused; it recurses only while the latest dialog is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [Ok]");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            report();
        }
        // Started activities are consumed as they are read, so each one prints once.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("intent: activity " + i.getAction() + " " + i.getDataString());
        }
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            System.out.println("intent: broadcast " + i.getAction() + " " + i.getDataString());
        }
        // Reading the broadcast list does not consume it, so it is cleared here; otherwise the
        // next report would print the same intents again.
        shadowOf(app).clearBroadcastIntents();
    }

    private static void value(String call, Object value) {
        System.out.println("device: " + call + " = " + value);
    }

    @Test
    public void start() throws Exception {
        System.out.println("app: " + app.getClass().getName());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // With this package installed the activity sees Play Services, so the app-info step below
        // starts a registration service.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("activity: " + activity.getClass().getName() + " showing " + activity.mUnityPlayer);

        activity.GetPermissions();
        report();
        // The request code is taken from the last permission request the activity actually made,
        // so the simulated answer matches whichever request is pending.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        System.out.println("the user grants permission request " + request);
        String[] all = {permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA, permission.RECORD_AUDIO};
        // The shadow is granted first so later permission checks see the granted state, then the
        // result the user would give is delivered by hand.
        shadowOf(app).grantPermissions(all);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request, all, new int[]{granted, granted, granted});
        activity.getStoragePermissionCheck(1);
        activity.getCameraPermissionCheck();
        activity.getAudioPermissionCheck();
        report();
        activity.showUpdateApp();
        report();
        // 1048576 bytes is passed as the download size for the confirm dialog, which the following
        // report() answers with Ok.
        activity.confirmDownload(1048576);
        report();
        activity.updateFreeDiskSpace();
        activity.getAppInfo();
        report();
        // Services started so far are drained in start order, and each one is run by hand as
        // RegistrationIntentService.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("intent: service " + service.getComponent().getClassName());
            Robolectric.buildIntentService(RegistrationIntentService.class, service).create().get().onHandleIntent(service);
        }
        report();
        activity.getSKey();
        activity.getPhotoAlbumPath();
        activity.refreshPhotoAlbum(activity.getFilesDir() + "/shot.png");
        activity.openURL("https://example.com/news");
        value("getDeviceName", activity.getDeviceName());
        activity.getFreeMemory();
        activity.getUsedMemory();
        File copy = new File(activity.getFilesDir(), "placeholder.txt");
        activity.copyAssetFile("placeholder.txt", copy.getPath());
        value("copyAssetFile", copy + " holds " + copy.length() + " bytes");
        activity.copyToClipboard("migration-42");
        activity.log("log from the engine");
        activity.registBroadcastReceiver();
        app.onLowMemory();
        report();

        // The back key is sent straight to the device proxy with no event; any onBackKey native
        // call it makes is recorded by the BackKeyNative shadow and printed by the next report().
        value("ActivityProxy.onKeyDown(BACK)", ActivityProxy.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        report();
        value("Application.getClientId", jp.co.gu3.device.Application.getClientId());
        value("Application.getClipboard", jp.co.gu3.device.Application.getClipboard());
        jp.co.gu3.device.Application.setClipboard("set by the engine");
        value("Application.getClipboard after setClipboard", jp.co.gu3.device.Application.getClipboard());
        value("Application.getIdfa", jp.co.gu3.device.Application.getIdfa());
        value("Application.getIdfv", jp.co.gu3.device.Application.getIdfv());
        value("Application.getPackageName", jp.co.gu3.device.Application.getPackageName());
        value("Application.getVersionName", jp.co.gu3.device.Application.getVersionName());
        value("Application.launchMailer", jp.co.gu3.device.Application.launchMailer("help@example.com", "Hi", "Body"));
        value("Application.openMarket", jp.co.gu3.device.Application.openMarket("com.tallenex.seresaga"));
        value("Application.openUrl", jp.co.gu3.device.Application.openUrl("https://example.com/"));
        jp.co.gu3.device.Application.setAutoSleep(false);
        report();
        value("Path.applicationDataPath", Path.applicationDataPath());
        value("Path.cachePath", Path.cachePath());
        value("Path.documentPath", Path.documentPath());
        value("System.getAvailableMemoryBytes", jp.co.gu3.device.System.getAvailableMemoryBytes());
        value("System.getAvailableStorageBytes", jp.co.gu3.device.System.getAvailableStorageBytes());
        value("System.getBrandName", jp.co.gu3.device.System.getBrandName());
        value("System.getCPUArch", jp.co.gu3.device.System.getCPUArch());
        value("System.getDeviceModel", jp.co.gu3.device.System.getDeviceModel());
        value("System.getLanguageLocale", jp.co.gu3.device.System.getLanguageLocale());
        value("System.getOSVersion", jp.co.gu3.device.System.getOSVersion());
        value("System.getSystemProxyURL", jp.co.gu3.device.System.getSystemProxyURL());
        value("System.getThresholdMemoryBytes", jp.co.gu3.device.System.getThresholdMemoryBytes());
        value("System.getTimeZone", jp.co.gu3.device.System.getTimeZone());
        value("System.getTotalStorageBytes", jp.co.gu3.device.System.getTotalStorageBytes());
        value("System.getUserAgent", jp.co.gu3.device.System.getUserAgent());

        // Local server the sender posts to; it is stopped in finally so a failing step does not
        // leave it running.
        GacctServer server = new GacctServer();
        try {
            // the engine creates the sender through JNI: here through reflection
            Constructor<?> create = Class.forName("jp.co.gu3.gacct.VerifySender").getConstructors()[0];
            ArrayList<BasicNameValuePair> query = new ArrayList<>();
            query.add(new BasicNameValuePair("user_id", "u1"));
            // The arguments are an int, the verify URL, the string APP1, the user_id query pair, a
            // JSON body holding the receipt, and the string coins100.
            AsyncTask<?, ?, ?> sender = (AsyncTask<?, ?, ?>) create.newInstance(1, server.url("/verify"), "APP1",
                    query, new JSONObject().put("receipt", "r-1"), "coins100");
            System.out.println("VerifySender posts to " + server.url("/verify"));
            sender.execute();
            // Waits at most ten seconds for the task; a timeout throws and fails the run, and
            // otherwise the shadow's onFailure or onSucceeded record is printed by the report that
            // follows.
            sender.get(10, TimeUnit.SECONDS);
            report();
        } finally {
            server.stop();
        }
    }
}
