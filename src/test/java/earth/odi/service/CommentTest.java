/*
 * Tests the one-post reader and the two comment screens, Vidimap_FeedComment and DialogBody,
 * checking both what they show and what the backend stored, read back by direct calls. Each test
 * makes fresh users and a post through AppTestCase, logs a viewer in, opens a screen with
 * commentIntent's extras and waits on the adapter count. The app fills the list in pages of 20,
 * newest first. pull performs a swipe refresh, and hold parks a blocker on AsyncTask's serial
 * executor so the refresh's request waits until the test releases it. The last test answers every
 * request with 500 and restores the backend in finally.
 */
package earth.odi.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One post and its comments, on a common phone screen (the default one leaves the comment list no room). */
@Config(qualifiers = "w360dp-h740dp")
public class CommentTest extends AppTestCase {

    @Test
    public void readOnePostShowsItsCardWithTheFeedActions() throws Exception {
        // Two fresh users, so the viewer acts on someone else's post.
        JSONObject owner = newUser(), viewer = newUser();
        String cid = post(owner, "Sunset at the pier", 10.1, 20.1, "C000001", "P");
        logIn(viewer);
        // The reader is opened with the CID alone.
        Vidimap_Feed_Read a = open(Vidimap_Feed_Read.class, new Intent().putExtra("CID", cid));
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // The toolbar shows the owner's user id with a leading @.
        assertEquals("@" + owner.getString("UserID"), ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        View card = row(rv, 0);
        assertEquals("Sunset at the pier", ((TextView) card.findViewById(R.id.VideoComment)).getText().toString());

        // The like is checked on the backend: the post read as the viewer reports LIKE_STATUS "1"
        // once the app's request has landed.
        assertTrue(card.findViewById(R.id.Like).performClick());
        waitFor(() -> "1".equals(read(viewer, cid, "LIKE_STATUS")));
        assertTrue(card.findViewById(R.id.Comment).performClick());
        // The Comment button opens the comment screen for the same CID.
        Intent next = started(a);
        assertEquals(Vidimap_FeedComment.class.getName(), next.getComponent().getClassName());
        assertEquals(cid, next.getStringExtra("CID"));
    }

    @Test
    public void commentsPageAndRefreshWithoutSendingTheDraftWhichShowsAtTheTopOnceSent() throws Exception {
        JSONObject owner = newUser(), other = newUser(), me = newUser();
        String cid = post(owner, "Busy market", 10.2, 20.2, "C000001", "P");
        // 25 comments fill one page of 20 and leave 5 for a second page.
        for (int i = 1; i <= 25; i++) comment(other, cid, "old " + i);
        logIn(me);
        Vidimap_FeedComment a = open(Vidimap_FeedComment.class, commentIntent(owner, cid));
        RecyclerView rv = a.findViewById(R.id.FeedCommentRecyclerView);
        // The first page holds 20 rows, newest first, so row 0 is the last comment written.
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("old 25", text(rv, 0));

        // Scrolling to the last row loads the next page; a draft left in the box is not sent with it.
        type(a, R.id.FeedComment, "half-typed draft");
        // Showing row 19, the last on the page, loads the next page.
        row(rv, 19);
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals("old 1", text(rv, 24));
        settle(); // showing the last row asked for one more page (empty)

        // Pull to refresh shows what others wrote meanwhile.
        comment(other, cid, "meanwhile");
        // Back to the top, where the list cannot scroll up any further and the swipe layout can
        // take the pull.
        row(rv, 0);
        // Blocks the serial executor, so the refresh's request waits while the list stands empty.
        CountDownLatch reply = hold();
        pull(a.findViewById(R.id.SwipeRefreshLayout));
        rv.scrollBy(0, 300); // the emptied list scrolls while the reply is on its way
        // Releasing the latch lets the held request run.
        reply.countDown();
        // A refresh reloads only the first page: 20 rows, with the new comment on top.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "meanwhile".equals(text(rv, 0)));
        // 26 = 25 old comments + "meanwhile"; the draft was not stored.
        assertEquals(26, list(me, cid).length());

        // After scrolling down, a posted comment still shows at the top (maps §5.15).
        row(rv, 19);
        // Paging again gives 26 rows: the first 20 plus the remaining 6.
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        layout(rv); // the frame that shows it
        // The draft survived both the paging and the refresh.
        assertEquals("half-typed draft", ((TextView) a.findViewById(R.id.FeedComment)).getText().toString());
        tap(a, R.id.CommentSubmit);
        // Sending reloads the first page with the sent comment on top, so the count drops from 26
        // to 20.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "half-typed draft".equals(text(rv, 0)));
        assertEquals("", ((TextView) a.findViewById(R.id.FeedComment)).getText().toString());
        assertEquals("half-typed draft", list(me, cid).getJSONObject(0).getString("COMMENT"));
        // 27 = 26 + the sent draft.
        assertEquals(27, list(me, cid).length());

        // An empty comment is sent as a plain list request: the list reloads, nothing is added.
        row(rv, 19);
        waitFor(() -> rv.getAdapter().getItemCount() == 27);
        layout(rv); // the frame that shows it
        // The box is empty now.
        tap(a, R.id.CommentSubmit);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // The count stays 27, so nothing was added.
        assertEquals(27, list(me, cid).length());

        // DialogBody opens on the same layout and lists the same comments.
        DialogBody d = open(DialogBody.class, commentIntent(owner, cid));
        RecyclerView drv = d.findViewById(R.id.FeedCommentRecyclerView);
        waitFor(() -> drv.getAdapter().getItemCount() == 20);
        assertEquals("half-typed draft", text(drv, 0));
    }

    @Test
    public void mentionSuggestsFollowedPeopleAndNotifiesThem() throws Exception {
        JSONObject owner = newUser(), me = newUser(), friend = newUser(), alsoFollowed = newUser();
        String cid = post(owner, "Old bridge", 10.3, 20.3, "C000001", "P");
        // The current user is made to follow both.
        for (JSONObject u : new JSONObject[]{friend, alsoFollowed}) // only friend matches the typed letters
            call("vidimap_mypage_follow", "UID", u.getString("UserUID"), "CUID", me.getString("UserUID"));
        comment(owner, cid, "first");
        logIn(me);
        Vidimap_FeedComment a = open(Vidimap_FeedComment.class, commentIntent(owner, cid));
        RecyclerView rv = a.findViewById(R.id.FeedCommentRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1); // the people loader ran before this list request
        row(rv, 0);
        settle(); // the whole list is on screen: the app asked for one more page (empty)

        String id = friend.getString("UserID");
        ((TextView) a.findViewById(R.id.FeedComment)).append("@" + id.substring(0, 6));
        RecyclerView mentions = a.findViewById(R.id.mentions_grid);
        // Typing after @ shows the mention grid.
        assertEquals(View.VISIBLE, mentions.getVisibility());
        // Laid out so that its rows exist as children.
        layout(mentions);
        assertEquals(1, mentions.getChildCount());
        View suggestion = mentions.getChildAt(0);
        assertEquals(id, ((TextView) suggestion.findViewById(R.id.UserID)).getText().toString());
        // Choosing the suggestion completes the mention to the full id.
        assertTrue(suggestion.performClick());
        assertEquals("@" + id, ((TextView) a.findViewById(R.id.FeedComment)).getText().toString().trim());
        tap(a, R.id.CommentSubmit);
        // The list grows to 2, with the mention on top.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("@" + id, text(rv, 0).trim());

        // The mentioned user gets a mention notice and the post's owner a comment notice, both
        // naming the commenter.
        assertTrue(notices(friend).contains("@" + me.getString("UserID") + " mentioned you: @" + id));
        assertTrue(notices(owner).contains("@" + me.getString("UserID") + " commented: @" + id));
        // The mention also tags friend in the post: friend's tag list holds exactly this CID.
        JSONArray tagged = call("vidimap_mypage_tag", "UID", friend.getString("UserUID"), "CUID", friend.getString("UserUID"))
                .getJSONArray("TAGVideoList");
        assertEquals(1, tagged.length());
        assertEquals(cid, tagged.getJSONObject(0).getString("CID"));
    }

    @Test
    public void deleteOwnCommentAndReportOthers() throws Exception {
        JSONObject owner = newUser(), me = newUser();
        String cid = post(owner, "Quiet lake", 10.4, 20.4, "C000001", "P");
        comment(owner, cid, "owner says hi");
        comment(me, cid, "mine");
        logIn(me);
        Vidimap_FeedComment a = open(Vidimap_FeedComment.class, commentIntent(owner, cid));
        RecyclerView rv = a.findViewById(R.id.FeedCommentRecyclerView);
        // The list holds the owner's comment and this user's.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        // Someone else's comment offers Report only; reporting sends nothing.
        assertArrayEquals(new String[]{"Report"}, option(row(rv, 1)));
        // Choosing Report opens a confirmation, accepted with its positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Own comment: Delete, confirmed with OK.
        assertArrayEquals(new String[]{"Delete"}, option(row(rv, 0)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.feed_comment_delete_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion removes the row both on screen and on the backend.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && list(me, cid).length() == 1);
        assertEquals("owner says hi", text(rv, 0));
        assertEquals("owner says hi", list(me, cid).getJSONObject(0).getString("COMMENT"));
    }

    @Test
    public void deletingSomeoneElsesCommentIsRefused() throws Exception {
        JSONObject owner = newUser(), me = newUser();
        String cid = post(owner, "Tower", 10.5, 20.5, "C000001", "P");
        comment(owner, cid, "mine, not yours");
        // SEQ picks out the comment to delete.
        String seq = list(me, cid).getJSONObject(0).getString("SEQ");
        JSONObject r = call("vidimap_feed_comment_delete", "SEQ", seq, "CID", cid, "UID", me.getString("UserUID"));
        // Status "N" means the delete was refused, and the comment stays.
        assertEquals("N", r.getJSONArray("Result").getJSONObject(0).getString("STATUS"));
        assertEquals(1, list(me, cid).length());
    }

    @Test
    public void dialogBodyListsEachCommentOnceAndPostsTheDraftOnlyWhenSent() throws Exception {
        JSONObject owner = newUser(), me = newUser();
        String cid = busyPost(owner, me);
        // Built by hand to keep the controller, so the lifecycle can be replayed.
        ActivityController<DialogBody> c = Robolectric.buildActivity(DialogBody.class, commentIntent(owner, cid)).setup();
        DialogBody d = c.get();
        RecyclerView rv = d.findViewById(R.id.FeedCommentRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        c.pause().stop().restart().resume(); // back on the screen
        settle();
        // Still 20, so returning to the screen did not add the comments a second time.
        assertEquals(20, rv.getAdapter().getItemCount());

        // Neither a page nor a refresh posts the draft or empties the box.
        type(d, R.id.FeedComment, "my draft");
        row(rv, 19);
        // Showing the last row loaded the 5 remaining comments.
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        row(rv, 0);
        CountDownLatch reply = hold();
        pull(d.findViewById(R.id.SwipeRefreshLayout));
        rv.scrollBy(0, 300); // the emptied list scrolls while the reply is on its way
        reply.countDown();
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // Still 25, only the old comments: the draft was not posted.
        assertEquals(25, list(me, cid).length());
        // The box still holds the draft.
        assertEquals("my draft", ((TextView) d.findViewById(R.id.FeedComment)).getText().toString());

        // Sent after paging, it shows at the top of the first page.
        row(rv, 19);
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        layout(rv); // the frame that shows it
        tap(d, R.id.CommentSubmit);
        // After sending, the first page reloads with the draft on top.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && "my draft".equals(text(rv, 0)));
        assertEquals("", ((TextView) d.findViewById(R.id.FeedComment)).getText().toString());
        // 26 = 25 + the sent draft.
        assertEquals(26, list(me, cid).length());
    }

    @Test
    public void aPausedVideoCountsNoMorePlaysAndAFailedPageIsAskedForAgain() throws Exception {
        JSONObject owner = newUser(), me = newUser();
        String cid = busyPost(owner, me);
        DialogBody d = open(DialogBody.class, commentIntent(owner, cid));
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<Vidimap_FeedComment> c = Robolectric.buildActivity(Vidimap_FeedComment.class, commentIntent(owner, cid)).setup();
        Vidimap_FeedComment a = c.get();
        RecyclerView rv = a.findViewById(R.id.FeedCommentRecyclerView), drv = d.findViewById(R.id.FeedCommentRecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && drv.getAdapter().getItemCount() == 20);
        // Empties the executor, so no request from the first loads reaches the failing handler.
        settle();
        List<String> asked = new CopyOnWriteArrayList<>();
        // for a moment every request is answered 500, then the backend comes back (empty)
        HttpServer failing = instead(x -> { asked.add(x.getRequestURI().getPath()); x.sendResponseHeaders(500, -1); x.close(); });
        try {
            // The auto-played video, prepared twice, counts one play past 3 s and none while paused there.
            VideoView video = a.findViewById(R.id.FeedVideo);
            // The prepared callback runs twice; the count below shows this does not double the
            // play reports.
            for (int i = 0; i < 2; i++) shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
            video.start(); // the view reports the player it prepared as playing
            // Past the 3-second mark of the clip.
            video.seekTo(3500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Tapping the video area pauses it; the 3 seconds that follow must add no play.
            assertTrue(a.findViewById(R.id.RelativeLayoutVideo).performClick());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            // Exactly one play request reached the server, which answered it with 500.
            assertEquals(1, Collections.frequency(asked, "/vidimap_feed_video_play"));

            // A page that failed is asked for again at the next scroll to the end, on both screens.
            for (RecyclerView v : new RecyclerView[]{rv, drv})
                for (int i : new int[]{19, 0, 19}) {
                    row(v, i);
                    settle();
                }
            assertEquals(4, Collections.frequency(asked, "/vidimap_feed_comment"));
            // Destroying the activity must also clear its TimeupdateHandler messages.
            c.pause().stop().destroy();
            assertFalse(a.TimeupdateHandler.hasMessages(0)); // no poll left behind
        } finally {
            // Runs in finally, so later tests get a server even after a failed assertion.
            backAgain(failing);
        }
    }

    /** A post of the owner's with 25 comments, the viewer logged in; returns its CID. */
    private static String busyPost(JSONObject owner, JSONObject me) throws Exception {
        // The owner writes 25 comments: one full page and 5 more.
        String cid = post(owner, "Old harbour", 10.6, 20.6, "C000001", "P");
        for (int i = 1; i <= 25; i++) comment(owner, cid, "old " + i);
        logIn(me);
        return cid;
    }

    /** Holds back the requests the app starts (AsyncTask's serial executor) until the latch is counted down. */
    private static CountDownLatch hold() {
        CountDownLatch l = new CountDownLatch(1);
        // The blocker occupies the serial executor, so every AsyncTask queued there after it waits
        // until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                l.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return l;
    }

    private static Intent commentIntent(JSONObject owner, String cid) throws Exception {
        // The extras the comment screens read: the CID, the owner's UID, and empty OS and PUSH_ID.
        return new Intent().putExtra("CID", cid).putExtra("UID", owner.getString("UserUID")).putExtra("OS", "").putExtra("PUSH_ID", "");
    }

    private static void comment(JSONObject u, String cid, String text) throws Exception {
        // With a COMMENT part, the endpoint adds a comment as this user.
        call("vidimap_feed_comment", "CID", cid, "CUID", u.getString("UserUID"), "CUSERID", u.getString("UserID"), "COMMENT", text);
    }

    private static JSONArray list(JSONObject u, String cid) {
        try {
            // Without COMMENT, the same endpoint returns the list, newest first as these tests
            // read it; errors are wrapped so it can run inside waitFor's lambdas.
            return call("vidimap_feed_comment", "CID", cid, "CUID", u.getString("UserUID")).getJSONArray("CommentList");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(JSONObject u, String cid, String key) {
        try {
            // Reads one field from the post's first FeedRead row as seen by this user.
            return call("vidimap_feed_read", "CID", cid, "UID", u.getString("UserUID")).getJSONArray("FeedRead").getJSONObject(0).getString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String notices(JSONObject u) throws Exception {
        // JSON text may write / as \/, so it is unescaped before the tests search it with
        // contains.
        return call("vidimap_notice_list", "UID", u.getString("UserUID")).getJSONArray("NoticeList").toString().replace("\\/", "/");
    }

    /** Taps a comment row's option button; returns the items of the menu it opens. */
    private static String[] option(View row) {
        assertTrue(row.findViewById(R.id.BtnCommentOption).performClick());
        // The idle lets the menu dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        String[] r = new String[items.length];
        for (int i = 0; i < items.length; i++) r[i] = items[i].toString();
        return r;
    }


    private static String text(RecyclerView rv, int i) {
        // Scrolls row i into view first, so the row is read as laid out.
        return ((TextView) row(rv, i).findViewById(R.id.Comment)).getText().toString();
    }

    /**
     * A downward drag on the list, as a finger pulls to refresh. Robolectric runs no view animations, so the end of
     * the spinner's animation, which calls the refresh listener, is done here.
     */
    private static void pull(SwipeRefreshLayout v) throws Exception {
        // Every event shares one timestamp; the drag runs from y 10 to 1000 in 30-pixel steps,
        // past the distance that triggers a refresh.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The drag itself only sets the refreshing state; refresh(v) then calls the listener.
        assertTrue(v.isRefreshing());
        refresh(v);
    }

}
