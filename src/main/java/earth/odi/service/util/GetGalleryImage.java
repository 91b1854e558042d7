/*
 * Queries the device media store for the video with the newest DATE_TAKEN and returns its file
 * path. GetThumnail fills the DATA, DISPLAY_NAME, BUCKET_DISPLAY_NAME, VIDEO_ID and DATE_TAKEN
 * fields from that row; only DATA is returned, and the rest stay on the instance.
 */
package earth.odi.service.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class GetGalleryImage {
    String TAG = this.getClass().getSimpleName();
    Cursor cursor;
    private final Context mContext;
    String DATA;
    String DESCRIPTION;
    String DISPLAY_NAME;
    String BUCKET_DISPLAY_NAME;
    String VIDEO_ID;
    String DATE_TAKEN;
    String[] DIR_SCAN_ARG;

    public GetGalleryImage(Context context) {
        mContext = context;
    }

    public String GetThumnail(){
        final String[] proj = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_TAKEN};

        try {
            // The sort clause ends in LIMIT 1, asking for at most one row, newest DATE_TAKEN
            // first.
            cursor = mContext.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            proj,
                            null,
                            null,
                            MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC LIMIT 1"
                    );
        }catch (NullPointerException e){

        }

        try {
            // With no rows the loop body never runs, so DATA keeps its previous value, null on a
            // fresh instance.
            while(cursor.moveToNext())
            {
                final int VideoDATA = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final int VideoDISPLAY_NAME = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                final int VideoDIR_NAME = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                final int VideoDATE_TAKEN = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                final int VideoID = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                // Column indexes are looked up from the projection above; getString returns each
                // column as text, including the numeric ID and the date.
                DATA = cursor.getString(VideoDATA);
                DISPLAY_NAME = cursor.getString(VideoDISPLAY_NAME);
                BUCKET_DISPLAY_NAME = cursor.getString(VideoDIR_NAME);
                VIDEO_ID = cursor.getString(VideoID);
                DATE_TAKEN = cursor.getString(VideoDATE_TAKEN);
            }
            cursor.close();
        }catch(NullPointerException e){   }

        return DATA;

    }
}
