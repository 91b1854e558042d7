/*
 * Gathers a full name and email as the first sign-up step, checks both against regular
 * expressions, and passes them to Vidimap_Signup_Step2 in an Intent. When the launching Intent
 * carries a social-login id, the fields are prefilled from it and any profile picture URL is
 * loaded into an image view in place of the intro image. The Next button and the Submit menu item
 * go through the same check, so there is one validation path. A screen view and a sign-up event
 * are sent to Google Analytics on creation.
 */
package earth.odi.service;

import android.content.Intent;
import android.net.Uri;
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
import earth.odi.service.util.AlertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class Vidimap_Signup_Step1 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the simple class name, which is sent to analytics as the screen name.
     */
    String TAG = getClass().getSimpleName();

    Button mGoBack;
    Button mBtnNext;
    private EditText mSignupUserName;
    private EditText mSignupUserEmail;
    private EditText mSignPassword2;
    Toolbar mToolBar;

    ImageView mIntroImage;

    ImageView mProfilePic;
    TextView AdditionalText;

    /**
     * These stay null unless the launching Intent has a social-login id. Name and email only
     * prefill the fields, while the id, picture URL, token and origin are forwarded unchanged to
     * step 2.
     */
    String mSnsEmail;
    String mSnsName;
    String mSnsUID;
    String mSnsPictureUrl;
    String mSnsAccessToken;
    String mSnsFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, which would otherwise return null views.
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

                // Only these trimmed copies are validated, so surrounding spaces never cause a
                // rejection.
                String checkUserName = mSignupUserName.getText().toString().trim();
                String checkUserEmail = mSignupUserEmail.getText().toString().trim();

                // Name is checked before email, so each click shows at most one alert and moves
                // focus to the first field that fails.
                if (validateUserName(checkUserName) == false) {
                    AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "", "Check Your Full Name (4~24)");
                    mSignupUserName.requestFocus();
                } else if (validateEmail(checkUserEmail) == false) {
                    AlertUtil.messageAlert(Vidimap_Signup_Step1.this, "", "Check Your Email");
                    mSignupUserEmail.requestFocus();
                } else {

                    // Outgoing keys drop the "m" prefix used by the incoming extras, so step 2
                    // reads different names than this screen receives. The social values are null
                    // extras when the user did not arrive through social login.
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

        // Prefilling depends on the id under the "m"-prefixed key. Without it every social field
        // stays null and the form starts empty.
        if (getIntent.getStringExtra("mSnsUID") != "" && getIntent.getStringExtra("mSnsUID") != null) {

            mSnsUID = getIntent.getStringExtra("mSnsUID");
            mSnsEmail = getIntent.getStringExtra("mSnsEmail");
            mSnsName = getIntent.getStringExtra("mSnsName");
            mSnsPictureUrl = getIntent.getStringExtra("mSnsPictureUrl");
            mSnsAccessToken = getIntent.getStringExtra("mSnsAccessToken");

            // mSnsFrom is set only on this path. Otherwise it stays null.
            mSnsFrom = "FB";

            mSignupUserName.setText(mSnsName);
            mSignupUserEmail.setText(mSnsEmail);

            // Without a non-empty URL the intro image stays visible and the profile view keeps its
            // layout visibility.
            if (mSnsPictureUrl != null && !mSnsPictureUrl.equals("")) {

                Uri ProfilePicURI = Uri.parse(mSnsPictureUrl);
                // Picasso loads the image asynchronously and scales it to 80 by 80 pixels. The
                // default profile drawable shows while loading and stays if the load fails.
                Picasso.with(this)
                        .load(ProfilePicURI)
                        .resize(80, 80)
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(mProfilePic);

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
     * Allows 2 to 64 characters drawn from Hangul jamo and syllables, ASCII letters and digits,
     * underscore, period, comma and space.
     */
    public static final Pattern VALID_USERNAME_REGEX_ALPHA_NUM = Pattern.compile("^[ㄱ-ㅎㅏ-ㅣ가-힣a-zA-Z0-9_., ]{2,64}$");

    /**
     * matches() requires the whole string to fit the pattern. For example, "Kim Lee" passes, but
     * "O'Neil" fails on the apostrophe, and a single letter fails the 2-character minimum.
     */
    public static boolean validateUserName(String UserNameStr) {
        Matcher matcher = VALID_USERNAME_REGEX_ALPHA_NUM.matcher(UserNameStr);
        return matcher.matches();
    }


    /**
     * Delegates to the default behaviour, which finishes this activity and returns to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_login_navigation, menu);
        // Returning true makes the inflated menu, including the Submit item, appear.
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
                // Simulating the button click runs the same validation and Intent building as a
                // real tap on Next.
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

        // Navigation selections are consumed without any action.
        return true;
    }

    /**
     * This and the following lifecycle overrides only call the superclass and add no behaviour.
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
