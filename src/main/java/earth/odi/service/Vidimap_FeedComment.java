/*
 * Shows one video post with its comment thread and lets the signed-in user post comments with
 * @-mentions. onCreate reads the session, the settings, the location and the post IDs from the
 * launching intent, wires the views, and then starts two background requests: getFeedList fills
 * the video and info panel, and getCommentList loads the first page of comments. Paging,
 * pull-to-refresh and the send button all go through getCommentList and share FEED_START,
 * FEED_HIDDEN and isLoading, which together keep paging requests from overlapping. The mention box
 * asks a person loader for suggestions and shows them in a second list. With auto-play on, a
 * handler polls playback once a second and reports plays through PlayCnt.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.squareup.picasso.Picasso;

import earth.odi.service.adapter.FeedCommentListAdapter;
import earth.odi.service.data.models.Person;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.FeedCommentItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.session.SettingManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.CalloutLink;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.Hashtag;
import earth.odi.service.util.HeaderInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class Vidimap_FeedComment extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {
    /**
     * Taken from the runtime class name, so it stays "Vidimap_FeedComment" here; it is used both
     * as the analytics screen name and as the log tag.
     */
    String TAG = getClass().getSimpleName();
    Toolbar mToolBar;

    private SessionManager session;     // Activity 사용자 변수
    SettingManager Setting;     // Activity 설정 변수

    /**
     * Read from the session's "uid" entry. It goes out as UID in the play and feed-read requests
     * and as CUID in comment requests.
     */
    String sessUserUID;

    /**
     * Read from the session's "id" entry and sent only as CUSERID in comment requests.
     */
    String sessUserID;

    String mCID;    // 영상 고유 아이디
    String mUID;    // 영상 사용자 아이디
    /**
     * Intent extras that are forwarded unchanged as the OS and PUSH_ID parts of every comment
     * request.
     */
    String mOS;
    String mPUSH_ID;

    /**
     * Raw setting strings that are compared with "Y". If a setting is absent, calling equals on
     * the null throws before any auto-play step runs.
     */
    String mSET_VIDEO_AUTO_PLAY;
    String mSET_AUDIO_MUTE;

    /**
     * Static so that the static span helpers and the PlayCnt task can reach resources and build
     * Hashtag and CalloutLink objects. onCreate overwrites it, so it always holds the most
     * recently created instance.
     */
    static Context mContext;

    private RelativeLayout mRelativeLayoutMain;
    private RelativeLayout mRelativeLayoutVideo;
    private RelativeLayout mRelativeLayoutInfo;

    public ImageView mVideoSnapShot;
    private VideoView mFeedVideo;

    /*****************/
    /** Info 관련 변수 **/
    /*****************/
    public ImageView mBtnVideoPlay;
    public ImageView mProfilePic;
    public TextView mUserID;
    public TextView mDate;
    public TextView mVideoComment;
    public TextView mInfoGoodVibeCnt;
    public TextView mInfoPlayCnt;
    public TextView mCommentCnt;
    public TextView mInfoDistanceCnt;
    public TextView mVideoLocation;

    private ProgressBar mVideoLoading;

    /**
     * The single bucket name that onQueryReceived both returns and passes along with its result.
     */
    private static final String BUCKET = "people-network";

    private MentionsEditText mFeedComment;
    TextView mCommentSubmit;

    /**
     * Replaced by a fresh adapter on every suggestion result and on every mention pick.
     */
    private PersonMentionAdapter adapter;
    /**
     * Built in onCreate with this activity. It supplies the Person list for each typed mention
     * token.
     */
    private Person.PersonLoader people;
    private RecyclerView mMentionRecyclerView;

    private FeedCommentListAdapter mFeedCommentListAdapter;
    /**
     * The list backing mFeedCommentListAdapter. It is changed in place: cleared by refresh and
     * send, and appended by getCommentList.ParseJson. Each change must be followed by a notify
     * call so the adapter sees it.
     */
    private ArrayList<FeedCommentItem> FeedCommentRows = new ArrayList<>(); // 레이아웃 목록 변수

    private RecyclerView mCommenttRecyclerView;
    /**
     * True while a comment request that paging must wait for is pending. The scroll listener,
     * refresh and send set it. Both ParseJson methods and the comment parse-failure path clear it.
     */
    private boolean isLoading = false;
    private final int THREAD_SHOT = 1;
    /**
     * Page size, sent as LIMIT with every comment request.
     */
    private final int FEED_LIST_ROWS = 20;

    // HTTP 관련 변수
    private int FEED_START = 0;
    // Rows of the loaded pages that are not shown (STATUS other than "Y"); START counts them too.
    private int FEED_HIDDEN = 0;

    /**
     * User position from GpsInfo, replaced by resource defaults when either value is 0. It is sent
     * as LAT and LON in the feed-read request.
     */
    private double Userlatitude;
    private double Userlongitude;
    private double MapOfCenterLat;
    private double MapOfCenterLon;

    private GpsInfo gps;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    String Ellipsis = "";
    /**
     * Created when the activity is constructed, so it posts to the main thread. It carries only
     * the play-count poll, which onDestroy removes.
     */
    Handler TimeupdateHandler = new Handler();

    /**
     * Setup order matters. The views and adapters have to exist before the two requests at the end
     * start, because their onPostExecute callbacks write into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that the static helpers and later tasks see this instance.
        mContext = this;
        setContentView(R.layout.vidimap_feed_comment);

        mToolBar = (Toolbar) findViewById(R.id.NavToolBar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);
        // Safe to call once setSupportActionBar has run. The home arrow is then handled in
        // onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // One screen-view hit and one "Feed Comment" action event are sent each time the screen is
        // created.
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Feed Comment").build());
        mTracker.enableAdvertisingIdCollection(true);

        /*******************************************/
        /** 사용자 위치의 위도, 경도 세팅 **/
        /*******************************************/

        gps = new GpsInfo(Vidimap_FeedComment.this);

        // Taken once at creation and never refreshed while the screen is open.
        Userlatitude = gps.getLatitude();
        Userlongitude = gps.getLongitude();

        // 위치를 얻지 못하면 기본 좌표 사용
        if(Userlatitude == 0 || Userlongitude == 0){
            // A zero in either coordinate replaces both with the parsed resource strings, so a
            // half-known position is never used.
            Userlatitude = Double.parseDouble(getResources().getString(R.string.default_lat));
            Userlongitude = Double.parseDouble(getResources().getString(R.string.default_lon));
        }

        /*********************/
        /** Preference 설정 **/
        /*******************/

        // SessionManager 클래스
        session = new SessionManager(getApplicationContext());

        // The session's login check runs before any user details are read from it.
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();

        // 사용자 고유 아이디
        sessUserUID = user.get("uid");

        // 사용자 아이디
        sessUserID = user.get("id");

        Setting = new SettingManager(getApplicationContext());

        // Both settings are read once here. A change made while this screen is open takes effect
        // only on the next creation.
        HashMap<String, String> set = Setting.getSetting();

        // 동영상 자동 재생
        mSET_VIDEO_AUTO_PLAY = set.get(SettingManager.SET_AUTO_PLAY);

        // 동영상 음소거
        mSET_AUDIO_MUTE = set.get(SettingManager.SET_AUDIO_MUTE);

        /*****************/
        /** Intent 받기 **/
        /***************/
        Intent getIntent = getIntent();

        // CID identifies the post for all three request types. UID is the post owner and is sent
        // only with comment requests.
        mCID = getIntent.getStringExtra("CID");
        mUID = getIntent.getStringExtra("UID");
        mOS = getIntent.getStringExtra("OS");
        mPUSH_ID = getIntent.getStringExtra("PUSH_ID");

        /*******************/
        /** 화면 변수 초기화 **/
        /*****************/

        mRelativeLayoutMain = (RelativeLayout)findViewById(R.id.RelativeLayoutMain);
        // Registered before mFeedComment is looked up. This works because the listener reads that
        // field only when a touch happens.
        mRelativeLayoutMain.setOnTouchListener(new RelativeLayout.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Touches in the top 72 px of the touched view are ignored. Elsewhere, leaving the
                // comment box restores the panels its focus hid.
                if(mFeedComment.isFocused() && event.getY() >= 72){
                    mFeedComment.clearFocus();

                    // The panels are restored, and the keyboard hidden, only when focus had
                    // collapsed them. A plain focus loss with the panels already shown changes
                    // nothing else.
                    if(mRelativeLayoutVideo.getVisibility() == View.GONE) {
                        mRelativeLayoutVideo.setVisibility(View.VISIBLE);
                        mRelativeLayoutInfo.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(mFeedComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the touch unconsumed, so scrolling and clicks underneath
                // still work.
                return false;
            }
        });

        // RelativeLayoutVideo
        mRelativeLayoutVideo = (RelativeLayout) findViewById(R.id.RelativeLayoutVideo);
        mVideoSnapShot = (ImageView) findViewById(R.id.VideoSnapshot);
        mFeedVideo = (VideoView) findViewById(R.id.FeedVideo);

        // RelativeLayoutInfo
        mRelativeLayoutInfo = (RelativeLayout) findViewById(R.id.RelativeLayoutInfo);
        // Video Loading
        mBtnVideoPlay = (ImageView) findViewById(R.id.BtnVideoPlay);
        mVideoLoading = (ProgressBar) findViewById(R.id.VideoLoading);

        //프로필 사진
        mProfilePic = (ImageView) findViewById(R.id.ProfilePic);
        // 사용자 아이디
        mUserID = (TextView) findViewById(R.id.UserID);
        // 게시물 생성 날짜
        mDate = (TextView) findViewById(R.id.Date);
        // 게시글 내용
        mVideoComment = (TextView) findViewById(R.id.VideoComment);
        // 좋아요
        mInfoGoodVibeCnt = (TextView) findViewById(R.id.InfoGoodVibeCnt);
        // 조회수
        mInfoPlayCnt = (TextView) findViewById(R.id.InfoPlayCnt);
        // 코멘트 개수
        mCommentCnt = (TextView) findViewById(R.id.InfoCommentCnt);
        // 비디오과 사용자의 거리
        mInfoDistanceCnt = (TextView) findViewById(R.id.InfoDistanceCnt);
        // 비디오가 촬영된 위치 정보
        mVideoLocation = (TextView) findViewById(R.id.VideoLocation);

       // Tapping the like count opens Vidimap_FeedUser for this post, with TYPE "LIKE" selecting
       // the list of users who liked it.
       mInfoGoodVibeCnt.setOnClickListener(new TextView.OnClickListener() {
           public void onClick(View v) {


               /*****************************/
               /** 게시판 좋아요 목록 액티비티 전송값 **/
               /*****************************/
               Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
               i.putExtra("CID",mCID);
               i.putExtra("TYPE","LIKE");

               v.getContext().startActivity(i);
           }
       });

        /*************************/
        /** 댓글 리스트 관련 변수 초기화 **/
        /***********************/
        FeedCommentRows = new ArrayList<FeedCommentItem>();
        // The adapter keeps this exact list instance. That is why refresh and send clear it
        // instead of assigning a new list.
        mFeedCommentListAdapter = new FeedCommentListAdapter(Vidimap_FeedComment.this, FeedCommentRows);

        mFeedComment = (MentionsEditText) findViewById(R.id.FeedComment);
        // The tokenizer turns the word under the cursor into a QueryToken. The receiver set next
        // gets that token in onQueryReceived.
        mFeedComment.setTokenizer(new WordTokenizer());
        mFeedComment.setQueryTokenReceiver(this);
        mFeedComment.setSuggestionsVisibilityManager(this);

        // Gaining focus hides the video and info panels to make room for the keyboard and
        // suggestions. Only the two touch listeners bring the panels back.
        mFeedComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                {
                    mRelativeLayoutVideo.setVisibility(View.GONE);
                    mRelativeLayoutInfo.setVisibility(View.GONE);
                }
            }
        });

        mMentionRecyclerView = (RecyclerView) findViewById(R.id.mentions_grid);
        mMentionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty, so no suggestions show until the first query arrives.
        adapter = new PersonMentionAdapter(new ArrayList<Suggestible>());
        mMentionRecyclerView.setAdapter(adapter);
        people = new Person.PersonLoader(this);


        mCommentSubmit = (TextView) findViewById(R.id.CommentSubmit);

        // View, Comment 리스트
        mCommenttRecyclerView = (RecyclerView) findViewById(R.id.FeedCommentRecyclerView);
        mCommenttRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mCommenttRecyclerView.setAdapter(mFeedCommentListAdapter);


        // Same rule as the main layout's listener, applied to touches that land on the comment
        // list itself.
        mCommenttRecyclerView.setOnTouchListener(new RelativeLayout.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(mFeedComment.isFocused() && event.getY() >= 72){
                    mFeedComment.clearFocus();

                    if(mRelativeLayoutVideo.getVisibility() == View.GONE) {
                        mRelativeLayoutVideo.setVisibility(View.VISIBLE);
                        mRelativeLayoutInfo.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(mFeedComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });

        // Captured as final for the scroll listener. It is the LinearLayoutManager set just above.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mCommenttRecyclerView.getLayoutManager();

        mCommenttRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load more if scroll reached the end
                if (!isLoading && layoutManager.getItemCount() - 1 == layoutManager.findLastVisibleItemPosition()) {
                    // The server offset counts hidden rows too. For example, 18 shown plus 2
                    // hidden sends START 20.
                    FEED_START = layoutManager.getItemCount() + FEED_HIDDEN;
                    isLoading = true;
                    // Each request needs a new task object, because an AsyncTask instance can be
                    // executed only once.
                    new getCommentList().execute();
                }
            }
        });

        /*******************************/
        /** SwipeRefreshLayout 설정 및 이벤트 **/
        /*******************************/
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 2000 ms after the pull, and the spinner keeps showing until
                // this runnable stops it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets paging so that the reload asks for page 0 into an empty list.
                        // Without the FEED_HIDDEN reset, later offsets would count stale hidden
                        // rows.
                        FEED_START = 0;
                        FEED_HIDDEN = 0;
                        FeedCommentRows.clear();
                        mFeedCommentListAdapter.notifyDataSetChanged();
                        isLoading = true; // no paging request while the emptied list awaits page 0
                        new getCommentList().execute();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        /********************************/
        /** 댓글 등록 클릭 이벤트 핸들러 **/
        /********************************/
        mCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending uses the same reset as refresh. The request that posts the comment also
                // brings back page 0 of the list.
                FEED_START = 0;
                FEED_HIDDEN = 0;
                FeedCommentRows.clear();
                mFeedCommentListAdapter.notifyDataSetChanged();
                isLoading = true; // no paging request while the emptied list awaits page 0
                getCommentList send = new getCommentList();
                // Must be set before execute, because doInBackground reads it on the worker
                // thread. An empty box sends an empty COMMENT and behaves like a plain reload.
                send.mComment = mFeedComment.getText().toString();
                send.execute();
            }
        });



        mFeedComment.setText("");
        // The two requests run independently and fill separate views, so neither depends on the
        // other finishing first.
        new getCommentList().execute();
        new getFeedList().execute();
    }

    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();

        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }
    // set the span for words start with '#'
    private static void setSpanComment(SpannableString commentsContent, ArrayList<int[]> hashtagSpans) {
        // A new Hashtag is made for each range, because setting the same span object again on a
        // Spannable moves it instead of adding a second one.
        for (int i = 0; i < hashtagSpans.size(); i++) {
            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            commentsContent.setSpan(new Hashtag(mContext), hashTagStart, hashTagEnd, 0);
        }
    }

    // set the span for words start with '@'
    private static void setSpanUname(SpannableString commentsUname, ArrayList<int[]> calloutSpans) {
        // Same pattern as setSpanComment, with one new CalloutLink per '@' range.
        for (int i = 0; i < calloutSpans.size(); i++) {
            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];
            commentsUname.setSpan(new CalloutLink(mContext), calloutStart, calloutEnd, 0);
        }
    }

    /**
     * Suggestions are computed synchronously and delivered before returning. The returned list
     * names the only bucket the mentions view should expect a result for.
     */
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = Arrays.asList(BUCKET);
        List<Person> suggestions = people.getSuggestions(queryToken);
        SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);

        // Pass the loader's suggestions to the callback immediately
        onReceiveSuggestionsResult(result, BUCKET);
        return buckets;
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();
        // A fresh adapter is used for every result. Passing true to swapAdapter recycles the old
        // rows instead of reusing them for the new data.
        adapter = new PersonMentionAdapter(result.getSuggestions());
        mMentionRecyclerView.swapAdapter(adapter, true);

        // A null or empty result hides the list, so an unmatched query leaves nothing on screen.
        displaySuggestions(suggestions != null && suggestions.size() > 0);
    }

    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            mMentionRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            mMentionRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        // The list's visibility is the only record of whether suggestions are showing.
        return mMentionRecyclerView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vidimap_feed_comment_navigation, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Action bar Home button
            case android.R.id.home:
                // The toolbar's home arrow follows the same path as the system back button.
                onBackPressed();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Reports every navigation item as handled, without taking any action.
        return true;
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the play-count poll that the auto-play listener started.
        TimeupdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so the app-events logger sees each foreground
        // stretch.
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    /**
     * Row holder for the mention list, built from vidimap_mentions_item with a name text and a
     * profile picture.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mUserID;
        public ImageView mProfileIMG;

        public ViewHolder(View itemView) {
            super(itemView);

            // VIew, Comment 리스트 변수 초기화
            mUserID = (TextView) itemView.findViewById(R.id.UserID);
            mProfileIMG = (ImageView) itemView.findViewById(R.id.ProfileIMG);

        }
    }

    /**
     * Binds the current suggestions to rows. Tapping a row inserts that person as a mention in the
     * comment box.
     */
    private class PersonMentionAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<? extends Suggestible> suggestions = new ArrayList<>();

        public PersonMentionAdapter(List<? extends Suggestible> people) {
            // Keeps the caller's list reference. getItemCount and onBindViewHolder read from it
            // directly.
            this.suggestions = people;
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.vidimap_mentions_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Suggestible suggestion = suggestions.get(i);

            // Only Person suggestions are filled in and made clickable.
            if (suggestion instanceof Person) {
                final Person person = (Person) suggestion;

                viewHolder.mUserID.setText(person.getFullName());
                // The default profile drawable shows while the picture loads and stays if the load
                // fails.
                Picasso.with(viewHolder.mProfileIMG.getContext()).load(person.getPictureURL()).error(R.drawable.profile_default).placeholder(R.drawable.profile_default).into(viewHolder.mProfileIMG);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Adds the person as a mention token at the current query position in
                            // the box.
                            mFeedComment.insertMention(person);
                        // An empty adapter and the hidden list clear the suggestions once a pick
                        // is made. Focus then returns to the box so typing can continue.
                        mMentionRecyclerView.swapAdapter(new PersonMentionAdapter(new ArrayList<Suggestible>()), true);
                        displaySuggestions(false);
                        mFeedComment.requestFocus();

                    }
                });
            }


        }

        @Override public int getItemCount() {
            return suggestions.size();
        }
    }
    /**
     * Reports one play of this post by the signed-in user to the play endpoint.
     */
    private class PlayCnt extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendPlay();
        }

        /**
         * A blocking multipart POST on the worker thread. It returns the body on HTTP 200, and
         * otherwise an error or exception text, which then fails JSON parsing.
         */
        @SuppressWarnings("deprecation")
        private String sendPlay() {
            // Uses the static context, because the URL comes from resources.
            String Url = mContext.getResources().getString(R.string.vidimap_feed_video_play);
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress callback is left empty, since upload progress is not shown for
                // these small text bodies.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                Charset charset = Charset.forName("UTF-8");

                // 업로드 패러미터 설정
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(sessUserUID, charset));

                HeaderInfo headerInfo = new HeaderInfo();

                // Among the three requests, only this one sets a User-Agent, built by HeaderInfo.
                String UserAgent = headerInfo.getUserAgent(mContext);

                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Non-JSON text, such as the error strings, throws JSONException, which is caught
                // without any further action.
                JSONObject ResponseData = new JSONObject(result);
            } catch (JSONException e) {

            }

            super.onPostExecute(result);
        }
    }

    /*******************************/
    /** POST으로 전송되는 데이터 AsyncTask **/
    /*******************************/
    private class getFeedList extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. Only onPostExecute touches views.
            return requestFeed();
        }

        @SuppressWarnings("deprecation")
        private String requestFeed() {
            // Loads the post itself, sending CID, the user's UID and the user's position.
            String Url = getResources().getString(R.string.vidimap_feed_read);
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                Charset charset = Charset.forName("UTF-8");

                // 업로드 패러미터 설정
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(sessUserUID, charset));
                // Coordinates go as decimal text, for example "37.5", which String.valueOf
                // produces from the doubles.
                entity.addPart("LAT", new StringBody(String.valueOf(Userlatitude), charset));
                entity.addPart("LON", new StringBody(String.valueOf(Userlongitude), charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A failed or non-JSON response is dropped silently, and the panel keeps its
                // layout defaults.
                JSONObject ResponseData = new JSONObject(result);

                ParseJson(ResponseData);

            } catch (JSONException e) {

            }


            super.onPostExecute(result);
        }

        private void ParseJson(JSONObject response) {

            try {
                // Each entry in "FeedRead" writes the same views, so with several entries the last
                // one's values remain.
                JSONArray VideoArray = response.getJSONArray("FeedRead");

                for (int i = 0; i < VideoArray.length(); i++) {
                    JSONObject VideoObj = (JSONObject) VideoArray.get(i);

                    /*****************/
                    /** Snapshot 설정 **/
                    /*****************/
                    Picasso.with(Vidimap_FeedComment.this).load(VideoObj.getString("SNAPSHOT")).error(R.drawable.ic_noimage_black).into(mVideoSnapShot);

                    // Set video link
                    mFeedVideo.setVideoPath(VideoObj.getString("VIDEO_URL"));
                    // Sets the path only. Playback begins through auto-play or the play button.
                    mFeedVideo.requestFocus();

                    /**********************/
                    /** 좋아요, 댓글, 거리, 조회수 설정 **/
                    /**********************/
                    mInfoGoodVibeCnt.setText(VideoObj.getString("LIKE_CNT"));
                    mCommentCnt.setText(VideoObj.getString("COMMENT_CNT"));
                    mInfoDistanceCnt.setText(VideoObj.getString("DISTANCE"));
                    mInfoPlayCnt.setText(VideoObj.getString("PLAY_CNT"));

                    // Long place names are trimmed to 20 characters plus "...". For example, a
                    // 25-character name becomes 23 characters, while 20 or fewer stay as they are.
                    if(VideoObj.getString("LOCATION").length() > 20)
                        Ellipsis = VideoObj.getString("LOCATION").substring(0,20) + "...";
                    else
                        Ellipsis = VideoObj.getString("LOCATION");

                    mVideoLocation.setText(Ellipsis);

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display dis = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();

                    // Fills metrics with the default display's pixel size. The landscape branch
                    // uses it to scale the height.
                    dis.getMetrics(metrics);

                    RelativeLayout.LayoutParams SnapShotparams = (RelativeLayout.LayoutParams) mVideoSnapShot.getLayoutParams();
                    RelativeLayout.LayoutParams Videoparams = (RelativeLayout.LayoutParams) mFeedVideo.getLayoutParams();
                    int LayoutWidth = metrics.widthPixels;
                    int LayoutHeight = metrics.heightPixels;


                    // A portrait video keeps the snapshot's current height and narrows the width.
                    // For example, 720x1280 gives a rate of 0.5625, so a height of 800 yields a
                    // width of 450. getHeight returns 0 before layout.
                    if (Integer.parseInt(VideoObj.getString("WIDTH")) < Integer.parseInt(VideoObj.getString("HEIGHT"))) {
                        /**************************/
                        /** 스크린 width, height 설정 **/
                        /**************************/
                        float HeightRate = ((float)Integer.parseInt(VideoObj.getString("WIDTH")) / (float)Integer.parseInt(VideoObj.getString("HEIGHT")));
                        SnapShotparams.width = (int)(mVideoSnapShot.getHeight() * HeightRate);
                        SnapShotparams.height = mVideoSnapShot.getHeight();
                        Videoparams.width = (int)(mVideoSnapShot.getHeight() * HeightRate);
                        Videoparams.height = mVideoSnapShot.getHeight();

                        // Debug output only: the screen width and a 16:9 height derived from it.
                        Log.d(TAG, "width : " + LayoutWidth);
                        Log.d(TAG, "height : " + LayoutWidth * 9 / 16);

                    }
                    else if (Integer.parseInt(VideoObj.getString("WIDTH")) > Integer.parseInt(VideoObj.getString("HEIGHT"))) {
                        // A landscape video fills the screen width and scales the height. For
                        // example, 1280x720 on a 1080 px screen gives (int)(1080 * 0.5625) = 607.
                        float HeightRate = ((float)Integer.parseInt(VideoObj.getString("HEIGHT")) / (float)Integer.parseInt(VideoObj.getString("WIDTH")));
                        SnapShotparams.height =(int)(metrics.widthPixels*HeightRate);
                        Videoparams.height =(int)(metrics.widthPixels*HeightRate);


                    }
                    else {
                        // Square video: the width is set to the current height value of the same
                        // params.
                        SnapShotparams.width = SnapShotparams.height;
                        Videoparams.width = Videoparams.height;
                    }

                    try{
                        // Auto-play runs only when the setting is "Y". A null setting throws here,
                        // the catch below logs it, and auto-play is skipped.
                        if (mSET_VIDEO_AUTO_PLAY.equals("Y") && !mSET_VIDEO_AUTO_PLAY.equals(null)) {

                            // Auto-play hides the snapshot with GONE, while the play button path
                            // below uses INVISIBLE.
                            mVideoSnapShot.setVisibility(View.GONE);
                            mBtnVideoPlay.setVisibility(View.GONE);
                            mFeedVideo.setVisibility(View.VISIBLE);

                            // The spinner shows only when the video is at position 0. A resumed
                            // video does not show it.
                            if (mFeedVideo.getCurrentPosition() == 0) {
                                mVideoLoading.setVisibility(View.VISIBLE);
                            }

                            mFeedVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                // Polls the playback position every 1000 ms and reports a play
                                // when the video plays in [3000, 4000). Because the window is one
                                // tick wide, about one tick falls in it per pass. The runnable
                                // reposts itself on each run until the screen is destroyed.
                                private Runnable updateVideoTime = new Runnable() {
                                    public void run() {
                                        // Read on the main thread, since the handler was created
                                        // there.
                                        long currentPosition = mFeedVideo.getCurrentPosition();

                                        // 만약 현재 재생 시점이 3초 이상이고 4초 미만일때 조회수에 +1
                                        if(mFeedVideo.isPlaying() && currentPosition >= 3000 && currentPosition < 4000) {
                                            new PlayCnt().execute();
                                        }

                                        // Reposting unconditionally keeps the poll alive after the
                                        // video ends or pauses, until onDestroy clears the
                                        // handler.
                                        TimeupdateHandler.postDelayed(this, 1000);
                                    }
                                };

                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    try {
                                        // The first poll runs 1 s after preparation. Only this
                                        // auto-play listener starts polling; the play-button
                                        // listener below does not. A new prepare restarts it.
                                        TimeupdateHandler.removeCallbacks(updateVideoTime);
                                        // Removing first means that a repeated prepare never
                                        // leaves two copies of the poll running.
                                        TimeupdateHandler.postDelayed(updateVideoTime, 1000);

                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                        }

                                        if (mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)) {
                                        }

                                        // 자동 재생 시에는 항상 음소거
                                        mediaPlayer.setVolume(0, 0);

                                        // No looping, so onCompletion fires and restores the
                                        // snapshot and the play button.
                                        mediaPlayer.setLooping(false);

                                        // The spinner is hidden once the player is ready, just
                                        // before playback begins.
                                        mVideoLoading.setVisibility(View.GONE);

                                        mediaPlayer.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    }

                    // A manual start: it shows the video view and starts playback, with its own
                    // prepared listener that replaces any auto-play listener.
                    mBtnVideoPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mVideoSnapShot.setVisibility(View.INVISIBLE);
                            mBtnVideoPlay.setVisibility(View.GONE);
                            mFeedVideo.setVisibility(View.VISIBLE);

                            if(mFeedVideo.getCurrentPosition() == 0){
                                mVideoLoading.setVisibility(View.VISIBLE);
                            }

                            mFeedVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                        }

                                        // On this path the mute setting is honoured. Auto-play
                                        // above always mutes.
                                        if(mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)){
                                            mediaPlayer.setVolume(0,0);
                                        }

                                        mediaPlayer.setLooping(false);

                                        mVideoLoading.setVisibility(View.GONE);

                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // If the video is not yet prepared, the view begins playing once
                            // preparation completes.
                            mFeedVideo.start();

                        }
                    });

                    // 동영상 재생이 끝났을 때
                    mFeedVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        // At the end of playback the view returns to the snapshot, the play button
                        // shows again, and the spinner is hidden.
                        @Override
                        public void onCompletion(MediaPlayer arg0) {

                            mFeedVideo.setVisibility(View.INVISIBLE);
                            mBtnVideoPlay.setVisibility(View.VISIBLE);
                            mVideoSnapShot.setVisibility(View.VISIBLE);

                            mVideoLoading.setVisibility(View.GONE);

                        }
                    });

                    // Tapping the video area pauses and shows the play button. Pressing the button
                    // again resumes from the paused position.
                    mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             mFeedVideo.pause();
                                                                             if(mVideoLoading.getVisibility() == View.VISIBLE)
                                                                                mVideoLoading.setVisibility(View.GONE);

                                                                             mBtnVideoPlay.setVisibility(View.VISIBLE);

                                                                         }
                                                                     }
                    );

                    /*******************/
                    /** 프로필 이미지 설정 **/
                    /*******************/
                    Picasso.with(Vidimap_FeedComment.this).load(VideoObj.getString("PROFILE_IMG")).error(R.drawable.ic_noimage_black).placeholder(R.drawable.ic_noimage_black).into(mProfilePic);

                    /***************/
                    /** 사용자 정보 설정 **/
                    /***************/
                    mUserID.setText(VideoObj.getString("USER_ID"));

                    /***************/
                    /** 게시글 날짜 설정 **/
                    /***************/
                    mDate.setText(VideoObj.getString("DATE"));

                    /*****************/
                    /** 게시글 댓글 설정 **/
                    /***************/
                    ArrayList<int[]> hashtagSpans = getSpans(VideoObj.getString("COMMENT"), '#');
                    // Both span lists come from the raw COMMENT text, so their indexes line up
                    // with the SpannableString built from that same text.
                    ArrayList<int[]> calloutSpans = getSpans(VideoObj.getString("COMMENT"), '@');

                    SpannableString commentsContent = new SpannableString(VideoObj.getString("COMMENT"));
                    //Hashtag, CalloutLink 초기화 및 Span 처리
                    for (int k = 0; k < hashtagSpans.size(); k++) {
                        int[] span = hashtagSpans.get(k);
                        int hashTagStart = span[0];
                        int hashTagEnd = span[1];
                        commentsContent.setSpan(new Hashtag(mContext), hashTagStart, hashTagEnd, 0);
                    }
                    for (int k = 0; k < calloutSpans.size(); k++) {
                        int[] span = calloutSpans.get(k);
                        int calloutStart = span[0];
                        int calloutEnd = span[1];
                        commentsContent.setSpan(new CalloutLink(mContext), calloutStart, calloutEnd, 0);

                    }

                    setSpanComment(commentsContent, hashtagSpans);
                    setSpanUname(commentsContent, calloutSpans);
                    // Needed so that clickable spans in the text react to taps instead of being
                    // plain styling.
                    mVideoComment.setMovementMethod(LinkMovementMethod.getInstance());
                    mVideoComment.setText(commentsContent);

                    // Writes the play count again, with the same value that was set above.
                    mInfoPlayCnt.setText(VideoObj.getString("PLAY_CNT"));
                }
                // This clears the shared flag even though this task never sets it.
                isLoading = false;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /*******************************/
    /** POST으로 전송되는 데이터 AsyncTask **/
    /*******************************/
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

        @Override
        protected String doInBackground(Void... params) {
            return requestList();
        }

        @SuppressWarnings("deprecation")
        private String requestList() {
            // A single endpoint serves page loads, refreshes and posting, told apart by whether
            // COMMENT is empty.
            String Url = getResources().getString(R.string.vidimap_feed_comment);
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                Charset charset = Charset.forName("UTF-8");

                // 업로드 패러미터 설정
                entity.addPart("CID", new StringBody(mCID, charset));
                // COMMENT is empty on page and refresh requests. UID, OS and PUSH_ID come from the
                // intent, while CUID and CUSERID are the signed-in user.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("OS", new StringBody(mOS, charset));
                entity.addPart("PUSH_ID", new StringBody(mPUSH_ID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));
                entity.addPart("COMMENT", new StringBody(mComment, charset));
                // For example, START 40 with LIMIT 20 asks the server for rows 40 through 59 of
                // the thread.
                entity.addPart("START", new StringBody(String.valueOf(FEED_START), charset));
                entity.addPart("LIMIT", new StringBody(String.valueOf(FEED_LIST_ROWS), charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                // Any status other than 200 becomes text that fails JSON parsing, and that path
                // clears isLoading.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONObject ResponseData = new JSONObject(result);

                ParseJson(ResponseData);

            } catch (JSONException e) {
                // Clearing the flag here lets a later scroll try the page again.
                isLoading = false;
            }

            super.onPostExecute(result);
        }

        private void ParseJson(JSONObject response) {

            try {
                // A missing "CommentList" throws, the catch below clears isLoading, and no rows
                // change.
                JSONArray FeedCommentArray = response.getJSONArray("CommentList");

                for (int i = 0; i < FeedCommentArray.length(); i++) {
                    JSONObject VideoObj = (JSONObject) FeedCommentArray.get(i);

                    // Created for every entry, but only added when the status check passes.
                    FeedCommentItem item = new FeedCommentItem();

                    // Only rows with STATUS "Y" are kept; the others are counted in FEED_HIDDEN,
                    // so the next START still matches the server offset. For example, 20 rows
                    // returned with 2 not "Y" add 18 rows, and the next request sends START 20.
                    if(VideoObj.getString("STATUS").equals("Y")) {
                        item.setSEQ(VideoObj.getString("SEQ"));
                        item.setCID(VideoObj.getString("CID"));
                        item.setUID(VideoObj.getString("UID"));
                        item.setCOMMENT(VideoObj.getString("COMMENT"));
                        item.setDATE(VideoObj.getString("DATE"));
                        item.setUSER_ID(VideoObj.getString("USER_ID"));
                        item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));

                        // Appended after the existing rows, so pages keep server order.
                        FeedCommentRows.add(item);
                    } else {
                        FEED_HIDDEN++;
                    }
                }

                // Clearing here, after the rows are added, lets the next scroll to the end request
                // the following page.
                isLoading = false;
                // Only the send button's request empties the box, after a parsed response, so the
                // text of a failed post stays in the box.
                if (!mComment.isEmpty()) mFeedComment.setText("");

                // A single full refresh after the whole page is added, instead of one notify call
                // per row.
                mFeedCommentListAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                // Cleared on this path too, so one malformed page does not block paging for good.
                isLoading = false;
            }
        }
    }

}
