/*
 * Shows the feed entry for one content ID passed in the launching intent, plus navigation to the
 * app's other screens. onCreate sends an analytics screen view and event, takes the GPS position
 * (falling back to resource defaults), reads the session UID and attaches a FeedAdapter to the
 * RecyclerView over the shared VideoItemRows list. It then runs getFeedList, which posts CID, UID,
 * LAT and LON as multipart form data on a background thread and returns the response text. Back on
 * the UI thread, ParseJson turns the "FeedRead" array into VideoItem rows, appends them to that
 * list and notifies the adapter. The camera button needs camera, audio and storage permission; if
 * any is missing it requests all three under code 2000, and onRequestPermissionsResult opens the
 * camera once every one is granted.
 */
package earth.odi.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.adapter.FeedAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Also receives navigation-drawer clicks through onNavigationItemSelected.
 */
public class Vidimap_Feed_Read extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    String TAG = getClass().getSimpleName();

    // 맵 중심 좌표
    private double MapOfCenterLat;
    private double MapOfCenterLon;

    String sessStatus; // 세션 회원상태 저장
    String sessProfileIMG; // 세션 프로필 이미지 URL 저장
    String sessLat; //세션 위도 저장
    String sessLon; // 세션 경도 저장
    String sessUserEmail; //세션 이메일 저장
    String sessUserName; // 세션 이름 저장
    String sessUserID; // 세션 아이디 저장
    String sessUserUID; // 세션 UID 저장

    // Context
    private Context mContext;

    // GPS 정보
    private GpsInfo gps;

    // 사용자 위치
    private double Userlatitude;
    private double Userlongitude;

    // 세션관리
    private SessionManager session;

    /**
     * onCreate replaces this list with a new one just before building the adapter, and that same
     * instance is given to FeedAdapter. ParseJson adds to it, so the adapter and the parser must
     * keep sharing this one reference.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<>();
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set back to false after each parse; no code in this class sets it to true.
     */
    private boolean isLoading = false;
    private final int THREAD_SHOT=1;

    private final int FEED_LIST_ROWS=20; // 가져오는 갯수
    private int FEED_START = 0; // 시작 스타트

    // 뷰 ID
    private FloatingActionButton mTakeVideo;
    private FloatingActionButton mFromGallery;

    // 피드 목록
    private RecyclerView mRecyclerView;
    private FeedAdapter mFeedAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout; // 스와이프 새로고침

    /**
     * Filled from the intent extra "CID" in onCreate and sent as the CID form part, so it must be
     * set before getFeedList runs.
     */
    private String mCID;
    private String mUID;
    private TabLayout mBottomButton;

    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();

    // 탑 / 하단바
    Toolbar mToolBar;
    TextView mToolbarTitle;
    ImageView mGoBack;
    ImageButton mBottomHomeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed_read);

        // 툴바 설정 시작 //////////////////////////////////////////////////////////////////////////////////////////////////
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        //Screen Name
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //Event
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Feed Read")
                .build());
        /** 구글 애널리틱스 광고 식별자 수집 활성화 */
        mTracker.enableAdvertisingIdCollection(true);

        // Context 설정
        mContext = Vidimap_Feed_Read.this;

        // GPS 초기화
        gps = new GpsInfo(Vidimap_Feed_Read.this);

        // 위도 경도 설정
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();

        //위도 경도가 제대로 설정되지 않을경우 GPS 위치 수동 강제 조정.
        if (Userlatitude == 0 || Userlongitude == 0) {
            // Reached when either coordinate is exactly 0, which is taken as no fix. Both are
            // replaced together, so a real position on the equator or prime meridian also gets the
            // defaults; parseDouble throws NumberFormatException if the resource strings are not
            // numbers.
            Userlatitude = Double.parseDouble(this.getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(this.getResources().getString(R.string.default_lon));
        }

        Log.d(TAG, "UserLAT : " + Userlatitude);
        Log.d(TAG, "UserLON : " + Userlongitude);

        //세션 매니저
        session = new SessionManager(getApplicationContext());

        // 현재 로그인 상태가 로그인 중인지 확인
        session.checkLogin();

        // 세션 유저 정보 호출
        HashMap<String, String> user = session.getUserDetails();

        // Sent as the UID form part in requestFeed; null if the session map has no "uid" entry.
        sessUserUID = user.get("uid"); // UID

        mCID = this.getIntent().getStringExtra("CID");

        /**
        * 클릭 리스너
        * */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toolbar_title has no break, so it falls through to GoBack and both clicks go
                // back.
                switch (v.getId()) {
                    // 제목 클릭 했을때
                    case R.id.toolbar_title:
                    // 뒤로 가기 클릭
                    case R.id.GoBack:
                        onBackPressed();
                        break;
                }
            }
        };

        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(clickListener);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);

        // 툴바 설정 끝 //////////////////////////////////////////////////////////////////////////////////////////////////

        VideoItemRows = new ArrayList<>();
        // The adapter is attached before getFeedList starts, because its onPostExecute appends to
        // VideoItemRows and calls notifyDataSetChanged on mFeedAdapter.
        mFeedAdapter = new FeedAdapter(Vidimap_Feed_Read.this, VideoItemRows);

        mRecyclerView = (RecyclerView)findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(Vidimap_Feed_Read.this));
        mRecyclerView.setAdapter(mFeedAdapter);

        // Feed list 설정
        new getFeedList().execute();

        // 하단 메뉴바 설정
        setupBottomBar();
    }

    /**
     * 하단 바 설정
     *
     * */
    private void setupBottomBar() {
        // Each bottom button starts its screen on top of this one without calling finish, so Back
        // returns here; the navigation drawer handler, by contrast, finishes this activity.
        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 카메라 권한 체크 시작
                int cameraPermissionCheck = ContextCompat.checkSelfPermission(Vidimap_Feed_Read.this, Manifest.permission.CAMERA);
                // All three must be granted to open the camera directly; if any one is missing,
                // all three are requested again.
                int RecordPermissionCheck = ContextCompat.checkSelfPermission(Vidimap_Feed_Read.this, Manifest.permission.RECORD_AUDIO);
                int StoragePermissionCheck = ContextCompat.checkSelfPermission(Vidimap_Feed_Read.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                // 파일에 접근 권한 허용
                if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                        RecordPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                        StoragePermissionCheck == PackageManager.PERMISSION_GRANTED) {

                    // 카메라 앱으로 이동
                    Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Camera.class);
                    startActivity(i);

                } else {
                    // 권한이 부여되지 않음.
                    // 권한 요청
                    // 이전에 미리 되있는지 체크
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Feed_Read.this, Manifest.permission.CAMERA)) {
                        // Both branches make the same request under code 2000, which
                        // onRequestPermissionsResult handles; no rationale is shown first.
                        ActivityCompat.requestPermissions(Vidimap_Feed_Read.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                                2000);
                    } else {
                        ActivityCompat.requestPermissions(Vidimap_Feed_Read.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                                2000);
                    }
                }
            }
        });

        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });

        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_MypageMain.class);
                startActivity(i);
            }
        });

        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Map.class);
                startActivity(i);
            }
        });
    }


    /**
     * 퍼미션 체크
     * Android 6버전 이상에서는 반드시 사용자에게 물어보는 루틴이 필요하다.
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2000 is the one this class requests, from the camera button. Code 1000 is handled
        // as well, and any other code shows an alert instead of opening the camera.
        switch (requestCode) {
            case 1000:
                // Only grantResults[0] decides this case, so just the first requested permission
                // has to be granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();

                    //권한 획득
                    // 카메라 앱으로 이동
                    Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Camera.class);
                    startActivity(i);

                } else {
                    Toast.makeText(this, "Permission Denied\n" + Arrays.toString(permissions), Toast.LENGTH_LONG).show();
                    //권한 요청 거부 됨.
                }
                break;

            case 2000:
                // The camera opens only when camera, audio and storage access were all granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // 카메라 앱으로 이동
                    Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + Arrays.toString(permissions), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                AlertUtil.messageAlert(Vidimap_Feed_Read.this , "", "Can not use this function.");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_feed_read_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The action bar's home/up item behaves the same as the Back key; every other item is left to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up 액션이 없을때
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer choice starts its screen and calls finish, so this screen leaves the back
        // stack. Other ids fall through, and the method returns true either way.
        if (id == R.id.nav_map_view) {
            // 맵뷰로 이동.
            Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Map.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_feed_view) {
            // 접속 유저의 피드 화면으로 이동.
            Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_Feed.class);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_mypage) {
            // 접속 유저의 마이페이지로 이동.
            Intent i = new Intent(Vidimap_Feed_Read.this, Vidimap_MypageMain.class);
            startActivity(i);
            finish();
        }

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
     * Result type is String: the raw response body or an error message, which onPostExecute tries
     * to read as JSON.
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
            // Runs off the UI thread, so requestFeed only builds the request and returns text;
            // every view and list change waits for onPostExecute.
            return requestFeed();
        }

        @SuppressWarnings("deprecation")
        private String requestFeed() {
            // Never throws for HTTP or I/O failures. A 200 status returns the body, any other
            // status returns a message with the code, and ClientProtocolException or IOException
            // returns the exception's toString.
            String responseString = null;
            String Url = getResources().getString(R.string.vidimap_feed_read);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback is empty, so the upload reports no progress.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(sessUserUID, charset));
                // Coordinates are sent as decimal text via String.valueOf, e.g. 37.5 becomes
                // "37.5".
                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                // User-Agent is built by HeaderInfo from the activity context stored in mContext
                // during onCreate.
                httppost.setHeader("User-Agent", UserAgent);

                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only exactly 200 counts as success; a 404, for example, yields "Error occurred!
                // Http Status Code: 404", which is not JSON.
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
                // Runs on the UI thread. Error strings from requestFeed fail this constructor with
                // JSONException, which is caught with no action, so the list and title stay
                // unchanged.
                JSONObject ResponseData = new JSONObject(result); // JSON 변환
                ParseJson(ResponseData);

            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }
    }

    /**
     * JSON 파일 해석
     */
    private void ParseJson(JSONObject response) {
        // Expects a "FeedRead" array of objects. getString throws JSONException for any missing
        // key, ending the loop at that element: rows already added stay in VideoItemRows but
        // notifyDataSetChanged is skipped.
        try {
            // 각각 리스트 목록을 가져옴.
            JSONArray VideoArray = response.getJSONArray("FeedRead");
            for (int i = 0; i < VideoArray.length(); ++i) {
                // 소 단위의 JSON Object로 쪼갬.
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
                item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                item.setUSER_NAME(VideoObj.getString("USER_NAME"));
                item.setUID(VideoObj.getString("UID"));
                item.setOS(VideoObj.getString("OS"));
                item.setPUSH_ID(VideoObj.getString("PUSH_ID"));
                item.setCATEGORY_ID(VideoObj.getString("CATEGORY_ID"));
                item.setCATEGORY_NAME(VideoObj.getString("CATEGORY_NAME"));
                item.setHASH_TAG(VideoObj.getString("HASH_TAG"));
                item.setCOMMENT(VideoObj.getString("COMMENT"));
                item.setSTATUS(VideoObj.getString("STATUS"));
                item.setUSER_ID(VideoObj.getString("USER_ID"));
                item.setLIKE_CNT(VideoObj.getString("LIKE_CNT"));
                // The server's "HIFIVE_CNT" value fills the item's BEENTHER count; "HIFIVE_STATUS"
                // below fills BEENTHERE_STATUS the same way.
                item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                item.setINTEREST(VideoObj.getString("INTEREST"));
                item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                // Set on every element, so with several rows the title ends as "@" plus the last
                // row's USER_ID.
                mToolbarTitle.setText("@" + VideoObj.getString("USER_ID"));
                item.setDISTANCE(VideoObj.getString("DISTANCE"));
                item.setPRIVACY(VideoObj.getString("PRIVACY"));
                item.setPLAY_CNT(VideoObj.getString("PLAY_CNT"));

                // Rows are appended and the list is never cleared; in this class the task runs
                // only once, from onCreate.
                VideoItemRows.add(item);
            }

            isLoading = false;
            // Tells the adapter that the whole data set changed, after all rows from this response
            // are in the list.
            mFeedAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
