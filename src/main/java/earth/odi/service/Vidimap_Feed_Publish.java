/*
 * Final step of publishing a recorded video. The activity reads the file, place, coordinates,
 * categories, privacy and description from its launching intent and shows a preview. The user can
 * change each of them before submitting. Categories come from a horizontal list built from
 * Config.KEYS and Config.VALUES, and privacy from a radio group or a popup menu. People mentions
 * come from a MentionsEditText, and this class computes and shows its suggestions. On submit, the
 * selected categories are joined into a pipe-separated code string and a hashtag name string. Then
 * either an AsyncTask posts a multipart form through HttpClient, or an upload-service request
 * sends the same fields in the background and reports to the delegate callbacks at the end. Every
 * upload path reads the same activity fields, so those must be current before it starts.
 */
package earth.odi.service;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import earth.odi.service.adapter.CategoryAdapter;
import earth.odi.service.config.Config;
import earth.odi.service.data.models.Person;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.CategoryItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.MediaScanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own listener for clicks, radio changes, mention queries, suggestion
 * visibility and upload-service status. The shown code therefore keeps all screen state in fields,
 * not in separate objects.
 */
public class Vidimap_Feed_Publish extends AppCompatActivity  implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager,
        RadioGroup.OnCheckedChangeListener , UploadStatusDelegate {
    /**
     * The single bucket name under which mention suggestions are requested and delivered in
     * onQueryReceived.
     */
    private static final String BUCKET = "people-network";
    private VideoView mFeedVideo,mPreviewFeedVideo;
    /**
     * The runtime simple class name. It serves both as the log tag and as the analytics screen
     * name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Byte count of the multipart body, set in uploadFile just before the request runs. The
     * progress listener divides by it to get a percentage.
     */
    long totalSize = 0;
    private MentionsEditText mVideoDescription;
    private ImageView mBtnVideoPlay,mBtnVideoPreview,mBtnPopVideoPreview,mBtnLocationModify,mBtnCategoryModify,mBtnModifyPrivacy;
    private EditText  mEditLocation;
    private TextView mLocation,mCurrentCategory,mCurrentAddress,mTxtPrivacy;

    private ProgressDialog mUploadProgress;
    /**
     * Publish state shared by onCreate, the click handlers and both upload paths. Most of these
     * values are replaced in onCreate from intent extras, so the initial values here only survive
     * when an extra is not read over them.
     */
    private String mFilePath = null,mFileUri=null,mTextVideoDescription,mVideoCategoryCode,mVideoCategoryName,
                                 mCID="00000000000000000000000000000000",
                                 mCurrentLocationCountry,
                                 mCurrentLocationAddress,
                                 mCurrentLocationLat,
                                 mCurrentLocationLon,
                                 mCurrentPlaceName,
                                 mCategoryName="#Others",
                                 mCategoryCode="",
                                 mPrivacyCode="P",
                                 mPrivacyName="Public",
                                 mActionType="N",
                                 mVideoWidth,
                                mVideoHeight;
    /**
     * 0 while the read-only place label is shown, 1 while the editable field is shown. While it is
     * 1, submitting takes the field's text as the place name.
     */
    private int mEditLocationStatus=0;
    private RadioGroup mPrivacyGroup;
    private RecyclerView mRecyclerView,mCategoryRecyclerView;
    private PersonMentionAdapter adapter;
    private Person.PersonLoader people;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Holds one item per Config.KEYS entry, in the same index order. The submit loop walks
     * Config.KEYS.length and indexes this list, so the two must stay the same length.
     */
    private ArrayList<CategoryItem> CategoryItemRows;
    String putCategory=null;
    private RelativeLayout mRelativeLayoutVideo;
    private PopupWindow mPopupWindow;
    private ImageView mPopupWindowClose;
    private Spinner spinner;
    private ViewGroup buttonsContainer;
    private ViewGroup activeButton = null;
    private final int MAX_BUTTONS = 3;
    // Session Manager Class
    SessionManager session;
    private Button mTagButton;
    ImageView mGoBack,mGoSubmit;
    TextView mToolbarTitle,mSubmitTitle;
    String sessUserName,sessUserID,sessUserEmail,sessProfileIMG,sessLat,sessLon,sessStatus,sessUserUID;

    /**
     * Builds the screen in a fixed order. Views are looked up, the category rows are built and
     * marked from the incoming code, the privacy, description, action type and CID are taken from
     * extras, and then the video source is chosen. Listeners are attached last.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.vidimap_feed_pubilsh );
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        toolbar.setTitle("");


        // Sends one screen view and one "Publish" event every time the activity is created,
        // including after recreation.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Build and send a publish event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Publish")
                .build());
        mTracker.enableAdvertisingIdCollection(true);

        // Session class instance
        session = new SessionManager(getApplicationContext());
        // Checking user login
        session.checkLogin();

        // Get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // user UID
        sessUserUID = user.get("uid");

        // The back arrow and the toolbar title both route to onBackPressed. The submit icon and
        // its label both run the submit case in onClick.
        mGoBack=(ImageView)findViewById(R.id.GoBack);
        mToolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        mGoBack.setOnClickListener(this);
        mToolbarTitle.setOnClickListener(this);

        mGoSubmit=(ImageView)findViewById(R.id.GoSubmit);
        mSubmitTitle=(TextView)findViewById(R.id.GoSubmit_title);
        mGoSubmit.setOnClickListener(this);
        mSubmitTitle.setOnClickListener(this);

        Intent intent = getIntent();

        // For action type "M" the video preview uses FilePath, and otherwise it uses FileUri.
        // uploadFile and the upload-service request always send FilePath.
        mFilePath =intent.getStringExtra("FilePath");
        mFileUri =intent.getStringExtra("FileUri");

        mCurrentPlaceName =intent.getStringExtra("CurrentPlaceName");
        mCurrentLocationAddress =intent.getStringExtra("CurrentLocationAddress");
        mCurrentLocationLat =intent.getStringExtra("CurrentLocationLat");
        mCurrentLocationLon =intent.getStringExtra("CurrentLocationLon");
        mCategoryCode =intent.getStringExtra("SelectedCategoryCode");
        mCategoryName=intent.getStringExtra("SelectedCategoryName");
        // Width and height arrive as strings and are only passed on to the category screen. The
        // preview height is computed from the display instead.
        mVideoWidth =intent.getStringExtra("VideoWidth");
        mVideoHeight =intent.getStringExtra("VideoHeight");
        mPrivacyCode=intent.getStringExtra("Privacy");

        intent.getBooleanExtra("isImage",false);

        mRelativeLayoutVideo=(RelativeLayout)findViewById(R.id.RelativeLayoutVideo);
        mFeedVideo= (VideoView) findViewById(R.id.FeedVideo);
        // Sizes the video view to a 16:9 box across the full display width. For example, 1080 px
        // wide gives 1080*9/16 = 607 px high, since integer division drops the .5.
        Display display = ((WindowManager) getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics( metrics );
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mFeedVideo.getLayoutParams();
        videoParams.height = (metrics.widthPixels * 9) / 16;

        mBtnVideoPlay=(ImageView)findViewById(R.id.BtnVideoPlay);

        mLocation=(TextView)findViewById(R.id.Location);
        mBtnLocationModify=(ImageView)findViewById(R.id.BtnLocationModify);
        mEditLocation=(EditText)findViewById(R.id.EditLocation);

        mCurrentCategory=(TextView)findViewById(R.id.Category);
        mBtnCategoryModify=(ImageView)findViewById(R.id.BtnCategoryModify);

        mPrivacyGroup=(RadioGroup)findViewById(R.id.PrivacyCode);
        mPrivacyGroup.setOnCheckedChangeListener(this);
        mBtnModifyPrivacy=(ImageView)findViewById(R.id.BtnModifyPrivacy);
        mTxtPrivacy=(TextView)findViewById(R.id.TxtPrivacy);

        // WordTokenizer splits the description into words. Each word the tokenizer treats as a
        // query is handed to onQueryReceived, and this activity also decides whether the
        // suggestion list is visible.
        mVideoDescription=(MentionsEditText) findViewById(R.id.VideoDescription);
        mVideoDescription.setTokenizer(new WordTokenizer());
        mVideoDescription.setQueryTokenReceiver(this);
        mVideoDescription.setSuggestionsVisibilityManager(this);

        // category list
        CategoryItemRows = new ArrayList<CategoryItem>();
        // The adapter keeps a reference to CategoryItemRows, so the items added in the loop below
        // appear after notifyDataSetChanged, and selections made in the list are read back from
        // the same objects at submit.
        mCategoryAdapter = new CategoryAdapter(Vidimap_Feed_Publish.this, CategoryItemRows);


        mCategoryRecyclerView = (RecyclerView) findViewById( R.id.CategoryRecyclerView );

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
        mCategoryRecyclerView.setLayoutManager( layoutManager );
        mCategoryRecyclerView.setAdapter( mCategoryAdapter );


        // Counts how many categories start out selected. The count goes to the adapter as its
        // category size after the loop.
        int Selected = 0;
        // Creates one CategoryItem per key, paired by index with Config.VALUES, so both arrays
        // must have at least KEYS.length entries.
        for(int i=0;i< Config.KEYS.length;i++){
            CategoryItem item = new CategoryItem();
            item.setCATEGORY_ID( Config.KEYS[i] );
            item.setCATEGORY_NAME( Config.VALUES[i]);

            try {
                // A key is marked selected when its text occurs anywhere in the incoming code
                // string. For example, the code "K1|K3" selects keys K1 and K3. A null code throws
                // inside the try, and that item keeps its default flags.
                if (mCategoryCode.contains( Config.KEYS[i] )) {
                    item.setCATEGORY_SELECT( true );
                    item.setSelected( true );

                    Selected++;
                } else {
                    item.setCATEGORY_SELECT( false );
                    item.setSelected( false );

                }
            }catch(NullPointerException e){}

            // Looks up a string resource named after the key in the app package. Each key needs
            // such a resource, because getString throws Resources.NotFoundException when
            // getIdentifier finds none and returns 0.
            String CategoryPic = getResources().getString( getResources().getIdentifier( Config.KEYS[i], "string", getResources().getString( R.string.app_package_name ) ) );
            // The icon is stored as the text "R.drawable.<name>_black", and the category adapter
            // works from that string.
            String resName = "R.drawable."+CategoryPic+"_black" ;
            getResources().getIdentifier( resName, "string", getResources().getString( R.string.app_package_name ) );
            item.setCATEGORY_ICON( resName );
            CategoryItemRows.add( item );
        }

        // a place name made of coordinates has to be typed in by the user
        if(mCurrentPlaceName.contains("°")){
            // Applies only when the place name has a degree sign, a minute mark and a seconds
            // mark, that is when it is written as coordinates. The name is cleared and the edit
            // field is opened so the user must type a place before submit passes the empty-name
            // check.
            if(mCurrentPlaceName.contains("'")){
                if(mCurrentPlaceName.contains("\"")){
                    mCurrentPlaceName="";
                    mEditLocationStatus=1;
                    mLocation.setVisibility(View.GONE);
                    mEditLocation.setVisibility(View.VISIBLE);
                    mEditLocation.setText(mLocation.getText().toString());
                }
            }
        }

        // The adapter receives the starting number of selected categories before it redraws the
        // list.
        mCategoryAdapter.setCategorySize(Selected);
        mCategoryAdapter.notifyDataSetChanged();

        // The mentions list starts with an empty adapter. onReceiveSuggestionsResult swaps in a
        // new adapter for each query.
        mRecyclerView = (RecyclerView) findViewById(R.id.mentions_grid);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PersonMentionAdapter(new ArrayList<Person>());
        mRecyclerView.setAdapter(adapter);

        // Loads the people that getSuggestions later matches against each mention query.
        people = new Person.PersonLoader(this);

        // Maps the incoming privacy extra onto the radio group. "P", "F" and "O" select their
        // buttons. Any other value, or a missing extra (NullPointerException), falls back to "P"
        // and Public. Checking a button also fires onCheckedChanged, which sets the same code.
        try {
            if(mPrivacyCode.equals("P")) {
                mPrivacyCode="P";
                mPrivacyGroup.check( R.id.Public);
            }else if(mPrivacyCode.equals("F")){
                mPrivacyCode="F";
                mPrivacyGroup.check( R.id.Followers);
            }else if(mPrivacyCode.equals("O")){
                mPrivacyCode="O";
                mPrivacyGroup.check( R.id.Onlyme);
            }else {
                mPrivacyCode="P";
                mPrivacyGroup.check( R.id.Public );
            }
        } catch(NullPointerException e) {
            mPrivacyCode="P";
            mPrivacyGroup.check( R.id.Public );
        }


        // A missing description extra throws and leaves the text empty. An empty one leaves
        // mTextVideoDescription unset and the field as inflated.
        try {
            if (!intent.getStringExtra("TextVideoDescription").equals("")) {
                mTextVideoDescription = intent.getStringExtra("TextVideoDescription");
                mVideoDescription.setText( mTextVideoDescription);
            }
        } catch(NullPointerException e) {
            mVideoDescription.setText("");
        }

        // Only the exact extra "M" selects modify mode. Anything else, or no extra, means "N",
        // which changes the preview source, the upload URL and whether the video is sent.
        try {
            if (intent.getStringExtra("Type").equals("M")) {
                mActionType ="M";
            } else {
                mActionType="N";
            }
        } catch(NullPointerException e) {
            mActionType="N";
        }

        // A non-empty CID extra replaces the field's initial value. An empty extra keeps it, and a
        // missing extra sets it to "".
        try {
            if (!intent.getStringExtra("CID").equals("")) {
                mCID = intent.getStringExtra("CID");
            }
        } catch(NullPointerException e) {
            mCID = "";
        }

        // Shows the place name after the coordinate check above may have cleared it.
        mLocation.setText(mCurrentPlaceName);


        // Not cancelable, so the user cannot dismiss it while the "N" path waits its two seconds
        // or the AsyncTask posts.
        mUploadProgress = new ProgressDialog(this);
        mUploadProgress.setCancelable(false);
        mUploadProgress.setMessage("Upload Progress..");
        mUploadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Asks the media scanner to index the file at mFilePath before the preview is set up.
            MediaScanner scanner = MediaScanner.newInstance(getApplicationContext());

            scanner.mediaScanning(mFilePath);
            // Without a file path no preview source is set and only a toast is shown. The screen
            // stays open.
            if(mFilePath!=null) {
                if(mActionType.equals("M")){
                    mFeedVideo.setVideoPath(mFilePath); // set the video file full path
                }else{
                    mFeedVideo.setVideoPath(mFileUri); // set the video file full path
                }

                // Seeking to 1 ms makes the VideoView draw a frame instead of staying blank until
                // playback starts.
                mFeedVideo.seekTo(1); // show the first frame
            }else{
                Toast.makeText( getApplicationContext(),"Sorry, file path is missing!",  Toast.LENGTH_LONG).show();

            }

        mBtnVideoPlay.setOnClickListener(this);

        mBtnLocationModify.setOnClickListener(this);
        mBtnCategoryModify.setOnClickListener(this);

        mTxtPrivacy.setOnClickListener(this);
        mBtnModifyPrivacy.setOnClickListener(this);
    }
    /**
     * Keeps mPrivacyCode in step with the radio group. An unknown id leaves the code unchanged.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch(checkedId){
            case R.id.Public:
                mPrivacyCode="P";
                break;
            case R.id.Followers:
                mPrivacyCode="F";
                break;
            case R.id.Onlyme:
                mPrivacyCode="O";
                break;
            default:
                break;
        }
    }
    /**
     * Answers a mention query at once. The suggestions are computed here and passed straight to
     * onReceiveSuggestionsResult before the method returns the one bucket name it handled.
     */
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // Arrays.asList gives a fixed-size list holding just BUCKET.
        List<String> buckets = Arrays.asList(BUCKET);
        List<Person> suggestions = people.getSuggestions(queryToken);
        SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
        onReceiveSuggestionsResult(result, BUCKET);
        return buckets;
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();
        // A fresh adapter per result replaces the old list contents. swapAdapter with true removes
        // and recycles the views of the previous adapter.
        adapter = new PersonMentionAdapter(result.getSuggestions());
        mRecyclerView.swapAdapter(adapter, true);
        // The list is shown only for a non-null, non-empty result. For example, a query with no
        // matching person hides it.
        displaySuggestions(suggestions != null && suggestions.size() > 0);
    }

    /**
     * The mentions list's visibility is the only record of whether suggestions are shown.
     * isDisplayingSuggestions reads it back.
     */
    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return mRecyclerView.getVisibility() == View.VISIBLE;

    }

    /**
     * Back first closes the preview popup when one is open, and only otherwise leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * RecyclerView Adapter used for displaying the list of Person suggestions to the user
     */
    private class PersonMentionAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The list handed to the constructor is used as given. getItemCount and onBindViewHolder
         * read it directly, so it must not be null.
         */
        private List<? extends Suggestible> suggestions = new ArrayList<>();

        public PersonMentionAdapter(List<? extends Suggestible> people) {
            suggestions = people;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vidimap_mentions_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Only Person suggestions get a name, a picture and a click handler. A row for any
            // other Suggestible stays as inflated.
            Suggestible suggestion = suggestions.get(i);
            if (suggestion instanceof Person) {
                final Person person = (Person) suggestion;
                viewHolder.mUserID.setText(person.getFullName());
                // Picasso loads the profile picture asynchronously and shows the default profile
                // drawable while loading and on failure.
                Picasso.with(viewHolder.mProfileIMG.getContext()).load(person.getPictureURL())
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(viewHolder.mProfileIMG);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Inserts the chosen person as a mention token at the current query. Then
                        // an empty adapter clears the list, the list is hidden, and focus returns
                        // to the description for further typing.
                        mVideoDescription.insertMention(person);
                        mRecyclerView.swapAdapter(new PersonMentionAdapter(new ArrayList<Person>()), true);
                        displaySuggestions(false);
                        mVideoDescription.requestFocus();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }
    }

    /**
     * Caches the name and picture views of one mention row, so binding does no view lookups.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mUserID;
        public ImageView mProfileIMG;

        /**
         * The ViewHolder used to hold the Views in the layout for each row in the list
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mUserID = (TextView) itemView.findViewById(R.id.UserID);
            mProfileIMG = (ImageView) itemView.findViewById(R.id.ProfileIMG);

        }
    }

    /**
     * Handles every click registered in onCreate. The submit case validates the place and
     * categories, rebuilds the category strings, and then starts the upload path that matches
     * mActionType.
     */
    public void onClick(View v) {
        switch (v.getId())
        {
            // Tapping the video pauses it and shows the play button again. The play button starts
            // playback and hides itself.
            case R.id.FeedVideo:
                mFeedVideo.pause();
                mBtnVideoPlay.setVisibility(View.VISIBLE);
                break;
            case R.id.BtnVideoPlay:
                mFeedVideo.start();
                mBtnVideoPlay.setVisibility(View.GONE);
                break;
      /*********UPLOAD*******/
            case R.id.toolbar_title:
            case R.id.GoBack:
                onBackPressed();
                break;
            case R.id.GoSubmit:
            case R.id.GoSubmit_title:

                // Takes the description at submit time. The upload paths read the text field again
                // when they build their forms.
                mTextVideoDescription =mVideoDescription.getText().toString();

                // While the place is being edited, the typed text wins over the last saved place
                // name.
                if(mEditLocationStatus==1){
                    mCurrentPlaceName=mEditLocation.getText().toString();
                }

                // An empty place name stops the submit with an alert and starts no upload.
                if(mCurrentPlaceName.equals(null)||mCurrentPlaceName.equals("")){
                    AlertUtil.messageAlert(this, "", "Check Location Name,");
                }else {

                    // The category strings are rebuilt from scratch from the selected rows. Any
                    // incoming code is discarded, so the list is the only source at submit.
                    mCategoryCode="";mCategoryName="";
                    // Appends "|key" and " #name" for each selected row. For example, rows K1 (A)
                    // and K3 (C) give "|K1|K3" and " #A #C".
                    for (int j = 0; j < Config.KEYS.length; j++) {
                        if (CategoryItemRows.get( j ).isSelected()) {
                            mCategoryCode= mCategoryCode+"|"+CategoryItemRows.get( j ).getCATEGORY_ID().toString();
                            mCategoryName=mCategoryName+" #"+CategoryItemRows.get( j ).getCATEGORY_NAME().toString();
                        }
                    }
                    // Removes only the leading pipe, so "|K1|K3" becomes "K1|K3". The next pattern
                    // removes the single leading space, so " #A #C" becomes "#A #C".
                    Pattern Category = Pattern.compile("^\\|");
                    Matcher CategoryMatcher = Category.matcher(mCategoryCode);
                    mCategoryCode = CategoryMatcher.replaceAll("");
                    Category = Pattern.compile("^ ");
                    CategoryMatcher = Category.matcher(mCategoryName);
                    mCategoryName = CategoryMatcher.replaceAll("");

                    // Both strings are empty exactly when no row is selected. That case ends in
                    // the category alert.
                    if(!mCategoryCode.equals("")&&!mCategoryName.equals("")){
                        // Modify mode posts through the AsyncTask, which sends no video part. A
                        // new feed goes to the upload service instead.
                        if(mActionType.equals("M")){
                            new UploadFileToServer().execute();
                        }else{
                            mUploadProgress.setMessage("Preparing to upload...");
                            mUploadProgress.show();
                            // The runnable runs on the main thread two seconds later. It queues
                            // the upload-service request, closes the dialog, opens the map and
                            // finishes this activity. The upload then carries on in the service
                            // with its own notification.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    onMultipartUploadClick();
                                    mUploadProgress.dismiss();
                                    Intent intent=new Intent(Vidimap_Feed_Publish.this,Vidimap_Map.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);
                        }

                    }
                    else{
                        AlertUtil.messageAlert(this, "", "Check feed category.");
                    }
                }

                break;
            // Toggles between the label and the edit field. Opening copies the label's text into
            // the field. Closing copies the field back to the label and saves it as the place
            // name.
            case R.id.BtnLocationModify:
                if(mEditLocationStatus==0){
                    mEditLocationStatus=1;
                    mLocation.setVisibility(View.GONE);
                    mEditLocation.setVisibility(View.VISIBLE);
                    mEditLocation.setText(mLocation.getText().toString());
                }else{
                    mEditLocationStatus=0;
                    mEditLocation.setVisibility(View.GONE);
                    mLocation.setVisibility(View.VISIBLE);
                    mLocation.setText(mEditLocation.getText());
                    mCurrentPlaceName=mEditLocation.getText().toString();
                }
                break;
            case R.id.BtnCategoryModify:
                // Hands the current publish state to the category screen, including the
                // description typed so far. Vidimap_Category can then return it in the extras that
                // onCreate reads. This activity is not finished here.
                Intent i = new Intent(getApplicationContext(), Vidimap_Category.class);
                i.putExtra("FilePath", mFilePath);
                i.putExtra("FileUri", mFileUri);
                i.putExtra("CurrentPlaceName", mCurrentPlaceName);
                i.putExtra("CurrentLocationAddress", mCurrentLocationAddress);
                i.putExtra("CurrentLocationCountry", mCurrentLocationCountry);
                i.putExtra("CurrentLocationLat", mCurrentLocationLat);
                i.putExtra("CurrentLocationLon", mCurrentLocationLon);
                i.putExtra("SelectedCategoryCode", mCategoryCode);
                i.putExtra("PrivacyCode", mPrivacyCode);
                i.putExtra("TextVideoDescription", mVideoDescription.getText().toString());
                i.putExtra("VideoWidth", mVideoWidth);
                i.putExtra("VideoHeight", mVideoHeight);
                i.putExtra("CID", mCID);
                i.putExtra("Type", mActionType);

                startActivity(i);
                break;
            case R.id.TxtPrivacy:
            case R.id.BtnModifyPrivacy:
                // The privacy popup is anchored to the modify icon. Choosing an entry sets the
                // code and checks the matching radio button, and that check also fires
                // onCheckedChanged with the same value.
                PopupMenu popup = new PopupMenu(this, mBtnModifyPrivacy);
                // Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.vidimap_feed_privacy, popup.getMenu());

                // registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // The menu item for only-me has the id R.id.OnlyMe, while the radio button is
                    // R.id.Onlyme. Each branch maps a menu id to its radio id by hand, and the
                    // handler returns true for every item.
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id){
                            case R.id.Public:
                                mPrivacyCode="P";
                                mPrivacyGroup.check( R.id.Public );
                                break;
                            case R.id.Followers:
                                mPrivacyCode="F";
                                mPrivacyGroup.check( R.id.Followers );
                                break;
                            case R.id.OnlyMe:
                                mPrivacyCode="O";
                                mPrivacyGroup.check( R.id.Onlyme );
                                break;
                        }

                        return true;
                    }
                });
                popup.show();
                break;
            // Closes the preview popup if it is open and does nothing otherwise.
            case R.id.BtnPreviewClose:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
        }
    }
    /**
     * Inflates the publish menu whose Submit item onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate( R.menu.vidimap_publish_navigation, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Unlike the submit button, this path posts straight away through the AsyncTask for
            // either action type. It uses the category strings and place as they stand, without
            // the empty checks or the category rebuild.
            case R.id.Submit:
                mTextVideoDescription =mVideoDescription.getText().toString();

                if(mEditLocationStatus==1){
                    mCurrentPlaceName=mEditLocation.getText().toString();
                }

                new UploadFileToServer().execute();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Navigation selections are consumed without any action.
     */
    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        return true;
    }


    private void previewMedia(boolean isImage) {
        if(mActionType.equals("M")){
            mFeedVideo.setVideoPath(mFilePath); // set the video file full path
        }else{
            mFeedVideo.setVideoPath(mFileUri); // set the video file full path
        }
        mFeedVideo.seekTo(1); // show the first frame
    }

    @Override
    protected void onStart () {
        super.onStart();
    }

    @Override
    protected void onRestart () {
        super.onRestart();
    }

    @Override
    protected void onStop () {
        super.onStop();
    }

    @Override
    protected void onPostResume () {
        super.onPostResume();
    }

    @Override
    protected void onPause () {
        super.onPause();
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    /*********UPLOAD FILE TO SERVER*******/
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute () {

            // Resets the progress to 0 before any bytes are sent.
            mUploadProgress.setProgress( 0 );

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate (Integer... progress) {
            // progress percentage (0% - 100%)
            mUploadProgress.show();
            // progress[0] is the percentage computed in the transfer listener. The dialog is shown
            // again on each update, even while it is already visible.
            mUploadProgress.setProgress( progress[0] );
        }

        /**
         * Runs off the main thread. Its string result, either the response body or error text,
         * goes to onPostExecute.
         */
        @Override
        protected String doInBackground (Void...params) {
            return uploadFile();
        }

        /**
         * The deprecation warning is suppressed for the legacy Apache HttpClient classes used
         * below.
         */
        @SuppressWarnings("deprecation")
        private String uploadFile () {
            String Url;
            String responseString = null;
            // "M" posts to the edit endpoint and anything else to the publish endpoint. Both URLs
            // come from string resources.
            if(mActionType.equals("M")){
                Url =getResources().getString( R.string.vidimap_feed_publish_edit );
            }else{
                Url =getResources().getString( R.string.vidimap_feed_publish );
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The entity reports bytes written through transferred while the request body
                // streams.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred (long num) {
                                // Converts bytes written into a percentage of totalSize. For
                                // example, 2,500,000 of 10,000,000 bytes gives 0.25*100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                // mFilePath must be set for a new feed, whose FileBody reads this file when the
                // body is written.
                File sourceFile = new File( mFilePath);

                Charset charset = Charset.forName("UTF-8");

                // the video file is only sent for a new feed
                if(mActionType.equals("N")){
                    entity.addPart( "VIDEO", new FileBody(sourceFile));
                }

                // Every text field is sent as a UTF-8 part, and the server receives the same names
                // that onMultipartUploadClick uses.
                entity.addPart( "CID", new StringBody(mCID, charset) );
                entity.addPart( "UID", new StringBody(sessUserUID, charset) );
                entity.addPart( "LOCATION", new StringBody(mCurrentPlaceName, charset) );
                entity.addPart( "LAT", new StringBody(mCurrentLocationLat, charset) );
                entity.addPart( "LON", new StringBody(mCurrentLocationLon, charset) );
                entity.addPart( "CATEGORY_CODE", new StringBody(mCategoryCode, charset) );
                entity.addPart( "CATEGORY_NAME", new StringBody(mCategoryName, charset) );
                entity.addPart( "DESCRIPTION", new StringBody(mVideoDescription.getText().toString(), charset) );
                entity.addPart( "PRIVACY", new StringBody(mPrivacyCode, charset) );


                // The size is read after all parts are added and before execute, so progress
                // percentages use the full body length.
                totalSize = entity.getContentLength();
                httppost.setHeader( "Accept-Charset", "UTF-8" );
                // The multipart entity becomes the POST body. execute then writes it and blocks
                // until the response arrives.
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // The status line decides between reading the body and building an error text.
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the response body. Other codes and I/O exceptions become
                // message text, on which onPostExecute alerts and keeps the screen.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString( r_entity );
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

        }

        @Override
        protected void onPostExecute (String result) {

            mUploadProgress.dismiss();

            // An error text (another status or a failed call) is no JSON: the edits stay on screen
            try {
                // Parsing is used only as a check. A reply that is not a JSON object raises the
                // upload-error alert and returns before navigation.
                new JSONObject(result);
            } catch (JSONException e) {
                AlertUtil.messageAlert(Vidimap_Feed_Publish.this, "", getString(R.string.upload_error));
                return;
            }

            // go to the map screen
            final Intent intent = new Intent(Vidimap_Feed_Publish.this, Vidimap_Map.class);
            // A JSON reply opens the map screen and finishes this activity, so Back does not
            // return to the publish form.
            startActivity(intent);
            finish();


            // Runs only after the navigation above, and only on the JSON path.
            super.onPostExecute(result);
        }

    }
    /*********UPLOAD FILE TO SERVER*******/

    /*********multipart UPLOAD *******/
    private void addUploadToList(String uploadId, String filename) {
    }

    /**
     * Builds the notification shown by the upload service. Tapping any status opens Vidimap_Feed,
     * with FLAG_IMMUTABLE on the pending intent. The completed and error states get their own
     * icons and messages, and a completed notice clears itself.
     */
    private UploadNotificationConfig getNotificationConfig(String filename) {
        UploadNotificationConfig config = new UploadNotificationConfig()
                .setIconForAllStatuses(R.drawable.ic_upload)
                .setTitleForAllStatuses(filename)
                .setClickIntentForAllStatuses(PendingIntent.getActivity(this, 1, new Intent(this, Vidimap_Feed.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setClearOnActionForAllStatuses(true)
                .setRingToneEnabled(true);
        // These per-state settings go after the for-all-statuses setters, so they override the
        // shared icon for completion and error.
        config.getCompleted().iconResourceID = R.drawable.ic_upload_success;
        config.getError().iconResourceID = R.drawable.ic_upload_error;
        config.getProgress().message = getString(R.string.uploading);
        config.getCompleted().message = getString(R.string.upload_success);
        config.getError().message = getString(R.string.upload_error);
        config.getCompleted().autoClear = true;
        return config;
    }
    /**
     * Queues a background multipart upload of the video and the same form fields that uploadFile
     * sends. The upload service runs it independently of this activity, and its status arrives in
     * the delegate methods below.
     */
    void onMultipartUploadClick() {

        // Always uses the publish URL, because this path is only taken for new feeds.
        final String serverUrlString = getResources().getString( R.string.vidimap_feed_publish );

        try {
            // A fixed identifier sent as the User-Agent header of the upload request.
            final String USER_AGENT = "UploadServiceDemo/1.2.0.7";

            // Builds the request. Up to 3 retries are allowed, the local video is kept after
            // success, and the body is not sent in fixed-length mode.
            MultipartUploadRequest req = new MultipartUploadRequest( this, serverUrlString  )
                    .addFileToUpload(mFilePath, "VIDEO")
                    .setNotificationConfig( getNotificationConfig( "Uploading..."))
                    .addParameter( "CID", mCID )
                    .addParameter( "UID", sessUserUID )
                    .addParameter( "LOCATION", mCurrentPlaceName )
                    .addParameter( "LAT", mCurrentLocationLat )
                    .addParameter( "LON", mCurrentLocationLon )
                    .addParameter( "CATEGORY_CODE", mCategoryCode )
                    .addParameter("CATEGORY_NAME", mCategoryName)
                    .addParameter("DESCRIPTION", mVideoDescription.getText().toString())
                    .addParameter("PRIVACY", mPrivacyCode)
                    .setCustomUserAgent( USER_AGENT )
                    .setAutoDeleteFilesAfterSuccessfulUpload( false )
                    .setUsesFixedLengthStreamingMode(false)
                    .setMaxRetries( 3 );

            // Encodes the text parameters as UTF-8, matching the charset of the HttpClient path.
            req.setUtf8Charset();
            // The activity is registered as the delegate before the upload starts, so it receives
            // every status change of this request.
            req.setDelegate(this).startUpload();

        } catch (FileNotFoundException e) {
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
            Log.d(TAG, exc.getMessage());
        } catch (MalformedURLException e) {
        }

    }

            /**
             * Writes one log line per file the upload service reports as already sent.
             */
            private void logSuccessfullyUploadedFiles(List<String> files) {
        for (String file : files) {
            Log.e(TAG, "Success:" + file);
        }
    }


    /**
     * Logs a cancelled upload and any files that were already sent before it stopped.
     */
    @Override
    public void onCancelled (Context context, UploadInfo uploadInfo){
        Log.i(TAG, "Upload with ID " + uploadInfo.getUploadId() + " is cancelled");

        logSuccessfullyUploadedFiles(uploadInfo.getSuccessfullyUploadedFiles());


    }

    /**
     * Logs id, percent and rate, for example "ID: x (42%) at 12.50 Kbit/s". This is log output
     * only; no on-screen progress is updated.
     */
    @Override
    public void onProgress (Context context, UploadInfo uploadInfo){
        Log.i(TAG, String.format(Locale.getDefault(),
                "ID: %1$s (%2$d%%) at %3$.2f Kbit/s",
                uploadInfo.getUploadId(),
                uploadInfo.getProgressPercent(), uploadInfo.getUploadRate()));

        logSuccessfullyUploadedFiles(uploadInfo.getSuccessfullyUploadedFiles());

    }

    /**
     * Logs the outcome of a finished upload. Elapsed milliseconds become whole seconds by integer
     * division, for example 3500 ms gives 3 s. The log also holds the HTTP code, the body, every
     * header and the raw body bytes.
     */
    @Override
    public void onCompleted (Context context, UploadInfo uploadInfo, ServerResponse serverResponse){
        Log.i(TAG, String.format(Locale.getDefault(),
                    "ID %1$s: completed in %2$ds at %3$.2f Kbit/s. Response code: %4$d, body:[%5$s]",
                    uploadInfo.getUploadId(), uploadInfo.getElapsedTime() / 1000, uploadInfo.getUploadRate(), serverResponse.getHttpCode(),
                    serverResponse.getBodyAsString()));
            logSuccessfullyUploadedFiles(uploadInfo.getSuccessfullyUploadedFiles());


        for (Map.Entry<String, String> header : serverResponse.getHeaders().entrySet()) {
            Log.i("Header", header.getKey() + ": " + header.getValue());
        }

        Log.e(TAG, "Printing response body bytes");
        // Logs each body byte as two hex digits on its own line. Negative bytes are shown
        // unsigned, for example -1 gives "FF " and 10 gives "0A ".
        byte[] ba = serverResponse.getBody();
        for (int j = 0; j < ba.length; j++) {
            Log.e(TAG, String.format("%02X ", ba[j]));
        }

    }

    /**
     * Logs the failed upload with its exception and any files sent before the failure. The user
     * sees only the service's error notification.
     */
    @Override
    public void onError (Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception){
            Log.e(TAG, "Error with ID: " + uploadInfo.getUploadId() + ": "
                    + exception.getLocalizedMessage(), exception);
            logSuccessfullyUploadedFiles(uploadInfo.getSuccessfullyUploadedFiles());
}

    /*********multipart UPLOAD *******/

}
