/*
 * Robolectric tests that drive the start, sign-up and login screens through their views. They
 * compare what the app stores in SessionManager with what the server reports. The inherited
 * helpers open activities, type, tap, wait and call the server. The static helpers here read the
 * latest alert message, write small PNG files and walk Step2's pick-then-crop picture flow. Each
 * test makes its own user with a random id, so the tests do not depend on one another's accounts.
 */
package earth.odi.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import earth.odi.service.session.SessionManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign up, log in, and their refusals. */
public class AccountTest extends AppTestCase {

    @Test
    public void startOpensLoginWithoutASessionAndTheMapWithOne() throws Exception {
        // Without a session, Intro hands off to Login and finishes, so Back does not return to it.
        Activity intro = open(Vidimap_Intro.class, new Intent());
        assertEquals(Vidimap_Login.class.getName(), started(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // After a login, the same start goes to the map instead.
        logIn(newUser());
        intro = open(Vidimap_Intro.class, new Intent());
        assertEquals(Vidimap_Map.class.getName(), started(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void signUpFromLoginWithAPictureStoresTheSessionAndOpensTheMap() throws Exception {
        Activity login = open(Vidimap_Login.class, new Intent());
        tap(login, R.id.BtnSignup);
        Activity step1 = open(Vidimap_Signup_Step1.class, started(login));
        // "s" plus ten hex characters makes 11 characters, inside the 4 to 16 allowed, and random
        // enough not to be taken.
        String id = "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        type(step1, R.id.SignupUserName, "Ann Lee");
        type(step1, R.id.SignupUserEmail, "ann@mail");
        assertTrue(shadowOf(step1).clickMenuItem(R.id.Submit)); // the menu Submit checks as Next does (maps §5.19)
        // The first email, "ann@mail", is refused with this alert, and the random one typed next
        // passes.
        assertEquals("Check Your Email", alert());
        type(step1, R.id.SignupUserEmail, id + "@mail.com");
        tap(step1, R.id.BtnNext);

        Activity step2 = open(Vidimap_Signup_Step2.class, started(step1));
        // A 12 by 10 picture, whose size is checked again on the served image at the end.
        picture(step2, 12, 10);
        type(step2, R.id.SignupUserID, id);
        type(step2, R.id.SignupUserPasswd, "pass1234");
        tap(step2, R.id.BtnSignup);
        // Sign-up talks to the server in the background, so the test waits for Step2 to finish
        // before looking at what it started.
        waitFor(step2::isFinishing);
        assertEquals(Vidimap_Map.class.getName(), started(step2).getComponent().getClassName());

        HashMap<String, String> s = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        // Logging in with the new credentials proves the account exists and gives the server's
        // UserUID to compare with the session.
        JSONObject row = login(id, "pass1234");
        assertEquals("Y", row.getString("Status"));
        assertEquals(row.getString("UserUID"), s.get("uid"));
        assertEquals("Ann Lee", s.get("name"));
        assertEquals(id + "@mail.com", s.get("email"));
        assertEquals(id, s.get("id"));
        // Downloads the picture from the URL kept in the session. A 12 by 10 result shows the
        // cropped bitmap was uploaded at its own size.
        BufferedImage served = ImageIO.read(new URL(s.get("profile_img")));
        assertEquals(12, served.getWidth());
        assertEquals(10, served.getHeight());
    }

    @Test
    public void signUpRefusesAShortAndATakenUserID() throws Exception {
        // An existing user whose id the last attempt reuses.
        JSONObject taken = newUser();
        // Opens Step2 directly with the name and email extras that Step1 would pass.
        Activity step2 = open(Vidimap_Signup_Step2.class, new Intent().putExtra("SignupUserName", "Bo Kim")
                .putExtra("SignupUserEmail", "b" + UUID.randomUUID().toString().substring(0, 8) + "@mail.com"));
        type(step2, R.id.SignupUserPasswd, "pass1234");
        // Tapped before any picture is set, and the picture is what gets checked first.
        tap(step2, R.id.BtnSignup);
        assertEquals("Set your profile picture", alert());
        picture(step2, 4, 4);
        // "ab" is two characters, under the minimum of 4.
        type(step2, R.id.SignupUserID, "ab");
        tap(step2, R.id.BtnSignup);
        assertEquals("Check Your UserID (4~16)", alert());

        type(step2, R.id.SignupUserID, taken.getString("UserID"));
        tap(step2, R.id.BtnSignup);
        // The taken-id refusal comes after the server replies, so the test waits for the alert
        // rather than asserting at once.
        waitFor(() -> "ID check.".equals(alert()));
        assertFalse(step2.isFinishing());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void stepTwoAsksBothStoragePermissionsAtOnceAndOutlivesNoCropAppAndMissingExtras() throws Exception {
        Activity step2 = open(Vidimap_Signup_Step2.class, new Intent()); // no name or email extras
        // This first tap, before any grant, asks for both storage permissions in one request.
        tap(step2, R.id.BtnProfileAdd);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(step2).getLastRequestedPermission().requestedPermissions);
        // With checkActivities on, starting an intent that no app resolves throws, so the call
        // below shows Step2 survives the crop step having no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the crop action
        ((Vidimap_Signup_Step2) step2).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(4, 4))));
        // Turned off again so picture() can start the picker and the crop without resolving apps.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        picture(step2, 4, 4);
        type(step2, R.id.SignupUserID, "nobody1");
        type(step2, R.id.SignupUserPasswd, "pass1234");
        tap(step2, R.id.BtnSignup);
        // Waits for the latest dialog, the one the tap showed, to close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the request fails before sending
        assertFalse(step2.isFinishing());
    }

    @Test
    public void logInStoresTheReplyInTheSessionAndOpensTheMap() throws Exception {
        JSONObject u = newUser();
        Activity login = open(Vidimap_Login.class, new Intent());
        type(login, R.id.LoginUserID, u.getString("UserID"));
        type(login, R.id.LoginUserPasswd, "pass1234");
        tap(login, R.id.BtnLogin);
        // Login finishes only after the background request, so the test waits before reading what
        // it started and the session.
        waitFor(login::isFinishing);
        assertEquals(Vidimap_Map.class.getName(), started(login).getComponent().getClassName());
        HashMap<String, String> s = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals(u.getString("UserUID"), s.get("uid"));
        assertEquals(u.getString("UserName"), s.get("name"));
        assertEquals(u.getString("UserEmail"), s.get("email"));
        // The stored status is "Y", the value a successful login reply carries.
        assertEquals("Y", s.get("status"));
        assertEquals(u.getString("UserID"), s.get("id"));
        assertEquals(u.getString("ProfileIMG"), s.get("profile_img"));
    }

    @Test
    public void logInWithAWrongPasswordAlertsAndLeavesNoSession() throws Exception {
        JSONObject u = newUser();
        Activity login = open(Vidimap_Login.class, new Intent());
        type(login, R.id.LoginUserID, u.getString("UserID"));
        type(login, R.id.LoginUserPasswd, "wrong123");
        tap(login, R.id.BtnLogin);
        // The refusal alert appears only after the server replies, so the test waits for it.
        waitFor(() -> "Check Your UserID or Password".equals(alert()));
        assertFalse(login.isFinishing());
        // Nothing was started, so no screen opened.
        assertNull(started(login));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    static JSONObject login(String id, String password) throws Exception {
        // Calls the login endpoint directly, without the UI, and returns the first UserLogin row.
        return call("vidimap_login", "loginUserID", id, "loginPassword", password).getJSONArray("UserLogin").getJSONObject(0);
    }

    static String alert() {
        // Null before any alert has been shown. Otherwise it is the message of the newest alert.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    static File png(int w, int h) throws Exception {
        // Writes a w by h RGB image as PNG to a temp file, so the picker and crop replies point at
        // a real file.
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Taps "+" and answers the picker with a picture file, then the crop with that picture, as Step2 asks. */
    private static void picture(Activity step2, int w, int h) throws Exception {
        // Granted first, so the tap on + goes straight to the picker instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(step2, R.id.BtnProfileAdd);
        ShadowActivity s = shadowOf(step2);
        // The next started-for-result intent must be the picker. receiveResult hands the reply to
        // Step2's onActivityResult under that request's code.
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = png(w, h);
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Step2 answers the pick by starting a crop on the same file's Uri.
        Intent crop = s.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(f), crop.getData());
        // The crop reply carries the image as the "data" bitmap extra, decoded from the same PNG,
        // so the picture stays w by h.
        s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(f.getPath())));
    }
}
