/*
 * Runs the second signup screen. It collects a user ID and a password, plus a profile picture
 * unless an SNS access token was passed in, and posts them as a multipart form together with the
 * name and email received through the launching intent. Tapping the add-picture button checks
 * storage permissions, makes sure a folder under DCIM exists, and opens the gallery.
 * onActivityResult then sends the chosen image to a crop activity; when the crop returns, it
 * writes the bitmap into that folder and records its path in mProfileIMGPath. The signup button
 * validates the input and starts UserSignup. That task reads mProfileIMGPath and the SNS fields in
 * the background, then either shows an alert or saves the returned user to SessionManager and
 * opens Vidimap_Map.
 */
package earth.odi.service;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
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
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.HeaderInfo;
import earth.odi.service.util.SingleMediaScanner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the navigation listener, but onNavigationItemSelected ignores the item and only
 * returns true.
 */
public class Vidimap_Signup_Step2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes matched in onActivityResult. Whichever source starts the flow, the cropped
     * result comes back under CROP_FROM_CAMERA.
     */
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    private Context mContext;

    TextView mDispUserName, AdditionalText;
    private EditText mSignupUserID, mSignupUserPasswd;

    ImageView mProfilePic;
    private ImageView mPhotoImageView;
    ImageView mIntroImage;

    ImageView mBtnProfileAdd;

    /**
     * Has the same value, -1, as Activity.RESULT_OK, so the comparison in onActivityResult behaves
     * like the platform constant.
     */
    private static final int RESULT_OK = -1;

    /**
     * The image handed to the crop activity. onActivityResult sets it from the gallery result
     * before building the crop intent.
     */
    private Uri mImageCaptureUri;

    Toolbar mToolBar;

    Button mGoBack;
    Button mBtnSignup;

    /**
     * Filled from the launching intent's extras. These fields are sent unchanged as signUserName
     * and signEmail.
     */
    String mSignupUserName;
    String mSignupUserEmail;

    /**
     * The m-prefixed user fields hold what the server returns on success. The mSns fields hold
     * what the launching intent supplies for an SNS signup.
     */
    String mUserUID, mUserName, mUserID, mUserEmail, mStatus, mSns, mSnsUID, mProfileIMG;
    String mSnsName, mSnsEmail, mSnsPictureUrl, mSnsAccessToken, mSnsFrom;

    String TAG = getClass().getSimpleName();

    ProgressDialog mProgressDialog;
    /**
     * Stays empty until a cropped picture has been stored. Without an SNS token, the signup button
     * refuses to proceed while it is empty.
     */
    private String mProfileIMGPath = "";

    public final static Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Requires 4 to 16 characters, all drawn from the bracketed class. matches() in
     * validatePassword applies it to the whole string.
     */
    public final static Pattern VALID_PASSWOLD_REGEX_ALPHA_NUM =
            Pattern.compile("^[a-zA-Z0-9!@.#$%^%()-=+<>&*?_~]{4,16}$");

    /**
     * Allows 4 to 16 letters, digits, underscores or dots. For example, ab_c passes, abc fails at
     * length 3, and ab c fails on the space.
     */
    public final static Pattern VALID_USERID_REGEX_ALPHA_NUM =
            Pattern.compile("^[a-zA-Z0-9_.]{4,16}$");

    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_signup_step2);

        // Reports a screen view named after this class's simple name, then an Action / Signup
        // Step2 event, on the application's default tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Signup Step2").build());

        mTracker.enableAdvertisingIdCollection(true);

        // Kept so uploadFile can pass an activity context to HeaderInfo from the background
        // thread.
        mContext = Vidimap_Signup_Step2.this;
        mSignupUserID = (EditText) findViewById(R.id.SignupUserID);
        mSignupUserPasswd = (EditText)findViewById(R.id.SignupUserPasswd);
        mProfilePic = (ImageView)findViewById(R.id.ProfilePic);
        mBtnProfileAdd = (ImageView)findViewById(R.id.BtnProfileAdd);
        mBtnProfileAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when both read and write storage permissions are already
                // granted.
                if (ContextCompat.checkSelfPermission(Vidimap_Signup_Step2.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Vidimap_Signup_Step2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {

                    // Creates the DCIM folder before picking, because the crop result is written
                    // into it.
                    createVidimapDir();
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    try {
                        // The gallery result returns under PICK_FROM_ALBUM. If no app handles
                        // ACTION_PICK, the exception is only printed and nothing else happens.
                        startActivityForResult(photoPickerIntent, PICK_FROM_ALBUM);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Both branches make the same request with code 2000, for both permissions at
                    // once. Once they are granted, the picker opens on a later tap of the button.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Signup_Step2.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // 사용자가 거부만 안누르면 이쪽은 계속 false
                        ActivityCompat.requestPermissions(Vidimap_Signup_Step2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);

                    } else {
                        // 최초로 권한을 요청할 때
                        ActivityCompat.requestPermissions(Vidimap_Signup_Step2.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);

                    }
                }
            }
        });

        Intent getIntent = getIntent();

        mSignupUserName = getIntent.getStringExtra("SignupUserName");
        mSignupUserEmail = getIntent.getStringExtra("SignupUserEmail");

        // Takes the SNS path only when SnsUID is present and non-empty. Later checks key on
        // mSnsAccessToken rather than SnsUID.
        if ( getIntent.getStringExtra("SnsUID") != null && !getIntent.getStringExtra("SnsUID").equals("") ) {

            mSnsUID = getIntent.getStringExtra("SnsUID");
            mSnsPictureUrl = getIntent.getStringExtra("SnsPictureUrl");
            mSnsAccessToken = getIntent.getStringExtra("SnsAccessToken");
            mSnsFrom = getIntent.getStringExtra("SnsFrom");

            // Shows the SNS picture at 80x80, using the default profile drawable while loading and
            // on failure. It also hides the add button, so no local picture can be picked on this
            // path.
            Picasso.with(this).load(mSnsPictureUrl).resize(80, 80)
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(mProfilePic);
            mBtnProfileAdd.setVisibility(View.GONE);
            mProfilePic.setVisibility(View.VISIBLE);

        }

        mDispUserName = (TextView) findViewById(R.id.DispUserName);
        mDispUserName.setText(mSignupUserName);

        mGoBack = (Button) findViewById(R.id.GoBack);

        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the login screen without finishing this activity.
                Intent putIntent = new Intent(getApplicationContext(), Vidimap_Login.class);
                startActivity(putIntent);
            }
        });

        mBtnSignup = (Button) findViewById(R.id.BtnSignup);

        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed copies are used only for validation; uploadFile reads the fields
                // again without trimming.
                String checkUserID = mSignupUserID.getText().toString().trim();
                String checkPasswd = mSignupUserPasswd.getText().toString().trim();

                try {

                    // A picture is required only when there is no SNS token. When one is needed
                    // and none is stored, an alert is shown and the signup request is never
                    // started.
                    if ( ( mSnsAccessToken == null || mSnsAccessToken.trim().length() == 0 ) && ( mProfileIMGPath.equals("") || mProfileIMGPath == "" ) ) {

                        AlertUtil.messageAlert(Vidimap_Signup_Step2.this,
                                "",
                                "Set your profile picture");

                        return;
                    }
                } catch ( NullPointerException e) {

                    e.printStackTrace();
                }

                  // Checks run in order, ID first and then password. The first failure shows its
                  // alert and moves focus to that field.
                  if ( !validateUserID(checkUserID) ) {

                    AlertUtil.messageAlert(Vidimap_Signup_Step2.this,
                            "",
                            "Check Your UserID (4~16)");
                    mSignupUserID.requestFocus();

                } else if ( !validatePassword(checkPasswd) ) {

                    AlertUtil.messageAlert(Vidimap_Signup_Step2.this,
                            "",
                            "Check Your Password (4~16)");
                    mSignupUserPasswd.requestFocus();

                } else if ( checkUserID.equals("") || checkPasswd.equals("") ) {

                    AlertUtil.messageAlert(Vidimap_Signup_Step2.this,
                            "",
                            "Check Your Information");

                } else if (checkPasswd.equals("") || checkPasswd == "" ) {

                    AlertUtil.messageAlert(Vidimap_Signup_Step2.this,
                            "",
                            "Check Your Password");

                } else {
                    // Every check has passed, so the request runs on a background thread via
                    // UserSignup.
                    new UserSignup().execute();
                }
            }
        });
    }

    public static boolean validateEmail(String emailStr) {
        // The pattern is anchored with ^ and $, so find() here accepts only a whole-string match.
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
        return matcher.find();
    }

    public static boolean validatePassword(String pwStr) {
        Matcher matcher = VALID_PASSWOLD_REGEX_ALPHA_NUM.matcher(pwStr);
        // matches() requires the entire input to fit the pattern. For example, a 17-character
        // password fails even though its first 16 characters are valid.
        return matcher.matches();
    }

    public static boolean validateUserID(String UserIDStr) {
        Matcher matcher = VALID_USERID_REGEX_ALPHA_NUM.matcher(UserIDStr);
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
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the back button; any other item goes to the
        // superclass.
        boolean ret = true;
        switch ( item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery or crop activity returns here, leaving mProfileIMGPath and the shown
        // picture unchanged.
        if ( resultCode != RESULT_OK ) {
            return;
        }

        switch ( requestCode ) {
            case CROP_FROM_CAMERA:
                // The crop intent asked for return-data, so the cropped bitmap arrives in the
                // "data" extra rather than as a file.
                final Bundle extras = data.getExtras();

                // This is the same DCIM subfolder, named after the app_name string, that
                // createVidimapDir creates.
                String SaveFilePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                        + getResources().getString(R.string.app_name);
                // Names the file after the current time in milliseconds. For example, 1234 gives
                // 1234.jpg, so repeated crops do not overwrite each other.
                String SaveFileName = System.currentTimeMillis() + ".jpg";

                if ( extras != null ) {
                    Bitmap photo = extras.getParcelable("data");

                    // Writes the bitmap, then broadcasts a media scan of the folder. The path is
                    // recorded here whether or not storeCropImage succeeded.
                    storeCropImage(photo, SaveFilePath, SaveFileName);
                    Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                    File f = new File(SaveFilePath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);

                    mProfileIMGPath = SaveFilePath + "/" + SaveFileName;

                    this.sendBroadcast(mediaScanIntent);
                    // The cropped picture replaces the add button's image; mProfilePic is used
                    // only on the SNS path.
                    mBtnProfileAdd.setImageBitmap(photo);
                }
                break;

            case PICK_FROM_CAMERA:
            case PICK_FROM_ALBUM:

                // the camera path keeps the previously stored capture uri
                if ( requestCode == PICK_FROM_ALBUM ) {
                    mImageCaptureUri = data.getData();
                }

                // Asks a crop activity for a square result: 1:1 aspect, scaled to 100x100,
                // returned as a bitmap extra. If none is installed, the exception is only printed
                // and no picture gets stored.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mImageCaptureUri, "image/*");
                //Configure crop
                intent.putExtra("crop", "true");
                intent.putExtra("outputX", 100);
                intent.putExtra("outputY", 100);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);

                try {
                    startActivityForResult(intent, CROP_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Creates the file and writes the bitmap at quality 100. Any exception is printed and
     * swallowed, so the caller gets no signal of failure.
     */
    private void storeCropImage(Bitmap bitmap, String SaveFilePath, String SaveFileName) {
        File copyFile = new File(SaveFilePath + "/" + SaveFileName);

        try {
            copyFile.createNewFile();
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(copyFile));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DCIM subfolder if it is missing and prints whether mkdirs succeeded. It then
     * runs SingleMediaScanner on the folder whether or not it was just created.
     */
    public void createVidimapDir() {

        String SaveFilePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator
                + getResources().getString(R.string.app_name);

        File f = new File(SaveFilePath);
        if ( !f.exists() ) {
            if ( !f.mkdirs() ) {
                System.out.println("Internal Dir Create Fail !!!");
            } else {
                System.out.println("Internal Dir Create Success !!!");
            }
        }

        new SingleMediaScanner(getApplicationContext(), f);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing, since it is attached to this
        // activity's window, which is being destroyed.
        if ( mProgressDialog != null && mProgressDialog.isShowing() )
            mProgressDialog.dismiss();
    }

    /**
     * Sends the signup form off the UI thread. The String result is the response body on HTTP 200,
     * or else an error message that onPostExecute then fails to parse as JSON.
     */
    private class UserSignup extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot dismiss it while the request is
            // running. It stays up until onPostExecute.
            mProgressDialog = new ProgressDialog(Vidimap_Signup_Step2.this);
            mProgressDialog.show();
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a background thread. Its return value is passed to onPostExecute on the UI
            // thread.
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {

            String responseString = null;

            // The endpoint URL comes from the vidimap_signup string resource.
            String Url = getResources().getString(R.string.vidimap_signup);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            try {
                // The progress callback receives byte counts but does nothing with them, and
                // onProgressUpdate is empty.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");

                try {

                    // Attaches the picture file only when there is no SNS token, mirroring the
                    // signup button's check, and uploads it as UserProfileIMG.
                    if ( mSnsAccessToken == null || mSnsAccessToken.trim().length() == 0 ) {

                        // Adding file data to http body
                        File sourceFile = new File(mProfileIMGPath);
                        entity.addPart("UserProfileIMG", new FileBody(sourceFile));
                    }
                } catch ( NullPointerException e ) {
                    e.printStackTrace();
                }

                // Extra parameters passed to the server
                entity.addPart("signUserName", new StringBody(mSignupUserName, charset));
                entity.addPart("signEmail", new StringBody(mSignupUserEmail, charset));
                entity.addPart("signUserID", new StringBody(mSignupUserID.getText().toString(), charset));
                entity.addPart("signPassword", new StringBody(mSignupUserPasswd.getText().toString(), charset));

                try {

                    // The SNS identity, picture URL and token are added only when a non-blank
                    // token was received.
                    if ( mSnsAccessToken != null && mSnsAccessToken.trim().length() > 0 ) {

                        entity.addPart("snsFrom", new StringBody(mSnsFrom, charset));
                        entity.addPart("snsUID", new StringBody(mSnsUID, charset));
                        entity.addPart("snsProfileURL", new StringBody(mSnsPictureUrl, charset));
                        entity.addPart("snsToken", new StringBody(mSnsAccessToken, charset));
                    }
                } catch ( NullPointerException e ) {
                    e.printStackTrace();
                }

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);

                // The User-Agent comes from HeaderInfo, and the Accept-Charset header matches the
                // UTF-8 used for the string parts.
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                // Only a 200 status keeps the body. Any other status becomes text such as "Error
                // occurred! Http Status Code: 500".
                if (statusCode == 200) {

                    responseString = EntityUtils.toString(r_entity);

                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // The caught exceptions are converted to their text instead of being thrown, so
                // onPostExecute runs whatever happened.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } catch (IllegalArgumentException e) {
                responseString = e.toString();
            } catch (NullPointerException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // Text that is not JSON, such as an error message, throws JSONException, which is
                // ignored. The dialog is then dismissed with no alert.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);

            } catch (JSONException e) {

            }

            // Runs after ParseJson even if it has already called finish(), so the dialog never
            // outlives the request.
            mProgressDialog.dismiss();
            super.onPostExecute(result);
        }

        private void ParseJson(JSONObject response) {

            try {

                // Expects an object holding a UserSignUp array, and checks each element's Status.
                // N, IDNO, EMNO and PICNO each show an alert and return. For example, IDNO shows
                // "ID check." and stops. Any other status counts as success.
                JSONArray ResponseArray = response.getJSONArray("UserSignUp");

                for ( int i = 0; i < ResponseArray.length(); i++ ) {

                    JSONObject UserObj = (JSONObject) ResponseArray.get(i);

                    String Status = UserObj.getString("Status").toString();

                    if ( Status.equals("N") ) {

                        AlertUtil.messageAlert(
                                Vidimap_Signup_Step2.this,
                                "",
                                "Some problem..."
                         );
                        return;
                    }
                    else if ( Status.equals("IDNO") ) {

                        AlertUtil.messageAlert(
                                Vidimap_Signup_Step2.this,
                                "",
                                "ID check."
                        );
                        return;
                    }
                    else if ( Status.equals("EMNO") ) {

                        AlertUtil.messageAlert(
                                Vidimap_Signup_Step2.this,
                                "",
                                "Email check."
                        );
                        return;
                    }
                    else if ( Status.equals("PICNO") ) {

                        AlertUtil.messageAlert(
                                Vidimap_Signup_Step2.this,
                                "",
                                "Set your profile picture."
                        );
                        return;
                    }
                    else {

                        // Reads seven fields. If one is missing, getString throws JSONException,
                        // which is printed, and the session is left untouched.
                        mUserUID = UserObj.getString("UserUID");
                        mUserName = UserObj.getString("UserName");
                        mUserID = UserObj.getString("UserID");
                        mUserEmail = UserObj.getString("UserEmail");
                        mStatus = UserObj.getString("Status");
                        mSns = UserObj.getString("Sns");
                        mProfileIMG = UserObj.getString("ProfileIMG");

                        // Stores the returned user in SessionManager and marks it as logged in, so
                        // the signup itself also logs the user in.
                        session = new SessionManager(getApplicationContext());
                        session.setIsLogin(true);
                        session.setLoginUID(mUserUID);
                        session.setLoginNAME(mUserName);
                        session.setLoginEMAIL(mUserEmail);
                        session.setLoginSTATUS(mStatus);
                        session.setLoginSNS(mSns);
                        session.setLoginID(mUserID);
                        session.setLoginPROFILE_IMG(mProfileIMG);

                        Intent intent = new Intent(Vidimap_Signup_Step2.this, Vidimap_Map.class);
                        // CLEAR_TOP plus finish() removes this screen, so pressing back from the
                        // map does not return to signup.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InflateException e) {
                e.printStackTrace();
            }
        }
    }

}
