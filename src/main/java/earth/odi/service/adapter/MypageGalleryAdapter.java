/*
 * Shows video items as cards. Each card loads the item's snapshot image through Picasso, shows its
 * location name cut to 20 characters and its distance text, and opens the feed reader screen for
 * that item's CID when tapped. RecyclerView calls onCreateViewHolder to inflate a card, and the
 * holder looks up its three views once. It then calls onBindViewHolder for each position to fill
 * them, and getItemCount bounds those positions.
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

public class MypageGalleryAdapter
        extends RecyclerView.Adapter<MypageGalleryAdapter.MypageGalleryHolder>
{
    private static final String TAG = MypageGalleryAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference as passed in; a null list reports zero items, so nothing is ever bound.
     */
    private ArrayList<VideoItem> VideoItemList;

    int finalWidth, finalHeight;
    /**
     * Scratch value for the shortened location; each bind overwrites it before reading it, so no
     * value carries over from one row to the next.
     */
    String Ellipsis = "";

    // Constructor
    public MypageGalleryAdapter(Context context, ArrayList<VideoItem> VideoItemList){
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

        // The placeholder drawable shows while the snapshot loads, and Picasso cancels any earlier
        // request aimed at this recycled ImageView.
        Picasso.with(mContext)
                .load(videoItem.getSNAPSHOT())
                .placeholder(R.drawable.ic_image_holder)
                .into(holder.mVideoSnapShot);



        // A fresh listener is set on every bind, so a recycled card opens the item it is bound to
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_Feed_Read.class);
                putIntent.putExtra("CID", videoItem.getCID());
                mContext.startActivity(putIntent);
            }
        });

        // Locations over 20 characters keep their first 20 and gain "...", so a 25-character name
        // shows as 23 characters; a name of exactly 20 shows whole.
        if(videoItem.getLOCATION().length() > 20){
            Ellipsis = videoItem.getLOCATION().substring(0,20) + "...";
        } else {
            Ellipsis = videoItem.getLOCATION();
        }

        holder.mInfoLocationName.setText(Ellipsis);
        holder.mInfoDistance.setText(videoItem.getDISTANCE());

    }

    @Override
    public int getItemCount() {
        return (VideoItemList != null) ? VideoItemList.size() : 0;
    }

    public static class MypageGalleryHolder extends RecyclerView.ViewHolder{

        protected ImageView mVideoSnapShot;
        protected TextView mInfoLocationName, mInfoDistance;
        private ItemClickListener clickListener;

        public MypageGalleryHolder(View view) {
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
