/*
 * Shows a two-column grid of video entries for the user whose UID arrives in the fragment
 * arguments, fetched page by page from a server. onCreateView reads the session user and the
 * arguments, sends an analytics screen view, wires up the grid and starts the first getGalleryList
 * task. Scrolling to the last row and pull-to-refresh each start further tasks. Each task sends a
 * multipart POST in the background, built from the shared FEED_START offset, then parses the JSON
 * reply on the UI thread into VideoItem rows appended to VideoItemRows. The scroll and refresh
 * paths set isLoading, each finished task clears it, and the scroll listener only loads while it
 * is false.
 */
package earth.odi.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.adapter.MypageGalleryAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;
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

public class Vidimap_MypageGallery extends Fragment {

    /**
     * Used as the analytics screen name, with an "_Others" suffix when the gallery belongs to
     * someone other than the session user.
     */
    String TAG = getClass().getSimpleName();
    private SessionManager session;
    private GpsInfo gps;
    private MypageGalleryAdapter mMypageGalleryAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by the scroll and refresh paths before a task starts and cleared when a task finishes;
     * only the scroll listener reads it.
     */
    private boolean isLoading = false;
    private final int THREAD_SHOT = 1;
    /**
     * Page size, sent as LIMIT on every request.
     */
    private final int FEED_LIST_ROWS = 20;
    /**
     * Row offset sent as START; scrolling sets it to the number of rows already in the grid, and
     * refresh resets it to 0.
     */
    private int FEED_START = 0;
    /**
     * "1" selects the interest list endpoint, and any other value selects the gallery endpoint;
     * the TYPE argument replaces this default.
     */
    private String mType = "0";
    private String mCategoryCode = "";
    private String sessUserID;
    private String sessUserProfileIMG;
    private String sessUserName;
    private String sessUserEmail;
    private String sessUserUID;
    private String sessStatus;
    private String sessSns;

    /**
     * UID of the user whose gallery is shown, taken from the arguments and compared with the
     * session UID.
     */
    private String mUID;
    private double Userlatitude, Userlongitude;
    private double MapOfCenterLat, MapOfCenterLon;

    /**
     * Fragment needs a public no-argument constructor so the system can recreate it; data comes in
     * through the arguments bundle instead.
     */
    public Vidimap_MypageGallery() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vidimap_mypage_gallery, container, false);
        session = new SessionManager(getContext());
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");

        // When a bundle is present, LAT and LON must be numeric strings, because
        // Double.parseDouble throws on null or non-numeric text. Without a bundle, mUID stays null
        // and both coordinates stay 0.
        Bundle extra = getArguments();
        if(extra != null){
            mUID = extra.getString("UID");
            mType = extra.getString("TYPE");
            Userlatitude = Double.parseDouble(extra.getString("LAT"));
            Userlongitude = Double.parseDouble(extra.getString("LON"));
            mCategoryCode = extra.getString("CATEGORY");
        }

        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // A null mUID never equals the session UID, so that case is logged under the "_Others"
        // screen name.
        if(sessUserUID.equals(mUID)) {
            mTracker.setScreenName(TAG);
        } else {
            mTracker.setScreenName(TAG + "_Others");
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Mypage Gallery")
                .build());
        mTracker.enableAdvertisingIdCollection(true);

        // A fresh list is built each time the view is created, so a recreated view starts empty.
        // Later appends reach the grid only through notifyDataSetChanged.
        VideoItemRows = new ArrayList<VideoItem>();
        mMypageGalleryAdapter = new MypageGalleryAdapter(getActivity(), VideoItemRows);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.setAdapter(mMypageGalleryAdapter);
        // GridLayoutManager is a subclass of LinearLayoutManager, so this cast succeeds and gives
        // access to findLastVisibleItemPosition.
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
                if(!isLoading && (layoutManager.getItemCount()-1) == layoutManager.findLastVisibleItemPosition()){
                    // Example: with 20 rows loaded (positions 0 to 19) and position 19 visible,
                    // FEED_START becomes 20, so the next request asks for rows starting at 20 with
                    // LIMIT 20.
                    FEED_START = layoutManager.getItemCount();
                    isLoading = true;
                    new getGalleryList().execute();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The reload waits 2000 ms; the refresh spinner keeps showing until the task's
                // onPostExecute turns it off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The offset is reset and the rows cleared before fetching, so the
                        // refreshed first page replaces the old rows instead of being appended
                        // after them.
                        FEED_START = 0;
                        VideoItemRows.clear();
                        mMypageGalleryAdapter.notifyDataSetChanged();
                        isLoading = true;
                        new getGalleryList().execute();
                    }
                }, 2000);
            }
        });

        // The first page loads at offset 0 without setting isLoading.
        new getGalleryList().execute();
        return view;
    }

    /**
     * doInBackground runs the network call off the UI thread, and onPostExecute applies the result
     * on it. An AsyncTask instance can run only once, so each load creates a new one.
     */
    private class getGalleryList extends AsyncTask<Void, Integer, String> {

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
            String responseString = null;
            try {
                String Url;
                // The endpoint URL comes from string resources, and mType decides which one.
                if (mType.equals("1")) {
                    Url = getResources().getString(R.string.vidimap_mypage_interest);
                } else {
                    Url = getResources().getString(R.string.vidimap_mypage_gallery);
                }
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url);
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });
                Charset charset = Charset.forName("UTF-8");

                // UID names the gallery owner and CUID the signed-in viewer; START and LIMIT set
                // the page window, and the coordinates and category go along as extra filters.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(getContext());
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // A non-200 status yields a plain-text message rather than JSON, so the parse in
                // onPostExecute throws and no rows are added.
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } catch (RuntimeException r) {
            }

            // If a RuntimeException was caught, responseString is still null here and goes to the
            // null path in onPostExecute.
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // A null result throws NullPointerException here and is dropped along with JSON
            // errors, so a failed request adds no rows; it still ends the load and the spinner.
            try {
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException jsonEx) {
            } catch(NullPointerException ex) {
            }
            // Cleared whatever the outcome, so the next scroll to the last row can start another
            // load.
            isLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

        /**
         * Expects a "MyVideoList" array whose entries each carry every key read below; getString
         * throws JSONException when a key is missing.
         */
        private void ParseJson(JSONObject response) {

            try {

                JSONArray VideoArray = response.getJSONArray("MyVideoList");
                // An empty array adds no rows but still reaches the notify below.
                for(int i = 0; i < VideoArray.length(); i++) {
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
                    item.setDATE(VideoObj.getString("DATE"));
                    item.setLIKE(VideoObj.getString("LIKE"));
                    item.setDISLIKE(VideoObj.getString("DISLIKE"));
                    item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                    item.setUSER_NAME(VideoObj.getString("USER_NAME"));
                    item.setUID(VideoObj.getString("UID"));
                    item.setCATEGORY_ID(VideoObj.getString("CATEGORY_ID"));
                    item.setHASH_TAG(VideoObj.getString("HASH_TAG"));
                    item.setCOMMENT(VideoObj.getString("COMMENT"));
                    item.setSTATUS(VideoObj.getString("STATUS"));
                    // The JSON keys HIFIVE_CNT and HIFIVE_STATUS (next lines) feed setBEENTHER_CNT
                    // and setBEENTHERE_STATUS.
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                    item.setDISTANCE(VideoObj.getString("DISTANCE"));
                    item.setPRIVACY(VideoObj.getString("PRIVACY"));
                    VideoItemRows.add(item);
                }

                // Reached only after the whole array parses; onPostExecute clears the flag again
                // either way.
                isLoading = false;

                mMypageGalleryAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            } catch (JSONException jsonEx) {
                // When the exception comes mid-loop, rows appended before the bad entry stay in
                // VideoItemRows and the notify above is skipped.
                jsonEx.printStackTrace();
            } catch (RuntimeException r) {

            }
        }

    }
}
