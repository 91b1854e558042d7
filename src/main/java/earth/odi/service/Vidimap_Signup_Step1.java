package earth.odi.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vidimap_Signup_Step1 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The simple class name is reused as the Analytics screen name below.
     */
    String TAG = getClass().getSimpleName();

    Button mGoBack;
    Button mBtnNext;
    private EditText mSignupUserName;
    private EditText mSignupUserEmail;
    private EditText mSignPassword;
    private EditText mSignPassword2;
    private EditText mSignUserID;
    Toolbar mToolBar;

    ImageView mIntroImage;

    ImageView mProfilePic;
    TextView AdditionalText;

    String mUserID;
    String mUserUID;
    String mUserName;
    String mUserEmail;
    String mProfileIMG;
    String mStatus;
    String mSns;
    String mSnsEmail;
    String mSnsName;
    String mSnsUID;
    String mSnsPictureUrl;
    String mSnsAccessToken;
    String mSnsFrom;

    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_signup_step1);

        //Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // [START screen_view_hit]
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Signup Step1")
                .build());

        // This turns on advertising ID collection for this tracker, so hits sent after this line
        // may carry it.
        mTracker.enableAdvertisingIdCollection(true);


        //get LayOut element...
        mSignupUserName = (EditText) findViewById(R.id.SignupUserName);
        mSignupUserEmail = (EditText) findViewById(R.id.SignupUserEmail);
        mIntroImage = (ImageView) findViewById(R.id.IntroImage);
        mProfilePic = (ImageView) findViewById(R.id.ProfilePic);

        mGoBack = (Button) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        mBtnNext = (Button) findViewById(R.id.BtnNext);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String checkUserName = mSignupUserName.getText().toString().trim();
                String checkUserEmail = mSignupUserEmail.getText().toString().trim();

                // Name is checked before email. Only the first failing field is reported and
                // focused, and Step 2 opens only when both pass.
                if (validateUserName(checkUserName) == false) {
                    AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "", "Check Your Full Name (4~24)");
                    mSignupUserName.requestFocus();
                } else if (validateEmail(checkUserEmail) == false) {
                    AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "", "Check Your Email");
                    mSignupUserEmail.requestFocus();
                } else {

                    // Validation used trimmed copies, but the extras carry the text exactly as
                    // typed. The SNS fields are null unless the SNS extras arrived.
                    Intent putIntent = new Intent(getApplicationContext(), Vidimap_Signup_Step2.class);
                    putIntent.putExtra("SignupUserName", mSignupUserName.getText().toString());
                    putIntent.putExtra("SignupUserEmail", mSignupUserEmail.getText().toString());
                    putIntent.putExtra("SnsUID", mSnsUID);
                    putIntent.putExtra("SnsPictureUrl", mSnsPictureUrl);
                    putIntent.putExtra("SnsAccessToken", mSnsAccessToken);
                    putIntent.putExtra("SnsFrom", mSnsFrom);
                    startActivity(putIntent);

                }

            }
        });


        //get Intent vars..
        Intent getIntent = getIntent();

        // The extras are read with "m"-prefixed keys, which differ from the keys passed on to Step
        // 2 above.
        if (getIntent.getStringExtra("mSnsUID") != "" && getIntent.getStringExtra("mSnsUID") != null) {

            mSnsUID = getIntent.getStringExtra("mSnsUID");
            mSnsEmail = getIntent.getStringExtra("mSnsEmail");
            mSnsName = getIntent.getStringExtra("mSnsName");
            mSnsPictureUrl = getIntent.getStringExtra("mSnsPictureUrl");
            mSnsAccessToken = getIntent.getStringExtra("mSnsAccessToken");

            // mSnsFrom is set only on this path. Otherwise it stays null, and String.valueOf sends
            // the text "null" in the signup request.
            mSnsFrom = "FB";

            mSignupUserName.setText(mSnsName);
            mSignupUserEmail.setText(mSnsEmail);

            // The picture loads only for a non-empty URL. It is scaled to 80x80, and the default
            // drawable shows while loading and on error.
            if (mSnsPictureUrl != null && !mSnsPictureUrl.equals("")) {

                Uri ProfilePicURI = Uri.parse(mSnsPictureUrl);
                Picasso.with(this)
                        .load(ProfilePicURI)
                        .resize(80, 80)
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(mProfilePic);

                // The intro image is swapped for the profile picture only when there is a picture
                // URL.
                mIntroImage.setVisibility(View.GONE);
                mProfilePic.setVisibility(View.VISIBLE);
           }

        }

    }

    //Input validation
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean validateEmail(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }

    /**
     * Inside this class, ")-=" is a range, so every character from ')' to '=' is also accepted.
     * Length must be 4 to 16.
     */
    public static final Pattern VALID_PASSWOLD_REGEX_ALPHA_NUM = Pattern.compile("^[a-zA-Z0-9!@.#$%^%()-=+<>&*?_~]{4,16}$");

    public static boolean validatePassword(String pwStr) {
        Matcher matcher = VALID_PASSWOLD_REGEX_ALPHA_NUM.matcher(pwStr);
        return matcher.matches();
    }

    /**
     * A user ID must be 4 to 16 characters, using only letters, digits, '_' or '.'.
     */
    public static final Pattern VALID_USERID_REGEX_ALPHA_NUM = Pattern.compile("^[a-zA-Z0-9_.]{4,16}$");

    public static boolean validateUserID(String UserIDStr) {
        Matcher matcher = VALID_USERID_REGEX_ALPHA_NUM.matcher(UserIDStr);
        return matcher.matches();
    }

    /**
     * A name must be 2 to 64 characters. Allowed are Hangul jamo and syllables, Latin letters,
     * digits, '_', '.', ',' and space.
     */
    public static final Pattern VALID_USERNAME_REGEX_ALPHA_NUM = Pattern.compile("^[ㄱ-ㅎㅏ-ㅣ가-힣a-zA-Z0-9_., ]{2,64}$");

    public static boolean validateUserName(String UserNameStr) {
        Matcher matcher = VALID_USERNAME_REGEX_ALPHA_NUM.matcher(UserNameStr);
        return matcher.matches();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_login_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {

            //When select the Back Icon
            case android.R.id.home:
                onBackPressed();
                return true;

            //when select the submit btn: this step holds only name and e-mail, so it acts as Next
            case R.id.Submit:
                mBtnNext.performClick();
                return true;

            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return true;
    }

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

    /**
     * The signup POST runs here. Field initializers run when the task is created on the UI thread,
     * so findViewById is called there.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {

        private final HttpClient Client = new DefaultHttpClient();
        private String Error = null;
        private String Content;
        private ProgressDialog Dialog = new ProgressDialog(Vidimap_Signup_Step1.this);
        String data = "";
        TextView uiUpdate = (TextView) findViewById(R.id.output);
        TextView jsonParsed = (TextView) findViewById(R.id.jsonParsed);
        int sizeData = 0;

        /**
         * onPreExecute runs on the UI thread, so the EditText values are read here into data
         * before doInBackground runs.
         */
        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            // Start Progress Dialog (Message)

            Dialog.setMessage("Please wait..");
            Dialog.show();
            try {
                // Set Request parameter
                data += "&" + URLEncoder.encode("signUserID", "UTF-8") + "=" + URLEncoder.encode(mSignUserID.getText().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("signEmail", "UTF-8") + "=" + URLEncoder.encode(mSignupUserEmail.getText().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("signPassword", "UTF-8") + "=" + URLEncoder.encode(mSignPassword.getText().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("snsFrom", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mSnsFrom), "UTF-8");
                data += "&" + URLEncoder.encode("snsUID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mSnsUID), "UTF-8");
                data += "&" + URLEncoder.encode("snsProfileURL", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mSnsPictureUrl), "UTF-8");
                data += "&" + URLEncoder.encode("snsToken", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mSnsAccessToken), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {

			/************ Make Post Call To Web Server ************/
            BufferedReader reader = null;

            // Send data
            try {

                // Defined URL  where to send data
                URL url = new URL(urls[0]);

                // Send POST data request

                URLConnection conn = url.openConnection();
                // setDoOutput(true) makes this connection send data as a POST body.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined with no separator, so line breaks in the response are dropped
                // before JSON parsing.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + "");
                }

                // Append Server Response To Content String
                Content = sb.toString();

            } catch (Exception ex) {
                // Any failure is kept only as a message. Content stays null, and onPostExecute
                // then shows the error instead of parsing.
                Error = ex.getMessage();
            } finally {
                try {

                    reader.close();
                } catch (Exception ex) {
                    // ignored: reader may never have been opened
                }
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.

            // Close progress dialog
            Dialog.dismiss();
            // Error is checked first, so Content is parsed only after a request that completed
            // without an exception.
            if (Error != null) {

                uiUpdate.setText("Output : " + Error);

            } else {

                // Show Response Json On Screen (activity)

                uiUpdate.setText(Content);

                // parse the "UserSignUp" array from the response
                String Status;

                try {
                    String OutputData = "";
                    // The expected response is {"UserSignUp":[{"Status":...,...}]}, and every
                    // element of the array is handled in turn.
                    JSONArray jsonMainNodeMAIN = new JSONObject( Content ).optJSONArray("UserSignUp");
                    int lengthJsonArr = jsonMainNodeMAIN.length();
                    for(int i=0; i < lengthJsonArr; i++)
                    {
                        JSONObject jsonChildNode = jsonMainNodeMAIN.getJSONObject(i);
                        Status = jsonChildNode.optString("Status").toString();
                        // "N", "IDNO" and "EMNO" are failures. Any other Status, including an
                        // empty one from optString, is treated as success.
                        if (Status.equals("N")) {
                            AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "Sign Up Failed..", "some problem...");
                        } else if (Status.equals("IDNO")) {
                            AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "Sign Up Failed..", "ID check.");
                        } else if (Status.equals("EMNO")) {
                            AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "Sign Up Failed..", "Emailcheck.");
                        } else {

                            mUserUID = jsonChildNode.optString("UserUID").toString();
                            mUserName = jsonChildNode.optString("UserName").toString();
                            mUserID = jsonChildNode.optString("UserID").toString();
                            mUserEmail = jsonChildNode.optString("UserEmail").toString();
                            mStatus = jsonChildNode.optString("Status").toString();
                            mSns = jsonChildNode.optString("Sns").toString();
                            mProfileIMG = jsonChildNode.optString("ProfileIMG").toString();

                            // The session is filled before the map screen opens. finish() then
                            // removes this screen from the back stack.
                            session = new SessionManager(getApplicationContext());
                            session.setIsLogin(true);
                            session.setLoginUID(mUserUID);
                            session.setLoginNAME(mUserName);
                            session.setLoginEMAIL(mUserEmail);
                            session.setLoginSTATUS(mStatus);
                            session.setLoginSNS(mSns);
                            session.setLoginID(mUserID);
                            session.setLoginPROFILE_IMG(mProfileIMG);

                            Intent intent = new Intent(Vidimap_Signup_Step1.this, Vidimap_Map.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                    // set jsonParsed data to text view
                    jsonParsed.setText(OutputData);
                    } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }
}
