/*
 * Binds VideoItem objects into map-view list rows. Each row shows a snapshot and profile picture
 * loaded by Picasso, with default drawables shown while loading and on failure. Each row also
 * shows the user ID, like, been-there and comment counts, the comment text, the date, and four
 * icons whose plain or active form comes from status strings. Rows with IDX "1" hide their
 * separator line, and row taps go to a listener with an empty body.
 */
package earth.odi.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.model.VideoItem;

import java.util.ArrayList;

public class MapviewVideoListAdapter extends RecyclerView.Adapter<MapviewVideoListAdapter.ViewHolder> {
    private static final String TAG = MapviewVideoListAdapter.class.getSimpleName();
    /**
     * Kept by reference as passed in; getItemCount reads its size directly, so it must not be
     * null.
     */
    private ArrayList<VideoItem> mVideoListItem;
    private Context mContext;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 커스텀 뷰 홀더 item 레이아웃을 inflate시킨다.
        View Layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_vidimap_mapview_videolist_item, parent, false);
        return new ViewHolder(Layout);
    }

    // listView getView 부분을 대체한다.
    @Override
    public void onBindViewHolder(ViewHolder VideoListRowHolder, int position) {
        final VideoItem videoItem = mVideoListItem.get(position);

        //VideoSnapShot
        Picasso.with(mContext).load(videoItem.getSNAPSHOT())
                .error(R.drawable.ic_default)
                .placeholder(R.drawable.ic_default)
                .into(VideoListRowHolder.mVideoSnapShot);

        //ProfilePic
        Picasso.with(mContext).load(videoItem.getPROFILE_IMG())
                .error(R.drawable.profile_default)
                .placeholder(R.drawable.profile_default)
                .into(VideoListRowHolder.mProfilePic);

        //사용자 닉네임
        VideoListRowHolder.mUserID.setText(videoItem.getUSER_ID());
        // 좋아요, 가봤어요, 코멘트 수
        VideoListRowHolder.mLikeCnt.setText(videoItem.getLIKE());
        VideoListRowHolder.mBeenThereCnt.setText(videoItem.getBEENTHER_CNT());
        VideoListRowHolder.mChatCnt.setText(videoItem.getCOMMENT_CNT());
        // 비디오 코멘트
        VideoListRowHolder.mVideoComment.setText(videoItem.getCOMMENT());
        // 날짜
        VideoListRowHolder.mDate.setText(videoItem.getDATE());

        // Each status string "0" picks the plain icon and any other value picks the active icon;
        // for example, LIKE_STATUS "1" shows btn_mapview_like_active. Because equals is called on
        // the item's value, each status must be non-null.
        if(videoItem.getLIKE_STATUS().equals("0")) VideoListRowHolder.mLike.setImageResource(R.drawable.btn_mapview_like);
        else  VideoListRowHolder.mLike.setImageResource(R.drawable.btn_mapview_like_active);

        if(videoItem.getBEENTHERE_STATUS().equals("0")) VideoListRowHolder.mBeenThere.setImageResource(R.drawable.btn_mapview_beenthere);
        else  VideoListRowHolder.mBeenThere.setImageResource(R.drawable.btn_mapview_beenthere_active);

        if(videoItem.getCOMMENT_STATUS().equals("0")) VideoListRowHolder.mChat.setImageResource(R.drawable.btn_mapview_comment);
        else VideoListRowHolder.mChat.setImageResource(R.drawable.btn_mapview_comment_active);

        // INTEREST acts directly as the status flag, and no interest count is shown.
        if(videoItem.getINTEREST().equals("0")) VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_mapview_interestedpin);
        else VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_mapview_interestedpin_active);

        //구분선
        if("1".equals(videoItem.getIDX()))
            VideoListRowHolder.mSeparatorLine.setVisibility(View.INVISIBLE);
        else{
            // Any IDX other than "1", null included, shows the line.
            VideoListRowHolder.mSeparatorLine.setVisibility(View.VISIBLE);
        }

        // A listener is set on every bind, but its body is empty, so a tap has no effect.
        VideoListRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The size is read straight from the list, so the list given to the constructor must not
        // be null.
        return mVideoListItem.size();
    }

    // 커스텀 뷰홀더
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mProfilePic;
        private TextView mUserID;
        private TextView mLikeCnt;
        private TextView mBeenThereCnt;
        private TextView mChatCnt;
        private ImageView mVideoSnapShot;
        private TextView mVideoComment;
        private ImageView mLike;
        private ImageView mBeenThere;
        private ImageView mInterest;
        private TextView mDate;
        private ImageView mChat;
        private View mSeparatorLine;


        /**
         * Looks up all thirteen views by id once per holder, so each bind only sets values. The
         * like count comes from InfoGoodVibeCnt and the chat count from InfoCommentCnt.
         */
        public ViewHolder(View ViewLayout) {
            super(ViewLayout);
            mVideoSnapShot = (ImageView) ViewLayout.findViewById(R.id.VideoSnapShot);
            mProfilePic = (ImageView) ViewLayout.findViewById(R.id.ProfilePic);
            mUserID = (TextView) ViewLayout.findViewById(R.id.UserID);
            mDate = (TextView) ViewLayout.findViewById(R.id.Date);
            mLikeCnt = (TextView) ViewLayout.findViewById(R.id.InfoGoodVibeCnt);
            mChatCnt = (TextView) ViewLayout.findViewById(R.id.InfoCommentCnt);
            mChat = (ImageView) ViewLayout.findViewById(R.id.Comment);
            mVideoComment = (TextView) ViewLayout.findViewById(R.id.VideoComment);
            mBeenThereCnt = (TextView) ViewLayout.findViewById(R.id.BeenThereCnt);
            mSeparatorLine = ViewLayout.findViewById(R.id.SeparatorLine);
            mLike = (ImageView) ViewLayout.findViewById(R.id.Like);
            mBeenThere = (ImageView) ViewLayout.findViewById(R.id.BeenThere);
            mInterest  = (ImageView) ViewLayout.findViewById(R.id.Interest);
        }
    }

    /**
     * Stores the list and context as given; the list is not copied, so later changes to it show
     * after the next notify call.
     */
    public MapviewVideoListAdapter(Context context, ArrayList<VideoItem> VideoListItem) {
        this.mVideoListItem = VideoListItem;
        this.mContext = context;
    }
}
