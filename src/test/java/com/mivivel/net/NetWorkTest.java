/*
 * Checks NetWork.request against a MockWebServer that has one reply queued per call. A reply with
 * error 0 reaches onSuccess with its data kept as JSON text, and a nonzero error reaches onFailed
 * with the code as the exception's message. setUp points NetWork.baseUrl at the server, tearDown
 * clears it, and call waits for the callback by idling the main looper.
 */
package com.mivivel.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
    private MockWebServer server;
    /**
     * Gets either the BaseItem or the Exception a callback received.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        NetWork.baseUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    private void call(String body) throws InterruptedException {
        // The reply is queued before the request, so the server answers this call with it.
        server.enqueue(new MockResponse().setBody(body));
        NetWork.request(NetWork.CHECK_UPDATE, "{\"version\":\"1.0\"}", new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                results.add(item);
            }

            @Override
            public void onFailed(Exception e) {
                results.add(e);
            }
        });
        // the reply comes back through the main looper
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void error401ReachesOnFailed() throws Exception {
        call("{\"error\":401,\"message\":\"token invalid\",\"data\":null}");
        // Error 401 becomes the message "401".
        assertEquals("401", ((Exception) results.get(0)).getMessage());
    }

    @Test
    public void replyDataReachesOnSuccess() throws Exception {
        call("{\"error\":0,\"message\":\"ok\",\"data\":{\"version\":\"2.0\"}}");
        BaseItem item = (BaseItem) results.get(0);
        assertEquals(0, item.getError());
        // The data object is kept as its raw JSON text.
        assertEquals("{\"version\":\"2.0\"}", item.getData());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // CHECK_UPDATE is posted to /api/check_update with the JSON given to request as its body.
        assertEquals("/api/check_update", request.getPath());
        assertEquals("{\"version\":\"1.0\"}", request.getBody().readUtf8());
    }
}
