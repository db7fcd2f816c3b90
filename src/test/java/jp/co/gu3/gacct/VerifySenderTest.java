/*
 * Runs VerifySender against a JDK HttpServer on a free loopback port, with the engine's native
 * callbacks shadowed into the static Engine.nativeCalls list. verify() sets the canned status and
 * body, sends one fixed request, waits for it and drains the main looper, then returns the last
 * recorded call. The tests compare that string and the request that the handler captured.
 */
package jp.co.gu3.gacct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.tallenex.seresaga.UnityPlayerActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.gu3.Engine;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.VerifySenderNatives.class)
public class VerifySenderTest {
    private HttpServer server;
    /**
     * verify() writes these before each request and the server's thread reads them; the request
     * fields are filled on that thread and read after get() returns.
     */
    private int status;
    private String answer;
    private Headers requestHeaders;
    private String requestQuery;
    private String requestBody;

    @Before
    public void start() throws Exception {
        Engine.nativeCalls.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Port 0 picks a free port and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestHeaders = exchange.getRequestHeaders();
            requestQuery = exchange.getRequestURI().getRawQuery();
            // Decoding as UTF-8 keeps the Japanese receipt text comparable after the round trip.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String verify(int status, String answer) throws Exception {
        this.status = status;
        this.answer = answer;
        ArrayList<BasicNameValuePair> query = new ArrayList<>();
        query.add(new BasicNameValuePair("user", "u 1"));
        VerifySender sender = new VerifySender(2, "http://127.0.0.1:" + server.getAddress().getPort() + "/verify",
                "APP1", query, new JSONObject().put("receipt", "r-1 レシート"), "coins100");
        sender.execute();
        // Waits up to 10 seconds for the request; the looper drain then runs the main-thread work
        // that is expected to record the outcome.
        sender.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // If nothing was recorded, get(-1) throws IndexOutOfBoundsException and fails the test.
        return Engine.nativeCalls.get(Engine.nativeCalls.size() - 1);
    }

    private static String success(String duplicate) {
        // The duplicate text is spliced in before the closing brace, for example ,
        // "duplicate_receipt": true.
        return "{\"success_transaction_id\": \"GPA.1\", \"current_free_coin\": 10, \"current_paid_coin\": 20,"
                + " \"additional_free_coin\": 1, \"additional_paid_coin\": 2" + duplicate + "}";
    }

    @Test
    public void aVerifiedPurchaseIsConsumedAndItsCoinsReachTheEngine() throws Exception {
        // The stub store owns GPA.1 only for this first consume, which removes it; the two later
        // consumes are refused.
        InAppBillingService.ownedPurchases.add("GPA.1");
        // Worked example: the message carries current free 10, current paid 20, added free 1,
        // added paid 2, the product and the transaction id, then 0, 1 or 2 for a missing, false or
        // true duplicate_receipt.
        assertEquals("onSucceeded 10 20 1 2 coins100 GPA.1 0", verify(200, success("")));
        assertFalse(InAppBillingService.ownedPurchases.contains("GPA.1"));
        assertEquals("consume GPA.1=0", ShadowLog.getLogsForTag("paymentkit.PaymentKit.consumeProduct").get(0).msg);

        assertEquals("onSucceeded 10 20 1 2 coins100 GPA.1 1", verify(200, success(", \"duplicate_receipt\": false")));
        assertEquals("onSucceeded 10 20 1 2 coins100 GPA.1 2", verify(200, success(", \"duplicate_receipt\": true")));
        // the store holds the order no more: it refuses the consume, and the app logs it as an error
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("paymentkit.PaymentKit.consumeProduct").get(2).type);
    }

    @Test
    public void theRequestCarriesTheHeadersQueryAndBody() throws Exception {
        verify(200, "{\"is_error\": true, \"reasons\": \"unpaid\"}");
        assertEquals("2", requestHeaders.getFirst("X-GACCT-Version"));
        assertEquals("android", requestHeaders.getFirst("X-Gumi-Device-Platform"));
        assertEquals("gumi APP1", requestHeaders.getFirst("Authorization"));
        assertTrue(requestHeaders.getFirst("Content-Type").startsWith("application/json"));
        // The space in u 1 is form-encoded as a plus.
        assertEquals("user=u+1", requestQuery);
        assertEquals("r-1 レシート", new JSONObject(requestBody).getString("receipt"));
    }

    @Test
    public void failuresReachTheEngine() throws Exception {
        assertEquals("onFailure 200 unpaid", verify(200, "{\"is_error\": true, \"reasons\": \"unpaid\"}"));
        // A 404 with an empty JSON object gives its status and a fixed text. A 200 with a
        // transaction id but no coin fields is expected to fail with 500, and only that prefix is
        // checked.
        assertEquals("onFailure 404 404 Unknown Error (Json Not Found)", verify(404, "{}"));
        assertTrue(verify(200, "{\"success_transaction_id\": \"GPA.2\"}").startsWith("onFailure 500 "));
    }
}
