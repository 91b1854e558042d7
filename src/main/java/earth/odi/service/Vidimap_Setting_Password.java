/*
 * Runs a screen where a logged-in user changes their password. onCreate reads the session user,
 * records an analytics screen view and wires the back, title and submit views to onClick. onClick
 * checks the three password fields against VALID_PASSWOLD_REGEX_ALPHA_NUM and, if they pass,
 * starts ChangePassword. ChangePassword posts the UID and passwords as a multipart form on a
 * background thread, then reads a status from the JSON reply on the UI thread. Depending on that
 * status it shows an alert or closes the screen. sessUserUID, set in onCreate, is shared with the
 * background task.
 */
package earth.odi.service;

import android.content.Context;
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

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.HeaderInfo;

import java.io.IOException;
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

public class Vidimap_Setting_Password extends AppCompatActivity implements View.OnClickListener {
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 0;
    private static final int RESULT_OK = -1;
// User ID check

    public static final Pattern VALID_USERNAME_REGEX_ALPHA_NUM = Pattern.compile("^[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3a-zA-Z0-9_., ]{2,64}$");

    /**
     * matches() needs the whole string to fit, so a password must be 4 to 16 characters from the
     * listed set: "abc" fails on length and "abcd1234" passes.
     */
    public static final Pattern VALID_PASSWOLD_REGEX_ALPHA_NUM = Pattern.compile("^[a-zA-Z0-9!@.#$%^%()-=+<>&*?_~]{4,16}$");


    ImageView mGoBack;
    TextView mToolbarTitle;
    TextView mGoSubmit_title;
    TextView mEditProfileIMG;
    TextView mEditProfileBG;

    ImageView mProfilePic;
    ImageView mProfileBG;
    EditText mUserName;
    TextView mUserEmail;
    TextView mUserID;
    TextView mUserWebsite;
    TextView mUserIntroduce;

    TextView mCurrentPassword;
    TextView mNewPassword1;
    TextView mNewPassword2;


    SessionManager session;

    String sessUserID;
    String sessUserUID;
    String sessUserName;
    String sessUserEmail;
    String sessUserProfileIMG;
    String sessStatus;
    String sessSns;
    String sessLat;
    String sessLon;
    String sessProfileIMG;

    private Context mContext;
    /**
     * The simple class name, used below as the analytics screen name.
     */
    private String TAG = getClass().getSimpleName();

    private String filePath = null;
    long mTotalSize = 0L;

    String mSettingType = "Profile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_setting_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        mContext = this;
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Along with the screen view, one "Setting Password" action event is sent each time the
        // screen is created.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Setting Password").build());
        mTracker.enableAdvertisingIdCollection(true);

        session = new SessionManager(Vidimap_Setting_Password.this);
        // User details are read after the login check, and the uid taken here is what
        // ChangePassword later sends as its UID part.
        session.checkLogin();


        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");
        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(this);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(this);
        mGoSubmit_title = (TextView) findViewById(R.id.GoSubmit_title);
        mGoSubmit_title.setOnClickListener(this);
        mCurrentPassword = (TextView) findViewById(R.id.CurrentPassword);
        mNewPassword1 = (TextView) findViewById(R.id.NewPassword1);
        mNewPassword2 = (TextView) findViewById(R.id.NewPassword2);

    }

    @Override
    public void onClick(View v) {
        String CurrentPassword;
        String NewPassword1;
        String NewPassword2;
        switch (v.getId()) {
            // Tapping the toolbar title behaves like the back arrow and leaves the screen.
            case R.id.toolbar_title:
            case R.id.GoBack:
                onBackPressed();
                break;
            case R.id.GoSubmit_title:
                // Values are trimmed only for these local checks, so surrounding spaces do not
                // fail the pattern here.
                CurrentPassword = mCurrentPassword.getText().toString().trim();
                NewPassword1 = mNewPassword1.getText().toString().trim();
                NewPassword2 = mNewPassword2.getText().toString().trim();
                // The current password is checked first, so a bad current value such as "abc"
                // shows "Check Your Current Password." even when the new fields are also wrong.
                if( validatePassword(CurrentPassword) && CurrentPassword.length()>=4) {
                    if( !validatePassword(NewPassword1)) {
                        AlertUtil.messageAlert(this,"","Check Your New Password (4~16).");
                        mNewPassword1.requestFocus();
                        break;
                    }
                    // NewPassword2 is never matched against the pattern itself; it only has to
                    // equal NewPassword1, which has already passed. "pass1234" against "pass1235"
                    // shows the alert and focuses the first new-password field.
                    if( ! NewPassword1.equals(NewPassword2) || ! (CurrentPassword.length()>=4)) {
                        AlertUtil.messageAlert(this,"","Check Your New Password (4~16).");
                        mNewPassword1.requestFocus();
                        break;
                    } else {
                        // A new task is built for every submit because an AsyncTask instance can
                        // be executed only once.
                        new ChangePassword().execute();
                    }
                    break;
                } else {
                    AlertUtil.messageAlert(this,"","Check Your Current Password.");
                    mCurrentPassword.requestFocus();
                    break;
                }
        }
    }

    /**
     * Sends the change request off the UI thread and turns the server's answer into an alert or a
     * return to the previous screen.
     */
    private class ChangePassword extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return ChangePassword();
        }

        @SuppressWarnings("deprecation")
        private String ChangePassword() {

            // The endpoint comes from a string resource, so it can be changed without touching
            // this code.
            String Url = getResources().getString(R.string.vidimap_setting_password_update);
            String responseString;
            // A new DefaultHttpClient is made for each call; that API is deprecated, which is why
            // the method suppresses deprecation warnings.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback ignores the byte counts, so onProgressUpdate never
                // receives updates.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });
                Charset charset = Charset.forName("UTF-8");
                entity.addPart("UID", new StringBody(sessUserUID, charset));
                // These parts read each field's text as it stands, untrimmed, rather than the
                // trimmed values onClick checked.
                entity.addPart("CPASSWD", new StringBody(mCurrentPassword.getText().toString(), charset));
                entity.addPart("NPASSWD1", new StringBody(mNewPassword1.getText().toString(), charset));
                entity.addPart("NPASSWD2", new StringBody(mNewPassword2.getText().toString(), charset));

                HeaderInfo headerInfo = new HeaderInfo();

                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply returns its body; any other status returns a plain message that
                // will not parse as JSON.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                // Network and protocol failures are also returned as text instead of thrown, so
                // onPostExecute always runs with some string.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Error text from ChangePassword fails to parse here and is dropped, so the user
                // sees no alert and stays on the screen.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {
                ;
            }
            super.onPostExecute(result);
        }

        /**
         * Expects a reply shaped like {"PasswdUpdate":[{"STATUS":"..."}]} and reads only the first
         * element. "PCK", "NPCK" and "ER" each show their own alert, and any other status counts
         * as success and closes the screen.
         */
        private void ParseJson(JSONObject response) {

            try {
                JSONArray ResponseArray = response.getJSONArray("PasswdUpdate");
                JSONObject c;
                c = (JSONObject) ResponseArray.get(0);
                String  Status = c.getString("STATUS").toString();
                if ( Status.equals("PCK")) {
                    AlertUtil.messageAlert(Vidimap_Setting_Password.this,"","Invalid Current Password.");
                }
                else if ( Status.equals("NPCK")) {
                    AlertUtil.messageAlert(Vidimap_Setting_Password.this,"","New Password check.");
                }
                else if ( Status.equals("ER")) {
                    AlertUtil.messageAlert(Vidimap_Setting_Password.this,"","Invalid Request.");
                }
                else {
                    onBackPressed();
                }

            } catch (JSONException e) {
                // A missing key, a non-object element or an empty array (get(0) throws) all end
                // here, leaving the screen open with no alert.
                e.printStackTrace();
            }
        }
    }
    /**
     * Whole-string match against VALID_USERNAME_REGEX_ALPHA_NUM, which allows 2 to 64 characters
     * from its set.
     */
    public static boolean validateUserName(String UserNameStr) {
        Matcher matcher = VALID_USERNAME_REGEX_ALPHA_NUM.matcher(UserNameStr);
        return matcher.matches();
    }

    /**
     * Used for both current and new passwords; a null argument would throw from matcher(), but the
     * getText().toString() callers always pass a string.
     */
    public static boolean validatePassword(String pwStr) {
        Matcher matcher = VALID_PASSWOLD_REGEX_ALPHA_NUM.matcher(pwStr);
        return matcher.matches();
    }




    /**
     * Besides the system back key, it closes the screen for the back arrow, the title tap and a
     * successful update.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This and the lifecycle overrides below only call through to the superclass and add no
     * behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
