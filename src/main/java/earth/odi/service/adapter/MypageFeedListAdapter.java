/*
 * Shows video snapshots as a grid through Picasso, with one drawable as the loading placeholder
 * and another on error. Tapping any cell opens Vidimap_MypageMain with the whole list and the
 * tapped position, so the next screen can start at that video.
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
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.VideoItem;

import java.util.ArrayList;

public class MypageFeedListAdapter extends RecyclerView.Adapter<MypageFeedListAdapter.MypageFeedListHolder> {

    private static final String TAG = MypageFeedListAdapter.class.getSimpleName();
    private ArrayList<VideoItem> VideoItemList;
    private Context mContext;

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }

    public MypageFeedListAdapter(Context context, ArrayList<VideoItem> VideoItemList) {
        this.VideoItemList = VideoItemList;
        this.mContext = context;
    }

    @Override
    public MypageFeedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 레이아웃을 inflate해서 ViewHolder를 만들고 이를 리턴
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_mypage_gallery_item, parent, false);
        return new MypageFeedListHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final MypageFeedListHolder FeedListHolder, final int position) {
        // position is final so the click closure can capture it; listeners are replaced on each
        // bind, so the captured value matches the holder's current row.
        final VideoItem videoItem = VideoItemList.get(position);

        Picasso.with(mContext).load(videoItem.getSNAPSHOT())
                .error(R.drawable.ic_image_holder)
                .placeholder(R.drawable.ic_noimage_black)
                .into(FeedListHolder.mVideoSnapShot);

        FeedListHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                // The ArrayList goes through the Serializable overload of putExtra, so every
                // VideoItem in it must serialize; tapping the third cell, for example, sends
                // ClickPosition 2.
                putIntent.putExtra("VideoList", VideoItemList);
                putIntent.putExtra("ClickPosition", position);
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells instead of an exception.
        return (null != VideoItemList ? VideoItemList.size() : 0);
    }

    public static class MypageFeedListHolder extends RecyclerView.ViewHolder {

        protected ImageView mVideoSnapShot;

        private ItemClickListener clickListener;

        public MypageFeedListHolder(View view) {
            super(view);
            mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapShot);
        }
    }

}
