/*
 * A fragment that shows a paged, pull-to-refresh list of video items fetched from a server for one
 * user, location and category, and reports the screen to analytics. onCreateView reads the session
 * user and the fragment arguments, builds a RecyclerView over the shared VideoItemRows list
 * through FeedAdapter, and registers scroll and refresh listeners. Each load runs getInterestList,
 * which posts a multipart form with offset FEED_START and page size FEED_LIST_ROWS in the
 * background, then parses the JSON reply on the main thread and appends the rows. The isLoading
 * flag, shared by the listeners, onStart and the task, keeps scrolling to the bottom from asking
 * for another page while one is pending.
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

public class Vidimap_MypageInterest_Tag extends Fragment {
	/**
	 * Used both as the analytics screen name and as the log tag.
	 */
	String TAG = this.getClass().getSimpleName();
	private SessionManager session;
	private String sessUserID, sessUserEmail, sessUserName, sessStatus, sessSns, sessUserProfileIMG;
	private String sessUserUID;

	private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();

	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private FeedAdapter mFeedAdapter;

	private boolean isLoading = false;
	private final int THREAD_SHOT = 1;
	/**
	 * Page size, sent as LIMIT with every request.
	 */
	private final int FEED_LIST_ROWS = 20;
	/**
	 * Offset of the next page, sent as START; it equals the number of rows already held when a
	 * page is requested.
	 */
	private int FEED_START = 0;
	private String mType = "0";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBar mProgressBar;

	/**
	 * Row chosen by the idle-scroll rule below and handed to the adapter.
	 */
	int mCurrentVisibleItemPosition = 0;
	private double Userlatitude, Userlongitude;
	private double MapOfCenterLat, MapOfCenterLon;
	private String mUID;
	private String mCategoryCode = "";
	private GpsInfo gps;
	ImageView mAnimationImage;

	private int mScrollState;

	public Vidimap_MypageInterest_Tag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vidimap_mypage_feed, container, false);

		// session manager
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
		if(extra != null) {
			mUID = extra.getString("UID");
			// When arguments are given, LAT and LON must be decimal strings or parseDouble throws;
			// without arguments both stay 0.0 and mUID stays null.
			Userlatitude = Double.parseDouble(extra.getString("LAT"));
			Userlongitude = Double.parseDouble(extra.getString("LON"));
			mCategoryCode = extra.getString("CATEGORY");
		}

		AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
		Tracker mTracker = application.getDefaultTracker();

		// A null or different mUID gets the "_Others" suffix, so viewing one's own page and
		// another user's page are counted as separate screens.
		if (sessUserUID.equals(mUID)) {
			mTracker.setScreenName(TAG);
		} else {
			mTracker.setScreenName(TAG + "_Others");
		}
		mTracker.send( new HitBuilders.ScreenViewBuilder().build() );
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Mypage Interest Tag")
				.build());
		mTracker.enableAdvertisingIdCollection(true);

		// The adapter is given this same list instance, so the clear() and add() calls elsewhere
		// change what it shows.
		VideoItemRows = new ArrayList<VideoItem>();
		mFeedAdapter = new FeedAdapter(getActivity(), VideoItemRows);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		mRecyclerView.setAdapter(mFeedAdapter);
		final LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
		// -1 is passed before any idle scroll has picked a row; positions chosen later are 0 or
		// greater.
		mFeedAdapter.setCurrentVisibility(-1);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				mScrollState = newState;

				// once scrolling stops, pick the item that should be treated as currently visible
				if(newState == RecyclerView.SCROLL_STATE_IDLE && (mFeedAdapter.getItemCount() > 0))
				{
					int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
					int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

					// Examples: rows 0 to 1 visible picks 0; rows 4 to 6 (span 2) picks the middle
					// row 5; rows 4 to 5 (span 1) picks 5; a single row picks itself; any wider
					// span picks the last visible row.
					if((firstVisibleItemPosition == 0) && (lastVisibleItemPosition == 1))
						mCurrentVisibleItemPosition = 0;
					else if((lastVisibleItemPosition - firstVisibleItemPosition) == 2)
						mCurrentVisibleItemPosition = lastVisibleItemPosition-1;
					else if((lastVisibleItemPosition - firstVisibleItemPosition) == 1)
						mCurrentVisibleItemPosition = lastVisibleItemPosition;
					else if(lastVisibleItemPosition == firstVisibleItemPosition)
						mCurrentVisibleItemPosition = lastVisibleItemPosition;
					else
						mCurrentVisibleItemPosition = lastVisibleItemPosition;

					Log.d(TAG, "@@@ findFirstVisibleItemPosition : " + layoutManager.findFirstVisibleItemPosition());
					Log.d(TAG, "@@@ findLastVisibleItemPosition : " + layoutManager.findLastVisibleItemPosition());
					mFeedAdapter.setCurrentVisibility(mCurrentVisibleItemPosition);
					// Rebinds every row so the newly chosen position takes effect in the adapter.
					mFeedAdapter.notifyDataSetChanged();
				}

				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				if (!isLoading)
				{
					// When the last row is visible, the list counts as at the bottom. With no
					// rows, findLastVisibleItemPosition returns -1, which also matches count minus
					// one, so an empty list requests offset 0.
					if ((layoutManager.getItemCount() - 1) == layoutManager.findLastVisibleItemPosition())
					{
						// Example: with 20 rows held and row 19 visible, the next request asks for
						// START 20, LIMIT 20.
						FEED_START = layoutManager.getItemCount();
						// Set before the request starts, so further scroll events ignore the
						// bottom until this flag is cleared when the reply is back.
						isLoading = true;

						// Http Request
						new getInterestList().execute();
					}
				}
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// The Handler is created on the main thread, so the reset runs there one second
				// after the pull. The spinner stays on until onPostExecute turns it off.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A refresh restarts from offset 0 on an emptied list, the same reset that
						// onStart performs.
						FEED_START = 0;
						VideoItemRows.clear();
						mFeedAdapter.notifyDataSetChanged();
						isLoading = true;

						// Http Request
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
			// from asking for the same page again before it arrives. Any exception thrown while
			// starting the task is ignored.
			FEED_START = 0;
			VideoItemRows.clear();
			mFeedAdapter.notifyDataSetChanged();
			isLoading = true;
			new getInterestList().execute();
		} catch (Exception e){}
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

	// Async request of the interest tag video list
	private class getInterestList extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) { }

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread. The returned string, which may be null, is passed to
			// onPostExecute.
			return requestList();
		}

		@SuppressWarnings("deprecation")
		private String requestList() {
			// Ends as the response body on status 200, as readable error text on another status or
			// an I/O or protocol failure, and as null when a RuntimeException was caught.
			String responseString = null;
			try {
				// If the fragment is detached by now, getContext() returns null. The resulting
				// NullPointerException is caught as a RuntimeException, which gives a null result.
				String Url = getContext().getResources().getString(R.string.vidimap_mypage_tag);

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(Url);
				// Upload progress is discarded here, and onProgressUpdate does nothing either.
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) { }
						});
				Charset charset = Charset.forName("UTF-8");
				// UID is the profile being shown and CUID is the session user. LAT, LON and
				// CATEGORY come from the fragment arguments.
				entity.addPart("UID", new StringBody(mUID, charset));
				entity.addPart("CUID", new StringBody(sessUserUID, charset));
				// FEED_START is read on the background thread at the time of sending, so it
				// reflects the value set just before execute().
				entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
				entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));
				entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
				entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));
				entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));
				HeaderInfo headerInfo = new HeaderInfo();
				String UserAgent = headerInfo.getUserAgent(getContext());
				httppost.setHeader("User-Agent", UserAgent);
				httppost.setHeader("Accept-Charset","UTF-8");
				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();

				// Only a 200 reply carries list data. The error text built otherwise is not JSON,
				// so onPostExecute drops it without adding rows.
				if (statusCode == 200) {
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}
			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			} catch (RuntimeException e) {
			}
			// A null return makes onPostExecute fail inside its try block, so no rows are added.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject ResponseData;
			try {
				// The catch covers both exception types, so an error string or a null result
				// leaves the list as it was.
				ResponseData = new JSONObject(result);
				ParseJson(ResponseData);
			} catch (JSONException | NullPointerException e) { }
			// A failed reply adds no rows but still ends the load and the spinner.
			isLoading = false;
			mSwipeRefreshLayout.setRefreshing(false);
			super.onPostExecute(result);
		}

		/**
		 * Reads the "TAGVideoList" array and copies every listed key of each element into a new
		 * VideoItem. A missing key throws a JSONException and ends the loop; rows added before
		 * that point stay in the list, but this method does not notify the adapter for them.
		 */
		private void ParseJson(JSONObject response) {
			try {
				JSONArray VideoArray = response.getJSONArray("TAGVideoList");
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
					// The server's HIFIVE_CNT and HIFIVE_STATUS values fill the item's
					// BEENTHER_CNT and BEENTHERE_STATUS fields.
					item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
					item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
					item.setINTEREST(VideoObj.getString("INTEREST"));
					item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
					item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
					item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));
					item.setPRIVACY(VideoObj.getString("PRIVACY"));
					item.setDISTANCE(VideoObj.getString("DISTANCE"));
					// Each page is appended to the existing rows. A start or a refresh empties
					// them first and asks for offset 0.
					VideoItemRows.add(item);
				}
				// onPostExecute clears this flag and the spinner again, which also covers replies
				// that fail to parse.
				isLoading = false;
				mFeedAdapter.notifyDataSetChanged();

				mSwipeRefreshLayout.setRefreshing(false);
			} catch (JSONException e) {
				// A parse failure is only printed. The list keeps whatever it held, and
				// onPostExecute still ends the load.
				e.printStackTrace();
			}
		}
	}
}
