/*
 * Shows the comment list for one item named by intent extras and lets the session user post a
 * comment to it. Every load and every post goes through getCommentList, a multipart POST carrying
 * the item ids, the session user, an optional comment and a START/LIMIT page. ParseJson then
 * appends its JSON reply to FeedCommentRows. The scroll listener, pull-to-refresh, the send button
 * and onStart share FEED_START, FEED_HIDDEN and isLoading: scrolling advances the offset, refresh
 * and send reset it, and each of these three raises isLoading before starting a task, which
 * ParseJson or a parse failure lowers. A refresh or a send clears the list first, so its START-0
 * reply rebuilds the list from the top.
 */
package earth.odi.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.adapter.FeedCommentListAdapter;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.FeedCommentItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;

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

public class DialogBody extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The class's simple name, used as the analytics screen name.
     */
    String TAG = this.getClass().getSimpleName();

    private FeedCommentListAdapter mFeedCommentListAdapter;
    Toolbar mToolBar;

    /**
     * Read from the intent extras in onCreate and sent as form parts with every request.
     */
    String mCID, mUID, mOS, mPUSH_ID;
    String sessStatus, sessSns;
    String sessUserName, sessUserEmail, sessUserProfileIMG;
    String sessUserID, sessUserUID;

    View mCommentSubmit;
    /**
     * Reassigned in onCreate before the adapter is built and handed to it, so later code must
     * clear and fill this same list rather than assign a new one.
     */
    private ArrayList<FeedCommentItem> FeedCommentRows    = new ArrayList<>();
    private SwipeRefreshLayout         mSwipeRefreshLayout;
    private RecyclerView               mRecyclerView;
    private boolean                    isLoading          = false;

    EditText mFeedComment;

    private final int THREAD_SHOT = 1;

    /**
     * Sent as LIMIT, the rows asked for per page.
     */
    private final int FEED_LIST_ROWS = 20;
    /**
     * Sent as START; zero for the first page, a refresh and a send.
     */
    private       int FEED_START     = 0;
    /**
     * Rows of the loaded pages that are not shown (STATUS other than "Y"); START counts them too.
     */
    private       int FEED_HIDDEN    = 0;

    private SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed_comment);

        //region NAVIGATION BAR
        mToolBar = (Toolbar) findViewById(R.id.NavToolBar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        // The up arrow this enables is routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        //endregion

        //region AnalyticsApplication
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker              mTracker    = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Feed Comment").build());
        //endregion

        //region SessionManager Get Params
        session = new SessionManager(getApplicationContext());
        session.checkLogin();
        // The "uid" and "id" entries are sent as CUID and CUSERID.
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID = user.get("id");
        //endregion

        //region GET INTENT DATA
        Intent intent = getIntent();
        mCID = intent.getStringExtra("CID");
        mUID = intent.getStringExtra("UID");
        mOS = intent.getStringExtra("OS");
        mPUSH_ID = intent.getStringExtra("PUSH_ID");
        //endregion

        //region Initialize
        FeedCommentRows = new ArrayList<FeedCommentItem>();
        mFeedCommentListAdapter = new FeedCommentListAdapter(this, FeedCommentRows);
        //endregion

        //region Initialize Set ID
        mFeedComment = (EditText) findViewById(R.id.FeedComment);
        mCommentSubmit = findViewById(R.id.CommentSubmit);
        //endregion

        mRecyclerView = (RecyclerView) findViewById(R.id.FeedCommentRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(mFeedCommentListAdapter);

        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    // Fires when the last row is visible. The next offset is the count already
                    // loaded, shown or not: with 20 rows shown, START becomes 20.
                    if (layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition()) {
                        FEED_START = layoutManager.getItemCount() + FEED_HIDDEN;
                        // Blocks repeat requests while scrolling. It is cleared when the response
                        // comes back, parsed or not.
                        isLoading = true;
                        new getCommentList().execute();
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 새로고침 코드
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FEED_START = 0;
                                FEED_HIDDEN = 0;

                                // Clearing before the START-0 request matters because ParseJson
                                // only appends; without it page 0 would land after the old rows.
                                FeedCommentRows.clear();
                                mFeedCommentListAdapter.notifyDataSetChanged();
                                isLoading = true; // no paging request while the emptied list awaits page 0

                                new getCommentList().execute();
                                // The spinner stops as soon as the request starts, not when its
                                // reply arrives.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2000);
                    }
                }
        );

        mCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post itself reloads from offset 0, so the list is emptied first; if the
                // reply does not parse, the list stays empty and the typed text stays in the box.
                FEED_START = 0;
                FEED_HIDDEN = 0;
                FeedCommentRows.clear();
                mFeedCommentListAdapter.notifyDataSetChanged();
                isLoading = true; // no paging request while the emptied list awaits page 0
                // The text is captured when the button is pressed, not when the request body is
                // built.
                getCommentList send = new getCommentList();
                send.mComment = mFeedComment.getText().toString();
                send.execute();
            }
        });

    }//END onCreate

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_feed_comment_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The box starts empty each time the screen is shown.
        mFeedComment.setText("");

        // Only an empty list is loaded here, so coming back to the screen lists no row twice.
        if (FeedCommentRows.isEmpty()) new getCommentList().execute();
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

    //--------------------------------------------------------------------------------------------//
    // DATA LOAD (PROCESS DIALOG)
    //--------------------------------------------------------------------------------------------//

    private class getCommentList extends AsyncTask<Void, Integer, String> {
        // The box's text, set only on the request that the send button starts.
        String mComment = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs off the main thread and returns either the reply body or an error text;
         * onPostExecute tells them apart only by whether the text parses as JSON.
         */
        @Override
        protected String doInBackground(Void... params) {
            return requestList();
        }

        @SuppressWarnings("deprecation")
        private String requestList() {
            String responseString = null;

            // A new client and POST are built for each task; the address comes from a string
            // resource.
            String Url = getResources().getString(R.string.vidimap_feed_comment);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback is empty and nothing here calls publishProgress, so
                // onProgressUpdate never runs.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("OS", new StringBody(mOS, charset));
                entity.addPart("PUSH_ID", new StringBody(mPUSH_ID, charset));

                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));
                // Empty for plain loads; only the send button's task fills it.
                entity.addPart("COMMENT", new StringBody(mComment, charset));

                // FEED_START is read here, on the background thread, as the body is built, not
                // when the task was created.
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 yields a plain message that later fails JSON parsing,
                // so it only clears isLoading.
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

        }//END requestList


        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject ResponseData = new JSONObject(result);
                // mComment is passed so ParseJson empties the box only for the send task's reply.
                ParseJson(ResponseData, mComment);

            } catch (JSONException e) {
                // A reply that is not a JSON object adds no rows and only reopens paging.
                isLoading = false;
            }
            super.onPostExecute(result);
        }//END onPostExecute
    }//END getCommentList

    /**
     * Appends to FeedCommentRows and never replaces it, so callers clear the list before loading
     * offset 0. It expects a "CommentList" array. The box is emptied only when sent holds its text.
     */
    private void ParseJson(JSONObject response, String sent) {
        try {
            // Without a "CommentList" array the catch below leaves the list as it was and clears
            // isLoading.
            JSONArray FeedCommentArray = response.getJSONArray("CommentList");

            for (int i = 0; i < FeedCommentArray.length(); i++) {
                JSONObject VideoObj = (JSONObject) FeedCommentArray.get(i);

                FeedCommentItem item = new FeedCommentItem();

                // Only entries whose STATUS is exactly "Y" are shown. A missing key in any entry
                // ends the loop: rows added so far stay, but the adapter is not told.
                if (VideoObj.getString("STATUS").equals("Y")) {
                    item.setSEQ(VideoObj.getString("SEQ"));
                    item.setCID(VideoObj.getString("CID"));
                    item.setUID(VideoObj.getString("UID"));

                    item.setCOMMENT(VideoObj.getString("COMMENT"));
                    item.setDATE(VideoObj.getString("DATE"));
                    item.setUSER_ID(VideoObj.getString("USER_ID"));
                    item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));

                    FeedCommentRows.add(item);
                } else {
                    // Hidden rows still take up server offsets and the count builds up across
                    // pages: a page of 20 with 3 hidden shows 17 rows and sets FEED_HIDDEN to 3,
                    // so the next START is 17 + 3 = 20.
                    FEED_HIDDEN++;
                }
            }
            // Paging reopens only once the whole array has been read.
            isLoading = false;
            if (!sent.isEmpty()) mFeedComment.setText("");
            mFeedCommentListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            isLoading = false;
        }
    }

}//END MAIN CLASS
