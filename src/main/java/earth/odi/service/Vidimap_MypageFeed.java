/*
 * Shows a paged list of video items for the user named by the fragment arguments, loaded from a
 * server and displayed in a RecyclerView with pull-to-refresh. onCreateView reads the session user
 * and the arguments, reports an analytics screen view, and wires the adapter, the scroll listener
 * and the refresh listener. onStart, reaching the end of the list, and a pull-to-refresh each
 * launch a getFeedList task; it posts a multipart form in the background, and its JSON reply is
 * parsed on the UI thread into VideoItemRows. That list is shared by reference with FeedAdapter.
 * The isLoading flag, set before each request and cleared by the reply, keeps a second page
 * request from starting while one is pending.
 */
package earth.odi.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class Vidimap_MypageFeed extends Fragment {

    /**
     * Used as the analytics screen name; the suffix "_Others" is added when the feed belongs to
     * someone other than the session user.
     */
    String TAG = getClass().getSimpleName();
	private String sessUserID, sessUserUID, sessUserProfileIMG, sessUserName, sessUserEmail, sessStatus, sessSns;

	/**
	 * Owner of the feed being shown, taken from the UID argument and sent as UID; the session user
	 * goes out separately as CUID.
	 */
	private String mUID;
	
	private double Userlatitude,Userlongitude;
	private double MapOfCenterLat,MapOfCenterLon;
    
	private SessionManager session;
    private RecyclerView mRecyclerView;
    /**
     * Rows are appended only in ParseJson and cleared only before a reload; each change is
     * followed by notifyDataSetChanged so the adapter, which holds this same list, stays in step.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();
    private FeedAdapter mFeedAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private boolean isLoading = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mScrollState;
    ImageView mAnimationImage;
    
    private final int THREAD_SHOT = 1;
    /**
     * Page size sent as LIMIT; FEED_START is the offset sent as START and is set to the current
     * item count before each further page.
     */
    private final int FEED_LIST_ROWS = 20;
    private int FEED_START = 0;
    /**
     * "1" selects the interest URL in requestList; any other value selects the feed URL.
     */
    private String mType = "0";
    private String mCategoryCode = "";

	/**
	 * Row chosen as current each time scrolling stops, passed to the adapter through
	 * setCurrentVisibility.
	 */
	int mCurrentVisibleItemPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.vidimap_mypage_feed, container, false);


		session = new SessionManager(getContext());	
		session.checkLogin();

		// get user data from session
		HashMap<String, String> user = session.getUserDetails();
		sessUserID = user.get("id");
		sessUserUID = user.get("uid");
		sessUserProfileIMG = user.get("profile_img");	
		sessUserName = user.get("name");  
		sessUserEmail = user.get("email");
		sessStatus = user.get("status");
		sessSns = user.get("sns");

		// Get Bundle 
		Bundle extra = getArguments();
		// When arguments are present, LAT and LON must hold numeric strings, because
		// Double.parseDouble throws on null or non-numeric text.
		if (extra != null) {
			mUID = extra.getString("UID");
			mType = extra.getString("TYPE");
			Userlatitude = Double.parseDouble(extra.getString("LAT"));
            Userlongitude = Double.parseDouble(extra.getString("LON"));
			mCategoryCode = extra.getString("CATEGORY");
		}

        // ************************************************
        // Google Analytics 
        // ************************************************
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        if (sessUserUID.equals(mUID))
        {
            mTracker.setScreenName(TAG);
        }else
        {
            mTracker.setScreenName(TAG +"_Others");
        }

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Mypage Feed")
                .build()
        );

        // Report the advertising id to Google Analytics.
        mTracker.enableAdvertisingIdCollection(true);

		// The list is created before the adapter so that the adapter and this fragment refer to
		// the same instance.
		VideoItemRows = new ArrayList<VideoItem>();

        mFeedAdapter = new FeedAdapter(getActivity(), VideoItemRows);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mFeedAdapter);

        // This is the same LinearLayoutManager set two lines above, cast so that the listeners can
        // query visible positions.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        // Passes -1 until the first time scrolling comes to rest and a real position is chosen.
        mFeedAdapter.setCurrentVisibility(-1);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                mScrollState = newState;

                // Picks one current row from the visible range: first 0 and last 1 gives 0; first
                // 4 and last 6 gives the middle row 5; first 4 and last 5 gives 5; a single
                // visible row gives that row; any wider span gives the last visible row.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && mFeedAdapter.getItemCount() > 0)
                {



                    int first_pos = layoutManager.findFirstVisibleItemPosition();
                    int last_pos = layoutManager.findLastVisibleItemPosition();

                    if(first_pos == 0 && last_pos == 1){

                        mCurrentVisibleItemPosition = 0;

                    }else if(last_pos - first_pos == 2){

                        mCurrentVisibleItemPosition = last_pos - 1;
                    }else if(last_pos - first_pos == 1){

                        mCurrentVisibleItemPosition = last_pos;
                    }else if(last_pos == first_pos){

                        mCurrentVisibleItemPosition = last_pos;

                    }else{
                        mCurrentVisibleItemPosition = last_pos ;
                    }



                    mFeedAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
                    // The whole list is redrawn so that rows can reflect the new current position.
                    mFeedAdapter.notifyDataSetChanged();
                }

                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // isLoading holds off further requests while a page is in flight; its reply
                // clears it.
                if(!isLoading){
                    // Fires when the last row is on screen. With 20 rows and row 19 visible,
                    // FEED_START becomes 20 and the next request asks for rows starting at 20.
                    if(  layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition() ){

                        FEED_START = layoutManager.getItemCount();
                        isLoading = true;

                        new getFeedList().execute();
                    }
                }

            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Waits one second before reloading from offset 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        FEED_START = 0;
                        VideoItemRows.clear();
                        mFeedAdapter.notifyDataSetChanged();
                        isLoading = true;
                        new getFeedList().execute();
                    }
                }, 1000);
            }
        });



		return view;
	}
	
	

	
	@Override
	public void onStart() {
		super.onStart();
        try
        {
            // Each start reloads the list from the first page; isLoading keeps the emptied list
            // from asking for the same page again before it arrives.
            FEED_START = 0;
            VideoItemRows.clear();
            mFeedAdapter.notifyDataSetChanged();
            isLoading = true;
            new getFeedList().execute();
        } catch (Exception e)
        {
            ;
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	};   
	
	
    @Override
    public void onPause() {        
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * doInBackground runs off the UI thread and only builds and sends the request; onPostExecute
     * runs on the UI thread, which is where VideoItemRows and the adapter are changed.
     */
    private class getFeedList extends AsyncTask<Void, Integer, String>
    {
    	@Override
        protected void onPreExecute() 
        {
    		super.onPreExecute();
        }
    	@Override
        protected void onProgressUpdate(Integer... progress) 
        { 
    		
        }
    	@Override
    	protected String doInBackground(Void... params) 
    	{
    	    return requestList();
    	}
    	/**
    	 * Returns the response body on HTTP 200, an error text for any other status or an I/O
    	 * failure, and null if a RuntimeException is raised; the error text is not JSON, so it
    	 * adds no rows.
    	 */
    	private String requestList() 
    	{
    	    String responseString = null;
    	    try{
    	    	
    	    	String Url;
    	    	// mType is read here in the background, so a null TYPE argument ends up in the
    	    	// RuntimeException branch and yields null.
    	    	if(mType.equals("1"))
    	    		Url = getContext().getResources().getString(R.string.vidimap_mypage_interest);
    	    	else
    	    		Url = getContext().getResources().getString(R.string.vidimap_mypage_feed);
    	    		
    	    	HttpClient httpclient = new DefaultHttpClient();
    	        HttpPost httppost = new HttpPost(Url);
    	        
    	        // The progress callback is left empty; only the form fields matter for this
    	        // request.
    	        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
    	        		new AndroidMultiPartEntity.ProgressListener() {
    	                    @Override
    	                    public void transferred(long num) {  }
    	                });
    	        
    	        Charset charset = Charset.forName("UTF-8");
    	        // The fields are the feed owner, the viewer, the paging window, the position taken
    	        // from the arguments and the category code.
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
    	
    	        int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "+ statusCode;
                }
    	        
    	    } 
    	    catch (ClientProtocolException e) 
    	    {
    	        responseString = e.toString();
    	    } 
    	    catch (IOException e)
    	    {
    	        responseString = e.toString();
    	    } 
    	    catch (RuntimeException e)
    	    {
    	    	;
    	    }
    	    return responseString;
    	}
    	    	
    	@Override
    	protected void onPostExecute(String result) 
    	{
    		try
    		{
    			// A null result or one that is not JSON lands in the catch blocks, so no rows are
    			// added; the load and the spinner still end below.
    			JSONObject ResponseData = new JSONObject(result);
        		ParseJson(ResponseData);
        	}
    		catch(JSONException s)
    		{ 
    			;
    		}
    		catch(NullPointerException s)
    		{
    			; 
    		}
    		// Cleared even when parsing fails, so reaching the end of the list again can retry the
    		// same page.
    		isLoading = false;
    		mSwipeRefreshLayout.setRefreshing(false);
    		super.onPostExecute(result);
    	}
    }
    /**
     * Reads the MyVideoList array and turns each entry into a VideoItem. Every listed key is
     * required, since getString throws JSONException when a key is absent; that exception ends the
     * loop and skips the refresh below.
     */
    private void ParseJson(JSONObject response)
    {
    	try 
    	{
    		JSONArray VideoArray = response.getJSONArray("MyVideoList");
    		
    		
    		for (int i = 0; i < VideoArray.length(); i++) 
			{
    			// Rows added before an item that throws stay in the list, but the refresh below is
    			// skipped.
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
              	// Values under HIFIVE_CNT and HIFIVE_STATUS are stored through the BEENTHER_CNT
              	// and BEENTHERE_STATUS setters.
              	item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
              	item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
              	item.setINTEREST(VideoObj.getString("INTEREST"));
              	        
              	item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
               	item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
              	item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
               	item.setPRIVACY(VideoObj.getString("PRIVACY"));
               		
                item.setDISTANCE(VideoObj.getString("DISTANCE"));
            	item.setPLAY_CNT(VideoObj.getString("PLAY_CNT"));

    			VideoItemRows.add(item);
			}
    		

    		// On success the new rows are shown here; onPostExecute then clears the same flag and
    		// spinner again, which leaves both unchanged.
    		isLoading = false;
    		mFeedAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setRefreshing(false);


    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

   
}
