/*
 * Shows a user's videos as clustered markers on a Google map. onCreateView reads the logged-in
 * user from the session and the target user, mode, coordinates and category from the fragment
 * arguments, sends an analytics screen view, then creates the map and a ClusterManager with a
 * custom renderer. onStart and onResume each clear the markers and start a background POST; its
 * JSON reply is turned into VideoItem rows and cluster items on the main thread. Tapping a single
 * marker or its info window opens the feed reader with that video's CID. Single videos are drawn
 * with a category icon and groups as white circles with a black ring and a cached count label.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.model.MyItem;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.GpsInfo;
import earth.odi.service.util.HeaderInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * The fragment itself is registered as the info-window listener, while marker taps go to the
 * anonymous listener set in setUpClusterer.
 */
public class Vidimap_MypageMap extends Fragment implements ClusterManager.OnClusterItemClickListener<MyItem>, ClusterManager.OnClusterItemInfoWindowClickListener<MyItem> {
    /**
     * Used both as the log tag and as the analytics screen name, so renaming the class changes the
     * reported screen.
     */
    String TAG = getClass().getSimpleName();
    MapView mMapView;
    /**
     * Filled from the LAT and LON arguments; the camera is placed from fixed coordinates in
     * setUpClusterer, not from these.
     */
    double Userlatitude, Userlongitude;
    private GoogleMap mGoogleMap;
    /**
     * Replaced with a new list on every parsed reply and holds the full video records in reply
     * order.
     */
    private ArrayList<VideoItem> VideoItemRows = new ArrayList<VideoItem>();

    private ListAdapter mAdapter;
    private GpsInfo gps;

    private SessionManager session;
    private String sessUserID;
    private String sessUserUID;
    private String sessUserProfileIMG;
    private String sessUserName;
    private String sessUserEmail;
    private String sessStatus;
    private String sessSns;

    /**
     * "1" makes requestList post to the interest endpoint, and any other value posts to the map
     * endpoint; "0" stays in effect only when there is no arguments bundle.
     */
    private String mType = "0";
    /**
     * The user whose videos are shown; it is sent as the UID form part and compared with the
     * session UID to choose the analytics screen name.
     */
    private String mUID;
    /**
     * Sent as the CATEGORY form part; it stays empty when the fragment has no arguments.
     */
    private String mCategoryCode = "";

    private ClusterManager<MyItem> mClusterManager;
    private List<MyItem> ClusterData = new ArrayList<MyItem>();

    private double MapOfCenterLon, MapOfCenterLat;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vidimap_mypage_map, container, false);

        // Session class instance
        session = new SessionManager(getContext());
        // The login check runs before the user details are read, so the session fields below come
        // from the current session.
        session.checkLogin();

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        sessUserID = user.get("id");
        sessUserUID = user.get("uid");
        sessUserProfileIMG = user.get("profile_img");
        sessUserName = user.get("name");
        sessUserEmail = user.get("email");
        sessStatus = user.get("status");
        sessSns = user.get("sns");

        // The caller must supply UID, TYPE, LAT, LON and CATEGORY as strings; a missing or
        // non-numeric LAT or LON makes parseDouble throw.
        Bundle extra = getArguments();
        if (extra != null) {
            mUID = extra.getString("UID");
            mType = extra.getString("TYPE");
            Userlatitude = Double.parseDouble(extra.getString("LAT"));
            Userlongitude = Double.parseDouble(extra.getString("LON"));
            Userlongitude = Double.parseDouble(extra.getString("LON"));
            mCategoryCode = extra.getString("CATEGORY");
        }
        /*
        Google Analytics 설정 시작
         */
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Viewing one's own page reports the plain class name, while another user's page gets the
        // "_Others" suffix.
        if(sessUserUID.equals(mUID)) {
            mTracker.setScreenName(TAG);
        } else {
            mTracker.setScreenName(TAG+"_Others");
        }
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Feed User")
                .build());
        mTracker.enableAdvertisingIdCollection(true);
        /*
        Google Analytics 설정 종료
         */
        mMapView = (MapView) view.findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();// needed to get the map to display immediately
        // setUpClusterer uses this map straight away, so the MapView must be created and resumed
        // before this point.
        mGoogleMap = mMapView.getMap();
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        setUpClusterer();
        return view;
    }

    private void setUpClusterer(){
        // Position the map.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.50581, 127.04754), 1));
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(3), 1000, null);
        mClusterManager = new ClusterManager<MyItem>(getContext(), mGoogleMap);
        mClusterManager.setRenderer(new PersonRenderer(getContext(),mGoogleMap,mClusterManager));
        // As camera listener the ClusterManager re-clusters its items whenever the camera moves.
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        // Routing marker and info-window clicks through the ClusterManager lets it map each marker
        // back to its MyItem and call the item listeners.
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItem>() {
            @Override
            public boolean onClusterItemClick(MyItem personItem) {
                Intent putIntent = new Intent(Vidimap_MypageMap.this.getContext(), Vidimap_Feed_Read.class);
                putIntent.putExtra("CID", personItem.mCID);
                Vidimap_MypageMap.this.getContext().startActivity(putIntent);
                // Returning false lets the map's default marker handling run after the feed reader
                // is started.
                return false;
            }
        });
        // No items exist yet at this point; the markers appear once getVideoList has added them
        // and the camera moves.
        mClusterManager.cluster();
    }

    public void onClusterInfoWindowClick(Cluster<MyItem> myItemCluster) {
        // Does nothing.
    }

    // OnClusterItemClickListener / OnClusterItemInfoWindowClickListener
    @Override
    public boolean onClusterItemClick(MyItem personItem) {
        Log.d(TAG, "Marker Click"+personItem.mCID);
        Intent putIntent = new Intent(Vidimap_MypageMap.this.getContext(), Vidimap_Feed_Read.class);
        putIntent.putExtra("CID", personItem.mCID);
        Vidimap_MypageMap.this.getContext().startActivity(putIntent);
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MyItem personItem) {
        Log.d(TAG, "Marker Click"+personItem.mCID);
        Intent putIntent = new Intent(Vidimap_MypageMap.this.getContext(), Vidimap_Feed_Read.class);
        putIntent.putExtra("CID", personItem.mCID);
        Vidimap_MypageMap.this.getContext().startActivity(putIntent);
    }

    // Activity가 준비될때
    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both run when the fragment becomes visible, so two requests can be
        // in flight; each parse clears the items first, so the map ends with the last reply's
        // videos. Any exception here is swallowed.
        try {
            mClusterManager.clearItems();
            new getVideoList().execute();
        } catch (Exception ex) {
        }
    }

    // Activity가 종료될때
    @Override
    public void onStop() {
        super.onStop();
    }

    // Activity가 일시중지 될때
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    // Activity가 다시 시작될때
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        try {
            mClusterManager.clearItems();
            new getVideoList().execute();
        } catch (Exception ex) {
        }
    }

    /**
     * doInBackground runs the HTTP request off the main thread, and onPostExecute parses the reply
     * on the main thread, where touching the map and ClusterManager is allowed.
     */
    private class getVideoList extends AsyncTask<Void, Integer, String> {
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
            // Stays null if a RuntimeException is caught below; onPostExecute then catches the
            // resulting NullPointerException and leaves the map empty.
            String responseString = null;
            try {
                String Url;
                // Compared with the TYPE argument; see mType for which endpoint each value
                // selects.
                if(mType.equals("1")) {
                    Url = getResources().getString(R.string.vidimap_mypage_interest);
                } else {
                    Url = getResources().getString(R.string.vidimap_mypage_map);
                }
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Url);

                // The progress callback is empty, so no upload progress is reported.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {

                            }
                        });

                // The request carries four UTF-8 text parts: the viewed user, the fixed referer
                // "MAP", the current user and the category code.
                Charset charset = Charset.forName("UTF-8");
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("REFERER", new StringBody("MAP", charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CATEGORY", new StringBody(mCategoryCode, charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(getContext());

                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status yields a plain message instead of JSON; the parse in
                // onPostExecute then fails silently and no markers are added.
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
            } catch (RuntimeException re) {

            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Both JSON errors and a null result are caught, so a failed request simply leaves
                // the map without markers.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {

            } catch (NullPointerException NPE) {

            }
            super.onPostExecute(result);
        }

        /**
         * 영상 순회하면서 클러스터후 추출
         * @param response
         */
        private void ParseJson(JSONObject response) {
            try {
                // The rows, the cluster data and the cluster manager's items are all reset before
                // the reply is read, so markers from an earlier reply never mix with this one.
                VideoItemRows = new ArrayList<VideoItem>();
                VideoItemRows.clear();
                ClusterData.clear();
                mClusterManager.clearItems();
                /**
                 * Video Item Play List
                 **/
                JSONArray VideoArray = response.getJSONArray("MyVideoList");
                for (int i = 0; i < VideoArray.length(); i++) {
                    JSONObject VideoObj = (JSONObject) VideoArray.get(i);

                    VideoItem item = new VideoItem();
                    item.setCID(VideoObj.getString("CID"));
                    item.setTITLE(VideoObj.getString("TITLE"));
                    item.setLAT(VideoObj.getString("LAT"));
                    item.setLON(VideoObj.getString("LON"));
                    item.setCOUNTRY(VideoObj.getString("COUNTRY"));
                    item.setCITY(VideoObj.getString("CITY"));
                    item.setLOCATION(VideoObj.getString("LOCATION"));
                    item.setVIDEO_URL(VideoObj.getString("VIDEO_URL"));
                    item.setSNAPSHOT(VideoObj.getString("SNAPSHOT"));
                    item.setDATE(VideoObj.getString("DATE"));
                    item.setLIKE(VideoObj.getString("LIKE"));
                    item.setDISLIKE(VideoObj.getString("DISLIKE"));
                    item.setPROFILE_IMG(VideoObj.getString("PROFILE_IMG"));
                    item.setUSER_NAME(VideoObj.getString("USER_NAME"));
                    item.setUID(VideoObj.getString("UID"));
                    item.setCATEGORY_ID(VideoObj.getString("CATEGORY_ID"));
                    item.setHASH_TAG(VideoObj.getString("HASH_TAG"));
                    item.setCOMMENT(VideoObj.getString("COMMENT"));
                    item.setSTATUS(VideoObj.getString("STATUS"));
                    item.setBEENTHER_CNT(VideoObj.getString("HIFIVE_CNT"));
                    item.setCOMMENT_CNT(VideoObj.getString("COMMENT_CNT"));
                    item.setINTEREST(VideoObj.getString("INTEREST"));
                    /**
                     * User's Status
                     */
                    item.setLIKE_STATUS(VideoObj.getString("LIKE_STATUS"));
                    item.setBEENTHERE_STATUS(VideoObj.getString("HIFIVE_STATUS"));
                    item.setCOMMENT_STATUS(VideoObj.getString("COMMENT_STATUS"));

                    // The marker position is parsed from the same LAT and LON strings stored in
                    // the VideoItem, and CID and CATEGORY_ID travel with the marker for clicks and
                    // icon lookup.
                    MyItem clusterItem = new MyItem(Double.parseDouble(VideoObj.getString("LAT")), Double.parseDouble(VideoObj.getString("LON")), VideoObj.getString("CID"), VideoObj.getString("CATEGORY_ID"));
                    // addItem alone does not redraw the map; the markers are drawn when the camera
                    // moves and the ClusterManager re-clusters.
                    mClusterManager.addItem(clusterItem);
                    VideoItemRows.add(item);
                }
                // Nudging the zoom by 0.5 moves the camera, which makes the ClusterManager, as
                // camera listener, re-cluster and draw the newly added items.
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(mGoogleMap.getCameraPosition().zoom + 0.5f));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches icon bitmaps by label text so that equal cluster counts reuse one bitmap instead of
     * rendering it again.
     */
    public class CachedIconGenerator extends IconGenerator {
        private final LruCache<String, Bitmap> mBitmapsCache;
        private String mText;

        public CachedIconGenerator(Context context) {
            super(context);
            // The size is in kilobytes; for example, a 64 MB heap gives 65536 KB, and one eighth
            // of it is an 8192 KB cache.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            int cacheSize = maxMemory / 8;
            mBitmapsCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entries are weighed in kilobytes to match the unit of the cache size, so the
                    // cache evicts by memory used rather than by count.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap makeIcon(String text) {
            // Records the label so that the no-argument makeIcon can use it as the cache key.
            mText = text;
            return super.makeIcon(text);
        }

        @Override
        public Bitmap makeIcon() {
            // Without a label there is no key, so the icon is rendered every time and not cached.
            if(TextUtils.isEmpty(mText)) {
                // No mText, let super handle this.
                return super.makeIcon();
            }

            // mText is not empty, look for cached result.
            Bitmap bitmap = mBitmapsCache.get(mText);
            // The key is the label alone; the background set per cluster is not part of it, which
            // matches as long as getColor returns the same colour for every size.
            if(bitmap == null) {
                // mText is not cached, ask super and cache result.
                bitmap = super.makeIcon();
                mBitmapsCache.put(mText, bitmap);
            }
            return bitmap;
        }
    }
    /**
     * Draws single videos as category icons and groups as counted circles, following the
     * ClusterManager's grouping.
     */
    public class PersonRenderer extends DefaultClusterRenderer<MyItem> {
        /**
         * Built with the enclosing fragment's activity; its content view is the inflated marker
         * layout set in the constructor.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(getActivity());
        private final IconGenerator mIconClusterGenerator;
        private final float mDensity;
        private final ImageView mCategoryePic;

        private static final int ITEM_PADDING = 7;
        private static final int CLUSTER_PADDING = 12;

        /**
         * Returns opaque white for every cluster size, so all cluster circles share one fill.
         */
        private int getColor(int clusterSize) {
            return Color.parseColor("#FFFFFFFF");
        }

        private LayerDrawable makeClusterBackground(int color) {
            ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            mColoredCircleBackground.getPaint().setColor(color);
            ShapeDrawable outline = new ShapeDrawable(new OvalShape());
            outline.getPaint().setColor(Color.parseColor("#FF000000")); // Black border
            // The black oval is the bottom layer and the white oval is drawn over it, inset on all
            // sides, so only a ring of the black shows; at density 2.0 the ring is 8 px wide.
            LayerDrawable background = new LayerDrawable(new Drawable[] {
                    outline, mColoredCircleBackground
            });
            int strokeWidth = (int) (mDensity * 4); // 4dp border
            background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth); // border
            return background;
        }

        private SquareTextView makeSquareTextView(Context context, int padding) {
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.text);
            // The padding is given in dp and scaled to pixels; for example, 12 at density 3.0
            // becomes 36 px.
            int paddingDpi = (int)(padding * mDensity);
            squareTextView.setPadding(paddingDpi, paddingDpi, paddingDpi, paddingDpi);
            return squareTextView;
        }

        public PersonRenderer(Context context,GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
            mDensity = context.getResources().getDisplayMetrics().density;

            mIconClusterGenerator = new CachedIconGenerator(context);
            // The text view gets the id the IconGenerator looks for, so makeIcon can write the
            // cluster count into it.
            mIconClusterGenerator.setContentView(makeSquareTextView(context, CLUSTER_PADDING));
            mIconClusterGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One marker view is reused for every item: its image is changed, then makeIcon
            // captures it as a bitmap, so items must be rendered one at a time.
            View markerView = inflater.inflate(R.layout.vidimap_mypage_marker, null);
                    mCategoryePic = (ImageView) markerView.findViewById(R.id.CategoryePic);
            mIconGenerator.setContentView(markerView);
            mIconGenerator.setBackground(null);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // The category id names a string resource whose value plus "_white" gives the icon's
            // resource name; getIdentifier returns 0 when a name is not found, and getString then
            // throws.
            String CategoryPic = getResources().getString(getResources().getIdentifier(item.CATEGORY, "string", getResources().getString(R.string.app_package_name)));
            String resName = "drawable/"+CategoryPic+"_white";
            int CategoryPicID = getResources().getIdentifier(resName, "string", getResources().getString(R.string.app_package_name));

            mCategoryePic.setImageResource(CategoryPicID);
            // The icon is captured right after the image is set, so the bitmap shows this item's
            // category.
            final Bitmap icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            // getBucket rounds the size down to a bucket and getClusterText adds "+" at 10 and
            // above, so a cluster of 27 videos is labelled "20+".
            int clusterSize = getBucket(cluster);
            mIconClusterGenerator.setBackground(makeClusterBackground(getColor(clusterSize)));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(mIconClusterGenerator.makeIcon(getClusterText(clusterSize)));
            markerOptions.icon(descriptor);
        }

        /**
         * Two nearby videos therefore already merge into one counted circle, and only a lone video
         * shows its category icon.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            // Render as a cluster only when it holds more than one item.
            return cluster.getSize() > 1;
        }
    }
}
