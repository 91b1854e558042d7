/*
 * Inflates the vidimap_mypage_tag layout and returns it as the fragment's view; the list, refresh
 * and paging fields are declared for a tag feed but nothing here reads or sets them.
 */
package earth.odi.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import earth.odi.service.adapter.MypageTagAdapter;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;

import java.util.ArrayList;

public class Vidimap_MypageTag extends Fragment {
    String TAG = getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MypageTagAdapter mMypageTagAdapter;
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();
    private boolean isLoading = false;

    private final int THREAD_SHOT = 1;
    /**
     * Holds 20 as the number of rows per page, and FEED_START starts at offset 0.
     */
    private final int FEED_LIST_ROWS = 20;
    private int FEED_START = 0;
    private String POSITION = "0";

    private SessionManager session;
    private String sessUserID;
    private String sessUserUID;
    private String sessUserProfileIMG;
    private String sessUserName;
    private String sessUserEmail;
    private String sessStatus;
    private String sessSns;
    private String mUID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.vidimap_mypage_tag, container, false);

        return view;
    }

}
