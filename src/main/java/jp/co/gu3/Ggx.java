package jp.co.gu3;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.CountDownLatch;

/**
 * The library's link to the engine: the activity that the Unity player runs in, and its threads.
 */
public class Ggx {

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the runnable on the current activity's UI thread and returns once it has run, at once
     * when already on that thread.
     */
    public static void runOnUiThreadAndJoin(final Runnable runnable) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        done.await();
    }
}
