/*
 * Shows a paged feed of video posts from a server, filtered by the user's position, a distance
 * range and an optional category, and links to other screens from a toolbar, an options menu and a
 * bottom bar. onCreate builds the list, wires the scroll listener, pull-to-refresh, range tabs and
 * category wheel, and starts the first fetch. Each of those controls then resets or advances
 * FEED_START and starts a getFeedList task. The task posts START, LIMIT, UID, CATEGORY, LAT, LON
 * and, when set, RANGE as a multipart form on a worker thread, then parses the Feed array on the
 * UI thread into VideoItemRows, the same list the FeedAdapter shows. The shared isLoading flag is
 * raised before most requests and cleared once a response is parsed; while it is raised, the
 * scroll listener starts no new page.
 */
package earth.odi.service;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import earth.odi.service.adapter.FeedAdapter;
import earth.odi.service.config.Config;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.BadgeDrawable;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;
import com.szugyi.circlemenu.view.CircleImageView;
import com.szugyi.circlemenu.view.CircleLayout;

import java.io.File;
import java.io.IOException;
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
 * Implements CircleLayout.OnItemClickListener so that taps on the category wheel arrive in
 * onItemClick.
 */
public class Vidimap_Feed extends AppCompatActivity implements CircleLayout.OnItemClickListener {

    /**
     * The simple class name, used both as the analytics screen name and as the log tag.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Read once in onCreate; feed requests send the copies kept in Userlatitude and Userlongitude,
     * not fresh readings from this object.
     */
    private GpsInfo gps;
    private FloatingActionMenu mMainMenu;
    private FloatingActionButton mTakeVideo, mFromGallery;
    private SessionManager session;
    private RecyclerView mRecyclerView;
    private FeedAdapter mFeedAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;
    private Context mContext;
    private GoogleApiClient mClient;
    /**
     * Of these, only sessUserUID is filled, from the session's "uid" entry; it is sent as UID with
     * every feed request and passed to the notice screen.
     */
    String sessUserID, sessUserName, sessUserEmail, sessUserUID, sessStatus, sessProfileIMG, sessLat, sessLon;
    /**
     * The list the FeedAdapter displays. Rows are appended or cleared here and the adapter learns
     * of it through notifyDataSetChanged, so this must stay the same instance that onCreate hands
     * to the adapter.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<>();
    private int mScrollState;
    private AudioManager mAudioManager;
    ImageView mAnimationImage;

    /**
     * Request codes for startActivityForResult; getFromGallery uses SELECT_MOVIE and
     * onActivityResult branches on these values.
     */
    private final int SELECT_IMAGE = 1;
    private final int SELECT_MOVIE = 2;
    private String CategoryCode = "";
    private String mUID;
    /**
     * Set by the scroll, refresh, range-tab and category paths before they start a request;
     * cleared once a response has been parsed or has failed to parse as JSON.
     */
    private boolean isLoading = false; // whether a feed request is running
    private final int THREAD_SHOT = 1;
    /**
     * Page size, sent as LIMIT; the scroll listener asks for the next page when the last loaded
     * row comes into view.
     */
    private final int FEED_LIST_ROWS = 20;
    /**
     * Offset sent as START: 0 for a fresh list, otherwise the number of rows already loaded, e.g.
     * 20 after one full page and 40 after two.
     */
    private int FEED_START = 0;
    private TabLayout mCategoryTabLayout;
    private CircleLayout mCategoryWheel;
    private TabLayout mBottomButton;
    ImageButton mBottomHomeButton;
    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();
    /* Toolbar */
    Toolbar mToolbar;
    /**
     * Toolbar views that share clickListener below.
     */
    ImageView mGoBack;
    TextView mToolbarTitle;
    ImageView mTopBtnRange;
    /**
     * Set in onCreateOptionsMenu; ParseJson writes the server's notice count into its badge layer.
     */
    LayerDrawable NoticeIcon;
    LayerDrawable FriendsIcon;
    /**
     * Adapter position of the row treated as current, chosen in onScrollStateChanged when
     * scrolling stops and handed to the adapter.
     */
    int mCurrentVisibleItemPosition = 0;
    private String mFilePath;
    /**
     * Distance value taken from Config.mRange for the selected range tab; while it is 0, no RANGE
     * part is sent.
     */
    int mSelectRange = 0;
    /**
     * Category code chosen on the wheel, or empty when none is selected; sent as CATEGORY. Tapping
     * the selected category a second time empties it again.
     */
    private String mCategoryCode = "";
    /**
     * Built in setupTablayout and shown or hidden by the TopBtnRange icon.
     */
    private TabLayout mTabRangeBtn;

    /**
     * Request code handled in onRequestPermissionsResult; the bottom-bar camera button asks with
     * 2000 instead.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1000;
    /**
     * Coordinates sent as LAT and LON; set once in onCreate from GPS, or from default resources
     * when there is no nonzero fix.
     */
    private double Userlatitude;
    private double Userlongitude;
    private double MapOfCenterLat;
    private double MapOfCenterLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        // [START shared_tracker]
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Each time the activity is created, this sends one screen-view hit and one "Feed List"
        // event.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Feed List")
                .build());
        mTracker.enableAdvertisingIdCollection(true);
        // [END shared_tracker]

        gps = new GpsInfo(this);
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();

        // A coordinate of exactly 0 is treated as no fix; both values are then replaced, parsed
        // from the default_lat and default_lon strings.
        if(Userlatitude == 0 || Userlongitude == 0) {
            Userlatitude = Double.parseDouble(getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(getResources().getString(R.string.default_lon));
        }

		/*  Create a Login Session */
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        mContext = this;
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        // This list replaces the one from the field initializer and is the instance passed to the
        // adapter on the next line; later code only clears and fills it.
        VideoItemRows = new ArrayList<VideoItem>();
        mFeedAdapter = new FeedAdapter(this, VideoItemRows);

        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(clickListener);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);

        mTopBtnRange = (ImageView) findViewById(R.id.TopBtnRange);
        mTopBtnRange.setOnClickListener(clickListener);
		/*  Find view by Id  */
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mFeedAdapter);
        mAnimationImage = (ImageView) findViewById(R.id.AnimationImage);
        mFeedAdapter.setAnimation(mAnimationImage);

        // The same manager set a few lines above, cast back so the listener can ask it for visible
        // positions.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mFeedAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
        // The listener does two jobs: when scrolling stops it picks the current row, and when the
        // last row comes into view it fetches the next page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;

                // Skipped while a page is loading or when the list is empty.
                if(!isLoading) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if(mFeedAdapter.getItemCount() > 0) {
                            int first = layoutManager.findFirstVisibleItemPosition();
                            int last = layoutManager.findLastVisibleItemPosition();
                            // Chooses the current row from the visible range: the top row when
                            // rows 0 and 1 are shown, the middle row when three rows are shown,
                            // and the last visible row otherwise. For example, first 3 and last 5
                            // gives 4, and first 3 and last 4 also gives 4.
                            if (first == 0 && last == 1) {
                                mCurrentVisibleItemPosition = 0;
                            } else if ((last - first) == 2) {
                                mCurrentVisibleItemPosition = last - 1;
                            } else if ((last - first) == 1) {
                                mCurrentVisibleItemPosition = last;
                            } else if (last == first) {
                                mCurrentVisibleItemPosition = last;
                            } else {
                                mCurrentVisibleItemPosition = last;
                            }
                            // notifyDataSetChanged rebinds every row so the adapter can apply the
                            // new current position to each of them.
                            mFeedAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
                            mFeedAdapter.notifyDataSetChanged();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last item is also the last visible one. Example: with 20 rows and
                // row 19 on screen, FEED_START becomes 20 and the request asks for rows from 20
                // with LIMIT 20. isLoading is raised before execute, so later scroll callbacks do
                // nothing during the request.
                if (!isLoading && (layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition())) {
                    FEED_START = layoutManager.getItemCount(); // continue after the items already loaded
                    isLoading = true; // now thread is running.
                    new getFeedList().execute();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second on the UI thread, then empties the list and reloads from offset
                // 0; the task stops the spinner once the response is handled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FEED_START = 0;
                        VideoItemRows.clear();
                        mFeedAdapter.notifyDataSetChanged();
                        isLoading = true; // no paging request while the emptied list awaits page 0
                        try {
                            new getFeedList().execute();
                        }catch(IndexOutOfBoundsException e){

                        }
                    }
                }, 1000);
            }
        });
        // The first page goes out with START 0, an empty category and no RANGE, because
        // mSelectRange is still 0 at this point.
        new getFeedList().execute();
        setupBottomBar();
        setupTablayout();
        setupWheelMenu();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "REQUEST CODE : " + requestCode);
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST: {
                // For this code only the first result decides. The camera opens on a grant; a
                // denial shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Vidimap_Feed.this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // 2000 is the request code used by the camera button in setupBottomBar. The camera
            // opens only when every permission it asked for was granted.
            case 2000: {
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Intent i = new Intent(Vidimap_Feed.this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Any other request code shows an alert instead of opening anything.
            default: {
                AlertUtil.messageAlert(this, "", "Can not use this function.");
                break;
            }
        }
    }

    /**
     * Builds nine range tabs. The selected tab's position indexes Config.mRange, so the tab order
     * here and that array must line up.
     */
    private void setupTablayout() {
        mTabRangeBtn = (TabLayout) findViewById(R.id.TabRangeBtn);
        mTabRangeBtn.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabRangeBtn.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("1Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("3Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("5Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("10Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("30Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("50Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("100Km"));
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("300Km"));
        // Selected at open: the first page is loaded with no RANGE, which is every distance.
        mTabRangeBtn.addTab(mTabRangeBtn.newTab().setText("All"), true);

        // The listener is attached after the "All" tab has been selected, so that initial
        // selection starts no request. Later, each selection empties the list, stores the new
        // range (e.g. the "3Km" tab at position 1 stores Config.mRange[1]) and reloads page 0.
        mTabRangeBtn.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                VideoItemRows.clear();
                mFeedAdapter.notifyDataSetChanged();
                mSelectRange = Config.mRange[tab.getPosition()];
                FEED_START = 0;
                isLoading = true;
                new getFeedList().execute();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again reloads it the same way, so it acts as a refresh.
                onTabSelected(tab);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_feed_navigation, menu);

// Icon
        MenuItem itemNotice = menu.findItem(R.id.action_notice);
        // Both menu icons are cast to LayerDrawable and start with a badge of "0"; only the notice
        // badge is updated later, from feed responses.
        NoticeIcon = (LayerDrawable) itemNotice.getIcon();
// Update LayerDrawable's BadgeDrawable
        setBadgeCount(this, NoticeIcon, "0");

        MenuItem itemFriends = menu.findItem(R.id.action_mypage);
        FriendsIcon = (LayerDrawable) itemFriends.getIcon();
// Update LayerDrawable's BadgeDrawable
        setBadgeCount(this, FriendsIcon, "0");

        return true;
    }

    /**
     * Writes the count into the ic_badge layer of a menu icon. An existing BadgeDrawable in that
     * layer is reused; otherwise a new one replaces the layer. mutate gives this icon its own
     * state, so the badge does not carry over to other drawables loaded from the same resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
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
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                Intent searchIntent = new Intent(this, Vidimap_Search_Result.class);
                searchIntent.putExtra("query", "    ");
                startActivity(searchIntent);
                break;
            case R.id.action_mypage:
                Intent mypageIntent = new Intent(this, Vidimap_MypageMain.class);
                startActivity(mypageIntent);
                break;
            case R.id.action_notice:
                Intent noticeIntent = new Intent(this, Vidimap_Notice.class);
                // The notice screen receives the session uid under "UID"; the bottom-bar notice
                // button opens the same screen without that extra.
                noticeIntent.putExtra("UID", sessUserUID);
                startActivity(noticeIntent);
                break;
            // Toggles the category wheel the same way as the long press on Home.
            case R.id.action_category:
                // This screen's categories are the wheel, shown or hidden as the long press on
                // Home does.
                if (mCategoryWheel.getVisibility() == View.VISIBLE)
                    mCategoryWheel.setVisibility(View.GONE);
                else
                    mCategoryWheel.setVisibility(View.VISIBLE);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Wires the five bottom buttons; four open other screens directly, and the camera button
     * checks permissions first.
     */
    private void setupBottomBar() {

        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The camera opens at once only if camera, audio recording and external-storage
                // read are all granted. Otherwise all three are requested with code 2000, since
                // both branches make the same call whether or not a rationale is due.
                // onRequestPermissionsResult opens the camera only if every one comes back
                // granted.
                if (ContextCompat.checkSelfPermission(Vidimap_Feed.this,
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Feed.this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_Feed.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Vidimap_Feed.this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Feed.this,
                            Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(Vidimap_Feed.this,
                                new String[]{Manifest.permission.CAMERA
                                        , Manifest.permission.RECORD_AUDIO
                                        , Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                2000);
                    } else {
                        ActivityCompat.requestPermissions(Vidimap_Feed.this,
                                new String[]{Manifest.permission.CAMERA
                                        , Manifest.permission.RECORD_AUDIO
                                        , Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                2000);
                    }
                }
            }
        });

        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });

        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed.this, Vidimap_MypageMain.class);
                startActivity(i);
            }
        });

        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed.this, Vidimap_Map.class);
                startActivity(i);
            }
        });

        // Returning true consumes the long press, so the click handler above does not also open
        // the map.
        mBottomHomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // mCategoryWheel is assigned in setupWheelMenu, which runs after setupBottomBar.
                // This still works because no long click can arrive before onCreate returns.
                if(mCategoryWheel.getVisibility() == View.VISIBLE)
                    mCategoryWheel.setVisibility(View.GONE);
                else
                    mCategoryWheel.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    private void setupWheelMenu() {
        // Its item taps come to onItemClick below through this activity.
        mCategoryWheel = (CircleLayout) findViewById(R.id.CategoryWheel);
        mCategoryWheel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        String name = null;

        if (view instanceof CircleImageView) {
            CircleImageView imageView = (CircleImageView) view;
            name = imageView.getName();
        }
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
                if (view.getId() == R.id.C000001) {
                    if (mCategoryCode.equals("C000001")) {
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000001";
                        findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_black);
                    }
                } else
                    findViewById(R.id.C000001).setBackgroundResource(R.drawable.ic_category_food_white);
                if (view.getId() == R.id.C000002) {
                    if (mCategoryCode.equals("C000002")) {
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000002";
                        findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_black);
                    }
                } else
                    findViewById(R.id.C000002).setBackgroundResource(R.drawable.ic_category_nightlife_white);

                if (view.getId() == R.id.C000003) {
                    if (mCategoryCode.equals("C000003")) {
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000003";
                        findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_black);
                    }
                } else
                    findViewById(R.id.C000003).setBackgroundResource(R.drawable.ic_category_trip_white);

                if (view.getId() == R.id.C000011) {
                    if (mCategoryCode.equals("C000011")) {
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000011";
                        findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_black);
                    }
                } else
                    findViewById(R.id.C000011).setBackgroundResource(R.drawable.ic_category_act_white);

                if (view.getId() == R.id.C000004) {
                    if (mCategoryCode.equals("C000004")) {
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000004";
                        findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_black);
                    }
                } else
                    findViewById(R.id.C000004).setBackgroundResource(R.drawable.ic_category_shopping_white);

                if (view.getId() == R.id.C000006) {
                    if (mCategoryCode.equals("C000006")) {
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000006";
                        findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_black);
                    }
                } else
                    findViewById(R.id.C000006).setBackgroundResource(R.drawable.ic_category_cafe_white);

                if (view.getId() == R.id.C000007) {
                    if (mCategoryCode.equals("C000007")) {
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000007";
                        findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_black);
                    }
                } else
                    findViewById(R.id.C000007).setBackgroundResource(R.drawable.ic_category_culture_white);

                if (view.getId() == R.id.C000008) {
                    if (mCategoryCode.equals("C000008")) {
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000008";
                        findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_black);
                    }
                } else
                    findViewById(R.id.C000008).setBackgroundResource(R.drawable.ic_category_accomo_white);

                if (view.getId() == R.id.C000009) {
                    if (mCategoryCode.equals("C000009")) {
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000009";
                        findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_black);
                    }
                } else
                    findViewById(R.id.C000009).setBackgroundResource(R.drawable.ic_category_tradition_white);

                if (view.getId() == R.id.C000010) {
                    if (mCategoryCode.equals("C000010")) {
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);
                        mCategoryCode = "";
                    } else {
                        mCategoryCode = "C000010";
                        findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_black);
                    }
                } else
                    findViewById(R.id.C000010).setBackgroundResource(R.drawable.ic_category_personal_white);

                // The reload is the same for selecting and clearing, so clearing fetches page 0
                // with an empty CATEGORY.
                VideoItemRows.clear();
                mFeedAdapter.notifyDataSetChanged();
                FEED_START = 0;
                isLoading = true;
                new getFeedList().execute();
                break;
        }
    }

    /*
     * fetching all upload VideoItem by making http call
     */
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
            return requestFeed();
        }

        /**
         * Returns the response body on HTTP 200, and otherwise a short message or the exception
         * text. Callers must therefore treat the result as text that may not be JSON.
         */
        private String requestFeed() {
            String responseString = null;

            String Url = getResources().getString(R.string.vidimap_feed);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            try {
                // The progress callback is empty, so upload progress is not tracked.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                // Example for the second page with no filters: START "20", LIMIT "20", UID the
                // session uid, CATEGORY "", and LAT and LON as decimal strings. String.valueOf
                // turns a null uid into the text "null".
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
                entity.addPart("UID", new StringBody(String.valueOf(sessUserUID), charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));

                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));

                // Sent only for a range other than 0, so a 0 entry in Config.mRange results in no
                // RANGE part.
                if(mSelectRange != 0) {
                    entity.addPart("RANGE", new StringBody(String.valueOf(mSelectRange), charset));
                }

                // User-Agent comes from HeaderInfo for this context; Accept-Charset asks for
                // UTF-8, matching the charset of the parts.
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any non-200 status, and any network exception, returns a plain message rather
                // than JSON. onPostExecute then fails to parse it, nothing is added to the list,
                // and the request ends as a page with no rows does.
                if (statusCode == 200)
                    responseString = EntityUtils.toString(r_entity);
                else {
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
                // A response that is not JSON is dropped here without any change to the list; the
                // request is over, so paging can go on and the spinner stops.
                JSONObject ResponseData = new JSONObject(result);
                // On valid JSON, ParseJson itself clears isLoading and stops the spinner.
                ParseJson(ResponseData);
            } catch (JSONException e) {
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
            super.onPostExecute(result);
        }

        /**
         * Every field is read with getString, so one missing key throws and ends the loop. Rows
         * already added from this page stay in the list and are shown.
         */
        private void ParseJson(JSONObject response) {
            try {
                // A missing or non-array "Feed" key lands in the JSONException catch below: no
                // rows are added and loading is cleared. An empty array adds nothing and ends the
                // same way, so the next scroll to the bottom asks again from the same offset.
                JSONArray VideoArray = response.getJSONArray("Feed");

                for (int i = 0; i < VideoArray.length(); i++) {
                    JSONObject VideoObj = (JSONObject) VideoArray.get(i);

                    VideoItem item = new VideoItem();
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
                    // The JSON keys HIFIVE_CNT and HIFIVE_STATUS fill the BEENTHER_CNT and
                    // BEENTHERE_STATUS fields.
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                    item.setPRIVACY(VideoObj.getString("PRIVACY"));
                    item.setDISTANCE(VideoObj.getString("DISTANCE"));
                    item.setPLAY_CNT(VideoObj.getString("PLAY_CNT"));
                    // The notice count is read from the first row of each page, so a page with no
                    // rows leaves the badge unchanged.
                    if(i == 0)
                        setBadgeCount(mContext, NoticeIcon, VideoObj.getString("NOTICE_CNT"));
                    VideoItemRows.add(item);
                }
                // The new rows are shown with one notify after the whole page has been added.
                isLoading = false; // thread finished.
                mFeedAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

            } catch (JSONException e) {
                e.printStackTrace();
                isLoading = false;
                mFeedAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }catch(IndexOutOfBoundsException e){

            }
        }
    }

    /**
     * Shared by the toolbar views: the title and the back arrow both act as back, and the range
     * icon shows or hides the range tabs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_title:
                case R.id.GoBack:
                    onBackPressed();
                    break;
                case R.id.TopBtnRange: {
                    Log.d(TAG, "Position : "+v.getId());
                    if(mTabRangeBtn.getVisibility() == View.VISIBLE)
                        mTabRangeBtn.setVisibility(View.GONE);
                    else
                        mTabRangeBtn.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens a video picker; the choice comes back to onActivityResult under SELECT_MOVIE. With no
     * picker app available, the exception is printed and nothing else happens.
     */
    private void getFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            startActivityForResult(intent, SELECT_MOVIE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This helper and the two below it run an activity-managed query on the picked uri for one
     * column and return that column's value in the first row. getColumnIndexOrThrow throws
     * IllegalArgumentException when the provider lacks the column.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private String getName(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private String getUriId(Uri uri) {
        String[] projection = {MediaStore.MediaColumns._ID};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_IMAGE) {
                Uri uri = intent.getData();
                String Path = getPath(uri);
                String FileName = getName(uri);
                String UriID = getUriId(uri);
            } else if (requestCode == SELECT_MOVIE) {
                Uri uri = intent.getData();
                String Path = getPath(uri);
                mFilePath = getPath(uri);
                String FileName = getName(uri);
                String UriID = getUriId(uri);

                if (Path == null) { // a provider without a file path (documents, cloud): nothing to upload
                    AlertUtil.messageAlert(this, "", "This video has no file to upload.");
                    return;
                }
                // If the file is not on disk, the size check is skipped and the preview still
                // opens. File.length is in bytes, so max_video_file_size is read as a byte count.
                File oFile = new File(Path);
                if (oFile.exists()) {
                    //Get Filesize
                    long lFileSize = oFile.length();
                    if (lFileSize > Long.parseLong(getResources().getString(R.string.max_video_file_size))) {
                        AlertUtil.messageAlert(this,
                                "Check your file size!",
                                getResources().getString(R.string.max_video_file_size_message));
                        return;
                    }
                }

                // The preview screen receives the path, the uri as text and isImage set to false.
                Intent putIntent = new Intent(getApplicationContext(), Vidimap_Feed_Video_Preview.class);
                putIntent.putExtra("FilePath", Path);
                putIntent.putExtra("FileUri", uri.toString());
                putIntent.putExtra("isImage", false);
                startActivity(putIntent);
            }
        }
    }

    /**
     * The lifecycle hooks from here to the end only call the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onStop() {
        super.onStop();
    }
}
