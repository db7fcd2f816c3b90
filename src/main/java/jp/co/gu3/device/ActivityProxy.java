/*
 * Handles the back key for the native layer: a back key press is passed on to the native onBackKey
 * through the main thread and reported as consumed, and every other key code is reported as not
 * handled.
 */
package jp.co.gu3.device;

import android.view.KeyEvent;

import jp.co.gu3.Ggx;

public class ActivityProxy {
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The native callback is queued through Ggx.runOnMainThread rather than called on the
            // thread that delivered the key event.
            Ggx.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onBackKey();
                }
            });
            result = true;
            break;
        }
        return result;
    }
    
    static native void onBackKey();
}
