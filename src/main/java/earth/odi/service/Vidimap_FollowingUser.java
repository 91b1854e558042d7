/*
 * Shows the list of accounts a given user follows, fetched from a server endpoint and shown in a
 * RecyclerView. onCreate reads the logged-in user's identifiers from SessionManager and takes the
 * target UID from the "UID" intent extra. It then starts the getFollowingList task, which posts
 * those values as a multipart form off the main thread. onPostExecute parses the reply on the main
 * thread, and ParseJson rebuilds the list and its adapter. A toolbar and bottom bar route to other
 * screens; the camera button checks runtime permissions first, and the outcome of a permission
 * request returns through onRequestPermissionsResult.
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

import earth.odi.service.adapter.FollowingUserListAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.FriendItem;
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

public class Vidimap_FollowingUser extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    ImageView mGoBack;
    TextView mToolbarTitle;
    MapView mMapView;
    ImageButton mBottomHomeButton;
    private static final String TAG = Vidimap_MypageMap.class.getSimpleName();

    private Context mContext;
    private Toolbar mToolBar;
    private TabLayout mBottomButton;
    private GoogleMap map;
    private HashMap<Marker, String> mHashMap = new HashMap<Marker, String>();

    private SessionManager session;
    /**
     * Filled from the session map in onCreate; of these, only sessUserUID and sessUserID are read
     * again, as form parts in requestList.
     */
    private String sessUserUID, sessUserID, sessUserName, sessUserEmail, sessUserProfileIMG, sessStatus, sessSns;
    String UserUID;
    double Userlatitude, Userlongitude;
    private RecyclerView mRecyclerView;
    private FollowingUserListAdapter mFollowingUserListAdapter;
    /**
     * Target UID from the "UID" extra; it stays null when the extra is absent and is sent as the
     * UID form part.
     */
    private String mUID;

    /**
     * Backing list for the adapter; ParseJson replaces it with a new list on each response and
     * builds the adapter around that same new list.
     */
    private ArrayList<FriendItem> FriendItemRows = new ArrayList<FriendItem>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_following_user);

        //Toolbar 관련 설정
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");


        // Reports a screen view tagged with TAG, then an "Action"/"Following User" event, through
        // the application's default tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // 스크린 이름으로 측정을 설정한다.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // 이벤트 작업 가치
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Following User")
                .build());

        mTracker.enableAdvertisingIdCollection(true);

        //로그인 세션체크
        session = new SessionManager(this);
        // The session check runs before the user details below are read.
        session.checkLogin();

        //로그인 세션에서 정보 받아오기
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");

        //Toolbar
        mGoBack = (ImageView) findViewById(R.id.GoBack);
        // The back arrow and the title TextView share clickListener, and both act as the back key.
        mGoBack.setOnClickListener(clickListener);

        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);

        // Must be set before the task below starts, because requestList and ParseJson both read
        // mContext.
        mContext = Vidimap_FollowingUser.this;
        mRecyclerView = (RecyclerView) findViewById(R.id.FollowingRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // mUID is assigned only when the extra exists; otherwise it keeps its field value, which
        // is null on a fresh instance.
        try {
            Intent intent = getIntent();
            String getUID = intent.getStringExtra("UID");
            if (getUID != null) {
                mUID = getUID;
            }

        } catch (NullPointerException e) {

        }

        // Started only after mUID and the session fields are set, because requestList reads them
        // on the background thread.
        new getFollowingList().execute();

        setupBottomBar();
    }

    /**
     * Wires the five bottom buttons, each starting its screen with a new Intent, and draws the
     * Mypage button in its active state.
     */
    private void setupBottomBar() {

        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Discovery.class);
                startActivity(i);

            }
        });

        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Camera opens directly only when camera, audio recording and external-storage
                // read are all granted; otherwise both branches ask for the same three permissions
                // with code 2000, handled in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Vidimap_FollowingUser.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Vidimap_FollowingUser.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Vidimap_FollowingUser.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Camera.class);

                    startActivity(i);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_FollowingUser.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(Vidimap_FollowingUser.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);

                } else {
                    ActivityCompat.requestPermissions(Vidimap_FollowingUser.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                }
            }

        });

        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Notice.class);
                startActivity(i);

            }
        });

        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        mBottomMypage.setImageResource(R.drawable.btn_bottom_mypage_active);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_MypageMain.class);
                // CLEAR_TOP brings back an existing Vidimap_MypageMain in the task and finishes
                // the activities above it, rather than stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Map.class);
                startActivity(i);

            }
        });

    }


    /**
     * Code 2000, the only code requested in this class, starts Vidimap_Camera when every
     * permission asked for was granted. Code 1000 looks only at the first result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Camera.class);

                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 2000: {
                // Starts true only for a non-empty result array, so a cancelled request counts as
                // denied; then every entry must be granted, e.g. [GRANTED, DENIED, GRANTED] ends
                // false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(Vidimap_FollowingUser.this, Vidimap_Camera.class);
                startActivity(i);
            }
            break;
            default:
                // Any other request code shows an alert and opens nothing.
                AlertUtil.messageAlert(this, "", "Can not use this function.");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every navigation item is reported as handled without any action.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vidimap_setting_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
     * Runs requestList on a background thread and passes its response string to onPostExecute on
     * the main thread; onPreExecute and onProgressUpdate add no work.
     */
    private class getFollowingList extends AsyncTask<Void, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return requestList();
        }

        @SuppressWarnings("deprecation")
        private String requestList() {
            // The endpoint URL comes from a string resource.
            String Url = getResources().getString(R.string.vidimap_mypage_following);

            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback is empty, so upload progress is not reported.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                //파라매터용(파라매터정보, 바디데이터(데이터종류, 실제데이터, 타입, 일정한 설정))
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("USERID", new StringBody(sessUserID, charset));


                HeaderInfo headerInfo = new HeaderInfo();
                //유저 에이전트
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                // Asks the server for a UTF-8 reply, matching the charset of the form parts.
                httppost.setHeader("Accept-Charset", "UTF-8");

                // Making server call
                httppost.setEntity(entity);
                // A blocking network call; it is allowed here only because requestList runs inside
                // doInBackground.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 yields the body; any other status, e.g. 404, becomes "Error
                // occurred! Http Status Code: 404", and network exceptions become their toString
                // text.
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
                // The error strings from requestList are not JSON objects, so this throws and the
                // empty catch leaves the screen as it was.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {

            }

            super.onPostExecute(result);

        }

        /**
         * Creates a fresh list and adapter before reading, so each response replaces the earlier
         * rows instead of appending to them.
         */
        private void ParseJson(JSONObject response) {

            try {
                FriendItemRows = new ArrayList<FriendItem>();
                mFollowingUserListAdapter = new FollowingUserListAdapter(mContext, FriendItemRows);
                mRecyclerView.setAdapter(mFollowingUserListAdapter);

                // Throws when "FollowingList" is absent; the catch then leaves the new, empty
                // adapter on screen.
                JSONArray FriendArray = response.getJSONArray("FollowingList");
                Integer FriendArrayLength = FriendArray.length();
                for (int i = 0; i < FriendArray.length(); i++) {
                    JSONObject FriendObj = (JSONObject) FriendArray.get(i);
                    FriendItem item = new FriendItem();

                    item.setUID(FriendObj.getString("UID"));
                    item.setPROFILE_IMG(FriendObj.getString("PROFILE_IMG"));
                    item.setUSER_ID(FriendObj.getString("USER_ID"));
                    item.setINTRODUCE(FriendObj.getString("INTRODUCE"));
                    item.setFOLLOW_STATUS(FriendObj.getString("FOLLOW_STATUS"));
                    // Marks only the last row with IDX "1": for three entries, rows 0 and 1 get
                    // "0" and row 2 gets "1"; an empty array marks nothing.
                    if ((FriendArrayLength - 1) == i) {
                        item.setIDX("1");
                    } else {
                        item.setIDX("0");
                    }
                    FriendItemRows.add(item);
                }
                // Rows are added without per-item notifications, so this one call refreshes the
                // view after the loop.
                mFollowingUserListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

// ----------------------- Click Listener --------------------------------------------------------

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back arrow and the title are handled; other views fall to the default and
            // do nothing.
            switch (v.getId()) {
                case R.id.GoBack:
                case R.id.toolbar_title:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
}
