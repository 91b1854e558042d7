/*
 * Drives the map home screen under Robolectric against the test backend that call and post reach.
 * Each test creates users and posts, logs one user in, opens the map activity (with or without a
 * GPS position at this test's random spot) and then waits until markers, list rows or server rows
 * match. Posts sit at at(i), small steps north of that spot on the same longitude. This lets
 * shown() pick them out from every other marker by longitude and expect() compare them as a set.
 * openMap has to come after logIn and the posting, so that the first load already sees the data.
 */
package earth.odi.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import earth.odi.service.adapter.MapviewVideoListAdapter;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map home screen: its jobs, an empty list and a list the server fails to give. */
public class MapTest extends AppTestCase {
    // This test's own spot (the GPS fix); its posts lie north of it at at(0), at(1), ...
    private final double lat = -40 + 80 * Math.random(), lon = -170 + 340 * Math.random();

    /**
     * Checks that the camera follows zoom, drag and the own-location button, and that each camera
     * change replaces the marker set with the posts inside the new visible box.
     */
    @Test
    public void exploreCentresOnTheFixAndReloadsWhenTheCameraMoves() throws Exception {
        // The poster is kept so that a second post can be added after the map has loaded, ready to
        // be found only by a later reload.
        JSONObject other = newUser();
        post(other, "near", at(0), lon, "C000001", "P");
        logIn(newUser());
        Vidimap_Map a = openMap(true, null);
        GoogleMap m = map(a);
        // Opening with a GPS position centres the camera on it at zoom 15.
        assertCamera(m, lat, lon, 15);
        expect(a, at(0));
        assertEquals(1, rows(a));

        LatLngBounds box = m.getProjection().getVisibleRegion().latLngBounds;
        // far lies a quarter of the box height above its top edge. For a box spanning 0.01°
        // centred on lat, the top is lat+0.005 and far is lat+0.0075. That is outside zoom 15, but
        // inside zoom 14, whose doubled box reaches lat+0.01.
        double far = box.northeast.latitude + (box.northeast.latitude - box.southwest.latitude) / 4;
        post(other, "just outside", far, lon, "C000001", "P");
        for (int i = 0; i < 2; i++) map(a).getOnMarkerClickListener().onMarkerClick(markersAt(a, at(0)).get(0)); // opens the list, then scrolls it
        a.onBackPressed(); // closes the list
        assertEquals(View.GONE, a.findViewById(R.id.SlideLayout).getVisibility());
        // One ZoomOut step goes from 15 to 14, which widens the box enough to take in far's post.
        tap(a, R.id.ZoomOut);
        assertEquals(14, m.getCameraPosition().zoom, 0);
        expect(a, at(0), far);
        tap(a, R.id.ZoomIn);
        // Back at zoom 15, far's marker has to disappear again, so a reload removes markers as
        // well as adding them.
        expect(a, at(0));
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(far, lon), 15)); // the user drags the map north
        // Centred on far, only far's post is expected, so at(0) must have fallen below the new
        // box.
        expect(a, far);
        tap(a, R.id.MyLocation);
        // With a GPS position known, the own-location button returns to it at zoom 15 whatever the
        // zoom was before.
        assertCamera(m, lat, lon, 15);
        expect(a, at(0));
        // The centre is stored as two values (§5.1).
        HashMap<String, String> stored = new SessionManager(a).getUserDetails();
        // The values are compared with String.valueOf of the exact doubles, so any rounding when
        // the centre is saved would fail here.
        assertEquals(String.valueOf(lat), stored.get(SessionManager.KEY_LAT));
        assertEquals(String.valueOf(lon), stored.get(SessionManager.KEY_LON));
    }

    /**
     * Checks the map filters. Me follows friend. at(0) is friend's public food post, at(1)
     * friend's followers-only trip, at(2) the stranger's public trip that me marks, at(3) and
     * at(4) the stranger's followers-only and own-only trips, which me never sees.
     */
    @Test
    public void followingAllInterestAndTheCategoryWheelFilterThePosts() throws Exception {
        JSONObject me = newUser(), friend = newUser(), stranger = newUser();
        // CUID is the follower and UID the one followed, so me follows friend.
        call("vidimap_mypage_follow", "UID", uid(friend), "CUID", uid(me));
        post(friend, "food", at(0), lon, "C000001", "P");
        post(friend, "trip for followers", at(1), lon, "C000003", "F");
        String marked = post(stranger, "trip", at(2), lon, "C000003", "P");
        post(stranger, "trip for his followers", at(3), lon, "C000003", "F");
        post(stranger, "trip for himself", at(4), lon, "C000003", "O");
        // Puts the stranger's public trip on me's interest list, which the Interest filter below
        // has to return.
        call("vidimap_feed_interest_action", "CID", marked, "UID", uid(stranger), "CUID", uid(me), "STATUS", "0");
        logIn(me);
        Vidimap_Map a = openMap(true, null);
        // All shows at(0), at(1) and at(2). at(3) needs following the stranger, and at(4) is
        // visible only to its author.
        expect(a, at(0), at(1), at(2));
        tap(a, R.id.Following);
        expect(a, at(0), at(1));
        assertTrue(a.findViewById(R.id.btnHome).performLongClick());
        assertEquals(View.VISIBLE, a.findViewById(R.id.CategoryWheel).getVisibility());
        a.onItemClick(a.findViewById(R.id.C000003)); // the wheel reports the tapped trip icon
        // The trip category combines with Following: of friend's at(0) and at(1), only the trip
        // at(1) is left.
        expect(a, at(1));
        tap(a, R.id.Interest);
        // Interest keeps the trip category: the marked post at(2) is a trip, so it stays.
        expect(a, at(2));
        tap(a, R.id.All);
        // All with trips only gives the two visible trips, at(1) and at(2).
        expect(a, at(1), at(2));
    }

    /**
     * Checks the tapped marker's card: like and interest, the play count, the comment and profile
     * links, and deleting one's own post.
     */
    @Test
    public void aMarkerOpensItsPostWhoseCardActionsReachTheServer() throws Exception {
        JSONObject me = newUser(), author = newUser();
        // Posts by other users around the tapped one, so that the list holds neighbours and the
        // shown card still has to be the tapped post's.
        post(newUser(), "oldest", at(0), lon, "C000001", "P");
        String cid = post(author, "tapped", at(1), lon, "C000001", "P");
        post(newUser(), "newer", at(2), lon, "C000001", "P");
        String mine = post(me, "mine", at(3), lon, "C000001", "P");
        logIn(me);
        Vidimap_Map a = openMap(true, null);
        waitFor(() -> markersAt(a, at(1)).size() >= 2); // the plain marker and the one with the author's picture
        for (Marker k : markersAt(a, at(1))) { // each opens the list on this post (§5.18)
            // Returning false leaves the map's default marker behaviour in place while the list
            // opens.
            assertFalse(map(a).getOnMarkerClickListener().onMarkerClick(k));
            assertEquals(View.VISIBLE, a.findViewById(R.id.SlideLayout).getVisibility());
            assertEquals(author.getString("UserID"), text(card(a), R.id.UserID));
        }
        View card = card(a);
        CountDownLatch hold = new CountDownLatch(1); // the first tap's request waits until the second tap is made
        // The blocker goes on the same serial executor the app's tasks use, so both taps queue
        // behind it and run only after countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { throw new RuntimeException(e); } });
        press(card, R.id.Like);
        press(card, R.id.Interest);
        hold.countDown();
        // Waits until both values are in the server row, which shows that neither queued request
        // was lost.
        until(() -> row(me, cid).getInt("LIKE_STATUS") == 1 && row(me, cid).getInt("INTEREST") == 1);

        // The shown card plays by itself; past 3 s it counts a play of this viewer (§5.10).
        VideoView video = card.findViewById(R.id.FeedVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The author's own play makes the count 1 first. Reaching 2 then shows that this viewer's
        // play was added on top of it.
        call("vidimap_feed_video_play", "CID", cid, "UID", uid(author)); // the author's own play just before
        // Lets the shadow player prepare whatever path the video view was given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer(); // the player the video view prepared
        player.setDataSource(shadowOf(video).getVideoPath());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Moving to 3.5 s and letting one second of main-looper time pass gives the card's timer a
        // tick past the 3 s mark.
        video.seekTo(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> row(me, cid).getInt("PLAY_CNT") == 2);

        press(card, R.id.Comment);
        Intent comment = started(a);
        assertEquals(Vidimap_FeedComment.class.getName(), comment.getComponent().getClassName());
        // The comment screen receives the post's CID in its extras.
        assertEquals(cid, comment.getStringExtra("CID"));
        press(card, R.id.UserID);
        Intent profile = started(a);
        assertEquals(Vidimap_MypageMain.class.getName(), profile.getComponent().getClassName());
        // The user name opens the author's profile, keyed by the author's UID.
        assertEquals(uid(author), profile.getStringExtra("UID"));

        // Deleting one's own post from its card (§5.9).
        map(a).getOnMarkerClickListener().onMarkerClick(markersAt(a, at(3)).get(0));
        card = card(a);
        assertEquals(me.getString("UserID"), text(card, R.id.UserID));
        press(card, R.id.BtnFeedOption);
        // The second item in the card's options dialog is the delete action, and confirming it
        // sends the delete.
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> row(me, mine) == null);
        // Four posts were made and one is gone, so three rows are left.
        assertEquals(3, rows(a));
    }

    /**
     * Checks that a shake reloads the list and that only a second Back asks to leave the app.
     */
    @Test
    public void shakeReloadsAndBackTwiceAsksToLeave() throws Exception {
        JSONObject me = newUser();
        logIn(me);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Vidimap_Map a = openMap(true, null);
        // No posts exist yet, so the first load gives an empty list.
        assertEquals(0, rows(a));
        post(me, "posted meanwhile", at(0), lon, "C000001", "P");
        // A resting reading with gravity along y, then a large jump on all three axes 150 ms of
        // real time later. The pair must reach the activity's sensor listener as a shake that
        // reloads the list.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {100, 100, 100}).build());
        expect(a, at(0));

        a.onBackPressed();
        // The first Back shows no dialog, which rules out a one-press exit.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.app_finish_message), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Confirming the exit both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void findAPlaceMovesTheMapThere() throws Exception {
        // The latitude is randomised within 0.002° so each run has its own post near the searched
        // place. The longitude is fixed at the place's own value.
        double bridgeLat = 37.8199 + 0.002 * Math.random(), bridgeLon = -122.4783;
        post(newUser(), "bridge", bridgeLat, bridgeLon, "C000001", "P");
        logIn(newUser());
        Vidimap_Map a = openMap(false, null);
        // Without a GPS position the map opens elsewhere, so no marker is at the place before the
        // search.
        assertTrue(markersAt(a, bridgeLat, bridgeLon).isEmpty());
        tap(a, R.id.BtnSearch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.SearchLayout).getVisibility());
        AutoCompleteTextView box = a.findViewById(R.id.MapSearch);
        box.requestFocus();
        box.setText("golden gate");
        // Waits for the autocomplete adapter to hold exactly one prediction for the typed text.
        waitFor(() -> box.getAdapter().getCount() == 1);
        assertEquals("Golden Gate Bridge", ((AutocompletePrediction) box.getAdapter().getItem(0)).getPrimaryText(null).toString());
        // Calls the item listener directly for position 0, with no views, as a tap on the first
        // suggestion would.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0); // the user picks the suggestion
        shadowOf(Looper.getMainLooper()).idle();
        // The camera goes to the suggestion's coordinates, not the post's, and closes the search
        // bar.
        assertCamera(map(a), 37.8199, -122.4783, 15);
        assertEquals(View.GONE, a.findViewById(R.id.SearchLayout).getVisibility());
        // The reload at the new centre brings in the post, which lies within 0.002° of it.
        waitFor(() -> !markersAt(a, bridgeLat, bridgeLon).isEmpty());
    }

    /**
     * Opened with Lat and Lon extras as strings, the map centres there at zoom 18. Back then
     * finishes at once, without the exit dialog the home screen shows.
     */
    @Test
    public void openedWithAPlaceTheMapShowsItAndBackReturns() throws Exception {
        post(newUser(), "there", at(0), lon, "C000001", "P");
        logIn(newUser());
        Vidimap_Map a = openMap(false, new Intent(RuntimeEnvironment.getApplication(), Vidimap_Map.class)
                .putExtra("Lat", String.valueOf(at(0))).putExtra("Lon", String.valueOf(lon)));
        assertCamera(map(a), at(0), lon, 18);
        expect(a, at(0));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutAFixTheMapOpensOnTheDefaultPlaceAndTheBottomBarOpensTheOtherScreens() throws Exception {
        // The default position comes from string resources and is parsed as doubles, so the post
        // and the checks below use the same numbers.
        double la = Double.parseDouble(RuntimeEnvironment.getApplication().getString(R.string.default_lat));
        double lo = Double.parseDouble(RuntimeEnvironment.getApplication().getString(R.string.default_lon));
        post(newUser(), "near the default place", la + 0.001, lo, "C000001", "P");
        logIn(newUser());
        // Grants camera, microphone and storage so the camera button at first opens the camera
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Vidimap_Map a = openMap(false, null);
        assertCamera(map(a), la, lo, 15);
        map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(la + 0.01, lo), 15)); // the user drags the map
        // Lets the reload for the dragged view finish before the button returns the camera.
        settle();
        tap(a, R.id.MyLocation);
        // With no GPS position, the own-location button goes back to the default place at zoom 15.
        assertCamera(map(a), la, lo, 15);
        settle();
        List<Marker> me = markersAt(a, la, lo); // the own-location marker, put back by each reload
        assertEquals(1, me.size());
        // The own-location marker returns false and leaves the list closed, unlike a post marker.
        assertFalse(map(a).getOnMarkerClickListener().onMarkerClick(me.get(0)));
        assertEquals(View.GONE, a.findViewById(R.id.SlideLayout).getVisibility());
        int[] buttons = {R.id.BtnDiscovery, R.id.BtnCamera, R.id.BtnNotice, R.id.BtnMypage, R.id.btnHome};
        // Pairs each bottom-bar button with the screen it must start, by index; the home button
        // opens the feed screen.
        Class<?>[] screens = {Vidimap_Discovery.class, Vidimap_Camera.class, Vidimap_Notice.class, Vidimap_MypageMain.class, Vidimap_Feed.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(a, buttons[i]);
            assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
        }
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        tap(a, R.id.BtnCamera); // asks for the three permissions, and the user denies the microphone
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(a).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        int g = PackageManager.PERMISSION_GRANTED;
        // The results follow the order the app requested, which the comment above takes to put the
        // microphone second. One denied entry is enough to keep the camera closed and show a
        // toast.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {g, PackageManager.PERMISSION_DENIED, g});
        assertNull(started(a));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {g, g, g}); // asked again, all granted
        // A later result with all three granted opens the camera from the same request code.
        assertEquals(Vidimap_Camera.class.getName(), started(a).getComponent().getClassName());
    }

    /**
     * Checks that a reload returning no posts removes the old markers, leaves zero rows and keeps
     * the list closed.
     */
    @Test
    public void anEmptyListClearsTheMarkers() throws Exception {
        JSONObject me = newUser();
        String cid = post(me, "soon gone", at(0), lon, "C000001", "P");
        logIn(me);
        Vidimap_Map a = openMap(true, null);
        expect(a, at(0));
        // The post is deleted on the server behind the map's back, so only the next reload can
        // notice.
        call("vidimap_feed_delete", "CID", cid, "CUID", uid(me)); // deleted from another screen
        // A move of 0.0001° is enough to trigger a reload while the deleted post's spot stays in
        // view.
        map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 0.0001, lon), 15));
        expect(a);
        settle();
        assertEquals(0, rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.SlideLayout).getVisibility());
    }

    /**
     * Checks that a failed map request leaves the shown markers and rows as they were and does not
     * close the screen.
     */
    @Test
    public void aServerErrorKeepsWhatTheMapShows() throws Exception {
        JSONObject me = newUser();
        post(me, "kept", at(0), lon, "C000001", "P");
        logIn(me);
        Vidimap_Map a = openMap(true, null);
        expect(a, at(0));
        List<String> asked = new CopyOnWriteArrayList<>();
        // for a moment every request is answered 500, then the backend comes back (empty)
        HttpServer failing = instead(x -> {
            asked.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        try {
            map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 0.0001, lon), 15));
            settle();
        } finally {
            // Runs in finally so the normal backend returns even when an assertion inside the try
            // fails.
            backAgain(failing);
        }
        // Proves that the map list request was made, so the unchanged markers come from the failed
        // answer and not from a skipped reload.
        assertTrue(asked.contains("/vidimap_map_list"));
        assertEquals(new HashSet<>(Arrays.asList(at(0))), shown(a));
        assertEquals(1, rows(a));
        assertFalse(a.isFinishing());
    }

    /**
     * Checks that a card sends one play count per viewing pass even when prepared twice, and that
     * its timer stops writing once a reload replaces the list rows.
     */
    @Test
    public void aCardSendsOnePlayCountAPassAndItsTimerStopsWhenTheRowGoes() throws Exception {
        post(newUser(), "played", at(0), lon, "C000001", "P");
        logIn(newUser());
        Vidimap_Map a = openMap(true, null);
        map(a).getOnMarkerClickListener().onMarkerClick(markersAt(a, at(0)).get(0));
        View card = card(a);
        VideoView video = card.findViewById(R.id.FeedVideo);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<String> asked = new CopyOnWriteArrayList<>();
        // for a moment a backend that only notes the requests (the real one counts a viewer's play once in 30 s)
        HttpServer noting = instead(x -> {
            asked.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        try {
            // A second onPrepared on the same card must not start a second timer or a second
            // count.
            for (int i = 0; i < 2; i++) { // prepared twice, as when the card's surface comes back
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(shadowOf(video).getVideoPath());
                player.prepare();
                shadowOf(video).getOnPreparedListener().onPrepared(player);
            }
            video.seekTo(3500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            // Tapping the video area pauses it at 3.5 s. The three further seconds of looper time
            // must not send another count.
            press(card, R.id.RelativeLayoutVideo); // paused at 3.5 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        } finally {
            backAgain(noting);
        }
        // Exactly one request reached the noting backend, the play count, during the whole pass.
        assertEquals(Arrays.asList("/vidimap_feed_video_play"), asked);

        tap(a, R.id.All); // a reload puts new rows in the list
        settle();
        TextView time = card.findViewById(R.id.VideoPlayTime);
        // The old card's play-time text is cleared by hand. If a timer still ran for it, the two
        // seconds of looper time would write it again.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", time.getText().toString());
    }

    /**
     * Binds one row of the map video list adapter and checks that the count and date strings
     * appear as given, with no parsing.
     */
    @Test
    public void aVideoListRowShowsTheVideosCounts() {
        VideoItem v = new VideoItem();
        v.setUSER_ID("ann");
        v.setLIKE("3");
        v.setBEENTHER_CNT("5");
        v.setCOMMENT_CNT("7");
        v.setDATE("2024-05-01");
        v.setLIKE_STATUS("1");
        v.setBEENTHERE_STATUS("0");
        v.setCOMMENT_STATUS("0");
        v.setINTEREST("0");
        MapviewVideoListAdapter list = new MapviewVideoListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(v)));
        MapviewVideoListAdapter.ViewHolder h = list.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        list.bindViewHolder(h, 0);
        assertEquals("3", text(h.itemView, R.id.InfoGoodVibeCnt));
        assertEquals("5", text(h.itemView, R.id.BeenThereCnt));
        assertEquals("7", text(h.itemView, R.id.InfoCommentCnt));
        assertEquals("2024-05-01", text(h.itemView, R.id.Date));
    }

    private double at(int i) {
        // Each index steps 0.001° north (about 111 m): at(0) is lat+0.001 and at(2) is lat+0.003.
        // No post ever shares lat with the GPS position.
        return lat + (i + 1) * 0.001;
    }

    private Vidimap_Map openMap(boolean fix, Intent intent) {
        ActivityController<Vidimap_Map> c = Robolectric.buildActivity(Vidimap_Map.class,
                intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), Vidimap_Map.class));
        // The GPS position is placed before setup so that it already exists when the activity
        // starts and asks for it.
        if (fix) placeMe(lat, lon);
        c.setup();
        // Waits for the first load to finish before the test looks at the map.
        settle();
        return c.get();
    }

    private static GoogleMap map(Vidimap_Map a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.Mapview)).getMap();
    }

    private static List<Marker> markersAt(Vidimap_Map a, double la, double lo) {
        List<Marker> r = new ArrayList<>();
        // Positions are compared with ==, so a marker matches only when it carries exactly the
        // coordinates given.
        for (Marker k : map(a).getMarkers()) if (k.getPosition().latitude == la && k.getPosition().longitude == lo) r.add(k);
        return r;
    }

    private List<Marker> markersAt(Vidimap_Map a, double la) {
        return markersAt(a, la, lon);
    }

    /** The latitudes of this test's posts that have a marker (the own-position marker at the fix left out). */
    private Set<Double> shown(Vidimap_Map a) {
        Set<Double> r = new HashSet<>();
        // Keeps only this test's longitude and leaves out the own-position marker by its exact
        // latitude lat.
        for (Marker k : map(a).getMarkers()) if (k.getPosition().longitude == lon && k.getPosition().latitude != lat) r.add(k.getPosition().latitude);
        return r;
    }

    /** Waits until the map shows markers for exactly these posts. */
    private void expect(Vidimap_Map a, Double... lats) {
        // An empty argument list waits until none of this test's posts has a marker.
        Set<Double> want = new HashSet<>(Arrays.asList(lats));
        try {
            waitFor(() -> shown(a).equals(want));
        } catch (AssertionError e) {
            // If waiting times out, assertEquals reports the expected and actual sets instead of a
            // bare timeout.
            assertEquals(want, shown(a));
        }
    }

    private static void assertCamera(GoogleMap m, double la, double lo, float zoom) {
        CameraPosition c = m.getCameraPosition();
        // The target is checked to 1e-9° and the zoom exactly, since the app sets these values
        // rather than animating to them.
        assertEquals(la, c.target.latitude, 1e-9);
        assertEquals(lo, c.target.longitude, 1e-9);
        assertEquals(zoom, c.zoom, 0);
    }

    private static int rows(Vidimap_Map a) {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) a.findViewById(R.id.MapRrecyclerView)).getAdapter().getItemCount();
    }

    /** The card the bottom list shows, laid out at the size the app gives the list. */
    private static View card(Vidimap_Map a) {
        RecyclerView rv = a.findViewById(R.id.MapRrecyclerView);
        // The height is the slide layout's fixed layout height, the size the app gives the list,
        // so the first card is laid out as on a device.
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.findViewById(R.id.SlideLayout).getLayoutParams().height;
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, w, h);
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // -1 when no card fits entirely, in which case the first card shown in part is used.
        int whole = lm.findFirstCompletelyVisibleItemPosition(); // a card taller than the list is shown alone
        return lm.findViewByPosition(whole >= 0 ? whole : lm.findFirstVisibleItemPosition());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void press(View card, int id) {
        assertTrue(card.findViewById(id).performClick());
        // Idles the main looper so handlers posted by the click run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String uid(JSONObject u) throws Exception {
        return u.getString("UserUID");
    }

    /** The post as the server gives it to the viewer; null when he can't see it (or it is gone). */
    private static JSONObject row(JSONObject viewer, String cid) throws Exception {
        JSONArray r = call("vidimap_feed_read", "CID", cid, "UID", uid(viewer)).getJSONArray("FeedRead");
        // FeedRead as the viewer sees it; an empty array is returned as null.
        return r.length() == 0 ? null : r.getJSONObject(0);
    }

    private static void until(Callable<Boolean> c) {
        // Wraps checked exceptions from the backend calls, so a throwing check fails the wait
        // instead of being taken as false.
        waitFor(() -> {
            try {
                return c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
