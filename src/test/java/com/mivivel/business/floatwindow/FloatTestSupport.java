/*
 * Test helper built around a MockWebServer whose dispatcher answers each request from the data map
 * in the app's reply envelope, serves a short fixed body for paths under files/, and logs every
 * request in requests. Constructing it starts the server and sets NetWork.baseUrl; close clears
 * that and shuts the server down, so each instance needs close after use. Static helpers find
 * overlay windows through Robolectric's window manager shadow, lay out lists so their items exist,
 * and poll the main looper until a condition holds.
 */
package com.mivivel.business.floatwindow;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.net.NetWork;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/** Server, window and list helpers for the float window, launcher and main-tab tests. */
public class FloatTestSupport {
    public final MockWebServer server = new MockWebServer();
    /** Reply data by path (JSON text); others get "". */
    public final Map<String, String> data = new HashMap<>();
    /** Requests as "path body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public FloatTestSupport() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Drops the leading slash, so "/api/x" becomes "api/x"; data keys and count() use
                // that form.
                String path = r.getPath().substring(1);
                // The dispatcher runs on the server's thread while tests read requests, which is
                // why the list is a CopyOnWriteArrayList.
                requests.add(path + " " + r.getBody().readUtf8());
                if (path.startsWith("files/")) {
                    // File downloads get six bytes: the letters "RIFF" followed by two zero bytes.
                    return new MockResponse().setBody(new Buffer().write(new byte[]{'R', 'I', 'F', 'F', 0, 0}));
                }
                String d = data.get(path);
                // Paths without data still succeed (error 0), with the JSON string "" as their
                // data.
                return new MockResponse().setBody("{\"error\":0,\"message\":\"success\",\"data\":" + (d == null ? "\"\"" : d) + "}");
            }
        });
        server.start();
        NetWork.baseUrl = server.url("/").toString();
    }

    public void close() throws Exception {
        NetWork.baseUrl = null;
        server.shutdown();
    }

    public long count(String path) {
        // Matching the path plus a space keeps "api/user" from counting "api/user_info" requests.
        return requests.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    public static List<View> windowViews() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The overlay window holding a view with this id, or null. */
    public static View window(int id) {
        // Returns the first window, in the window manager's order, that contains the id.
        for (View v : windowViews()) if (v.findViewById(id) != null) return v;
        return null;
    }

    public static View item(RecyclerView list, int position) {
        layout(list);
        // Returns null's itemView, and so throws, if the position is not among the holders laid
        // out in 1800 px.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View row(ListView list, int position) {
        layout(list);
        // getChildAt indexes laid-out rows, so a position below the 1800 px height limit gives
        // null.
        return list.getChildAt(position);
    }

    private static void layout(ViewGroup v) {
        // The width is exactly 1080 and the height at most 1800, so long lists create only the
        // rows that fit.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1800, AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    public static void waitFor(BooleanSupplier done) {
        // Ten seconds by default.
        waitFor(done, 10000);
    }

    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Uses wall-clock time; the main looper is idled before each timeout check, and an
        // interruption becomes an AssertionError.
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
