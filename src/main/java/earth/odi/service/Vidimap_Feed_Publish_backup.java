/*
 * Shows a recorded video for review before it is published, then uploads it with its place,
 * coordinates, categories, privacy and description. onCreate reads the starting state from the
 * launching intent, builds the category list from Config.KEYS and Config.VALUES, and wires the
 * description field to @-mention suggestions from a person loader. Edits to the place text,
 * privacy and description happen here, while category edits go to another screen that receives the
 * current state as extras. On submit, the selected categories are joined into one code string and
 * one name string. UploadFileToServer then posts a multipart form to one of two URLs chosen by
 * mActionType, and a JSON reply opens the map screen. The click handlers, the suggestion callbacks
 * and the upload task all work through the same fields, and the task reads them on its worker
 * thread.
 */
package earth.odi.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * The activity itself is the listener for clicks, privacy radio changes, mention queries,
 * suggestion results and suggestion visibility; onNavigationItemSelected only returns true and
 * changes nothing.
 */
public class Vidimap_Feed_Publish_backup extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager, RadioGroup.OnCheckedChangeListener {

    private String TAG = getClass().getSimpleName();
    private VideoView mFeedVideo, mPreviewFeedVideo;
    ImageView mGoBack, mGoSubmit;
    TextView mToolbarTitle, mSubmitTitle;
    /**
     * Holds the multipart body length in bytes; uploadFile sets it just before the request runs,
     * and the progress callback divides by it to get a percentage.
     */
    long totalSize = 0;
    private String mFilePath = null, mFileUri = null;
    private String mVideoHeight, mVideoWidth;
    private RelativeLayout mRelativeLayoutVideo;
    private ImageView mBtnVideoPlay, mBtnVideoPreview, mBtnPopVideoPreview;
    private ImageView mBtnLocationModify, mBtnCategoryModify;
    private ImageView mPopupWindowClose;
    private EditText mEditLocation, mFeedTag;
    private TextView mLocation, mCurrentAddress, mCurrentCategory;
    private Button mTagButton;

    private String mCurrentPlaceName;
    private String mCurrentLocationAddress;
    private String mCurrentLocationCountry;
    private String mCurrentLocationLat;
    private String mCurrentLocationLon;
    /**
     * This default is kept only when the intent's CID extra is an empty string; a missing extra
     * replaces it with an empty string instead, and a non-empty extra replaces it with that value.
     */
    private String mCID = "00000000000000000000000000000000";
    private String mCategoryName = "#Others";
    private String mCategoryCode = "";
    private String mVideoCategoryCode;
    private String mVideoCategoryName;
    private String mTextVideoDescription;
    /**
     * Single-letter privacy codes: "P", "F" and "O", each matched to one radio button; every
     * unknown value falls back to "P".
     */
    private String mPrivacyCode = "P";
    private String mPrivacyName = "Public";
    /**
     * Only "N" and "M" are ever stored here; "M" selects the edit URL for the upload, leaves out
     * the VIDEO file part and previews from mFilePath instead of mFileUri.
     */
    private String mActionType = "N";


    private PopupWindow mPopupWindow;

    private RadioGroup mPrivacyGroup;
    private TextView mTxtPrivacy;
    private ImageView mBtnModifyPrivacy;

    private MentionsEditText mVideoDescription;
    private RecyclerView mRecyclerView, mCategoryRecyclerView;
    private Spinner spinner;
    private ArrayList<CategoryItem> CategoryItemRows;
    private CategoryAdapter mCategoryAdapter;

    private PersonMentionAdapter adapter;
    private Person.PersonLoader people;
    private ProgressDialog mUploadProgress;

    /* Session Manager Class */
    SessionManager session;

    /* Session Added Code goes Here */
    String sessUserUID;
    String sessUserID;
    String sessUserName;
    String sessUserEmail;
    String sessLat, sessLon, sessStatus;
    String sessProfileIMG;


    String putCategory = null;

    // Suggestion bucket name for mentions
    private static final String BUCKET = "people-network";

    /**
     * 0 means the place is shown as a read-only label; 1 means the editable field is shown, and
     * submit then takes the place name from that field.
     */
    private int mEditLocationStatus = 0;

    private ViewGroup buttonsContainer;
    private final int MAX_BUTTONS = 3;
    private ViewGroup activeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed_pubilsh);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Publish")
                .build());

        // Session class instance
        session = new SessionManager(getApplicationContext());
         /* Session Check Code goes Here */
        session.checkLogin();
        // The user's uid is read only after checkLogin and is later sent as the UID form part.
        sessUserUID = session.getUserDetails().get("uid");

        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mGoBack.setOnClickListener(this);
        mToolbarTitle.setOnClickListener(this);

        mGoSubmit = (ImageView) findViewById(R.id.GoSubmit);
        mSubmitTitle = (TextView) findViewById(R.id.GoSubmit_title);
        mGoSubmit.setOnClickListener(this);
        mSubmitTitle.setOnClickListener(this);

        Intent intent = getIntent();
        // The file path is used for the media scan, for the "M" preview and as the upload file;
        // the Uri string is used only for the "N" preview.
        mFilePath = intent.getStringExtra("FilePath");
        mFileUri = intent.getStringExtra("FileUri");
        mCurrentPlaceName = intent.getStringExtra("CurrentPlaceName");
        mCurrentLocationAddress = intent.getStringExtra("CurrentLocationAddress");
        mCurrentLocationLat = intent.getStringExtra("CurrentLocationLat");
        mCurrentLocationLon = intent.getStringExtra("CurrentLocationLon");

        // This code string may hold several category ids; the loop below marks an item selected
        // when its key occurs anywhere inside the string.
        mCategoryCode = intent.getStringExtra("SelectedCategoryCode");
        mCategoryName = intent.getStringExtra("SelectedCategoryName");

        mVideoWidth = intent.getStringExtra("VideoWidth");
        mVideoHeight = intent.getStringExtra("VideoHeight");

        // The extra is read under the key "Privacy", while the category screen is started with the
        // key "PrivacyCode".
        mPrivacyCode = intent.getStringExtra("Privacy");
        boolean isImage = intent.getBooleanExtra("isImage", false);

        mRelativeLayoutVideo = (RelativeLayout) findViewById(R.id.RelativeLayoutVideo);
        mFeedVideo = (VideoView) findViewById(R.id.FeedVideo);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mFeedVideo.getLayoutParams();
        // Gives the video view a 16:9 box sized from the screen width, with integer division; for
        // example, 1080 px wide gives 1080 * 9 / 16 = 607 px high.
        videoParams.height = metrics.widthPixels * 9 / 16;
        mBtnVideoPlay = (ImageView) findViewById(R.id.BtnVideoPlay);

        mLocation = (TextView) findViewById(R.id.Location);
        mBtnLocationModify = (ImageView) findViewById(R.id.BtnLocationModify);
        mEditLocation = (EditText) findViewById(R.id.EditLocation);

        mCurrentCategory = (TextView) findViewById(R.id.Category);
        mBtnCategoryModify = (ImageView) findViewById(R.id.BtnCategoryModify);

        mPrivacyGroup = (RadioGroup) findViewById(R.id.PrivacyCode);
        mPrivacyGroup.setOnCheckedChangeListener(this);

        mBtnModifyPrivacy = (ImageView) findViewById(R.id.BtnModifyPrivacy);
        mTxtPrivacy = (TextView) findViewById(R.id.TxtPrivacy);


        mVideoDescription = (MentionsEditText) findViewById(R.id.VideoDescription);
        mVideoDescription.setTokenizer(new WordTokenizer());
        mVideoDescription.setQueryTokenReceiver(this);
        mVideoDescription.setSuggestionsVisibilityManager(this);


        CategoryItemRows = new ArrayList<CategoryItem>();

        mCategoryAdapter = new CategoryAdapter(this, CategoryItemRows);
        mCategoryRecyclerView = (RecyclerView) findViewById(R.id.CategoryRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCategoryRecyclerView.setLayoutManager(layoutManager);
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);

        int Selected = 0;

        // Builds one CategoryItem per entry of Config.KEYS, pairing it with Config.VALUES at the
        // same index, so the list length always equals KEYS.length. The submit loop relies on this
        // when it indexes CategoryItemRows by j.
        for (int i = 0; i < Config.KEYS.length; i++) {
            CategoryItem item = new CategoryItem();
            item.setCATEGORY_ID(Config.KEYS[i]);
            item.setCATEGORY_NAME(Config.VALUES[i]);

            try {
                // When the SelectedCategoryCode extra is missing, mCategoryCode is null and
                // contains throws; the catch below then adds the item without setting either
                // selection flag.
                if (mCategoryCode.contains(Config.KEYS[i])) {
                    item.setCATEGORY_SELECT(true);
                    item.setSelected(true);
                    // Counts the preselected items so that setCategorySize can be given the number
                    // already chosen.
                    Selected++;
                } else {
                    item.setCATEGORY_SELECT(false);
                    item.setSelected(false);
                }
            } catch (NullPointerException e) {

            }

            // Looks up a string resource named after the category key in the app package, then
            // stores the text "R.drawable.<that string>_black" as the item's icon name.
            String CategoryPic = getResources().getString(getResources().getIdentifier(Config.KEYS[i], "string", getResources().getString(R.string.app_package_name)));
            String resName = "R.drawable." + CategoryPic + "_black";
            getResources().getIdentifier(resName, "string", getResources().getString(R.string.app_package_name));
            item.setCATEGORY_ICON(resName);
            CategoryItemRows.add(item);
        }


        // A place name holding a degree sign, an apostrophe and a double quote switches the screen
        // to edit mode, clears the name and shows the editable field. mLocation has not been set
        // from mCurrentPlaceName yet, so the field is filled with the label's text from the
        // layout.
        if (mCurrentPlaceName.contains("\u00b0")
                && mCurrentPlaceName.contains("'")
                && mCurrentPlaceName.contains("\"")) {
            mCurrentPlaceName = "";
            mEditLocationStatus = 1;
            mLocation.setVisibility(View.GONE);
            mEditLocation.setVisibility(View.VISIBLE);
            mEditLocation.setText(mLocation.getText().toString());
        }

        // The adapter is told how many categories start selected before it redraws.
        mCategoryAdapter.setCategorySize(Selected);
        mCategoryAdapter.notifyDataSetChanged();

        mRecyclerView = (RecyclerView) findViewById(R.id.mentions_grid);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The mentions list starts with an empty adapter; each suggestion result swaps in a new
        // one.
        adapter = new PersonMentionAdapter(new ArrayList<Person>());
        mRecyclerView.setAdapter(adapter);

        people = new Person.PersonLoader(this);


        // When the coordinate check above cleared the place name, the label is set to an empty
        // string here.
        mLocation.setText(mCurrentPlaceName);


        // Maps the privacy extra onto the radio group, and every unrecognised value falls back to
        // public; a missing extra makes equals throw, and the catch does the same. Because the
        // change listener was attached earlier, each check call also runs onCheckedChanged.
        try {
            if (mPrivacyCode.equals("P")) {
                mPrivacyCode = "P";
                mPrivacyGroup.check(R.id.Public);
            } else if (mPrivacyCode.equals("F")) {
                mPrivacyCode = "F";
                mPrivacyGroup.check(R.id.Followers);
            } else if (mPrivacyCode.equals("O")) {
                mPrivacyCode = "O";
                mPrivacyGroup.check(R.id.Onlyme);
            } else {
                mPrivacyCode = "P";
                mPrivacyGroup.check(R.id.Public);
            }
        } catch (NullPointerException e) {
            mPrivacyCode = "P";
            mPrivacyGroup.check(R.id.Public);
        }

        try {
            // Only a non-empty description extra is copied into the field; a missing one makes
            // equals throw, and the field is then cleared.
            if (!intent.getStringExtra("TextVideoDescription").equals("")) {
                mTextVideoDescription = intent.getStringExtra("TextVideoDescription");
                mVideoDescription.setText(mTextVideoDescription);
            }
        } catch (NullPointerException e) {
            mVideoDescription.setText("");
        }

        try {
            // Any Type other than "M", or a missing one, leaves the action as "N".
            if (intent.getStringExtra("Type").equals("M")) {
                mActionType = intent.getStringExtra("Type");
            } else {
                mActionType = "N";
            }
        } catch (NullPointerException e) {
            mActionType = "N";
        }

        try {
            if (!intent.getStringExtra("CID").equals("")) {
                mCID = intent.getStringExtra("CID");
            }
        } catch (NullPointerException e) {
            mCID = "";
        }

        // The dialog cannot be dismissed by the user; it shows on the first progress update and
        // closes in onPostExecute.
        mUploadProgress = new ProgressDialog(this);
        mUploadProgress.setCancelable(false);
        mUploadProgress.setMessage("Upload Progress..");
        mUploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


        MediaScanner scanner = MediaScanner.newInstance(getApplicationContext());
        // The file at mFilePath is handed to the media scanner before the null check below.
        scanner.mediaScanning(mFilePath);


        // Without a file path, no preview is loaded and only a toast is shown.
        if (mFilePath != null) {
            previewMedia(isImage);
        } else {
            Toast.makeText(getApplicationContext(),
                    "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }

        mBtnVideoPlay.setOnClickListener(this);
        mBtnLocationModify.setOnClickListener(this);
        mBtnCategoryModify.setOnClickListener(this);
        mTxtPrivacy.setOnClickListener(this);
        mBtnModifyPrivacy.setOnClickListener(this);
    }


    /**
     * Keeps mPrivacyCode in step with the radio group whether the user taps a button or the code
     * calls check; ids outside the three cases leave the code unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the RadioButton selected
        switch (checkedId) {
            case R.id.Public:
                mPrivacyCode = "P";
                break;
            case R.id.Followers:
                mPrivacyCode = "F";
                break;
            case R.id.Onlyme:
                mPrivacyCode = "O";
                break;
        }
    }

    /**
     * Finds matching people at once and passes the result straight to onReceiveSuggestionsResult
     * on the same call. It returns the single bucket name so the mention editor knows which bucket
     * the result belongs to.
     */
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = Arrays.asList(BUCKET);
        List<Person> suggestions = people.getSuggestions(queryToken);
        SuggestionsResult result = new SuggestionsResult(queryToken, suggestions);
        onReceiveSuggestionsResult(result, BUCKET);
        return buckets;
    }


    /**
     * Each result replaces the whole adapter, and swapAdapter with true removes and recycles the
     * rows already shown. The list is shown only when there is at least one suggestion; a null or
     * empty list hides it.
     */
    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        List<? extends Suggestible> suggestions = result.getSuggestions();
        boolean display = suggestions != null && suggestions.size() > 0;
        adapter = new PersonMentionAdapter(result.getSuggestions());
        mRecyclerView.swapAdapter(adapter, true);
        displaySuggestions(display);
    }


    @Override
    public void displaySuggestions(boolean display) {
        if (display) {
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The list's visibility is the only record of whether suggestions are showing.
     */
    @Override
    public boolean isDisplayingSuggestions() {
        return mRecyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * An open popup window is closed first, so the activity is left only when no popup is showing.
     */
    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Video Play and Pause for Video Feed Publish
            case R.id.FeedVideo:
                mFeedVideo.pause();
                mBtnVideoPlay.setVisibility(View.VISIBLE);
                break;
            case R.id.BtnVideoPlay:
                mFeedVideo.start();
                mBtnVideoPlay.setVisibility(View.GONE);
                break;
            case R.id.toolbar_title:
            case R.id.GoBack:
                onBackPressed();
                break;
            case R.id.GoSubmit_title:
            case R.id.GoSubmit:
                // The description is taken from the field at submit time; the upload later reads
                // the field itself again for the DESCRIPTION part.
                mTextVideoDescription = mVideoDescription.getText().toString();

                if (mEditLocationStatus == 1) {
                    mCurrentPlaceName = mEditLocation.getText().toString();
                }

                // An empty place name stops the submit with an alert. The category strings are
                // rebuilt only once a place name is present.
                if (!mCurrentPlaceName.equals(null) && !mCurrentPlaceName.equals("")) {
                    //Category
                    mCategoryCode = "";
                    mCategoryName = "";

                    // Walks the categories in list order and prefixes each selected id with "|"
                    // and each name with " #". For example, selected items with ids A and C and
                    // names X and Z give "|A|C" and " #X #Z". The two anchored patterns below then
                    // strip only the first character, giving "A|C" and "#X #Z".
                    for (int j = 0; j < Config.KEYS.length; j++) {
                        if (CategoryItemRows.get(j).isSelected()) {
                            mCategoryCode = mCategoryCode + "|" + CategoryItemRows.get(j).getCATEGORY_ID().toString();
                            mCategoryName = mCategoryName + " #" + CategoryItemRows.get(j).getCATEGORY_NAME().toString();
                        }

                    }

                    Pattern Category = Pattern.compile("^\\|");
                    Matcher mCategory = Category.matcher(mCategoryCode);
                    mCategoryCode = mCategory.replaceAll("");

                    //Category Name Fetching

                    Category = Pattern.compile("^ ");
                    mCategory = Category.matcher(mCategoryName);
                    mCategoryName = mCategory.replaceAll("");


                    // With no category selected, both strings stay empty, so the alert is shown
                    // and nothing is uploaded.
                    if (mCategoryCode.equals("") || mCategoryName.equals("")) {
                        AlertUtil.messageAlert(this, "", "Check feed category.");
                    } else {
                        new UploadFileToServer().execute();
                    }
                } else {
                    AlertUtil.messageAlert(this, "", "Check Location Name,");
                }


                break;
            // Toggles between the label and the editable field. Leaving edit mode copies the typed
            // text into the label and into mCurrentPlaceName, and entering it copies the label's
            // text into the field.
            case R.id.BtnLocationModify:
                if (mEditLocationStatus == 0) {
                    mEditLocationStatus = 1;
                    mLocation.setVisibility(View.GONE);
                    mEditLocation.setVisibility(View.VISIBLE);
                    mEditLocation.setText(mLocation.getText().toString());

                } else {
                    mEditLocationStatus = 0;
                    mEditLocation.setVisibility(View.GONE);
                    mLocation.setVisibility(View.VISIBLE);
                    mLocation.setText(mEditLocation.getText());
                    mCurrentPlaceName = mEditLocation.getText().toString();
                }

                break;
            case R.id.BtnCategoryModify:

                // Passes the whole current state to the category screen, including the live
                // description text, so it can be handed back to this activity. This activity is
                // not finished, so it stays on the back stack.
                Intent i = new Intent(getApplicationContext(), Vidimap_Category.class);
                i.putExtra("FilePath", mFilePath);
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
                // The popup is anchored to the privacy button. A choice sets the code and checks
                // the matching radio button, which also runs onCheckedChanged.
                PopupMenu popup = new PopupMenu(Vidimap_Feed_Publish_backup.this, mBtnModifyPrivacy);
                popup.getMenuInflater().inflate(R.menu.vidimap_feed_privacy, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        int id = item.getItemId();

                        switch (id) {
                            case R.id.Public:
                                mPrivacyCode = "P";
                                mPrivacyGroup.check(R.id.Public);
                                break;
                            case R.id.Followers:
                                mPrivacyCode = "F";
                                mPrivacyGroup.check(R.id.Followers);
                                break;
                            case R.id.OnlyMe:
                                mPrivacyCode = "O";
                                mPrivacyGroup.check(R.id.OnlyMe);
                                break;
                        }

                        return true;
                    }
                });

                popup.show();
                break;
            // Closes the preview popup window only when one exists and is showing.
            case R.id.BtnPreviewClose:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            default:
                break;


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_publish_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // The Submit menu item starts the upload directly, with neither the place nor the
            // category check of the submit button. It sends whatever mCategoryCode and
            // mCategoryName hold at that moment: the intent values, or the strings built by the
            // last button submit.
            case R.id.Submit:
                mTextVideoDescription = mVideoDescription.getText().toString();

                if (mEditLocationStatus == 1) {
                    mCurrentPlaceName = mEditLocation.getText().toString();
                }
                new UploadFileToServer().execute();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }


    /**
     * "M" previews the local file path; any other action loads the Uri string as a path. seekTo(1)
     * moves to 1 ms without starting playback, which begins only from the play button.
     */
    private void previewMedia(boolean isImage) {
        //video
        if (mActionType.equals("M")) {
            mFeedVideo.setVideoPath(mFilePath);

        } else {
            mFeedVideo.setVideoPath(mFileUri);
        }

        mFeedVideo.seekTo(1);
    }


    /**
     * Uploading the file to server
     * */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The bar is reset to zero before the upload; the dialog stays hidden until the first
            // progress update.
            mUploadProgress.setProgress(0);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            mUploadProgress.show();

            // Updating progress bar
            mUploadProgress.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            // Returns one of three strings: the body on HTTP 200, an "Error occurred" message with
            // the status code for any other status, or the text of a ClientProtocolException or
            // IOException.
            String responseString = null;
            String Url;

            // "M" posts to the edit endpoint and every other action posts to the publish endpoint;
            // both URLs come from string resources.
            if (mActionType.equals("M")) {
                Url = getResources().getString(R.string.vidimap_feed_publish_edit);
            } else {
                Url = getResources().getString(R.string.vidimap_feed_publish);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Turns bytes written into a whole percentage of totalSize; for
                                // example, 1,250,000 of 5,000,000 bytes gives 0.25 * 100 = 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = new File(mFilePath);

                Charset charset = Charset.forName("UTF-8");

                // Adding file data to http body
                // Extra parameters if you want to pass to server


                if (mActionType.equals("N")) {
                    entity.addPart("VIDEO", new FileBody(sourceFile));
                }

                entity.addPart("CID", new StringBody(mCID, charset));
                // Every text part is UTF-8, and each holds the field's value at the moment the
                // task runs.
                entity.addPart("UID", new StringBody(sessUserUID, charset));
                entity.addPart("LOCATION", new StringBody(mCurrentPlaceName, charset));
                entity.addPart("LAT", new StringBody(mCurrentLocationLat, charset));
                entity.addPart("LON", new StringBody(mCurrentLocationLon, charset));
                entity.addPart("CATEGORY_CODE", new StringBody(mCategoryCode, charset));
                entity.addPart("CATEGORY_NAME", new StringBody(mCategoryName, charset));
                entity.addPart("DESCRIPTION", new StringBody(mVideoDescription.getText().toString(), charset));
                entity.addPart("PRIVACY", new StringBody(mPrivacyCode, charset));

                // The length is read after all the parts are added and before execute, so the
                // progress callback divides by the full body size.
                totalSize = entity.getContentLength();
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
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

        }

        @Override
        protected void onPostExecute(String result) {
            mUploadProgress.dismiss();
            // An error text (another status or a failed call) is no JSON: the post stays on screen
            try {
                // The reply is only parsed to check that it is JSON, and its content is never
                // read. Every failure string from uploadFile fails this parse.
                new JSONObject(result);
            } catch (JSONException e) {
                AlertUtil.messageAlert(Vidimap_Feed_Publish_backup.this, "", getString(R.string.upload_error));
                return;
            }
            // On success the map screen is opened and this activity is finished, so going back
            // does not return to the posted draft.
            Intent i = new Intent(Vidimap_Feed_Publish_backup.this, Vidimap_Map.class);
            startActivity(i);
            finish();

            super.onPostExecute(result);
        }

    }


    /**
     * These lifecycle overrides add nothing beyond their superclass calls.
     */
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


    /**
     * Adapter showing the suggested people for mentions.
     */
    private class PersonMentionAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Keeps the list it is given rather than a copy, so each suggestion result comes with a
         * new adapter instead of an update to this one.
         */
        private List<? extends Suggestible> suggestions = new ArrayList<>();

        public PersonMentionAdapter(List<? extends Suggestible> people) {
            suggestions = people;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each row is inflated from the mentions item layout and is not attached to the parent
            // until the list adds it.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vidimap_mentions_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Only Person suggestions are bound; any other Suggestible row is left as inflated or
            // recycled, with no name, image or click handler set.
            Suggestible suggestion = suggestions.get(position);
            if (suggestion instanceof Person) {
                final Person person = (Person) suggestion;
                viewHolder.mUserID.setText(person.getFullName());

                // Picasso loads the profile picture and shows the default profile image while
                // loading and on error.
                Picasso.with(viewHolder.mProfileIMG.getContext()).load(person.getPictureURL())
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default).into(viewHolder.mProfileIMG);


                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a person inserts the mention into the description and swaps in
                        // an empty adapter. It then hides the list and returns focus to the
                        // description so typing can continue.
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
            // The count comes from the list given to the constructor, so an empty list draws no
            // rows.
            return suggestions.size();
        }
    }

    /**
     * ViewHolder capable of rendering a Person Mention View.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Name and picture views of one suggestion row, looked up once when the row is created and
         * reused on every bind.
         */
        public TextView mUserID;
        public ImageView mProfileIMG;

        public ViewHolder(View itemView) {
            super(itemView);

            mUserID = (TextView) itemView.findViewById(R.id.UserID);
            mProfileIMG = (ImageView) itemView.findViewById(R.id.ProfileIMG);

        }
    }


}
