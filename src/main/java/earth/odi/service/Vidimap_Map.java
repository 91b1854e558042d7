/*
 * Shows a map of video posts around the visible area, with a sliding list of the same posts, and
 * reloads both from a server when the view changes. onCreate reads the session and a GPS position
 * (or a default place from resources), centers the camera, and registers the map, scroll,
 * sensor-driven and button listeners. Camera moves, shakes, category taps, view-type buttons and a
 * map tap that closes the list panel all start a getFeedList task. That task posts the visible
 * corners, center, zoom, category and view type, then on the UI thread rebuilds the markers, the
 * list adapter and the panel size from the JSON reply. These steps share activity fields rather
 * than parameters, and marker taps use mHashMap to turn a marker into a list row.
 */
package earth.odi.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.squareup.picasso.LruCache;

import earth.odi.service.adapter.MapAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.google_place.PlaceAutocompleteAdapter;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.BadgeDrawable;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Acts as the accelerometer listener for shake reloads, the category wheel's item listener through
 * setupWheelMenu, and the failure listener that enableAutoManage reports to in onCreate.
 */
public class Vidimap_Map extends AppCompatActivity implements SensorEventListener, CircleLayout.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener {
    String TAG = getClass().getSimpleName();
    /**
     * Static, so it holds the most recently created instance; onCreate sets it before any other
     * use. The density lookup, createDrawableFromView, HeaderInfo and the resource lookups in
     * ParseJson all go through it.
     */
    private static Context mContext;

    // Google Maps
    private GoogleMap mGoogleMap;
    /**
     * Root view of the map fragment, used in ParseJson to attach a one-shot global layout
     * listener.
     */
    private View mMapViewFragment;
    private LruCache picassoLruCache;
    /**
     * Maps each feed marker to its row number (index + 1) as a string, which is read when a marker is tapped.
     */
    private HashMap<Marker, String> mHashMap = new HashMap<Marker, String>();
    /**
     * Set in onCreate when the launching intent carries a non-empty "Lat" extra; while true,
     * onBackPressed falls through to the default back action instead of the double-press exit
     * dialog.
     */
    private boolean mMainRef = false;

    /**
     * Holds the GPS position, or the default place when there is no reading. Marker taps compare
     * positions against it to recognise the own-location marker, and ParseJson re-adds that marker
     * here after clearing the map.
     */
    private LatLng UserLocation;
    /**
     * Overwritten for every row in ParseJson's loop, so after a load it holds the last parsed
     * row's position; the layout listener reads whatever value it has when layout happens.
     */
    private LatLng MapLocation;
    /**
     * The marker most recently added in ParseJson, whether from the immediate add or the later one
     * after the picture loads.
     */
    private Marker customMarker;
    ImageView mZoomIn;
    ImageView mZoomOut;
    ImageView mMyLocation;
    private ImageView mBtnSearch;
    ImageView mSearchButton;

    ImageButton mBottomDiscovery;
    ImageButton mBottomCamera;
    ImageButton mBottomMypage;
    ImageButton mBottomHomeButton;
    ImageButton mBottomNotice;

    private List<FloatingActionMenu> menus = new ArrayList<FloatingActionMenu>();
    private Handler mUiHandler = new Handler();

    /**
     * Filled from SessionManager's user details in onCreate; sessUserUID becomes the UID part of
     * every feed request.
     */
    String sessUserUID;
    String sessUserName;
    String sessUserEmail;
    String sessUserID;
    String sessStatus;
    String sessLat;
    String sessLon;
    String sessProfileIMG;

    // Double
    private double MapOfCenterLat;
    private double MapOfCenterLon;
    /**
     * Read once from GpsInfo in onCreate. A value pair counts as a real position only when both
     * are non-zero; otherwise the default place stands in for the own-location marker. The values
     * are still sent as LAT and LON.
     */
    private double Userlatitude;
    private double Userlongitude;

    // Follwoing(F), All(A), Interest(I)
    private FloatingActionMenu mMainMenu;
    private FloatingActionButton mFollowing, mAll, mInterest;

    // GPS Class
    private GpsInfo gps;
    private SessionManager session;

    // Keyboard
    private InputMethodManager imm;

    // Sensor
    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last accelerometer sample that passed the 100 ms gate in
     * onSensorChanged; it starts at 0, so the first sample sees a huge gap and a tiny speed.
     */
    private long lastTime;
    private float speed;
    /**
     * Axis readings from the previous accepted sample. They start at 0 and are updated only when a
     * sample passes the 100 ms gate.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private float x, y, z;

    /**
     * Compared against the scaled change in x+y+z per millisecond that onSensorChanged computes.
     * The comparison is strictly greater, so a speed of exactly 2000 does not count.
     */
    private static final int SHAKE_THRESHOLD = 2000;
    /**
     * Indexes of the x, y and z axes in SensorEvent.values.
     */
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;
    private android.hardware.Sensor accelerometerSensor;

    private final int SELECT_IMAGE = 1;
    private final int SELECT_MOVIE = 2;

    private String mFilePath;

    // Bottom Layout
    private String mLTOP, mRBOTTOM;
    /**
     * Bottom panel that holds the post list. Its visibility decides whether camera moves reload
     * the feed and what map taps and the back key do.
     */
    RelativeLayout mSlideLayout;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private int mPosition;
    /**
     * Display density multiplier. It turns mSingleLineHeight into pixels, so 370 at density 3.0
     * gives 1110 px.
     */
    private float mDensity;
    /**
     * Physical screen size from Display.getSize. mDisplayHeight is the full map height restored
     * whenever the panel closes.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Pixel height of the list row, set by ParseJson: 0 when the reply has no posts, otherwise
     * mSingleLineHeight times density. The panel is set to this height plus 50.
     */
    private int mSetLineHeight;
    /**
     * Row height before scaling by density. It is also used, less 50, as the bottom padding of the
     * my-location button while the panel is open.
     */
    private int mSingleLineHeight = 370;
    private float mZoomLevel = 15;
    /**
     * Corners of the visible map region. They are set in onCreate and on every camera change, and
     * the background task reads them when it builds its request.
     */
    private double mNorthEastLat;
    private double mNorthEastLng;
    private double mSouthWestLat;
    private double mSouthWestLng;
    /**
     * Replaced by a new list on every load. The picture threads compare its identity with the list
     * they captured to drop results from earlier loads.
     */
    private ArrayList<VideoItem> mVideoItemRows;
    /**
     * Recreated on every load around the new list. The scroll listener, the marker taps and
     * ParseJson all drive the current instance.
     */
    private MapAdapter mMapAdapter;
    private TabLayout mBottomButton;
    private TabLayout mCategoryTabLayout;

    // Search Layout
    private ProgressBar pb;
    private RelativeLayout mSearchLayout;
    private AutoCompleteTextView mMapSearch;
    /**
     * Fixed bounds handed to PlaceAutocompleteAdapter in onCreate.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362)
    );

    // Google API 2
    private static final int PLACE_PICKER_REQUEST = 1000;
    private GoogleApiClient mClient;

    /**
     * Set by each accelerometer sample that passes the 100 ms gate and sent as "Shake". The task
     * reads it when the request is built, so a later calm sample can reset it first.
     */
    private boolean UserShake = false;
    /**
     * While true, camera changes do not reload the feed. A marker tap with the panel already open
     * sets it; closing the panel or opening it from a marker tap clears it.
     */
    private boolean mMarkerClickEvent = false;

    // Google API
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    // Google Map Zoom Setting
    float mZOOM_LEVEL = 15;

    // RecyclerView Control
    int mCurrentVisibleItemPosition = 0;
    private boolean mScrollState = false;
    /**
     * Time of the first back press in the double-press exit check in onBackPressed.
     */
    long backKeyPressedTime = 0;

    /**
     * Layer-list icons of the two menu items, kept so their badge layer can be replaced through
     * setBadgeCount.
     */
    LayerDrawable NoticeIcon;
    LayerDrawable FriendsIcon;

    private StaggeredGridLayoutManager mGridLayoutManager;

    // Category
    private String mCategoryCode = "";
    private CircleLayout mCategoryWheel;

    // Follow(F) / All(A) / Interest(I) Code
    private String mViewType = "A";

    /**
     * Startup builds the screen in a fixed order. The static context comes before the density
     * lookup, the map and its listeners come before the camera is placed, and the menu, the
     * view-type buttons, the bottom bar and the wheel are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_map);

        Vidimap_Map.mContext = this;

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Each creation of the activity sends one screen view named after the class and one event
        // with category "Action" and action "Map".
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Map")
                .build());

        mTracker.enableAdvertisingIdCollection(true);

        // Hide Keybaord When Click Button
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // getDefaultSensor returns null on a device without an accelerometer; onStart checks for
        // that before registering.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Slide Layout
        mSlideLayout = (RelativeLayout) findViewById(R.id.SlideLayout);

        // Get Physical Device Resolution
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;

        // When mPosition = 0, RecyclerView Wrap Content
        mPosition = 0;

        // Get device density
        Display dis = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);
        mDensity = metrics.density;

        Log.d(TAG, "##### dips : " + mDensity);

        // Session Class
        session = new SessionManager(getApplicationContext());

        // Validate Session Data
        session.checkLogin();

        // Get User Data (SessionManager.class)
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("id");
        sessUserID = user.get("id");
        sessProfileIMG = user.get("profile_img");
        sessLat = user.get(SessionManager.KEY_LAT);
        sessLon = user.get(SessionManager.KEY_LON);

        String s = " " +
                "UserUID\t: " + sessUserUID
                + "\n" +
                "UserName\t: " + sessUserName
                + "\n" +
                "UserEmail\t: " + sessUserEmail
                + "\n" +
                "UserID\t: " + sessUserID
                + "\n" +
                "ProfileIMG\t: " + sessProfileIMG
                + "\n" +
                "Status\t: " + sessStatus
                + "\n" +
                "Lat\t: " + sessLat
                + "\n" +
                "Lon\t: " + sessLon
                + "\n";

        // The scroll listener and marker taps need first/last visible positions and
        // scrollToPosition, so the manager is kept in mMapAdapter's companion field
        // mLayoutManager. The cast holds because a LinearLayoutManager was just set.
        mRecyclerView = (RecyclerView) findViewById(R.id.MapRrecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mLayoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);

        // RecyclerView Setting
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Picks the current row once scrolling stops. Showing rows 0 and 1 picks 0. Three
                // rows such as 3–5 pick the middle one, 4. Two rows such as 3–4 pick 4, a single
                // row picks itself, and a wider span picks the last.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 스크롤이 0인 경우.(스크롤 멈춤)
                    if (mMapAdapter.getItemCount() > 0) {
                        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

                        if (firstVisibleItemPosition == 0 && lastVisibleItemPosition == 1) {
                            mCurrentVisibleItemPosition = 0;
                        } else if (lastVisibleItemPosition - firstVisibleItemPosition == 2) {
                            mCurrentVisibleItemPosition = lastVisibleItemPosition - 1;
                        } else if (lastVisibleItemPosition - firstVisibleItemPosition == 1) {
                            mCurrentVisibleItemPosition = lastVisibleItemPosition;
                        } else if (lastVisibleItemPosition == firstVisibleItemPosition) {
                            mCurrentVisibleItemPosition = lastVisibleItemPosition;
                        } else {
                            mCurrentVisibleItemPosition = lastVisibleItemPosition;
                        }
                        mScrollState = true;

                        // PlaceHolder & Visible, Invisible Icon Update
                        mMapAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
                        mMapAdapter.notifyDataSetChanged();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mMapViewFragment = getSupportFragmentManager().findFragmentById(R.id.Mapview).getView();

        // Google Map 객체 생성
        mGoogleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.Mapview)).getMap();

        // Records the visible corners right away, so a request made before the first camera change
        // still has values.
        if (mGoogleMap != null) {
            LatLng northeastLatLng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            LatLng southwestLatLng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

            mNorthEastLat = northeastLatLng.latitude;
            mNorthEastLng = northeastLatLng.longitude;

            mSouthWestLat = southwestLatLng.latitude;
            mSouthWestLng = southwestLatLng.longitude;
        }

        // Search Setting
        mZoomIn = (ImageView) findViewById(R.id.ZoomIn);
        mZoomOut = (ImageView) findViewById(R.id.ZoomOut);
        mMyLocation = (ImageView) findViewById(R.id.MyLocation);
        mBtnSearch = (ImageView) findViewById(R.id.BtnSearch);
        mSearchButton = (ImageView) findViewById(R.id.SearchButton);

        // Google API 2
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        mSearchLayout = (RelativeLayout) findViewById(R.id.SearchLayout);
        mMapSearch = (AutoCompleteTextView) findViewById(R.id.MapSearch);

        // Google API Setting
        mMapSearch.setOnItemClickListener(mAutocompleteClickListener);
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);
        mMapSearch.setAdapter(mAdapter);

        // Add Event
        mZoomIn.setOnClickListener(clickListener);
        mZoomOut.setOnClickListener(clickListener);
        mMyLocation.setOnClickListener(clickListener);
        mBtnSearch.setOnClickListener(clickListener);
        mSearchButton.setOnClickListener(clickListener);

        if (mGoogleMap != null) {
            mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // Each long press zooms in by half a level, for example 15 to 15.5.
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom + 0.5f));
                }
            });

            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Acts only while the list panel is open. It closes the panel and any open
                    // search box, clears the marker-tap flag, reloads, and gives the map back the
                    // full screen height.
                    if (mSlideLayout.getVisibility() == View.VISIBLE) {
                        mMyLocation.setPadding(0, 0, 0, 0);
                        mSlideLayout.setVisibility(View.GONE);
                        if (mSearchLayout.getVisibility() == View.VISIBLE) {
                            mSearchLayout.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(mMapSearch.getWindowToken(), 0);
                            mBtnSearch.setVisibility(View.VISIBLE);
                        }
                        mMarkerClickEvent = false;
                        // The reload is needed here because camera moves were not reloading while
                        // the panel was open.
                        new getFeedList().execute();
                        findViewById(R.id.Mapview).getLayoutParams().height = mDisplayHeight ;
                    }
                }
            });

            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Any camera movement, including the animated ones started in onCreate, closes
                    // the search box and the floating menu.
                    if (mSearchLayout.getVisibility() == View.VISIBLE) {
                        // Close Keyboard, Hide Search Layout, Show Button
                        mSearchLayout.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(mMapSearch.getWindowToken(), 0);
                        mBtnSearch.setVisibility(View.VISIBLE);
                    }

                    // Close Main Menu
                    if (mMainMenu.isOpened()) {
                        mMainMenu.toggle(true);
                        mMainMenu.getMenuIconView().setImageResource(R.drawable.ic_map_option_white);
                    }

                    // Corners are refreshed on every change, so the next request covers what is on
                    // screen now, even when no reload starts here.
                    LatLng northeastLatLng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
                    LatLng southwestLatLng = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

                    mNorthEastLat = northeastLatLng.latitude;
                    mNorthEastLng = northeastLatLng.longitude;
                    mSouthWestLat = southwestLatLng.latitude;
                    mSouthWestLng = southwestLatLng.longitude;

                    LatLng point = cameraPosition.target;
                    MapOfCenterLat = point.latitude;
                    MapOfCenterLon = point.longitude;

                    // The new center is saved to the session as text on every camera change.
                    session.setLastLocationLat(Double.toString(MapOfCenterLat));
                    session.setLastLocationLon(Double.toString(MapOfCenterLon));

                    mZOOM_LEVEL = mGoogleMap.getCameraPosition().zoom;

                    // Reloads only when the panel is closed and the move did not come from a
                    // marker tap. execute() queues each task on AsyncTask's serial executor, so a
                    // burst of camera changes runs one request after another.
                    if (!mMarkerClickEvent && mSlideLayout.getVisibility() == View.GONE) {
                        new getFeedList().execute();
                    }
                }
            });
        }

        // create class object
        gps = new GpsInfo(Vidimap_Map.this);

        // Read once here; later loads and the my-location button reuse these values without asking
        // GpsInfo again.
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();

        // Zero is taken to mean no reading. A position where either coordinate is exactly 0 falls
        // back to the default place.
        if ((Userlatitude != 0.0f && Userlongitude != 0.0f)) {
            MapOfCenterLat = Userlatitude;
            MapOfCenterLon = Userlongitude;
            UserLocation = new LatLng(Userlatitude, Userlongitude);
        } else {
            // Fall back to the default location
            MapOfCenterLat = Double.parseDouble(getResources().getString(R.string.default_lat));
            MapOfCenterLon = Double.parseDouble(getResources().getString(R.string.default_lon));
            UserLocation = new LatLng(MapOfCenterLat, MapOfCenterLon);
        }

        if (mGoogleMap != null) {
            // Display Provider Location
            Marker MyLocation = mGoogleMap.addMarker(new MarkerOptions().position(UserLocation));
            MyLocation.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));
            // Jumps to the location at zoom 15, then animates the zoom over 1000 ms. The resulting
            // camera changes are what trigger the first feed load.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UserLocation, mZOOM_LEVEL));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mZOOM_LEVEL), 1000, null);

            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        }

        // Center the map on the location passed in by the caller
        Intent getIntent = getIntent();
        // A caller can open the map at given coordinates with "Lat" and "Lon" string extras. A
        // non-empty Lat switches on this path.
        if (getIntent.getExtras() != null && getIntent.getStringExtra("Lat") != null
                && !getIntent.getStringExtra("Lat").equals("")) {
            // Marks the screen as opened by another screen, which changes what back does.
            mMainRef = true;

            MapOfCenterLat = Double.parseDouble(getIntent.getStringExtra("Lat"));
            MapOfCenterLon = Double.parseDouble(getIntent.getStringExtra("Lon"));

            // Zoom 18 is closer than the default 15. This camera move replaces the one made for
            // the user location above.
            if (mGoogleMap != null) mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapOfCenterLat, MapOfCenterLon), 18));
        }

        // mMainMenu must be set here before the first camera-change callback runs, because that
        // callback reads it.
        mMainMenu = (FloatingActionMenu) findViewById(R.id.menu1);
        mMainMenu.setIconAnimated(false);

        mMainMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainMenu.isOpened()) {
                    mMainMenu.toggle(true);
                    mMainMenu.getMenuIconView().setImageResource(R.drawable.ic_map_option_white);
                } else {
                    // A closed menu gets the black icon before the toggle below opens it.
                    mMainMenu.getMenuIconView().setImageResource(R.drawable.ic_map_option_black);
                }
                mMainMenu.toggle(true);
            }
        });

        // Staggers showMenuButton calls: the first at 400 ms, the next at 550 ms, and 150 ms later
        // for each further menu.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        mMainMenu.setClosedOnTouchOutside(true);

        // Following(F), All(A), Interest(I)
        mFollowing = (FloatingActionButton) findViewById(R.id.Following);
        mAll = (FloatingActionButton) findViewById(R.id.All);
        mInterest = (FloatingActionButton) findViewById(R.id.Interest);

        // Set Event
        mFollowing.setOnClickListener(clickListener);
        mAll.setOnClickListener(clickListener);
        mInterest.setOnClickListener(clickListener);

        // Bottom Bar Setup
        setupBottomBar();

        setupWheelMenu();
    }

    /**
     * Required by SensorEventListener; accuracy changes are not used.
     */
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }

    /**
     * Samples at most once per 100 ms. speed is the change in x+y+z divided by the elapsed
     * milliseconds, times 10000. A change of 25 over 110 ms gives about 2272, above 2000, so it
     * counts as a shake and reloads; a change of 22 over 110 ms gives 2000 and does not.
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            long gapOfTime = (currentTime - lastTime);
            if (gapOfTime > 100) {
                lastTime = currentTime;
                x = event.values[SensorManager.DATA_X];
                y = event.values[SensorManager.DATA_Y];
                z = event.values[SensorManager.DATA_Z];

                speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gapOfTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    // Every sample above the threshold starts its own reload, so a long shake can
                    // queue several requests.
                    UserShake = true;
                    new getFeedList().execute();
                } else {
                    UserShake = false;
                }
                // Stored for the next comparison only when the sample passed the time gate, so the
                // change is always measured between accepted samples.
                lastX = event.values[DATA_X];
                lastY = event.values[DATA_Y];
                lastZ = event.values[DATA_Z];
            }
        }
    }

    /**
     * Called through enableAutoManage when the Places client cannot connect; it logs the error
     * code and shows it in a short toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        Toast.makeText(this,
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
    }

    // Runtime permission result
    public void onRequestPermissionsResult(int requestCode, String perm[], int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                    Intent i = new Intent(this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied" + "\n" +perm.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2000: {
                // The camera opens only when camera, audio and storage-read were all granted
                boolean granted = grantResults.length > 0;
                // Folds every result into one flag: [granted, denied, granted] gives false. An
                // empty array, as when the request is interrupted, stays false through the initial
                // check.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Intent i = new Intent(this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied" + "\n" +perm.toString(), Toast.LENGTH_LONG).show();
                }

                break;
            }
            default:   AlertUtil.messageAlert(Vidimap_Map.this, "", "Can not use this function.");
        }
    }

    /**
     * Each bottom button starts another screen on top of this one. Home also toggles the category
     * wheel on a long press.
     */
    private void setupBottomBar() {
        mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Map.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The camera opens directly only when all three permissions are already granted.
                // Otherwise both remaining branches ask for all three under code 2000, and the
                // answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Vidimap_Map.this, android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Map.this, android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Map.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){

                    Intent i = new Intent(Vidimap_Map.this, Vidimap_Camera.class);
                    startActivity(i);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Map.this,
                        android.Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Vidimap_Map.this,
                            new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            2000);
                } else {
                    ActivityCompat.requestPermissions(Vidimap_Map.this,
                            new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            2000);
                }

            }
        });

        mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Map.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });

        mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Map.this, Vidimap_MypageMain.class);
                startActivity(i);
            }
        });

        mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Map.this, Vidimap_Feed.class);
                startActivity(i);
            }
        });
        // Returning true consumes the long press, so the home click listener does not also start
        // the feed screen.
        mBottomHomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mCategoryWheel.getVisibility() == View.VISIBLE) {
                    mCategoryWheel.setVisibility(View.GONE);
                } else {
                    mCategoryWheel.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });
    }

    /**
     * Registers this activity's onItemClick as the wheel's listener; the wheel starts in whatever
     * visibility the layout gives it.
     */
    private void setupWheelMenu() {
        mCategoryWheel = (CircleLayout) findViewById(R.id.CategoryWheel);
        mCategoryWheel.setOnItemClickListener(this);
    }

    /**
     * Handles a tap on one of the ten category items and ignores any other view id.
     */
    @Override
    public void onItemClick(View view) {

        if(view instanceof CircleImageView){
            ((CircleImageView)view).getName();
        }

        // The tapped category toggles between selected (black icon, its code) and cleared (white
        // icon, empty code), and the other nine are reset to white. With "C000003" selected,
        // tapping C000003 clears the filter, while tapping C000004 selects C000004 and whitens the
        // trip icon.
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
            case R.id.C000010: {
                if (view.getId() == R.id.C000001) {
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

                if (view.getId() == R.id.C000002) {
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

                if (view.getId() == R.id.C000003) {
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

                if (view.getId() == R.id.C000011) {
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

                if (view.getId() == R.id.C000004) {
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

                if (view.getId() == R.id.C000006) {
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

                if (view.getId() == R.id.C000007) {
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

                if (view.getId() == R.id.C000008) {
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

                if (view.getId() == R.id.C000009) {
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

                if (view.getId() == R.id.C000010) {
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

                Log.d(TAG, "##########_Click : " + mCategoryCode);

                // Reloads so the new CATEGORY value, possibly empty for all, takes effect.
                new getFeedList().execute();

                break;
            }
        }
    }

    /**
     * Renders a view into a bitmap for a marker icon. A raw pixel count used as a measure spec
     * carries the UNSPECIFIED mode, so the view measures to its content. It is then laid out over
     * the screen and drawn into an ARGB_8888 bitmap of its measured size. The context must be an
     * Activity because of the cast.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }


    /**
     * Closes things one at a time in this order: the open menu, then the search box, then the list
     * panel with the map restored to full height. Only when all are closed does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mMainMenu.isOpened()) {
            mMainMenu.toggle(true);
            mMainMenu.getMenuIconView().setImageResource(R.drawable.ic_map_option_white);
        } else {
            if (mSearchLayout.getVisibility() == View.VISIBLE) {
                mSearchLayout.setVisibility(View.GONE);
                mBtnSearch.setVisibility(View.VISIBLE);
            } else {
                if (mSlideLayout.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.Mapview).getLayoutParams().height = mDisplayHeight;
                    mMyLocation.setPadding(0, 0, 0, 0);
                    mSlideLayout.setVisibility(View.GONE);
                    mScrollState = false;
                    mMarkerClickEvent = false;
                } else {
                    // On the home map, the first back press records the time and returns. A second
                    // press within 2000 ms opens an exit dialog. With a first press at 10000 ms, a
                    // press at 11500 ms shows the dialog, and one at 12500 ms starts over.
                    if (!mMainRef) {
                        // Second press within 2 seconds asks to finish the app
                        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                            backKeyPressedTime = System.currentTimeMillis();
                            return;
                        }

                        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(Vidimap_Map.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.app_finish_message);
                            gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK moves the task to the back, finishes this activity and
                                    // ends the whole process; NO only dismisses the dialog.
                                    moveTaskToBack(true);
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                        }
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Both menu icons must be layer-lists for the casts. Each starts with a badge count of "0".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_map_navigation, menu);

        // Get the notifications MenuItem and
        // its LayerDrawable (layer-list)
        MenuItem itemNotice = menu.findItem(R.id.action_notice);
        NoticeIcon = (LayerDrawable) itemNotice.getIcon();

        // Update LayerDrawable's BadgeDrawable
        setBadgeCount(this, NoticeIcon, "0");

        MenuItem itemFriends = menu.findItem(R.id.action_mypage);
        FriendsIcon = (LayerDrawable) itemFriends.getIcon();

        setBadgeCount(this, FriendsIcon, "0");

        return true;
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer, or makes a new one, and puts it back
     * into that layer. mutate() keeps the change from reaching other users of the same icon
     * resource. A null icon ends in the NullPointerException catch, which only prints the trace.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        try {
            BadgeDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);

            if (reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(context);
            }

            badge.setCount(count);
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Listens while the screen is started, at game rate. onStop unregisters, so shakes do not
     * trigger loads in the background.
     */
    @Override
    public void onStart() {
        if (accelerometerSensor != null)
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }


    /**
     * Pairs with activateApp in onResume to mark app activity for the app events logger.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(Vidimap_Map.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(Vidimap_Map.this);
    }

    /**
     * Async task class to get json by making HTTP call
     * */
    // 1. Get Map Feed List
    // 2. Top(LT), Right-Bottom(RB)
    // 3. Set Marker
    // 4. CurrentVisibleItemPosition
    private class getFeedList extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestFeedList();
        }

        /**
         * Returns the response body on HTTP 200, and otherwise a readable error text or the
         * exception's toString. Callers tell success from failure only by whether the text parses
         * as JSON.
         */
        private String requestFeedList() {
            String responseString = null;

            mLTOP = "" + mNorthEastLat + "|" + mNorthEastLng;
            mRBOTTOM = "" + mSouthWestLat + "|" + mSouthWestLng;

            // The endpoint URL comes from string resources.
            String Url = getResources().getString(R.string.vidimap_map_list);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // Multipart body whose progress callback ignores the byte counts it receives.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });

                // Every part is UTF-8 text. Shake is sent as "true" or "false", ZOOM_LEVEL for
                // example as "15.0", and CATEGORY may be empty.
                Charset charset = Charset.forName("UTF-8");
                entity.addPart("UID", new StringBody(sessUserUID, charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));
                entity.addPart("MapCenterLat", new StringBody(Double.toString(MapOfCenterLat), charset));
                entity.addPart("MapCenterLon", new StringBody(Double.toString(MapOfCenterLon), charset));
                entity.addPart("Shake", new StringBody(String.valueOf(UserShake), charset));
                entity.addPart("ZOOM_LEVEL", new StringBody(Float.toString(mZOOM_LEVEL), charset));
                entity.addPart("LAT", new StringBody(Double.toString(Userlatitude), charset));
                entity.addPart("LON", new StringBody(Double.toString(Userlongitude), charset));
                entity.addPart("LTOP", new StringBody(mLTOP, charset));
                entity.addPart("RBOTTOM", new StringBody(mRBOTTOM, charset));
                entity.addPart("VIEW_TYPE", new StringBody(mViewType, charset));

                // Get User-Agent
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);

                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Any status other than 200 becomes text such as "Error occurred! Http Status
                // Code: 500", which onPostExecute then fails to parse.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);

                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Convert String to JSON Object
                JSONObject ResponseData = new JSONObject(result);

                // Error texts from requestFeedList are not JSON. Parsing them throws, and the exception
                // is ignored here, so the map and list stay as they were.
                ParseJson(ResponseData);
            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }

        /**
         * Rebuilds everything from one reply. It installs a new list and adapter, sizes the panel,
         * clears the map, then adds markers and items for each row. When the rows are done, or one
         * of the caught exceptions stops the work, it hands the map to the adapter and re-adds the
         * own-location marker.
         */
        private void ParseJson(JSONObject response) {
            try {
                // Set RecyclerView
                mVideoItemRows = new ArrayList<VideoItem>();
                mVideoItemRows.clear();
                mMapAdapter = new MapAdapter(Vidimap_Map.this, mVideoItemRows);
                mRecyclerView.setAdapter(mMapAdapter);

                // Carries the current row from the last scroll into the new adapter.
                mMapAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);

                // The reply must hold a "MapList" array; without it a JSONException ends the load
                // with an empty adapter.
                JSONArray VideoArray = response.getJSONArray("MapList");

                // An empty list hides the panel and gives the map the full height. Otherwise the
                // row height becomes 370 times density, for example 1110 px at density 3.0.
                if (VideoArray.length() == 0) {
                    mSlideLayout.setVisibility(View.GONE);
                    mSetLineHeight = 0;

                    // 레이아웃이 내려갔을때 마커가 자동으로 내려가는 현상
                    mMyLocation.setPadding(0, 0, 0, 0);
                    findViewById(R.id.Mapview).getLayoutParams().height = mDisplayHeight;
                } else {
                    mSetLineHeight = Math.round(mSingleLineHeight * mDensity);
                }

                // 레이아웃이 올라와있을때 마커가 자동으로 올라가는 현상
                if (mSlideLayout.getVisibility() == View.VISIBLE) {
                    mMyLocation.setPadding(0, 0, 0, (int)((mSingleLineHeight - 50) * mDensity));
                }

                ViewGroup.LayoutParams params = mSlideLayout.getLayoutParams();
                // Panel height is the row height plus 50, for example 1110 + 50 = 1160 px; an
                // empty reply leaves 50 on a hidden panel.
                params.height = mSetLineHeight + 50;

                mSlideLayout.setLayoutParams(params);

                // clear() also removes the own-location marker, which is why it is re-added at the
                // end. Clearing mHashMap drops the row numbers of the removed markers.
                if (mGoogleMap != null) {
                    mGoogleMap.clear();
                    mHashMap.clear();
                }

                // looping through All Feed
                for (int i = 0; i < VideoArray.length(); i++) {

                    JSONObject VideoObj = (JSONObject) VideoArray.get(i);
                    VideoItem item = new VideoItem();

                    // Set Marker: both markers of this row map to its row number
                    final String RowNumber = String.valueOf(i + 1);
                    // Captures this load's list so the picture callback can tell whether a newer
                    // load has replaced it.
                    final ArrayList<VideoItem> Rows = mVideoItemRows;
                    try {
                        // Set Googole Map Custom Marker
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View GoogleMapCustomMarker = inflater.inflate(R.layout.vidimap_custom_marker, null);

                        ImageView ProfileBG = (ImageView) GoogleMapCustomMarker.findViewById(R.id.ProfileBG);
                        final ImageView ProfilePic = (ImageView) GoogleMapCustomMarker.findViewById(R.id.ProfilePic);
                        ImageView CategoryePic = (ImageView) GoogleMapCustomMarker.findViewById(R.id.CategoryePic);
                        ImageView view = (ImageView) GoogleMapCustomMarker.findViewById(R.id.VideoInterest);

                        // All Category : CategoryePic visible
                        if (mCategoryCode == "" && mCategoryCode.equals("")) {
                            CategoryePic.setVisibility(View.VISIBLE);
                        } else {
                            CategoryePic.setVisibility(View.GONE);
                        }

                        // Two-step lookup. CATEGORY_ID names a string resource whose value is an
                        // icon base name, and "_white" is appended. A name of the form
                        // "drawable/x" overrides the "string" type given, so a value "abc"
                        // resolves the drawable "abc_white". An unknown CATEGORY_ID throws
                        // Resources.NotFoundException, which only the outer RuntimeException catch
                        // handles, ending the loop.
                        String CategoryPic = mContext.getResources()
                                .getString(mContext.getResources().getIdentifier(VideoObj.getString("CATEGORY_ID"),
                                        "string",
                                        mContext.getResources().getString(R.string.app_package_name)));

                        String CategoryFeed = "drawable/" + CategoryPic + "_white";
                        int CategoryPicID = mContext.getResources()
                                .getIdentifier(CategoryFeed,
                                        "string",
                                        mContext.getResources().getString(R.string.app_package_name));

                        CategoryePic.setImageResource(CategoryPicID);

                        new Handler();
                        final Uri ProfilePicURI = Uri.parse(VideoObj.getString("PROFILE_IMG"));

                        if (ProfilePicURI == null) {
                            ProfileBG.setImageResource(R.drawable.ic_interest_pin);
                            ProfilePic.setImageResource(0);
                        }

                        // Double.valueOf on non-numeric LAT or LON text throws
                        // NumberFormatException. The inner catch handles it, which skips this
                        // row's markers but not its list item.
                        MapLocation = new LatLng(Double.valueOf(VideoObj.getString("LAT")), Double.valueOf(VideoObj.getString("LON")));

                        // Load the profile picture, then set it and add a marker for it on the UI
                        // thread (the plain marker below draws the same view there)
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bmp = null;
                                try {
                                    // The download runs on a plain thread. Any failure leaves the
                                    // bitmap null, and the marker is still added with an empty
                                    // picture.
                                    URL url = new URL(ProfilePicURI.toString());
                                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final Bitmap Picture = bmp;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A later load has replaced this one's markers
                                        if (Rows != mVideoItemRows) return;
                                        ProfilePic.setImageBitmap(Picture);
                                        try {
                                            // Reads LAT and LON from the row again, so a
                                            // JSONException here is printed and the row keeps only
                                            // the marker added without a picture.
                                            customMarker = mGoogleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.valueOf(VideoObj.getString("LAT")), Double.valueOf(VideoObj.getString("LON"))))
                                                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(mContext, GoogleMapCustomMarker))));
                                            mHashMap.put(customMarker, RowNumber);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }).start();

                        // Added right away from the view before its picture arrives, so the row
                        // shows a marker even if the download is slow or fails.
                        try {
                            customMarker = mGoogleMap.addMarker(new MarkerOptions()
                                    .position(MapLocation)
                                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(mContext, GoogleMapCustomMarker))));
                            mHashMap.put(customMarker, RowNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // One-shot listener: on the next layout pass it builds bounds around
                        // MapLocation and removes itself. The removal method was renamed in API
                        // 16, hence the version check.
                        if (mMapViewFragment.getViewTreeObserver().isAlive()) {
                            mMapViewFragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {

                                    LatLngBounds bounds = new LatLngBounds.Builder()
                                            .include(MapLocation)
                                            .build();
                                    // We check which build version we are using.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mMapViewFragment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        mMapViewFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }

                            });
                        }

                        // Installed again for every row, and each call replaces the last. All
                        // versions read the same shared fields, so the final one behaves like the
                        // others.
                        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {

                                LatLng position = marker.getPosition();

                                // A marker exactly at the device fix (or the default place without
                                // one) is the own-location marker, and tapping it opens no list.
                                if (position.latitude == UserLocation.latitude && position.longitude == UserLocation.longitude) {

                                } else {
                                    // A marker missing from mHashMap falls back to the row count:
                                    // with 5 rows it becomes "5" and scrolls to index 4.
                                    String tappedRow = mHashMap.get(marker);
                                    if (tappedRow == null) {
                                        tappedRow = String.valueOf(VideoArray.length());
                                    } else {
                                        tappedRow = mHashMap.get(marker);
                                    }

                                    if (mSearchLayout.getVisibility() == View.VISIBLE) {
                                        mSearchLayout.setVisibility(View.GONE);
                                        mBtnSearch.setVisibility(View.VISIBLE);
                                    }

                                    //Hide Keyboard
                                    imm.hideSoftInputFromWindow(mMapSearch.getWindowToken(), 0);

                                    // Opens the closed panel at the tapped row. The zero-length
                                    // slide jumps into place, and the map shrinks by the row
                                    // height, for example 2560 − 1110 = 1450 px at density 3.0.
                                    if (mSlideLayout.getVisibility() == View.GONE && mVideoItemRows.size() > 0) {
                                        mMarkerClickEvent = false;
                                        TranslateAnimation slide = new TranslateAnimation(0, 0,
                                                mDisplayHeight, mDisplayHeight - 480);
                                        slide.setDuration(0);
                                        slide.setInterpolator(new AccelerateInterpolator(1));
                                        slide.setFillEnabled(true);
                                        mSlideLayout.startAnimation(slide);

                                        mSlideLayout.setVisibility(View.VISIBLE);

                                        mMyLocation.setPadding(0, 0, 0, Math.round((mSingleLineHeight - 50) * mDensity));
                                        findViewById(R.id.Mapview).getLayoutParams().height = mDisplayHeight - (int)(mSingleLineHeight * mDensity);

                                        // Rows are numbered from 1 in mHashMap, so row "3" scrolls
                                        // to list position 2.
                                        mLayoutManager.scrollToPosition(Integer.valueOf(tappedRow) - 1);
                                        mMapAdapter.setCurrentVisibility(Integer.valueOf(tappedRow) - 1);
                                    } else {
                                        // 지도 클릭 이벤트
                                        mMarkerClickEvent = true;
                                        mLayoutManager.scrollToPosition(Integer.valueOf(tappedRow) - 1);
                                        mMapAdapter.setCurrentVisibility(Integer.valueOf(tappedRow) - 1);
                                    }
                                }
                                return false;
                            }
                        });
                    } catch (RuntimeRemoteException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Set VideoItem To ArrayList (VideoItemRows)
                    item.setIDX(String.valueOf(i));
                    // getString throws JSONException for a missing key, which ends the whole loop;
                    // rows added before it stay in the list.
                    item.setCID(VideoObj.getString("CID"));
                    item.setTITLE(VideoObj.getString("TITLE"));
                    item.setLAT(VideoObj.getString("LAT"));
                    item.setLON(VideoObj.getString("LON"));
                    item.setCOUNTRY(VideoObj.getString("COUNTRY"));
                    item.setCITY(VideoObj.getString("CITY"));
                    item.setLOCATION(VideoObj.getString("LOCATION"));
                    item.setVIDEO_URL(VideoObj.getString("VIDEO_URL"));
                    item.setWIDTH(VideoObj.getString("WIDTH"));
                    item.setHEIGHT(VideoObj.getString("HEIGHT"));
                    item.setSNAPSHOT(VideoObj.getString("SNAPSHOT"));
                    item.setDATE(VideoObj.getString("DATE"));
                    item.setLIKE(VideoObj.getString("LIKE_CNT"));
                    item.setDISLIKE(VideoObj.getString("DISLIKE"));
                    item.setDISTANCE(VideoObj.getString("DISTANCE"));
                    item.setUID(VideoObj.getString("UID"));
                    item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                    item.setUSER_NAME(VideoObj.getString("USER_NAME"));
                    item.setUSER_ID(VideoObj.getString("USER_ID"));
                    item.setOS(VideoObj.getString("OS"));
                    item.setPUSH_ID(VideoObj.getString("PUSH_ID"));
                    item.setCATEGORY_ID(VideoObj.getString("CATEGORY_ID"));
                    item.setCATEGORY_NAME(VideoObj.getString("CATEGORY_NAME"));
                    item.setHASH_TAG(VideoObj.getString("HASH_TAG"));
                    item.setCOMMENT(VideoObj.getString("COMMENT"));
                    item.setSTATUS(VideoObj.getString("STATUS"));
                    // The server's HIFIVE_CNT and HIFIVE_STATUS fill the BEENTHER setters.
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                    item.setPLAY_CNT(VideoObj.getString("PLAY_CNT"));
                    item.setPRIVACY(VideoObj.getString("PRIVACY"));

                    // Each item records the category and map center that were current when it was
                    // parsed.
                    item.setCURRENT_CAT(mCategoryCode);
                    item.setMAP_OF_CENTER_LAT(Double.toString(MapOfCenterLat));
                    item.setMAP_OF_CENTER_LON(Double.toString(MapOfCenterLon));

                    // Add Values
                    mVideoItemRows.add(item);
                }

                // The adapter wraps this same list object, so one notify after the loop shows
                // every added row.
                mMapAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InflateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {

            }

            // Runs after any caught exception too, so the adapter always gets the map and the
            // own-location marker is always restored.
            mMapAdapter.setMap(mGoogleMap);

            // Re-add the user's own location marker (without a fix, at the default place that onCreate set)
            if (Userlatitude != 0.0f && Userlongitude != 0.0f) UserLocation = new LatLng(Userlatitude, Userlongitude);

            // Re-added as draggable. It sits at UserLocation, which the marker tap check uses to
            // ignore it.
            Marker myLocationMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(UserLocation)
                    .draggable(true));
            myLocationMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation));
        }
    }

    /**
     * PlaceAutocompleteAdapter to process place autocomplete results.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i(TAG, "Autocomplete item selected: " + primaryText);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
              details about the place.
             */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i(TAG, "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that moves the map to the first
     * place result.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            mSearchLayout.setVisibility(View.GONE);
            mMapSearch.setText("");
            mBtnSearch.setVisibility(View.VISIBLE);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), mGoogleMap.getCameraPosition().zoom));

            //Hide Keyboard
            imm.hideSoftInputFromWindow(mMapSearch.getWindowToken(), 0);

            Log.i(TAG, "Place details received: " + place.getName());

            places.release();
        }
    };

    /**
     * Shared click handler for the zoom, location, search and view-type buttons and for category
     * ids. Every camera change it makes also runs onCameraChange.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ZoomIn:
                    // Animates one zoom level in or out, for example 15 to 16; the camera change
                    // then may reload the feed.
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom + 1));
                    break;
                case R.id.ZoomOut:
                    mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom - 1));
                    break;
                case R.id.MyLocation:
                    // Without a fix UserLocation keeps the default place that onCreate set
                    if (Userlatitude != 0.0f && Userlongitude != 0.0f) UserLocation = new LatLng(Userlatitude, Userlongitude);
                    // Recenters on the device fix, or the default place, at the current zoom.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UserLocation, mGoogleMap.getCameraPosition().zoom));

                    break;

                // Following(F), All(A), Interest(I)
                case R.id.Interest: {
                    // Selects the interest view: only its icon turns black, and the next request
                    // sends VIEW_TYPE "I".
                    mViewType = "I";

                    mAll.setImageResource(R.drawable.ic_map_all_white);
                    mFollowing.setImageResource(R.drawable.ic_map_follow_white);
                    mInterest.setImageResource(R.drawable.ic_map_interest_black);

                    new getFeedList().execute();

                    break;
                }

                // Closes the search box and keyboard and shows the search toggle button again.
                case R.id.SearchButton:
                    mSearchLayout.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(mMapSearch.getWindowToken(), 0);
                    mBtnSearch.setVisibility(View.VISIBLE);

                    break;

                case R.id.C000001:
                case R.id.C000002:
                case R.id.C000003:
                case R.id.C000011:
                case R.id.C000004:
                case R.id.C000006:
                case R.id.C000007:
                case R.id.C000008:
                case R.id.C000009:
                case R.id.C000010: {
                    // Same toggle as onItemClick: the tapped category switches on or off and the
                    // others turn white, then the feed reloads with the new CATEGORY.
                    if (v.getId() == R.id.C000001) {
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

                    if (v.getId() == R.id.C000002) {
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

                    if (v.getId() == R.id.C000003) {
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

                    if (v.getId() == R.id.C000011) {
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

                    if (v.getId() == R.id.C000004) {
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

                    if (v.getId() == R.id.C000006) {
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

                    if (v.getId() == R.id.C000007) {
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

                    if (v.getId() == R.id.C000008) {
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

                    if (v.getId() == R.id.C000009) {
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

                    if (v.getId() == R.id.C000010) {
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

                    Log.d(TAG, "##########_Click : " + mCategoryCode);

                    new getFeedList().execute();

                    break;
                }

                case R.id.BtnSearch:
                    // Closes an open list panel first, restoring the full map height, so the
                    // search box and panel are not open together.
                    if (mSlideLayout.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.Mapview).getLayoutParams().height = mDisplayHeight;
                        mMyLocation.setPadding(0, 0, 0, 0);
                        mSlideLayout.setVisibility(View.GONE);
                        mScrollState = false;
                        mMarkerClickEvent = false;
                    }

                    mSearchLayout.setVisibility(View.VISIBLE);
                    mBtnSearch.setVisibility(View.GONE);

                    mMapSearch.hasFocus();

                    //Show Keyboard
                    imm.showSoftInput(mMapSearch, 0);

                    break;

                // Following(F), All(A), Interest(I)
                case R.id.All: {
                    // Selects all posts: only the all icon turns black, and the next request sends
                    // VIEW_TYPE "A".
                    mViewType = "A";

                    mAll.setImageResource(R.drawable.ic_map_all_black);
                    mFollowing.setImageResource(R.drawable.ic_map_follow_white);
                    mInterest.setImageResource(R.drawable.ic_map_interest_white);

                    new getFeedList().execute();

                    break;
                }

                case R.id.Following: {
                    // Selects followed users: only the follow icon turns black, and the next
                    // request sends VIEW_TYPE "F".
                    mViewType = "F";

                    mAll.setImageResource(R.drawable.ic_map_all_white);
                    mFollowing.setImageResource(R.drawable.ic_map_follow_black);
                    mInterest.setImageResource(R.drawable.ic_map_interest_white);

                    new getFeedList().execute();

                    break;
                }
            }
        }
    };
}
