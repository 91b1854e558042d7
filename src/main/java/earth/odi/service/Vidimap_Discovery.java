/*
 * Shows a two-column grid of videos near the user, loaded page by page from a server and filtered
 * by a distance tab and an optional category chosen on a circular wheel. onCreate fixes the user's
 * position (GPS or resource defaults) and session details, wires the views and starts the first
 * fetch. Later fetches start when the user scrolls to the end, pulls to refresh, picks a range tab
 * or taps a category. Each fetch is a getDiscovery task that posts the shared paging and filter
 * fields off the main thread, and ParseJson appends the returned items to the list behind the
 * adapter. isLoading, FEED_START and mLastFetch together allow one page request per end-of-list
 * and drop results from superseded fetches.
 */
package earth.odi.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import earth.odi.service.adapter.DiscoveryAdapter;
import earth.odi.service.config.Config;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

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
 * Also the category wheel's item listener: setupWheelMenu registers this activity, so wheel taps
 * arrive in onItemClick.
 */
public class Vidimap_Discovery extends AppCompatActivity implements CircleLayout.OnItemClickListener {
    /**
     * Holds the simple name of Vidimap_MypageMap, and onCreate sends it to analytics as this
     * screen's name.
     */
    private static final String TAG = Vidimap_MypageMap.class.getSimpleName();
    private HashMap<Marker, String> mHashMap = new HashMap<Marker, String>();
    MapView mMapView;
    private TabLayout mRangeButton;
    private TabLayout mBottomButton;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView mToolbarTitle;
    ImageView mGoBack;
    private Toolbar mToolBar;

    /**
     * The adapter is built over this exact list instance, so after onCreate it is only cleared and
     * appended to, never replaced, or the adapter would keep showing a stale list.
     */
    private ArrayList<VideoItem> DiscoveryItemRows = new ArrayList<VideoItem>();
    private DiscoveryAdapter   DiscoveryAdapter;
    private Context mContext;
    private GoogleMap map;
    ImageButton mBottomHomeButton;
    private CircleLayout mCategoryWheel;

    /**
     * Set once in onCreate and sent as LAT and LON with every fetch.
     */
    double Userlatitude;
    double Userlongitude;
    /**
     * Starts at 0 and is replaced by Config.mRange at the selected tab's position; sent as RANGE.
     */
    int mSelectRange;

    SessionManager session;
    private GpsInfo gps;
    private String sessUserID;
    private String sessUserUID;
    private String sessUserName;
    private String sessUserEmail;
    private String sessUserProfileIMG;
    private String sessStatus;
    private String sessSns;
    private String mUID;
    /**
     * True while a fetch that will reset it is pending; the scroll listener starts no page request
     * while it is set.
     */
    private boolean isLoading = false;
    private getDiscovery mLastFetch; // the latest fetch; an earlier one's page belongs to a cleared list
    private final int THREAD_SHOT = 1;
    /**
     * Page size, sent as LIMIT with every request.
     */
    private final int FEED_LIST_ROWS = 20;
    /**
     * Offset of the first item to request, sent as START: 0 for a fresh list, the current item
     * count when paging.
     */
    private int FEED_START = 0;
    /**
     * Code of the selected wheel item, or "" after the selected item is tapped again; sent as
     * CATEGORY.
     */
    private String mCategoryCode = "";
    /**
     * Camera requests use this value plus 1000, that is 2000, and their result is handled in that
     * case of onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQUEST_WRITE = 1000;

    String UserUID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_discovery);
        mToolBar = (Toolbar)findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        // Records one screen view and one Discovery action event each time the activity is
        // created.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Discovery")
                        .build()
        );
        mTracker.enableAdvertisingIdCollection(true);
        // GPS 정보를 보여주기 위한 이벤트 클래스 등록
        gps = new GpsInfo( this );
        // GPS 정보를 가져옵니다.
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();
        // If either coordinate is exactly 0, both are replaced, so a fix of latitude 37.5 and
        // longitude 0 becomes the default pair from resources.
        if(Userlatitude == 0 || Userlongitude == 0){
            Userlatitude = Double.parseDouble( getResources().getString(R.string.default_lat) );
            Userlongitude = Double.parseDouble( getResources().getString(R.string.default_lon) );
        }
        session = new SessionManager(this); // Session Manager
        session.checkLogin();
        // A key missing from the session map gives null, and String.valueOf in requestList would
        // then send the text "null" as UID.
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");
        // Runs before DiscoveryAdapter exists; this works because setupTablayout attaches its
        // listener only after adding the preselected tab, so no onTabSelected runs yet.
        setupTablayout();
        // mContext must be assigned before the first getDiscovery below, because requestList reads
        // it to build the User-Agent header.
        mContext = this;

        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(clickListener);
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);
        DiscoveryItemRows = new ArrayList<VideoItem> ();
        DiscoveryAdapter = new DiscoveryAdapter(this.mContext, DiscoveryItemRows);
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        // GridLayoutManager extends LinearLayoutManager, so the cast below succeeds and
        // findLastVisibleItemPosition returns an index across both columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(DiscoveryAdapter);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item becomes visible
                if ( !isLoading && ((layoutManager.getItemCount()-1) == layoutManager.findLastVisibleItemPosition()) ) {
                    FEED_START = layoutManager.getItemCount();
                    // This is set before execute so that further scroll callbacks during the
                    // request do not start a second fetch with the same START. ParseJson clears it
                    // once a page has parsed, onPostExecute when the fetch failed.
                    isLoading = true;
                    new getDiscovery().execute();
                }
            }
        });
        // Pull To Refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread, so the delayed runnable also runs
                // there, where the list and adapter may be changed; the reload starts 2000 ms
                // after the pull.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // FEED_START and the list are reset before the task starts, because
                        // requestList reads FEED_START only when it runs.
                        FEED_START = 0;
                        DiscoveryItemRows.clear();
                        DiscoveryAdapter.notifyDataSetChanged();
                        isLoading = true; // no paging request while the emptied list awaits page 0
                        try { new getDiscovery().execute(); }
                        catch (IndexOutOfBoundsException e) {  }
                    }
                }, 2000);
            }
        });
        //get Feed List
        new getDiscovery().execute();
        setupBottomBar();
        // The long-click handler from setupBottomBar reads mCategoryWheel only when pressed, by
        // which time this has assigned it.
        setupWheelMenu();
    }
    private void setupBottomBar(){
        ImageButton mBottomDiscovery = (ImageButton)findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setImageResource(R.drawable.btn_bottom_discover_active);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
                // instance of this screen in the task before it is shown.
                final Intent i = new Intent(Vidimap_Discovery.this, Vidimap_Discovery.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(i);
            }
        });
        ImageButton mBottomCamera = (ImageButton)findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The camera opens directly only when camera, audio recording and storage reading
                // are all already granted.
                if(ContextCompat.checkSelfPermission(Vidimap_Discovery.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Discovery.this,Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Discovery.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                           )
                {
                    Intent i = new Intent(Vidimap_Discovery.this, Vidimap_Camera.class);
                    startActivity(i);
                }
                else {

                    // Both branches send the same request with code 2000, so the user is asked
                    // again even after an earlier denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Discovery.this,
                            Manifest.permission.CAMERA)){
                        // Permission was denied before
                        ActivityCompat.requestPermissions(Vidimap_Discovery.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_WRITE + 1000);
                    } else {
                        // The first time to asking for permission.
                        ActivityCompat.requestPermissions(Vidimap_Discovery.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_WRITE + 1000);
                    }
                }
            }
        });
        ImageButton mBottomNotice = (ImageButton)findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i =new Intent(Vidimap_Discovery.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });
        ImageButton mBottomMypage = (ImageButton)findViewById(R.id.BtnMypage);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i =new Intent(Vidimap_Discovery.this, Vidimap_MypageMain.class);
                startActivity(i);
            }
        });
        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Intent i =new Intent(Vidimap_Discovery.this, Vidimap_Map.class);
                startActivity(i);
            }
        });

        // Shows or hides the category wheel; returning true consumes the long press, so the
        // short-click listener does not also open the map.
        mBottomHomeButton.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                if(mCategoryWheel.getVisibility() == View.VISIBLE) mCategoryWheel.setVisibility(View.GONE);
                else mCategoryWheel.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Dispatches on the request code passed to requestPermissions.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE: {
                // Only the first entry of grantResults decides this case.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    // All Permissions Granted
                {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(this, Vidimap_Camera.class); startActivity(i);
                }
                else {  // Permission Denied
                    Toast.makeText(this, "Permission Denied"+ "\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE+1000: {
                boolean granted = grantResults.length > 0; // camera, audio and storage must each be granted
                // Example: results GRANTED, DENIED, GRANTED give false and a toast; an empty
                // array, as when the request is interrupted, also counts as denied.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) { Toast.makeText(this, "Permission Denied"+ "\n" + permissions.toString(), Toast.LENGTH_LONG).show(); break; }
                Intent i = new Intent(this, Vidimap_Camera.class);
                startActivity(i);
                break;
            }
            default:
                // Any other request code shows an alert instead of acting.
                AlertUtil.messageAlert(this, "", "Can not use this function.");
                break;
        }
    }
    private void setupWheelMenu(){
        mCategoryWheel = (CircleLayout) findViewById(R.id.CategoryWheel);
        mCategoryWheel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        String selectedName = "";
        if(view instanceof CircleImageView) {
            CircleImageView item = (CircleImageView) view;
            selectedName = item.getName();
        }
        // Only these ten ids reload the list; a view with any other id changes nothing.
        switch(view.getId()){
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
                // Each block keeps a single selection: the tapped item toggles between selected
                // (black icon, its code stored) and unselected (white, code ""), and every other
                // item is drawn white. Example: with C000003 selected, tapping C000001 stores
                // "C000001" and turns C000003 white; tapping C000001 again clears the code.
                if(view.getId() == R.id.C000001) {
                    if(mCategoryCode.equals("C000001")) {
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000001";
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_black);
                    }
                } else {
                    findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                }

                if(view.getId() == R.id.C000002) {
                    if(mCategoryCode.equals("C000002")) {
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000002";
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_black);
                    }
                } else {
                    findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                }

                if(view.getId() == R.id.C000003) {
                    if(mCategoryCode.equals("C000003")) {
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000003";
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_black);
                    }
                } else {
                    findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                }

                if(view.getId() == R.id.C000011) {
                    if(mCategoryCode.equals("C000011")) {
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000011";
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_black);
                    }
                } else {
                    findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                }

                if(view.getId() == R.id.C000004) {
                    if(mCategoryCode.equals("C000004")) {
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000004";
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_black);
                    }
                } else {
                    findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                }

                if(view.getId() == R.id.C000006) {
                    if(mCategoryCode.equals("C000006")) {
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000006";
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_black);
                    }
                } else {
                    findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                }

                if(view.getId() == R.id.C000007) {
                    if(mCategoryCode.equals("C000007")) {
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000007";
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_black);
                    }
                } else {
                    findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                }

                if(view.getId() == R.id.C000008) {
                    if(mCategoryCode.equals("C000008")) {
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000008";
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_black);
                    }
                } else {
                    findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                }

                if(view.getId() == R.id.C000009) {
                    if(mCategoryCode.equals("C000009")) {
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000009";
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_black);
                    }
                } else {
                    findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                }

                if(view.getId() == R.id.C000010) {
                    if(mCategoryCode.equals("C000010")) {
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000010";
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_black);
                    }
                } else {
                    findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                }
                // Every tap, selecting or deselecting, empties the list and reloads from offset 0;
                // isLoading keeps the scroll listener from paging the emptied list meanwhile.
                DiscoveryItemRows.clear();
                DiscoveryAdapter.notifyDataSetChanged();
                FEED_START = 0;
                isLoading = true;
                new getDiscovery().execute();
                break;
        }
    }
    private void setupTablayout(){
        mRangeButton = (TabLayout) findViewById(R.id.RangeBtn);

        mRangeButton.setTabGravity(TabLayout.GRAVITY_FILL);
        mRangeButton.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Tab positions 0 to 8 index Config.mRange in onTabSelected, so adding or reordering tabs
        // needs a matching entry at each position there.
        mRangeButton.addTab(mRangeButton.newTab().setText("1Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("3Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("5Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("10Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("30Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("50Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("100Km"));
        mRangeButton.addTab(mRangeButton.newTab().setText("300Km"));
        // Selected at open: the first load sends RANGE 0, which is every distance.
        mRangeButton.addTab(mRangeButton.newTab().setText("All"), true);
        // Attached after the tabs are added, so adding the preselected All tab fires nothing; that
        // matters because DiscoveryAdapter is still null when this method runs.
        mRangeButton.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DiscoveryItemRows.clear();
                DiscoveryAdapter.notifyDataSetChanged();
                // The range is read by position, not by the tab's text.
                mSelectRange = Config.mRange[tab.getPosition()];
                FEED_START=0;
                isLoading = true;
                new getDiscovery().execute();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabSelected(tab);
            }
        });
    }
    /**
     * Shared by the toolbar title and the back arrow; both just go back.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_title:
                case R.id.GoBack:
                    onBackPressed(); break;
                default:
            }
        }
    };
    @Override public void onBackPressed() {
        super.onBackPressed();
    } // Vuelta hacia atras del dispositivo
    /**
     * Inflates the menu layout vidimap_notice_navigation, and returning true shows it.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vidimap_notice_navigation, menu);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        } return super.onOptionsItemSelected(item);
    }
    @Override protected void onStart() { super.onStart(); }
    @Override protected void onRestart() { super.onRestart(); }
    @Override protected void onStop() { super.onStop(); }
    @Override protected void onPostResume() { super.onPostResume(); }
    @Override protected void onPause() { super.onPause(); }
    @Override protected void onResume() { super.onResume(); }
    /**
     * The instance initializer runs when the task is constructed, always on the main thread here,
     * so the most recently created task becomes mLastFetch even before execute is called.
     * AsyncTask.execute runs such tasks one after another on a single background thread.
     */
    private class getDiscovery extends AsyncTask<Void, Integer, String> {
        { mLastFetch = this; }
        @Override protected void onPreExecute() { super.onPreExecute(); }
        @Override protected void onProgressUpdate(Integer... progress) { }
        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread, so only the network request happens here and the result is
            // handled in onPostExecute.
            return requestList();
        }
        /**
         * Posts a multipart form and returns either the response body or an error text; protocol
         * and I/O failures are turned into text too, so the caller only has to tell JSON from
         * non-JSON.
         */
        private String requestList() {
            String responseString = null;
            try {
                String Url = getResources().getString(R.string.vidimap_discovery);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url);
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override public void transferred(long num) { }
                        });
                // Extra parameters if you want to pass to server
                Charset charset = Charset.forName("UTF-8");
                // These fields are read when the task runs, not when it was created, so a change
                // made in between is what gets sent.
                entity.addPart("UID", new StringBody(String.valueOf(sessUserUID), charset));
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));
                entity.addPart("RANGE", new StringBody(String.valueOf(mSelectRange), charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));
                //OS Information
                HeaderInfo headerInfo = new HeaderInfo();
                // Reads mContext, which onCreate assigns before the first task is started.
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);
                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 response yields its body; any other status yields text such as "Error
                // occurred! Http Status Code: 500", which fails JSON parsing in onPostExecute.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }
            } catch (ClientProtocolException e) {
                // The exception's text becomes the result, and onPostExecute then treats it as a
                // failed fetch.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String result) {
            if (mLastFetch != this) return; // a range, category or refresh started a newer fetch
            try {
                // Runs on the main thread, so ParseJson may change the list, adapter and refresh
                // spinner directly.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {
                // An error text (non-200 status, network failure) or a body that is no JSON
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
            super.onPostExecute(result);
        }
    }
    //Feed구문분석
    private void ParseJson(JSONObject response) {
        // Appends to DiscoveryItemRows and never clears it; every reload path clears the list and
        // resets FEED_START before starting the task.
        try {
            // Parsing json
            JSONArray DiscoveryArray = response.getJSONArray("Discovery");
            // Items keep the server's order and follow the rows already shown, so page 2 lands
            // right after page 1.
            for (int i = 0; i < DiscoveryArray.length(); i++) {
                JSONObject VideoObj = (JSONObject) DiscoveryArray.get(i);
                VideoItem item = new VideoItem();
                // Every key below must be present in every object: getString throws JSONException
                // for a missing key, which ends the loop and goes straight to the catch.
                item.setCID(VideoObj.getString("CID"));
                item.setTITLE(VideoObj.getString("TITLE"));
                item.setLAT(VideoObj.getString("LAT"));
                item.setLON(VideoObj.getString("LON"));
                item.setCOUNTRY(VideoObj.getString("COUNTRY"));
                item.setCITY(VideoObj.getString("CITY"));
                item.setLOCATION(VideoObj.getString("LOCATION"));
                item.setVIDEO_URL(VideoObj.getString("VIDEO_URL"));
                item.setSNAPSHOT(VideoObj.getString("SNAPSHOT"));
                item.setWIDTH(VideoObj.getString("WIDTH"));
                item.setHEIGHT(VideoObj.getString("HEIGHT"));
                item.setDATE(VideoObj.getString("DATE"));
                item.setDISLIKE(VideoObj.getString("DISLIKE"));
                item.setUID(VideoObj.getString("UID"));
                item.setUSER_ID(VideoObj.getString("USER_ID"));
                item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                item.setUSER_NAME(VideoObj.getString("USER_NAME"));
                item.setOS(VideoObj.getString("OS"));
                item.setPUSH_ID(VideoObj.getString("PUSH_ID"));
                item.setCATEGORY_ID(VideoObj.getString("CATEGORY_ID"));
                item.setCATEGORY_NAME(VideoObj.getString("CATEGORY_NAME"));
                item.setHASH_TAG(VideoObj.getString("HASH_TAG"));
                item.setCOMMENT(VideoObj.getString("COMMENT"));
                item.setSTATUS(VideoObj.getString("STATUS"));
                item.setLIKE_CNT(VideoObj.getString("LIKE_CNT"));
                // The BEENTHER count and BEENTHERE status are filled from the HIFIVE_CNT and
                // HIFIVE_STATUS keys.
                item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                item.setINTEREST(VideoObj.getString("INTEREST"));
                item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                item.setPRIVACY(VideoObj.getString("PRIVACY"));
                item.setDISTANCE(VideoObj.getString("DISTANCE"));
                DiscoveryItemRows.add(item);
            }
            // This is cleared after a page parses (or a fetch fails), which lets the scroll listener
            // request the next page.
            isLoading = false;
            // 변경 사항을 Adapter에 반영한다 (갱신)
            DiscoveryAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh spinner for a refresh; when no refresh is running, this has
            // no visible effect.
            mSwipeRefreshLayout.setRefreshing(false);

        } catch (JSONException e) {
            // A parse failure here is only printed; isLoading and the spinner are not reset on
            // this path.
            e.printStackTrace();
        }
    }


}
