/*
 * Sends a DataRequest through a VolleyExecutor to a JDK HttpServer on a free local port. Each test
 * calls run, which sets a query param, a header and a JSON preprocessor, executes the request, and
 * pumps the main looper until the callback has stored its three arguments. The server handler
 * records the last exchange, so a test can check the method, query and headers that were sent. One
 * test checks these along with the parsed body; the other checks that a 404 reaches the callback
 * as a ClientError with the raw body.
 */
package com.lorretor.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.ClientError;
import com.lorretor.android.common.GlobalContext;
import com.lorretor.android.fastparser.FastJSONPreprocessor;
import com.lorretor.android.volley.VolleyExecutor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRequestTest {

    private HttpServer server;
    private String base;
    /**
     * The handler runs on the server's thread and the test thread reads this field, hence
     * volatile.
     */
    private volatile HttpExchange received;

    private RequestResponse result;
    private Throwable error;
    private String message;
    private boolean done;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plans", exchange -> reply(exchange, 200, "{\"name\":\"Strength\",\"weeks\":4}"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "{\"error\":\"no such plan\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        GlobalContext.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, int status, String body) throws IOException {
        // Only the latest exchange is kept; each test makes a single request.
        received = exchange;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count, not the string's character count.
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The url string carries the method before the address, as in "GET:" plus the server's base
     * and path.
     */
    private void run(String url) throws InterruptedException {
        VolleyExecutor executor = new VolleyExecutor(RuntimeEnvironment.getApplication(), null);
        DataRequest request = new DataRequest(executor);
        request.setUrl(url);
        request.addParam("level", "beginner plus");
        request.addHeader("API-TOKEN", "t0k");
        request.addPreprocessor(new FastJSONPreprocessor<JSONObject>());
        request.execute((RequestCallback) (response, e, msg) -> {
            result = response;
            error = e;
            message = msg;
            done = true;
        });
        // Volley answers on the main looper
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The queue is stopped before the assertion, so it is shut down even when no answer came.
        executor.getQueue().stop();
        assertTrue("no answer from the loopback server", done);
    }

    @Test
    public void getSendsParamsAndHeadersAndHandsBackTheParsedBody() throws Exception {
        run("GET:" + base + "/plans");

        assertEquals("GET", received.getRequestMethod());
        // The space in "beginner plus" is sent form-encoded as '+'.
        assertEquals("level=beginner+plus", received.getRequestURI().getRawQuery());
        assertEquals("t0k", received.getRequestHeaders().getFirst("API-TOKEN"));
        // This header is never added in run, so it comes from DataRequest or the executor.
        assertEquals("android", received.getRequestHeaders().getFirst("PLATFORM-NAME"));
        assertNull(error);
        JSONObject plan = (JSONObject) result.getData();
        assertEquals("Strength", plan.getString("name"));
        assertEquals(4, plan.getIntValue("weeks"));
    }

    @Test
    public void anErrorStatusReachesTheCallbackWithTheBody() throws Exception {
        run("GET:" + base + "/missing");

        assertNull(result);
        assertTrue(error instanceof ClientError);
        // The error message is the response body exactly as the server sent it.
        assertEquals("{\"error\":\"no such plan\"}", message);
    }
}
