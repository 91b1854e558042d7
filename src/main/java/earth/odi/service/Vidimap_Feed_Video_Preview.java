/*
 * Shows a recorded video passed in through intent extras so the user can preview it, and then
 * sends it on to the publish screen with a chosen location. onCreate reads the extras, sizes the
 * player to a 16:9 box across the screen width, loads the video and reads its real dimensions.
 * onClick handles play and pause by switching the play and pause icons, and uses the play icon's
 * visibility as the playback state. Submitting opens the Places place picker. onActivityResult
 * then starts Vidimap_Feed_Publish with the picked place, the file extras, the video size and the
 * category defaults.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.session.SessionManager;

import java.io.IOException;

public class Vidimap_Feed_Video_Preview extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    //Create Reference to Session Manager
    SessionManager session;
    //SESSION DATA
    String sessUserID, sessUserUID, sessUserName, sessUserEmail, sessStatus, sessLat, sessLon, sessProfileIMG;
    /**
     * The simple class name is used both as the log tag and as the analytics screen name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Request code for the place picker; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int PLACE_PICKER_REQUEST = 1000;
    ImageView mGoBack, mGoSubmit;
    TextView mToolbarTitle, mSubmitTitle;
    long totalSize = 0;
    /**
     * Defaults that are forwarded unchanged to the publish screen, since nothing in this activity
     * reassigns them.
     */
    private String mCategoryName="#Others", mCategoryCode="C000000";
    private GoogleApiClient mClient;
    private String mFilePath = null;
    private String mFileUri = "";
    /**
     * The video width and height start as the intent's string extras and are overwritten in
     * onCreate when the MediaPlayer probe prepares successfully.
     */
    private static String mCurrentPlaceName, mCurrentLocationLat, mCurrentLocationLon, mCurrentLocationAddress, mCurrentLocationCountry, mVideoWidth, mVideoHeight;
    /**
     * Set to true in the finally block after a submit tap, whether or not the picker actually
     * opened.
     */
    private boolean mPlacePicker = false;
    private PopupWindow mPopupWindow;
    private ImageView mPopupWindowClose;

    //VIDEO LOAD
    private VideoView mPreviewFeedVideo;
    private ImageView mBtnPreviewClose, mBtnVideoPlay, mBtnVideoPause;
    private RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_feed_video_preview);

        //Hide the Default Toolbar Title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Video Preview")
                .build());
        mTracker.enableAdvertisingIdCollection(true);

        //GO BACK BUTTON
        mGoBack = (ImageView) findViewById(R.id.GoBack);
        mGoBack.setOnClickListener(this);
        //ACTIONBAR TITLE
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setOnClickListener(this);
        //SUBMIT BUTTON
        mGoSubmit = (ImageView) findViewById(R.id.GoSubmit);
        mSubmitTitle = (TextView) findViewById(R.id.GoSubmit_title);
        mGoSubmit.setOnClickListener(this);
        mSubmitTitle.setOnClickListener(this);

        // get bundle extras
        Intent intent = getIntent();
        // FileUri is what gets played and probed for size; FilePath is only passed on to the
        // publish screen.
        mFilePath = intent.getStringExtra("FilePath");
        mFileUri = intent.getStringExtra("FileUri");
        mVideoWidth= intent.getStringExtra("VideoWidth");
        mVideoHeight= intent.getStringExtra("VideoHeight");

        //FIND VIEWS
        mRelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout2);
        mBtnPreviewClose = (ImageView) findViewById(R.id.BtnPreviewClose);
        mPreviewFeedVideo = (VideoView) findViewById(R.id.PreviewFeedVideo);
        mBtnPreviewClose.setOnClickListener(this);

        // get the user dimensions
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        //get the user screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        //get the layout parameters
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams)mPreviewFeedVideo.getLayoutParams();
        // Height is three quarters... of nothing: it is width times 9 divided by 16 in integer
        // arithmetic, so a 1080 px wide screen gives 9720 / 16 = 607 (607.5 truncated).
        // Multiplying first avoids losing precision to an early division.
        videoParams.height = metrics.widthPixels * 9/16;

        mBtnVideoPlay = (ImageView) findViewById(R.id.BtnVideoPlay);
        mBtnVideoPause=(ImageView) findViewById(R.id.BtnVideoPause);

        //Load the video into the video view
        mPreviewFeedVideo.setVideoPath(mFileUri);
        mPreviewFeedVideo.requestFocus();
        // Seeking to the first millisecond gives the view a frame to show before play is pressed.
        mPreviewFeedVideo.seekTo(1);

        //Get the video width and height
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(mFileUri);
            mp.prepare();

            mVideoWidth=String.valueOf(mp.getVideoWidth());
            mVideoHeight=String.valueOf(mp.getVideoHeight());
            Log.d(TAG, "Video Width1 : "+mVideoWidth);
            Log.d(TAG, "Video height1 : " +mVideoHeight);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

         // The play icon starts out visible, so the first tap on the layout starts playback.
         mBtnVideoPlay.setVisibility((View.VISIBLE));

        // When playback finishes, the play icon is shown again so the layout toggle treats the
        // video as stopped.
        mPreviewFeedVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mBtnVideoPlay.setVisibility(View.VISIBLE);
            }
        });

        //on click on the Layout
        mRelativeLayout.setOnClickListener(this);
        mPreviewFeedVideo.setOnClickListener(this);
        mBtnVideoPlay.setOnClickListener(this);
        mBtnVideoPause.setOnClickListener(this);

    }

    private void previewMedia(boolean isImage) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //ON CLICK FUNCTIONALITY
    @Override
    public void onClick(View v) {
        // The back icon, the toolbar title and the close button all lead to onBackPressed; the
        // submit icon and its label share the place picker path.
        int id = v.getId();
        switch (id) {
            case R.id.GoBack:
            case R.id.toolbar_title:
                onBackPressed();
                break;

            case R.id.GoSubmit:
            case R.id.GoSubmit_title:
                // The preview is paused before the picker activity covers this screen.
                mPreviewFeedVideo.pause();

                // Google API Client for Places API
                mClient = new GoogleApiClient.Builder(this)
                        .addApi(Places.GEO_DATA_API)
                        .addApi(Places.PLACE_DETECTION_API)
                        .build();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    Log.d(TAG, "##### Connection Status : "+ mClient.isConnected());
                    // The client is only built here and never connected, and the picker is
                    // launched only while it reports not connected.
                    if(!mClient.isConnected()) {
                        startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                    }
                }
                catch (GooglePlayServicesRepairableException ex1){
                }
                catch (GooglePlayServicesNotAvailableException ex2){
                }
                finally {
                    // This runs even when either Play services exception was caught silently and
                    // no picker opened.
                    mPlacePicker=true;
                }
                break;

            case R.id.PreviewFeedVideo:
                  // Tapping the video itself only reveals the pause icon; the pause icon then
                  // hides itself and brings back play.
                  mBtnVideoPause.setVisibility(View.VISIBLE);
                break;
            case R.id.BtnPreviewClose:
                onBackPressed();
                break;
            case R.id.BtnVideoPlay:
                mBtnVideoPlay.setVisibility(View.GONE);
                mPreviewFeedVideo.start();
                break;
            case R.id.BtnVideoPause:
                mBtnVideoPause.setVisibility(View.GONE);
                mBtnVideoPlay.setVisibility(View.VISIBLE);
                mPreviewFeedVideo.pause();
                break;
            case R.id.RelativeLayout2:
                // Play icon visible means paused or stopped, so the tap starts the video;
                // otherwise it pauses and restores the play icon, hiding pause.
                if(mBtnVideoPlay.getVisibility() == View.VISIBLE) {
                    //Start the Video
                    mBtnVideoPlay.setVisibility(View.GONE);
                    mPreviewFeedVideo.start();
                }
                else {
                    mBtnVideoPause.setVisibility(View.GONE);
                    mBtnVideoPlay.setVisibility(View.VISIBLE);
                    mPreviewFeedVideo.pause();
                }
                break;
            default:
                break;
        }
    }

    // Create an action bar button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vidimap_publish_navigation, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    // Handle action bar button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home (up) button behaves like back.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        // The menu Submit item opens the picker directly: it neither pauses the video nor checks
        // the client nor sets mPlacePicker.
        if (item.getItemId() == R.id.Submit) {
            // Google API Client for Places API
            mClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            }
            catch (GooglePlayServicesRepairableException ex1){
            }
            catch (GooglePlayServicesNotAvailableException ex2){
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports every navigation item as handled without acting on it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onPostResume(){
        super.onPostResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }


    //ON ACTIVITY RESULT
// When Location is chosen the locations details are passed to next page
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a place pick; cancelled or failed results only reach super.
        if (resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(data, Vidimap_Feed_Video_Preview.this);
            // Formatting with "%s" turns each value into its string form, so a null name or
            // address becomes the text "null". The place types list is sent as its List toString
            // form, bracketed and comma-separated.
            String MyPlace = String.format("%s", place.getName());
            String MyLat = String.valueOf(place.getLatLng().latitude);
            String MyLon = String.valueOf(place.getLatLng().longitude);
            String MyAddress = String.format("%s", place.getAddress());
            String MyCategory = String.format("%s", place.getPlaceTypes());

            //Go to next page - Feed Details
            Intent feedIntent = new Intent(getApplicationContext(), Vidimap_Feed_Publish.class);
            feedIntent.putExtra("FilePath", mFilePath);
            feedIntent.putExtra("FileUri", mFileUri);
            feedIntent.putExtra("CurrentPlaceName", MyPlace);
            feedIntent.putExtra("CurrentLocationAddress", MyAddress);
            feedIntent.putExtra("CurrentLocationLat", MyLat);
            feedIntent.putExtra("CurrentLocationLon", MyLon);
            feedIntent.putExtra("CurrentLocationCategory", MyCategory);
            feedIntent.putExtra("VideoHeight" , mVideoHeight);
            feedIntent.putExtra("VideoWidth" , mVideoWidth);
            feedIntent.putExtra("SelectedCategoryCode", mCategoryCode);
            feedIntent.putExtra("SelectedCategoryName", mCategoryName);
            startActivity(feedIntent);
        }

        // Every result, picked or not, is also passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
