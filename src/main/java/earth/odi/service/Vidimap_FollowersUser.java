/*
 * Shows the follower list for the user whose UID arrives in the launching Intent. onCreate reads
 * the session user, wires the toolbar back controls and the bottom bar, then starts
 * getFollowersList. Its background step posts the UIDs as a multipart form to a URL taken from
 * string resources. The response text comes back on the UI thread, is parsed as JSON, and each
 * entry of its FollowingList array becomes a FriendItem shown through FollowersUserListAdapter in
 * a vertical RecyclerView. The bottom camera button requests camera, audio and storage permissions
 * under code 2000, and onRequestPermissionsResult opens the camera screen once all of them are
 * granted.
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

import earth.odi.service.adapter.FollowersUserListAdapter;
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

/***
 * Followers user listing
 */
public class Vidimap_FollowersUser extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Screen name reported to Google Analytics when this screen is created.
     */
    private static final String TAG = Vidimap_MypageMap.class.getSimpleName();
    String UserUID;
    double Userlatitude;
    double Userlongitude;
    MapView mMapView;
    /***
     * Navigation bar elements
     **/
    ImageButton mBottomHomeButton;
    private TabLayout mBottomButton;
    private RecyclerView mRecyclerView;
    private GoogleMap map;
    private Toolbar mToolBar;
    private String mUID;
    private SessionManager session;
    private String sessUserID;
    private String sessUserUID;
    private String sessUserProfileIMG;
    private String sessUserName;
    private String sessUserEmail;
    private String sessStatus;
    private String sessSns;
    private Context mContext;
    private HashMap<Marker, String> mHashMap = new HashMap<Marker, String>();
    /**
     * Rows backing the list adapter; ParseJson swaps in a new list on each response it parses.
     */
    private ArrayList<FriendItem> FriendItemRows = new ArrayList<FriendItem>();
    private FollowersUserListAdapter mFollowersUserListAdapter;
    /**
     * Top page bar
     **/
    ImageView mGoBack;
    TextView mToolbarTitle;
    /**
     * Shared by the toolbar title and the back arrow, so tapping either one behaves like the
     * system Back key.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_title:
                case R.id.GoBack:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Set View layout
         */
        setContentView(R.layout.vidimap_followers_user);
        /**
         * Custom Top Bar
         */
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        mToolBar.setTitle("");
        /**
         * Google Analytics
         **/
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        // A screen-view hit is sent first, then an Action event labelled for this screen.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        /** Send event to Analytics **/
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Followers User")
                .build());
        mTracker.enableAdvertisingIdCollection(true);
        /**
         * Set calling current class
         */
        mContext = Vidimap_FollowersUser.this;
        /** Get Design Support Layout for Following user list */
        mRecyclerView = (RecyclerView) findViewById(R.id.FollowingRecyclerView);
        // A default LinearLayoutManager stacks the follower rows vertically.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        /** Load session user details **/
        session = new SessionManager(this);
        // checkLogin runs before the details are read, so the fields below come from the stored
        // session map; a key missing from that map gives null.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");
        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(clickListener);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(clickListener);
        try {
            // When the UID extra is absent, the NullPointerException is caught and mUID stays
            // null, which requestList then sends as the UID part.
            String getUID = getIntent().getStringExtra("UID");
            if (getUID != null || getUID.equals("")) {
                mUID = getUID;
            }
        } catch (NullPointerException e) {

        }
        // The fetch starts only after mUID and the session fields are set, because requestList
        // reads them on the background thread.
        new getFollowersList().execute();
        setupBottomBar();
    }


    /**
     * Bottom navigation bar
     */
    private void setupBottomBar() {
        ImageButton mBottomDiscovery = (ImageButton) findViewById(R.id.BtnDiscovery);
        mBottomDiscovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowersUser.this, Vidimap_Discovery.class);
                startActivity(i);
            }
        });

        ImageButton mBottomCamera = (ImageButton) findViewById(R.id.BtnCamera);
        mBottomCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CameraPermissionCheck
                if (ContextCompat.checkSelfPermission(Vidimap_FollowersUser.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_FollowersUser.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Vidimap_FollowersUser.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Vidimap_FollowersUser.this, Vidimap_Camera.class);
                    startActivity(i);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(Vidimap_FollowersUser.this,
                        Manifest.permission.CAMERA)) {
                    // Whether or not a rationale should be shown, the same three permissions are
                    // requested under code 2000, and the user's answer arrives in
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Vidimap_FollowersUser.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                } else {
                    ActivityCompat.requestPermissions(Vidimap_FollowersUser.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 2000);
                }
            }
        });


        ImageButton mBottomNotice = (ImageButton) findViewById(R.id.BtnNotice);
        mBottomNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowersUser.this, Vidimap_Notice.class);
                startActivity(i);
            }
        });

        ImageButton mBottomMypage = (ImageButton) findViewById(R.id.BtnMypage);
        // The My page button is drawn in its active state to show which section this screen
        // belongs to.
        mBottomMypage.setImageResource(R.drawable.btn_bottom_mypage_active);
        mBottomMypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowersUser.this, Vidimap_MypageMain.class);
                // With CLEAR_TOP, an existing My page instance in the back stack is brought
                // forward and the screens above it, including this one, are finished.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        ImageButton mBottomHomeButton = (ImageButton) findViewById(R.id.btnHome);
        mBottomHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Vidimap_FollowersUser.this, Vidimap_Map.class);
                startActivity(i);
            }
        });
    }


    /**
     * Request  Permission Result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1000: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(this, Vidimap_Camera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 2000: {
                // This case starts the camera screen only when every permission asked for was
                // granted.
                boolean granted = grantResults.length > 0;
                // With results [granted, denied, granted], granted turns false at the second
                // element and stays false. An empty array starts it false, so a cancelled request
                // also lands in the denial branch.
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    Toast.makeText(this, "Permission Denied\n" + permissions.toString(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent i = new Intent(this, Vidimap_Camera.class);
                startActivity(i);
            }
            break;
            default:
                // Any other request code shows an alert with an empty title instead of opening a
                // screen.
                AlertUtil.messageAlert(this, "", "Can not use this function.");
                break;
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true reports every navigation item as handled without acting on it.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
            // The action bar's home arrow goes back the same way as the toolbar controls.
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

    /***
     * FollowersList async task
     */

    private class getFollowersList extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread. The returned string, whether JSON, a status message or
            // exception text, is handed to onPostExecute on the UI thread.
            return requestList();
        }

        /**
         * Send network
         */

        @SuppressWarnings("deprecation")
        private String requestList() {
            String responseString = null;
            // The endpoint URL is a string resource, so it can change without touching this code.
            String Url = getResources().getString(R.string.vidimap_mypage_followers);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback ignores the byte count, so no upload progress is shown.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                // MultiPart Entry
                // 일반 text type은 addPart 하려면 Charset 타입을 지정해줘야 한다
                Charset charset = Charset.forName("UTF-8");
                // UID is the profile whose followers are listed; CUID carries the session UID and
                // USERID the session ID.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("USERID", new StringBody(sessUserID, charset));

                /** UserAgent info **/
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                // The User-Agent comes from HeaderInfo for this activity's context.
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 yields the response body; any other status becomes a text
                // message that includes the code, for example a 404 gives "Error occurred! Http
                // Status Code: 404".
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);

                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                // Network and protocol failures are returned as the exception's text instead of
                // being thrown, so onPostExecute always receives a string.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            /**
             * Result : Response json data
             */
            try {
                // Error status text and exception text from requestList are not JSON. They throw
                // here and are ignored, so the list keeps whatever it showed before.
                JSONObject ResponseData = new JSONObject(result);
                // ParseJson touches the RecyclerView, which is allowed here because onPostExecute
                // runs on the UI thread.
                ParseJson(ResponseData);
            } catch (JSONException e) {
            }
            super.onPostExecute(result);
        }

        /**
         * Response Data 파싱
         */
        private void ParseJson(JSONObject response) {
            try {
                // Each parse starts from a fresh list and adapter, so rows never pile up across
                // calls. The adapter is attached before the loop, so a missing key leaves it
                // holding the rows added so far, and notifyDataSetChanged is skipped.
                FriendItemRows = new ArrayList<FriendItem>();
                /***
                 * Set Elements
                 */
                mFollowersUserListAdapter = new FollowersUserListAdapter(mContext, FriendItemRows);
                mRecyclerView.setAdapter(mFollowersUserListAdapter);
                // Entries are read from the FollowingList key; if it is absent, getJSONArray
                // throws and the catch at the end of this method handles it.
                JSONArray FriendArray = response.getJSONArray("FollowingList");
                Integer FriendArrayLength = FriendArray.length();
                for (int i = 0; i < FriendArray.length(); i++) {
                    JSONObject FriendObj = (JSONObject) FriendArray.get(i);
                    FriendItem item = new FriendItem();
                    // Each of the five fields is read with getString, which throws if the field is
                    // missing and stops the loop at that entry.
                    item.setUID(FriendObj.getString("UID"));
                    item.setPROFILE_IMG(FriendObj.getString("PROFILE_IMG"));
                    item.setUSER_ID(FriendObj.getString("USER_ID"));
                    item.setINTRODUCE(FriendObj.getString("INTRODUCE"));
                    item.setFOLLOW_STATUS(FriendObj.getString("FOLLOW_STATUS"));
                    // Mark the last row
                    if (FriendArrayLength - 1 == i) {
                        // For three entries, indexes 0 and 1 get IDX "0" and index 2 gets "1"; an
                        // empty array adds no rows and marks none.
                        item.setIDX("1");
                    } else {
                        item.setIDX("0");
                    }
                    FriendItemRows.add(item);
                }
                // The adapter is told to redraw only once every row is in the list it was built
                // with.
                mFollowersUserListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
