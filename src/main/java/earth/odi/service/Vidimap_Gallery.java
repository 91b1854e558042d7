/*
 * Lists device videos from the MediaStore in a three-column grid, in one of two modes chosen by
 * the "DIR_PATH" extra. Without a path, TYPE stays "F" and the grid shows one item per folder,
 * sorted by folder name. With a path, TYPE becomes "FI" and every video under that path is shown,
 * newest first. onCreate runs the query, turns each cursor row into a GalleryItem, and sorts the
 * rows once the cursor is exhausted, while containsName keeps folder mode to one item per
 * directory.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import earth.odi.service.adapter.GalleryAdapter;
import earth.odi.service.model.GalleryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Vidimap_Gallery extends AppCompatActivity {

    String TAG = getClass().getSimpleName();

    private static Context mContext;
    String DATA, DISPLAY_NAME, BUCKET_DISPLAY_NAME, DESCRIPTION, VIDEO_ID, DATE_TAKEN, MINI_THUMB_MAGIC;
    Cursor cursor;
    String[] DIR_SCAN_ARG;
    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private ArrayList<GalleryItem> GalleryItemRows = new ArrayList<GalleryItem>();
    private GalleryAdapter mGalleryAdapter;
    List<String> myList = new ArrayList<String>();
    /**
     * Mode flag copied into each item: "F" for the folder overview, "FI" for the files under one
     * path; it changes only when the DIR_PATH branch runs.
     */
    String TYPE = "F";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vidimap_gallery);

        mToolBar = (Toolbar) findViewById(R.id.NavToolBar);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);

        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Columns read for every row in the loop below.
        final String[] proj = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MINI_THUMB_MAGIC,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN
        };

        try {
            Intent intent = getIntent();
            String dirPath = intent.getStringExtra("DIR_PATH");
            // a missing DIR_PATH throws here and falls through to the catch, which lists all videos
            if (dirPath != null || !dirPath.equals("")) {
                TYPE = "FI";
                // LIKE with a trailing % matches every path that starts with dirPath, e.g.
                // "/sdcard/DCIM" becomes "/sdcard/DCIM%", so videos in deeper subfolders are
                // included too.
                DIR_SCAN_ARG = new String[]{dirPath + "%"};
                cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "_data like ? ", DIR_SCAN_ARG, "datetaken DESC");
                mToolBar.setTitle("Gallery - " + intent.getStringExtra("DIR_NAME"));
            }
        } catch (NullPointerException e) {
            // No selection, so every external video is returned, newest first by datetaken.
            cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, "datetaken DESC");
            Log.d(TAG, "DIR PATH : All");
        }
        GalleryItemRows = new ArrayList<GalleryItem>();
        mGalleryAdapter = new GalleryAdapter(Vidimap_Gallery.this, GalleryItemRows);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(Vidimap_Gallery.this, 3));

        mRecyclerView.setAdapter(mGalleryAdapter);

        while (cursor.moveToNext()) {

            GalleryItem item = new GalleryItem();
            int VideoDATA = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int VideoDISPLAY_NAME = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int VideoDIR_NAME = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int VideoDATE_TAKEN = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int VideoID = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int VideoThumnail = cursor.getColumnIndex(MediaStore.Video.Media.MINI_THUMB_MAGIC);

            DATA = cursor.getString(VideoDATA);
            DISPLAY_NAME = cursor.getString(VideoDISPLAY_NAME);
            BUCKET_DISPLAY_NAME = cursor.getString(VideoDIR_NAME);
            VIDEO_ID = cursor.getString(VideoID);
            DATE_TAKEN = cursor.getString(VideoDATE_TAKEN);
            MINI_THUMB_MAGIC = cursor.getString(VideoThumnail);

            Log.d(TAG, "recycler.test.gallerey_test DATA : " + DATA + "\t" +
                    "DISPLAY_NAME : " + DISPLAY_NAME + "\t" +
                    "BUCKET_DISPLAY_NAME : " + BUCKET_DISPLAY_NAME + "\t" +
                    "DESCRIPTION : " + DESCRIPTION + "\t" +
                    "VideoDATE_TAKEN : " + VideoDATE_TAKEN);

            // Folder path is DATA with "/" plus the file name removed, e.g.
            // "/sdcard/DCIM/Camera/a.mp4" minus "/a.mp4" gives "/sdcard/DCIM/Camera".
            item.setDIR_PATH(DATA.replace("/" + DISPLAY_NAME, ""));
            item.setDIRNAME(BUCKET_DISPLAY_NAME);
            item.setFILE_NAME(DISPLAY_NAME);
            item.setID(VIDEO_ID);
            item.setTYPE(TYPE);
            item.setDATE(DATE_TAKEN);
            item.setDATA(DATA);

            // The cursor is ordered by datetaken DESC, so in folder mode the first, newest video
            // of each directory is kept and later ones from the same folder are skipped.
            if (TYPE.equals("F")) {
                if (containsName(GalleryItemRows, DATA.replace("/" + DISPLAY_NAME, "")) == false) {
                    GalleryItemRows.add(item);
                }

            } else {
                GalleryItemRows.add(item);
            }

            mGalleryAdapter.notifyDataSetChanged();
        }

        // Sorting happens once, after the cursor is exhausted: folder items by name, file items by
        // date.
        if (TYPE.equals("F")) {
            Collections.sort(GalleryItemRows, new NameAscCompare());
        } else {
            Collections.sort(GalleryItemRows, new NameDescCompare());
        }

    }

    /**
     * Orders by DIRNAME with String.compareTo, so the order follows character codes, with
     * uppercase before lowercase.
     */
    static class NameAscCompare implements Comparator<GalleryItem> {
        /**
         * 오름차순(ASC)
         */
        @Override
        public int compare(GalleryItem arg0, GalleryItem arg1) {
            return arg0.getDIRNAME().compareTo(arg1.getDIRNAME());
        }
    }

    /**
     * Swaps the arguments to compare DATE strings, putting the larger string first; this is a text
     * comparison, not a numeric one.
     */
    static class NameDescCompare implements Comparator<GalleryItem> {
        /**
         * 내림차순(DESC)
         */
        @Override
        public int compare(GalleryItem arg0, GalleryItem arg1) {
            return arg1.getDATE().compareTo(arg0.getDATE());

        }
    }

    /**
     * Linear scan for an item whose DIR_PATH equals search: false for an empty list, true at the
     * first match, so each check costs time proportional to the rows kept so far.
     */
    private static boolean containsName(final List<GalleryItem> items, final String search) {
        boolean found;
        Iterator<GalleryItem> iterator = items.iterator();

        while (true) {
            if (iterator.hasNext()) {
                GalleryItem item = iterator.next();
                if (item.getDIR_PATH().equals(search)) {
                    found = true;
                    break;
                }
            } else {
                found = false;
                break;
            }
        }

        return found;
    }

    /**
     * Returns a TreeSet, so the strings come back in natural order with duplicates collapsed, e.g.
     * [b, a, b] gives [a, b].
     */
    public static Set<String> sortList(List<String> myList) {

        Set<String> linkedhashsetList = new HashSet<String>(myList);

        // 이거는 순서를 알파벳순으로 중복제거함
        Set<String> treesetList = new TreeSet<String>(myList);

        return treesetList;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate acts as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
