/*
 * Shows the signed-in user's notice list. onCreate reads the user from SessionManager, wires the
 * toolbar and bottom navigation, then starts a getNoticeList task. The task posts the stored UID
 * as a multipart form, off the UI thread, to a URL held in string resources. It hands the response
 * text back on the UI thread, where ParseJson turns the NoticeList array into NoticeItem rows for
 * a NoticeListAdapter on the RecyclerView. The camera button first asks for camera, audio and
 * storage permissions under request code 2000, and onRequestPermissionsResult opens the camera
 * once all of them are granted.
 */
package earth.odi.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import earth.odi.service.adapter.NoticeListAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.NoticeItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.HeaderInfo;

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
 * Registers as a NavigationView item listener, but onNavigationItemSelected only returns true, so
 * selecting a navigation item does nothing here.
 */
public class Vidimap_Notice extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the simple class name, which serves both as the analytics screen name in onCreate and
     * as the log tag in ParseJson.
     */
    String TAG = getClass().getSimpleName();

    private Toolbar mToolBar;
    private Context mContext;
    private GoogleMap map;
    MapView mMapView;

    private HashMap<Marker, String> mHashMap = new HashMap<Marker, String>();

    SessionManager session;

    /**
     * Filled once in onCreate from the session map; of these, only sessUserUID leaves onCreate, as
     * the UID form field in requestList.
     */
    String sessUserUID, sessUserName, sessUserEmail, sessUserID, sessProfileIMG, sessStatus, sessLat, sessLon;
    String UserUID;
    double Userlatitude, Userlongitude;

    ImageButton mBottomHomeButton;
    TextView mToolbarTitle;
    private TabLayout mBottomButton;

    private RecyclerView mRecyclerView;
    /**
     * Replaced by a fresh list on every ParseJson call, together with a new adapter bound to it,
     * so rows never pile up across loads.
     */
    private ArrayList<NoticeItem> NoticeItemRows = new ArrayList<NoticeItem>();
    private NoticeListAdapter mNoticeListAdapter;
    /**
     * Set from the UID intent extra in onCreate; it stays null when the activity is started
     * without that extra.
     */
    private String mUID;
    ImageView mGoBack;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_notice_list);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle(""); // << 타이틀명 선언
        setSupportActionBar(mToolBar);

        // The cast assumes the application object is an AnalyticsApplication; any other
        // application class makes it throw ClassCastException. The screen view and the
        // Action/Notice event are sent each time onCreate runs.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Notice").build());
        // Allows adSense to track user's EAID
        mTracker.enableAdvertisingIdCollection(true);

        // session manager
        session = new SessionManager(getApplicationContext());
        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("id");
        sessUserID = user.get("id");
        sessProfileIMG = user.get("profile_img");

        sessLat = user.get(SessionManager.KEY_LAT);
        sessLon = user.get(SessionManager.KEY_LON);

        // Kept so that requestList, running inside the AsyncTask, and ParseJson can pass the
        // activity as a Context to HeaderInfo and to the adapter.
        mContext = this;

        mGoBack = (ImageView) findViewById(R.id.GoBack);
        // clickListener is a field initialiser, so it already exists here even though it is
        // declared further down the class.
        mGoBack.setOnClickListener(clickListener);

        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);

        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.FollowingRecyclerView);
        // The layout manager has to be in place before ParseJson attaches an adapter, because a
        // RecyclerView without one lays out no rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        try {
            String getUID = getIntent().getStringExtra("UID");
            if (getUID != null || getUID.equals("")) {
                mUID = getUID;
            }
        } catch (NullPointerException e) {
            //
        }

        // The list is requested only here, so it loads once per activity instance; onResume and
        // onRestart do not fetch it again.
        new getNoticeList().execute();

        //하단 버튼메뉴
        setupBottomBar();
    }

    // ***공통 소스(하단 메뉴 스크립트 시작 **************************/
    private void setupBottomBar() {
        // 발견 버튼샛팅
        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        // Each bottom button starts its target screen as a new activity on top of this one, with
        // no intent flags, except the notice button below.
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Vidimap_Notice.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        // 카메라버튼 셋팅
        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        // The camera opens directly only when all three permissions are already granted. Otherwise
        // both branches request the same three permissions under code 2000, whether or not a
        // rationale should be shown, and the answer arrives in onRequestPermissionsResult.
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checking camera permissions
                if (ContextCompat.checkSelfPermission(Vidimap_Notice.this, Manifest.permission.CAMERA)
                                            == PackageManager.PERMISSION_GRANTED
                 && ContextCompat.checkSelfPermission(Vidimap_Notice.this, Manifest.permission.RECORD_AUDIO)
                                            == PackageManager.PERMISSION_GRANTED
                 && ContextCompat.checkSelfPermission(Vidimap_Notice.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED ) {
                    // open the camera activity
                    Intent i = new Intent(Vidimap_Notice.this, Vidimap_Camera.class);
                    startActivity(i);
                } else if(ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_Notice.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Vidimap_Notice.this
                                , new String[]{
                                    Manifest.permission.CAMERA
                                    , Manifest.permission.RECORD_AUDIO
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                                    }
                                , 2000);
                } else {
                    ActivityCompat.requestPermissions(Vidimap_Notice.this
                                , new String[]{
                                    Manifest.permission.CAMERA
                                    , Manifest.permission.RECORD_AUDIO
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                                    }
                                , 2000);
                }
            }
        });

        // 알림 버튼 셋팅
        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        // Shows the active icon because this screen is the notice tab.
        mBottomNotice.setImageResource(R.drawable.btn_bottom_notice_active);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reopening this notice activity on top of the stack
                Intent i = new Intent(Vidimap_Notice.this, Vidimap_Notice.class);
                // With FLAG_ACTIVITY_CLEAR_TOP and the default launch mode, the running instance
                // and anything above it are finished and a new instance is created, so onCreate
                // runs again and the list is fetched again.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // 마이페이지 셋팅
        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sending user to view profile activity
                Intent i = new Intent(Vidimap_Notice.this, Vidimap_MypageMain.class);
                startActivity(i);
            }
        });

        // 홈 버튼 셋팅
        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sending user to map activity
                Intent i = new Intent(Vidimap_Notice.this, Vidimap_Map.class);
                startActivity(i);
            }
        });
    }

    /*
     * 퍼미션 결과 처리(마쉬멜로 운영체제) 시작
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Dispatches on the code given to requestPermissions; this class itself only ever issues
        // 2000.
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Vidimap_Notice.this, Vidimap_Camera.class );
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2000: {
                // For example, results {granted, denied, granted} leave granted false, show the
                // toast and return without opening the camera; an empty array starts it false.
                boolean granted = grantResults.length > 0; // camera, audio and storage must each be granted
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) { Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show(); return; }
                // Start the camera activity
                Intent i = new Intent(Vidimap_Notice.this, Vidimap_Camera.class );
                startActivity(i);
                return;
            }
            default :
                // Any other request code shows an alert dialog instead of a toast.
                AlertUtil.messageAlert(Vidimap_Notice.this, "", "Can not use this function.");
                break;
        }
    }
    /*
     * 퍼미션 결과 처리(마쉬멜로 운영체제) 끝
     */

    /**
     * Action when user tap menu icons
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar title and the back arrow both act as the back key.
            switch (v.getId()) {
                case R.id.toolbar_title:
                case R.id.GoBack:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Returning true marks the item as handled, although no action is taken.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only calls super, so back finishes this activity as usual.
        super.onBackPressed();
    }

    /**
     * Creates the app bar menu option
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_notice_navigation, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Action when user taps an item in the app bar menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up item also goes back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Starts the activity */
    @Override
    protected void onStart() {
        // This override and the other lifecycle overrides below only delegate to super and add no
        // behaviour.
        super.onStart();
    }

    /** Restarts activity */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /** Stops the activity */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** Runs after resuming interrupted activity */
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /** Pauses the activity */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /** Resumes the activity */
    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Requests the notice list of the user from the server
     * */
    private class getNoticeList extends AsyncTask<Void, Integer, String> {

        /**
         * No progress is ever published: onProgressUpdate is empty and the entity's transferred
         * callback ignores its byte count.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a background thread, which keeps the blocking HTTP call off the UI thread;
            // the returned string is passed to onPostExecute.
            return requestList();
        }

        private String requestList() {

            String responseString = null;
            // The endpoint URL comes from a string resource, so it can change without touching
            // this code.
            String Url = getResources().getString(R.string.vidimap_notice_list);
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(Url);

            try {

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                //
                            }
                        });

                // The UID part is encoded as UTF-8, and the Accept-Charset header below asks the
                // server to answer in UTF-8 as well.
                Charset charset = Charset.forName("UTF-8");

                // The session UID is the only form field the server receives.
                entity.addPart("UID",new StringBody(sessUserUID, charset));
                HeaderInfo headerInfo = new HeaderInfo();
                // HeaderInfo builds the User-Agent value from the activity context.
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);

                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // Only status 200 returns the body. Any other code, such as 404, returns the text
                // "Error occurred! Http Status Code: 404".
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);

                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Both exception types are turned into their message text rather than thrown, so
                // onPostExecute still receives a string for these failures.
                responseString = e.toString();

            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Error strings from requestList are not JSON. They throw here and are ignored, so
                // no list is shown.
                JSONObject ResponseData = new JSONObject(result);

                // onPostExecute runs on the UI thread, which ParseJson needs because it sets and
                // notifies the RecyclerView adapter.
                ParseJson(ResponseData);

            } catch (JSONException e) {
                //
            }
            super.onPostExecute(result);

        }

    }

    /**
     * Parsing the feed results and get the list
     *
     * @param response
     */
    private void ParseJson(JSONObject response) {

        try {
            // A new list and adapter are attached before any parsing, so the previous rows are
            // cleared even if the JSON then fails to parse.
            NoticeItemRows = new ArrayList<NoticeItem>();
            mNoticeListAdapter = new NoticeListAdapter(mContext, NoticeItemRows);
            mRecyclerView.setAdapter(mNoticeListAdapter);

            // Throws JSONException when NoticeList is missing or is not an array; the catch at the
            // end of the method handles it.
            JSONArray NoticeArray = response.getJSONArray("NoticeList");
            Integer NoticeArrayLength = 0;

            NoticeArrayLength = NoticeArray.length();

            Log.d(TAG, "Response Size : " + NoticeArray.length());

            for (int i = 0; i < NoticeArray.length(); i++) {
                // Each element needs all nine string keys; a missing key throws JSONException,
                // which ends the loop at that element.
                JSONObject VideoObj = (JSONObject) NoticeArray.get(i);
                NoticeItem item = new NoticeItem();

                item.setRID(VideoObj.getString("RID"));
                item.setCID(VideoObj.getString("CID"));
                item.setUID(VideoObj.getString("UID"));
                item.setFUID(VideoObj.getString("FUID"));
                item.setMESSAGE(VideoObj.getString("MESSAGE"));
                item.setDATETIME(VideoObj.getString("DATETIME"));
                item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                item.setTYPE(VideoObj.getString("TYPE"));
                item.setSNAPSHOT(VideoObj.getString("SNAPSHOT"));

                // set idx: "1" marks the last item
                if( (NoticeArrayLength-1) == i ){
                    item.setIDX("1");
                } else {
                    item.setIDX("0");
                }

                NoticeItemRows.add(item);
            }

            // notifying the adapter for data change
            mNoticeListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
