/*
 * Binds a shared list of VideoItem records into feed rows. Each row has a video box sized from the
 * item's width and height, profile and count views, and a comment whose '#' and '!' words carry
 * clickable spans. Only the row at mCurrentVisibleItem starts playing on bind. As an
 * ItemsProvider, the adapter lets a scroll visibility calculator reach live holders through the
 * RecyclerView given to setRecyclerView, and their setActive and deactivate simulate taps on the
 * play and pause listeners set in onBindViewHolder. Toggle taps and confirmed deletes change the
 * item and the row at once, copy the item's ids into shared adapter fields, then start a
 * ButtonAction that posts them with the session user to an endpoint from string resources. A
 * separate static helper cuts a TextView to a few lines and appends a clickable expand or collapse
 * link.
 */
package earth.odi.service.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.lormelio.videolist.visibility.items.ListItem;
import com.lormelio.videolist.visibility.scroll.ItemsProvider;

import earth.odi.service.R;
import earth.odi.service.Vidimap_FeedComment;
import earth.odi.service.Vidimap_FeedUser;
import earth.odi.service.Vidimap_Feed_Publish;
import earth.odi.service.Vidimap_Map;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.CalloutLink;
import earth.odi.service.util.Hashtag;
import earth.odi.service.util.MySpannable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list passed to the constructor is stored as is, not copied. The caller and the adapter
 * therefore see the same list, and removeAt shrinks it for both.
 */
public class FeedAdapter_org extends RecyclerView.Adapter<FeedAdapter_org.MypageFeedHolder> implements ItemsProvider {
    /**
     * It is static so the static span and resize helpers can reach it. Each new adapter overwrites
     * it, so every instance uses the context of the last one built. The delete and hide paths cast
     * it to Activity to finish the screen, so it must be an Activity there.
     */
    private static Context mContext;
    private ArrayList<VideoItem> VideoItemList;
    /**
     * Defaults to 0, so the first row starts playing on its first bind before setCurrentVisibility
     * is ever called.
     */
    private int mCurrentVisibleItem;
    /**
     * Request fields for ButtonAction, shared by all rows and overwritten on each tap; each task
     * takes them when it is made.
     */
    private String mCID,mUID,mOS,mPUSH_ID,mActionType,mActionStatus;


    private AnimationDrawable mframeAnimation;

    // Session Manager Class
    SessionManager session;

    /**
     * Only sessUserUID and sessUserID are filled, and they are re-read on every bind. The option
     * menu compares sessUserUID with the item's owner, and ButtonAction sends both as the acting
     * user.
     */
    String sessUserName;
    String sessUserProfileIMG;
    String sessUserID;
    String sessUserUID;
    String sessUserEmail;
    String sessSns;
    String sessStatus;

    String mFeedComment;

    final String[] mPopupMenu = {"Olive", "Navy", "Purple", "Maroon"};

    String TAG = getClass().getSimpleName();
    /**
     * Set through setRecyclerView. getListItem dereferences it without a null check, so it must be
     * set before the visibility calculator asks for items.
     */
    RecyclerView mRecyclerView;

    ImageView mAnimationImage;

    /**
     * Stores the list reference and replaces the static context used by all instances and helpers.
     */
    public FeedAdapter_org(Context context, ArrayList<VideoItem> VideoItemList) {
        this.VideoItemList = VideoItemList;
        mContext = context;
    }

    /**
     * Caches each view of one feed row once, at inflation, so later binds reuse them instead of
     * searching the layout again. As a ListItem, it lets the scroll visibility code start and stop
     * playback by firing the click listeners that onBindViewHolder installs on every bind.
     */
    public static final class MypageFeedHolder extends RecyclerView.ViewHolder implements ListItem {
        private FrameLayout mFeedFrameLayout;
        private RelativeLayout mRelativeLayoutVideo;
        public ImageView mVideoSnapShot;
        private VideoView mFeedVideo;
        public final ImageView mBtnVideoPlay;
        private ProgressBar mVideoLoading;
        public final ImageView mProfilePic;
        public final TextView mUserID;
        public final TextView mDate;
        public final ImageView mInterest;
        public final ImageView mLike;
        public final ImageView mBeenThere;
        public final ImageView mComment;
        public final TextView mLikeCnt;
        public final TextView mBeenThereCnt;
        public final TextView mCommentCnt;
        public final TextView mVideoComment;
        public final TextView mReadMore;
        public final TextView mVideoLocation;
        public final TextView mVideoCategory;
        public final ImageView mBtnFeedOption;

        private YouTubePlayer mYoutubPlayer;
        private YouTubePlayerView mYoutubPlayerView;

        public MypageFeedHolder(View view) {
            super(view);
            mFeedFrameLayout = (FrameLayout) view.findViewById(R.id.FeedFrameLayout);
            mRelativeLayoutVideo = (RelativeLayout) view.findViewById(R.id.RelativeLayoutVideo);
            mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapshot);
            mFeedVideo = (VideoView) view.findViewById(R.id.FeedVideo);
            mBtnVideoPlay = (ImageView) view.findViewById(R.id.BtnVideoPlay);
            mVideoLoading = (ProgressBar) view.findViewById(R.id.VideoLoading);
            mProfilePic = (ImageView) view.findViewById(R.id.ProfilePic);
            mUserID = (TextView) view.findViewById(R.id.UserID);
            mDate = (TextView) view.findViewById(R.id.Date);
            mInterest = (ImageView) view.findViewById(R.id.Interest);
            mLike = (ImageView) view.findViewById(R.id.Like);
            mBeenThere = (ImageView) view.findViewById(R.id.BeenThere);
            mComment = (ImageView) view.findViewById(R.id.Comment);
            mLikeCnt = (TextView) view.findViewById(R.id.LiketCnt);
            mBeenThereCnt = (TextView) view.findViewById(R.id.BeenThereCnt);
            mCommentCnt = (TextView) view.findViewById(R.id.CommentCnt);
            mVideoComment = (TextView) view.findViewById(R.id.VideoComment);
            mReadMore = (TextView) view.findViewById(R.id.ReadMore);
            mVideoLocation = (TextView) view.findViewById(R.id.VideoLocation);
            mVideoCategory = (TextView) view.findViewById(R.id.VideoCategory);
            mBtnFeedOption = (ImageView) view.findViewById(R.id.BtnFeedOption);


        }

        /** The visibility calculator's most visible row plays, as its play button does. */
        @Override
        public void setActive(View newActiveView, int newActiveViewPosition) {
            // The click is skipped when the button is hidden, which is the case while the row is
            // already playing, so an active row is not restarted.
            if (mBtnVideoPlay.getVisibility() == View.VISIBLE) mBtnVideoPlay.performClick();
        }

        /** The row that was most visible pauses, as a tap on its video does. */
        @Override
        public void deactivate(View currentView, int position) {
            // This fires the pause listener even if the row was not playing, which leaves the play
            // button shown.
            mRelativeLayoutVideo.performClick();
        }
    }

    @Override
    public MypageFeedHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing the
        // parent still lets the XML layout params be built for it.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_feed_item, parent, false);
        return new MypageFeedHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MypageFeedHolder holder, final int position) {
        // Holders are recycled, so every view state and listener below is set again here.
        // Otherwise a row would keep the icons and callbacks of an earlier item.
        final VideoItem videoItem = VideoItemList.get(position);
        // The session is read on each bind, so the ids used for the owner check and the server
        // posts follow the current login.
        session = new SessionManager(mContext);
        HashMap<String, String> user = session.getUserDetails();
        // get user data from session
        sessUserUID  = user.get("uid");
        sessUserID = user.get("id");

        // Picasso shows the default image while loading and also when the load fails, for both the
        // profile picture and the snapshot.
        Picasso.with(mContext)
                .load(videoItem.getPROFILE_IMG())
                .error(R.drawable.profile_default)
                .placeholder(R.drawable.profile_default)
                .into(holder.mProfilePic);
        Picasso.with(mContext)
                .load(videoItem.getSNAPSHOT())
                .error(R.drawable.ic_noimage_black)
                .placeholder(R.drawable.ic_noimage_black)
                .into(holder.mVideoSnapShot);

        // The screen width in pixels is the reference for the video box: the box spans the display
        // width and its height is derived from that width.
        Display dis = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);

        RelativeLayout.LayoutParams SnapShotparams = (RelativeLayout.LayoutParams) holder.mVideoSnapShot.getLayoutParams();
        RelativeLayout.LayoutParams Videoparams = (RelativeLayout.LayoutParams) holder.mFeedVideo.getLayoutParams();

        // Square and portrait videos get a square box as wide as the screen. Landscape videos get
        // the screen width times height/width. For example, 1920 x 1080 on a 1080 px screen gives
        // a rate of 0.5625 and a height of (int)607.5 = 607. Width and height are parsed as int,
        // so a non-numeric value throws NumberFormatException. The params objects are changed in
        // place and take effect at the next layout pass.
        if(videoItem.getWIDTH().equals(videoItem.getHEIGHT())){
            SnapShotparams.height = metrics.widthPixels;
            Videoparams.height = metrics.widthPixels;
        }else if(Integer.parseInt(videoItem.getWIDTH()) >= Integer.parseInt(videoItem.getHEIGHT())){
            float HeightRate = (float)Integer.parseInt(videoItem.getHEIGHT()) / Integer.parseInt(videoItem.getWIDTH());
            SnapShotparams.height = (int)(metrics.widthPixels * HeightRate);
            Videoparams.height = (int)(metrics.widthPixels * HeightRate);
        }else{
            SnapShotparams.height = metrics.widthPixels;
            Videoparams.height = metrics.widthPixels;
        }

        Log.d(TAG, "##### Current position : " + mCurrentVisibleItem + ",  position : " + position);

        // Each status string means off only when it is exactly "0". Any other value shows the
        // active icon.
        if (videoItem.getINTEREST().equals("0")){
            holder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
        }else{
            holder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);
        }
        if (videoItem.getLIKE_STATUS().equals("0")){
            holder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
        }else{
            holder.mLike.setImageResource(R.drawable.btn_feed_like_active);
        }
        if (videoItem.getBEENTHERE_STATUS().equals("0")){
            holder.mBeenThere.setImageResource(R.drawable.btn_feed_beenthere_normal);
        }else{
            holder.mBeenThere.setImageResource(R.drawable.btn_feed_beenthere_active);
        }
        if(videoItem.getCOMMENT_STATUS().equals("0")){
            holder.mComment.setImageResource(R.drawable.btn_feed_comment_normal);
        }else{
            holder.mComment.setImageResource(R.drawable.btn_feed_comment_active);
        }
        // The counts are shown as the strings received. The like and been-there taps later parse
        // this text back to an int, so it must stay numeric.
        holder.mLikeCnt.setText(videoItem.getLIKE_CNT());
        holder.mBeenThereCnt.setText(videoItem.getBEENTHER_CNT());
        holder.mCommentCnt.setText(videoItem.getCOMMENT_CNT());



        Log.d(TAG, "StrLength : " + videoItem.getLOCATION().length());

        // A TextView applies its input filters in setText too, so the shown text, '!' prefix
        // included, is cut to 20 characters. A 25-character place name shows as '!' plus its first
        // 19 characters.
        int maxLength = 20;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        holder.mVideoLocation.setFilters(fArray);
        holder.mVideoLocation.setText("!" + videoItem.getLOCATION());

        // Opens the map screen at the item's coordinates, passed as the Lat and Lon extras.
        holder.mVideoLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_Map.class);
                i.putExtra("Lat", videoItem.getLAT());
                i.putExtra("Lon", videoItem.getLON());
                v.getContext().startActivity(i);
            }
        });
        holder.mUserID.setText(videoItem.getUSER_ID());
        holder.mDate.setText(videoItem.getDATE());
        holder.mVideoCategory.setText(videoItem.getCATEGORY_NAME());
        // The path is set on every bind, even for rows that will not play now. The play button and
        // setActive can then start this video later without another bind.
        holder.mFeedVideo.setVideoPath(videoItem.getVIDEO_URL());

        // making it focusable
        holder.mFeedVideo.requestFocus();


        // setting color effect for hashtag on video comment
        ArrayList<int[]> hashtagSpans1 = getSpans(videoItem.getCOMMENT(), '#');
        // Callouts are words led by '!', the same mark put before the location text. Both span
        // lists hold [start, end) character offsets into the comment string as returned by
        // getSpans.
        ArrayList<int[]> calloutSpans1 = getSpans(videoItem.getCOMMENT(), '!');
        SpannableString commentsContent1 = new SpannableString(videoItem.getCOMMENT());

        for( int i = 0; i<hashtagSpans1.size(); i++ ) {
            int[] span = hashtagSpans1.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            commentsContent1.setSpan( new Hashtag(mContext), hashTagStart, hashTagEnd, 0 );
        }

        for( int i = 0; i<calloutSpans1.size(); i++ ) {
            int[] span = calloutSpans1.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];
            commentsContent1.setSpan( new CalloutLink(mContext), calloutStart, calloutEnd, 0 );
        }

        setSpanComment(commentsContent1, hashtagSpans1);
        setSpanUname(commentsContent1, calloutSpans1);
        // LinkMovementMethod routes touches on the text to any clickable spans in it. Without it,
        // tapping a hashtag or callout would do nothing.
        holder.mVideoComment.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mVideoComment.setText(commentsContent1);

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity context.
        // The user id label below opens the same profile screen.
        holder.mProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });
        holder.mUserID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        holder.mInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These must be set before the task is made, because ButtonAction takes them from
                // the adapter fields rather than from parameters.
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();

                // The STATUS sent is the state before the tap: "0" when turning interest on and
                // "1" when turning it off. The icon and the item flag flip at once, without
                // waiting for the server.
                if(videoItem.getINTEREST().equals("0")){
                    mActionStatus = "0";
                    mActionType = "I";
                    videoItem.setINTEREST("1");

                    holder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);
                    new ButtonAction().execute();
                }else{
                    mActionStatus = "1";
                    mActionType = "I";
                    videoItem.setINTEREST("0");

                    holder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
                    new ButtonAction().execute();
                }



            }
        });
        // Same flow as interest, with type "L", but it also moves the visible count by one.
        holder.mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();

                if(videoItem.getLIKE_STATUS().equals("0")){
                    mActionStatus = "0";
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("1");
                    // The new count is read from the text shown, not from the item, so it follows
                    // earlier taps on this row: "12" becomes "13" when liking and "11" when
                    // unliking. Text that is not an int throws NumberFormatException.
                    int setLikeCnt = Integer.parseInt(holder.mLikeCnt.getText().toString()) + 1;
                    holder.mLikeCnt.setText(String.valueOf(setLikeCnt));

                    holder.mLike.setImageResource(R.drawable.btn_feed_like_active);
                    new ButtonAction().execute();
                }else{
                    mActionStatus = "1";
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("0");
                    int setLikeCnt = Integer.parseInt(holder.mLikeCnt.getText().toString()) - 1;
                    holder.mLikeCnt.setText(String.valueOf(setLikeCnt));

                    holder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
                    new ButtonAction().execute();
                }

            }
        });
        // Tapping the count, not the icon, opens the list of users for this post, with TYPE
        // "LIKE".
        holder.mLikeCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "LIKE");
                v.getContext().startActivity(i);
            }
        });

        // Same toggle flow as like, with type "B" and the been-there count and icons.
        holder.mBeenThere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();

                if(videoItem.getBEENTHERE_STATUS().equals("0")){
                    mActionStatus = "0";
                    mActionType = "B";
                    videoItem.setBEENTHERE_STATUS("1");
                    int setBeenThereCnt = Integer.parseInt(holder.mBeenThereCnt.getText().toString()) + 1;
                    holder.mBeenThereCnt.setText(String.valueOf(setBeenThereCnt));

                    holder.mBeenThere.setImageResource(R.drawable.btn_feed_beenthere_active);
                    new ButtonAction().execute();
                }else{
                    mActionStatus = "1";
                    mActionType = "B";
                    videoItem.setBEENTHERE_STATUS("0");
                    int setBeenThereCnt = Integer.parseInt(holder.mBeenThereCnt.getText().toString()) - 1;
                    holder.mBeenThereCnt.setText(String.valueOf(setBeenThereCnt));

                    holder.mBeenThere.setImageResource(R.drawable.btn_feed_beenthere_normal);
                    new ButtonAction().execute();
                }
            }
        });
        // Opens the same user list screen as the like count, with TYPE "BEEN_THERE".
        holder.mBeenThereCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "BEEN_THERE");
                v.getContext().startActivity(i);
            }
        });

        holder.mBtnFeedOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
                final String[] mPopupMenu;
                // The menu depends on ownership. The session user's own posts offer Edit and
                // Delete; anyone else's offer Hide and Report.
                if(videoItem.getUID().equals(sessUserUID)){
                    mPopupMenu = new String[] {"Edit", "Delete"};
                }else{
                    mPopupMenu = new String[] {"Hide", "Report"};
                }

                popup.setItems(mPopupMenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry. It is mapped back to its label
                        // so the branches below can compare labels rather than positions that
                        // differ between the two menus.
                        String clickedItemValue = Arrays.asList(mPopupMenu).get(which);

                        if(clickedItemValue.equals("Edit")){
                            // Edit reopens the publishing screen prefilled from the item, with
                            // Type "M". The address and place category extras are passed empty.
                            Intent putIntent = new Intent(mContext, Vidimap_Feed_Publish.class);
                            putIntent.putExtra("CID", videoItem.getCID());
                            putIntent.putExtra("FilePath", videoItem.getVIDEO_URL());
                            putIntent.putExtra("CurrentPlaceName", videoItem.getLOCATION());
                            putIntent.putExtra("CurrentLocationAddress", "");
                            putIntent.putExtra("CurrentLocationLat", videoItem.getLAT());
                            putIntent.putExtra("CurrentLocationLon", videoItem.getLON());
                            putIntent.putExtra("CurrentLocationCategory", "");
                            putIntent.putExtra("VideoHeight", videoItem.getHEIGHT());
                            putIntent.putExtra("VideoWidth", videoItem.getWIDTH());
                            putIntent.putExtra("SelectedCategoryCode", videoItem.getCATEGORY_ID());
                            putIntent.putExtra("SelectedCategoryName", videoItem.getCATEGORY_NAME());
                            putIntent.putExtra("Privacy", videoItem.getPRIVACY());
                            putIntent.putExtra("TextVideoDescription", videoItem.getCOMMENT());
                            putIntent.putExtra("Type", "M");
                            mContext.startActivity(putIntent);
                        }else if(clickedItemValue.equals("Delete")){
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext);
                            gsDialog.setMessage(R.string.feed_delete_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The request fields are set before removeAt and the
                                            // task is made, because the task copies them when
                                            // constructed. The row disappears at once, before the
                                            // server answers.
                                            mActionType = "D";
                                            mActionStatus = "D";
                                            mCID = videoItem.getCID();
                                            mUID = videoItem.getUID();
                                            mOS = videoItem.getOS();
                                            mPUSH_ID = videoItem.getPUSH_ID();
                                            // position is the index captured at this bind.
                                            // removeAt's range notify rebinds the rows after it,
                                            // so their listeners capture their shifted positions.
                                            removeAt(position);
                                            // Removing the last item closes the screen. The cast
                                            // throws ClassCastException if mContext is not an
                                            // Activity.
                                            if(getItemCount() == 0){
                                                ((Activity) mContext).finish();
                                            }
                                            // The task is not tied to the activity, so the delete
                                            // request is still sent after finish().
                                            new ButtonAction().execute();

                                        }
                                    }).setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }else if(clickedItemValue.equals("Hide")){
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext);
                            gsDialog.setMessage(R.string.feed_hide_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActionType = "H";
                                            // Hide removes the row from this list with the same
                                            // last-item rule as Delete.
                                            removeAt(position);
                                            if(getItemCount() == 0){
                                                ((Activity) mContext).finish();
                                            }
                                        }
                                    }).setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }else if(clickedItemValue.equals("Report")){
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext);
                            gsDialog.setMessage(R.string.feed_report_message);
                            gsDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActionType = "R";

                                        }
                                    }).setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }
                    }
                });
                AlertDialog dialog = popup.create();
                // A tap outside the menu closes it without choosing an entry.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();


            }
        });

        holder.mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment screen with the same item ids that the toggle requests send.
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);


            }
        });


        // On bind, only the row at mCurrentVisibleItem plays: its snapshot and play button are
        // hidden and the video is started. Every other row shows its snapshot and calls
        // stopPlayback, which stops the video and releases its player. The loader shows only while
        // the current position is 0, so a video resumed mid-way does not flash it.
        if (mCurrentVisibleItem == position) {
              holder.mVideoSnapShot.setVisibility(View.INVISIBLE);
              holder.mBtnVideoPlay.setVisibility(View.GONE);
              holder.mFeedVideo.setVisibility(View.VISIBLE);
            if(holder.mFeedVideo.getCurrentPosition() == 0){
                holder.mVideoLoading.setVisibility(View.VISIBLE);
            }
            // onPrepared hides the loader once the stream is ready. The start() below is still
            // needed: VideoView keeps it as the target state and begins playback after preparing
            // if the player is not ready yet.
            holder.mFeedVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    holder.mVideoLoading.setVisibility(View.GONE);
                    holder.mFeedVideo.start();
                }
            });
            if(!holder.mFeedVideo.isPlaying()){
                holder.mFeedVideo.start();
            }
        }else{
            holder.mFeedVideo.setVisibility(View.INVISIBLE);
            holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
            holder.mVideoSnapShot.setVisibility(View.VISIBLE);
            holder.mVideoLoading.setVisibility(View.GONE);
            holder.mFeedVideo.stopPlayback();
        }

        // A tap on the video area pauses it and shows the play button. The snapshot stays hidden,
        // so the paused frame remains visible under the button.
        holder.mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mFeedVideo.pause();
                if(holder.mVideoLoading.getVisibility() == View.VISIBLE){
                    holder.mVideoLoading.setVisibility(View.GONE);
                }
                holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
            }
        });
        // Same steps as the active branch of the bind, so a tap and a setActive from the
        // visibility calculator end in the same state.
        holder.mBtnVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                         holder.mVideoSnapShot.setVisibility(View.INVISIBLE);
                         holder.mBtnVideoPlay.setVisibility(View.GONE);
                         holder.mFeedVideo.setVisibility(View.VISIBLE);
                if(holder.mFeedVideo.getCurrentPosition() == 0){
                         holder.mVideoLoading.setVisibility(View.VISIBLE);
                }
                    holder.mFeedVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            holder.mVideoLoading.setVisibility(View.GONE);
                            holder.mFeedVideo.start();
                        }
                    });
                    holder.mFeedVideo.start();
            }
        });


        // When a video ends, the row returns to its idle look, with the snapshot and play button
        // shown and the loader hidden.
        holder.mFeedVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.mFeedVideo.setVisibility(View.INVISIBLE);
                holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
                holder.mVideoSnapShot.setVisibility(View.VISIBLE);
                holder.mVideoLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the [start, end) offsets of every word led by prefix. For "Nice #sea !bob", the
     * prefix '#' gives [5, 9] and '!' gives [10, 14]. An empty body gives an empty list, and a
     * null body throws when the matcher is made.
     */
    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();

        // The prefix char is concatenated into the regex as a literal, and '#' and '!' have no
        // special meaning there. \w+ stops at spaces and punctuation, so "#sea." matches only
        // "#sea", and a lone '#' matches nothing.
        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * Attaches one Hashtag span per [start, end) pair from getSpans, built with the static
     * context.
     */
    private static void setSpanComment(SpannableString commentsContent, ArrayList<int[]> hashtagSpans) {

        // Loop to detect all the spans and apply them to commentsContent
        for (int i = 0; i < hashtagSpans.size(); i++) {
            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            commentsContent.setSpan( new Hashtag(mContext), hashTagStart, hashTagEnd, 0 );
        }
    }

    /**
     * Attaches one CalloutLink span per [start, end) pair from getSpans, built with the static
     * context.
     */
    private static void setSpanUname(SpannableString commentsUname, ArrayList<int[]> calloutSpans) {

        // Loop to detect all the spans and apply them to commentsUname
        for (int i = 0; i < calloutSpans.size(); i++) {
            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];
            commentsUname.setSpan( new CalloutLink(mContext), calloutStart, calloutEnd, 0 );
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a RecyclerView with such an adapter shows no rows.
        return VideoItemList != null ? VideoItemList.size() : 0;
    }

    /**
     * Only stores the index. Which row plays changes only when rows are bound again, in the active
     * branch of onBindViewHolder.
     */
    public void setCurrentVisibility(int CurrentPosition){
        mCurrentVisibleItem = CurrentPosition;
    }

    public void setAnimation(ImageView AniIMG){
        mAnimationImage = AniIMG;
    }

    public void setRecyclerView(RecyclerView RecyclerView){
        mRecyclerView = RecyclerView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. The range notify covers
     * the removed index up to the new size, so the rows that moved up are rebound with their new
     * positions.
     */
    public void removeAt(int position) {
        VideoItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, VideoItemList.size());
    }




    /**
     * Cuts tv to maxLine lines and appends expandText as a clickable link once the view has been
     * laid out. The link toggles between a collapsed and a full view of the text.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text is saved in the tag on the first call only. Later calls, made after the
        // text was cut, can then restore the full text from the tag.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                String text;
                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself, so each call acts once, after layout has produced
                // the line breaks that getLayout needs.
                obs.removeGlobalOnLayoutListener(this);
                // maxLine 0 keeps only the first line, trimmed to leave room for the link text.
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore),
                            TextView.BufferType.SPANNABLE);
                } else {
                    // Taken for any other case: a negative maxLine, such as the -1 used for View
                    // Less, or text shorter than maxLine lines. The whole text is kept and the
                    // link text is appended after a space.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Wraps the first occurrence of spanableText in a clickable MySpannable. If the text does not
     * contain it, the builder is returned without any span.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    // A View More tap restores the full text from the tag and runs the helper with
                    // -1 and "View Less". A View Less tap restores it and cuts it back to 3 lines
                    // with "View More", so the two states alternate.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }




    /**
     * Sends one toggle or delete request for a single item off the main thread. Its ids and status
     * are frozen at construction, while the acting user comes from the adapter's session fields.
     */
    private class ButtonAction extends AsyncTask<Void, Integer, String> {
        // The tap's values, taken when the task is made: a later tap sets the adapter's fields
        // for its own task, maybe before this one runs.
        private final String mCID = FeedAdapter_org.this.mCID, mUID = FeedAdapter_org.this.mUID, mOS = FeedAdapter_org.this.mOS,
                mPUSH_ID = FeedAdapter_org.this.mPUSH_ID, mActionType = FeedAdapter_org.this.mActionType, mActionStatus = FeedAdapter_org.this.mActionStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {

            // The response string is returned only so onPostExecute can receive it on the main
            // thread.
            String response = "";
            // Do HTTP call and return the response as a String

            response = sendAction();

            return response;
        }

        private String sendAction() {
            String Url = "";

            // Picks the endpoint from string resources by action type. A type other than I, L, B
            // or D leaves the URL empty.
            if(mActionType == "I"){
                Url = mContext.getResources().getString(R.string.vidimap_feed_interest_action);
            }else if(mActionType == "L"){
                Url = mContext.getResources().getString(R.string.vidimap_feed_like_action);
            }else if(mActionType == "B"){
                Url = mContext.getResources().getString(R.string.vidimap_feed_beenther_action);
            }else if(mActionType == "D"){
                Url = mContext.getResources().getString(R.string.vidimap_feed_delete);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            String responseString;

            try {
                // The progress callback is empty; the entity is used only to build a multipart
                // form body.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                final Charset charset = Charset.forName("UTF-8");
                // Each field is sent as UTF-8 text. CID, UID, OS and PUSH_ID are the tapped item's
                // values, and CUID and CUSERID are the session user read at the last bind. STATUS
                // is "0" or "1" for the state before a toggle, or "D" for a delete.
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("OS", new StringBody(mOS, charset));
                entity.addPart("PUSH_ID", new StringBody(mPUSH_ID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));
                entity.addPart("STATUS", new StringBody(mActionStatus, charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                // Making server calls
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 returns the body. Other codes, ClientProtocolException and
                // IOException are turned into a descriptive string rather than thrown.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                    if (responseString != null) {
                        Log.d(TAG, "Response :" + responseString);
                    }
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The result is parsed only as a JSON check. The object is discarded and a
                // JSONException is caught, so the row keeps the state set at tap time whatever the
                // server answers.
                new JSONObject(result);

            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }

    }

    /**
     * Callback shape for a row click, carrying the view, its adapter position and whether the
     * press was long.
     */
    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);

    }

    @Override
    public ListItem getListItem(int position){
        // Returns null for positions with no laid-out holder.
        RecyclerView.ViewHolder lHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        // The holders made here are MypageFeedHolder, which implements ListItem. The cast
        // therefore gives the row whose setActive and deactivate drive playback.
        return lHolder instanceof ListItem ? (ListItem) lHolder : null;
    }

    @Override
    public int listItemSize() {
        // Reports the adapter's full count, so the visibility calculator can ask for every
        // position, including ones with no laid-out holder, for which getListItem returns null.
        return getItemCount();
    }
}
