/*
 * Robolectric tests that take a video post from the camera or gallery through preview, place
 * picking, categories and publishing, then check what the server stored or shows to others. Inputs
 * reach the screens either as the intent extras built by newPost, or as rows in VideoStore.
 * VideoStore is a ContentProvider registered under MediaStore's authority, so the app's media
 * queries hit an in-memory SQLite table. Publishing starts an UploadService intent, which the
 * tests run by hand and then poll the server through processedPost until the post's STATUS is Y.
 * Lists are measured and laid out at a fixed size first, because view holders exist only for
 * laid-out rows.
 */
package earth.odi.service;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.location.places.ui.PlacePickerActivity;

import net.gotev.uploadservice.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record, pick, preview, place, categories, publish and edit a video post. */
public class PublishTest extends AppTestCase {
    /**
     * The order matters: assertArrayEquals compares it with the order the screen requested, and
     * each results array is indexed by it.
     */
    private static final String[] CAMERA_PERMISSIONS = {android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void cameraOpensFromTheBottomBarAndRecordsNothingWithoutKey() throws Exception {
        logIn(newUser());
        Vidimap_Map map = open(Vidimap_Map.class, new Intent());
        tap(map, R.id.BtnCamera);
        // The screen uses request code 2000 for the camera permissions, and the result below must
        // come back under the same code.
        assertEquals(2000, shadowOf(map).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA_PERMISSIONS, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        // All three permissions are granted, so the camera screen starts.
        map.onRequestPermissionsResult(2000, CAMERA_PERMISSIONS, new int[]{0, 0, 0});
        Intent i = started(map);
        assertEquals(Vidimap_Camera.class.getName(), i.getComponent().getClassName());

        Vidimap_Camera camera = open(Vidimap_Camera.class, i);
        tap(camera, R.id.BtnCameraRecording);
        // Recording ends in this error toast, and no video file appears in the app's DCIM folder.
        assertEquals("Error saving video", ShadowToast.getTextOfLatestToast());
        String[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), camera.getString(R.string.app_name)).list();
        // File.list returns null when the folder does not exist, so a missing folder passes as
        // well as an empty one.
        assertTrue(files == null || files.length == 0);
        tap(camera, R.id.BtnCameraCrop);
        // The crop button only shows a toast and leaves the camera screen open.
        assertEquals("Rotate", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        tap(camera, R.id.BtnCameraClose);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void pickedVideoIsSizeCheckedThenPreviewed() throws Exception {
        logIn(newUser());
        // The provider is registered under MediaStore's authority so that resolver calls on
        // MediaStore URIs reach VideoStore.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        File big = File.createTempFile("big", ".mp4");
        big.deleteOnExit();
        // The length is set to 100 MiB plus one byte, 104,857,601 bytes, so this file is just over
        // the size limit the alert below reports.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(100L * 1024 * 1024 + 1); }
        // The big file has the larger datetaken, which makes it the newest video in the store.
        Uri tooBig = addVideo(big.getPath(), 2), fits = addVideo(video().getPath(), 1);
        ContentValues shared = new ContentValues();
        shared.put("_display_name", "shared.mp4"); // a video with no file path
        // This row has no _data value, so no file path can be resolved from it.
        Uri noFile = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shared);

        Vidimap_Camera camera = open(Vidimap_Camera.class, new Intent());
        assertTrue(VideoStore.last.isClosed()); // the newest video's lookup for the gallery button
        tap(camera, R.id.BtnCameraGallery);
        // A picked video with no path ends in an alert, and no screen is started.
        shadowOf(camera).receiveResult(started(camera), Activity.RESULT_OK, new Intent().setData(noFile));
        assertEquals("This video has no file to upload.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started(camera));
        tap(camera, R.id.BtnCameraGallery);
        Intent pick = started(camera);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The oversized file is refused with the size message, and no screen is started.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tooBig));
        assertEquals(camera.getString(R.string.max_video_file_size_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(started(camera));

        tap(camera, R.id.BtnCameraGallery);
        // The fitting video goes to preview, where FilePath is the resolved _data path and FileUri
        // is the content URI as a string.
        shadowOf(camera).receiveResult(started(camera), Activity.RESULT_OK, new Intent().setData(fits));
        Intent preview = started(camera);
        assertEquals(Vidimap_Feed_Video_Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(video().getPath(), preview.getStringExtra("FilePath"));
        assertEquals(fits.toString(), preview.getStringExtra("FileUri"));
    }

    @Test
    public void galleryListsVideoFoldersThenTheirVideos() throws Exception {
        logIn(newUser());
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        // Two videos go in DCIM/Trip and one in Movies/Fun, with datetaken 1 to 3 fixing which one
        // is newest.
        addVideo("/sdcard/DCIM/Trip/old.mp4", 1);
        addVideo("/sdcard/Movies/Fun/fun.mp4", 2);
        addVideo("/sdcard/DCIM/Trip/new.mp4", 3);

        Vidimap_Gallery folders = open(Vidimap_Gallery.class, new Intent());
        RecyclerView rv = laidOut(folders, R.id.RecyclerView);
        // The list shows folders, one row per bucket name, so the three videos make two rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Fun", text(rv, 0, R.id.ItemName));
        assertEquals("Trip", text(rv, 1, R.id.ItemName));
        // Tapping Trip opens a second gallery screen that lists that folder's videos.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();

        Vidimap_Gallery trip = open(Vidimap_Gallery.class, started(folders));
        rv = laidOut(trip, R.id.RecyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 0 is new.mp4 (datetaken 3) rather than old.mp4 (datetaken 1).
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = started(trip);
        assertEquals(Vidimap_Feed_Video_Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Trip/new.mp4", preview.getStringExtra("FilePath"));
        // From this list both extras carry the file path, whereas the camera's picker passes a
        // content URI as FileUri.
        assertEquals("/sdcard/DCIM/Trip/new.mp4", preview.getStringExtra("FileUri"));
    }

    @Test
    public void previewPlaysThenPicksThePlace() throws Exception {
        logIn(newUser());
        String path = video().getPath();
        Vidimap_Feed_Video_Preview preview = open(Vidimap_Feed_Video_Preview.class,
                new Intent().putExtra("FilePath", path).putExtra("FileUri", path));
        tap(preview, R.id.BtnVideoPlay);
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.PreviewFeedVideo));
        assertEquals(path, video.getVideoPath());
        // ShadowVideoView records the path that was set and the start call, which shows that
        // playback began.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        tap(preview, R.id.GoSubmit);
        Intent pickPlace = started(preview);
        assertEquals(PlacePickerActivity.class.getName(), pickPlace.getComponent().getClassName());
        PlacePickerActivity picker = open(PlacePickerActivity.class, pickPlace);
        // The picker's first content child is the list of places it offers.
        ListView places = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        String place = places.getAdapter().getItem(0).toString();
        places.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the preview as its activity
        // result.
        shadowOf(preview).receiveResult(pickPlace, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent publish = started(preview);
        assertEquals(Vidimap_Feed_Publish.class.getName(), publish.getComponent().getClassName());
        assertEquals(place, publish.getStringExtra("CurrentPlaceName"));
        assertEquals(path, publish.getStringExtra("FileUri"));
        // With no category chosen yet, the publish screen receives "C000000".
        assertEquals("C000000", publish.getStringExtra("SelectedCategoryCode"));
        tap(preview, R.id.BtnPreviewClose);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void publishUploadsThePostWithItsTagsAndMentions() throws Exception {
        JSONObject me = newUser(), friend = newUser();
        // The two follow calls swap UID and CUID, so the users follow each other and the friend
        // can see a followers-only post and be mentioned.
        call("vidimap_mypage_follow", "CUID", me.getString("UserUID"), "UID", friend.getString("UserUID"));
        call("vidimap_mypage_follow", "CUID", friend.getString("UserUID"), "UID", me.getString("UserUID"));
        logIn(me);
        // A random tag and this friend's ID keep the server searches below from matching other
        // posts.
        String tag = "t" + UUID.randomUUID().toString().substring(0, 8), friendId = friend.getString("UserID");
        Vidimap_Feed_Publish publish = open(Vidimap_Feed_Publish.class, newPost("C000000"));
        RecyclerView cats = laidOut(publish, R.id.CategoryRecyclerView);
        tick(cats, 0);
        // Ticking positions 0 and 2 is expected to give "C000001|C000003" on the server.
        tick(cats, 2);
        // Choosing Followers is expected to store PRIVACY "F".
        publish.findViewById(R.id.Followers).performClick();
        EditText desc = (EditText) publish.findViewById(R.id.VideoDescription);
        RecyclerView people = (RecyclerView) publish.findViewById(R.id.mentions_grid);
        // Typing is repeated until suggestions appear, because they come back from a fetch;
        // clearing the text and appending leaves the cursor at the end, after the partial "@" and
        // the first four characters of the ID.
        waitFor(() -> {
            desc.setText("");
            desc.append("Lunch #" + tag + " with @" + friendId.substring(0, 4));
            return people.getVisibility() == View.VISIBLE;
        });
        // Picking the first suggestion completes the partial mention to the friend's full ID, as
        // the stored COMMENT shows.
        laidOut(publish, R.id.mentions_grid).findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(publish, R.id.GoSubmit);
        // Two seconds of looper time pass before the map screen is expected to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Vidimap_Map.class.getName(), started(publish).getComponent().getClassName());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The app only asks for the upload service to start, so the test builds it from that
        // intent and runs one command by hand.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);

        JSONObject post = processedPost(me);
        assertEquals("Lunch #" + tag + " with @" + friendId, post.getString("COMMENT"));
        assertEquals("C000001|C000003", post.getString("CATEGORY_ID"));
        assertEquals("F", post.getString("PRIVACY"));
        assertEquals(publish.getIntent().getStringExtra("CurrentPlaceName"), post.getString("LOCATION"));
        // The width and height stored are those of the test video.
        assertEquals(320, post.getInt("WIDTH"));
        assertEquals(240, post.getInt("HEIGHT"));
        // The server names the snapshot after the post's CID.
        assertTrue(post.getString("SNAPSHOT").endsWith(post.getString("CID") + ".jpg"));
        String cid = post.getString("CID");
        assertTrue(has(call("vidimap_feed", "UID", friend.getString("UserUID")).getJSONArray("Feed"), cid));
        // The latitude is checked against the intent's extra, and the stored longitude is read
        // back to centre the map query below.
        double lat = Double.parseDouble(publish.getIntent().getStringExtra("CurrentLocationLat")), lon = post.getDouble("LON");
        assertEquals(lat, post.getDouble("LAT"), 1e-9);
        // The map query covers a box 0.1 degree on each side of the post, with the top-left corner
        // at lat+0.1|lon+0.1, and the friend must find the post in it.
        assertTrue(has(call("vidimap_map_list", "UID", friend.getString("UserUID"), "VIEW_TYPE", "A", "LTOP", (lat + 0.1) + "|" + (lon + 0.1),
                "RBOTTOM", (lat - 0.1) + "|" + (lon - 0.1)).getJSONArray("MapList"), cid));
        // The friend must also find the post by its tag, on the friend's tag page and, through the
        // mention, in the friend's notices.
        assertTrue(has(call("vidimap_search_tag", "CUID", friend.getString("UserUID"), "TAG", tag).getJSONArray("VideoList"), cid));
        assertTrue(has(call("vidimap_mypage_tag", "CUID", friend.getString("UserUID"), "UID", friend.getString("UserUID")).getJSONArray("TAGVideoList"), cid));
        assertTrue(has(call("vidimap_notice_list", "UID", friend.getString("UserUID")).getJSONArray("NoticeList"), cid));
    }

    @Test
    public void publishNeedsACategoryAndAPlace() throws Exception {
        logIn(newUser());
        Vidimap_Feed_Publish publish = open(Vidimap_Feed_Publish.class, newPost("C000000"));
        // With the starting code and nothing ticked, submitting stops at the category check.
        tap(publish, R.id.GoSubmit);
        assertEquals("Check feed category.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        RecyclerView cats = laidOut(publish, R.id.CategoryRecyclerView);
        // Four ticks are tried, but the fourth is refused with a toast and stays unchecked, so at
        // most three can be chosen.
        for (int i = 0; i < 4; i++) tick(cats, i);
        assertEquals(publish.getString(R.string.vidimap_category_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(checkBox(cats, 3).isChecked());
        tap(publish, R.id.BtnLocationModify);
        // The place is then emptied, so the next submit stops at the place check instead.
        type(publish, R.id.EditLocation, "");
        tap(publish, R.id.GoSubmit);
        assertEquals("Check Location Name,", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Even after three seconds neither a screen nor the upload service has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(started(publish));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void categoryScreenKeepsTheVideoAndTheChosenCategoriesWhichReachTheServer() throws Exception {
        JSONObject me = newUser();
        logIn(me);
        // With two codes passed in, the category screen opens with its first two rows checked.
        Vidimap_Feed_Publish publish = open(Vidimap_Feed_Publish.class, newPost("C000001|C000002"));
        tap(publish, R.id.BtnCategoryModify);
        Vidimap_Category category = open(Vidimap_Category.class, started(publish));
        RecyclerView cats = laidOut(category, R.id.RecyclerView);
        assertTrue(checkBox(cats, 0).isChecked());
        assertTrue(checkBox(cats, 1).isChecked());
        assertEquals("Activity", text(cats, 3, R.id.CategoryName)); // the categories Publish lists
        tick(cats, 3);
        // The fifth tick would make four, so it is refused with the toast.
        tick(cats, 4);
        assertEquals(category.getString(R.string.vidimap_category_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(category).clickMenuItem(R.id.submit_action));

        Intent back = started(category);
        // The result joins the three chosen codes with "|".
        assertEquals("C000001|C000002|C000011", back.getStringExtra("SelectedCategoryCode"));
        Vidimap_Feed_Publish again = open(Vidimap_Feed_Publish.class, back);
        assertEquals(video().getPath(), shadowOf((VideoView) again.findViewById(R.id.FeedVideo)).getVideoPath());
        cats = laidOut(again, R.id.CategoryRecyclerView);
        // Back on publish, positions 0, 1 and 3 are checked and 2 and 4 are not, which places the
        // third code at position 3 of this list.
        for (int i = 0; i < 5; i++) assertEquals(i != 2 && i < 4, checkBox(cats, i).isChecked());
        tap(again, R.id.GoSubmit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the category codes are asserted below, after the upload has been run by hand.
        Robolectric.buildService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("C000001|C000002|C000011", processedPost(me).getString("CATEGORY_ID"));
    }

    @Test
    public void ownerEditsThePostFromItsCardMenu() throws Exception {
        JSONObject me = newUser();
        // This post is made directly through the server, with one category and public privacy, and
        // the edit below changes all of these.
        String cid = post(me, "Before", 12.5, 45.5, "C000001", "P");
        logIn(me);
        Vidimap_Feed_Read read = open(Vidimap_Feed_Read.class, new Intent().putExtra("CID", cid));
        RecyclerView rv = (RecyclerView) read.findViewById(R.id.RecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        laidOut(read, R.id.RecyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.BtnFeedOption).performClick();
        // The first item of the card's option dialog opens the publish screen in edit mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Vidimap_Feed_Publish edit = open(Vidimap_Feed_Publish.class, started(read));
        assertEquals("Before", ((TextView) edit.findViewById(R.id.VideoDescription)).getText().toString());
        type(edit, R.id.VideoDescription, "After #edited");
        RecyclerView cats = laidOut(edit, R.id.CategoryRecyclerView);
        tick(cats, 1);
        // The post starts with position 0 checked, so adding 1 and 2 gives the three codes
        // asserted below.
        tick(cats, 2);
        assertTrue(checkBox(cats, 2).isChecked());
        // Choosing Only me is expected to store PRIVACY "O".
        edit.findViewById(R.id.Onlyme).performClick();
        tap(edit, R.id.BtnLocationModify);
        type(edit, R.id.EditLocation, "Renamed place");
        tap(edit, R.id.GoSubmit);
        // No upload service is run for an edit; the screen finishing is enough for the server's
        // copy to read back changed.
        waitFor(edit::isFinishing);
        assertEquals(Vidimap_Map.class.getName(), started(edit).getComponent().getClassName());

        JSONObject post = call("vidimap_feed_read", "UID", me.getString("UserUID"), "CID", cid).getJSONArray("FeedRead").getJSONObject(0);
        assertEquals("After #edited", post.getString("COMMENT"));
        assertEquals("C000001|C000002|C000003", post.getString("CATEGORY_ID"));
        assertEquals("O", post.getString("PRIVACY"));
        assertEquals("Renamed place", post.getString("LOCATION"));
    }

    @Test
    public void anUploadTheServerNeverGetsKeepsTheScreenAndSaysSo() throws Exception {
        logIn(newUser());
        // Type M together with a CID sends the screen down its edit path, while the other activity
        // takes the new-post path.
        Activity edit = open(Vidimap_Feed_Publish.class, newPost("C000001").putExtra("Type", "M").putExtra("CID", "c1"));
        Activity post = open(Vidimap_Feed_Publish_backup.class, newPost("C000001"));
        // With the server stopped, both submits must fail.
        server.stop();
        try {
            for (Activity a : new Activity[]{edit, post}) {
                tap(a, R.id.GoSubmit);
                settle();
                // Each screen shows upload_error, stays open and starts nothing.
                assertEquals(a.getString(R.string.upload_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                assertFalse(a.isFinishing());
                assertNull(started(a));
            }
        } finally {
            backAgain(null);
        }
    }

    /** The intent the preview sends after a place is picked, at a place of this test's own. */
    private static Intent newPost(String categories) throws Exception {
        // A random place name makes LOCATION unique to this test; the coordinates fall in [-60,
        // -59) and [-150, -149).
        String path = video().getPath(), name = "Place " + UUID.randomUUID().toString().substring(0, 8);
        return new Intent().putExtra("FilePath", path).putExtra("FileUri", path).putExtra("CurrentPlaceName", name)
                .putExtra("CurrentLocationAddress", "Street 1").putExtra("CurrentLocationLat", String.valueOf(-60 + Math.random()))
                .putExtra("CurrentLocationLon", String.valueOf(-150 + Math.random())).putExtra("SelectedCategoryCode", categories)
                .putExtra("SelectedCategoryName", "#Others");
    }

    /** The user's only post, once the server has processed it. */
    private static JSONObject processedPost(JSONObject u) throws Exception {
        String uid = u.getString("UserUID");
        JSONObject[] found = new JSONObject[1];
        // Polling goes on until the user's gallery holds exactly one post and its STATUS is Y; no
        // row or several rows keep the wait going.
        waitFor(() -> {
            try {
                JSONArray l = call("vidimap_mypage_gallery", "CUID", uid, "UID", uid).getJSONArray("MyVideoList");
                found[0] = l.length() == 1 ? l.getJSONObject(0) : null;
                return found[0] != null && found[0].getString("STATUS").equals("Y");
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so JSON or call failures are
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
        return found[0];
    }

    private static boolean has(JSONArray rows, String cid) throws Exception {
        // This is a linear scan that matches rows on their CID field only.
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("CID").equals(cid)) return true;
        return false;
    }

    private static Uri addVideo(String path, long taken) {
        // The columns filled are the ones the gallery reads: the path, the file name, the parent
        // folder as bucket name, and datetaken for order.
        ContentValues v = new ContentValues();
        File f = new File(path);
        v.put("_data", path);
        v.put("_display_name", f.getName());
        v.put("bucket_display_name", f.getParentFile().getName());
        v.put("datetaken", taken);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        // Exact 1080x1920 specs give the list a real size, so it creates holders for the rows that
        // fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // must follow laidOut.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static CheckBox checkBox(RecyclerView rv, int position) {
        // CategoryIcon is the row's CheckBox, and both the tick and the checked state are read
        // from it.
        return (CheckBox) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.CategoryIcon);
    }

    private static void tick(RecyclerView rv, int position) {
        // performClick toggles the box and runs its listeners, as a user's tap would.
        checkBox(rv, position).performClick();
    }

    /** The phone's video store: a table with MediaStore's video columns that answers the app's queries. */
    public static class VideoStore extends ContentProvider {
        /**
         * Each provider instance has its own database, which lives only in memory.
         */
        private SQLiteDatabase db;
        /**
         * The cursor returned by the latest query, kept static so a test can check it without the
         * provider instance.
         */
        static Cursor last;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database that is lost when the
            // provider goes away.
            db = SQLiteDatabase.create(null);
            // The columns are left untyped, so SQLite stores whatever the tests insert.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data, _display_name, bucket_display_name, datetaken, mini_thumb_magic, width, height)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single-row URI such as EXTERNAL_CONTENT_URI plus an id has four path segments
            // (external, video, media, id), while the collection URI has three.
            boolean one = uri.getPathSegments().size() > 3;
            // For a single-row URI the caller's selection is replaced by a match on the id from
            // the URI.
            return last = db.query("video", projection, one ? "_id = ?" : selection, one ? new String[]{uri.getLastPathSegment()} : args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI, giving a single-row URI that query resolves
            // by id.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
