/*
 * Shows video folders and files as a grid of micro-size thumbnails decoded from each item's data
 * path. A tap on a folder (TYPE "F") opens Vidimap_Gallery for that directory, and a tap on
 * anything else opens Vidimap_Feed_Video_Preview for the file as a video, not an image. Folder
 * cells also show their folder name.
 */
package earth.odi.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Feed_Video_Preview;
import earth.odi.service.Vidimap_Gallery;
import earth.odi.service.model.GalleryItem;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryHolder> {

    private static final String TAG = GalleryAdapter.class.getSimpleName();
    private ArrayList<GalleryItem> GalleryItemList;
    private Context mContext;

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }

    public GalleryAdapter(Context context, ArrayList<GalleryItem> GalleryItemList) {
        this.GalleryItemList = GalleryItemList;
        this.mContext = context;
    }

    @Override
    public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 레이아웃을 inflate해서 ViewHolder를 만들고 이를 리턴
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_gallery_item, parent, false);
        return new GalleryHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final GalleryHolder holder, int position) {
        final GalleryItem item = GalleryItemList.get(position);

        // The thumbnail is decoded from the file on each bind; a null result, returned when no
        // frame can be read, leaves the ImageView blank.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(item.getDATA(), MediaStore.Video.Thumbnails.MICRO_KIND);
        holder.mThumnail.setImageBitmap(bMap);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folders pass DIR_PATH and DIR_NAME; other items send the same data path as both
                // FilePath and FileUri, with isImage set to false.
                if (item.getTYPE().equals("F")) {
                    Intent putIntent = new Intent(mContext, Vidimap_Gallery.class);
                    putIntent.putExtra("DIR_PATH", item.getDIR_PATH());
                    putIntent.putExtra("DIR_NAME", item.getDIRNAME());
                    mContext.startActivity(putIntent);
                }else{
                    Intent putIntent = new Intent(mContext, Vidimap_Feed_Video_Preview.class);
                    putIntent.putExtra("FilePath", item.getDATA());
                    putIntent.putExtra("FileUri", item.getDATA());
                    putIntent.putExtra("isImage", false);
                    mContext.startActivity(putIntent);
                }

            }
        });

        //폴더면 폴더명 셋팅, 비디오면 셋팅 안하기
        if(item.getTYPE().equals("F")){
            holder.mItemName.setText(item.getDIRNAME());
        }else{
            holder.mItemName.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells instead of an exception.
        return (null != GalleryItemList ? GalleryItemList.size() : 0);
    }

    public static class GalleryHolder extends RecyclerView.ViewHolder {

        protected ImageView mThumnail;
        protected TextView mItemName;

        private ItemClickListener clickListener;

        public GalleryHolder(View view) {
            super(view);
            mThumnail = (ImageView) view.findViewById(R.id.Thumnail);
            mItemName = (TextView) view.findViewById(R.id.ItemName);
        }
    }
}
