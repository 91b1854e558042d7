/*
 * Shows a server-fed list of video rows and lets the user refresh it, filter it by category,
 * record a video or pick one from the gallery. Starting the screen, pulling to refresh or picking
 * a tab clears VideoItemRows, notifies FeedAdapter and runs getFeedList. That task posts START,
 * LIMIT, UID and CATEGORY as a multipart form on a worker thread, then parses the reply's "Feed"
 * array on the UI thread and appends VideoItem rows to the same shared list the adapter shows. The
 * task reads FEED_START, CategoryCode and sessUserUID from the activity's fields, so those must be
 * set before it is started. Picked videos go through onActivityResult, which checks the file size
 * before opening the preview screen.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lormelio.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.lormelio.videolist.visibility.scroll.RecyclerViewItemPositionGetter;

import earth.odi.service.adapter.FeedAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.BadgeDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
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
 * Besides being the feed screen, it serves as the drawer's item listener, so
 * onNavigationItemSelected below switches between the map, feed and my-page screens.
 */
public class Vidimap_Feed_work extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Holds the class's simple name and serves both as the log tag and as the screen name sent to
     * analytics.
     */
    String TAG = getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private FeedAdapter mFeedAdapter;
    /**
     * The rows FeedAdapter displays. After onCreate hands this list to the adapter, later code
     * only clears it and adds to it, and never assigns a new list.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<>();

    /**
     * Request codes for startActivityForResult, checked in onActivityResult. getFromGallery passes
     * SELECT_MOVIE.
     */
    private final int SELECT_IMAGE = 1;
    private final int SELECT_MOVIE = 2;

    /**
     * Category filter sent as the CATEGORY field. An empty string stands for tab 0, the "all" tab.
     * Other tabs set it from a TAB_n string resource.
     */
    private String CategoryCode = "";

    private TabLayout mCategoryTabLayout;
    private boolean isLoading = false;

    String sessUserID;
    String sessUserName;
    String sessUserEmail;
    String sessLat;
    String sessLon;
    String sessStatus;
    String sessProfileIMG;
    String sessUserUID;

    LayerDrawable NoticeIcon;
    LayerDrawable FriendsIcon;

    private Context mContext;

    private ProgressBar mProgressBar;

    private FloatingActionMenu mMainMenu;
    private FloatingActionButton mFollowing;
    private FloatingActionButton mAll;
    private FloatingActionButton mInterest;

    /**
     * Request code for the camera permission set. The gallery permission uses the literal 2000,
     * and onRequestPermissionsResult tells the two apart by these codes.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1000;

    private String mUID;
    private String mFilePath;

    /**
     * Works out from scroll events which list item is active. It is fed by the scroll listener set
     * up in onCreate.
     */
    private SingleListViewItemActiveCalculator mCalculator;
    private LinearLayoutManager mLayoutManager;
    /**
     * Last state reported by onScrollStateChanged. onScrolled only gets offsets, so it passes this
     * stored state to the calculator.
     */
    private int mScrollState;

    ImageView mAnimationImage;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final int THREAD_SHOT = 1;
    /**
     * Page size sent as LIMIT, with FEED_START as the START offset. For example, START 0 and LIMIT
     * 20 ask the server for 20 rows from offset 0.
     */
    private final int FEED_LIST_ROWS = 20;
    private int FEED_START = 0;

    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();

    int mCurrentVisibleItemPosition = 0;

    private SessionManager session;
    private GoogleApiClient mClient;

    /**
     * Builds the whole screen: toolbar, analytics hits, login check, category tabs, list, scroll
     * tracking, pull-to-refresh and the floating menu. It fetches nothing itself, because onStart
     * runs right after it and starts the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Replaces the up arrow with a map button. Its clicks arrive as android.R.id.home, and
        // onOptionsItemSelected handles them by opening the map screen.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_actionbar_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        // Sends one screen-view hit named after TAG, then one "Action"/"Feed List" event, on each
        // creation of this activity.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Feed List")
                .build());

        mTracker.enableAdvertisingIdCollection(true);

        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        mContext = this;

        // The tab listener is attached after the tabs are added. As a result, the automatic
        // selection of the first tab does not start a fetch while mFeedAdapter is still unset.
        setupTablayout();

        // The uid stored in the session. It is sent as UID with every feed request and is passed
        // to the notice screen.
        sessUserUID = session.getUserDetails().get("uid");

        /*
            Setup list
         */
        VideoItemRows = new ArrayList<VideoItem>();
        mFeedAdapter = new FeedAdapter(this, VideoItemRows);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mFeedAdapter);

        mAnimationImage = (ImageView) findViewById(R.id.AnimationImage);
        mFeedAdapter.setAnimation(mAnimationImage);

        // Add scroll listener.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The position getter is bound to the same layoutManager that the next line installs, so
        // the calculator reads positions from the manager the RecyclerView actually uses.
        mCalculator = new SingleListViewItemActiveCalculator(mFeedAdapter, new RecyclerViewItemPositionGetter(layoutManager, mRecyclerView));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mFeedAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView mRecyclerView, int newState)
            {
                mScrollState = newState;
                // The calculator is told about idle only when the adapter has rows. With an empty
                // list there is no item it could make active.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mFeedAdapter.getItemCount() > 0)
                {
                    mCalculator.onScrollStateIdle();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Forwards every scroll step with the state saved above, for example
                // SCROLL_STATE_DRAGGING during a finger drag.
                mCalculator.onScrolled(mScrollState);
            }
        });

        mFeedAdapter.setRecyclerView(mRecyclerView);

        /*
            Refresh Layout Listener
         */
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Waits 1000 ms, then resets the offset, clears the rows and starts a fetch. The
                // spinner is hidden right after the task is started, not when the rows arrive.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        FEED_START = 0;

                        // The rows must be cleared before the fetch because ParseJson only
                        // appends. Without this, a refresh would show the old rows followed by the
                        // same rows again.
                        VideoItemRows.clear();
                        mFeedAdapter.notifyDataSetChanged();
                        try
                        {
                            new getFeedList().execute();
                        }
                        catch(IndexOutOfBoundsException e)
                        {
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        /*
            Floating Action Menu
         */
        mMainMenu = (FloatingActionMenu) findViewById(R.id.menu1);
        mMainMenu.setOnMenuButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mMainMenu.isOpened())
                {

                }
                mMainMenu.toggle(true);
            }
        });

        // Staggers the menu buttons' show animation: the first at 400 ms, the next at 550 ms, and
        // so on in 150 ms steps.
        int delay = 400;
        for (final FloatingActionMenu menu : menus)
        {
            mUiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }
        mMainMenu.setClosedOnTouchOutside(true);

        mFollowing = (FloatingActionButton) findViewById(R.id.Following);
        mAll = (FloatingActionButton) findViewById(R.id.All);
        mInterest = (FloatingActionButton) findViewById(R.id.Interest);

        // The three buttons share one listener that switches on view id. Only Interest and All
        // have cases there, so a Following click reaches the default branch and does nothing.
        mFollowing.setOnClickListener(clickListener);
        mAll.setOnClickListener(clickListener);
        mInterest.setOnClickListener(clickListener);
    }

    /**
     * Handles the results of the camera and gallery permission requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // CAMERA_PERMISSION_REQUEST is the request code the All button uses for the camera
            // permissions. The camera screen opens only when each real permission asked for was
            // granted; the storage group entry names no permission and is never granted.
            case CAMERA_PERMISSION_REQUEST:
            {
                boolean granted = grantResults.length > 0;
                for (int g = 0; g < grantResults.length; g++)
                    granted &= permissions[g].equals(Manifest.permission_group.STORAGE) || grantResults[g] == PackageManager.PERMISSION_GRANTED;
                if (granted)
                {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                    Intent i = new Intent(Vidimap_Feed_work.this, Vidimap_Camera.class);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }

                break;
            }
            // 2000 is the code the Interest button uses for READ_EXTERNAL_STORAGE. Only one
            // permission is asked for, so only the first result is checked before opening the
            // gallery.
            case 2000:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    getFromGallery();
                }
                else
                {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Any request code other than the two above shows a fixed alert.
            default:
                AlertUtil.messageAlert(this, "", "Can not use this function.");
                break;
        }
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Both menu icons must be LayerDrawables, because the casts below fail otherwise. Both badges
     * start at "0". NoticeIcon is kept so ParseJson can later set the notice count on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.vidimap_feed_navigation, menu);

        MenuItem itemNotice = menu.findItem(R.id.action_notice);
        NoticeIcon = (LayerDrawable) itemNotice.getIcon();
        setBadgeCount(this, NoticeIcon, "0");

        MenuItem itemFriends = menu.findItem(R.id.action_mypage);
        FriendsIcon = (LayerDrawable) itemFriends.getIcon();
        setBadgeCount(this, FriendsIcon, "0");

        return true;
    }

    /**
     * Writes count into the ic_badge layer of icon. It reuses the BadgeDrawable already in that
     * layer when there is one and makes a new one otherwise. mutate() stops the change from
     * reaching other drawables that share this icon's state. The icon must have a layer with id
     * ic_badge for the replacement to take effect.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count)
    {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        if (reuse != null && reuse instanceof BadgeDrawable)
        {
            badge = (BadgeDrawable) reuse;
        }
        else
        {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the category bar, which starts hidden and is shown or hidden by the action_category
     * menu item. It has six tabs in the order all, food, night, trip, fashion and others.
     */
    private void setupTablayout()
    {
        mCategoryTabLayout = (TabLayout) findViewById(R.id.CategoryBtn);
        mCategoryTabLayout.setVisibility(View.GONE);

        mCategoryTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_all));
        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_food));
        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_night));
        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_trip));
        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_fashion));
        mCategoryTabLayout.addTab(mCategoryTabLayout.newTab().setIcon(R.drawable.selector_category_map_others));

        mCategoryTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The tab position is turned into a resource name. For example, position 3 gives
                // "TAB_3", which is looked up as a string in the package named by
                // app_package_name. Resources TAB_1 to TAB_5 must exist there, or the lookup
                // fails.
                String TabPosition = String.valueOf(tab.getPosition());
                String SelectCategory = "TAB_" + TabPosition;

                if (!"0".equals(TabPosition))
                {
                    CategoryCode = getResources().getString(getResources().getIdentifier(SelectCategory, "string", getResources().getString(R.string.app_package_name)));
                }
                else
                {
                    CategoryCode = "";
                }

                // Selecting a tab replaces the list with the new category's rows, clearing first
                // because ParseJson appends.
                VideoItemRows.clear();
                mFeedAdapter.notifyDataSetChanged();
                new getFeedList().execute();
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
     * Each item opens another screen, except category, which only toggles the tab bar. Home also
     * finishes this activity, so back does not return here. Search is opened with a query of four
     * spaces. Ids this switch does not handle go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        boolean result = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent i = new Intent(this, Vidimap_Map.class);
                startActivity(i);
                finish();
                break;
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
                noticeIntent.putExtra("UID", sessUserUID);
                startActivity(noticeIntent);
                break;
            case R.id.action_category:
                if (mCategoryTabLayout.getVisibility() == View.VISIBLE)
                {
                    mCategoryTabLayout.setVisibility(View.GONE);
                }
                else
                {
                    mCategoryTabLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Each of the three drawer items starts its screen and finishes this one. The feed item starts
     * a fresh copy of this same activity. The method returns true for any item, including ids it
     * does not handle.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_map_view) {

            Intent i = new Intent(this, Vidimap_Map.class);
            startActivity(i);
            finish();
        }
        else if (id == R.id.nav_feed_view)
        {
            Intent i = new Intent(this, Vidimap_Feed_work.class);
            startActivity(i);
            finish();
        }
        else if (id == R.id.nav_mypage)
        {
            Intent i = new Intent(this, Vidimap_MypageMain.class);
            startActivity(i);
            finish();
        }

        return true;
    }

    /**
     * Shared click handler for the floating buttons, chosen by view id. Interest closes the menu
     * if it is open, then opens the gallery directly when storage read permission is held, or asks
     * for it under code 2000. The result of that request comes back in onRequestPermissionsResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.Interest:
                    if (mMainMenu.isOpened())
                    {
                        mMainMenu.toggle(true);
                    }

                    if (ContextCompat.checkSelfPermission(Vidimap_Feed_work.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Feed_work.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(Vidimap_Feed_work.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                        } else {
                            ActivityCompat.requestPermissions(Vidimap_Feed_work.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                        }
                    }
                    else
                    {
                        getFromGallery();
                    }

                    break;

                case R.id.All:
                    // When the permission is granted, the camera opens straight away. Otherwise it
                    // opens later from onRequestPermissionsResult under CAMERA_PERMISSION_REQUEST.
                    if (ContextCompat.checkSelfPermission(Vidimap_Feed_work.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        Log.d(TAG, "Permisson deni..........");

                        if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Feed_work.this, Manifest.permission.CAMERA)) {
                            ActivityCompat.requestPermissions(Vidimap_Feed_work.this, new String[]{Manifest.permission.CAMERA, Manifest.permission_group.STORAGE, Manifest.permission.RECORD_AUDIO}, CAMERA_PERMISSION_REQUEST);
                        } else {
                            ActivityCompat.requestPermissions(Vidimap_Feed_work.this, new String[]{Manifest.permission.CAMERA, Manifest.permission_group.STORAGE, Manifest.permission.RECORD_AUDIO}, CAMERA_PERMISSION_REQUEST);
                        }
                    } else {
                        Intent i = new Intent(Vidimap_Feed_work.this, Vidimap_Camera.class);
                        startActivity(i);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks for any app that returns a video. The pick comes back in onActivityResult under
     * SELECT_MOVIE. If no app can handle the intent, the exception is only printed and nothing
     * opens.
     */
    private void getFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try
        {
            startActivityForResult(intent, SELECT_MOVIE);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the DATA column of the first row that managedQuery returns for uri. Because
     * managedQuery ties the cursor to the activity, it is not closed here. The result can be null
     * when the provider has no file path for the content.
     */
    private String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor;

        cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    /**
     * Same query pattern as getPath, reading DISPLAY_NAME.
     */
    private String getName(Uri uri)
    {

        String[] projection = { MediaStore.Video.Media.DISPLAY_NAME };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same query pattern as getPath, reading the row's _ID as a string.
     */
    private String getUriId(Uri uri)
    {
        String[] projection = { MediaStore.Video.Media._ID };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Does nothing unless the result is RESULT_OK. For a picked video, it resolves the path and
     * checks the size. It then starts the preview screen with the path, the uri as text and
     * isImage set to false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_IMAGE)
            {
                Uri selectedImageUri = intent.getData();
                final String uri_path = getPath(selectedImageUri);
                final String uri_name = getName(selectedImageUri);
                final String uri_id = getUriId(selectedImageUri);

            }
            else if (requestCode == SELECT_MOVIE)
            {
                Uri selectedImageUri = intent.getData();
                final String uri_path = getPath(selectedImageUri);
                mFilePath = getPath(selectedImageUri);
                final String uri_name = getName(selectedImageUri);
                final String uri_id = getUriId(selectedImageUri);

                if (uri_path == null) { // a provider without a file path (documents, cloud): nothing to upload
                    AlertUtil.messageAlert(this, "", "This video has no file to upload.");
                    return;
                }
                File oFile = new File(uri_path);
                // The size limit is applied only when the file exists at that path. If it does
                // not, the check is skipped and the preview still opens.
                if (oFile.exists())
                {
                    // size in bytes
                    long lFileSize = oFile.length();

                    Log.d(TAG, "File Size : " + lFileSize);
                    Log.d(TAG, "Max Size : " + getResources().getString(R.string.max_video_file_size));

                    // max_video_file_size must be a plain integer number of bytes for parseLong.
                    // For example, with a limit of 1000 a 1500-byte file shows the alert and
                    // stops, while a 900-byte file goes on to the preview.
                    if (lFileSize > Long.parseLong(getResources().getString(R.string.max_video_file_size)))
                    {
                        AlertUtil.messageAlert(this, "Check your file size!", getResources().getString(R.string.max_video_file_size_message));
                        return;
                    }
                }

                Intent putIntent = new Intent(getApplicationContext(), Vidimap_Feed_Video_Preview.class);
                putIntent.putExtra("FilePath", uri_path);
                putIntent.putExtra("FileUri", selectedImageUri.toString());
                putIntent.putExtra("isImage", false);
                startActivity(putIntent);
            }
        }
    }

    @Override
    public void onStart()
    {
        // A fetch runs on every start, including returns from other screens, not only on first
        // launch. It replaces the rows, as a refresh does, since ParseJson appends.
        VideoItemRows.clear();
        mFeedAdapter.notifyDataSetChanged();
        new getFeedList().execute();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * doInBackground runs requestFeed on a worker thread. onPostExecute then runs on the UI
     * thread, so rows are appended and the adapter notified on the main thread. The task holds no
     * state of its own, and every caller creates a new instance, since an AsyncTask runs only
     * once.
     */
    private class getFeedList extends AsyncTask<Void, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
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
         * Posts the paging and filter fields and returns the response body. On a non-200 status or
         * an I/O failure, it returns a plain message instead.
         */
        private String requestFeed()
        {
            // The endpoint comes from the vidimap_feed string resource. Each request builds a new
            // DefaultHttpClient.
            String Url = getResources().getString(R.string.vidimap_feed);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            String responseString;
            try
            {
                // The progress callback is left empty, since the form holds only short text
                // fields.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");

                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
                // If the session had no uid, String.valueOf sends the text "null".
                entity.addPart("UID", new StringBody(String.valueOf(sessUserUID), charset));
                entity.addPart("CATEGORY", new StringBody(CategoryCode, charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply yields its body. Any other status returns a message; for
                // example, 500 gives "Error occurred! Http Status Code: 500".
                if (statusCode == 200)
                {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }
                else
                {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            }
            catch (ClientProtocolException e)
            {
                // Protocol and I/O failures come back as the exception's text rather than being
                // thrown, so onPostExecute always receives a string.
                responseString = e.toString();
            }
            catch (IOException e)
            {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // An error message from requestFeed is not JSON, so it ends here in a JSONException
                // and the list stays as it was.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {
            }
            super.onPostExecute(result);
        }

        /**
         * Expects an object with a "Feed" array whose items each carry every key read below as a
         * value getString accepts. A missing key jumps to the catch below, and rows added before
         * it stay in VideoItemRows.
         */
        private void ParseJson(JSONObject response)
        {
            try
            {
                JSONArray VideoArray = response.getJSONArray("Feed");

                for (int i = 0; i < VideoArray.length(); i++)
                {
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
                    // The server keys HIFIVE_CNT and HIFIVE_STATUS fill the fields set by
                    // setBEENTHER_CNT and setBEENTHERE_STATUS.
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                    item.setPRIVACY(VideoObj.getString("PRIVACY"));

                    // The notice badge is taken from the first item's NOTICE_CNT only. An empty
                    // "Feed" array leaves the badge as it was.
                    if (i == 0)
                    {
                        setBadgeCount(mContext, NoticeIcon, VideoObj.getString("NOTICE_CNT"));
                    }
                    VideoItemRows.add(item);
                }

                isLoading = false;

                // One notify after the whole loop redraws the list once for every row added.
                mFeedAdapter.notifyDataSetChanged();

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (IndexOutOfBoundsException e)
            {
            }
        }
    }
}
