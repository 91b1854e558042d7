/*
 * Lists search hits for a keyword. onCreate puts the "query" extra in the search field and runs
 * getSearchList once, and each keyboard search action runs it again with the field's current text.
 * Every completed request clears the shared SearchItemRows and refills it from the reply. When two
 * searches overlap, the reply that arrives last is the one left on screen. Each row carries its
 * TYPE from the server for the adapter to use.
 */
package earth.odi.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import earth.odi.service.adapter.SearchResultListAdapter;
import earth.odi.service.model.SearchItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Search users, tags and places (extra "query"); the keyboard's search action searches again
 */
public class Vidimap_Search_Result extends AppCompatActivity {
    private Context mContext;
    private EditText mSearchQuery;
    private String sessUserUID;
    /**
     * The same list object is given to the adapter; it is changed only on the main thread in
     * onPostExecute.
     */
    private ArrayList<SearchItem> SearchItemRows = new ArrayList<SearchItem>();
    private SearchResultListAdapter mSearchResultListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_search_result);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        mContext = Vidimap_Search_Result.this;
        SessionManager session = new SessionManager(this);
        session.checkLogin();
        // Only the uid is kept; it goes out as CUID with every search.
        sessUserUID = session.getUserDetails().get("uid");
        findViewById(R.id.GoBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchResultListAdapter = new SearchResultListAdapter(mContext, SearchItemRows);
        mRecyclerView.setAdapter(mSearchResultListAdapter);
        mSearchQuery = (EditText) findViewById(R.id.SearchQuery);
        // Set before the listener and before the first search, because that search reads the field
        // rather than the extra.
        mSearchQuery.setText(getIntent().getStringExtra("query"));
        mSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the system handles them; only the search
                // action starts a request and consumes the event.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                // The text is not trimmed or checked, so an empty field still sends an empty
                // KEYWORD.
                new getSearchList().execute(mSearchQuery.getText().toString());
                return true;
            }
        });
        new getSearchList().execute(mSearchQuery.getText().toString());
    }

    /***
     * Search async task: CUID and KEYWORD to R.string.vidimap_search
     */
    private class getSearchList extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the keyword captured when the task was started, so later typing does
            // not change a request already under way.
            return AndroidMultiPartEntity.post(mContext, getResources().getString(R.string.vidimap_search),
                    "CUID", String.valueOf(sessUserUID), "KEYWORD", params[0]);
        }

        /**
         * Expects {"SearchList":[{"TYPE","TAG","CNT","UID","USERID","PROFILE_IMG","LOCATION","LAT","LON"...}...]};
         * non-JSON error text leaves the list as it is.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray SearchArray = new JSONObject(result).getJSONArray("SearchList");
                // Clearing happens only once the reply parsed and held SearchList, so error text
                // keeps the previous results on screen.
                SearchItemRows.clear();
                for (int i = 0; i < SearchArray.length(); i++) {
                    // All nine keys are read with getString, which throws JSONException when one
                    // is missing. The reply's USERID goes into setUSER_ID.
                    JSONObject SearchObj = SearchArray.getJSONObject(i);
                    SearchItem item = new SearchItem();
                    item.setTYPE(SearchObj.getString("TYPE"));
                    item.setTAG(SearchObj.getString("TAG"));
                    item.setCNT(SearchObj.getString("CNT"));
                    item.setUID(SearchObj.getString("UID"));
                    item.setUSER_ID(SearchObj.getString("USERID"));
                    item.setPROFILE_IMG(SearchObj.getString("PROFILE_IMG"));
                    item.setLOCATION(SearchObj.getString("LOCATION"));
                    item.setLAT(SearchObj.getString("LAT"));
                    item.setLON(SearchObj.getString("LON"));
                    SearchItemRows.add(item);
                }
                mSearchResultListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
