/*
 * Shows search-result videos as cards on the gallery item layout. Each card loads the item's
 * snapshot, shows its full location name and its distance, and opens the feed reader for the
 * item's CID on tap. onCreateViewHolder inflates a card and has the holder find its three views
 * once. onBindViewHolder then fills them for each position, bounded by getItemCount, which treats
 * a null list as empty.
 */
package earth.odi.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Feed_Read;
import earth.odi.service.model.VideoItem;

import java.util.ArrayList;

public class SearchResultFeedAdapter
        extends RecyclerView.Adapter<SearchResultFeedAdapter.SearchResultHolder>
{
    private static final String TAG = SearchResultFeedAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Kept as the caller's reference; the adapter reads it but does not change it.
     */
    private ArrayList<VideoItem> VideoItemList;

    // Constructor
    public SearchResultFeedAdapter(Context context, ArrayList<VideoItem> VideoItemList){
        this.VideoItemList = VideoItemList;
        this.mContext = context;
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_mypage_gallery_item, parent, false);
        return new SearchResultHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final SearchResultHolder holder, final int position) {


        final VideoItem videoItem = VideoItemList.get(position);

        // The holder image is used both while loading and if the load fails, so a recycled card
        // does not keep the previous item's snapshot.
        Picasso.with(mContext)
                .load(videoItem.getSNAPSHOT())
                .error(R.drawable.ic_image_holder)
                .placeholder(R.drawable.ic_image_holder)
                .into(holder.mVideoSnapShot);

        // Set again on each bind so the tap uses the videoItem at this position, not one from an
        // earlier bind of the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_Feed_Read.class);
                putIntent.putExtra("CID", videoItem.getCID());
                mContext.startActivity(putIntent);
            }
        });

        // Unlike the gallery adapter, this shows the location in full, without truncation.
        holder.mInfoLocationName.setText(videoItem.getLOCATION());
        holder.mInfoDistance.setText(videoItem.getDISTANCE());

    }

    @Override
    public int getItemCount() {
        return (VideoItemList != null) ? VideoItemList.size() : 0;
    }

    public static class SearchResultHolder extends RecyclerView.ViewHolder{

        protected ImageView mVideoSnapShot;
        protected TextView mInfoLocationName, mInfoDistance;
        private ItemClickListener clickListener;

        public SearchResultHolder(View view) {
            super(view);
            mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapShot);
            mInfoLocationName   = (TextView) view.findViewById(R.id.InfoLocationName);
            mInfoDistance   = (TextView) view.findViewById(R.id.InfoDistance);

        }
    }

    public interface ItemClickListener{
        void onClick(View view, int position, boolean isLongClick);
    }
}
