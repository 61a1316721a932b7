/*
 * Runs a local MockWebServer that answers by request path and points NetWork.baseUrl at it, so the
 * app's requests reach it. Tests put each path's reply data in data, mark paths that must fail in
 * failures, and read what was sent from requests. Requests under files/ get a fixed seven-byte
 * body and are not recorded. The constructor starts the server and close clears the base URL and
 * shuts it down, so each test pairs the two.
 */
package com.mivivel.business.voicepack;

import com.mivivel.business.floatwindow.FloatTestSupport;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** MockWebServer answering the voice-package endpoints by path; requests are kept as "path body". */
class VoicePackServer {
    final MockWebServer server = new MockWebServer();
    final Map<String, String> data = new HashMap<>();
    /**
     * A CopyOnWriteArrayList because the dispatcher adds from the server's threads while a test
     * reads on its own thread.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** Paths that fail: "cut" cuts the reply short (an I/O error without a message), else the error code given. */
    final Map<String, String> failures = new ConcurrentHashMap<>();

    VoicePackServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Drops the leading slash, so "/api/package" becomes "api/package", the form every
                // map key uses.
                String path = r.getPath().substring(1);
                if (path.startsWith("files/")) {
                    return new MockResponse().setBody(new Buffer().write(new byte[]{'R', 'I', 'F', 'F', 1, 2, 3}));
                }
                String body = r.getBody().readUtf8();
                requests.add(path + " " + body);
                String failure = failures.get(path);
                if ("cut".equals(failure)) {
                    // Declares the body as gzip although the one byte "x" is not gzip data.
                    return new MockResponse().setHeader("Content-Encoding", "gzip").setBody("x");
                } else if (failure != null) {
                    return new MockResponse().setBody("{\"error\":" + failure + ",\"message\":\"failed\",\"data\":null}");
                }
                // later pages are empty unless the test gives them
                String d = body.matches(".*\"pi\":[1-9].*") ? data.getOrDefault(path + "@more", "{\"list\":[]}") : data.get(path);
                return new MockResponse().setBody("{\"error\":0,\"message\":\"success\",\"data\":" + (d == null ? "\"\"" : d) + "}");
            }
        });
        server.start();
        NetWork.baseUrl = server.url("/").toString();
    }

    String file(String name) {
        return server.url("/files/" + name).toString();
    }

    /** The first recorded request to path, or null. */
    String request(String path) {
        // The trailing space keeps "api/package" from matching records of
        // "api/package_appreciate_status".
        for (String r : requests) if (r.startsWith(path + " ")) return r.substring(path.length() + 1);
        return null;
    }

    void close() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    /**
     * Waits at most 5000 ms for done to turn true.
     */
    static void waitFor(BooleanSupplier done) {
        FloatTestSupport.waitFor(done, 5000);
    }
}
