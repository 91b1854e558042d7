/*
 * Shows one hashtag's posts in a two-column grid, requested 20 at a time together with the user's
 * position. onCreate resolves the position once. The scroll listener and getTagFeed share
 * isLoading and FEED_START: the listener sets the offset and the flag before starting a task, and
 * the task's result decides whether more pages may be asked for. Rows are only appended, never
 * cleared, so the grid grows page by page.
 */
package earth.odi.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import earth.odi.service.adapter.SearchResultFeedAdapter;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * The posts of one hashtag (extra "TAG"), as a grid paged by 20
 */
public class Vidimap_Search_Result_Feed extends AppCompatActivity {
    private Context mContext;
    private String mTAG;
    private String sessUserUID;
    double Userlatitude;
    double Userlongitude;
    /**
     * True while a page is loading, and for good once a page came back short (the last one).
     */
    private boolean isLoading = false;
    private final int FEED_LIST_ROWS = 20;
    private int FEED_START = 0;
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();
    private SearchResultFeedAdapter mSearchResultFeedAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_search_result_feed);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        mContext = Vidimap_Search_Result_Feed.this;
        SessionManager session = new SessionManager(this);
        session.checkLogin();
        sessUserUID = session.getUserDetails().get("uid");
        GpsInfo gps = new GpsInfo(this);
        Userlatitude = gps.getLatitude();
        // Read once here; every page request sends this same position.
        Userlongitude = gps.getLongitude();
        // No fix (0 on either axis): the default location, as the sibling screens do.
        if (Userlatitude == 0 || Userlongitude == 0) {
            Userlatitude = Double.parseDouble(getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(getResources().getString(R.string.default_lon));
        }
        mTAG = getIntent().getStringExtra("TAG");
        TextView mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("#" + mTAG);
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        };
        mToolbarTitle.setOnClickListener(clickListener);
        findViewById(R.id.GoBack).setOnClickListener(clickListener);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        // Two columns. The same manager supplies the item count and the last visible position that
        // the scroll listener compares.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mSearchResultFeedAdapter = new SearchResultFeedAdapter(mContext, VideoItemRows);
        mRecyclerView.setAdapter(mSearchResultFeedAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the last item becomes visible
                if (!isLoading && layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition()) {
                    // The offset is the number of rows already shown. After one full page of 20
                    // rows, the next request sends START 20 with LIMIT 20.
                    FEED_START = layoutManager.getItemCount();
                    // Set before execute, so further scroll events do not start a second request
                    // for the same offset.
                    isLoading = true;
                    new getTagFeed().execute();
                }
            }
        });
        // Set before the first request for the same reason, since scrolling can begin before the
        // first page arrives.
        isLoading = true;
        new getTagFeed().execute();
    }

    /***
     * One page of the tag's posts from R.string.vidimap_search_tag
     */
    private class getTagFeed extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Reads FEED_START when the task runs; the listener leaves it alone while isLoading is
            // true.
            return AndroidMultiPartEntity.post(mContext, getResources().getString(R.string.vidimap_search_tag),
                    "CUID", String.valueOf(sessUserUID), "TAG", String.valueOf(mTAG),
                    "LAT", String.valueOf(Userlatitude), "LON", String.valueOf(Userlongitude),
                    "START", String.valueOf(FEED_START), "LIMIT", String.valueOf(FEED_LIST_ROWS));
        }

        /**
         * Appends {"VideoList":[video rows]}; only the keys the grid shows are read. Non-JSON error
         * text leaves the list as it is and allows a retry on the next scroll.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray VideoArray = new JSONObject(result).getJSONArray("VideoList");
                for (int i = 0; i < VideoArray.length(); i++) {
                    JSONObject VideoObj = VideoArray.getJSONObject(i);
                    VideoItem item = new VideoItem();
                    item.setCID(VideoObj.getString("CID"));
                    item.setSNAPSHOT(VideoObj.getString("SNAPSHOT"));
                    item.setLOCATION(VideoObj.getString("LOCATION"));
                    item.setDISTANCE(VideoObj.getString("DISTANCE"));
                    VideoItemRows.add(item);
                }
                // A full page clears the flag so scrolling may fetch more. A short page keeps it
                // set: 13 rows gives 13 < 20, so no further page is requested. An empty page also
                // counts as short.
                isLoading = VideoArray.length() < FEED_LIST_ROWS;
                mSearchResultFeedAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // Clearing the flag on a bad reply lets the next scroll retry, and it recomputes
                // the same FEED_START because no rows were added.
                isLoading = false;
                e.printStackTrace();
            }
        }
    }
}
