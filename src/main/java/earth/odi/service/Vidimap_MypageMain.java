/*
 * Shows a user's profile page: it takes whose profile to show from the launching intent or the
 * logged-in session, loads that profile from the server on each start, and fills the header views,
 * counts and follow button from the reply. A ViewPager with four tabs shows pages built by the
 * inner adapter from the shared fields mUID, mType, the coordinates and mCategoryCode, while
 * selecting the fourth tab opens a separate activity. Picking an item on the category wheel
 * changes mCategoryCode and refreshes the pager, and because the adapter reports every page as
 * changed, each live page is rebuilt with the new arguments. Following or unfollowing changes the
 * button and follower count at once, then posts to the server in the background and reverts the
 * change when the reply is not JSON. The bottom bar moves to the app's other screens and asks for
 * camera, audio and storage permissions before opening the camera.
 */
package earth.odi.service;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import earth.odi.service.fragment.RetainedFragment;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Vidimap_MypageMain extends AppCompatActivity implements View.OnClickListener,CircleLayout.OnItemClickListener {

    /**
     * Simple class name, used as the log tag and as the base of the Analytics screen name.
     */
    private String TAG = getClass().getSimpleName();
    private TabLayout mBottomButton;

    private Context mContext;

    Toolbar mToolbar;
    TextView mToolbarTitle;

    private TextView mFollowingCnt, mFollowersCnt;
    private TextView mMyVideoCnt;
    private TextView mFollowingText, mFollowersText;
    private TextView mMyVideoText;
    private Button mFollowingNormal, mFollowingActive;
    private Button mEditIntroduce;
    private EditText mEditUserIntroduce;
    private TextView mUserIntroduce;
    private ImageView mSetting, mProfilePic,mProfileBG;
    private TextView mCenterBar;
    ImageButton mBottomHomeButton;
    private ImageView mGoBack;

    /**
     * Assigned only in setupWheelMenu, the last step of onCreate; the home button's long click and
     * every page case of the adapter's getItem read its visibility, so neither may run before that
     * point.
     */
    private CircleLayout mCategoryWheel;

    private TextView mInterestedVideoText, mInterestedVideoCnt;

    private String filePath = null;

    private String mSELECTED_TAB = "0";
    /**
     * Passed as TYPE in every page's arguments; only the video count click changes it, and only to
     * "0".
     */
    private String mType = "0";

    private int EditIntroduceStatus = 0;

    // User Profile Data
    private String mUID, mPUSH_ID, mOS;
    /**
     * mUSER_ID and mProfilePicURI stay null until the profile reply has been parsed; the unfollow
     * dialog reads both to show the user id and picture.
     */
    private String mProfilePicURI, mIntroduceText,mUSER_ID;
    /**
     * 1 for a follow tap and 0 for an unfollow; each FollowAction copies it when created, which
     * picks both the endpoint and the direction of any rollback.
     */
    private int mFollowAction = 0 ;

    long mTotalSize = 0;

    final int maintain = 0;

    private static final int RESULT_OK = -1;

    //session
    private SessionManager session;
    /**
     * Copied from the session map in onCreate; sessUserUID decides whether the shown profile is
     * the viewer's own and is sent as CUID in both server requests.
     */
    private String sessUserID, sessUserUID, sessUserProfileIMG, sessUserName, sessUserEmail, sessStatus, sessSns;

    //현재위치 받은 값
    private double Userlatitude;
    /**
     * Both coordinates are fixed once in onCreate and handed to every page as LAT and LON strings.
     */
    private double Userlongitude;
    private GpsInfo gps;

    private ViewPager mViewPager;

    private ImageView mProfileEdit;
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    /**
     * Index of the last selected pager page, 0 to 3, set in onPageSelected; onItemClick uses it to
     * choose which page to reload, getItem compares it with the current item, and onResume leaves
     * page 3 by going back to 0.
     */
    private int mTabStatus = 0 ;
    /**
     * Empty means no category filter; otherwise it holds the code of the single selected wheel
     * item, such as "C000004", and every page receives it as CATEGORY.
     */
    private String mCategoryCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up below; setSupportActionBar has to run
        // before getSupportActionBar can return the toolbar's action bar.
        setContentView(R.layout.vidimap_mypage_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Hide AppBar Title
        getSupportActionBar().setTitle("");

        // This activity serves as the context for the follow-list intents, Picasso loads, the
        // dialog and HeaderInfo.
        mContext = this;
        // 세션정보 받기
        session = new SessionManager(this);
        session.checkLogin();

        // The values for the keys id, uid, profile_img, name, email, status and sns are read once
        // here, so a later session change is seen only when the activity is created again.
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");

        // 현재 위치 정보 가져오기
        gps = new GpsInfo(this);
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();
        // 현재 위치 정보가 없을 때 디폴트로 세팅
        if(Userlatitude ==0 || Userlongitude==0) {
            Userlatitude = Double.parseDouble(getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(getResources().getString(R.string.default_lon));
        }


        // GA
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Class 별로 식별할 수 있는 고유한 값 설정
        if (sessUserUID.equals(mUID)) {
            mTracker.setScreenName(TAG);
        }
        else {
            mTracker.setScreenName(TAG+"_Others");
        }

        // Class View 클릭 시 기록
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Besides the screen hit, an Action event named Mypage Main is sent each time onCreate
        // runs.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Mypage Main")
                .build());

        // Enable Display Advertising Feature
        mTracker.enableAdvertisingIdCollection(true);

        // Toolbar Setting
        mToolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        mGoBack = (ImageView)findViewById(R.id.GoBack);

        // Back Button Setting
        mGoBack.setOnClickListener(this);

        mToolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        // Tapping the title text, like the back arrow, goes through onBackPressed in onClick.
        mToolbarTitle.setOnClickListener(this);

        // Set Profile Data and Click Event
        mSetting = (ImageView)findViewById(R.id.Setting);
        mSetting.setOnClickListener(this);

        mProfilePic = (ImageView)findViewById(R.id.ProfilePic);

        //배경사진 set
        mProfileBG = (ImageView)findViewById(R.id.ProfileBG);

        mMyVideoCnt = (TextView)findViewById(R.id.MyVideoCnt);
        mFollowingCnt = (TextView)findViewById(R.id.FollowingCnt);
        mFollowersCnt = (TextView)findViewById(R.id.FollowersCnt);


        // Center Bar Setting
        mCenterBar = (TextView)findViewById(R.id.CenterBar);
        mMyVideoText = (TextView)findViewById(R.id.MyVideoText);
        mFollowingText = (TextView)findViewById(R.id.FollowingText);
        mFollowersText = (TextView)findViewById(R.id.FollowersText);


        // Introduce Setting
        mEditIntroduce = (Button)findViewById(R.id.EditIntroduce);
        mUserIntroduce = (TextView)findViewById(R.id.UserIntroduce);
        // The introduction starts visible; ParseJson hides it when the server sends no
        // introduction.
        mUserIntroduce.setVisibility(View.VISIBLE);

        mEditUserIntroduce = (EditText)findViewById(R.id.EditUserIntroduce);

        // 3lines 로 글자 제한 걸기
        EditTextWatcher endWatcher = new EditTextWatcher(mEditUserIntroduce);
        // The watcher reverts any edit that makes the field reach four lines; see EditTextWatcher.
        mEditUserIntroduce.addTextChangedListener(endWatcher);
        // Following User Interface Setting
        mFollowingNormal = (Button)findViewById(R.id.FollowingNormal);
        mFollowingActive = (Button)findViewById(R.id.FollowingActive);


        // Count and label views share cases by id in onClick; ParseJson later turns their
        // clickability off or on when another user's profile is shown.
        mEditIntroduce.setOnClickListener(this);
        mMyVideoText.setOnClickListener(this);
        mMyVideoCnt.setOnClickListener(this);
        mFollowingText.setOnClickListener(this);
        mFollowingCnt.setOnClickListener(this);
        mFollowersText.setOnClickListener(this);
        mFollowersCnt.setOnClickListener(this);

        mFollowingNormal.setOnClickListener(this);
        mFollowingActive.setOnClickListener(this);

        // The pager is set up while mUID is still null and mCategoryWheel still unassigned; any
        // page built through getItem reads both, so pages can only be built after onCreate has
        // finished.
        setupViewPager();
        setupCollapsingToolbar();

        // Android Getting Set User UID & Visibility Setting
        try {
            String getUID = getIntent().getStringExtra("UID");
            if (getUID != null || getUID.equals("")) {
                mUID = getUID;
            }
        }
        catch (NullPointerException e) {
            mUID = sessUserUID ;
        }

        // Another user's profile hides the settings icon; on the viewer's own profile the
        // introduction edit button is made visible instead.
        if(!mUID.equals(sessUserUID)) {
            mSetting.setVisibility(View.GONE);
        }
        else {
            mEditIntroduce.setVisibility(View.VISIBLE);
        }

        // Bottom Bar Button Setup
        setupBottomBar();


        // Wheel Menu Setup
        setupWheelMenu();
    }

    /**
     * Wires the five bottom-bar buttons; Discovery, Notice and Home start their activities with no
     * extra flags, and the camera button checks permissions first.
     */
    private void setupBottomBar() {
        ImageButton mBottomDiscovery = (ImageButton)findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( Vidimap_MypageMain.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        ImageButton mBottomCamera = (ImageButton)findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens at once only when all three permissions are already granted;
                // otherwise they are asked for together and onRequestPermissionsResult opens the
                // camera if the user grants them.
                if(ContextCompat.checkSelfPermission(Vidimap_MypageMain.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Vidimap_MypageMain.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Vidimap_MypageMain.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent( Vidimap_MypageMain.this, Vidimap_Camera.class);
                    startActivity(i);
                }
                else  {
                    // Do not have permissions, request them now
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_MypageMain.this,
                            Manifest.permission.CAMERA)){
                        // Request code 2000 routes the user's answer to the matching branch of
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Vidimap_MypageMain.this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 2000);

                    }
                    else {
                        ActivityCompat.requestPermissions(Vidimap_MypageMain.this, new String[]{
                                 Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 2000);
                    }
                }
            }
        });

        ImageButton mBottomNotice = (ImageButton)findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( Vidimap_MypageMain.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });

        ImageButton mBottomMypage = (ImageButton)findViewById(R.id.BtnMypage);
        // This screen's own button is drawn in its active state.
        mBottomMypage.setImageResource(R.drawable.btn_bottom_mypage_active);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With FLAG_ACTIVITY_CLEAR_TOP, when an instance of this activity is already in
                // the task, the activities above it are closed instead of another copy being
                // stacked on top; the intent carries no UID, so the new page shows the viewer's
                // own profile through the fallback in onCreate.
                Intent i = new Intent( Vidimap_MypageMain.this, Vidimap_MypageMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        ImageButton mBottomHomeButton = (ImageButton)findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( Vidimap_MypageMain.this, Vidimap_Map.class);
                startActivity(i);
            }
        });

        // Long click toggles the category wheel
        mBottomHomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mCategoryWheel.getVisibility() == View.VISIBLE)
                    mCategoryWheel.setVisibility(View.GONE);
                else
                    mCategoryWheel.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the plain click that opens the map
                // does not also fire.
                return true;
            }
        });
    }

    private void setupWheelMenu() {
        mCategoryWheel = (CircleLayout)findViewById(R.id.CategoryWheel);
        // Wheel taps arrive in this activity's onItemClick.
        mCategoryWheel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {

        if (view instanceof CircleImageView) {
            CircleImageView iv = (CircleImageView) view;
            iv.getName();
        }

        // Ten category ids share one case; a view with any other id falls through the switch and
        // changes nothing.
        switch(view.getId()) {
            case R.id.C000001:
            case R.id.C000002:
            case R.id.C000003:
            case R.id.C000011:
            case R.id.C000004:
            case R.id.C000006:
            case R.id.C000007:
            case R.id.C000008:
            case R.id.C000009:
            case R.id.C000010:


            // Each block below handles one category: tapping the selected item clears
            // mCategoryCode and shows its white icon, tapping another item sets its code and shows
            // the black icon, and every item not tapped is reset to white. For example, with
            // "C000003" selected, tapping C000001 sets "C000001", blackens C000001 and whitens
            // C000003; tapping C000001 again leaves the code empty with all icons white.
            if (view.getId() == R.id.C000001) {
                if(mCategoryCode.equals("C000001")) {
                    findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000001";
                    findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_black);
                }
            }
            else {
                findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
            }


            if (view.getId() == R.id.C000002) {
                if(mCategoryCode.equals("C000002")) {
                    findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode= "C000002";
                    findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_black);
                }
            }
            else {
                findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
            }

            if (view.getId() == R.id.C000003) {
                if(mCategoryCode.equals("C000003")) {
                    findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000003";
                    findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_black);
                }
            }
            else {
                findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
            }



            if (view.getId() == R.id.C000011) {
                if(mCategoryCode.equals("C000011")) {
                    findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000011";
                    findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_black);
                }
            }
            else {
                findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
            }



            if (view.getId() == R.id.C000004) {
                if(mCategoryCode.equals("C000004")) {
                    findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000004";
                    findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_black);
                }
            }
            else {
                findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
            }


            if (view.getId() == R.id.C000006) {
                if(mCategoryCode.equals("C000006")) {
                    findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000006";
                    findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_black);
                }
            }
            else {
                findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
            }


            if (view.getId() == R.id.C000007) {
                if(mCategoryCode.equals("C000007")) {
                    findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000007";
                    findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_black);
                }
            }
            else {
                findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
            }


            if (view.getId() == R.id.C000008) {
                if(mCategoryCode.equals("C000008")) {
                    findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000008";
                    findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_black);
                }
            }
            else {
                findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
            }


            if (view.getId() == R.id.C000009) {
                if(mCategoryCode.equals("C000009")) {
                    findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000009";

                    findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_black);
                }
            }
            else {
                findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
            }


            if (view.getId() == R.id.C000010) {
                if(mCategoryCode.equals("C000010")) {

                    findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                    mCategoryCode ="";
                }
                else {
                    mCategoryCode = "C000010";

                    findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_black);
                }
            }
            else {
                findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
            }

            Bundle bundle = new Bundle();

            // Only pages 0 to 2 are reloaded; with page 3 selected nothing is refreshed, and the
            // new code stays in mCategoryCode for the next time pages are built or the interest
            // activity is started.
            if(mTabStatus == 0) {

                bundle = new Bundle();
                bundle.putString ("UID", mUID);
                bundle.putString ("TYPE", mType);
                bundle.putString("LAT", Double.toString(Userlatitude));
                bundle.putString("LON", Double.toString(Userlongitude));
                bundle.putString ("CATEGORY", mCategoryCode);
                Vidimap_MypageMap tab1 = new Vidimap_MypageMap();
                tab1.setArguments(bundle);

                mViewPager.setCurrentItem(0);
                // The refresh works because getItemPosition returns POSITION_NONE:
                // notifyDataSetChanged makes the adapter drop the live pages and build them again
                // through getItem, which reads the updated mCategoryCode.
                mViewPager.getAdapter().notifyDataSetChanged();
            }
            else if (mTabStatus == 1) {
                bundle = new Bundle();
                bundle.putString ("UID", mUID);
                bundle.putString ("TYPE", mType);
                bundle.putString("LAT", Double.toString(Userlatitude));
                bundle.putString("LON", Double.toString(Userlongitude));
                bundle.putString ("CATEGORY", mCategoryCode);
                Vidimap_MypageGallery tab2 = new Vidimap_MypageGallery();
                tab2.setArguments(bundle);


                mViewPager.setCurrentItem(1);
                mViewPager.getAdapter().notifyDataSetChanged();
            }
            else if (mTabStatus == 2) {

                bundle = new Bundle();
                bundle.putString ("UID", mUID);
                bundle.putString ("TYPE", mType);
                bundle.putString("LAT", Double.toString(Userlatitude));
                bundle.putString("LON", Double.toString(Userlongitude));
                Vidimap_MypageFeed tab3 = new Vidimap_MypageFeed();
                bundle.putString ("CATEGORY", mCategoryCode);
                tab3.setArguments(bundle);


                mViewPager.setCurrentItem(2);
                mViewPager.getAdapter().notifyDataSetChanged();
            }

            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request code picks the branch: 1000 looks only at the first result, 2000 at all
        // results, and any other code shows an alert without opening anything.
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                    Intent i = new Intent( getApplicationContext(), Vidimap_Camera.class);
                    startActivity(i);
                } else {

                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Code 2000 comes from the bottom-bar camera button. This branch starts the camera
            // only when every permission asked for was granted.
            case 2000: {
                // An empty result array, which the platform gives when the request is cancelled,
                // leaves granted false; otherwise every entry must equal PERMISSION_GRANTED, so
                // granted, granted, denied gives false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent( getApplicationContext(), Vidimap_Camera.class);
                startActivity(i);
                break;
            }

            default: {

                AlertUtil.messageAlert(getApplicationContext(),"", "Can not use this function.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header counts and labels, the toolbar, the follow buttons and the
        // edit buttons, chosen by view id.
        switch (v.getId()) {
        case R.id.MyVideoCnt:
        case R.id.MyVideoText:
            mMyVideoCnt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mMyVideoText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            // Choosing the video count sets TYPE to "0" and moves to the map page; as in
            // onItemClick, the refresh rebuilds the live pages through getItem with the current
            // type.
            mType = "0";

            Bundle bundle = new Bundle();
            bundle.putString ("UID", mUID);
            bundle.putString ("TYPE", mType);
            Vidimap_MypageMap tab1 = new Vidimap_MypageMap();
            tab1.setArguments(bundle);

            mViewPager.setCurrentItem(0);
            mViewPager.getAdapter().notifyDataSetChanged();

            break;
        case R.id.FollowingCnt:
        case R.id.FollowingText:
            Intent putIntentFollowing = new Intent(mContext, Vidimap_FollowingUser.class);
            // pass target user id to notify follow user.
            putIntentFollowing.putExtra("UID",mUID);
            putIntentFollowing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(putIntentFollowing);
            break;
        case R.id.toolbar_title:
        case R.id.GoBack:
            onBackPressed();
            break;
        case R.id.FollowingNormal:
            // Following is optimistic: the button switches and the follower count rises by one
            // before the request is sent, so "12" becomes "13"; FollowAction undoes both if the
            // reply is not JSON. The count text must parse as an integer or parseInt throws
            // NumberFormatException.
            mFollowAction = 1;
            mFollowingNormal.setVisibility(View.GONE);
            mFollowingActive.setVisibility(View.VISIBLE);

            Log.d(TAG,"FlowersCnt :" + mFollowersCnt.getText());
            // 팔로잉 시 팔로워 + 1
            mFollowersCnt.setText(String.valueOf(Integer.parseInt(mFollowersCnt.getText().toString())+1));
            // The new task copies mFollowAction as 1 when created, so it posts to the follow
            // endpoint.
            new FollowAction().execute();
            break;



        case R.id.FollowingActive:

            // Unfollowing asks for confirmation first: the dialog shows @ with the loaded user id
            // and the profile picture, using the default image as placeholder and on error.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.vidimap_following_alert, null);
            TextView customTitle = (TextView)view.findViewById(R.id.UnfollowText);
            customTitle.setText("Unfollow @"+mUSER_ID+"?");
            ImageView customIcon=(ImageView)view.findViewById(R.id.ProfileIMG);

            Picasso.with(mContext)
                    .load(mProfilePicURI)
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(customIcon);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);


            builder.setView(view);
            // Add the buttons
            builder.setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Confirming mirrors the follow path: the button and count change first, for
                    // example "13" to "12", then a task created with mFollowAction 0 posts to the
                    // unfollow endpoint.
                    mFollowAction = 0;
                    mFollowingNormal.setVisibility(View.VISIBLE);
                    mFollowingActive.setVisibility(View.GONE);
                    // 언팔로우 시 팔로워 - 1
                    mFollowersCnt.setText(String.valueOf(Integer.parseInt(mFollowersCnt.getText().toString()) -1 ) );

                    new FollowAction().execute();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                // Cancelling only closes the dialog; the button and count stay as they were.
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });

            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();

            break;
        case R.id.Setting:
            Intent i = new Intent( this, Vidimap_Setting.class);
            startActivity(i);
            break;
        case R.id.FollowersCnt:
        case R.id.FollowersText:
            Intent putIntentFollowers = new Intent(mContext, Vidimap_FollowersUser.class);
            // pass target user id to notify follow user.
            putIntentFollowers.putExtra("UID",mUID);
            putIntentFollowers.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(putIntentFollowers);
            break;

        case R.id.ProfileEdit:
            // Opens an image picker with request code 1; when no app handles ACTION_PICK the
            // ActivityNotFoundException is printed and the tap does nothing else.
            int SELECT_IMAGE = 1;

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            try {
                startActivityForResult(intent, SELECT_IMAGE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }


            break;
        case R.id.EditIntroduce:
            // Edit profile and introduce in the profile setting screen
            Intent i1 = new Intent( this, Vidimap_Setting_Profile.class);
            startActivity(i1);
            break;
        }
    }

    private void setupCollapsingToolbar() {

        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        // Turns off the collapsing layout's own title, so only the toolbar's title view, later set
        // to the profile's USER_ID, shows a name.
        collapsingToolbarLayout.setTitleEnabled(false);
    }
    private void setupViewPager() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.mypage_tab);

        // Four icon-only tabs drive the pager, and the adapter gets the tab count, so getCount is
        // 4 and valid pages are 0 to 3.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.selector_mypage_map));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.selector_mypage_gallery));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.selector_mypage_feed));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.selector_mypage_tag));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        MypagePagerAdapter adapter = new MypagePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        mViewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the pager is swiped; the tab listener below
        // does the reverse, keeping tabs and pages in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Keeps one page on each side of the current one alive, so neighbours are not rebuilt on
        // every swipe.
        mViewPager.setOffscreenPageLimit(1);


        // setOnPageChangeListener sets a listener separate from those added with
        // addOnPageChangeListener, so both this one and the tab-layout listener receive every page
        // change.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Records the selected page for onItemClick, getItem and onResume; selecting page
                // 3 also starts the interest activity with the shown UID and the current category.
                mTabStatus = position;
                if (position  == 3) {
                    Intent putIntent = new Intent(Vidimap_MypageMain.this,Vidimap_MypageInterest_Main.class);
                    // notify user target id
                    putIntent.putExtra("UID",mUID);
                    putIntent.putExtra("CATEGORY",mCategoryCode);
                    startActivity(putIntent);


                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                try {
                    // A NullPointerException from the pager is swallowed, so the tab tap then
                    // changes nothing.
                    mViewPager.setCurrentItem(tab.getPosition());
                } catch (NullPointerException nullE) {

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Builds each page as a new fragment whose arguments capture the activity's current mUID,
     * mType, coordinates and mCategoryCode at build time; FragmentStatePagerAdapter saves and
     * drops fragments of pages that move out of range.
     */
    public class MypagePagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        /**
         * Fragment kept in the same FragmentManager under the tag "work".
         */
        RetainedFragment mWorkFragment;


        public MypagePagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);


            // Add this in for Retained Fragment
            mWorkFragment = (RetainedFragment)fm.findFragmentByTag("work");
            if (mWorkFragment == null) {
                mWorkFragment = new RetainedFragment();
                // NumOfTabs is one past the last page (4 for four tabs), so getItem matches no
                // case and returns null. It also never touches mCategoryWheel, which is not
                // assigned until setupWheelMenu runs later in onCreate.
                mWorkFragment.setTargetFragment(getItem(NumOfTabs), NumOfTabs);
                // commit schedules the add rather than running it at once, so the fragment may not
                // be found by tag until the transaction has executed.
                fm.beginTransaction().add(mWorkFragment, "work").commit();
            }


            // getCount returns this value, so the pager shows exactly as many pages as the tab
            // layout has tabs.
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment= null;

            switch (position) {
                // Every page case first hides the category wheel when it is visible and mTabStatus
                // differs from the pager's current item, then builds its fragment with UID, TYPE,
                // LAT, LON and CATEGORY.
                case 0:
                    // If Category Menu is visible and not clicked,
                    if(mCategoryWheel.getVisibility() == View.VISIBLE && mTabStatus != mViewPager.getCurrentItem() ) {
                        mCategoryWheel.setVisibility(View.GONE);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString ("UID", mUID);
                    bundle.putString ("TYPE", mType);
                    bundle.putString("LAT", Double.toString(Userlatitude));
                    bundle.putString("LON", Double.toString(Userlongitude));
                    bundle.putString ("CATEGORY", mCategoryCode);
                    Vidimap_MypageMap mypage_tab1 = new Vidimap_MypageMap();
                    fragment = mypage_tab1;
                    mypage_tab1.setArguments(bundle);
                    break;
                case 1:
                    // If Category Menu is visible and not clicked,
                    if(mCategoryWheel.getVisibility() == View.VISIBLE && mTabStatus != mViewPager.getCurrentItem() ) {
                        mCategoryWheel.setVisibility(View.GONE);
                    }
                    Bundle bundle1 = new Bundle();
                    Vidimap_MypageGallery mypage_tab2 = new Vidimap_MypageGallery();
                    bundle1.putString ("UID", mUID);
                    bundle1.putString ("TYPE", mType);
                    bundle1.putString("LAT", Double.toString(Userlatitude));
                    bundle1.putString("LON", Double.toString(Userlongitude));
                    bundle1.putString ("CATEGORY", mCategoryCode);
                    mypage_tab2.setArguments(bundle1);

                    fragment = mypage_tab2;
                    break;
                case 2:
                    // If Category Menu is visible and not clicked,
                    if(mCategoryWheel.getVisibility() == View.VISIBLE && mTabStatus != mViewPager.getCurrentItem()) {
                        mCategoryWheel.setVisibility(View.GONE);
                    }

                    Bundle bundle2 = new Bundle();
                    Vidimap_MypageFeed mypage_tab3 = new Vidimap_MypageFeed();

                    bundle2.putString ("UID", mUID);
                    bundle2.putString ("TYPE", mType);
                    bundle2.putString("LAT", Double.toString(Userlatitude));
                    bundle2.putString("LON", Double.toString(Userlongitude));
                    bundle2.putString ("CATEGORY", mCategoryCode);
                    mypage_tab3.setArguments(bundle2);
                    fragment = mypage_tab3;
                    break;
                case 3:
                    // If Category Menu is visible and not clicked,
                    if(mCategoryWheel.getVisibility() == View.VISIBLE && mTabStatus != mViewPager.getCurrentItem() ) {
                        mCategoryWheel.setVisibility(View.GONE);
                    }

                    Bundle bundle3 = new Bundle();
                    Vidimap_MypageTag mypage_tab4 = new Vidimap_MypageTag();

                    bundle3.putString ("UID", mUID);
                    bundle3.putString ("TYPE", mType);
                    bundle3.putString("LAT", Double.toString(Userlatitude));
                    bundle3.putString("LON", Double.toString(Userlongitude));
                    bundle3.putString ("CATEGORY", mCategoryCode);
                    mypage_tab4.setArguments(bundle3);
                    fragment = mypage_tab4;
                    break;
            }



            // Any position outside 0 to 3 leaves fragment null and returns it.
            return fragment;
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE tells the adapter that no existing page keeps its place, so every
            // notifyDataSetChanged destroys and rebuilds the live pages; this is how changed
            // arguments reach them.
            return POSITION_NONE;

        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_mypage_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home item and the settings item behave like the back arrow and the settings
            // icon.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_setting:
                Intent i = new Intent( this, Vidimap_Setting.class);
                startActivity(i);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The profile is fetched on every start, not just once in onCreate, so counts, pictures
        // and the introduction are current whenever the screen returns to the foreground.
        new getUserProfile().execute();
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
        // Page 3 is left when the user comes back, so the pager returns to the map page instead of
        // staying on it.
        if(mTabStatus == 3) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Fetches the shown profile on a background thread and applies it to the views in
     * onPostExecute, which runs on the main thread.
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
            // Network and status errors come back as strings rather than exceptions, so the task
            // always reaches onPostExecute.
            return getProfile();
        }

        //이 부분에서 서버 연결 동작 수행 시작
        private String getProfile() {
            // POST URL
            String Url = getResources().getString(R.string.vidimap_mypage_user_profile) ;

            // HTTPClient Link 생성
            HttpClient httpclient = new DefaultHttpClient();
            // The endpoint URL comes from a string resource; the request is a multipart POST.
            HttpPost httppost = new HttpPost(Url);
            String responseString = null;
            try {
                // The progress listener ignores byte counts; the entity is used only to carry the
                // form fields.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener()
                {
                    @Override
                    public void transferred(long num) {
                    }
                }
                );

                Charset charset = Charset.forName("UTF-8");

                // UID is the profile being shown; CUID and USERID are the viewer's values from the
                // session.
                entity.addPart("UID", new StringBody( mUID , charset));
                entity.addPart("CUID", new StringBody( sessUserUID , charset));
                entity.addPart("USERID", new StringBody( sessUserID , charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String getUA = headerInfo.getUserAgent(mContext);
                // The User-Agent value is built by HeaderInfo for this context.
                httppost.setHeader("User-Agent", getUA);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                // 서버로부터 응답 받은 값을 저장하는 객체
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();         //Http 상태 코드 확인

                // 응답이 잘 왔음 ok : 200 일 때
                if (statusCode == 200 ) {

                    // Only a 200 reply returns the body; any other status gives a plain error
                    // text, which is not JSON, so onPostExecute drops it.
                    responseString = EntityUtils.toString(r_entity);


                } else{
                    responseString = "Error occurred! Http Status Code: "+statusCode;
                }
            }
            catch (ClientProtocolException e) {
                // Protocol and IO failures also return their text instead of throwing.
                responseString = e.toString();
            }
            catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {
            // Server 에서 받은 Respone 값 보여주기
            JSONObject ResponseData;
            try {
                // A non-JSON result, such as an error text, throws JSONException here and is
                // dropped, leaving all views as they were.
                ResponseData= new JSONObject(result);


                ParseJson(ResponseData);

            }
            catch (JSONException e) {
            }
            super.onPostExecute(result);
        }

        private void ParseJson(JSONObject response) {

            try {
                // The profile is the first element of the MypageUserProfile array; a missing key,
                // an empty array or a wrong type throws JSONException, which the catch at the end
                // prints, while views set before the failing step keep their new values.
                JSONObject ProfileObj = (JSONObject) response.getJSONArray("MypageUserProfile").get(0);

                mToolbarTitle.setText(ProfileObj.getString("USER_ID"));

                // Kept for the unfollow dialog's text.
                mUSER_ID = ProfileObj.getString("USER_ID");
                mProfilePicURI = ProfileObj.getString("PROFILE_IMG");

                Picasso.with(mContext)
                        .load(mProfilePicURI)
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(mProfilePic);


                String Introduce;


                // If User setting not introduce
                if(ProfileObj.getString("INTRODUCE").equals("null") || ProfileObj.getString("INTRODUCE") == null) {
                    Introduce = "";
                }
                else {
                    Introduce = ProfileObj.getString("INTRODUCE");
                }

                if(Introduce == "") {
                    mUserIntroduce.setVisibility(View.GONE);
                }
                else {
                    mUserIntroduce.setVisibility(View.VISIBLE);
                    mUserIntroduce.setText(Introduce);

                }


                // Counts are shown as the server's strings; the follow handlers later parse the
                // followers text as an integer.
                mMyVideoCnt.setText(ProfileObj.getString("VIDEO"));
                mFollowingCnt.setText(ProfileObj.getString("FOLLOWING"));
                mFollowersCnt.setText(ProfileObj.getString("FOLLOWERS"));

                // OS and PUSH_ID from the reply are stored in fields.
                mOS = ProfileObj.getString("OS");
                mPUSH_ID = ProfileObj.getString("PUSH_ID");


                //배경사진 설정
                String BackgroundImage = ProfileObj.getString("BACKGROUND_IMG");
                // The background picture falls back to its own default image on error.
                Picasso.with(mContext)
                        .load(BackgroundImage)
                        .error(R.drawable.pic_mypage_default)
                        .into(mProfileBG);

                // If not owner
                if(!mUID.equals(sessUserUID)) {

                    if(Integer.parseInt(ProfileObj.getString("FOLLOW_STATUS")) == 0) {
                        mFollowingNormal.setVisibility(View.VISIBLE);

                        mMyVideoCnt.setClickable(false);
                        mMyVideoText.setClickable(false);
                        mFollowingCnt.setClickable(false);
                        mFollowingText.setClickable(false);
                        mFollowersCnt.setClickable(false);
                        mFollowersText.setClickable(false);
                    }
                    else {
                        mFollowingActive.setVisibility(View.VISIBLE);

                        mMyVideoCnt.setClickable(true);
                        mMyVideoText.setClickable(true);
                        mFollowingCnt.setClickable(true);
                        mFollowingText.setClickable(true);
                        mFollowersCnt.setClickable(true);
                        mFollowersText.setClickable(true);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one follow or unfollow request in the background and, back on the main thread, reverts
     * the optimistic change made in onClick when the reply cannot be parsed as JSON.
     */
    private class FollowAction extends AsyncTask<Void, Integer, String> {
        // The tap's action, taken when the tap makes the task.
        private final int mFollowAction = Vidimap_MypageMain.this.mFollowAction;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return sendFollowAction();
        }

        //이 부분에서 서버 연결 동작 수행 시작
        private String sendFollowAction() {

            String Url;
            // mFollowAction is the one taken when the task was created.
            if(mFollowAction  == 1) {
                // An action of 1 selects the follow URL; every other value selects the unfollow
                // URL.
                Url = getResources().getString(R.string.vidimap_mypage_follow) ;
            }
            else {
                Url = getResources().getString(R.string.vidimap_mypage_unfollow) ;
            }

            // HTTPClient Link 생성
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            String responseString = null;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener()
                {
                    @Override
                    public void transferred(long num) {
                    }
                }
                );

                Charset charset = Charset.forName("UTF-8");

                // UID is the profile being followed or unfollowed; CUID and CUSERID are the
                // viewer's session values.
                entity.addPart("UID", new StringBody( mUID , charset));
                entity.addPart("CUID", new StringBody( sessUserUID , charset));
                entity.addPart("CUSERID", new StringBody( sessUserID , charset));
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                // 서버로부터 응답 받은 값을 저장하는 객체
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();         //Http 상태 코드 확인

                // 응답이 잘 왔음 ok : 200 일 때
                if (statusCode == 200 ) {

                    responseString = EntityUtils.toString(r_entity);


                } else{
                    // A non-200 status gives a plain error text that onPostExecute cannot parse,
                    // which triggers the rollback.
                    responseString = "Error occurred! Http Status Code: "+statusCode;
                }
            }
            catch (ClientProtocolException e) {
                // Network failures likewise return exception text, so they also roll back.
                responseString = e.toString();
            }
            catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {


            // Server 에서 받은 Respone 값 확인
            JSONObject ResponseData;
            try {
                // The reply is parsed only as JSON and never inspected. A failed request undoes
                // the optimistic button and count change.
                ResponseData= new JSONObject(result);

            }
            catch (JSONException e) {
                // The rollback uses this task's copy of the action: after a failed follow, Follow
                // shows again and the count drops by one, for example "13" back to "12"; after a
                // failed unfollow, Following returns and the count rises by one.
                mFollowingNormal.setVisibility(mFollowAction == 1 ? View.VISIBLE : View.GONE);
                mFollowingActive.setVisibility(mFollowAction == 1 ? View.GONE : View.VISIBLE);
                mFollowersCnt.setText(String.valueOf(Integer.parseInt(mFollowersCnt.getText().toString()) + (mFollowAction == 1 ? -1 : 1)));
            }

            super.onPostExecute(result);

        }
    }



    /**
     * Keeps the introduction field under four lines by saving the text before each edit and
     * restoring it when the edited text reaches four lines.
     */
    private class EditTextWatcher implements TextWatcher {
        EditText et;
        String beforeText;

        public EditTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saved on every change, including the one made by the revert below, since setText
            // runs this watcher again.
            beforeText = s.toString(); //변경 전 값을 저장
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // An empty field is never checked; the line count is read from mEditUserIntroduce
                // while the revert writes to et, which onCreate sets to that same field.
                if (s.toString().length() > 0) {
                    if (mEditUserIntroduce.getLineCount() >= 4) {
                        // 4줄 이상이면 변경 전 값으로 되돌림
                        et.setText(beforeText);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mypage_introduce_alert_message), Toast.LENGTH_SHORT).show();
                        // The cursor is moved to the end of the saved text; an
                        // IndexOutOfBoundsException from setSelection is swallowed by the catch
                        // below.
                        et.setSelection(beforeText.length());
                    }
                }
            } catch (IndexOutOfBoundsException ie) {
            }
        }
    }
}
