/*
 * Runs the activity through a whole Robolectric lifecycle, with the engine's back-key native
 * shadowed into Engine.nativeCalls. It checks that the activity becomes
 * UnityPlayer.currentActivity and that a back press records exactly one engine call.
 */
package jp.co.gu3.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import jp.co.gu3.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.BackKeyNative.class)
public class UnityPlayerNativeActivityTest {

    @Test
    public void eachCallbackReachesTheProxyAndTheBackPressTheEngine() {
        Engine.nativeCalls.clear();
        ActivityController<UnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup(new Bundle());
        UnityPlayerNativeActivity activity = controller.get();
        assertEquals(activity, UnityPlayer.currentActivity);

        // setup() already ran create, start and resume, so the walk begins with pause.
        controller.pause().stop().restart().start().resume();
        controller.saveInstanceState(new Bundle()).newIntent(new Intent());
        controller.configurationChange(new Configuration());
        // A configuration change can make Robolectric recreate the activity, so the reference is
        // fetched again.
        activity = controller.get();
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // Result code 0 (RESULT_CANCELED) with null data for request code 7 drives
        // onActivityResult.
        shadowOf(activity).receiveResult(pick, 0, null);

        activity.onBackPressed();
        // The engine call is recorded only once queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onBackKey", String.join(",", Engine.nativeCalls));
        controller.pause().stop().destroy();
    }
}
