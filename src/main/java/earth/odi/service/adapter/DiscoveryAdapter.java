/*
 * Binds a list of VideoItem rows into a RecyclerView, each showing a snapshot image loaded with
 * Picasso, a location name cut to 20 characters and a distance text. Tapping a row starts the
 * Vidimap_Feed_Read activity with that row's CID as the "CID" extra.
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

public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.DiscoveryHolder> {
	private static final String TAG = MypageGalleryAdapter.class.getSimpleName();

	private ArrayList<VideoItem> VideoItemList;
	private Context              mContext;
	/**
	 * Shared by every bind and overwritten on each call, so it only ever holds the label of the
	 * row bound last.
	 */
	String Ellipsis = "";

	public DiscoveryAdapter(Context context, ArrayList<VideoItem> VideoItemList) {
		this.VideoItemList = VideoItemList;
		mContext = context;
	}

	@Override
	public DiscoveryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_discovery_item, parent, false);
		return new DiscoveryHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DiscoveryHolder holder, int position) {
		final VideoItem videoItem = VideoItemList.get(position);
		// Picasso shows ic_image_holder in the holder's image view until the image at the item's
		// snapshot address has loaded into it.
		Picasso.with(mContext).load(videoItem.getSNAPSHOT())
                .placeholder(R.drawable.ic_image_holder)
                .into(holder.mVideoSnapShot);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent putIntent = new Intent(mContext, Vidimap_Feed_Read.class);
				// The item is captured as a final local, so each click sends the CID of the row
				// this holder was bound to when the listener was set.
				putIntent.putExtra("CID", videoItem.getCID());
				mContext.startActivity(putIntent);
			}
		});

		// Locations longer than 20 characters keep their first 20 and gain "...": a 25-character
		// name shows as 23 characters, while one of exactly 20 stays whole.
		if (videoItem.getLOCATION().length() > 20 ) {
			Ellipsis = videoItem.getLOCATION().substring(0, 20) + "...";
		} else {
			Ellipsis = videoItem.getLOCATION();
		}
		holder.mInfoLocationName.setText(Ellipsis);
		holder.mInfoDistance.setText(videoItem.getDISTANCE());
	}

	@Override
	public int getItemCount() {
		return (null != VideoItemList ? VideoItemList.size() : 0);
	}

	public interface ItemClickListener {
		public void onClick(View view, int position, boolean isLongClick);
	}

	public static class DiscoveryHolder extends RecyclerView.ViewHolder {
		protected ImageView mVideoSnapShot;
		protected TextView  mInfoLocationName;
		protected TextView  mInfoDistance;

		public DiscoveryHolder(View view) {
			super(view);
			mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapShot);
			mInfoLocationName = (TextView) view.findViewById(R.id.InfoLocationName);
			mInfoDistance = (TextView) view.findViewById(R.id.InfoDistance);
		}

	}
}
