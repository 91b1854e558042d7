/*
 * A fragment that shows a growing list of video items fetched from a server endpoint for one user
 * ID, location and category. onCreateView reads the session user and the fragment arguments and
 * sends analytics hits. It then binds a FeedAdapter to the shared VideoItemRows list and wires a
 * scroll listener and a swipe-to-refresh listener. onStart, swipe refresh and reaching the last
 * row each launch getInterestList. That AsyncTask posts a multipart form with a START offset and a
 * LIMIT, parses the JSON reply and appends items to VideoItemRows on the UI thread. The isLoading
 * flag keeps page requests from overlapping, and FEED_START carries the offset between the
 * triggers and the task.
 */
package earth.odi.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.adapter.FeedAdapter;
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

public class Vidimap_MypageInterest extends Fragment {

    String TAG = this.getClass().getSimpleName();

    /*
     * Layout
     * */
    ImageView mAnimationImage;

    private RecyclerView mRecyclerView;
    private FeedAdapter mFeedAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar mProgressBar;

    private int mScrollState;
    private LinearLayoutManager mLayoutManager;
    /**
     * The list the adapter renders. It is replaced once in onCreateView before the adapter is
     * built, and after that it is only cleared or appended to, so the adapter keeps seeing the
     * same instance.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();
    /**
     * Set to true whenever a request is launched and back to false in onPostExecute. The scroll
     * listener starts the next page only while it is false.
     */
    private boolean isLoading = false;
    private final int THREAD_SHOT = 1;
    /**
     * Page size, sent as LIMIT on every request.
     */
    private final int FEED_LIST_ROWS = 20;
    /**
     * Row offset sent as START. It is 0 for a reload; otherwise it is the adapter's item count
     * when the last row became visible, for example 20 after one full page.
     */
    private int FEED_START = 0;
    private GpsInfo gps;

    private String mType = "0";
    /**
     * Userlatitude and Userlongitude are sent as LAT and LON; they stay 0.0 when the fragment has
     * no arguments.
     */
    private double MapOfCenterLat, MapOfCenterLon, Userlatitude, Userlongitude;
    /**
     * Index the adapter is told is the current item. It is recomputed only when scrolling settles.
     */
    int mCurrentVisibleItemPosition = 0;
    private String mUID;
    private String mCategoryCode = "";

    /*Session Manager Class*/
    private SessionManager session;
    /**
     * Filled from the SessionManager user-details map; only sessUserUID is used later, for the
     * screen name and as CUID.
     */
    private String sessUserID, sessUserUID, sessUserProfileIMG, sessUserName, sessUserEmail, sessStatus, sessSns;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vidimap_mypage_feed, container, false);

		/*
		 * Session Manager
		 */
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

        Bundle extra = getArguments();
        // Without arguments, mUID stays null, so the screen name below gets the "_Others" suffix
        // and the request sends a null UID part. When arguments exist, LAT and LON must be numeric
        // strings or Double.parseDouble throws and view creation fails.
        if (extra != null) {
            this.mUID = extra.getString("UID");
            this.Userlatitude = Double.parseDouble(extra.getString("LAT"));
            this.Userlongitude = Double.parseDouble(extra.getString("LON"));
            this.mCategoryCode = extra.getString("CATEGORY");
        }

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // Separates viewing one's own profile from viewing someone else's. sessUserUID must be
        // non-null here because equals is called on it.
        if (sessUserUID.equals(this.mUID))
            mTracker.setScreenName(TAG);
        else
            mTracker.setScreenName(TAG + "_Others");

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Feed User")
                .build());
        mTracker.enableAdvertisingIdCollection(true);

        VideoItemRows = new ArrayList<VideoItem>();
        // The adapter holds the same list object, so later clear/add calls followed by
        // notifyDataSetChanged are reflected on screen.
        mFeedAdapter = new FeedAdapter(getActivity(), VideoItemRows);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mFeedAdapter);
        // Cast from the manager just set on the line above; the listeners capture this final
        // reference.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // -1 means no row is marked current until the first scroll comes to rest.
        mFeedAdapter.setCurrentVisibility(-1);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                mScrollState = newState;

                // The current item is only recomputed once scrolling stops and the list has rows.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (mFeedAdapter.getItemCount() > 0)) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();

                    // Traces: first=0,last=1 gives 0 so the top item stays current; first=3,last=5
                    // gives 4 (the middle row); first=3,last=4 gives 4; one visible row gives that
                    // row. Any wider span falls back to the last visible row.
                    if (first == 0 && last == 1)
                        mCurrentVisibleItemPosition = 0;
                    else if (last - first == 2)
                        mCurrentVisibleItemPosition = last - 1;
                    else if (last - first == 1)
                        mCurrentVisibleItemPosition = last;
                    else if (last == first)
                        mCurrentVisibleItemPosition = last;
                    else
                        mCurrentVisibleItemPosition = last;

                    Log.d(TAG, "@@@ findFirstVisibleItemPosition : " + layoutManager.findFirstVisibleItemPosition());
                    Log.d(TAG, "@@@ findLastVisibleItemPosition : " + layoutManager.findLastVisibleItemPosition());

                    mFeedAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
                    // A full refresh so every bound row re-reads which position is current.
                    mFeedAdapter.notifyDataSetChanged();
                }


                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isLoading) {
                    // Load the next page once the last item is visible
                    if (layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition()) {
                        FEED_START = layoutManager.getItemCount();
                        isLoading = true;
                        new getInterestList().execute();
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1000 ms on the UI thread before resetting; the refresh spinner stays up
                // until onPostExecute turns it off.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The order matters: reset the offset, empty the list and notify
                                // the adapter before launching, so no stale positions remain.
                                // isLoading is set before the task starts so the emptied list
                                // cannot make the scroll listener fire a second first-page
                                // request.
                                FEED_START = 0;
                                VideoItemRows.clear();
                                mFeedAdapter.notifyDataSetChanged();
                                isLoading = true;
                                new getInterestList().execute();
                            }
                        }, 1000);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Each start reloads the list from the first page; isLoading keeps the emptied list
            // from asking for the same page again before it arrives.
            FEED_START = 0;
            VideoItemRows.clear();
            mFeedAdapter.notifyDataSetChanged();
            isLoading = true;
            new getInterestList().execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * Async - getInterestList
     * */
    private class getInterestList extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs the blocking HTTP call off the UI thread; the returned string, or null, goes to
            // onPostExecute.
            return requestList();
        }

        @SuppressWarnings("deprecation")
        private String requestList() {
            // Stays null if a RuntimeException is caught below, which onPostExecute then ends in
            // its NullPointerException branch.
            String responseString = null;
            try {
                // The endpoint URL comes from a string resource; getContext() requires the
                // fragment to still be attached while the task runs.
                String Url = getContext().getResources().getString(R.string.vidimap_mypage_interest);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url);
                // The progress callback does nothing; the entity is used only as a multipart form
                // body.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                // UID is the profile being shown, from the arguments, and CUID is the logged-in
                // session user. START and LIMIT page the results, and LAT, LON and CATEGORY come
                // from the arguments.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));

                /*User-Agent*/
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(getContext());
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 response has its body read; any other status becomes a plain message
                // string, which is not JSON.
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
            } catch (RuntimeException e) {
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Error strings from requestList are not JSON and end in the JSONException branch.
                // A null result ends in the NullPointerException branch. Either way the list is
                // left unchanged, and the load and the spinner still end.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e1) {

            } catch (NullPointerException e) {
            }
            // Reset after every outcome, success or failure, so scrolling can trigger the next
            // page again.
            isLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

        /**
         * Expects a top-level "MyVideoList" array. getString throws JSONException for any missing
         * key, which stops the loop at that element; items already appended stay in the list.
         */
        private void ParseJson(JSONObject response) {
            try {
                JSONArray VideoArray = response.getJSONArray("MyVideoList");
                // Parsing json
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
                    // The server keys HIFIVE_CNT and HIFIVE_STATUS fill the BEENTHER_CNT and
                    // BEENTHERE_STATUS setters.
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
                    item.setPRIVACY(VideoObj.getString("PRIVACY"));
                    item.setDISTANCE(VideoObj.getString("DISTANCE"));
                    item.setPLAY_CNT(VideoObj.getString("PLAY_CNT"));
                    // Appended rather than inserted, so pages accumulate in server order; a reload
                    // depends on the earlier clear() to start from an empty list.
                    VideoItemRows.add(item);
                }

                isLoading = false;
                // This notify is what makes the newly appended rows appear; onPostExecute only
                // resets the loading flag and the spinner.
                mFeedAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}// end of class
