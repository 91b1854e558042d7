/*
 * Shows who reacted to one post. onCreate reads the CID and TYPE extras and the session's id and
 * uid, binds the still-empty FriendItemRows to FeedUserAdapter, and then starts getFeedUserList.
 * That task posts the four values off the main thread. Back on the main thread it clears and
 * refills that same list object, never assigning a new one, and notifies the adapter.
 */
package earth.odi.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import earth.odi.service.adapter.FeedUserAdapter;
import earth.odi.service.model.FriendItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * The users who liked a post (extras CID and TYPE "LIKE")
 */
public class Vidimap_FeedUser extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private Context mContext;
    private String mCID, mTYPE;
    private String sessUserID;
    private String sessUserUID;
    /**
     * Shared with mFeedUserAdapter, which receives this exact object in onCreate; it is changed
     * only in onPostExecute on the main thread.
     */
    private ArrayList<FriendItem> FriendItemRows = new ArrayList<FriendItem>();
    private FeedUserAdapter mFeedUserAdapter;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The title and the back arrow both act as the back button.
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed_user);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        mContext = Vidimap_FeedUser.this;
        SessionManager session = new SessionManager(this);
        // The login check runs before the details are read. HashMap.get gives null for any key the
        // session lacks.
        session.checkLogin();
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        findViewById(R.id.GoBack).setOnClickListener(clickListener);
        findViewById(R.id.toolbar_title).setOnClickListener(clickListener);
        // A missing extra gives null, which String.valueOf later posts as the four-letter text
        // "null".
        mCID = getIntent().getStringExtra("CID");
        mTYPE = getIntent().getStringExtra("TYPE");
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFeedUserAdapter = new FeedUserAdapter(mContext, FriendItemRows);
        mRecyclerView.setAdapter(mFeedUserAdapter);
        // The adapter is attached before the request starts, so the reply only has to notify it.
        new getFeedUserList().execute();
    }

    /***
     * Like user list async task
     */
    private class getFeedUserList extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread. The name/value pairs go through
            // AndroidMultiPartEntity.post in this order, and its returned text is handed to
            // onPostExecute.
            return AndroidMultiPartEntity.post(mContext, getResources().getString(R.string.vidimap_feed_like_user),
                    "CID", String.valueOf(mCID), "TYPE", String.valueOf(mTYPE),
                    "CUID", String.valueOf(sessUserUID), "USERID", String.valueOf(sessUserID));
        }

        /**
         * Expects {"FollowingList":[{"UID","PROFILE_IMG","USER_ID","INTRODUCE","FOLLOW_STATUS"}...]};
         * non-JSON error text leaves the list as it is.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray FriendArray = new JSONObject(result).getJSONArray("FollowingList");
                // Clearing happens only after the reply parsed and held FollowingList, so a reply
                // without that array keeps the old rows.
                FriendItemRows.clear();
                for (int i = 0; i < FriendArray.length(); i++) {
                    // Every key is read with getString, which throws when one is missing. IDX is
                    // "1" only for the final index: with 3 rows, indices 0 and 1 get "0" and index
                    // 2 gets "1".
                    JSONObject UserObj = FriendArray.getJSONObject(i);
                    FriendItem item = new FriendItem();
                    item.setUID(UserObj.getString("UID"));
                    item.setPROFILE_IMG(UserObj.getString("PROFILE_IMG"));
                    item.setUSER_ID(UserObj.getString("USER_ID"));
                    item.setINTRODUCE(UserObj.getString("INTRODUCE"));
                    item.setFOLLOW_STATUS(UserObj.getString("FOLLOW_STATUS"));
                    // Mark the last row
                    item.setIDX(i == FriendArray.length() - 1 ? "1" : "0");
                    FriendItemRows.add(item);
                }
                mFeedUserAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
