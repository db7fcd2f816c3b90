/*
 * Collects what the app sends to the game engine during tests. lastMessage scans the
 * UnitySendMessage log, while two Robolectric shadows replace the engine's native methods with
 * entries appended to the static nativeCalls list.
 */
package jp.co.gu3;

import java.util.ArrayList;
import java.util.List;

import jp.co.gu3.gacct.VerifyData;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What reaches the game's engine: UnitySendMessage's log, and the engine's native methods through
 * shadows (register them with @Config(shadows = {Engine.VerifySenderNatives.class,
 * Engine.BackKeyNative.class})).
 */
public class Engine {
    /**
     * Static and never cleared in this class, so entries accumulate; StartExample keeps its own
     * read position in it.
     */
    public static final List<String> nativeCalls = new ArrayList<>();

    /** The last message that UnitySendMessage passed to the engine for this method, or null. */
    public static String lastMessage(String method) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // Each log line splits into object, method and message; the limit of 3 lets the
            // message keep its spaces. For example, a line holding an object, the method Foo and a
            // trailing space gives an empty message. Each line needs at least two spaces.
            String[] parts = item.msg.split(" ", 3);
            if (parts[1].equals(method)) {
                // Later matching lines overwrite earlier ones, so the last message sent for the
                // method wins.
                last = parts[2];
            }
        }
        return last;
    }

    @Implements(className = "jp.co.gu3.gacct.VerifySender", isInAndroidSdk = false)
    public static class VerifySenderNatives extends ShadowPausedAsyncTask<Object, Integer, JSONObject> {
        @Implementation
        protected void onFailure(int status, String msg) {
            nativeCalls.add("onFailure " + status + " " + msg);
        }

        @Implementation
        protected void onSucceeded(int currentFreeCoin, int currentPaidCoin, int additionalFreeCoin,
                                   int additionalPaidCoin, VerifyData data) {
            nativeCalls.add("onSucceeded " + currentFreeCoin + " " + currentPaidCoin + " " + additionalFreeCoin
                    + " " + additionalPaidCoin + " " + data.productId + " " + data.orderId + " " + data.successType);
        }
    }

    @Implements(className = "jp.co.gu3.device.ActivityProxy", isInAndroidSdk = false)
    public static class BackKeyNative {
        @Implementation
        protected static void onBackKey() {
            nativeCalls.add("onBackKey");
        }
    }
}
