/*
 * Drives the profile screens under Robolectric against the test backend: the header and follow
 * button, the map, gallery, feed and tag tabs, the interest screen and the followers and following
 * lists. Every AsyncTask passes through countTasks's executor, which counts tasks sent and still
 * pending. settle(Activity) lays the window out and loops until none are pending and no layout is
 * requested, so later checks see finished requests. hold() stashes new tasks so several taps can
 * happen before any request runs, and run() releases them. Rows are found by their shown UserID,
 * so a list must be settled before row() is used.
 */
package earth.odi.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, their tabs, interested and tagged videos, followers and following. */
public class MypageTest extends AppTestCase {
    /**
     * sent counts tasks handed over since it was last reset; pending counts those not yet
     * finished, and settle waits for it to reach zero.
     */
    private final AtomicInteger sent = new AtomicInteger(), pending = new AtomicInteger();

    /** Background tasks still run one after another on real threads; they are counted (each is one request here). */
    @Before
    public void countTasks() {
        // Both counters go up before the task is queued, so settle never sees zero while a task is
        // only waiting on the serial executor.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            sent.incrementAndGet();
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                // Decrementing in finally keeps a throwing task from leaving pending above zero,
                // which would make every later settle hang.
                try { r.run(); } finally { pending.decrementAndGet(); }
            });
        });
    }

    @Test
    public void profileShowsTheUserAndFollowUnfollowChangeStateAndCounts() throws Exception {
        JSONObject owner = newUser(), viewer = newUser(), other = newUser();
        call("vidimap_setting_profile_update", "UID", uid(owner), "CUID", uid(owner), "INTRODUCE", "Hi from the owner", "USER_NAME", "Owner Kim");
        post(owner, "public", 41.01, 2.01, "C000001", "P");
        // Only the public post is counted for the viewer; the own-only one is left out.
        post(owner, "only me", 41.02, 2.02, "C000001", "O");
        // CUID is the follower, so here the owner follows other. That gives the owner Following 1
        // and Followers 0 before the viewer acts.
        call("vidimap_mypage_follow", "UID", uid(other), "CUID", uid(owner), "CUSERID", owner.getString("UserID"));
        logIn(viewer);
        Activity a = settle(profile(owner).get());
        assertEquals(owner.getString("UserID"), text(a, R.id.toolbar_title));
        assertEquals("Hi from the owner", text(a, R.id.UserIntroduce));
        assertEquals("1", text(a, R.id.MyVideoCnt)); // the private post is not counted for others
        assertEquals("1", text(a, R.id.FollowingCnt));
        assertEquals("0", text(a, R.id.FollowersCnt));
        // With no followers the count is not clickable, so it cannot open an empty list.
        assertFalse(a.findViewById(R.id.FollowersCnt).isClickable());
        assertEquals(View.GONE, a.findViewById(R.id.Setting).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.EditIntroduce).getVisibility());

        tap(a, R.id.FollowingNormal);
        // The count goes to 1 at the tap, before the request has finished.
        assertEquals("1", text(a, R.id.FollowersCnt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.FollowingActive).getVisibility());
        settle(a);
        assertEquals(1, profileRow(owner, viewer).getInt("FOLLOW_STATUS"));
        assertEquals(1, profileRow(owner, viewer).getInt("FOLLOWERS"));

        tap(a, R.id.FollowingActive);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfollow @" + owner.getString("UserID") + "?", ((TextView) d.findViewById(R.id.UnfollowText)).getText().toString());
        // Reset just before confirming, so only tasks started by the confirm tap are counted.
        sent.set(0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(a);
        assertEquals("one request per tap", 1, sent.get());
        assertEquals("0", text(a, R.id.FollowersCnt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.FollowingNormal).getVisibility());
        assertEquals(0, profileRow(owner, viewer).getInt("FOLLOW_STATUS"));
        assertEquals(0, profileRow(owner, viewer).getInt("FOLLOWERS"));
    }

    @Test
    public void unfollowSentTwiceLeavesOneConsistentState() throws Exception {
        JSONObject owner = newUser(), viewer = newUser();
        call("vidimap_mypage_follow", "UID", uid(owner), "CUID", uid(viewer), "CUSERID", viewer.getString("UserID"));
        for (int i = 0; i < 2; i++) call("vidimap_mypage_unfollow", "UID", uid(owner), "CUID", uid(viewer), "CUSERID", viewer.getString("UserID"));
        logIn(viewer);
        Activity a = settle(profile(owner).get());
        assertEquals("0", text(a, R.id.FollowersCnt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.FollowingNormal).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.FollowingActive).getVisibility());
        tap(a, R.id.FollowingNormal);
        settle(a);
        // A new follow after the doubled unfollow gives exactly 1, not 0 or 2.
        assertEquals("1", text(a, R.id.FollowersCnt));
        JSONArray followers = call("vidimap_mypage_followers", "UID", uid(owner), "CUID", uid(viewer)).getJSONArray("FollowingList");
        assertEquals(1, followers.length());
        // The owner's followers list holds the viewer once.
        assertEquals(uid(viewer), followers.getJSONObject(0).getString("UID"));
        assertEquals(1, profileRow(viewer, viewer).getInt("FOLLOWING"));
    }

    @Test
    public void tabsShowThePostsOnMapGalleryAndFeedAndKeepUpdating() throws Exception {
        JSONObject owner = newUser(), viewer = newUser();
        String food = post(owner, "food", 52.5, 13.4, "C000001", "P");
        String trip = post(owner, "trip", -33.9, 151.2, "C000003", "P");
        post(owner, "hidden", 35.7, 139.7, "C000001", "O");
        logIn(viewer);
        ActivityController<Vidimap_MypageMain> c = profile(owner);
        Activity a = settle(c.get());

        GoogleMap map = ((MapView) frag(a, Vidimap_MypageMap.class).getView().findViewById(R.id.mapview)).getMap();
        // Only the two public posts get markers; the own-only post is hidden from the viewer.
        waitFor(() -> map.getMarkers().size() == 2);
        for (Marker m : map.getMarkers()) {
            map.getOnMarkerClickListener().onMarkerClick(m);
            // Only the food post is north of the equator (52.5 against -33.9), so latitude tells
            // which CID each marker must open.
            assertEquals(m.getPosition().latitude > 0 ? food : trip, started(a).getStringExtra("CID"));
        }

        RecyclerView gallery = list(frag(a, Vidimap_MypageGallery.class));
        assertEquals(2, rows(a, gallery));
        assertTrue(gallery.getChildAt(0).performClick());
        // The first gallery cell opens the trip, the later of the two posts.
        assertEquals(trip, started(a).getStringExtra("CID"));

        // The third entry of the tab strip opens the feed page.
        assertTrue(((ViewGroup) ((ViewGroup) a.findViewById(R.id.mypage_tab)).getChildAt(0)).getChildAt(2).performClick());
        settle(a);
        Fragment feedTab = frag(a, Vidimap_MypageFeed.class);
        assertEquals(2, rows(feedTab));

        post(owner, "new", 48.8, 2.3, "C000002", "P");
        refresh(feedTab);
        assertEquals(3, rows(feedTab));
        refresh(feedTab);
        // A second refresh with nothing new stays at 3, so refreshing replaces the rows instead of
        // appending them.
        assertEquals(3, rows(feedTab));
        refresh(frag(a, Vidimap_MypageGallery.class));
        assertEquals(3, rows(frag(a, Vidimap_MypageGallery.class)));

        c.pause().stop(); // e.g. a post opened from the feed tab
        // Stopping and restarting the screen must not reload the feed into a different count.
        c.restart().resume();
        settle(a);
        assertEquals(3, rows(feedTab));

        assertTrue(a.findViewById(R.id.btnHome).performLongClick());
        assertEquals(View.VISIBLE, a.findViewById(R.id.CategoryWheel).getVisibility());
        ((Vidimap_MypageMain) a).onItemClick(a.findViewById(R.id.C000003)); // the wheel's tap
        // Picking the trip category on the wheel leaves only the one trip post in the feed.
        assertEquals(1, rows(frag(a, Vidimap_MypageFeed.class)));
    }

    @Test
    public void interestedAndTaggedVideosKeepTheProfileCategory() throws Exception {
        JSONObject owner = newUser(), other = newUser();
        String mention = "hello @" + owner.getString("UserID");
        String food = post(other, "food", 10.1, 10.1, "C000001", "P");
        String trip = post(other, "trip", 10.2, 10.2, "C000003", "P");
        post(other, mention, 10.3, 10.3, "C000003", "P");
        // The owner marks the food and the trip posts as interesting; the mention post is a trip
        // only tagged with the owner.
        for (String cid : new String[]{food, trip}) interest(owner, cid);
        logIn(owner);
        // Without a UID extra the screen is the logged-in user's own profile.
        Vidimap_MypageMain main = (Vidimap_MypageMain) settle(Robolectric.buildActivity(Vidimap_MypageMain.class).setup().get());
        main.onItemClick(main.findViewById(R.id.C000003)); // the wheel's tap
        settle(main);
        // The fourth tab entry starts the interest screen for the owner instead of showing content
        // in the page.
        assertTrue(((ViewGroup) ((ViewGroup) main.findViewById(R.id.mypage_tab)).getChildAt(0)).getChildAt(3).performClick());
        settle(main);
        assertNotNull(frag(main, Vidimap_MypageTag.class).getView()); // the 4th page opens on its (empty) layout
        Intent i = started(main);
        assertEquals(Vidimap_MypageInterest_Main.class.getName(), i.getComponent().getClassName());
        assertEquals(uid(owner), i.getStringExtra("UID"));

        ActivityController<Vidimap_MypageInterest_Main> c = Robolectric.buildActivity(Vidimap_MypageInterest_Main.class, i).setup();
        Activity a = settle(c.get());
        Fragment interested = frag(a, Vidimap_MypageInterest.class), ofYou = frag(a, Vidimap_MypageInterest_Tag.class);
        // Of food and trip, the trip category keeps only the trip. The tag tab holds the one
        // mention, also a trip.
        assertEquals(1, rows(interested)); // only the trip: the category came along
        assertEquals(1, rows(ofYou));

        interest(owner, post(other, "trip 2", 10.4, 10.4, "C000003", "P"));
        post(other, mention + " again", 10.5, 10.5, "C000003", "P");
        refresh(interested);
        refresh(ofYou);
        assertEquals(2, rows(interested));
        // One new interest and one new mention give 2 rows in each tab after refreshing.
        assertEquals(2, rows(ofYou));
        c.pause().stop();
        c.restart().resume();
        settle(a);
        assertEquals(2, rows(interested));
        assertEquals(2, rows(ofYou));
    }

    @Test
    public void followersAndFollowingListTheUsersWithFollowButtons() throws Exception {
        JSONObject owner = newUser(), viewer = newUser(), other = newUser();
        call("vidimap_mypage_follow", "UID", uid(owner), "CUID", uid(other), "CUSERID", other.getString("UserID"));
        // Other and the viewer both follow the owner, so the owner has two followers.
        call("vidimap_mypage_follow", "UID", uid(owner), "CUID", uid(viewer), "CUSERID", viewer.getString("UserID"));
        logIn(viewer);
        Activity profile = settle(profile(owner).get());
        tap(profile, R.id.FollowersCnt);
        Intent i = started(profile);
        assertEquals(Vidimap_FollowersUser.class.getName(), i.getComponent().getClassName());
        Activity followers = settle(open(Vidimap_FollowersUser.class, i));
        RecyclerView rv = followers.findViewById(R.id.FollowingRecyclerView);
        assertEquals(2, rows(followers, rv));
        View me = row(rv, viewer), them = row(rv, other);
        assertEquals(View.GONE, me.findViewById(R.id.FollowingNormal).getVisibility());
        // The viewer's own row shows neither follow button.
        assertEquals(View.GONE, me.findViewById(R.id.FollowingActive).getVisibility());
        assertTrue(them.findViewById(R.id.FollowingNormal).performClick());
        settle(followers);
        assertEquals(View.VISIBLE, them.findViewById(R.id.FollowingActive).getVisibility());
        // Following from the row reaches the server as the viewer following other.
        assertEquals(1, profileRow(other, viewer).getInt("FOLLOW_STATUS"));

        Activity own = settle(Robolectric.buildActivity(Vidimap_MypageMain.class).setup().get());
        // The viewer now follows the owner and other, so own Following shows 2.
        assertEquals("2", text(own, R.id.FollowingCnt));
        tap(own, R.id.FollowingCnt);
        i = started(own);
        assertEquals(Vidimap_FollowingUser.class.getName(), i.getComponent().getClassName());
        assertEquals(uid(viewer), i.getStringExtra("UID"));
        Activity following = settle(open(Vidimap_FollowingUser.class, i));
        rv = following.findViewById(R.id.FollowingRecyclerView);
        assertEquals(2, rows(following, rv));
        assertTrue(row(rv, owner).findViewById(R.id.FollowingActive).performClick());
        // Unfollowing from a row asks first, and only the dialog's positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(following);
        assertEquals(0, profileRow(owner, viewer).getInt("FOLLOW_STATUS"));
        // Tapping the row itself opens that user's profile.
        assertTrue(row(rv, other).performClick());
        i = started(following);
        assertEquals(Vidimap_MypageMain.class.getName(), i.getComponent().getClassName());
        assertEquals(uid(other), i.getStringExtra("UID"));
    }

    @Test
    public void ownProfileOpensSettingsAndProfileEditing() throws Exception {
        JSONObject owner = newUser();
        post(owner, "only me", 41.03, 2.03, "C000001", "O");
        logIn(owner);
        Activity a = settle(Robolectric.buildActivity(Vidimap_MypageMain.class).setup().get());
        assertEquals(owner.getString("UserID"), text(a, R.id.toolbar_title));
        assertEquals("1", text(a, R.id.MyVideoCnt));
        assertEquals(View.GONE, a.findViewById(R.id.FollowingNormal).getVisibility());
        tap(a, R.id.Setting);
        assertEquals(Vidimap_Setting.class.getName(), started(a).getComponent().getClassName());
        tap(a, R.id.EditIntroduce);
        assertEquals(Vidimap_Setting_Profile.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void tapsOnTwoRowsBeforeTheirRequestsRunReachTheirOwnUsersAndStayShown() throws Exception {
        JSONObject owner = newUser(), viewer = newUser(), x = newUser(), y = newUser();
        follow(x, owner);
        follow(y, owner);
        // x and y follow the owner, and the viewer follows y, so the owner's followers list has x
        // showing Follow and y showing Following.
        follow(viewer, y);
        logIn(viewer);
        Activity a = settle(open(Vidimap_FollowersUser.class, new Intent().putExtra("UID", uid(owner))));
        RecyclerView rv = a.findViewById(R.id.FollowingRecyclerView);
        assertEquals(2, rows(a, rv));
        List<Runnable> held = hold();
        assertTrue(row(rv, x).findViewById(R.id.FollowingNormal).performClick());
        assertTrue(row(rv, y).findViewById(R.id.FollowingActive).performClick());
        confirm();
        // Releases both stashed requests in tap order. x must end followed and y unfollowed.
        run(held, a);
        assertEquals(1, profileRow(x, viewer).getInt("FOLLOW_STATUS"));
        assertEquals(0, profileRow(y, viewer).getInt("FOLLOW_STATUS"));
        rebind(rv);
        // After rebinding, each row shows its new state, so the state is kept in the list's data
        // and not only in the tapped views.
        assertEquals(View.VISIBLE, row(rv, x).findViewById(R.id.FollowingActive).getVisibility());
        assertEquals(View.VISIBLE, row(rv, y).findViewById(R.id.FollowingNormal).getVisibility());

        follow(viewer, owner);
        // After the first part the viewer follows x and the owner but no longer y, so the
        // following list holds exactly those two rows.
        a = settle(open(Vidimap_FollowingUser.class, new Intent().putExtra("UID", uid(viewer))));
        rv = a.findViewById(R.id.FollowingRecyclerView);
        assertEquals(2, rows(a, rv));
        held = hold();
        for (JSONObject u : new JSONObject[]{x, owner}) {
            assertTrue(row(rv, u).findViewById(R.id.FollowingActive).performClick());
            confirm();
        }
        run(held, a);
        rebind(rv);
        for (JSONObject u : new JSONObject[]{x, owner}) {
            assertEquals(0, profileRow(u, viewer).getInt("FOLLOW_STATUS"));
            assertEquals(View.VISIBLE, row(rv, u).findViewById(R.id.FollowingNormal).getVisibility());
        }
    }

    @Test
    public void withTheServerDownLoadsEndAndFollowTapsGoBack() throws Exception {
        JSONObject owner = newUser(), viewer = newUser(), other = newUser();
        // Other follows the owner, and the viewer follows other, giving each list a row with an
        // Unfollow button.
        follow(other, owner);
        follow(viewer, other);
        logIn(viewer);
        Activity profile = settle(profile(owner).get());
        assertTrue(((ViewGroup) ((ViewGroup) profile.findViewById(R.id.mypage_tab)).getChildAt(0)).getChildAt(2).performClick());
        Activity interest = settle(Robolectric.buildActivity(Vidimap_MypageInterest_Main.class).setup().get());
        Activity followers = settle(open(Vidimap_FollowersUser.class, new Intent().putExtra("UID", uid(owner))));
        Activity following = settle(open(Vidimap_FollowingUser.class, new Intent().putExtra("UID", uid(viewer))));
        // The profile is settled again so the feed tab opened above has finished loading before
        // the backend stops.
        settle(profile);
        server.stop(); // every request fails until the backend is back (empty)
        try {
            for (Fragment f : new Fragment[]{frag(profile, Vidimap_MypageGallery.class), frag(profile, Vidimap_MypageFeed.class),
                    frag(interest, Vidimap_MypageInterest.class), frag(interest, Vidimap_MypageInterest_Tag.class)}) {
                SwipeRefreshLayout pull = f.getView().findViewById(R.id.SwipeRefreshLayout);
                pull.setRefreshing(true);
                refresh(f);
                // The spinner must be off after the failed request, named by fragment class if
                // not.
                assertFalse(f.getClass().getSimpleName(), pull.isRefreshing());
            }
            tap(profile, R.id.FollowingNormal);
            settle(profile);
            assertEquals(View.VISIBLE, profile.findViewById(R.id.FollowingNormal).getVisibility());
            // The failed follow reverts the button, and the count stays at other's single follow.
            assertEquals("1", text(profile, R.id.FollowersCnt));
            for (Activity a : new Activity[]{followers, following}) {
                RecyclerView rv = a.findViewById(R.id.FollowingRecyclerView);
                assertTrue(row(rv, other).findViewById(R.id.FollowingActive).performClick());
                confirm();
                settle(a);
                // A failed unfollow leaves the row showing Following in both lists.
                assertEquals(View.VISIBLE, row(rv, other).findViewById(R.id.FollowingActive).getVisibility());
            }
        } finally {
            // In finally, so the backend comes back even when a check fails.
            backAgain(null);
        }
    }

    @Test
    public void theCameraOpensOnlyWhenEveryPermissionIsGranted() throws Exception {
        JSONObject me = newUser();
        logIn(me);
        for (Class<? extends Activity> type : Arrays.asList(Vidimap_MypageMain.class, Vidimap_MypageInterest_Main.class,
                Vidimap_FollowingUser.class, Vidimap_FollowersUser.class)) {
            Activity a = settle(open(type, new Intent().putExtra("UID", uid(me))));
            tap(a, R.id.BtnCamera);
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            started(a); // the system's permission dialog
            int g = PackageManager.PERMISSION_GRANTED;
            // The results follow the requested order; one denied entry among three is enough to
            // start nothing.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{g, PackageManager.PERMISSION_DENIED, g});
            assertNull(type.getSimpleName(), started(a));
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{g, g, g});
            assertEquals(Vidimap_Camera.class.getName(), started(a).getComponent().getClassName());
        }
    }

    private static void follow(JSONObject u, JSONObject whom) throws Exception {
        // u follows whom: CUID is the follower and UID the one followed, matching the calls in the
        // tests above.
        call("vidimap_mypage_follow", "UID", uid(whom), "CUID", uid(u), "CUSERID", u.getString("UserID"));
    }

    /** Taps Unfollow in the dialog that the last tap opened. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the dialog's click handling and the task it starts are handed
        // over before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the background tasks started from now on, as a slow network does, until run. */
    private List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Replaces the counting executor, so held tasks are neither counted nor run, and settle
        // does not wait for them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private void run(List<Runnable> held, Activity a) {
        // Counting is put back first, so tasks started while the held ones run are counted again.
        // The held tasks go straight to the serial executor in tap order.
        countTasks();
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        settle();
        settle(a);
    }

    /** Binds the list's rows again, as scrolling them away and back does. */
    private static void rebind(RecyclerView rv) {
        rv.getAdapter().notifyDataSetChanged();
        // Lays the list out again after the data change, so row() finds freshly bound children.
        layout(rv);
    }

    private static String uid(JSONObject u) throws Exception {
        return u.getString("UserUID");
    }

    private static JSONObject profileRow(JSONObject u, JSONObject viewer) throws Exception {
        // The first row of u's profile as the viewer sees it; FOLLOW_STATUS there is whether the
        // viewer follows u.
        return call("vidimap_mypage_user_profile", "UID", uid(u), "CUID", uid(viewer)).getJSONArray("MypageUserProfile").getJSONObject(0);
    }

    private static void interest(JSONObject u, String cid) throws Exception {
        call("vidimap_feed_interest_action", "CID", cid, "CUID", uid(u), "STATUS", "0");
    }

    private static ActivityController<Vidimap_MypageMain> profile(JSONObject u) throws Exception {
        // Builds the profile screen for u through its UID extra and takes it to resumed with
        // setup.
        return Robolectric.buildActivity(Vidimap_MypageMain.class, new Intent().putExtra("UID", uid(u))).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the screen out at the display's size (the pager makes its pages then) and waits until every request is answered. */
    private Activity settle(Activity a) {
        View d = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // Each pass measures the window at the display size and waits for requests. Finished
        // requests can request new layout or start more tasks, for example when pager pages load,
        // so the loop repeats until neither is left.
        do {
            d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            d.layout(0, 0, w, h);
            waitFor(() -> pending.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pending.get() > 0 || d.isLayoutRequested());
        return a;
    }

    /** A pull on the tab's list: what the SwipeRefreshLayout calls at the end of the gesture. */
    private void refresh(Fragment f) throws Exception {
        refresh((SwipeRefreshLayout) f.getView().findViewById(R.id.SwipeRefreshLayout));
        settle(f.getActivity());
    }

    private static <T extends Fragment> T frag(Activity a, Class<T> type) {
        // Returns the first fragment of that type and fails naming the type when the screen has
        // none.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        // Every tab page keeps its list under the same id.
        return f.getView().findViewById(R.id.RecyclerView);
    }

    /** The rows the list holds once the screen is settled. */
    private int rows(Fragment f) {
        return rows(f.getActivity(), list(f));
    }

    private int rows(Activity a, RecyclerView rv) {
        // Settles first, so the count includes rows from requests still running.
        settle(a);
        return rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, JSONObject u) throws Exception {
        // Searches only the laid-out children, so a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.UserID)).getText().toString().equals(u.getString("UserID"))) return rv.getChildAt(i);
        throw new AssertionError("no row of " + u.getString("UserID"));
    }
}
