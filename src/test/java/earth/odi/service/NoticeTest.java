/*
 * Robolectric tests for the discovery grid, the notice list, the unread badge and push delivery,
 * all run against the server that the inherited AppTestCase helpers reach. Each test creates fresh
 * users and posts through server calls, logs one user in and opens a screen. It then waits for a
 * RecyclerView or view to reach an expected state and checks the intents the screen starts. The
 * private helpers at the end do three jobs: fake finger taps on the category wheel, block
 * AsyncTasks behind a latch so a test decides when background fetches run, and read the badge by
 * drawing its layer onto a shadow canvas. holdTasks must be called before the screen opens, or the
 * fetches it should hold have already gone.
 */
package earth.odi.service;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import earth.odi.service.fcm.MyFirebaseMessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery, notices and push. */
public class NoticeTest extends AppTestCase {

    @Test
    public void discoveryGridPagesFiltersByRangeAndCategoryAndOpensAPost() throws Exception {
        // stranger only owns a followers-only post that the logged-in user does not follow, so
        // that post must never reach the grid.
        JSONObject me = newUser(), stranger = newUser();
        // Random coordinates in a band of their own make it unlikely that posts from other tests
        // or runs on the same server land near this spot; the next test uses the mirrored positive
        // band.
        double lat = -20 - Math.random() * 20, lon = -60 - Math.random() * 20;
        // Each post is 0.0002 degrees of latitude north of the one before, about 22 m, so the
        // twentieth is about 0.0038 degrees (roughly 420 m) away and all twenty fall inside 3 km.
        for (int i = 0; i < 20; i++) post(me, "near " + i, lat + i * 0.0002, lon, "C000001", "P");
        String night = post(me, "near, at night", lat, lon + 0.001, "C000002", "P");
        // Half a degree of latitude is about 55 km, so this post counts under "All" but not under
        // 3 km.
        post(me, "far, at night", lat + 0.5, lon, "C000002", "P");
        post(stranger, "followers only", lat, lon, "C000002", "F");
        logIn(me);
        placeMe(lat, lon);
        Vidimap_Discovery a = open(Vidimap_Discovery.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.RecyclerView);
        // More than twenty posts qualify under "All", yet the count settles at 20, so the grid's
        // first page holds twenty items.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        assertEquals(8, ((TabLayout) a.findViewById(R.id.RangeBtn)).getSelectedTabPosition()); // "All", as loaded

        ((TabLayout) a.findViewById(R.id.RangeBtn)).getTabAt(1).select(); // 3 km
        // Under 3 km the far post drops out, leaving 21 candidates, and the first page again stops
        // at 20.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // Bringing the last loaded cell into view makes the grid fetch its next page, which holds
        // the one remaining post.
        row(grid, 19);
        waitFor(() -> grid.getAdapter().getItemCount() == 21);

        // A long press on the home button is what brings up the category wheel.
        assertTrue(a.findViewById(R.id.btnHome).performLongClick());
        View wheel = a.findViewById(R.id.CategoryWheel), item = a.findViewById(R.id.C000002);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        tap(wheel, item); // turns the wheel to bring the category to the front
        tap(wheel, item); // picks it
        // Only one post is in that category, within 3 km and visible to this user: the far one is
        // out of range and the stranger's is followers-only.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        View cell = row(grid, 0);
        assertEquals("Place", ((TextView) cell.findViewById(R.id.InfoLocationName)).getText().toString());
        // Here 0.001 degrees of longitude at a latitude of 20 to 40 degrees is about 85 to 105 m,
        // which the cell shows rounded as 0.1km.
        assertEquals("0.1km", ((TextView) cell.findViewById(R.id.InfoDistance)).getText().toString());
        assertTrue(cell.performClick());
        Intent next = started(a);
        assertEquals(Vidimap_Feed_Read.class.getName(), next.getComponent().getClassName());
        assertEquals(night, next.getStringExtra("CID"));
    }

    @Test
    public void discoveryKeepsOnlyTheLatestFetchAndAFailedRefreshStopsTheSpinner() throws Exception {
        JSONObject me = newUser();
        // This band is mirrored against the first test's, so the two tests' posts do not mix in
        // each other's ranges.
        double lat = 20 + Math.random() * 20, lon = 60 + Math.random() * 20;
        post(me, "here", lat, lon, "C000001", "P");
        // The second post is about 85 to 105 m east, inside the 1 km range chosen below.
        post(me, "here too", lat, lon + 0.001, "C000001", "P");
        logIn(me);
        placeMe(lat, lon);
        // The blocking task must be queued before the screen opens, so that the screen's first
        // fetch waits behind it.
        CountDownLatch busy = holdTasks();
        Vidimap_Discovery a = open(Vidimap_Discovery.class, new Intent());
        TabLayout range = a.findViewById(R.id.RangeBtn);
        // This queues a second fetch behind the first, and releasing the latch lets both of them
        // run in order.
        range.getTabAt(0).select(); // 1 km, while the first fetch still waits
        busy.countDown();
        settle();
        RecyclerView grid = a.findViewById(R.id.RecyclerView);
        // Two items rather than four means the answer to the earlier fetch was not added on top of
        // the later one.
        assertEquals(2, grid.getAdapter().getItemCount());
        layout(grid);
        assertEquals(2, grid.getChildCount());
        range.getTabAt(1).select(); // the emptied list shows no cells while 3 km loads
        layout(grid);
        assertEquals(0, grid.getChildCount());
        settle();

        SwipeRefreshLayout swipe = a.findViewById(R.id.SwipeRefreshLayout);
        swipe.setRefreshing(true); // the pull's spinner
        // With the server stopped, the refresh below can only fail.
        server.stop();
        try {
            refresh(swipe);
            settle();
        } finally {
            // This sits in finally so it runs whether or not the refresh or settle throws.
            backAgain(null);
        }
        // The failing fetch must still clear the spinner that was set above.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void cameraOpensFromDiscoveryAndNoticesOnlyWithItsPermissions() throws Exception {
        logIn(newUser());
        // The same three permissions in the order the screen asks for them; the result arrays
        // below are indexed by this order.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both screens carry the same camera button, so one loop checks them both.
        for (Activity a : new Activity[]{open(Vidimap_Discovery.class, new Intent()), open(Vidimap_Notice.class, new Intent())}) {
            tap(a, R.id.BtnCamera);
            assertEquals(2000, shadowOf(a).getLastRequestedPermission().requestCode);
            started(a); // the permission request itself
            // The code 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so only the audio
            // permission is refused here; that is enough to block the camera and show the toast.
            a.onRequestPermissionsResult(2000, asked, new int[]{0, -1, 0});
            assertNull(started(a));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
            a.onRequestPermissionsResult(2000, asked, new int[]{0, 0, 0});
            assertEquals(Vidimap_Camera.class.getName(), started(a).getComponent().getClassName());
        }
    }

    @Test
    public void noticesListOthersDoingsStayRightWhenScrolledAndOpenTheirTargets() throws Exception {
        JSONObject me = newUser(), writer = newUser();
        String mine = post(me, "My walk", 11.1, 21.1, "C000001", "P");
        // Each of the five new users yields two notices, one for the follow and one for the like
        // on mine.
        for (int i = 0; i < 5; i++) {
            JSONObject u = newUser();
            call("vidimap_mypage_follow", "UID", me.getString("UserUID"), "CUID", u.getString("UserUID"));
            call("vidimap_feed_like_action", "CID", mine, "UID", me.getString("UserUID"), "CUID", u.getString("UserUID"), "STATUS", "0");
        }
        comment(writer, mine, "Nice one");
        String theirs = post(writer, "Their walk", 11.2, 21.2, "C000001", "P");
        comment(writer, theirs, "Look @" + me.getString("UserID"));
        logIn(me);
        Vidimap_Notice a = open(Vidimap_Notice.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.FollowingRecyclerView);
        // The list holds 12 rows: 5 follows, 5 likes, the comment on mine and the mention on
        // theirs.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 12);

        // The server's own list gives the order and type that each row is checked against; it runs
        // newest first, so the mention comes before the comment and then the last user's like and
        // follow.
        JSONArray n = notices(me);
        assertEquals("@" + writer.getString("UserID") + " mentioned you: Look @" + me.getString("UserID"), n.getJSONObject(0).getString("MESSAGE"));
        assertEquals("@" + writer.getString("UserID") + " commented: Nice one", n.getJSONObject(1).getString("MESSAGE"));
        assertTrue(n.getJSONObject(2).getString("MESSAGE").endsWith(" likes your video"));
        assertTrue(n.getJSONObject(3).getString("MESSAGE").endsWith(" started following you"));
        // Scrolling down and back up rebinds recycled rows to the other type (maps §5.16).
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 12; k++) {
                // Pass 0 walks down from row 0 to row 11, and pass 1 walks back up from row 11 to
                // row 0.
                int i = pass == 0 ? k : 11 - k;
                JSONObject o = n.getJSONObject(i);
                // Rows of type F show the first layout and hide the second; every other type does
                // the reverse.
                boolean f = o.getString("TYPE").equals("F");
                View r = row(rv, i);
                assertEquals(f ? View.VISIBLE : View.GONE, r.findViewById(R.id.RelativeLayout1).getVisibility());
                assertEquals(f ? View.GONE : View.VISIBLE, r.findViewById(R.id.RelativeLayout2).getVisibility());
                // A row's text drops the leading "@" of MESSAGE and adds the DATETIME after a
                // space, so "@x commented: Nice one" is shown as "x commented: Nice one" followed
                // by the time.
                assertEquals(o.getString("MESSAGE").substring(1) + " " + o.getString("DATETIME"),
                        ((TextView) r.findViewById(f ? R.id.Message : R.id.Message2)).getText().toString());
            }
        }
        // Row 0 is the mention, and tapping it opens the writer's post that holds the mention.
        assertTrue(row(rv, 0).performClick());
        Intent post = started(a);
        assertEquals(Vidimap_Feed_Read.class.getName(), post.getComponent().getClassName());
        assertEquals(theirs, post.getStringExtra("CID"));
        // Row 3 is a follow, and tapping it opens the follower's profile, using the FUID from the
        // server's row.
        assertTrue(row(rv, 3).performClick());
        Intent profile = started(a);
        assertEquals(Vidimap_MypageMain.class.getName(), profile.getComponent().getClassName());
        assertEquals(n.getJSONObject(3).getString("FUID"), profile.getStringExtra("UID"));
    }

    @Test
    public void unreadBadgeCountsNewNoticesUntilTheListIsOpened() throws Exception {
        JSONObject me = newUser();
        String mine = post(me, "Badge walk", 12.1, 22.1, "C000001", "P");
        // Two likes from two new users should make the badge read "2".
        for (int i = 0; i < 2; i++)
            call("vidimap_feed_like_action", "CID", mine, "UID", me.getString("UserUID"), "CUID", newUser().getString("UserUID"), "STATUS", "0");
        logIn(me);
        Vidimap_Feed feed = openFeed();
        waitFor(() -> "2".equals(badge(feed)));

        tap(feed, R.id.BtnNotice);
        // Opening the notice list is what marks these notices as seen.
        Vidimap_Notice notice = open(Vidimap_Notice.class, started(feed));
        RecyclerView rv = notice.findViewById(R.id.FollowingRecyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        Vidimap_Feed again = openFeed();
        // The wait also requires feed items, so an empty badge is only accepted after the new feed
        // has loaded, not before its first fetch.
        waitFor(() -> "".equals(badge(again)) && ((RecyclerView) again.findViewById(R.id.RecyclerView)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void pushPostsTheNotificationAndBadgeAndOpensTheNotices() throws Exception {
        JSONObject me = newUser(), fan = newUser();
        String mine = post(me, "Push walk", 13.1, 23.1, "C000001", "P");
        // One like gives the server's notice list exactly one row when the notification is tapped
        // later.
        call("vidimap_feed_like_action", "CID", mine, "UID", me.getString("UserUID"), "CUID", fan.getString("UserUID"), "STATUS", "0");
        logIn(me);
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The data map carries the badge count and the fan's picture; the title and body are what
        // the notification must show.
        RemoteMessage m = new RemoteMessage(Map.of("badge", "1", "profile_img", fan.getString("ProfileIMG")),
                "Vidimap", "@" + fan.getString("UserID") + " likes your video");
        Thread delivery = new Thread(() -> service.onMessageReceived(m)); // the push service delivers off the main thread
        delivery.start();
        // Joining waits for delivery to end, so the broadcast and the notification are already
        // recorded when the checks run.
        delivery.join();

        // reduce keeps the last badge broadcast, and get throws if none was sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((x, y) -> y).get();
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(Vidimap_Intro.class.getName(), badge.getStringExtra("badge_count_class_name"));
        // The notification is looked up under id 1.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(shown);
        assertEquals("Vidimap", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("@" + fan.getString("UserID") + " likes your video", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content PendingIntent has the same effect as tapping the notification, and
        // the shadow application records the activity it starts.
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Vidimap_Notice.class.getName(), tapped.getComponent().getClassName());
        Vidimap_Notice a = open(Vidimap_Notice.class, tapped);
        RecyclerView rv = a.findViewById(R.id.FollowingRecyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // The row follows the same pattern as in the list test: MESSAGE without its "@", then the
        // time, which reads "now" for a notice this fresh.
        assertEquals(fan.getString("UserID") + " likes your video now", ((TextView) row(rv, 0).findViewById(R.id.Message)).getText().toString());
    }

    @Test
    public void emptyNoticeList() throws Exception {
        logIn(newUser());
        Vidimap_Notice a = open(Vidimap_Notice.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.FollowingRecyclerView);
        // The adapter is set even when there is nothing to show, so this wait ends for an empty
        // list too.
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(0, rv.getAdapter().getItemCount());
        layout(rv);
        // Laying out an empty list must produce no cells.
        assertEquals(0, rv.getChildCount());
    }

    private static void comment(JSONObject u, String cid, String text) throws Exception {
        // The server records the comment, and the notices it causes follow from that.
        call("vidimap_feed_comment", "CID", cid, "CUID", u.getString("UserUID"), "CUSERID", u.getString("UserID"), "COMMENT", text);
    }

    private static JSONArray notices(JSONObject u) throws Exception {
        // This is the server's raw list, which the rows on screen are checked against.
        return call("vidimap_notice_list", "UID", u.getString("UserUID")).getJSONArray("NoticeList");
    }

    /** A finger tap on a wheel item where it stands now; the wheel turns for a while. */
    private static void tap(View wheel, View item) {
        // The wheel turns between taps, so it is laid out again to read the item's current
        // position.
        layout(wheel);
        // The centre of the item, in the wheel's own coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms later at the same point, so the wheel sees a tap rather than a
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of the main looper's clock pass, so the wheel's turning finishes before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Opens the feed as a device does: its first frame, which builds the toolbar menu with the notice icon, comes
     * before the server's reply (under Robolectric the reply, already back, would be handled first).
     */
    private static Vidimap_Feed openFeed() throws InterruptedException {
        // The latch comes first so the feed's server fetch waits until after the first frame.
        CountDownLatch frame = holdTasks();
        Vidimap_Feed f = open(Vidimap_Feed.class, new Intent());
        // 100 ms of main-looper time is enough for the first frame, and with it the menu and its
        // notice icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Releasing the latch lets the held fetch run, and its reply then updates a badge that
        // already exists.
        frame.countDown();
        return f;
    }

    /** Holds the AsyncTasks started from now on until the latch is counted down. */
    private static CountDownLatch holdTasks() {
        CountDownLatch l = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so every task queued there after this
        // blocker waits until it returns.
        AsyncTask.execute(() -> {
            try {
                l.await();
            } catch (InterruptedException e) {
                // A Runnable cannot throw checked exceptions, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        return l;
    }

    /** The count the notice icon's badge draws ("" when it draws none). */
    private static String badge(Vidimap_Feed feed) {
        // The notice icon is a LayerDrawable whose badge layer draws the count.
        LayerDrawable icon = (LayerDrawable) ((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notice).getIcon();
        Canvas c = new Canvas();
        // The layer gets bounds before drawing so that it has a size to draw into.
        icon.findDrawableByLayerId(R.id.ic_badge).setBounds(0, 0, 48, 48);
        icon.findDrawableByLayerId(R.id.ic_badge).draw(c);
        ShadowCanvas s = shadowOf(c);
        // ShadowCanvas records each drawn text, so no record means no badge, and otherwise the
        // first text drawn is the count.
        return s.getTextHistoryCount() == 0 ? "" : s.getDrawnTextEvent(0).text;
    }

}
