/*
 * Unit tests for UnityPlayerActivity under Robolectric; each test starts from an activity already
 * driven through setup(). They check what the activity hands its player and which permission
 * requests it makes, with their codes: 103 for all three, 104 storage, 105 camera, 106 audio. They
 * also check which dialogs it shows, what answering them does, and what each engine-facing call
 * sends back, read through Engine.lastMessage. The helpers idle the main looper because dialogs
 * and button clicks post their work there.
 */
package com.tallenex.seresaga;

import static jp.co.gu3.Engine.lastMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, post-create, resume and visible, so every test begins with a
        // resumed activity and its start-up messages already logged.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    private static AlertDialog shownDialog() {
        // Dialogs are built from posted work, so the looper is idled before asking for the latest
        // one; the result is null when no dialog was ever shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idle after the click so the button's effects, such as a message to the engine or a
        // permission request, have happened before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void startsFromTheManifestWithThePlayerAsContent() {
        // The application class comes from the manifest, so a wrong application entry fails here
        // first.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityApp);
        // Both the static instance and UnityPlayer.currentActivity must point at the started
        // activity, and the player must be the first child of the content view.
        assertSame(activity, UnityPlayerActivity.instance);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("com.tallenex.seresaga", activity.m_AppBundleID);
        assertEquals("1.0", activity.m_AppVersionName);
        assertEquals(1, activity.m_AppVersionCode);
        assertEquals("googleplay", activity.m_AppStoreType);
        assertEquals("en", activity.m_LanguageID);
        assertEquals(PixelFormat.RGBX_8888, activity.getWindow().getAttributes().format);
    }

    /** A player that records what the activity hands it. */
    static class RecordingPlayer extends UnityPlayer {
        final List<String> calls = new ArrayList<>();

        RecordingPlayer(UnityPlayerActivity activity) {
            super(activity);
        }

        @Override public void quit() { calls.add("quit"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void configurationChanged(Configuration c) { calls.add("configurationChanged"); }
        @Override public void windowFocusChanged(boolean hasFocus) { calls.add("windowFocusChanged " + hasFocus); }
        /**
         * Records the event's class name and returns true, the value the activity's input handlers
         * are asserted to return below.
         */
        @Override public boolean injectEvent(InputEvent event) {
            calls.add(event.getClass().getSimpleName());
            return true;
        }
    }

    @Test
    public void lifecycleAndInputReachThePlayer() {
        RecordingPlayer player = new RecordingPlayer(activity);
        // The recorder replaces the player only after setup, so start-up calls are not in its
        // list, only the steps below.
        activity.mUnityPlayer = player;
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);

        controller.pause().resume();
        controller.configurationChange(new Configuration());
        activity.onWindowFocusChanged(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor makes an ACTION_MULTIPLE event carrying the characters ab, a third kind
        // of key input besides down and up.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        controller.pause().stop().destroy();

        // The order matters: stop adds nothing and destroy ends with quit after the final pause.
        // Each key or motion entry is the event class recorded by injectEvent.
        assertEquals(List.of("pause", "resume", "configurationChanged", "windowFocusChanged false",
                "KeyEvent", "KeyEvent", "KeyEvent", "MotionEvent", "MotionEvent", "pause", "quit"), player.calls);
    }

    @Test
    public void lowMemoryWarnsTheEngine() {
        RuntimeEnvironment.getApplication().onLowMemory();
        // The expected message is empty: lastMessage returns the text after the second space,
        // which is empty when nothing follows the method name.
        assertEquals("", lastMessage("OnMemoryWarning"));
    }

    private static final String[] ALL = {permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA, permission.RECORD_AUDIO};

    @Test
    public void getPermissionsAsksForTheMissingOnesAndKeepsThePlayer() {
        UnityPlayer first = activity.mUnityPlayer;
        // With none of the three permissions granted, GetPermissions first shows an explanation
        // dialog; only its Ok button makes request 103.
        activity.GetPermissions();
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.need_permissions), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // 103 is the request code for the full set, and the requested array must equal ALL in the
        // same order.
        assertEquals(103, lastRequest().requestCode);
        assertArrayEquals(ALL, lastRequest().requestedPermissions);

        grant(ALL);
        // With all three granted, no new dialog is built (the latest is still the first one) and
        // the player is not replaced.
        activity.GetPermissions();
        assertSame(dialog, shownDialog());
        assertSame(first, activity.mUnityPlayer);
    }

    @Test
    public void storagePermissionCheckReportsOrAsks() {
        // Argument 0 only reports the current state and never asks; 1 asks with request 104 when
        // storage is not granted.
        activity.getStoragePermissionCheck(0);
        assertEquals("false", lastMessage("OnGetWriteStorage"));
        assertNull(lastRequest());

        activity.getStoragePermissionCheck(1);
        assertEquals(104, lastRequest().requestCode);
        assertArrayEquals(new String[]{permission.WRITE_EXTERNAL_STORAGE}, lastRequest().requestedPermissions);

        grant(permission.WRITE_EXTERNAL_STORAGE);
        activity.getStoragePermissionCheck(0);
        assertEquals("true", lastMessage("OnGetWriteStorage"));
    }

    @Test
    public void cameraPermissionCheckAsksForCameraThenAudio() {
        // Camera is asked first with 105; only once camera is granted does the same call go on to
        // ask for audio with 106.
        activity.getCameraPermissionCheck();
        assertArrayEquals(new String[]{permission.CAMERA}, lastRequest().requestedPermissions);
        assertEquals(105, lastRequest().requestCode);

        grant(permission.CAMERA);
        activity.getCameraPermissionCheck();
        assertArrayEquals(new String[]{permission.RECORD_AUDIO}, lastRequest().requestedPermissions);
        assertEquals(106, lastRequest().requestCode);

        grant(permission.RECORD_AUDIO);
        // With both granted, the audio check reports true under OnGetCameraAudio.
        activity.getAudioPermissionCheck();
        assertEquals("true", lastMessage("OnGetCameraAudio"));
    }

    @Test
    public void eachPermissionResultReachesTheEngine() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // The activity is expected to read only grantResults, so an empty permissions array is
        // enough for each result below.
        String[] none = new String[0];

        activity.onRequestPermissionsResult(104, none, new int[]{granted});
        assertEquals("true", lastMessage("OnGetWriteStorage"));
        activity.onRequestPermissionsResult(104, none, new int[]{denied});
        assertEquals("false", lastMessage("OnGetWriteStorage"));

        activity.onRequestPermissionsResult(105, none, new int[]{denied});
        assertEquals("false", lastMessage("OnGetCamera"));
        // A granted camera result does not report to the engine yet; it goes on to request audio
        // with 106.
        activity.onRequestPermissionsResult(105, none, new int[]{granted});
        assertEquals(106, lastRequest().requestCode);

        activity.onRequestPermissionsResult(106, none, new int[]{granted});
        assertEquals("true", lastMessage("OnGetCameraAudio"));
        // A denied audio result reports false under OnGetAudio, not under OnGetCameraAudio.
        activity.onRequestPermissionsResult(106, none, new int[]{denied});
        assertEquals("false", lastMessage("OnGetAudio"));
    }

    @Test
    public void allPermissionsGrantedStartTheEngine() {
        UnityPlayer first = activity.mUnityPlayer;
        // An all-granted result under 103 must leave the existing player in place and show no
        // dialog.
        activity.onRequestPermissionsResult(103, new String[]{permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSame(first, activity.mUnityPlayer);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aDeniedPermissionShowsTheDialogThatAsksAgain() {
        activity.GetPermissions();
        activity.onRequestPermissionsResult(103, new String[]{permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // One denied result under 103 shows the missing_permissions dialog, whose Ok repeats the
        // full request with the same code.
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.missing_permissions), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(103, lastRequest().requestCode);
        assertArrayEquals(ALL, lastRequest().requestedPermissions);
    }

    @Test
    public void showUpdateAppAsksAndTellsTheEngine() {
        activity.showUpdateApp();
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.confirm_update_app), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", lastMessage("OnShowUpdateApp"));
    }

    @Test
    public void confirmDownloadOkTellsTheEngine() {
        activity.confirmDownload(120);
        AlertDialog dialog = shownDialog();
        // The download size passed in must appear somewhere in the dialog's message text.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("120"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("true", lastMessage("OnConfirmDownload"));
    }

    @Test
    public void confirmDownloadCancelFinishes() {
        activity.confirmDownload(120);
        // Cancel finishes the activity and sends nothing to the engine, so lastMessage stays null.
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(lastMessage("OnConfirmDownload"));
    }

    @Test
    public void updateFreeDiskSpaceSendsTheFreeBytes() {
        // Registers 100 blocks, 20 free and 10 available; the expected 40960 is the 10 available
        // blocks times a 4096-byte block, so the free count of 20 is not what is reported.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        activity.updateFreeDiskSpace();
        assertEquals(String.valueOf(10L * 4096), lastMessage("OnUpdateFreeDiskSpace"));
    }

    @Test
    public void getSKeySendsANewKey() {
        activity.getSKey();
        // The key must be a lower-case version-4 UUID string, with the third group starting with
        // 4.
        assertTrue(lastMessage("OnGetSKey").matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }

    @Test
    public void photoAlbumPathAndRefresh() {
        activity.getPhotoAlbumPath();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                lastMessage("OnGetPhotoAlbumPath"));

        activity.refreshPhotoAlbum("/sdcard/DCIM/shot.png");
        // The refresh is expected as a media-scanner broadcast, with the path turned into a file:
        // URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/shot.png", scan.getDataString());
    }

    @Test
    public void openUrlStartsAView() {
        activity.openURL("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }

    @Test
    public void deviceNameCapitalizesTheManufacturer() {
        // Worked cases: model acme X1 under manufacturer acme starts with the manufacturer, so
        // only the model is capitalised, giving Acme X1. X2 does not, so the capitalised
        // manufacturer is prefixed. Under Acme the model acme X1 no longer matches, because the
        // comparison is case-sensitive, giving Acme acme X1.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", activity.getDeviceName());
        ShadowBuild.setModel("X2");
        assertEquals("Acme X2", activity.getDeviceName());
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme acme X1", activity.getDeviceName());
    }

    @Test
    public void memoryReachesTheEngine() {
        activity.getFreeMemory();
        activity.getUsedMemory();
        // Both messages must parse as longs above zero; their exact values are not fixed by the
        // test.
        assertTrue(Long.parseLong(lastMessage("OnGetFreeMemory")) > 0);
        assertTrue(Long.parseLong(lastMessage("OnGetUsedMemory")) > 0);
    }

    @Test
    public void copyAssetFileWritesTheAssetsBytes() throws IOException {
        File destination = new File(activity.getFilesDir(), "placeholder.txt");
        activity.copyAssetFile("placeholder.txt", destination.getPath());
        // The expected bytes are read from the same asset and must be non-empty, otherwise
        // comparing them with the copy would prove nothing.
        byte[] expected = activity.getAssets().open("placeholder.txt").readAllBytes();
        assertTrue(expected.length > 0);
        assertArrayEquals(expected, Files.readAllBytes(destination.toPath()));
        try {
            // A missing asset must surface as an IOException from copyAssetFile rather than
            // leaving the destination silently unchanged.
            activity.copyAssetFile("missing.txt", destination.getPath());
            fail("a missing asset is an IOException");
        } catch (IOException expectedFailure) {
        }
    }

    @Test
    public void copyToClipboardHoldsTheText() {
        activity.copyToClipboard("ABCD-1234");
        // Idle so that any clipboard write posted to the main looper has run before the primary
        // clip is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABCD-1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logWritesUnderUnity() {
        activity.log("hello");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Unity").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("hello", item.msg);
    }
}
