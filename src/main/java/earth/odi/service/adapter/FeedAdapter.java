/*
 * Binds a list of VideoItem posts to feed rows in a RecyclerView. Each bind fills the row's
 * snapshot, size, counts, tagged caption and click handlers, or shows an encoding screen that
 * polls the server until the post is ready. Autoplay goes to the row whose position was last
 * passed to setCurrentVisibility. The ItemsProvider and ListItem hooks let a scroll visibility
 * calculator start and pause rows by clicking their own play and video views. Like, interest,
 * delete, play-count and progress requests go out through AsyncTasks that post multipart forms,
 * taking values that a tap first stores in shared adapter fields.
 */
package earth.odi.service.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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
import android.widget.Toast;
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
import earth.odi.service.session.SettingManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.CalloutLink;
import earth.odi.service.util.Hashtag;
import earth.odi.service.util.HeaderInfo;
import earth.odi.service.util.MySpannable;
import earth.odi.service.util.VideoInfo;
import earth.odi.service.util.bottom_sheet.Item;
import earth.odi.service.util.bottom_sheet.ItemAdapter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide views to RecyclerView with data from mVideoItemList.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MypageFeedHolder> implements ItemsProvider, ItemAdapter.ItemListener{
    /**
     * Rebuilt on every bind from the shared context. Its uid and id become sessUserUID and
     * sessUserID, which pick the option menu and go into the action requests.
     */
    SessionManager session;
    /**
     * Also rebuilt on every bind. It supplies the autoplay and mute flags, so a settings change
     * shows in rows bound after it without a new adapter.
     */
    SettingManager Setting;
    String TAG = getClass().getSimpleName();
    private ArrayList<VideoItem> mVideoItemList;
    BottomSheetBehavior behavior;
    /**
     * Static, so every FeedAdapter shares the context passed to the most recent constructor, and
     * the static span helpers read it too. Activity starts with FLAG_ACTIVITY_NEW_TASK and the
     * Activity cast on delete both act on whatever this holds.
     */
    private static Context mContext;
    /**
     * Adapter position allowed to autoplay. It starts at 0, so the first row autoplays until
     * setCurrentVisibility records another position. It is only compared during binds, so a change
     * takes effect as rows are rebound.
     */
    private int mCurrentVisibleItem;
    String Ellipsis = "";
    String mSET_VIDEO_AUTO_PLAY, mSET_AUDIO_MUTE;
    /**
     * Player of whichever row was prepared last, through either onPrepared handler. The sound
     * button and setVolume change its volume, so a tap acts on that player whichever row it came
     * from. It stays null until a video is prepared, and those callers catch the
     * NullPointerException.
     */
    private MediaPlayer mMediaPlayer;
    private AnimationDrawable mframeAnimation;
    ImageView mAnimationImage;
    /**
     * The no-argument Handler uses the looper of the thread that builds the adapter. That must be
     * the main thread, because the encoding poll posts view updates through it.
     */
    private Handler handler = new Handler();
    /**
     * Scratch values for the next ButtonAction or PlayCnt. A tap fills them and the task copies
     * them in its field initializers, so they must be set before the task is constructed.
     */
    private String mCID, mUID, mOS, mPUSH_ID, mActionType, mActionStatus;
    /**
     * sessUserUID and sessUserID are refreshed on each bind and read later by the tasks on their
     * background threads.
     */
    String sessSns, sessUserEmail, sessUserUID, sessUserID, sessUserName, sessUserProfileIMG, sessStatus, mFeedComment;
    RecyclerView mRecyclerView;
    /**
     * Runs the per-second countdown timers. Each row's timer runnable reposts itself here, and its
     * holder keeps a reference so the timer can be removed.
     */
    Handler TimeupdateHandler = new Handler();
    /**
     * Shared by every row. Each prepare sets it to true, and the sound button and setVolume flip
     * it.
     */
    private boolean mMuteStatus = true;
    private boolean mFullScreen = false;
    /**
     * Starts true and changes only when a sound tap checks a file for audio, so setVolume uses the
     * last row that was checked.
     */
    private boolean mHasAudio = true;
    /**
     * One field for all rows, overwritten by each prepare. Every running countdown subtracts from
     * this value.
     */
    private long mVideoDuration;
    /**
     * CID of the last video whose play was counted. It holds only one CID, so watching A, then B,
     * then A again sends a count for A twice.
     */
    private String mCntStatus = "ST";
    /**
     * These two flags let each direction's volume toast show at most once per adapter, since
     * nothing in this class sets them back to false.
     */
    private boolean mVolumeCtrlUP = false;
    private boolean mVolumeCtrlDOWN = false;

    final String[] mPopupMenu = {"Olive", "Navy", "Purple", "Maroon"};

    /**
     * Holds the open bottom sheet. Its dismiss listener sets this back to null.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Keeps the caller's list object itself, so removeAt also shrinks the caller's list. It also
     * replaces the static context shared by all instances.
     */
    public FeedAdapter(Context context, ArrayList<VideoItem> VideoItemList) {
        mVideoItemList = VideoItemList;
        mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MypageFeedHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_feed_item, parent, false);
        // The holder looks up all the row's views once here, and every later bind reuses them.
        return new MypageFeedHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final MypageFeedHolder holder, final int position) {

        // The position indexes the list directly, so it must be in range for mVideoItemList.
        // removeAt keeps the positions of later rows in step by notifying a range change.
        final VideoItem videoItem = mVideoItemList.get(position);
        // Session and settings are read again on every bind, so each bind writes the adapter-wide
        // session fields that the tasks read later.
        session = new SessionManager(mContext);
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID  = user.get("id");

        Setting = new SettingManager(mContext);
        HashMap<String, String> set = Setting.getSetting();
        mSET_VIDEO_AUTO_PLAY  = set.get(SettingManager.SET_AUTO_PLAY);
        mSET_AUDIO_MUTE  = set.get(SettingManager.SET_AUDIO_MUTE);

        // STATUS "Y" shows the finished post and "P" shows the encoding screen and starts a poll.
        // Any other value changes neither layout, so a recycled holder keeps whichever of the two
        // its last row showed.
        if (videoItem.getSTATUS().equals("Y")) {
            holder.mFeedItem.setVisibility(View.VISIBLE);
            holder.mVideoEncoding.setVisibility(View.GONE);
        } else if (videoItem.getSTATUS().equals("P")) {
            holder.mFeedItem.setVisibility(View.GONE);
            holder.mVideoEncoding.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(videoItem.getSNAPSHOT())
                    .error(R.drawable.ic_noimage_black)
                    .placeholder(R.drawable.ic_image_holder)
                    .into(holder.mEncodingSnapshot);

            // This bind's poll: the row's own post and progress. The holder keeps the progress of
            // its running poll; a later bind or a recycle of the holder ends this one.
            final String encodingCID = videoItem.getCID();
            // An AtomicInteger is used because EncodingProgress writes it on the main thread while
            // the polling thread reads it. Storing the same object in the holder lets the loop
            // check whether it still owns this holder.
            final AtomicInteger progressStatus = holder.mEncodingPoll = new AtomicInteger();

            // Polls encoding progress every 3 seconds until progressStatus reaches 100.
            // progressStatus is this row's, which its EncodingProgress tasks write on the main
            // thread, so this loop stops once its post's response reports 100. The view updates
            // are posted to handler because views may only be touched on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    // The loop ends on a progress of 100, or when the holder's poll is replaced by
                    // a rebind or cleared by onViewRecycled. mEncodingPoll is volatile, so this
                    // thread sees those main-thread writes.
                    while (progressStatus.get() < 100 && holder.mEncodingPoll == progressStatus) {
                        // Update the progress bar and display the
                        //current value in the text view
                        handler.post(new Runnable() {
                            public void run() {
                                // Every 3-second tick sends a new request. A response can arrive
                                // after the next sleep has begun, so the value checked below is
                                // the last response that came in.
                                new EncodingProgress(encodingCID, progressStatus).execute();
                                holder.mEncodingProgress.getProgressDrawable().setColorFilter(
                                        Color.parseColor("#FFF9788C"), android.graphics.PorterDuff.Mode.SRC_IN);
                                // Maps server progress 0 to 100 onto 95 to 100. A progress of 0
                                // gives 95, 40 gives 40 × 0.05 = 2 plus 95 = 97, and 100 gives
                                // 100, so only the last twentieth of the bar moves.
                                holder.mEncodingProgress.setProgress((int) (progressStatus.get()*.05) + 95);
                                // This is the same figure as the bar, computed left to right: 2 +
                                // 95 = 97 is added before "/100" joins, which gives "97/100".
                                holder.mEncodingStatus.setText((int) (progressStatus.get()*.05) + 95 + "/100");
                            }
                        });
                        // An interrupt only prints a stack trace, and the loop goes on to its next
                        // tick.
                        try {
                            // Sleep for 3 seconds.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // This is checked after the sleep, so the layouts switch on the tick after
                        // a response of 100 arrives. The while condition then ends the loop.
                        if (progressStatus.get() == 100) {
                            handler.post(new Runnable() {
                                public void run() {
                                    videoItem.setSTATUS("Y"); // a rebind keeps the video
                                    if (holder.mEncodingPoll != progressStatus) return; // the holder shows another row now
                                    holder.mFeedItem.setVisibility(View.VISIBLE);
                                    holder.mVideoEncoding.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }).start();

        }

        // A missing or failed profile image falls back to the default profile drawable.
        Picasso.with(mContext).load(videoItem.getPROFILE_IMG())
                .error(R.drawable.profile_default)
                .placeholder(R.drawable.profile_default)
                .into(holder.mProfilePic);

        Picasso.with(mContext).load(videoItem.getSNAPSHOT()).into(holder.mVideoSnapShot);

        // Row height is computed from the screen width rather than the RecyclerView's width, so
        // the video box spans a full-screen-wide row.
        Display dis = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);

        RelativeLayout.LayoutParams SnapShotparams = (RelativeLayout.LayoutParams)holder.mVideoSnapShot.getLayoutParams();
        // For landscape videos, both boxes get height = screen width × height / width. A 1920x1080
        // video on a 1080-pixel-wide screen gives 1080 × 0.5625 = 607 pixels. Square and portrait
        // videos get a square box as tall as the screen is wide. WIDTH and HEIGHT must be integer
        // strings, or parseInt throws out of the bind.
        RelativeLayout.LayoutParams Videoparams = (RelativeLayout.LayoutParams)holder.mVideoView.getLayoutParams();

        // Video Size Control
        if (!videoItem.getWIDTH().equals(videoItem.getHEIGHT()) && Integer.parseInt(videoItem.getWIDTH()) >= Integer.parseInt(videoItem.getHEIGHT())) {
            float HeightRate = (float)Integer.parseInt(videoItem.getHEIGHT()) / Integer.parseInt(videoItem.getWIDTH());
            SnapShotparams.height = (int)(metrics.widthPixels * HeightRate);
            Videoparams.height = (int)(metrics.widthPixels * HeightRate);
        } else {
            SnapShotparams.height = metrics.widthPixels;
            Videoparams.height = metrics.widthPixels;
        }

        // Interest Check
        if (videoItem.getINTEREST().equals("0")) {
            // Only "0" counts as not interested; any other value shows the active icon.
            holder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
        } else {
            holder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);
        }

        // Like Check
        if (videoItem.getLIKE_STATUS().equals("0")) {
            // As with interest, only "0" shows the plain like icon; any other value shows it as
            // liked.
            holder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
        } else {
            holder.mLike.setImageResource(R.drawable.btn_feed_like_active);
        }

        // Comment Check
        if (videoItem.getCOMMENT_STATUS().equals("0")) {
            holder.mComment.setImageResource(R.drawable.ic_comment);
        } else {
            holder.mComment.setImageResource(R.drawable.ic_comment);
        }

        // The counts are shown as the server's strings. The like click later parses the shown
        // text, so this text must be a whole number.
        holder.mInfoGoodVibeCnt.setText(videoItem.getLIKE_CNT());
        holder.mCommentCnt.setText(videoItem.getCOMMENT_CNT());
        holder.mInfoDistanceCnt.setText(videoItem.getUSER_ID());

        // Locations longer than 20 characters are cut to their first 20 plus "...", so a
        // 25-character place name shows as 23 characters.
        if (videoItem.getLOCATION().length() > 20) {
            Ellipsis = videoItem.getLOCATION().substring(0, 20) + "...";
        } else {
            Ellipsis = videoItem.getLOCATION();
        }

        holder.mVideoLocation.setText(Ellipsis);
        holder.mVideoLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The map screen gets the post's coordinates as extras exactly as the item stores
                // them.
                Intent i = new Intent(v.getContext(), Vidimap_Map.class);
                i.putExtra("Lat", videoItem.getLAT());
                i.putExtra("Lon", videoItem.getLON());

                v.getContext().startActivity(i);
            }

        });
        holder.mUserID.setText(videoItem.getUSER_ID());
        holder.mDate.setText(videoItem.getDATE());

        holder.mVideoCategory.setText(videoItem.getCATEGORY_NAME());

        // Check CATEGORY
        String CategoryCode;

        // Only the first of several "|"-separated category codes picks the icon, so "A|B" uses
        // "A".
        if (videoItem.getCATEGORY_ID().contains("|")) {
            String Category[] = videoItem.getCATEGORY_ID().split("\\|");
            CategoryCode = Category[0];
        } else {
            CategoryCode = videoItem.getCATEGORY_ID();
        }
        // The category code names a string resource whose value is the icon's base name. An
        // unknown code makes getIdentifier return 0, and getString(0) then throws
        // Resources.NotFoundException out of the bind.
        String CategoryPic = mContext.getResources().getString(mContext.getResources().getIdentifier(CategoryCode, "string", mContext.getResources().getString(R.string.app_package_name)));
        String CategoryFeed = "drawable/" + CategoryPic + "_feed";
        // The name carries a "drawable/" prefix, so getIdentifier resolves it as a drawable named
        // after the base name plus "_feed". The "string" type argument applies only to names that
        // have no type prefix.
        int CategoryPicID = mContext.getResources().getIdentifier(CategoryFeed, "string", mContext.getResources().getString(R.string.app_package_name));
        holder.mVideoCategory2.setImageResource(CategoryPicID);

        // Setting the URI on every bind points a recycled VideoView at this row's video. Playback
        // itself starts only in the autoplay branch or through the play button.
        holder.mVideoView.setVideoURI(Uri.parse(videoItem.getVIDEO_URL()));
        holder.mVideoView.requestFocus();

        // getSpans returns start and end index pairs for every "#word" and "@word" in the caption.
        // These pairs become the hashtag and callout spans below.
        ArrayList<int[]> hashtagSpans1 = getSpans(videoItem.getCOMMENT(), '#');
        ArrayList<int[]> calloutSpans1 = getSpans(videoItem.getCOMMENT(), '@');

        SpannableString commentsContent1 = new SpannableString(videoItem.getCOMMENT());

        for (int i = 0; i < hashtagSpans1.size(); i++) {
            int[] span = hashtagSpans1.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            commentsContent1.setSpan(new Hashtag(mContext), hashTagStart, hashTagEnd, 0);
        }

        for (int i = 0; i < calloutSpans1.size(); i++) {
            int[] span = calloutSpans1.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];
            commentsContent1.setSpan(new CalloutLink(mContext), calloutStart, calloutEnd, 0);
        }

        setSpanComment(commentsContent1, hashtagSpans1);
        setSpanUname(commentsContent1, calloutSpans1);

        // Without LinkMovementMethod, a TextView does not pass taps on to the clickable spans in
        // its text.
        holder.mVideoComment.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mVideoComment.setText(commentsContent1);

        holder.mInfoDistanceCnt.setText(videoItem.getDISTANCE());

        holder.mInfoPlayCnt.setText(videoItem.getPLAY_CNT());

        // Image Click
        holder.mProfilePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the shared context is
                // not an Activity.
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        // Name Click
        holder.mUserID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        // Interest Click
        holder.mInterest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These fields, like those in the like click, must be set before ButtonAction is
                // made. mActionStatus records the interest state as it was before the click.
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();

                // The icon and videoItem flip at once, before the request is sent. A later rebind
                // shows the new state from videoItem.
                if (videoItem.getINTEREST().equals("0")) {
                    mActionStatus = "0";
                    mActionType = "I";
                    // Interested !!!
                    videoItem.setINTEREST("1");
                    holder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);
                    // execute() queues the task on AsyncTask's serial executor, so rapid taps send
                    // their requests one at a time, in tap order.
                    new ButtonAction().execute();
                } else {
                    mActionStatus = "1";
                    mActionType = "I";
                    // Not Interested !!!
                    videoItem.setINTEREST("0");
                    holder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
                    new ButtonAction().execute();
                }

            }
        });

        // Like Click
        holder.mLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ButtonAction takes these adapter fields when it is made, so they must be set
                // before it is made. A second click sets them for its own task.
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();

                if (videoItem.getLIKE_STATUS().equals("0")) {
                    mActionStatus = "0";
                    // Like !!!
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("1"); // Like Status
                    // The new count comes from the text on screen, not from videoItem, so "12"
                    // becomes 13. Both the view and the item are written so that a rebind shows
                    // the same number. Text that is not a whole number throws
                    // NumberFormatException.
                    int setLikeCnt = Integer.parseInt(holder.mInfoGoodVibeCnt.getText().toString()) + 1;
                    videoItem.setLIKE_CNT(String.valueOf(setLikeCnt)); // kept for the next rebind
                    holder.mInfoGoodVibeCnt.setText(String.valueOf(setLikeCnt));
                    holder.mLike.setImageResource(R.drawable.btn_feed_like_active);
                    new ButtonAction().execute();
                } else {
                    mActionStatus = "1";
                    // Dislike !!!
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("0"); // Like Status
                    // Unliking reads the shown count in the same way, so "12" becomes 11 in both
                    // the view and the item.
                    int setLikeCnt = Integer.parseInt(holder.mInfoGoodVibeCnt.getText().toString()) - 1;
                    videoItem.setLIKE_CNT(String.valueOf(setLikeCnt));
                    holder.mInfoGoodVibeCnt.setText(String.valueOf(setLikeCnt));
                    holder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
                    new ButtonAction().execute();
                }
            }

        });

        // Good Vibe Text Click
        holder.mInfoGoodVibeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The like text and the like count both open the user list for this post, with
                // TYPE "LIKE".
                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "LIKE");
                v.getContext().startActivity(i);
            }

        });

        // Good Vibe Count Click
        holder.mInfoGoodVibeCnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "LIKE");
                v.getContext().startActivity(i);
            }

        });

        // Option Click
        holder.mBtnFeedOption.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
                final String[] mPopupMenu;
                // Posts whose UID equals the signed-in user's uid get Edit and Delete. All others
                // get Hide and Report. This local array hides the field of the same name.
                if (videoItem.getUID().equals(sessUserUID)) {
                    mPopupMenu = new String[]{"Edit", "Delete"};
                } else {
                    mPopupMenu = new String[]{"Hide", "Report"};
                }
                popup.setItems(mPopupMenu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, so the label decides the action.
                        // The labels above must match the strings compared below.
                        String clickedItemValue = Arrays.asList(mPopupMenu).get(which);
                        if (clickedItemValue.equals("Edit")) {
                            // Edit opens the publish screen in modify mode ("Type" "M") with the
                            // post's stored values. Address and place category are passed as empty
                            // strings.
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

                        } else if (clickedItemValue.equals("Delete")) {

                            // Deletion waits for confirmation. Choosing NO or cancelling does
                            // nothing.
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_delete_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActionType = "D";
                                    mActionStatus = "D";
                                    mCID = videoItem.getCID();
                                    mUID = videoItem.getUID();
                                    mOS = videoItem.getOS();
                                    mPUSH_ID = videoItem.getPUSH_ID();

                                    // The position used here was captured at this row's bind.
                                    // notifyItemRangeChanged in removeAt rebinds later rows, so
                                    // their captured positions stay correct after earlier
                                    // removals.
                                    removeAt(position);

                                    // Deleting the last post closes the screen. This casts the
                                    // shared context to Activity, so the adapter must have been
                                    // built with one.
                                    if (getItemCount() == 0) {
                                        ((Activity) mContext).finish();
                                    }

                                    // The task is built after removeAt and finish, but it copies
                                    // the fields set above when it is constructed, so its form
                                    // carries this post's values.
                                    new ButtonAction().execute();

                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create().show();

                        } else if (clickedItemValue.equals("Hide")) {

                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_hide_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Hiding removes the row from this list only. No request is
                                    // made here, so the post can come back the next time the list
                                    // is loaded.
                                    mActionType = "H";

                                    removeAt(position);

                                    if (getItemCount() == 0) {
                                        ((Activity) mContext).finish();
                                    }

                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create().show();

                        } else if (clickedItemValue.equals("Report")) {

                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_report_message);
                            gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActionType = "R";
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create().show();

                        }

                    }

                });
                AlertDialog dialog = popup.create();
                // The menu closes on a touch outside it, without acting.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }

        });

        // Comment Click
        holder.mComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comment icon, the comment text and the comment count all open the same
                // screen with the same four extras.
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }

        });

        // Comment Text Click
        holder.mInfoCommentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }

        });

        // Comment Count Click
        holder.mCommentCnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }

        });

        // Only the row whose position was last passed to setCurrentVisibility plays automatically.
        // Every other row is reset to its snapshot and paused in the else branch.
        if (mCurrentVisibleItem == position) {

            try {
                // Autoplay needs the setting to be "Y". If the setting is missing, calling equals
                // on null throws, and the catch below skips autoplay for this bind.
                if (mSET_VIDEO_AUTO_PLAY.equals("Y") && !mSET_VIDEO_AUTO_PLAY.equals(null)) {

                    holder.mVideoSnapShot.setVisibility(View.INVISIBLE);
                    holder.mBtnVideoPlay.setVisibility(View.GONE);
                    holder.mVideoView.setVisibility(View.VISIBLE);

                    holder.mRelativeLayoutControl.setVisibility(View.VISIBLE);

                    // A position of 0 means this VideoView has not played yet, so the spinner
                    // shows until onPrepared hides it.
                    if (holder.mVideoView.getCurrentPosition() == 0) {
                        holder.mVideoLoading.setVisibility(View.VISIBLE);
                    }

                    // Each autoplay bind replaces the VideoView's prepared listener with a new
                    // one, which fires once the player is ready.
                    holder.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                // The duration goes into the adapter-wide field, which every row's
                                // countdown reads.
                                mVideoDuration = holder.mVideoView.getDuration();
                                TimeupdateHandler.removeCallbacks(holder.mTimeUpdate); // the row's earlier timer
                                holder.mTimeUpdate = updateVideoTime;
                                TimeupdateHandler.postDelayed(updateVideoTime, 1000);
                                if (mp.isPlaying()) {
                                    mp.stop();
                                    mp.release();
                                    mp = new MediaPlayer();
                                    mMediaPlayer = mp;
                                } else {
                                    mMediaPlayer = mp;
                                }

                                if (mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)) {
                                } else {
                                }

                                // Playback always starts silent: volume 0 on both channels, the
                                // sound-off icon, and mMuteStatus true, so the next sound tap
                                // turns sound on.
                                holder.mBtnSound.setImageResource(R.drawable.btn_sound_off);
                                mp.setVolume(0f, 0f);
                                mMuteStatus = true;

                                // With looping off, the end of the video reaches the completion
                                // listener below, which puts the snapshot back.
                                mp.setLooping(false);
                                holder.mVideoLoading.setVisibility(View.GONE);
                                mp.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A timer is created for each listener, so each prepared row has its own.
                        // It reads the shared mVideoDuration, so once another row prepares, this
                        // countdown uses that row's length.
                        private Runnable updateVideoTime = new Runnable() {
                            public void run() {
                                long currentDuration = holder.mVideoView.getCurrentPosition();
                                // The remaining time is split into whole minutes and leftover
                                // seconds. With a 95000 ms duration at position 20000, the
                                // remaining 75000 ms gives 1 minute and 75 - 60 = 15 seconds,
                                // shown as "01:15".
                                holder.mVideoPlayTime.setText(String.format("%02d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentDuration),
                                        TimeUnit.MILLISECONDS.toSeconds(mVideoDuration - currentDuration) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentDuration))));

                                // Play Count Control 3 Sec.
                                if (mCntStatus.equals(videoItem.getCID())) {
                                    // Nothing.
                                } else {
                                    // A play is counted only when a tick falls between 3 and 4
                                    // seconds of playback. Ticks come a second apart, so normally
                                    // one tick lands in that window. mCntStatus then blocks repeat
                                    // counts for this CID.
                                    if (currentDuration >= 3000 && currentDuration < 4000) {
                                        mCntStatus = videoItem.getCID();
                                        mCID = videoItem.getCID();
                                        mUID = videoItem.getUID();
                                        new PlayCnt().execute();
                                    } else {
                                        // Nothing.
                                    }
                                }

                                // The timer reposts itself, so it runs until its callbacks are
                                // removed by a recycle or by this row's next prepare. It keeps
                                // ticking while the video is paused or finished.
                                TimeupdateHandler.postDelayed(this, 1000);
                            }
                        };

                    });

                    // When the view is not playing yet, resume() opens the set URI again, which
                    // leads to onPrepared. The countdown text starts out empty.
                    if (holder.mVideoView.isPlaying()){

                    } else {
                        holder.mVideoPlayTime.setText("");
                        holder.mVideoPlayTime.setVisibility(View.VISIBLE);
                        holder.mBtnFullScreen.setVisibility(View.VISIBLE);
                        holder.mVideoView.resume();
                    }

                }
            } catch(NullPointerException NPE){
                NPE.printStackTrace();
            }

        }else{

            // Every row other than mCurrentVisibleItem goes back to its snapshot and is paused.
            // This also clears whatever a recycled holder was last showing.
            holder.mVideoView.setVisibility(View.INVISIBLE);
            holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
            holder.mVideoSnapShot.setVisibility(View.VISIBLE);
            holder.mVideoLoading.setVisibility(View.GONE);

            holder.mRelativeLayoutControl.setVisibility(View.GONE);
            holder.mVideoPlayTime.setVisibility(View.GONE);
            holder.mBtnFullScreen.setVisibility(View.GONE);

            holder.mVideoView.pause();

        }

        // Sound Control
        // A row that last showed a video without sound gets its sound button back.
        holder.mBtnSound.setVisibility(View.VISIBLE);
        holder.mBtnNoSound.setVisibility(View.GONE);
        holder.mBtnSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // When sound is off, a tap first checks the file for an audio track with
                    // VideoInfo.haveSound. If there is none, the no-sound button replaces this
                    // one. Either way, mMuteStatus becomes false and the volume is set.
                    if (mMuteStatus) {
                        VideoInfo videoInfo = new VideoInfo();
                        mHasAudio = videoInfo.haveSound(mContext, Uri.parse(videoItem.getVIDEO_URL()));
                        if (mHasAudio) {
                            holder.mBtnSound.setImageResource(R.drawable.btn_sound_on);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_on), Toast.LENGTH_LONG).show();
                        } else {
                            holder.mBtnSound.setVisibility(View.GONE);
                            holder.mBtnNoSound.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
                        }
                        mMuteStatus = false;
                        final int max = 100;
                        final double numerator = max - (max - 0);
                        // numerator is 100 - (100 - 0) = 0, so volume is 1 - 0 / ln(100) = 1,
                        // which is full volume.
                        final float volume = (float) (1 - (numerator / Math.log(max)));
                        // This changes the player of the last prepared row, which may not be this
                        // row's player. If nothing has been prepared yet, mMediaPlayer is null and
                        // the catch below handles it.
                        mMediaPlayer.setVolume(volume, volume);
                    } else {
                        mMuteStatus = true;

                        mMediaPlayer.setVolume(0f, 0f);
                        holder.mBtnSound.setImageResource(R.drawable.btn_sound_off);

                        Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_off), Toast.LENGTH_LONG).show();
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                }
            }
        });

        // No Sound
        holder.mBtnNoSound.setOnClickListener(new View.OnClickListener() {
            // This button only shows after a sound tap found no audio track, and it just repeats
            // that message.
            public void onClick(View v) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
            }
        });

        // A tap on the video pauses it and shows the play button. The snapshot does not come back
        // and the countdown timer is not removed. deactivate() reaches this same handler.
        holder.mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                holder.mVideoPlayTime.setVisibility(View.GONE);
                holder.mBtnFullScreen.setVisibility(View.GONE);
                holder.mVideoView.pause();

                if (holder.mVideoLoading.getVisibility() == View.VISIBLE) {
                    holder.mVideoLoading.setVisibility(View.GONE);
                } else {
                }

                holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
                holder.mRelativeLayoutControl.setVisibility(View.GONE);

            }
        });

        // The play button does what the autoplay branch does, but it does not check the autoplay
        // setting. setActive reaches this handler through performClick.
        holder.mBtnVideoPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                holder.mVideoSnapShot.setVisibility(View.INVISIBLE);
                holder.mBtnVideoPlay.setVisibility(View.GONE);
                holder.mVideoView.setVisibility(View.VISIBLE);

                holder.mRelativeLayoutControl.setVisibility(View.VISIBLE);

                if (holder.mVideoView.getCurrentPosition() == 0) {
                    holder.mVideoLoading.setVisibility(View.VISIBLE);
                }

                // This is the same prepare handler as in the autoplay branch. A later prepare of
                // this row through either path replaces it.
                holder.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            mVideoDuration = holder.mVideoView.getDuration();
                            TimeupdateHandler.removeCallbacks(holder.mTimeUpdate); // the row's earlier timer
                            holder.mTimeUpdate = updateVideoTime;
                            TimeupdateHandler.postDelayed(updateVideoTime, 1000);
                            if (mp.isPlaying()) {
                                mp.stop();
                                mp.release();
                                mp = new MediaPlayer();
                                mMediaPlayer = mp;
                            } else {
                                mMediaPlayer = mp;
                            }

                            if (mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)) {
                            } else {
                            }

                            holder.mBtnSound.setImageResource(R.drawable.btn_sound_off);
                            mp.setVolume(0f, 0f);
                            mMuteStatus = true;

                            mp.setLooping(false);
                            holder.mVideoLoading.setVisibility(View.GONE);
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private Runnable updateVideoTime = new Runnable() {
                        public void run() {
                            long currentDuration = holder.mVideoView.getCurrentPosition();
                            holder.mVideoPlayTime.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentDuration),
                                    TimeUnit.MILLISECONDS.toSeconds(mVideoDuration - currentDuration) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentDuration))));

                            // Play Count Control 3 Sec.
                            if (mCntStatus.equals(videoItem.getCID())) {
                                // Nothing.
                            } else {
                                // This is the same 3-to-4-second window as in the autoplay timer.
                                // Both timers share mCntStatus, so a video counted through one is
                                // not counted again through the other.
                                if (currentDuration >= 3000 && currentDuration < 4000) {
                                    mCntStatus = videoItem.getCID();
                                    mCID = videoItem.getCID();
                                    mUID = videoItem.getUID();
                                    new PlayCnt().execute();
                                } else {
                                    // Nothing.
                                }
                            }

                            TimeupdateHandler.postDelayed(this, 1000);
                        }
                    };

                });

                // resume() opens the URI again. The countdown text is cleared here and fills in on
                // the first tick after onPrepared.
                holder.mVideoView.resume();
                holder.mVideoPlayTime.setText("");
                holder.mVideoPlayTime.setVisibility(View.VISIBLE);
                holder.mBtnFullScreen.setVisibility(View.VISIBLE);

            }
        });

        // Auto Stop
        holder.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                // we are here where video ends !

                holder.mVideoView.setVisibility(View.INVISIBLE);

                // Completion returns the row to the same snapshot view that rows without autoplay
                // get at bind time.
                holder.mBtnVideoPlay.setVisibility(View.VISIBLE);
                holder.mVideoSnapShot.setVisibility(View.VISIBLE);
                holder.mVideoLoading.setVisibility(View.GONE);

                holder.mRelativeLayoutControl.setVisibility(View.GONE);
                holder.mVideoPlayTime.setText("");
                holder.mVideoPlayTime.setVisibility(View.GONE);
                holder.mBtnFullScreen.setVisibility(View.GONE);

            }
        });

        holder.mBtnFullScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoItem.getVIDEO_URL()), "video/*");
                v.getContext().startActivity(intent);
            }

        });
    }

    public VideoItem getItem(int position) {
        // Positions outside the list throw IndexOutOfBoundsException.
        return mVideoItemList.get(position);
    }

    @Override
    public void onViewRecycled(MypageFeedHolder holder) {
        // A recycled row's timer and encoding poll stop.
        TimeupdateHandler.removeCallbacks(holder.mTimeUpdate);
        // Clearing the poll makes the encoding thread's while condition fail on its next check. It
        // also stops a finished poll from switching this holder's layouts.
        holder.mEncodingPoll = null;
        super.onViewRecycled(holder);
    }

    @Override
    public ListItem getListItem(int position) {
        // This needs setRecyclerView to have been called, or mRecyclerView is null. It returns
        // null for positions with no laid-out holder, such as rows off screen.
        RecyclerView.ViewHolder holder = mRecyclerView
                .findViewHolderForAdapterPosition(position);
        if (holder instanceof ListItem) {
            return (ListItem) holder;
        } else {
            return null;
        }
    }

    @Override
    public int listItemSize() {
        // The visibility calculator sees the same count as the RecyclerView.
        return getItemCount();
    }

    @Override
    public void onItemClick(Item item) {
        // behavior must be set before an item click arrives, or this throws NullPointerException.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Looks up every row view once in its constructor, and the adapter reads and writes these
     * fields directly. The holder also carries its row's running poll and timer, so rebinds and
     * onViewRecycled can stop them.
     */
    public static final class MypageFeedHolder extends RecyclerView.ViewHolder implements ListItem {
        BottomSheetBehavior behavior;
        private volatile AtomicInteger mEncodingPoll; // the progress of the row's running encoding poll
        private Runnable mTimeUpdate; // the timer of the row's prepared video

        private RelativeLayout mFeedItem;
        private RelativeLayout mVideoEncoding;
        public final ImageView mEncodingSnapshot;
        public final TextView mEncodingStatus;
        private ProgressBar mEncodingProgress;

        private FrameLayout mFeedFrameLayout;
        private RelativeLayout mRelativeLayoutVideo;
        private RelativeLayout mRelativeLayoutControl;
        public ImageView mVideoSnapShot;
        private VideoView mVideoView;
        public final ImageView mBtnVideoPlay;
        private ProgressBar mVideoLoading;
        public final ImageView mBtnSound;
        public final ImageView mBtnNoSound;
        public final ImageView mBtnFullScreen;
        public final TextView mVideoPlayTime;
        public final ImageView mProfilePic;
        public final TextView mUserID;
        public final TextView mDate;
        public final ImageView mInterest;
        public final ImageView mLike;
        public final ImageView mComment;
        public final TextView mInfoGoodVibeCnt;
        public final TextView mInfoPlayCnt;
        public final TextView mCommentCnt;
        public final TextView mInfoDistanceCnt;
        public final TextView mInfoGoodVibeText;
        public final TextView mInfoCommentText;
        public final TextView mVideoComment;
        public final TextView mReadMore;
        public final TextView mVideoLocation;
        public final TextView mVideoCategory;
        public final ImageView mVideoCategory2;
        public final ImageView mBtnFeedOption;

        private YouTubePlayerView mYoutubPlayerView;
        private YouTubePlayer mYoutubPlayer;

        public MypageFeedHolder(View view) {
            super(view);

            mFeedItem = (RelativeLayout) view.findViewById(R.id.FeedItem);
            mVideoEncoding = (RelativeLayout) view.findViewById(R.id.VideoEncoding);
            mEncodingSnapshot = (ImageView) view.findViewById(R.id.EncodingSnapshot);
            mEncodingStatus = (TextView) view.findViewById(R.id.EncodingStatus);
            mEncodingProgress = (ProgressBar) view.findViewById(R.id.EncodingProgress);

            mFeedFrameLayout = (FrameLayout) view.findViewById(R.id.FeedFrameLayout);
            mRelativeLayoutVideo = (RelativeLayout) view.findViewById(R.id.RelativeLayoutVideo);
            mRelativeLayoutControl = (RelativeLayout) view.findViewById(R.id.RelativeLayoutControl);
            mVideoSnapShot = (ImageView) view.findViewById(R.id.VideoSnapshot);
            mVideoView = (VideoView) view.findViewById(R.id.FeedVideo);
            mBtnVideoPlay = (ImageView) view.findViewById(R.id.BtnVideoPlay);
            mVideoLoading = (ProgressBar) view.findViewById(R.id.VideoLoading);
            mBtnSound = (ImageView) view.findViewById(R.id.BtnSound);
            mBtnNoSound = (ImageView) view.findViewById(R.id.BtnNoSound);
            mBtnFullScreen = (ImageView) view.findViewById(R.id.BtnFullscreen);
            mVideoPlayTime = (TextView) view.findViewById(R.id.VideoPlayTime);

            mProfilePic = (ImageView) view.findViewById(R.id.ProfilePic);
            mUserID = (TextView) view.findViewById(R.id.UserID);
            mDate = (TextView) view.findViewById(R.id.Date);

            mInterest = (ImageView) view.findViewById(R.id.Interest);
            mLike = (ImageView) view.findViewById(R.id.Like);
            mComment = (ImageView) view.findViewById(R.id.Comment);

            mInfoGoodVibeCnt = (TextView) view.findViewById(R.id.InfoGoodVibeCnt);
            mInfoPlayCnt = (TextView) view.findViewById(R.id.InfoPlayCnt);
            mCommentCnt = (TextView) view.findViewById(R.id.InfoCommentCnt);
            mInfoDistanceCnt = (TextView) view.findViewById(R.id.InfoDistanceCnt);
            mInfoGoodVibeText = (TextView) view.findViewById(R.id.InfoGoodVibeText);
            mInfoCommentText = (TextView) view.findViewById(R.id.InfoCommentText);
            mVideoComment = (TextView) view.findViewById(R.id.VideoComment);
            mReadMore = (TextView) view.findViewById(R.id.ReadMore);
            mVideoLocation = (TextView) view.findViewById(R.id.VideoLocation);
            mVideoCategory = (TextView) view.findViewById(R.id.VideoCategory);
            mVideoCategory2 = (ImageView) view.findViewById(R.id.VideoCategory2);
            mBtnFeedOption = (ImageView) view.findViewById(R.id.BtnFeedOption);

        }

        /** The visibility calculator's most visible row plays, as its play button does. */
        @Override
        public void setActive(View newActiveView, int newActiveViewPosition) {
            // A visible play button means the row is not playing, so only then is it clicked. A
            // row that is already playing is left as it is.
            if (mBtnVideoPlay.getVisibility() == View.VISIBLE) mBtnVideoPlay.performClick();
        }

        /** The row that was most visible pauses, as a tap on its video does. */
        @Override
        public void deactivate(View currentView, int position) {
            // The tap handler pauses the video and shows the play button, so leaving view acts
            // like a user tap.
            mRelativeLayoutVideo.performClick();
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }

    /**
     * Collapses behavior if it is expanded, then shows a new BottomSheetDialog listing
     * createItems(). Choosing an item dismisses the sheet, and the dismiss listener clears
     * mBottomSheetDialog, so the item listener's null check sees a closed sheet. behavior must
     * already be set.
     */
    private void showBottomSheetDialog() {
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        View view = View.inflate(mContext, R.layout.vidimap_bottomsheet, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new ItemAdapter(createItems(), new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
            }
        }));

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Returns four fixed entries, each with the launcher icon. A new list is built on every call.
     */
    public List<Item> createItems() {
        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item(R.mipmap.ic_launcher, "Item 1"));
        items.add(new Item(R.mipmap.ic_launcher, "Item 2"));
        items.add(new Item(R.mipmap.ic_launcher, "Item 3"));
        items.add(new Item(R.mipmap.ic_launcher, "Item 4"));
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return (mVideoItemList != null) ? mVideoItemList.size() : 0;
    }

    /**
     * Sends one interest, like or delete action for a post. The action type picks the URL
     * resource, and the form carries the post, its owner's device fields, the signed-in user and
     * the prior status.
     */
    private class ButtonAction extends AsyncTask<Void, Integer, String> {
        // The tap's values, taken when the task is made: a later tap sets the adapter's fields
        // for its own task, maybe before this one runs.
        private final String mCID = FeedAdapter.this.mCID, mUID = FeedAdapter.this.mUID, mOS = FeedAdapter.this.mOS,
                mPUSH_ID = FeedAdapter.this.mPUSH_ID, mActionType = FeedAdapter.this.mActionType, mActionStatus = FeedAdapter.this.mActionStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendAction();
        }

        private String sendAction() {
            String Url = "";
            String responseString;

            if (mActionType == "I") {
                Url = mContext.getResources().getString(R.string.vidimap_feed_interest_action);
            } else if (mActionType == "L") {
                Url = mContext.getResources().getString(R.string.vidimap_feed_like_action);
            } else if (mActionType == "B") {
                Url = mContext.getResources().getString(R.string.vidimap_feed_beenther_action);
            } else if (mActionType == "D") {
                Url = mContext.getResources().getString(R.string.vidimap_feed_delete);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {

                // The progress listener does nothing; the entity only needs one to be built.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("OS", new StringBody(mOS, charset));
                entity.addPart("PUSH_ID", new StringBody(mPUSH_ID, charset));
                // CUID and CUSERID come from the adapter fields, not the copied ones, so they hold
                // what the latest bind read from the session.
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));
                // STATUS is the state before the tap: "0" when turning like or interest on, "1"
                // when turning it off, and "D" for deletes.
                entity.addPart("STATUS", new StringBody(mActionStatus, charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                // The User-Agent comes from HeaderInfo for this context. The request is marked as
                // expecting UTF-8.
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is returned as-is. Other status codes and I/O failures become
                // message strings, which are not JSON, so the parse in onPostExecute throws and is
                // caught.
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }else{
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e){
                responseString = e.toString();
            } catch (IOException e){
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject ResponseData = new JSONObject(result);

            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }

    } // End ButtonAction

    /**
     * Reports one play of a post. It runs once per counted CID, as the timers' mCntStatus check
     * decides.
     */
    private class PlayCnt extends AsyncTask<Void, Integer, String> {
        private final String mCID = FeedAdapter.this.mCID; // taken when the task is made, as ButtonAction's

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendPlay();
        }

        private String sendPlay() {
            String Url = mContext.getResources().getString(R.string.vidimap_feed_video_play);
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                entity.addPart("CID", new StringBody(mCID, charset));
                // UID here is the viewer's uid from the session, not the post owner's uid that the
                // timers store in mUID.
                entity.addPart("UID", new StringBody(sessUserUID, charset));

                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }else{
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e){
                responseString = e.toString();
            } catch (IOException e){
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject ResponseData = new JSONObject(result);

            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }

    } // End PlayCnt

    /**
     * Fetches the encoding progress for a row's post. onPostExecute stores it in that row's
     * progressStatus for its polling loop in onBindViewHolder.
     */
    private class EncodingProgress extends AsyncTask<Void, Integer, String> {
        /**
         * Each request gets its own CID and counter, so polls for different rows each write only
         * their own row's progress.
         */
        private final String mCID;
        private final AtomicInteger progressStatus;

        EncodingProgress(String cid, AtomicInteger progress) {
            mCID = cid;
            progressStatus = progress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestProgress();
        }

        private String requestProgress() {
            String Url = mContext.getResources().getString(R.string.vidimap_encoding_progress);
            String responseString;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                // Only the post's CID is sent. The response must hold an ENCODING_STATUS array for
                // progress to change.
                entity.addPart("CID", new StringBody(mCID, charset));

                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                }else{
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e){
                responseString = e.toString();
            } catch (IOException e){
                responseString = e.toString();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A failed parse leaves progressStatus as it was, so the poll simply asks again on
                // its next tick.
                JSONObject ResponseData = new JSONObject(result);
                ParseJson(ResponseData);
            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }

        private void ParseJson(JSONObject response) {
            try {
                // Each entry's PROGRESS overwrites the one before, so the last entry wins. An
                // empty array or a missing key leaves the value unchanged.
                JSONArray VideoArray = response.getJSONArray("ENCODING_STATUS");

                for (int i = 0; i < VideoArray.length(); i++) {
                    JSONObject VideoObj = (JSONObject) VideoArray.get(i);
                    progressStatus.set(Integer.parseInt(VideoObj.getString("PROGRESS")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
            }
        }

    } // End EncodingProgress

    public static ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();

        // Joining the char to the string gives a pattern such as "#\w+". \w stops at spaces and
        // punctuation, so "#sea!" gives a span over "#sea" only.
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
     * Static, and it builds each Hashtag from the shared static context. The spans use flags 0.
     */
    private static void setSpanComment(SpannableString commentsContent, ArrayList<int[]> hashtagSpans) {

        for (int i = 0; i < hashtagSpans.size(); i++) {

            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];

            commentsContent.setSpan(new Hashtag(mContext), hashTagStart, hashTagEnd, 0);
        }
    }

    /**
     * This mirrors setSpanComment for "@" spans, building a CalloutLink from the shared context
     * for each one.
     */
    private static void setSpanUname(SpannableString commentsUname, ArrayList<int[]> calloutSpans) {

        for (int i = 0; i < calloutSpans.size(); i++) {

            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];

            commentsUname.setSpan(new CalloutLink(mContext), calloutStart, calloutEnd, 0);
        }
    }

    /**
     * Trims a TextView to maxLine lines and appends a clickable expandText once the next layout
     * pass has worked out line ends. A tap switches between three lines with "View More" and the
     * full text with "View Less" by calling this method again.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // The untrimmed text is saved in the tag only on the first call. Every later toggle
        // restores from it.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself first, so the setText calls below, which cause
                // another layout, do not run it again.
                obs.removeGlobalOnLayoutListener(this);
                // With maxLine 0 only the first line is kept. If that line ends at index 40 and
                // expandText is "View More" (9 characters), subSequence keeps characters 0 to 31,
                // then " View More" is added.
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Shorter text keeps all of its characters and only gains expandText. A
                    // maxLine of -1 always lands here, which is how "View Less" shows the whole
                    // text.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Makes the first place where spanableText occurs clickable. If the text does not contain it,
     * the builder comes back with no span. viewMore decides which way a tap toggles.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {

            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Restoring the full text from the tag before running again means each
                        // toggle cuts from the original text, not from text that was already cut.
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
     * Acts only while mMediaPlayer is playing. "UP" turns sound on at volume 1, since 1 - 0 /
     * ln(100) = 1, and any other string turns it off. A null argument or a null player is caught
     * and ignored.
     */
    public void setVolume(String VolumControl) {

        try {
            if (mMediaPlayer.isPlaying()) {
                if (VolumControl.equals("UP")) {
                    // mHasAudio keeps the last sound-tap check and starts true, so before any
                    // check, "UP" shows the sound-on message.
                    if (mHasAudio) {
                        if (mVolumeCtrlUP == false) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_on), Toast.LENGTH_LONG).show();
                            mVolumeCtrlUP = true;
                        }
                    } else {
                        if (mVolumeCtrlUP == false) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
                            mVolumeCtrlUP = true;
                        }
                    }
                    mMuteStatus = false;
                    final int max = 100;
                    final double numerator = max - (max - 0);
                    final float volume = (float) (1 - (numerator / Math.log(max)));

                    mMediaPlayer.setVolume(volume, volume);
                } else {
                    if (mHasAudio) {
                        if (mVolumeCtrlDOWN == false) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_off), Toast.LENGTH_LONG).show();
                            mVolumeCtrlDOWN = true;
                        }
                    } else {
                        if (mVolumeCtrlDOWN == false) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
                            mVolumeCtrlDOWN = true;
                        }
                    }
                    mMuteStatus = true;
                    final int max = 100;
                    // numerator is ln(100), so volume is 1 - ln(100) / ln(100) = 0: muted.
                    final double numerator = Math.log(max - 0);
                    final float volume = (float) (1 - (numerator / Math.log(max)));

                    mMediaPlayer.setVolume(volume, volume);
                }
            }
        } catch (IllegalStateException ISE) {
            // Ignore error.
        } catch (NullPointerException NPE) {
            // Ignore error.
        }

    }

    /**
     * Only records the position. Rows use it when they are next bound, so playback moves only as
     * rows get rebound.
     */
    public void setCurrentVisibility(int CurrentPosition) {

        mCurrentVisibleItem = CurrentPosition;

    }

    public void setAnimation(ImageView AniIMG) {

        mAnimationImage = AniIMG;

    }

    /**
     * This must be called before getListItem, which looks up holders through this view.
     */
    public void setRecyclerView(RecyclerView RecyclerView) {

        mRecyclerView = RecyclerView;

    }

    /**
     * Remove a RecyclerView item at the given position
     * @param position the position to remove
     */
    public void removeAt(int position) {
        // Removes the item from the list shared with the caller, then notifies the removal for its
        // animation. The range change from the removed position makes later rows rebind and
        // capture their new positions. An out-of-range position throws before any notify.
        mVideoItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mVideoItemList.size());
    }

}
