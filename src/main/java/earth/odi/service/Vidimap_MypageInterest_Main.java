/*
 * Shows a user's interest page as a two-tab pager, "Interested" and "Video of you", with a bottom
 * navigation bar and a circular category wheel. onCreate reads the session and takes the profile
 * UID from the intent, or the session's own UID when the intent has none. It then sends analytics
 * hits, resolves a location with resource defaults, and builds the tabs, the pager and the bottom
 * bar; setupWheelMenu runs last. The fields mUID, Userlatitude, Userlongitude and mCategoryCode
 * are shared with the inner PagerAdapter, which reads them each time it builds a page, so a wheel
 * tap takes effect by making the adapter rebuild its pages. Camera access goes through a runtime
 * permission request whose answer arrives in onRequestPermissionsResult.
 */
package earth.odi.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.fragment.RetainedFragment;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.GpsInfo;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.util.HashMap;

/**
 * Implements the wheel's item listener so setupWheelMenu can register the activity itself for
 * category taps.
 */
public class Vidimap_MypageInterest_Main extends AppCompatActivity implements View.OnClickListener, CircleLayout.OnItemClickListener {
    /**
     * Simple class name, used as the analytics screen name; when someone else's page is shown it
     * gets an "_Others" suffix.
     */
    private String TAG = getClass().getSimpleName();

    private TabLayout mBottomButton;

    ImageButton mBottomHomeButton;

    private String mUSER_ID;
    private String mUID;
    private String mProfilePicURI;

    private ViewPager mViewPager;
    /**
     * Index of the page the pager shows: 0 is Interested and 1 is Video of you. The page listener
     * keeps it current, and onItemClick reads it to decide which page to refresh.
     */
    private int mTabStatus = 0;

    /**
     * Location passed to both pages as strings; it falls back to the resource defaults when GPS
     * reports zero.
     */
    private double Userlatitude;
    private double Userlongitude;

    private GpsInfo gps;

    private CircleLayout mCategoryWheel;
    /**
     * Selected category code, or empty for no category. At most one code is held at a time; it
     * starts from the CATEGORY extra, and each wheel tap either sets it or clears it.
     */
    private String mCategoryCode = "";

    // Session Manager Class
    private SessionManager session;

    // Session Info
    private String sessUserID;
    private String sessUserUID;
    private String sessUserProfileIMG;
    private String sessUserName;
    private String sessUserEmail;
    private String sessStatus;
    private String sessSns;

    // Permission request codes
    private static final int REQUEST_PERMISSION = 1000;
    /**
     * Request code for the bottom-bar camera request, which asks for camera, audio recording and
     * storage reading in one call.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_mypage_interested_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Session Manager
        session = new SessionManager(this);
        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");


        // A non-null UID extra, empty included, is used as given. When the extra is absent, getUID
        // is null, so the condition goes on to getUID.equals, which throws NullPointerException;
        // the catch then falls back to the logged-in user's UID.
        try{
            String getUID = getIntent().getStringExtra("UID");
            if( getUID != null || getUID.equals("") ) {
                mUID = getUID;
            }
        } catch (NullPointerException e) {
            mUID = sessUserUID;
        }
        // Without a CATEGORY extra the pages start with no category filter.
        mCategoryCode = getIntent().hasExtra("CATEGORY") ? getIntent().getStringExtra("CATEGORY") : "";

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The screen name tells apart viewing one's own page (UID matches the session) from
        // viewing another user's page.
        if( sessUserUID.equals(mUID) ) {
            mTracker.setScreenName(TAG);
        } else {
            mTracker.setScreenName(TAG+"_Others");
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Along with the screen view, every opening of this screen also logs an "Action" event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Mypage Interest Main")
                .build());

        mTracker.enableAdvertisingIdCollection(true);


        // GPS SERVICE
        gps = new GpsInfo(Vidimap_MypageInterest_Main.this);
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();
        // A zero in either coordinate counts as "no fix", and then both are replaced. For example,
        // latitude 37.5 with longitude 0 still loads both default_lat and default_lon, so a real
        // latitude is never mixed with a default longitude.
        if( Userlatitude == 0 || Userlongitude == 0 ) {
            Userlatitude = Double.parseDouble(getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(getResources().getString(R.string.default_lon));
        }

        // Set Page
        TabLayout tabLayout = (TabLayout) findViewById(R.id.mypage_tab);
        tabLayout.addTab(tabLayout.newTab().setText("Interested"));
        tabLayout.addTab(tabLayout.newTab().setText("Video of you"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The page count comes from the tab count, so it is 2 here; the adapter's getItem builds
        // only positions 0 and 1.
        final PagerAdapter adapter = new PagerAdapter  (getSupportFragmentManager(), tabLayout.getTabCount());
        mViewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the user swipes. The tab listener below moves
        // the pager when a tab is tapped, so the two stay in step both ways.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // With a limit of 1 and only two pages, the page not on screen is kept alive instead of
        // being destroyed on each swipe.
        mViewPager.setOffscreenPageLimit(1);

        //ViewPager 페이지 변경 리스너 생성
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                mTabStatus = position;
            }
        });

        // A tapped tab moves the pager to the same index. That in turn fires onPageSelected, which
        // updates mTabStatus.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    mViewPager.setCurrentItem(tab.getPosition());
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        setupBottomBar();

        setupWheelMenu();
    }


    /**
     * Wires the five bottom-bar buttons. The my-page button is drawn in its active state, since
     * this screen belongs to the my-page section.
     */
    private void setupBottomBar() {

        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_Discovery.class);
                startActivity(i);

            }
        });

        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The camera screen opens at once only if all three permissions are already
                // granted. If any one is missing, all three are requested together.
                if( ContextCompat.checkSelfPermission(Vidimap_MypageInterest_Main.this, Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_MypageInterest_Main.this, Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_MypageInterest_Main.this, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_Camera.class);
                    startActivity(i);

                } else {

                    // Both branches send the same request with REQUEST_CAMERA_PERMISSION, so the
                    // rationale check does not change what the user sees here. The answer is
                    // handled in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_MypageInterest_Main.this ,	Manifest.permission.CAMERA )) {
                        ActivityCompat.requestPermissions(Vidimap_MypageInterest_Main.this, new String[]{
                                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE },
                                REQUEST_CAMERA_PERMISSION);

                    } else {

                        ActivityCompat.requestPermissions(Vidimap_MypageInterest_Main.this, new String[]{
                                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                                REQUEST_CAMERA_PERMISSION);
                    }
                }
            }
        });


        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i = new Intent(Vidimap_MypageInterest_Main.this,Vidimap_Notice.class);
                startActivity(i);
            }
        });

        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setImageResource(R.drawable.btn_bottom_mypage_active);

        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_MypageMain.class);
                // CLEAR_TOP makes an existing Vidimap_MypageMain in the task come forward, closing
                // the activities above it, including this one, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_Map.class);
                startActivity(i);
            }
        });

        // Long press on the home button toggles the category wheel
        mBottomHomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // mCategoryWheel is assigned in setupWheelMenu, which onCreate calls after
                // setupBottomBar. A long press can only happen after onCreate has finished, so the
                // field is set by then.
                if( mCategoryWheel.getVisibility() == View.VISIBLE ) {

                    mCategoryWheel.setVisibility(View.GONE);

                } else {

                    mCategoryWheel.setVisibility(View.VISIBLE);


                }

                // Returning true consumes the long press, so the normal click, which opens the
                // map, does not also fire.
                return true;
            }
        });


    }

    /**
     * Routes each permission answer by its request code. The camera case opens the camera screen
     * only on a full grant, and an unknown code shows a "Can not use this function." alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSION: {

                // Only the first result is checked here. An empty results array, which happens
                // when the request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this,"Permission Granted" , Toast.LENGTH_LONG).show();

                    Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // For the bottom-bar request, the camera screen is started only when every permission
            // asked for was granted.
            case REQUEST_CAMERA_PERMISSION: {
                // Starts true only if there is at least one result, then ANDs in each result. For
                // example, [GRANTED, DENIED, GRANTED] gives false and shows the denial toast,
                // while an empty array stays false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent i = new Intent(Vidimap_MypageInterest_Main.this, Vidimap_Camera.class);
                startActivity(i);

                return;
            }

            default: {
                AlertUtil.messageAlert(Vidimap_MypageInterest_Main.this, "" , "Can not use this function." );
            }
        }
    }

    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the activity as the wheel's item listener, so wheel taps arrive in onItemClick.
     */
    private void setupWheelMenu() {

        mCategoryWheel = (CircleLayout) findViewById(R.id.CategoryWheel);
        mCategoryWheel.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(View view) {

        if(view instanceof CircleImageView) {
            ((CircleImageView) view).getName();
        }
        // All ten category ids share one body; taps on any other view in the wheel do nothing.
        switch (view.getId()) {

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

                // Each of the ten blocks below follows the same pattern. The tapped category
                // toggles between its black (selected) and white icon and sets or clears
                // mCategoryCode, while every other category is reset to white. For example, with
                // "C000003" selected, tapping C000001 sets the code to "C000001", turns C000003
                // white and C000001 black; tapping C000001 again sets the code back to "".
                if( view.getId() == R.id.C000001 ) {
                    if (mCategoryCode.equals("C000001")) {
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000001";
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_black);
                    }
                } else {
                    findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                }

                if( view.getId() == R.id.C000002 ) {
                    if (mCategoryCode.equals("C000002")) {
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000002";
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_black);
                    }
                } else {
                    findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                }

                if( view.getId() == R.id.C000003 ) {
                    if (mCategoryCode.equals("C000003")) {
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000003";
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_black);
                    }
                } else {
                    findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                }

                if( view.getId() == R.id.C000011 ) {
                    if (mCategoryCode.equals("C000011")) {
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000011";
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_black);
                    }
                } else {
                    findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                }

                if( view.getId() == R.id.C000004 ) {
                    if (mCategoryCode.equals("C000004")) {
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000004";
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_black);
                    }
                } else {
                    findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                }

                if( view.getId() == R.id.C000006 ) {
                    if (mCategoryCode.equals("C000006")) {
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000006";
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_black);
                    }
                } else {
                    findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                }

                if( view.getId() == R.id.C000007 ) {
                    if (mCategoryCode.equals("C000007")) {
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000007";
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_black);
                    }
                } else {
                    findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                }

                if( view.getId() == R.id.C000008 ) {
                    if (mCategoryCode.equals("C000008")) {
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000008";
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_black);
                    }
                } else {
                    findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                }

                if( view.getId() == R.id.C000009 ) {
                    if (mCategoryCode.equals("C000009")) {
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000009";
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_black);
                    }
                } else {
                    findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                }

                if( view.getId() == R.id.C000010 ) {
                    if (mCategoryCode.equals("C000010")) {
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000010";
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_black);
                    }
                } else {
                    findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                }

                // Only the page currently shown is refreshed. notifyDataSetChanged, together with
                // getItemPosition returning POSITION_NONE, makes the adapter rebuild its pages
                // through getItem, which reads the new mCategoryCode.
                if (mTabStatus == 0) {
                    Bundle bundle = new Bundle(); // 번들을 통해 값 전달
                    bundle.putString("UID", mUID);
                    bundle.putString("LAT", Double.toString(Userlatitude));
                    bundle.putString("LON", Double.toString(Userlongitude));

                    Vidimap_MypageInterest tab1 = new Vidimap_MypageInterest();
                    tab1.setArguments(bundle);

                    // Moving to the page that is already current keeps the user on the same tab
                    // while its content is rebuilt.
                    mViewPager.setCurrentItem(0);
                    mViewPager.getAdapter().notifyDataSetChanged();
                } else if (mTabStatus == 1) {
                    Bundle bundle = new Bundle(); // 번들을 통해 값 전달
                    bundle.putString("UID", mUID);
                    bundle.putString("LAT", Double.toString(Userlatitude));
                    bundle.putString("LON", Double.toString(Userlongitude));
                    bundle.putString("CATEGORY", mCategoryCode);

                    Vidimap_MypageInterest_Tag tab2 = new Vidimap_MypageInterest_Tag();
                    tab2.setArguments(bundle);

                    mViewPager.setCurrentItem(1);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }


                break;


        }
    }


    /**
     * Builds the two pages from the activity's shared fields. Because it is an inner class, every
     * getItem call sees the current values of mUID, the location and mCategoryCode.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        RetainedFragment mWorkFragment;

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);

            // A RetainedFragment is created and added under the tag "work" only when the fragment
            // manager does not already hold one with that tag. A recreated activity therefore
            // reuses the existing instance instead of adding a second one.
            mWorkFragment = (RetainedFragment) fm.findFragmentByTag("work");

            if(mWorkFragment == null) {
                mWorkFragment = new RetainedFragment();

                mWorkFragment.setTargetFragment(getItem(NumOfTabs),NumOfTabs);

                fm.beginTransaction().add(mWorkFragment, "work").commit();

            }
            this.mNumOfTabs = NumOfTabs;
        }



        /**
         * Each call creates a new fragment whose arguments are a snapshot of UID, latitude,
         * longitude and category at that moment. Positions other than 0 and 1 return null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment frg = null;
            switch (position) {

                case 0:

                    Bundle bundle = new Bundle(); // 번들을 통해 값 전달
                    bundle.putString("UID", mUID);
                    bundle.putString("LAT", Double.toString(Userlatitude));
                    bundle.putString("LON", Double.toString(Userlongitude));
                    bundle.putString("CATEGORY", mCategoryCode);

                    frg = new Vidimap_MypageInterest();
                    frg.setArguments(bundle);

                    break;

                case 1:
                    Bundle bundle2 = new Bundle(); // 번들을 통해 값 전달
                    bundle2.putString("UID", mUID);
                    bundle2.putString("LAT", Double.toString(Userlatitude));
                    bundle2.putString("LON", Double.toString(Userlongitude));
                    bundle2.putString("CATEGORY", mCategoryCode);

                    frg = new Vidimap_MypageInterest_Tag();
                    frg.setArguments(bundle2);
                    break;

            }

            return frg;
        }


        // Always recreate pages so category changes are applied
        @Override
        public int getItemPosition(Object item) {
            // Without this, FragmentStatePagerAdapter would keep the existing fragments with their
            // old arguments after notifyDataSetChanged, and a new category would never reach the
            // pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Fixed when the adapter is built in onCreate; it equals the number of tabs added
            // there, which is 2.
            return mNumOfTabs;
        }
    }
}
