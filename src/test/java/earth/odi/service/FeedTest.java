/*
 * Robolectric tests that drive the feed screens and check both what they show and what the backend
 * reached through call(...) ends up storing. Every test makes fresh users, posts videos just north
 * of a random spot, logs in and then opens a screen through controller(), which places the device
 * at that spot and holds background replies until setup has finished. List state is read through
 * the FeedAdapter's items and the cards' views, and server state through row(viewer, cid), which
 * reads the post back as a given viewer sees it. Posts must exist before a screen loads, and
 * settle() follows each action so that its requests have finished before anything is asserted.
 */
package earth.odi.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import earth.odi.service.adapter.FeedAdapter;
import earth.odi.service.model.VideoItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed and its video cards, who liked, a tag's posts, search and a post still processing. */
public class FeedTest extends AppTestCase {
    // This test's own spot (the GPS fix); its posts lie north of it at at(0), at(1), ...
    private final double lat = -40 + 80 * Math.random(), lon = -170 + 340 * Math.random();

    @Test
    public void browseNearbyPostsByRangeAndCategoryWithPrivacyAndTheNoticeBadge() throws Exception {
        JSONObject me = newUser(), friend = newUser(), other = newUser();
        call("vidimap_mypage_follow", "UID", uid(friend), "CUID", uid(me));
        // The offset is 0.015 degrees of latitude, while the at(i) posts lie 0.001 degrees apart,
        // so the three nearby posts fall inside the 1 km tab and this one does not.
        post(other, "far trip", lat + 0.015, lon, "C000003", "P"); // about 1.7 km away
        post(other, "only for him", at(0), lon, "C000001", "O");
        post(other, "for his followers", at(0), lon, "C000001", "F");
        post(friend, "for friends", at(1), lon, "C000001", "F");
        post(other, "near trip", at(2), lon, "C000003", "P");
        call("vidimap_mypage_follow", "UID", uid(me), "CUID", uid(other)); // an unread notice
        logIn(me);
        Vidimap_Feed a = feed(-1);
        // The only unread notice comes from the follow call made just before logging in.
        assertEquals("1", badge(a));
        assertEquals(8, ((TabLayout) a.findViewById(R.id.TabRangeBtn)).getSelectedTabPosition()); // "All", as loaded
        // Newest first: near trip was posted last, so it leads. Both of other's O and F posts are
        // left out for this viewer, while friend's F post is listed.
        assertEquals(Arrays.asList("near trip", "for friends", "far trip"), texts(a).subList(0, 3)); // then other tests' posts
        range(a, 0); // 1 km
        // With the 1 km tab, far trip (about 1.7 km away) drops out and the other two stay in
        // their order.
        assertEquals(Arrays.asList("near trip", "for friends"), texts(a));
        range(a, 4); // 30 km
        assertEquals(Arrays.asList("near trip", "for friends", "far trip"), texts(a));

        // A long press on the home button opens the category wheel, which a plain tap does not.
        assertTrue(a.findViewById(R.id.btnHome).performLongClick());
        assertEquals(View.VISIBLE, a.findViewById(R.id.CategoryWheel).getVisibility());
        a.onItemClick(a.findViewById(R.id.C000003)); // the wheel reports the tapped trip icon
        settle();
        // Only the posts made with C000003 remain, so friend's C000001 post is filtered out.
        assertEquals(Arrays.asList("near trip", "far trip"), texts(a));
        a.onItemClick(a.findViewById(R.id.C000003)); // tapped again: no category
        settle();
        assertEquals(Arrays.asList("near trip", "for friends", "far trip"), texts(a));

        post(friend, "posted meanwhile", at(3), lon, "C000002", "P");
        call("vidimap_mypage_follow", "UID", uid(me), "CUID", uid(friend));
        // Tab 4 is already selected, so selecting it again reloads the list and brings in the post
        // and follow made after the first load.
        range(a, 4); // the shown tab tapped again reloads
        assertEquals(Arrays.asList("posted meanwhile", "near trip", "for friends", "far trip"), texts(a));
        assertEquals("posted meanwhile", text(card(a, 0), R.id.VideoComment));
        // at(3) is lat + 0.004 degrees, about 0.44 km north, and the card rounds this to one
        // decimal as 0.4km.
        assertEquals("0.4km", text(card(a, 0), R.id.InfoDistanceCnt));
        // The second follow adds a second unread notice to the badge.
        assertEquals("2", badge(a));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() throws Exception {
        JSONObject other = newUser();
        for (int i = 1; i <= 21; i++) post(other, "p" + i, at(0), lon, "C000001", "P");
        logIn(newUser());
        Vidimap_Feed a = feed(3);
        // A page holds 20 posts, so the 21st post is not loaded at first and the newest, p21, is
        // on top.
        assertEquals(20, texts(a).size());
        assertEquals("p21", texts(a).get(0));
        // Bringing the last loaded card into view makes the list ask for page 1, which holds the
        // one remaining post, p1.
        card(a, 19);
        settle();
        assertEquals(21, texts(a).size());
        assertEquals("p1", texts(a).get(20));
        for (int i : new int[]{20, 0, 20}) card(a, i); // at the end again: the next request brings nothing
        settle();
        assertEquals(21, texts(a).size());
        ((TabLayout) a.findViewById(R.id.TabRangeBtn)).getTabAt(4).select(); // the list empties while page 0 is asked for
        list(a).scrollBy(0, -3000); // and the finger goes on
        settle();
        // After the reload only page 0's 20 rows are listed, so moving an emptied list while the
        // request is pending adds no extra page.
        assertEquals(20, texts(a).size());
    }

    @Test
    public void aCardPlaysPausesUnmutesGoesFullScreenAndCountsThePlay() throws Exception {
        JSONObject me = newUser();
        String cid = post(newUser(), "watch me", at(0), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed a = feed(3);
        View card = card(a, 0);
        VideoView video = card.findViewById(R.id.FeedVideo);
        assertEquals(View.VISIBLE, video.getVisibility()); // the first card plays by itself
        // A tap on the video area pauses the playing clip and shows the play button.
        press(card, R.id.RelativeLayoutVideo);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, card.findViewById(R.id.BtnVideoPlay).getVisibility());
        press(card, R.id.BtnVideoPlay);
        assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
        // Reporting the player as prepared is what lets the sound button act on this clip.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());

        String url = item(a, 0).getVIDEO_URL(); // the player finds the clip's sound track
        // The sound track is registered for the clip's own URL, which is where the player looks
        // for one.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(a, Uri.parse(url), null), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
        press(card, R.id.BtnSound);
        // The first press turns sound on, and the second shows the other toast.
        assertEquals(a.getString(R.string.feed_video_mute_on), ShadowToast.getTextOfLatestToast());
        press(card, R.id.BtnSound);
        assertEquals(a.getString(R.string.feed_video_mute_off), ShadowToast.getTextOfLatestToast());
        press(card, R.id.BtnFullscreen);
        // Full screen hands the clip's URL to an ACTION_VIEW intent rather than opening a screen
        // of the app.
        Intent full = started(a);
        assertEquals(Intent.ACTION_VIEW, full.getAction());
        assertEquals(url, full.getDataString());

        video.seekTo(3500); // past 3 s the play is counted
        // Two seconds of idle time let the position check run and send the play to the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(1, row(me, cid).getInt("PLAY_CNT"));
        // The card shows the new count only after a reload brings it from the server.
        pull(a);
        assertEquals("1", text(card(a, 0), R.id.InfoPlayCnt));
    }

    @Test
    public void afterSoundOnForOneCardOneTapGivesTheNextCardSound() throws Exception {
        JSONObject other = newUser();
        post(other, "next", at(0), lon, "C000001", "P");
        post(other, "first", at(1), lon, "C000001", "P");
        logIn(newUser());
        Vidimap_Feed a = feed(3);
        // Each card is prepared separately and starts silent, so one press must unmute it even
        // right after the previous card was unmuted.
        for (int i = 0; i < 2; i++) {
            View card = card(a, i);
            press(card, R.id.BtnVideoPlay);
            shadowOf((VideoView) card.findViewById(R.id.FeedVideo)).getOnPreparedListener().onPrepared(new MediaPlayer()); // starts silent
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(a, Uri.parse(item(a, i).getVIDEO_URL()), null), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
            press(card, R.id.BtnSound);
            assertEquals(a.getString(R.string.feed_video_mute_on), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void likeAndInterestedReachTheServerAndStayAfterARebindAndAReload() throws Exception {
        JSONObject me = newUser(), owner = newUser();
        String cid = post(owner, "like me", at(0), lon, "C000001", "P");
        // A like by another user beforehand makes the count start at 1.
        call("vidimap_feed_like_action", "CID", cid, "CUID", uid(newUser()), "STATUS", "0");
        logIn(me);
        Vidimap_Feed a = feed(3);
        assertEquals("1", text(card(a, 0), R.id.InfoGoodVibeCnt));
        CountDownLatch held = hold(); // both taps come before either request goes out: each sends what its own tap set
        press(card(a, 0), R.id.Like);
        press(card(a, 0), R.id.Interest);
        held.countDown();
        settle();
        assertEquals(1, row(me, cid).getInt("LIKE_STATUS"));
        // LIKE_CNT is 2: the earlier like plus this viewer's.
        assertEquals(2, row(me, cid).getInt("LIKE_CNT"));
        assertEquals(1, row(me, cid).getInt("INTEREST"));
        // Liking also leaves a notice for the post's owner that names the liker.
        assertTrue(call("vidimap_notice_list", "UID", uid(owner)).toString().contains("@" + me.getString("UserID") + " likes your video"));
        for (int i = 0; i < 2; i++) { // a rebind (the list does one whenever it comes to rest, §5.11), then a reload
            if (i == 0) list(a).getAdapter().notifyDataSetChanged(); else pull(a);
            // The count and active icons must hold both when the adapter rebinds the card and when
            // the list is fetched again.
            assertEquals("2", text(card(a, 0), R.id.InfoGoodVibeCnt));
            assertEquals(R.drawable.btn_feed_like_active, image(card(a, 0), R.id.Like));
            assertEquals(R.drawable.btn_feed_interested_active, image(card(a, 0), R.id.Interest));
        }
    }

    @Test
    public void aToggleDoneTwiceIsUndone() throws Exception {
        JSONObject me = newUser();
        String cid = post(newUser(), "twice", at(0), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed a = feed(3);
        // The first round sets both toggles and the second undoes them, so 1 - i expects 1 and
        // then 0.
        for (int i = 0; i < 2; i++) {
            press(card(a, 0), R.id.Like);
            settle();
            press(card(a, 0), R.id.Interest);
            settle();
            assertEquals(1 - i, row(me, cid).getInt("LIKE_STATUS"));
            assertEquals(1 - i, row(me, cid).getInt("INTEREST"));
            assertEquals(String.valueOf(1 - i), text(card(a, 0), R.id.InfoGoodVibeCnt));
        }
        pull(a);
        assertEquals("0", text(card(a, 0), R.id.InfoGoodVibeCnt));
        assertEquals(R.drawable.btn_feed_like_normal, image(card(a, 0), R.id.Like));
        assertEquals(R.drawable.btn_feed_interested_normal, image(card(a, 0), R.id.Interest));
        // "Been there" has no control on the live card (only FeedAdapter_org's has one); the server keeps it the same way.
        for (String status : new String[]{"0", "0"}) call("vidimap_feed_beenther_action", "CID", cid, "CUID", uid(me), "STATUS", status);
        // Two STATUS "0" calls count once: HIFIVE_CNT stays 1 and the status stays set.
        assertEquals(1, row(me, cid).getInt("HIFIVE_CNT"));
        assertEquals(1, row(me, cid).getInt("HIFIVE_STATUS"));
        call("vidimap_feed_beenther_action", "CID", cid, "CUID", uid(me), "STATUS", "1");
        // STATUS "1" removes the mark again, bringing the count back to 0.
        assertEquals(0, row(me, cid).getInt("HIFIVE_CNT"));
    }

    @Test
    public void theLikeCountListsWhoLikedAndFollowingThemThereReachesTheServer() throws Exception {
        JSONObject me = newUser(), first = newUser(), second = newUser();
        String cid = post(newUser(), "liked", at(0), lon, "C000001", "P");
        for (JSONObject u : new JSONObject[]{first, second}) call("vidimap_feed_like_action", "CID", cid, "CUID", uid(u), "STATUS", "0");
        // Only first is followed beforehand, so its row starts in the following state.
        call("vidimap_mypage_follow", "UID", uid(first), "CUID", uid(me));
        logIn(me);
        Vidimap_Feed a = feed(3);
        // Tapping the like count opens the list of likers for this post.
        press(card(a, 0), R.id.InfoGoodVibeCnt);
        Intent likers = started(a);
        assertEquals(cid, likers.getStringExtra("CID"));
        assertEquals("LIKE", likers.getStringExtra("TYPE"));
        Vidimap_FeedUser u = show(Vidimap_FeedUser.class, likers);
        RecyclerView rv = u.findViewById(R.id.RecyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(second.getString("UserID"), text(row(rv, 0), R.id.UserID)); // newest like first
        assertEquals(first.getString("UserID"), text(row(rv, 1), R.id.UserID));
        // second is not followed yet, so its row offers the follow button; first is followed, so
        // pressing its active button unfollows.
        press(row(rv, 0), R.id.FollowingNormal);
        press(row(rv, 1), R.id.FollowingActive); // unfollow
        settle();
        JSONArray following = call("vidimap_mypage_following", "UID", uid(me), "CUID", uid(me)).getJSONArray("FollowingList");
        assertEquals(1, following.length());
        // After both taps the server's following list holds only second.
        assertEquals(uid(second), following.getJSONObject(0).getString("UID"));
        // The buttons swap on each row, showing the new state without a reload.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.FollowingActive).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.FollowingNormal).getVisibility());
        // Tapping a row opens that user's profile by UID.
        assertTrue(row(rv, 1).performClick());
        assertEquals(uid(first), started(u).getStringExtra("UID"));
    }

    @Test
    public void ownPostsCanBeEditedOrDeletedOthersHiddenOrReported() throws Exception {
        JSONObject me = newUser(), other = newUser();
        post(other, "older", at(0), lon, "C000001", "P");
        String mine = post(me, "mine", at(1), lon, "C000001", "P");
        String theirs = post(other, "theirs", at(2), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed a = feed(3);
        // Someone else's post offers Hide and Report; reporting asks for confirmation first.
        choose(card(a, 0), "Report", "Hide", "Report");
        confirm(a, R.string.feed_report_message);
        choose(card(a, 0), "Hide", "Hide", "Report");
        confirm(a, R.string.feed_hide_message);
        assertEquals(Arrays.asList("mine", "older"), texts(a)); // hidden here only: nothing is sent
        // The hidden post is still returned by the server to this viewer.
        assertEquals(theirs, row(me, theirs).getString("CID"));

        // The viewer's own post offers Edit and Delete instead.
        choose(card(a, 0), "Edit", "Edit", "Delete");
        Intent edit = started(a);
        assertEquals(Vidimap_Feed_Publish.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets type "M" along with the post's CID and its current description.
        assertEquals("M", edit.getStringExtra("Type"));
        assertEquals(mine, edit.getStringExtra("CID"));
        assertEquals("mine", edit.getStringExtra("TextVideoDescription"));
        choose(card(a, 0), "Delete", "Edit", "Delete");
        confirm(a, R.string.feed_delete_message);
        settle();
        assertEquals(Arrays.asList("older"), texts(a));
        // After the delete the server no longer returns the post, and the user's own list is
        // empty.
        assertNull(row(me, mine));
        assertEquals(0, call("vidimap_mypage_feed", "UID", uid(me), "CUID", uid(me)).getJSONArray("MyVideoList").length());
        pull(a);
        // A reload brings back the post that was hidden, since hiding never reached the server.
        assertEquals(Arrays.asList("theirs", "older"), texts(a));
    }

    @Test
    public void aTagInADescriptionOpensItsPostsAndAMentionOpensTheProfile() throws Exception {
        JSONObject me = newUser(), friend = newUser(), other = newUser();
        // Building the tag from a fresh user's ID keeps other tests' posts out of its results.
        String tag = "tag" + other.getString("UserID");
        String older = post(other, "Old #" + tag, at(0), lon, "C000001", "P");
        post(other, "Hidden #" + tag, at(0), lon, "C000001", "O");
        String cid = post(friend, "Sunset #" + tag + " with @" + other.getString("UserID"), at(1), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed a = feed(3);
        TextView description = card(a, 0).findViewById(R.id.VideoComment);
        // The description turns the tag and the mention into clickable spans, and span() finds one
        // by its exact text.
        span(description, "#" + tag).onClick(description);
        Intent tagged = started(a);
        assertEquals(tag, tagged.getStringExtra("TAG"));
        Vidimap_Search_Result_Feed t = show(Vidimap_Search_Result_Feed.class, tagged);
        assertEquals("#" + tag, ((TextView) t.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView grid = t.findViewById(R.id.RecyclerView);
        // Two of the three tagged posts are listed; the O post is left out.
        assertEquals(2, grid.getAdapter().getItemCount());
        // at(1) is 0.002 degrees north, about 0.22 km, and at(0) about 0.11 km, shown as 0.2km and
        // 0.1km.
        assertEquals("0.2km", text(row(grid, 0), R.id.InfoDistance));
        assertEquals("0.1km", text(row(grid, 1), R.id.InfoDistance));
        assertTrue(row(grid, 0).performClick());
        assertEquals(cid, started(t).getStringExtra("CID"));
        assertTrue(row(grid, 1).performClick());
        assertEquals(older, started(t).getStringExtra("CID"));

        span(description, "@" + other.getString("UserID")).onClick(description);
        Intent[] profile = new Intent[1];
        // The profile is not started at once, so the test keeps polling for the started intent
        // until it appears.
        waitFor(() -> (profile[0] = started(a)) != null);
        assertEquals(Vidimap_MypageMain.class.getName(), profile[0].getComponent().getClassName());
        assertEquals(uid(other), profile[0].getStringExtra("UID"));
    }

    @Test
    public void theFeedsToolbarSearchFindsUsersTagsAndPlaces() throws Exception {
        JSONObject me = newUser(), found = newUser();
        String k = found.getString("UserID");
        // Publishing with a LOCATION name makes the post findable as a place too.
        call("vidimap_feed_publish", "UID", uid(found), "LOCATION", k + " Plaza", "LAT", at(0), "LON", lon, "DESCRIPTION", "At #" + k + "tag", "VIDEO", video());
        post(found, "again #" + k + "tag", at(1), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed w = show(Vidimap_Feed.class, new Intent());
        shadowOf(w).clickMenuItem(R.id.action_category);
        assertEquals(View.VISIBLE, w.findViewById(R.id.CategoryWheel).getVisibility());
        shadowOf(w).clickMenuItem(R.id.action_mypage);
        assertEquals(Vidimap_MypageMain.class.getName(), started(w).getComponent().getClassName());
        shadowOf(w).clickMenuItem(R.id.action_notice);
        assertEquals(Vidimap_Notice.class.getName(), started(w).getComponent().getClassName());
        shadowOf(w).clickMenuItem(R.id.action_search);
        Intent search = started(w);
        // The toolbar search opens the results with a query of four spaces.
        assertEquals("    ", search.getStringExtra("query"));
        Vidimap_Search_Result s = show(Vidimap_Search_Result.class, search);
        RecyclerView rv = s.findViewById(R.id.RecyclerView);
        // The initial list has as many rows as the server returns for that same keyword.
        assertEquals(call("vidimap_search", "CUID", uid(me), "KEYWORD", "    ").getJSONArray("SearchList").length(), rv.getAdapter().getItemCount());

        EditText box = s.findViewById(R.id.SearchQuery);
        // The keyword is typed upper-cased and still finds the user, the tag and the place.
        box.setText("#" + k.toUpperCase());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(k, text(row(rv, 0), R.id.QueryString));
        assertEquals("#" + k + "tag", text(row(rv, 1), R.id.QueryString));
        // Each tag and place row shows how many posts it has: the tag is on two posts, and the
        // place on the one published with it.
        assertEquals("result 2", text(row(rv, 1), R.id.Comment));
        // Place rows are shown with a leading "!".
        assertEquals("!" + k + " Plaza", text(row(rv, 2), R.id.QueryString));
        assertEquals("result 1", text(row(rv, 2), R.id.Comment));
        assertTrue(row(rv, 0).performClick());
        assertEquals(uid(found), started(s).getStringExtra("UID"));
        assertTrue(row(rv, 1).performClick());
        assertEquals(k + "tag", started(s).getStringExtra("TAG"));
        assertTrue(row(rv, 2).performClick());
        Intent place = started(s);
        assertEquals(Vidimap_Map.class.getName(), place.getComponent().getClassName());
        // The map receives the coordinates as strings, exactly as String.valueOf prints them.
        assertEquals(String.valueOf(at(0)), place.getStringExtra("Lat"));
        assertEquals(String.valueOf(lon), place.getStringExtra("Lon"));

        box.setText("@"); // every user first, bound into the rows that showed the tag's and place's counts
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        JSONArray all = call("vidimap_search", "CUID", uid(me), "KEYWORD", "@").getJSONArray("SearchList");
        // The loop walks the leading rows whose TYPE is "P" and requires their Comment to be
        // blank, so a row bound earlier to a tag or place keeps no count.
        for (int i = 0; all.getJSONObject(i).getString("TYPE").equals("P"); i++)
            assertEquals("", text(row(rv, i), R.id.Comment));
    }

    @Test
    public void aPostStillProcessingShowsItsProgressUntilTheVideoIsReady() throws Exception {
        JSONObject me = newUser(), other = newUser();
        logIn(me);
        Vidimap_Feed a = feed(-1);
        for (String description : new String[]{"fresh", "next"}) { // the next post polls its own progress, not the first's
            for (int i = 0; i < 8; i++) // others' uploads queue before this one, so it is still processing at the reload
                call("vidimap_feed_publish", "UID", uid(other), "LAT", -at(i), "LON", lon, "VIDEO", video());
            // The viewer's own post is published after the other uploads and its CID is taken from
            // the FeedPublish reply.
            String cid = call("vidimap_feed_publish", "UID", uid(me), "LAT", at(0), "LON", lon, "DESCRIPTION", description, "VIDEO", video())
                    .getJSONArray("FeedPublish").getJSONObject(0).getString("CID");
            pull(a);
            // STATUS "P" marks a post that is still processing; its card shows the encoding view
            // instead of the video.
            assertEquals("P", item(a, 0).getSTATUS());
            View card = card(a, 0);
            assertEquals(View.VISIBLE, card.findViewById(R.id.VideoEncoding).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.FeedItem).getVisibility());
            // The progress text reads between 95/100 and 99/100 while processing.
            assertTrue(text(card, R.id.EncodingStatus).matches("9[5-9]/100"));
            // The card polls the progress on its own until the video is ready, and then swaps its
            // views.
            waitFor(() -> card.findViewById(R.id.FeedItem).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, card.findViewById(R.id.VideoEncoding).getVisibility());
            // Once ready, the server reports the post with STATUS "Y".
            assertEquals("Y", row(me, cid).getString("STATUS"));
            list(a).getAdapter().notifyDataSetChanged(); // still the video after a rebind
            assertEquals(View.VISIBLE, card(a, 0).findViewById(R.id.FeedItem).getVisibility());
        }
    }

    @Test
    public void aRecycledCardKeepsNoClockOrSoundStateOfThePostItShowed() throws Exception {
        JSONObject me = newUser(), other = newUser();
        String first = post(other, "first", at(0), lon, "C000001", "P");
        logIn(me);
        Vidimap_Feed a = feed(3);
        View card = card(a, 0);
        press(card, R.id.BtnVideoPlay);
        shadowOf((VideoView) card.findViewById(R.id.FeedVideo)).getOnPreparedListener().onPrepared(new MediaPlayer());
        press(card, R.id.BtnSound); // the player finds no sound track in this clip
        assertEquals(a.getString(R.string.feed_video_no_sound), ShadowToast.getTextOfLatestToast());
        String next = post(other, "next", at(1), lon, "C000001", "P");
        pull(a);
        assertSame(card, card(a, 0)); // the card now shows the new post
        // The sound button is shown again even though the earlier post had no sound.
        assertEquals(View.VISIBLE, card.findViewById(R.id.BtnSound).getVisibility());
        VideoView video = card.findViewById(R.id.FeedVideo);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        video.seekTo(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The play is counted for the post the card shows now, and the post it showed earlier
        // keeps 0.
        assertEquals(1, row(me, next).getInt("PLAY_CNT"));
        assertEquals(0, row(me, first).getInt("PLAY_CNT"));
    }

    @Test
    public void aReloadThatFailsStopsTheSpinner() throws Exception {
        logIn(newUser());
        Vidimap_Feed a = feed(3);
        SwipeRefreshLayout spinner = a.findViewById(R.id.SwipeRefreshLayout);
        // The reply sits in an array so the handler lambda sees each new value set by the loop.
        String[] reply = {null};
        // for a moment the backend fails, then it comes back (empty)
        HttpServer failing = instead(x -> {
            // For an error, -1 as the length sends headers with no body.
            x.sendResponseHeaders(reply[0] == null ? 500 : 200, reply[0] == null ? -1 : reply[0].length());
            if (reply[0] != null) x.getResponseBody().write(reply[0].getBytes());
            x.close();
        });
        try {
            for (String r : new String[]{null, "{}"}) { // an error status; a reply without the Feed list
                reply[0] = r;
                spinner.setRefreshing(true); // the pull's spinner
                pull(a);
                // Both failures must end the spinner, even though neither brings a Feed list.
                assertFalse(spinner.isRefreshing());
            }
        } finally {
            // The finally block restores the usual backend even when an assertion fails.
            backAgain(failing);
        }
    }

    @Test
    public void theCameraOpensOnlyWhenItsPermissionsAreGranted() throws Exception {
        logIn(newUser());
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] work = {Manifest.permission.CAMERA, Manifest.permission_group.STORAGE, Manifest.permission.RECORD_AUDIO};
        int yes = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        for (Activity a : new Activity[]{show(Vidimap_Feed.class, new Intent()), show(Vidimap_Feed_Read.class, new Intent().putExtra("CID", "0")),
                show(Vidimap_Feed_work.class, new Intent())}) {
            boolean w = a instanceof Vidimap_Feed_work; // its All button asks with 1000, and names the storage group, never granted
            // Only the first permission is granted, so the camera stays closed and a toast says
            // why.
            a.onRequestPermissionsResult(w ? 1000 : 2000, w ? work : asked, new int[]{yes, no, no});
            assertNull(started(a));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission Denied"));
            // For the work screen the storage group stays denied, yet the camera opens once both
            // other permissions are granted.
            a.onRequestPermissionsResult(w ? 1000 : 2000, w ? work : asked, new int[]{yes, w ? no : yes, yes});
            assertEquals(Vidimap_Camera.class.getName(), started(a).getComponent().getClassName());
        }
    }

    @Test
    public void theWorkFeedKeepsItsRowsOnReturnPlaysTheMostVisibleAndTakesACloudVideo() throws Exception {
        JSONObject other = newUser();
        for (String d : new String[]{"w1", "w2"}) post(other, d, at(0), lon, "C000001", "P");
        logIn(newUser());
        ActivityController<Vidimap_Feed_work> c = controller(Vidimap_Feed_work.class, new Intent());
        Vidimap_Feed_work w = c.get();
        RecyclerView rv = w.findViewById(R.id.RecyclerView);
        int rows = rv.getAdapter().getItemCount();
        c.pause().stop().restart().resume(); // back from another screen (restart runs onStart): the list loads again
        settle();
        // Loading again on return replaces the rows rather than adding a second copy.
        assertEquals(rows, rv.getAdapter().getItemCount());
        // Scrolling by one row's height makes the second row the most visible, and that row's
        // video is the one shown.
        rv.scrollBy(0, row(rv, 0).getHeight()); // the second row is the most visible now
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.FeedVideo).getVisibility());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 2000 with storage permission opens the picker only when it is granted.
        w.onRequestPermissionsResult(2000, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started(w));
        w.onRequestPermissionsResult(2000, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = started(w);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // This registers Cloud under the authority "cloud", so the picked content URIs below
        // resolve to it.
        Robolectric.setupContentProvider(Cloud.class, "cloud");
        // A pick from video/1 yields a row with no file path, so the screen shows an alert instead
        // of a preview.
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/video/1")));
        assertNull(started(w)); // no file to upload: an alert, no preview
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        Uri picked = Uri.parse("content://cloud/video/file");
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent preview = started(w);
        assertEquals(Vidimap_Feed_Video_Preview.class.getName(), preview.getComponent().getClassName());
        // With a file path the preview opens and gets the picked URI as a string.
        assertEquals(picked.toString(), preview.getStringExtra("FileUri"));
    }

    /** A cloud app's picked video: a row with the columns asked for, with a file path only for .../file. */
    public static class Cloud extends ContentProvider {
        /**
         * Nothing to set up: every query builds its own cursor.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, so it fits any projection.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            // Only the first requested column is ever filled, and only for paths ending in "file";
            // every other cell stays null.
            if (uri.getPath().endsWith("file")) row[0] = "/sdcard/clip.mp4";
            c.addRow(row);
            return c;
        }
        /**
         * Every URI reports itself as an MP4 video.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        /**
         * Writes are not supported: they change nothing and report no result.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private double at(int i) {
        // The i + 1 keeps every post off the test's own spot; for example at(2) is lat + 0.003,
        // about 0.33 km north.
        return lat + (i + 1) * 0.001;
    }

    private static String uid(JSONObject u) throws Exception {
        // Server calls identify users by UserUID, while screens show UserID.
        return u.getString("UserUID");
    }

    /** The feed at this test's spot, with the range tab picked (none for -1). */
    private Vidimap_Feed feed(int tab) {
        Vidimap_Feed a = show(Vidimap_Feed.class, new Intent());
        // A negative tab leaves the range as the screen loaded it.
        if (tab >= 0) range(a, tab);
        return a;
    }

    private static void range(Vidimap_Feed a, int tab) {
        // The range tabs are shown only after the range button is tapped, so they are opened first
        // when hidden.
        if (a.findViewById(R.id.TabRangeBtn).getVisibility() != View.VISIBLE) tap(a, R.id.TopBtnRange);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user looks at the tabs
        ((TabLayout) a.findViewById(R.id.TabRangeBtn)).getTabAt(tab).select();
        settle();
        layout(list(a)); // the frame that shows the new rows: when it shows the last one, the list asks for the next page
        settle();
    }

    /** Opens a screen at this test's spot. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // The screen is fully set up and its first replies handled before it is returned.
        return controller(type, intent).get();
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // The location is placed before setup so the screen's first request uses this test's spot.
        placeMe(lat, lon);
        // On a device the first replies are handled after the window (and its toolbar menu) is up: they are held till then.
        CountDownLatch up = hold();
        c.setup();
        up.countDown();
        // Settling then lets the released first requests finish.
        settle();
        return c;
    }

    /** Holds the background tasks started from now on until the latch is counted down. */
    private static CountDownLatch hold() {
        CountDownLatch up = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this waiting task blocks every task queued
        // after it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { up.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        return up;
    }

    /** A pull on the list: what the SwipeRefreshLayout calls at the end of the gesture (its spinner's animation, which Robolectric doesn't run). */
    private static void pull(Vidimap_Feed a) throws Exception {
        // The list is fetched again as a completed pull would, and settle() waits for the reply.
        refresh(a.findViewById(R.id.SwipeRefreshLayout));
        settle();
    }

    private static RecyclerView list(Vidimap_Feed a) {
        return a.findViewById(R.id.RecyclerView);
    }

    private static VideoItem item(Vidimap_Feed a, int i) {
        // Items come straight from the adapter, so they include rows not yet laid out.
        return ((FeedAdapter) list(a).getAdapter()).getItem(i);
    }

    /** The descriptions of the list's posts. */
    private static List<String> texts(Vidimap_Feed a) {
        List<String> r = new ArrayList<>();
        // Each row's text is its item's COMMENT, the description given when posting.
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) r.add(item(a, i).getCOMMENT());
        return r;
    }

    private static View card(Vidimap_Feed a, int i) {
        // Cards are the list's rows, fetched by adapter position.
        return row(list(a), i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void press(View v, int id) {
        // The click must be handled, and idling the main looper runs whatever it posted before the
        // checks.
        assertTrue(v.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View v, int id) {
        // Returns the resource ID the shown drawable was made from, so icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the badge on the toolbar's notice icon draws. */
    private static String badge(Vidimap_Feed a) {
        // The badge layer is drawn into a 100 by 100 canvas and the first text it drew is read
        // back; no drawn text gives "".
        Drawable d = ((LayerDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notice).getIcon())
                .findDrawableByLayerId(R.id.ic_badge);
        Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        d.setBounds(0, 0, 100, 100);
        d.draw(c);
        return shadowOf(c).getTextHistoryCount() == 0 ? "" : shadowOf(c).getDrawnTextEvent(0).text;
    }

    /** Taps a card's option button, checks the menu it offers and picks one item. */
    private static void choose(View card, String pick, String... offered) {
        press(card, R.id.BtnFeedOption);
        // The dialog's items must match the offered list exactly, in order.
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] shown = new String[items.length];
        for (int i = 0; i < items.length; i++) shown[i] = items[i].toString();
        assertArrayEquals(offered, shown);
        // The item picked is found by its position within the offered list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(offered).indexOf(pick));
    }

    /** Answers OK to the confirmation with this message. */
    private static void confirm(Activity a, int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must carry the expected message before its positive button is pressed.
        assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ClickableSpan span(TextView t, String word) {
        Spanned s = (Spanned) t.getText();
        // Only a span covering exactly the given word counts; a miss fails the test.
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class))
            if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(word)) return c;
        throw new AssertionError("no link " + word);
    }

    /** The post as the server gives it to the viewer; null when he can't see it (or it is gone). */
    private static JSONObject row(JSONObject viewer, String cid) throws Exception {
        JSONArray r = call("vidimap_feed_read", "CID", cid, "UID", uid(viewer)).getJSONArray("FeedRead");
        // An empty FeedRead array means the viewer cannot see the post or it is gone, which
        // returns null.
        return r.length() == 0 ? null : r.getJSONObject(0);
    }
}
