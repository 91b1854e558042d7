/*
 * Loads the signed-in user's profile into the form through getUserProfile. That task builds its
 * own UTF-8 multipart request from the session's uid and id and hands the reply to ParseJson. A
 * picked picture is copied into the cache by onActivityResult and remembered in filePath.
 * Submitting sends the introduction, the trimmed name and that file through ProfileUpdate. A "Y"
 * status writes the returned picture and name into the session and closes the screen; any other
 * outcome shows an alert and leaves the form open for another try.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the current user's profile: loads it once, and the submit action checks the entered name
 * against VALID_USERNAME_REGEX_ALPHA_NUM, then saves it with the introduction and a picked picture.
 */
public class Vidimap_Setting_Profile extends AppCompatActivity implements View.OnClickListener {

    // Regex for Korean, alpha-numeric and some special characters for user name
    public static final Pattern VALID_USERNAME_REGEX_ALPHA_NUM = Pattern.compile("^[ㄱ-ㅎㅏ-ㅣ가-힣a-zA-Z0-9_., ]{2,64}$");

    /**
     * These request codes must stay distinct from each other.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;
    /**
     * Same value as Activity.RESULT_OK. This field hides the inherited constant inside this class.
     */
    private static final int RESULT_OK = -1;

    private Context mContext;

    /**
     * Used as the Analytics screen name, so it is this class's simple name.
     */
    private String TAG = getClass().getSimpleName();

    SessionManager session;

    ImageView mGoBack, mProfilePic, mProfileBG;
    EditText mUserName;
    TextView mToolbarTitle, mGoSubmit_title;
    TextView mUserWebsite, mUserIntroduce, mUserID, mUserEmail, mEditProfileIMG, mEditProfileBG;

    String sessUserUID, sessUserName, sessUserEmail, sessUserID, sessProfileIMG, sessStatus, sessLat, sessLon, sessUserProfileIMG, sessSns;

    // The picked profile picture, copied to a file; null when none was picked
    private String filePath = null;

    long mTotalSize = 0;

    String mSettingType = "Profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_setting_profile_main);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle(""); // << 타이틀명 선언

        // 전역 변수에 담기
        mContext = this;

        //구글 애널리틱스 시작
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Each creation sends one screen view named by TAG and one "Setting Profile" action event,
        // so re-creating the activity, for example on rotation, counts again.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Setting Profile").build());
        //구글 애널리틱스 끝

        // session manager
        session = new SessionManager(this);
        // The session check runs before the details below are read.
        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // Missing keys give null. sessUserUID and sessUserID are both posted by getProfile.
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");

        // Clicking menu items
        mGoBack = (ImageView) findViewById(R.id.GoBack);
        // The activity itself is the listener for the back arrow, the title and the submit text,
        // and onClick tells them apart by view id.
        mGoBack.setOnClickListener(this);

        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(this);

        mGoSubmit_title = (TextView)findViewById(R.id.GoSubmit_title);
        mGoSubmit_title.setOnClickListener(this);

        // These views are filled by ParseJson. mUserName is the one the submit action reads and
        // validates.
        mProfilePic = (ImageView) findViewById(R.id.ProfilePic);
        mProfileBG = (ImageView) findViewById(R.id.ProfileBG);
        mUserName = (EditText) findViewById(R.id.UserName);
        mUserID = (TextView) findViewById(R.id.UserID);
        mUserIntroduce = (TextView) findViewById(R.id.Introduce);
        mUserEmail = (TextView) findViewById(R.id.UserEmail);
        mEditProfileIMG = (TextView) findViewById(R.id.EditProfileIMG);
        // Only this link opens the picker; mProfileBG is shown but gets no listener here.
        mEditProfileIMG.setOnClickListener(this);

        // Loaded once: a reload on each start would overwrite the edits when the picker returns.
        new getUserProfile().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Action when user tap menu icons
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
            case R.id.GoBack:
                onBackPressed();
                break;
            case R.id.GoSubmit_title:
                // Get the text
                final String checkUserName = mUserName.getText().toString().trim();

                // Check for error
                if (!validateUserName(checkUserName)) {
                    // Trimming above means leading and trailing spaces do not count toward the
                    // length the pattern checks.
                    AlertUtil.messageAlert(this, "", "Check Your Full Name (4~24)");
                } else {
                    // Arguments are positional: params[0] is the introduction and params[1] the
                    // name, matching ProfileUpdate's post. The introduction is sent as typed,
                    // untrimmed and unchecked.
                    new ProfileUpdate().execute(mUserIntroduce.getText().toString(), checkUserName);
                }
                break;
            case R.id.EditProfileIMG:
                // ACTION_PICK with an image type asks a picker to return one image's content URI;
                // the result comes back under PICK_FROM_ALBUM.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, PICK_FROM_ALBUM);
                break;
        }
    }

    /**
     * Copies the picked picture to a cache file for the upload and shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful pick from this request. Cancelled picks and other request
        // codes leave filePath as it was.
        if (requestCode != PICK_FROM_ALBUM || resultCode != RESULT_OK || data == null) return;
        try {
            // A fixed name, so each successful pick overwrites the previous copy and only the
            // latest picture is uploaded.
            File copyFile = new File(getCacheDir(), "profile_img");
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(copyFile);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the n bytes actually read.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            out.close();
            // Set only after the copy finished, so a failed copy leaves any earlier pick in place.
            filePath = copyFile.getAbsolutePath();
            // The preview loads the picked URI itself, not the cached copy.
            Picasso.with(mContext).load(data.getData()).into(mProfilePic);
        } catch (IOException e) {
            // FileNotFoundException from openInputStream is an IOException, so an unreadable pick
            // also lands here.
            AlertUtil.messageAlert(this, "", "Can not use this picture.");
        }
    }

    /**
     * Validating user name
     */
    public static boolean validateUserName(String UserNameStr) {
        // matches() must cover the whole string. Allowed are 2 to 64 characters of Hangul, ASCII
        // letters, digits, '_', '.', ',' and space. Example: "Kim Min" (7) passes, while "a" (too
        // short) and "홍길동!" ('!') fail. A null argument throws NullPointerException.
        Matcher m = VALID_USERNAME_REGEX_ALPHA_NUM.matcher(UserNameStr);
        return m.matches();
    }

    /**
     * Starts the activity
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Restarts activity
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Stops the activity
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs after resuming interrupted activity
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Pauses the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resumes the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Getting information and request user profile
     */
    private class getUserProfile extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. The result, whether body or error text, goes to
            // onPostExecute unchanged.
            return getProfile();
        }

        /**
         * Requests the user profile from the server.
         */
        private String getProfile() {

            String responseString = null;
            // The endpoint comes from string resources, as in the other requests of these screens.
            String Url = getResources().getString(R.string.vidimap_mypage_user_profile);
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(Url);

            try {

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                // UTF-8 lets the form parts carry non-ASCII values unchanged.
                Charset charset = Charset.forName("UTF-8");

                entity.addPart("UID", new StringBody(sessUserUID, charset));
                // UID and CUID carry the same session UID, so the profile requested is the user's
                // own.
                entity.addPart("CUID", new StringBody(sessUserUID, charset));

                // USERID carries the session's id value, distinct from the uid sent twice above.
                entity.addPart("USERID", new StringBody(sessUserID, charset));

                // Asks the server for a UTF-8 reply, matching the charset the parts are encoded
                // with.
                httppost.setHeader("Accept-Charset","UTF-8");

                httppost.setEntity(entity);


                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Any other status yields a message instead of the body. That text is not JSON, so
                // onPostExecute drops it.
                int statusCode = response.getStatusLine().getStatusCode();
                // Only exactly 200 counts as success.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Transport failures also become plain text, which the JSON parse in onPostExecute
                // rejects, so the form keeps its layout defaults.
                responseString = e.toString();

            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Non-JSON error text throws here and is ignored, leaving the views unchanged.
                JSONObject ResponseData = new JSONObject(result);
                // ParseJson catches its own JSONException, so this catch only sees a reply that is
                // not a JSON object.
                ParseJson(ResponseData);
            } catch (JSONException e) {
                //
            }
            super.onPostExecute(result);
        }


    }

    /**
     * Shows the profile from the reply in the views
     *
     * @param response
     */
    private void ParseJson(JSONObject response) {
        try {
            // Only the first element is used. An empty array throws from get(0) before any view is
            // touched.
            JSONArray ProfileArray = response.getJSONArray("MypageUserProfile");
            JSONObject ProfileObj = (JSONObject) ProfileArray.get(0);

            /**** 프로필 이미지 **************************/
            Picasso.with(mContext).load(ProfileObj.getString("PROFILE_IMG"))
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(mProfilePic);

            // The background gets only an error image, with no placeholder, unlike the profile
            // picture above.
            String BackgroundImage = ProfileObj.getString("BACKGROUND_IMG");

            Picasso.with(mContext).load(BackgroundImage)
                    .error(R.drawable.pic_mypage_default)
                    .into(mProfileBG);

            // These keys are read in order. A missing one throws and skips the rest, while views
            // already set keep their new text.
            mUserName.setText(ProfileObj.getString("USER_NAME"));
            mUserID.setText(ProfileObj.getString("USER_ID"));
            mUserIntroduce.setText(ProfileObj.getString("INTRODUCE"));
            mUserEmail.setText(ProfileObj.getString("USER_EMAIL"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves INTRODUCE (and the picked picture as UserProfileIMG) to
     * R.string.vidimap_setting_profile_update, then closes the screen.
     */
    private class ProfileUpdate extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] and params[1] are the introduction and the name from onClick, so USER_NAME
            // is sent as well. With no picked picture, the file value is passed as null and its
            // handling is left to AndroidMultiPartEntity.post.
            return AndroidMultiPartEntity.post(mContext, getResources().getString(R.string.vidimap_setting_profile_update),
                    "UID", String.valueOf(sessUserUID), "CUID", String.valueOf(sessUserUID),
                    "INTRODUCE", params[0], "USER_NAME", params[1], "UserProfileIMG", filePath == null ? null : new File(filePath));
        }

        /**
         * Expects {"ProfileUpdate":[{"Status":"Y"|"N","PROFILE_IMG":url,"USER_NAME":name}]}.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Only element 0 is read, and the status must be exactly "Y".
                JSONObject UpdateObj = new JSONObject(result).getJSONArray("ProfileUpdate").getJSONObject(0);
                if (UpdateObj.getString("Status").equals("Y")) {
                    // The session is updated from the reply rather than from the form, so it
                    // carries whatever values the server returned.
                    session.setLoginPROFILE_IMG(UpdateObj.getString("PROFILE_IMG"));
                    session.setLoginNAME(UpdateObj.getString("USER_NAME"));
                    // The return skips the alert below. A non-"Y" status or a parse error both
                    // reach that alert and keep the screen open.
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AlertUtil.messageAlert(mContext, "", "Some problem...");
        }
    }
}
