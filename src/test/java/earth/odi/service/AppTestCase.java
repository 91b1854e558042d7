/*
 * Gives the app's Robolectric tests one shared BackendServer, started once on BackendServer.PORT
 * and reused by every subclass, plus static helpers that call it and drive activities. Backend
 * data is set up in order: newUser, then logIn to store the session, then post, which uploads the
 * ffmpeg-made clip and polls until encoding reports 100. Background work is awaited in two ways.
 * waitFor polls a condition while idling the main looper, and settle queues a marker behind
 * AsyncTask's serial executor. instead and backAgain hand the port to a test handler and back, so
 * they must be called as a pair.
 */
package earth.odi.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import earth.odi.service.session.SessionManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend replacement, started once on its port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so it outlives a single test class within the JVM; only backAgain sets it to null,
     * which lets startServer start a new one.
     */
    public static BackendServer server;
    /**
     * Clip cached by video(), shared by every post in the JVM.
     */
    static File video;

    @BeforeClass
    public static void startServer() throws Exception {
        // The guard turns the @BeforeClass of every later subclass into a no-op, so the same
        // server, and whatever it already holds, is reused.
        if (server == null) {
            // Each start gets a fresh temporary directory for its media.
            server = BackendServer.start(BackendServer.PORT, Files.createTempDirectory("media").toFile());
        }
    }

    /** Stops the backend and serves its port with the handler instead, until backAgain. */
    public static HttpServer instead(HttpHandler handler) throws IOException {
        // The backend has to release the port first, or binding the same port below fails.
        server.stop();
        // Bound on loopback at the backend's port, so requests to that port reach the handler; a
        // backlog of 0 means the system default.
        HttpServer standIn = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
        // The root context matches every path, so the handler receives every endpoint.
        standIn.createContext("/", handler);
        standIn.start();
        return standIn;
    }

    /** Stops the stand-in, if any, and starts the backend again (empty). */
    public static void backAgain(HttpServer standIn) throws Exception {
        // A null argument is tolerated, so a finally block can call this in any state; stop(0)
        // closes at once without waiting for open exchanges.
        if (standIn != null) standIn.stop(0);
        // Clearing the field defeats startServer's guard, so a new server is started rather than
        // the stopped one being kept.
        server = null;
        startServer();
    }

    /** Waits until the condition holds, running the main looper while background tasks work. */
    public static void waitFor(BooleanSupplier condition) {
        // A 20-second deadline; because the condition is checked right after the first idle, one
        // that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs what was posted to the main looper, such as AsyncTask results, which run
            // only when the test drives the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Once the deadline passes, the test fails instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to work; an interrupt is rethrown
            // unchecked so the test fails.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Posts to an endpoint as the app does (multipart); parts are name, value pairs, a File value is a file part. */
    public static JSONObject call(String endpoint, Object... parts) throws Exception {
        // A random UUID serves as the multipart boundary, taken not to occur inside any part's
        // content.
        String b = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Parts come in name, value pairs, so an odd count makes parts[i + 1] throw; for example,
        // call("x", "CID", "7") writes one form field CID whose body is 7.
        for (int i = 0; i < parts.length; i += 2) {
            // A File value becomes a part with a filename attribute and the file's raw bytes; any
            // other value, numbers included, is sent as its String.valueOf text.
            boolean file = parts[i + 1] instanceof File;
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                    + (file ? "; filename=\"" + ((File) parts[i + 1]).getName() + "\"" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file ? Files.readAllBytes(((File) parts[i + 1]).toPath()) : String.valueOf(parts[i + 1]).getBytes(StandardCharsets.UTF_8));
            // A CRLF ends each part's content before the next boundary.
            body.write("\r\n".getBytes());
        }
        // The closing boundary carries the trailing "--" that ends the body.
        body.write(("--" + b + "--\r\n").getBytes());
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + endpoint).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toByteArray()); }
        // getInputStream throws IOException on an error status such as 500, so a failed call
        // raises instead of returning; the reply must parse as a JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new account made through the signup endpoint; returns its UserSignUp row. */
    public static JSONObject newUser() throws Exception {
        // Ten random hex characters after "u" keep users apart across tests that share the one
        // server; the same id fills the user id, the name suffix, the email and the SNS uid.
        String id = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        // Only the first row of the UserSignUp array is returned, and logIn reads its fields.
        return call("vidimap_signup", "signUserName", "Name " + id, "signEmail", id + "@mail.com", "signUserID", id,
                "signPassword", "pass1234", "snsFrom", "FB", "snsUID", id, "snsProfileURL", "", "snsToken", "t")
                .getJSONArray("UserSignUp").getJSONObject(0);
    }

    /** Stores the session as a login does. */
    public static void logIn(JSONObject u) throws Exception {
        // Stores the row's fields in the app's SessionManager, so activities opened afterwards run
        // as this user; a missing key throws JSONException.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(u.getString("UserUID"), u.getString("UserName"),
                u.getString("UserEmail"), u.getString("Status"), u.getString("Sns"), u.getString("UserID"), u.getString("ProfileIMG"));
    }

    /** A small video with sound, made once by ffmpeg. */
    public static File video() throws Exception {
        // Made lazily and cached, so ffmpeg runs at most once per JVM.
        if (video == null) {
            File f = File.createTempFile("clip", ".mp4");
            // Two lavfi inputs, a 320x240 test pattern at 10 fps and a sine tone, both 1 s long,
            // are muxed into the temp file; -y overwrites the empty file that createTempFile made.
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=1",
                    "-f", "lavfi", "-i", "sine=duration=1", "-shortest", f.getPath()).inheritIO().start();
            // A nonzero exit fails the test before the file is cached.
            assertTrue(p.waitFor() == 0);
            video = f;
        }
        return video;
    }

    /** Publishes a post of the user's at a place and waits until it is processed; returns its CID. */
    public static String post(JSONObject u, String description, double lat, double lon, String category, String privacy) throws Exception {
        // The clip goes as a file part, while LAT and LON go as their decimal text; the CID comes
        // from the first FeedPublish row.
        String cid = call("vidimap_feed_publish", "UID", u.getString("UserUID"), "USERID", u.getString("UserID"), "LOCATION", "Place",
                "LAT", lat, "LON", lon, "CATEGORY_CODE", category, "PRIVACY", privacy, "DESCRIPTION", description, "VIDEO", video())
                .getJSONArray("FeedPublish").getJSONObject(0).getString("CID");
        // Polls until PROGRESS is exactly the string "100"; any other value keeps waiting until
        // waitFor's deadline.
        waitFor(() -> {
            try {
                return "100".equals(call("vidimap_encoding_progress", "CID", cid).getJSONArray("ENCODING_STATUS").getJSONObject(0).getString("PROGRESS"));
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so they are wrapped and fail
                // the test.
                throw new RuntimeException(e);
            }
        });
        return cid;
    }

    /** The device's location fix. */
    public static void placeMe(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location and sets an enabled GPS provider with a last-known fix, so a GPS
        // provider check and its last-known fix both find this position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; the extra idle runs
        // what those steps posted before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The next activity the given one started. */
    public static Intent started(Activity a) {
        // Each call consumes one recorded intent and returns null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sets the text directly without key events; any TextWatcher on the view still fires.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when no click listener is set, so the assert catches a view
        // that ignores taps.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
    /** Waits until every AsyncTask started so far has run and its result reached the screen. */
    public static void settle() {
        // The first idle lets pending main-thread work start its tasks before the marker is queued
        // behind them.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so the marker runs only after
        // every AsyncTask queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        // A last idle delivers the results those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out at the display's size, as the next frame does. */
    public static void layout(View v) {
        DisplayMetrics m = v.getResources().getDisplayMetrics();
        View root = v.getRootView();
        // EXACTLY specs force the root to the display's pixel size, so a RecyclerView binds only
        // the rows that fit on screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    /** Scrolls a list to row i as a finger would and returns the row's view, laid out on the screen. */
    public static View row(RecyclerView rv, int i) {
        // scrollToPosition only records the target; the layout that follows binds and places the
        // row, and without it findViewByPosition could return null.
        rv.scrollToPosition(i);
        layout(rv);
        // Returns null when row i does not exist.
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** What the SwipeRefreshLayout calls at the end of a pull (its spinner's animation, which Robolectric doesn't run). */
    public static void refresh(SwipeRefreshLayout v) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection; if the field is absent,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
        // Advances the main looper's clock by 2 seconds, so posts the listener delays also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
