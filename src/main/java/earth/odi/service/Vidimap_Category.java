/*
 * Lets the user pick one or more categories from Config's code/name arrays, then forwards the
 * selection and everything else it received to Vidimap_Feed_Publish. onCreate copies the incoming
 * intent extras into fields and builds one CategoryItem per KEYS entry, pre-selecting those whose
 * code appears in the incoming SelectedCategoryCode. The adapter holds that list while the user
 * toggles items. When the submit action fires, onOptionsItemSelected reads the adapter's list,
 * joins the selected codes and names, and starts the publish screen only if at least one category
 * is selected. The location, video and description fields are static, so they are shared by every
 * instance of this activity.
 */
package earth.odi.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import earth.odi.service.adapter.CategoryAdapter;
import earth.odi.service.config.Config;
import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Vidimap_Category extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Resolved from the runtime class, so it is the simple class name; it serves both as the
     * Analytics screen name and as the log tag.
     */
    private String TAG = this.getClass().getSimpleName();

    private CategoryAdapter mCategoryAdapter;
    private ArrayList<CategoryItem> CategoryItemRows;
    private RecyclerView mRecyclerView;
    String mFilePath, mFileUri;
    /**
     * Static, so each launch's onCreate overwrites the values left by an earlier instance.
     */
    private static String mCurrentPlaceName;
    private static String mCurrentLocationAddress;
    private static String mCurrentLocationCountry;
    private static String mCurrentLocationLat;
    private static String mCurrentLocationLon;
    private static String mTextVideoDescription;
    private static String mPrivacyCode;
    private static String mVideoWidth;
    private static String mVideoHeight;
    private static String mCID;
    /**
     * Holds the incoming pipe-joined selection during onCreate, then is rebuilt from the adapter
     * on submit.
     */
    public String mCategoryCode = "";
    public String mCategoryName = "";
    /**
     * onCreate replaces this default with the Type extra, which is passed on unchanged to the
     * publish screen.
     */
    private String mActionType = "N";

    /**
     * KEYS and VALUES are Config's parallel arrays, the categories that Publish lists and sends:
     * the same index gives a category's code and its name. The array order is also the order shown
     * in the list.
     */
    private final String[] KEYS = Config.KEYS;
    private final String[] VALUES = Config.VALUES;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // Each onCreate sends one screen view and one Action/Category event, so a rotation or
        // relaunch counts again.
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //[END] Google Analytics

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Category").build());


        // Get extras from the calling intent
        Intent i = getIntent();
        mFilePath = i.getStringExtra("FilePath"); // FilePath
        mFileUri = i.getStringExtra("FileUri"); // FileUri
        mCurrentPlaceName = i.getStringExtra("CurrentPlaceName"); // PlaceName
        mCurrentLocationAddress = i.getStringExtra("CurrentLocationAddress"); // LocationAddress
        mCurrentLocationCountry = i.getStringExtra("CurrentLocationCountry"); // LocationCountry
        mCurrentLocationLat = i.getStringExtra("CurrentLocationLat"); // LocationLat
        mCurrentLocationLon = i.getStringExtra("CurrentLocationLon"); // LocationLon
        mVideoWidth = i.getStringExtra("VideoWidth"); // VideoWidth
        mVideoHeight = i.getStringExtra("VideoHeight"); // VideoHeight
        mPrivacyCode = i.getStringExtra("PrivacyCode"); //Privacy
        mCategoryCode = i.getStringExtra("SelectedCategoryCode"); // CategoryCode
        try {
            mTextVideoDescription = i.getStringExtra("TextVideoDescription"); // VideoDescription
        } catch (NullPointerException e) {

        }
        try {
            mCID = i.getStringExtra("CID"); // CID
        } catch (NullPointerException e) {

        }
        try {
            mActionType = i.getStringExtra("Type"); // Type
        } catch (NullPointerException e) {

        }

        // The adapter keeps this same list, so the items added in the loop below appear once
        // notifyDataSetChanged runs.
        CategoryItemRows = new ArrayList<CategoryItem>();
        mCategoryAdapter = new CategoryAdapter(this, CategoryItemRows);
        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        // A span count of 1 makes the grid a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mCategoryAdapter);

        // Counts the pre-selected items and is handed to the adapter's setCategorySize after the
        // loop.
        int Selected = 0;
        for (int idx = 0; idx < KEYS.length; idx++) {
            CategoryItem mItem = new CategoryItem();
            mItem.setCATEGORY_ID(KEYS[idx]);
            mItem.setCATEGORY_NAME(VALUES[idx]);

            try {
                // This is a substring test on the pipe-joined string: incoming "AB|C" marks keys
                // "AB" and "C", and also "A" or "B" if those are keys. If the extra was absent,
                // mCategoryCode is null and the caught exception leaves the item's select flags
                // unset.
                if (mCategoryCode.contains(KEYS[idx])) {
                    mItem.setCATEGORY_SELECT(true);
                    mItem.setSelected(true);
                    Selected++;
                } else {
                    mItem.setCATEGORY_SELECT(false);
                }
            } catch (NullPointerException ex) {

            }

            // Every KEYS entry needs a string resource of the same name in the app package;
            // getIdentifier returns 0 otherwise, and getString(0) throws. That string's value is
            // the icon's name.
            String CategoryPic = getResources().getString(getResources().getIdentifier(KEYS[idx], "string", getResources().getString(R.string.app_package_name)));
            String DrawablePic = "R.drawable." + CategoryPic;
            int DrawableFile = getResources().getIdentifier(DrawablePic, "string", getResources().getString(R.string.app_package_name));
            // The item receives the text "R.drawable." plus that name, not a resource id.
            mItem.setCATEGORY_ICON(DrawablePic);

            CategoryItemRows.add(mItem);
        }

        mCategoryAdapter.setCategorySize(Selected);
        mCategoryAdapter.notifyDataSetChanged();
    }


    /**
     * The default back behaviour finishes this activity and forwards no selection to any screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the submit_action item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.vidimap_category_navigation, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.submit_action:

                // Cleared first so the codes loaded in onCreate are not added to again.
                mCategoryCode = "";
                mCategoryName = "";

                // Selection is read through isSelected on the adapter's list, which reflects the
                // user's toggles, not the CATEGORY_SELECT flag set in onCreate.
                List<CategoryItem> CategoryItemRows = mCategoryAdapter.getCategoryList();
                for (int idx = 0; idx < CategoryItemRows.size(); idx++) {
                    CategoryItem SelectCategory = CategoryItemRows.get(idx);
                    if (SelectCategory.isSelected()) {
                        // With categories A and C selected, named X and Z, the loop yields "|A|C"
                        // and " #X #Z".
                        mCategoryCode += "|" + SelectCategory.getCATEGORY_ID().toString();
                        mCategoryName += " #" + SelectCategory.getCATEGORY_NAME().toString();
                    }
                }

                // Each pattern removes only the single leading separator, giving "A|C" and "#X #Z"
                // from the example above.
                Pattern Category = Pattern.compile("^\\|");
                mCategoryCode = Category.matcher(mCategoryCode).replaceAll("");
                Category = Pattern.compile("^ ");
                mCategoryName = Category.matcher(mCategoryName).replaceAll("");

                Log.d(TAG, "CategoryCode : " + mCategoryCode);
                Log.d(TAG, "CategoryName : " + mCategoryName);

                // An empty code means nothing was selected; the toast is shown and the item is
                // handed to the superclass without leaving the screen.
                if (!mCategoryCode.equals("")) {

                    //Intent to Feed Publish
                    Intent i = new Intent(getApplicationContext(), Vidimap_Feed_Publish.class);
                    // Forwards every value read in onCreate; note that the PrivacyCode received
                    // here is sent under the key "Privacy".
                    i.putExtra("FilePath", mFilePath); // FilePath
                    i.putExtra("FileUri", mFileUri); // FileUri
                    i.putExtra("CurrentPlaceName", mCurrentPlaceName); // PlaceName
                    i.putExtra("CurrentLocationAddress", mCurrentLocationAddress); // LocationAddress
                    i.putExtra("CurrentLocationCountry", mCurrentLocationCountry); // LocationCountry
                    i.putExtra("CurrentLocationLat", mCurrentLocationLat); // LocationLat
                    i.putExtra("CurrentLocationLon", mCurrentLocationLon); // LocationLon
                    i.putExtra("SelectedCategoryCode", mCategoryCode); // CategoryCode
                    i.putExtra("SelectedCategoryName", mCategoryName); // CategoryName
                    i.putExtra("TextVideoDescription", mTextVideoDescription); // VideoDescription
                    i.putExtra("Privacy", mPrivacyCode); // Privacy
                    i.putExtra("VideoWidth", mVideoWidth); // VideoWidth
                    i.putExtra("VideoHeight", mVideoHeight); // VideoHeight
                    i.putExtra("CID", mCID); // CID
                    i.putExtra("Type", mActionType); // Type
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so going back from the
                    // publish screen skips it.
                    finish();
                } else {
                    Toast.makeText(this, "Please select category.", Toast.LENGTH_LONG).show();
                    return super.onOptionsItemSelected(item);
                }
                break;

            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Returning true marks the submit or home action as handled.
        return true;
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();


        return true;
    }

    /**
     * These lifecycle overrides only delegate to the superclass; selection state lives in the
     * adapter and the fields set in onCreate.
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
}
