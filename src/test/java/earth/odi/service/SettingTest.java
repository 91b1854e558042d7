/*
 * Drives the settings screens with Robolectric through the helpers inherited from AppTestCase,
 * such as logIn, open, tap, type, started and waitFor. Each test logs in a fresh user and follows
 * the real navigation: it taps a control, then opens the intent that screen started. It checks
 * each outcome in two places: what the screens show, and what the login and call helpers read back
 * as JSON. The playback test ties the two stored switches to how the feed card and the comment
 * screen's video behave.
 */
package earth.odi.service;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

import earth.odi.service.session.SessionManager;
import earth.odi.service.session.SettingManager;

import static earth.odi.service.AccountTest.alert;
import static earth.odi.service.AccountTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out, change the password, edit the profile, the playback switches. */
public class SettingTest extends AppTestCase {

    @Test
    public void logOutOpensLoginInAFreshTaskWithNoSession() throws Exception {
        logIn(newUser());
        // The session is set up before the screen opens, so the later check shows that Logout
        // cleared a real login.
        Activity a = open(Vidimap_Setting.class, new Intent());
        tap(a, R.id.Logout);
        Intent i = started(a);
        assertEquals(Vidimap_Login.class.getName(), i.getComponent().getClassName());
        // Masking the intent's flags with this set lets other flags pass. Only these three must
        // all be present; one extra flag still matches.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, i.getFlags() & flags);
        assertTrue(a.isFinishing());
        // A new SessionManager reads the stored state, so this proves the logout was saved and not
        // only held in memory.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void changePasswordClosesTheScreenAndTheNewPasswordLogsIn() throws Exception {
        JSONObject u = newUser();
        logIn(u);
        Activity setting = open(Vidimap_Setting.class, new Intent());
        tap(setting, R.id.ChangePassword);
        // Opening the intent the settings screen actually started also carries along any extras it
        // put on it.
        Activity a = open(Vidimap_Setting_Password.class, started(setting));
        // The current password must be the one newUser accounts are made with, which the other
        // password test confirms by logging in with it.
        password(a, "pass1234", "newpass5", "newpass5");
        waitFor(a::isFinishing);
        assertEquals("Y", login(u.getString("UserID"), "newpass5").getString("Status"));
        // Also checking that the old password fails catches a change that only added a password
        // without replacing the old one.
        assertEquals("N", login(u.getString("UserID"), "pass1234").getString("Status"));
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchAlertsAndChangesNothing() throws Exception {
        JSONObject u = newUser();
        logIn(u);
        Activity a = open(Vidimap_Setting_Password.class, new Intent());
        password(a, "pass1234", "newpass5", "newpass6");
        // No wait is needed here, because the mismatch alert appears right away on submit.
        assertEquals("Check Your New Password (4~16).", alert());
        password(a, "wrong123", "newpass5", "newpass5");
        // This alert arrives only after an asynchronous reply, so the test polls for it instead of
        // reading it once.
        waitFor(() -> "Invalid Current Password.".equals(alert()));
        assertFalse(a.isFinishing());
        // The original password still logging in shows that neither rejected attempt changed
        // anything.
        assertEquals("Y", login(u.getString("UserID"), "pass1234").getString("Status"));
    }

    @Test
    public void editProfileSavesTheNameIntroductionAndPictureAndTheProfilePageShowsThem() throws Exception {
        JSONObject u = newUser();
        logIn(u);
        Activity setting = open(Vidimap_Setting.class, new Intent());
        tap(setting, R.id.EditProfile);
        Activity a = open(Vidimap_Setting_Profile.class, started(setting));
        String id = u.getString("UserID");
        // The fields fill in asynchronously, so the test waits for the user ID before comparing
        // any text.
        waitFor(() -> text(a, R.id.UserID).equals(id));
        assertEquals(u.getString("UserName"), text(a, R.id.UserName));
        type(a, R.id.UserName, "  ");
        // A name of only spaces is refused at once, so the alert can be read without waiting.
        tap(a, R.id.GoSubmit_title); // an empty name is refused
        assertEquals("Check Your Full Name (4~24)", alert());
        type(a, R.id.UserName, "Bobby Kim");
        type(a, R.id.Introduce, "Walks by the sea");
        tap(a, R.id.EditProfileIMG);
        ShadowActivity s = shadowOf(a);
        // The image picker is started for a result, so the shadow records it and the test can
        // answer it in place of a gallery app.
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Width and height differ, 9 against 7, so a picture saved with its sides swapped fails
        // the size checks below.
        File f = AccountTest.png(9, 7);
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        tap(a, R.id.GoSubmit_title);
        waitFor(a::isFinishing);

        // UID and CUID are both the user's own UID, so the profile is read back as its owner sees
        // it.
        JSONObject p = call("vidimap_mypage_user_profile", "UID", u.getString("UserUID"), "CUID", u.getString("UserUID"))
                .getJSONArray("MypageUserProfile").getJSONObject(0);
        assertEquals("Walks by the sea", p.getString("INTRODUCE"));
        assertEquals("Bobby Kim", p.getString("USER_NAME"));
        assertEquals("Bobby Kim", new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("name"));
        BufferedImage img = ImageIO.read(new URL(p.getString("PROFILE_IMG")));
        assertEquals(9, img.getWidth());
        assertEquals(7, img.getHeight());
        // The session must keep the same image URL the server returns, not a local file path.
        assertEquals(p.getString("PROFILE_IMG"), new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("profile_img"));
        Activity page = open(Vidimap_MypageMain.class, new Intent());
        waitFor(() -> text(page, R.id.UserIntroduce).equals("Walks by the sea"));
    }

    @Test
    public void playbackSwitchesAreStoredAndTheVideoCardsHonourThem() throws Exception {
        JSONObject owner = newUser(), me = newUser();
        // One user posts and a second user views the post, so the card is seen as someone else's
        // post.
        String cid = post(owner, "Harbour lights", 12.7, 22.7, "C000001", "P");
        logIn(me);
        Activity a = open(Vidimap_Setting.class, new Intent());
        // Auto-play starts checked for a new user.
        assertTrue(((CheckBox) a.findViewById(R.id.AutoPlay)).isChecked());
        a.findViewById(R.id.AutoPlay).performClick(); // a CheckBox: toggles, no click listener
        a.findViewById(R.id.AudioMute).performClick();
        HashMap<String, String> set = new SettingManager(RuntimeEnvironment.getApplication()).getSetting();
        assertEquals("N", set.get(SettingManager.SET_AUTO_PLAY));
        // These are read right after the clicks with no wait, so the switches are saved as each
        // box toggles.
        assertEquals("Y", set.get(SettingManager.SET_AUDIO_MUTE));

        // Auto-play off: the feed card waits for the play button.
        View card = card(cid);
        // With auto-play off, the play button shows and the video stays invisible until it is
        // tapped.
        assertEquals(View.VISIBLE, card.findViewById(R.id.BtnVideoPlay).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.FeedVideo).getVisibility());

        // Mute on: the post's own video (comment screen) plays silent from its play button.
        Activity c = open(Vidimap_FeedComment.class, new Intent().putExtra("CID", cid).putExtra("UID", owner.getString("UserUID"))
                .putExtra("OS", "").putExtra("PUSH_ID", ""));
        // The play button's listener is attached only once the post has loaded, so tapping earlier
        // would do nothing.
        waitFor(() -> shadowOf((View) c.findViewById(R.id.BtnVideoPlay)).getOnClickListener() != null);
        tap(c, R.id.BtnVideoPlay);
        // ShadowMediaPlayer must have media info registered for the "clip" source, with a 1000 ms
        // duration and no preparation delay, before prepare() can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("clip");
        mp.prepare();
        // The volume is set to full first, so a left volume of 0 afterwards can only come from the
        // app's prepared listener.
        mp.setVolume(1f, 1f);
        // The video never prepares real media here, so the test calls the VideoView's prepared
        // listener itself with the shadowed player.
        shadowOf((VideoView) c.findViewById(R.id.FeedVideo)).getOnPreparedListener().onPrepared(mp);
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);

        // The screen shows the stored switches; auto-play on again makes the card play by itself.
        a = open(Vidimap_Setting.class, new Intent());
        assertFalse(((CheckBox) a.findViewById(R.id.AutoPlay)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.AudioMute)).isChecked());
        a.findViewById(R.id.AutoPlay).performClick();
        card = card(cid);
        // With auto-play back on, the play button is gone and the video shows without a tap.
        assertEquals(View.GONE, card.findViewById(R.id.BtnVideoPlay).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.FeedVideo).getVisibility());
    }

    /**
     * The form is filled in the same field order as the screen and then submitted.
     */
    private static void password(Activity a, String current, String new1, String new2) {
        type(a, R.id.CurrentPassword, current);
        type(a, R.id.NewPassword1, new1);
        type(a, R.id.NewPassword2, new2);
        tap(a, R.id.GoSubmit_title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The post's card as Vidimap_Feed_Read shows it, laid out. */
    private static View card(String cid) {
        // Only one post is requested, so the wait below expects exactly one item.
        Activity a = open(Vidimap_Feed_Read.class, new Intent().putExtra("CID", cid));
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        DisplayMetrics m = rv.getResources().getDisplayMetrics();
        View root = rv.getRootView();
        // Robolectric does no layout pass here, so the root is measured and laid out at the
        // display size by hand. Without this, the RecyclerView creates no item views and
        // findViewByPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
        return rv.getLayoutManager().findViewByPosition(0);
    }
}
