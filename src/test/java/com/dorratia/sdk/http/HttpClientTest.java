/*
 * Runs a loopback HTTP server on a free port and sends requests through HttpUtils, whose async
 * work runs on HttpClient's executor. It checks retries, single callbacks and what reaches the
 * server. The handler records each request's method, Content-Type, token header and body. It fails
 * the first failFirst requests, either with a status code or by cutting the body. call() sets
 * those knobs, sends one request and waits until the executor task has ended, so extra callbacks
 * or attempts are counted before the assertions.
 */
package com.dorratia.sdk.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every SDK request goes through HttpClient: its retries and what the server receives. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String url;
    /**
     * Counts attempts since call() last reset it, including failed ones.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Every request the server got during the test, in arrival order.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /** The first failFirst requests fail: with failCode, or (0) by a connection cut mid-body. */
    private volatile int failFirst, failCode;
    /** The caller's headers, and whether its onResponse throws. */
    private volatile Map<String, String> header;
    private volatile boolean throwing;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        received.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                + ex.getRequestHeaders().getFirst("token") + " "
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // The first failFirst hits fail. For example, failFirst 2 makes hits 1 and 2 fail and hit
        // 3 succeed.
        if (hits.incrementAndGet() <= failFirst) {
            if (failCode != 0) {
                // A length of -1 sends the status with no body.
                ex.sendResponseHeaders(failCode, -1);
                ex.close();
                return;
            }
            // Length 0 starts a chunked body. Throwing after a partial write ends the exchange, so
            // the client reads a cut reply.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"code\"".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().flush();
            throw new IOException("cut");
        }
        // The newline and the non-ASCII é let the tests check that the reply is read as UTF-8.
        // They also check that the line break does not appear in responseContent.
        byte[] out = "{\"code\":0,\n\"msg\":\"é\"}".getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sends one async request with retry 3 and returns the callbacks it got once its task ended. */
    private List<String> call(boolean post, int fail, int code) throws Exception {
        hits.set(0);
        failFirst = fail;
        failCode = code;
        final List<String> calls = new CopyOnWriteArrayList<>();
        final CountDownLatch called = new CountDownLatch(1);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, Exception exception) {
                calls.add("failure");
                called.countDown();
            }

            @Override
            public void onResponse(Response response) {
                calls.add(response.responseCode + " " + response.responseContent);
                called.countDown();
                if (throwing) {
                    throw new IllegalStateException("the caller failed");
                }
            }
        };
        // The cast assumes the executor is a ThreadPoolExecutor. Its completed count tells when
        // this request's task has finished.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClient.executorService;
        long before = pool.getCompletedTaskCount();
        if (post) {
            HttpUtils.post(url, "{}", header, callback);
        } else {
            HttpUtils.get(url, header, callback);
        }
        // The latch only shows the first callback. The loop below waits up to 10 seconds more for
        // the task to end, so a second callback or a late retry would still show in calls and
        // hits.
        assertTrue(called.await(60, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 10_000;
        while (pool.getCompletedTaskCount() <= before && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return calls;
    }

    @Test
    public void retriesUpToThreeAttemptsAndCallsBackOnce() throws Exception {
        List<String> answer = Collections.singletonList("200 {\"code\":0,\"msg\":\"é\"}");
        // A post with two cut replies: attempts 1 and 2 fail, attempt 3 succeeds, and there is one
        // callback.
        assertEquals(answer, call(true, 2, 0));
        assertEquals(3, hits.get());
        assertEquals(answer, call(false, 2, 0));
        assertEquals(3, hits.get());
        assertEquals(answer, call(false, 2, 500));
        assertEquals(3, hits.get());
        // Nine failures outlast the three attempts and give exactly one failure callback.
        assertEquals(Collections.singletonList("failure"), call(false, 9, 503));
        assertEquals(3, hits.get());
        assertEquals(Collections.singletonList("failure"), call(true, 9, 0));
        assertEquals(3, hits.get());
        // A post's non-200 answer is handed on at once, without retry (as HttpClient.post documents).
        assertEquals(Collections.singletonList("failure"), call(true, 9, 500));
        assertEquals(1, hits.get());
    }

    /** Caller faults: the log keeps no token or reply, a throwing onResponse ends the post, a bad header is dropped. */
    @Test
    public void callerFaultsNeitherLeakNorRepeatNorLoseTheCallback() throws Exception {
        List<String> answer = Collections.singletonList("200 {\"code\":0,\"msg\":\"é\"}");
        header = Collections.singletonMap("token", "t1");
        throwing = true;
        // onResponse throws after recording, yet the request is sent once and no failure callback
        // follows.
        assertEquals(answer, call(true, 0, 0));
        assertEquals(1, hits.get());
        // No log line under the client's tag may hold the token value or the é of the reply.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("htsd_http")) {
            assertFalse(item.msg, item.msg.contains("t1") || item.msg.contains("é"));
        }
        throwing = false;
        // A header value with a line break must not stop the get from succeeding.
        header = Collections.singletonMap("X-Note", "a\nb");
        assertEquals(answer, call(false, 0, 0));
    }

    @Test
    public void postSendsJsonUtf8BodyAndCallerHeaders() throws Exception {
        // The synchronous post returns the Response instead of using a callback.
        Response resp = HttpUtils.post(url, "{\"name\":\"玩家\"}", Collections.singletonMap("token", "t1"));
        assertEquals(200, resp.responseCode);
        assertEquals("{\"code\":0,\"msg\":\"é\"}", resp.responseContent);
        // A null body reaches the server as an empty one, still with the JSON content type.
        HttpUtils.post(url, null, Collections.singletonMap("token", "t2"));
        assertEquals(Arrays.asList("POST application/json t1 {\"name\":\"玩家\"}", "POST application/json t2 "),
                received);
    }
}
