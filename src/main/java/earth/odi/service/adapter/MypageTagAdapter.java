/*
 * Binds video items to image-only cards. Each card shows the item's snapshot and opens the feed
 * reader for the item's CID when tapped. It inflates the same card layout as the gallery adapter,
 * but its holder looks up only the snapshot view, so location and distance are never filled.
 * RecyclerView calls onCreateViewHolder and then onBindViewHolder for each position, bounded by
 * getItemCount.
 */
package earth.odi.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Feed_Read;
import earth.odi.service.model.VideoItem;

import java.util.ArrayList;

public class MypageTagAdapter
        extends RecyclerView.Adapter<MypageTagAdapter.MypageGalleryHolder>
{
    private static final String TAG = MypageTagAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<VideoItem> VideoItemList;

    // Constructor
    public MypageTagAdapter(Context context, ArrayList<VideoItem> VideoItemList){
        this.VideoItemList = VideoItemList;
        this.mContext = context;
    }

    @Override
    public MypageGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_mypage_gallery_item, parent, false);
        return new MypageGalleryHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final MypageGalleryHolder holder, final int position) {


        final VideoItem videoItem = VideoItemList.get(position);

        // The same no-image drawable stands in while loading and when the load fails, so a
        // recycled card does not keep the snapshot of its previous item.
        Picasso.with(mContext)
                .load(videoItem.getSNAPSHOT())
                .error(R.drawable.ic_noimage_black)
                .placeholder(R.drawable.ic_noimage_black)
                .into(holder.mVideoSnapShot);

        // Set again on each bind so that the captured videoItem matches the card's current
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_Feed_Read.class);
                putIntent.putExtra("CID", videoItem.getCID());
                mContext.startActivity(putIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (VideoItemList != null) ? VideoItemList.size() : 0;
    }

    public static class MypageGalleryHolder extends RecyclerView.ViewHolder{

        protected ImageView mVideoSnapShot;
        private ItemClickListener clickListener;

        public MypageGalleryHolder(View view) {
            super(view);
            mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapShot);


        }
    }

    public interface ItemClickListener{
        void onClick(View view, int position, boolean isLongClick);
    }
}
