/*
 * Binds a list of VideoItem rows to a RecyclerView used alongside a GoogleMap. Each row shows a
 * snapshot, profile, location, category icon and counters, and plays its video inline in a
 * VideoView. onBindViewHolder reloads session and setting values into adapter fields, sizes the
 * video area from the item's width and height, and wires click handlers for playback, sound, the
 * map camera, like and interest toggles, comment screens and an options dialog. The row whose
 * position matches setCurrentVisibility auto-plays when the autoplay setting is "Y"; other rows
 * are reset to their snapshot. Server calls run in two AsyncTasks, PlayCnt and ButtonAction, which
 * copy the adapter's staging fields when constructed, while one Handler drives a per-row
 * one-second ticker that onViewRecycled removes.
 */
package earth.odi.service.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_FeedComment;
import earth.odi.service.Vidimap_FeedUser;
import earth.odi.service.Vidimap_Feed_Publish;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.VideoItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.session.SettingManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.HeaderInfo;
import earth.odi.service.util.VideoInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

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

public class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {
    /**
     * Replaced with a new SessionManager on every bind, so later session changes show up at the
     * next bind.
     */
    SessionManager session;
    SettingManager Setting;
    private static final String TAG = MapAdapter.class.getSimpleName();

    /**
     * The list object passed to the constructor is stored by reference, so removeAt also removes
     * from the caller's list.
     */
    private ArrayList<VideoItem> mVideoListItem;
    /**
     * Static, so every MapAdapter instance shares the context passed to the most recent
     * constructor call; the options dialog casts it to Activity.
     */
    private static Context mContext;
    /**
     * Supplied by setMap; read when the current row auto-plays and when a location label is
     * tapped.
     */
    private GoogleMap mGoogleMap;
    private LatLng mMarkerLocation;
    /**
     * One field for all rows: each onPrepared overwrites it, so the sound button acts on the most
     * recently prepared player, whichever row it belongs to.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Shared by all rows and overwritten by each onPrepared; the ticker reads it to compute
     * remaining time.
     */
    private long mVideoDuration;

    // Button Action
    private String mActionType;
    /**
     * Staging fields: click handlers fill these, then ButtonAction or PlayCnt copies them when
     * constructed.
     */
    private String mActionStatus;
    private String mCID;
    private String mUID;
    private String mOS;
    private String mPUSH_ID;
    /**
     * Defaults to 0, so row 0 is treated as the current row until setCurrentVisibility is called.
     */
    private int mCurrentVisibleItem;
    /**
     * Session and setting strings refreshed on every bind; the network tasks read sessUserUID and
     * sessUserID when the request runs.
     */
    String mSET_VIDEO_AUTO_PLAY, mSET_AUDIO_MUTE, sessUserName, sessUserEmail, sessStatus, sessSns, sessUserID, sessUserProfileIMG, sessUserUID;
    /**
     * Scratch holder for the shortened location text of the row being bound.
     */
    String Ellipsis = "";
    /**
     * Created with the adapter, so it posts to the looper of the thread that constructed the
     * adapter; every row's ticker shares it.
     */
    Handler TimeupdateHandler = new Handler();

    /**
     * Shared across rows; true means the current player's volume is 0. Each onPrepared sets it
     * back to true.
     */
    private boolean mMuteStatus = true;
    private boolean mHasAudio = true;
    final String[] mPopupMenu = { "Olive", "Navy", "Purple", "Maroon" };


    /**
     * Stores the item list and the context; no binding happens here.
     */
    public MapAdapter(Context context, ArrayList<VideoItem> VideoListItem) {
        this.mVideoListItem = VideoListItem;
        this.mContext = context;
    }

    /**
     * Inflates one row layout without attaching it, since RecyclerView attaches it itself.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View Layout = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.content_vidimap_mapview_videolist_item, parent, false);
        return new ViewHolder(Layout);
    }

    /**
     * Each call rebuilds everything a recycled holder may carry over: listeners, visibility state
     * and playback. Listeners capture videoItem and position as they are at this bind.
     */
    public void onBindViewHolder(final ViewHolder VideoListRowHolder, final int position) {
        // position is final because the dialog listeners below capture it and later pass it to
        // removeAt.
        final VideoItem videoItem = mVideoListItem.get(position);
        // SessionManager
        session = new SessionManager(mContext);
        // The uid read here decides in the options dialog whether the viewer owns the item.
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID = user.get("id");

        // SettingManager
        Setting = new SettingManager(mContext);
        // Autoplay and mute values are plain strings; autoplay runs only when the value equals
        // "Y".
        HashMap<String, String> set = Setting.getSetting();
        mSET_VIDEO_AUTO_PLAY = set.get(SettingManager.SET_AUTO_PLAY);
        mSET_AUDIO_MUTE = set.get(SettingManager.SET_AUDIO_MUTE);

        // Video item
        Picasso.with(mContext).load(videoItem.getSNAPSHOT()).into(VideoListRowHolder.mVideoSnapShot);
        // The pre-draw listener removes itself on its first call, so it runs once per bind, and
        // returns true so the frame still draws.
        ViewTreeObserver vto = VideoListRowHolder.mVideoSnapShot.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                VideoListRowHolder.mVideoSnapShot.getViewTreeObserver().removeOnPreDrawListener(this);
                VideoListRowHolder.mVideoSnapShot.getMeasuredHeight();
                VideoListRowHolder.mVideoSnapShot.getMeasuredWidth();
                return true;
            }
        });

        // The default profile drawable shows while loading and replaces the image when loading
        // fails.
        Picasso.with(mContext)
                .load(videoItem.getPROFILE_IMG())
                .error(R.drawable.profile_default)
                .placeholder(R.drawable.profile_default)
                .into(VideoListRowHolder.mProfilePic);
        VideoListRowHolder.mUserID.setText(videoItem.getUSER_ID());
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
        VideoListRowHolder.mProfilePic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        VideoListRowHolder.mUserID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", videoItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        VideoListRowHolder.mDate.setText(videoItem.getDATE());
        // Locations longer than 20 characters are cut: a 25-character name becomes its first 20
        // characters plus "...", 23 in all; names of 20 or fewer are shown whole.
        if(videoItem.getLOCATION().length() > 20) Ellipsis = videoItem.getLOCATION().substring(0, 20) + "...";
        else  Ellipsis = videoItem.getLOCATION();
        VideoListRowHolder.mVideoLocation.setText(Ellipsis);

        String CategoryCode;
        // split takes a regex, so the pipe is escaped; "A|B" yields "A", and a code without a pipe
        // is used as is.
        if(videoItem.getCATEGORY_ID().contains("|")) CategoryCode = videoItem.getCATEGORY_ID().split("\\|")[0];
        else CategoryCode = videoItem.getCATEGORY_ID();

        // Two-step lookup: CategoryCode names a string resource in the package given by
        // app_package_name, and that string's value is the base name of the image. getIdentifier
        // returns 0 when no name matches, and getString(0) then throws
        // Resources.NotFoundException.
        String CategoryPic = mContext.getResources().getString(mContext.getResources().getIdentifier(CategoryCode, "string", mContext.getResources().getString(R.string.app_package_name)));
        String CategoryFeed = "drawable/" + CategoryPic + "_feed";
        // The name carries a "drawable/" prefix plus the suffix "_feed"; for a string value "cat"
        // it becomes "drawable/cat_feed". The resulting id goes straight to setImageResource.
        int CategoryPicID = mContext.getResources().getIdentifier(CategoryFeed, "string", mContext.getResources().getString(R.string.app_package_name));
        VideoListRowHolder.mVideoCategory2.setImageResource(CategoryPicID);
        // Only "0" shows the normal like icon; any other value, including "1", shows the active
        // icon. Interest below follows the same rule.
        if (videoItem.getLIKE_STATUS().equals("0")) VideoListRowHolder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
        else VideoListRowHolder.mLike.setImageResource(R.drawable.btn_feed_like_active);
        if (videoItem.getINTEREST().equals("0")) VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
        else VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);

        // onClick Feed
        VideoListRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        // Video Size
        Display dis = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);

        RelativeLayout.LayoutParams SnapShotparams = (RelativeLayout.LayoutParams) VideoListRowHolder.mVideoSnapShot.getLayoutParams();
        RelativeLayout.LayoutParams Videoparams = (RelativeLayout.LayoutParams) VideoListRowHolder.mVideoView.getLayoutParams();
        // Only landscape items (width greater than height) are resized. For 1920x1080 on a
        // 1080-pixel-wide screen, the rate is 1080/1920 = 0.5625 and both views get height
        // (int)(1080*0.5625) = 607. parseInt throws NumberFormatException on a non-numeric width
        // or height.
        if (Integer.parseInt(videoItem.getWIDTH()) > Integer.parseInt(videoItem.getHEIGHT())) {
            float HeightRate = (float) Integer.parseInt(videoItem.getHEIGHT()) / (float) Integer.parseInt(videoItem.getWIDTH());
            SnapShotparams.height = (int) (metrics.widthPixels * HeightRate);
            Videoparams.height = (int) (metrics.widthPixels * HeightRate);
        }

        // Video Player
        VideoListRowHolder.mVideoView.setVideoPath(videoItem.getVIDEO_URL());
        VideoListRowHolder.mVideoView.requestFocus();
        // Tapping the video area pauses playback and restores the play button, hiding the
        // controls, timer and fullscreen button.
        VideoListRowHolder.mRelativeLayoutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoListRowHolder.mVideoPlayTime.setVisibility(View.GONE);
                VideoListRowHolder.mBtnFullScreen.setVisibility(View.GONE);
                VideoListRowHolder.mVideoView.pause();
                if (VideoListRowHolder.mVideoLoading.getVisibility() == View.VISIBLE)
                    VideoListRowHolder.mVideoLoading.setVisibility(View.GONE);
                VideoListRowHolder.mBtnVideoPlay.setVisibility(View.VISIBLE);
                VideoListRowHolder.mRelativeLayoutControl.setVisibility(View.GONE);
            }
        });

        // Play Button
        VideoListRowHolder.mBtnVideoPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoListRowHolder.mVideoSnapShot.setVisibility(View.INVISIBLE);
                VideoListRowHolder.mBtnVideoPlay.setVisibility(View.GONE);
                VideoListRowHolder.mVideoView.setVisibility(View.VISIBLE);
                VideoListRowHolder.mRelativeLayoutControl.setVisibility(View.VISIBLE);
                if (VideoListRowHolder.mVideoView.getCurrentPosition() == 0) VideoListRowHolder.mVideoLoading.setVisibility(View.VISIBLE);
                // Setting the listener here replaces any listener left by an earlier tap or by the
                // autoplay path on this holder.
                VideoListRowHolder.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        try {
                            // The duration becomes known only after prepare, so mVideoDuration is
                            // set here and not at bind time.
                            mVideoDuration = VideoListRowHolder.mVideoView.getDuration();
                            // Starts the remaining-time ticker one second after prepare, in place
                            // of the row's earlier one. The runnable then reposts itself every
                            // 1000 ms on TimeupdateHandler until the row is recycled.
                            TimeupdateHandler.removeCallbacks(VideoListRowHolder.mTimeUpdate);
                            VideoListRowHolder.mTimeUpdate = updateVideoTime;
                            TimeupdateHandler.postDelayed(updateVideoTime, 1000);
                            // When the prepared player is already playing, it is stopped, released
                            // and replaced by a new MediaPlayer, which becomes both the local
                            // player and mMediaPlayer for the steps below; otherwise the prepared
                            // player itself is kept.
                            if (player.isPlaying()) {
                                player.stop();
                                player.release();
                                player = new MediaPlayer();
                                mMediaPlayer = player;
                            } else mMediaPlayer = player;
                            if (mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)) {
                            }

                            VideoListRowHolder.mBtnSound.setImageResource(R.drawable.btn_sound_off);
                            // Playback always starts silent with the sound-off icon, and
                            // mMuteStatus says so.
                            player.setVolume(0, 0);
                            mMuteStatus = true;
                            player.setLooping(false);
                            VideoListRowHolder.mVideoLoading.setVisibility(View.GONE);
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A field of this listener instance, so each listener owns one ticker
                    // Runnable, which onPrepared stores in the holder.
                    private Runnable updateVideoTime = new Runnable() {
                        public void run() {
                            long currentPosition = VideoListRowHolder.mVideoView.getCurrentPosition();
                            // Shows remaining time as mm:ss. Duration 75000 and position 10000
                            // leave 65000 ms, which is 1 whole minute, and 65 - 60 = 5 seconds, so
                            // the text is "01:05".
                            VideoListRowHolder.mVideoPlayTime.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentPosition),
                                    TimeUnit.MILLISECONDS.toSeconds(mVideoDuration - currentPosition) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentPosition))
                            ));
                            // The play count is sent when a tick sees the video playing at a
                            // position from 3000 up to (not including) 4000 ms. The window is as
                            // wide as the 1000 ms repost interval, so normally one tick lands in it
                            // on each pass through that second; a video paused or ended there
                            // sends no more.
                            if (currentPosition >= 3000 && currentPosition < 4000 && VideoListRowHolder.mVideoView.isPlaying()) {
                                // PlayCnt takes mCID from the adapter when it is made, not from
                                // the item, so it is set immediately before.
                                mCID = videoItem.getCID();
                                mUID = videoItem.getUID();
                                new PlayCnt().execute();
                            }
                            // Reposts unconditionally, so the ticker keeps running after a pause
                            // or completion and stops only when removeCallbacks is called for it.
                            TimeupdateHandler.postDelayed(this, 1000);
                        }
                    };
                });
                // start is issued right after the listener is attached; the prepared callback
                // above then starts the player muted.
                VideoListRowHolder.mVideoView.start();
                // The timer text stays blank until the first tick, one second after prepare.
                VideoListRowHolder.mVideoPlayTime.setText("");
                VideoListRowHolder.mVideoPlayTime.setVisibility(View.VISIBLE);
                VideoListRowHolder.mBtnFullScreen.setVisibility(View.VISIBLE);
            }
        });

        // Play Video
        if (mCurrentVisibleItem == position) {
            try {
                // A null autoplay value makes equals("Y") throw NullPointerException, which the
                // catch below prints, leaving the row unplayed.
                if (mSET_VIDEO_AUTO_PLAY.equals("Y") && !mSET_VIDEO_AUTO_PLAY.equals(null)) {
                    VideoListRowHolder.mVideoSnapShot.setVisibility(View.INVISIBLE);
                    VideoListRowHolder.mBtnVideoPlay.setVisibility(View.GONE);
                    VideoListRowHolder.mVideoView.setVisibility(View.VISIBLE);
                    VideoListRowHolder.mRelativeLayoutControl.setVisibility(View.VISIBLE);
                    if (VideoListRowHolder.mVideoView.getCurrentPosition() == 0) VideoListRowHolder.mVideoLoading.setVisibility(View.VISIBLE);
                    // Same prepare handling as the play button: ticker restarted, player started
                    // muted, and the spinner hidden.
                    VideoListRowHolder.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            try {
                                mVideoDuration = VideoListRowHolder.mVideoView.getDuration();
                                TimeupdateHandler.removeCallbacks(VideoListRowHolder.mTimeUpdate);
                                VideoListRowHolder.mTimeUpdate = updateVideoTime;
                                TimeupdateHandler.postDelayed(updateVideoTime, 1000);
                                if (player.isPlaying()) {
                                    player.stop();
                                    player.release();
                                    player = new MediaPlayer();
                                    mMediaPlayer = player;
                                } else mMediaPlayer = player;
                                if (mSET_AUDIO_MUTE.equals("Y") && !mSET_AUDIO_MUTE.equals(null)) {
                                }
                                VideoListRowHolder.mBtnSound.setImageResource(R.drawable.btn_sound_off);
                                player.setVolume(0, 0);
                                mMuteStatus = true;
                                player.setLooping(false);
                                VideoListRowHolder.mVideoLoading.setVisibility(View.GONE);
                                player.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        private Runnable updateVideoTime = new Runnable() {
                            public void run() {
                                long currentPosition = VideoListRowHolder.mVideoView.getCurrentPosition();
                                VideoListRowHolder.mVideoPlayTime.setText(String.format("%02d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentPosition),
                                        TimeUnit.MILLISECONDS.toSeconds(mVideoDuration - currentPosition) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mVideoDuration - currentPosition))
                                ));
                                if (currentPosition >= 3000 && currentPosition < 4000 && VideoListRowHolder.mVideoView.isPlaying()) {
                                    mCID = videoItem.getCID();
                                    mUID = videoItem.getUID();
                                    new PlayCnt().execute();
                                }
                                TimeupdateHandler.postDelayed(this, 1000);
                            }
                        };
                    });
                    // The camera follows the current item only when its index is not 0, and keeps
                    // the map's current zoom. A null mGoogleMap raises NullPointerException, which
                    // is caught below; a non-numeric LAT or LON throws NumberFormatException,
                    // which that catch does not handle.
                    if(mCurrentVisibleItem != 0) {
                        mMarkerLocation = new LatLng(Double.valueOf(videoItem.getLAT()), Double.valueOf(videoItem.getLON()));
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerLocation, mGoogleMap.getCameraPosition().zoom));
                    }
                    // Starting only when not already playing means rebinding the current row does
                    // not restart its video.
                    if (!VideoListRowHolder.mVideoView.isPlaying()){
                        VideoListRowHolder.mVideoPlayTime.setText("");
                        VideoListRowHolder.mVideoPlayTime.setVisibility(View.VISIBLE);
                        VideoListRowHolder.mBtnFullScreen.setVisibility(View.VISIBLE);
                        VideoListRowHolder.mVideoView.start();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }else {
            // Non-current rows go back to the snapshot state and stopPlayback, so a row that stops
            // being current stops playing when it is next bound.
            VideoListRowHolder.mVideoView.setVisibility(View.INVISIBLE);
            VideoListRowHolder.mBtnVideoPlay.setVisibility(View.VISIBLE);
            VideoListRowHolder.mVideoSnapShot.setVisibility(View.VISIBLE);
            VideoListRowHolder.mVideoLoading.setVisibility(View.GONE);
            VideoListRowHolder.mRelativeLayoutControl.setVisibility(View.GONE);
            VideoListRowHolder.mVideoPlayTime.setVisibility(View.GONE);
            VideoListRowHolder.mBtnFullScreen.setVisibility(View.GONE);
            VideoListRowHolder.mVideoView.stopPlayback();
        }

        // Mute audio yes/no
        VideoListRowHolder.mBtnSound.setOnClickListener(new View.OnClickListener() {
            // Works on the shared mMuteStatus and mMediaPlayer, not on per-row state.
            public void onClick(View v) {
                try {
                    // When muted, the URL is first probed with VideoInfo.haveSound. Without audio,
                    // the sound button is swapped for the no-sound button. Both branches then
                    // clear mMuteStatus and raise the volume.
                    if (mMuteStatus) {
                        VideoInfo videoInfo = new VideoInfo();
                        mHasAudio = videoInfo.haveSound(mContext, Uri.parse(videoItem.getVIDEO_URL()));
                        if (mHasAudio) {
                            VideoListRowHolder.mBtnSound.setImageResource(R.drawable.btn_sound_on);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_on), Toast.LENGTH_LONG).show();
                        } else {
                            VideoListRowHolder.mBtnSound.setVisibility(View.GONE);
                            VideoListRowHolder.mBtnNoSound.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
                        }
                        mMuteStatus = false;
                        int max = 100;
                        double numerator = 0.0;
                        // numerator is 0.0, so volume = 1 - 0/ln(100) = 1.0, full volume on both
                        // channels.
                        float volume = (float) (1 - numerator / Math.log(max));
                        mMediaPlayer.setVolume(volume, volume);
                    } else {
                        mMuteStatus = true;
                        mMediaPlayer .setVolume(0, 0);
                        VideoListRowHolder.mBtnSound.setImageResource(R.drawable.btn_sound_off);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_mute_off), Toast.LENGTH_LONG).show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {

                }
            }
        });

        // No Sound Button
        VideoListRowHolder.mBtnNoSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.feed_video_no_sound), Toast.LENGTH_LONG).show();
            }
        });

        // Finished Video
        VideoListRowHolder.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                VideoListRowHolder.mVideoView.setVisibility(View.GONE);
                VideoListRowHolder.mBtnVideoPlay.setVisibility(View.VISIBLE);
                VideoListRowHolder.mVideoSnapShot.setVisibility(View.VISIBLE);
                VideoListRowHolder.mVideoLoading.setVisibility(View.GONE);
                VideoListRowHolder.mRelativeLayoutControl.setVisibility(View.GONE);
                VideoListRowHolder.mVideoPlayTime.setText("");
                VideoListRowHolder.mVideoPlayTime.setVisibility(View.GONE);
                VideoListRowHolder.mBtnFullScreen.setVisibility(View.GONE);
            }
        });

        // Location Textview
        VideoListRowHolder.mVideoLocation.setOnClickListener(new View.OnClickListener() {
            // Unlike autoplay, a tap on the location always zooms to level 16 around the item.
            public void onClick(View v) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(videoItem.getLAT()), Double.valueOf(videoItem.getLON())), 16));
            }
        });

        // Counting Info Good Vibe/Comment/Distance/Play Cnt
        VideoListRowHolder.mInfoGoodVibeCnt.setText(videoItem.getLIKE());
        VideoListRowHolder.mCommentCnt.setText(videoItem.getCOMMENT_CNT());
        VideoListRowHolder.mInfoDistanceCnt.setText(videoItem.getDISTANCE());
        VideoListRowHolder.mInfoPlayCnt.setText(videoItem.getPLAY_CNT());

        // Info Good Vibe/Comment Action
        VideoListRowHolder.mInterest.setOnClickListener(new View.OnClickListener() {
            // STATUS carries the state before the tap: "0" when turning interest on, "1" when
            // turning it off. The item and icon change at once, before the request is sent.
            public void onClick(View v) {
                // ButtonAction takes these shared adapter fields when it is made, so each caller
                // sets all of them right before new ButtonAction().
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();
                if (videoItem.getINTEREST().equals("0")) {
                    mActionStatus = "0";
                    mActionType = "I";
                    videoItem.setINTEREST("1");
                    VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_feed_interested_active);
                    new ButtonAction().execute();
                } else {
                    mActionStatus = "1";
                    mActionType = "I";
                    videoItem.setINTEREST("0");
                    VideoListRowHolder.mInterest.setImageResource(R.drawable.btn_feed_interested_normal);
                    new ButtonAction().execute();
                }
            }
        });

        VideoListRowHolder.mLike.setOnClickListener(new View.OnClickListener() {
            // Same toggle scheme as interest: the old LIKE_STATUS goes out as STATUS, with action
            // type "L".
            public void onClick(View v) {
                mCID = videoItem.getCID();
                mUID = videoItem.getUID();
                mOS = videoItem.getOS();
                mPUSH_ID = videoItem.getPUSH_ID();
                if (videoItem.getLIKE_STATUS().equals("0")) {
                    mActionStatus = "0";
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("1");
                    VideoListRowHolder.mLike.setImageResource(R.drawable.btn_feed_like_active);
                    new ButtonAction().execute();
                } else {
                    mActionStatus = "1";
                    mActionType = "L";
                    videoItem.setLIKE_STATUS("0");
                    VideoListRowHolder.mLike.setImageResource(R.drawable.btn_feed_like_normal);
                    new ButtonAction().execute();
                }
            }
        });

        // Info GoodVibe/Comment List
        VideoListRowHolder.mInfoGoodVibeText.setOnClickListener(new View.OnClickListener() {
            // Opens the user list for this CID with TYPE "LIKE"; the count label below opens the
            // same screen.
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "LIKE");
                v.getContext().startActivity(i);
            }
        });

        VideoListRowHolder.mInfoGoodVibeCnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedUser.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("TYPE", "LIKE");
                v.getContext().startActivity(i);
            }
        });

        // FullScreen
        VideoListRowHolder.mBtnFullScreen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(videoItem.getVIDEO_URL()), "video/*");
                v.getContext().startActivity(intent);
            }
        });

        VideoListRowHolder.mComment.setOnClickListener(new View.OnClickListener() {
            // The comment icon, the count and the label all open the comment screen with the same
            // four extras.
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }
        });


        VideoListRowHolder.mCommentCnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }
        });

        VideoListRowHolder.mCommentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), Vidimap_FeedComment.class);
                i.putExtra("CID", videoItem.getCID());
                i.putExtra("UID", videoItem.getUID());
                i.putExtra("OS", videoItem.getOS());
                i.putExtra("PUSH_ID", videoItem.getPUSH_ID());
                v.getContext().startActivity(i);
            }
        });

        // Show PopUp Menu
        VideoListRowHolder.mBtnFeedOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The viewer owns the item when its UID equals the session uid: owners get Edit
                // and Delete, everyone else Hide and Report. A null session uid always yields Hide
                // and Report.
                AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
                String[] mPopupMenu;
                if (videoItem.getUID().equals(sessUserUID)) mPopupMenu = new String[] {"Edit", "Delete"};
                else mPopupMenu = new String[] {"Hide", "Report"};

                final String menuLabels[] = mPopupMenu;
                popup.setItems(mPopupMenu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry, so it maps straight back to its
                        // label in menuLabels.
                        String clickedItemValue  = Arrays.asList(menuLabels).get(which);
                        // Edit VideoItem
                        if(clickedItemValue.equals("Edit")) {
                            // Opens the publish screen in "M" mode, prefilled from the item; the
                            // address and location category are passed as empty strings.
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
                            // Delete VideoItem
                        }else if(clickedItemValue.equals("Delete")) {
                            // Delete asks for confirmation. On OK the staging fields are filled
                            // before ButtonAction is constructed, because the task copies them at
                            // that moment.
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_delete_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActionType = "D";
                                    mActionStatus = "D";
                                    mCID = videoItem.getCID();
                                    mUID = videoItem.getUID();
                                    mOS = videoItem.getOS();
                                    mPUSH_ID = videoItem.getPUSH_ID();
                                    // The row is removed locally before the request starts, so it
                                    // disappears even if the server call fails.
                                    removeAt(position);
                                    // When the list becomes empty the screen is closed; the cast
                                    // requires mContext to be an Activity, or it throws
                                    // ClassCastException. The request below still starts, since
                                    // finish only schedules the close.
                                    if(getItemCount() == 0) ((Activity)mContext).finish();
                                    new ButtonAction().execute();
                                }
                            }).setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).create().show();
                            // Hide VideoItem
                        }else if(clickedItemValue.equals("Hide")) {
                            // Hide only removes the row from this list after confirmation, and
                            // closes the screen when none remain.
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_hide_message);
                            gsDialog.setCancelable(true);
                            gsDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActionType = "H";
                                    removeAt(position);
                                    if(getItemCount() == 0) ((Activity)mContext).finish();
                                }
                            }).setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).create().show();
                            // Report VideoItem
                        }else if(clickedItemValue.equals("Report")) {
                            AlertDialog.Builder gsDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            gsDialog.setMessage(R.string.feed_report_message);
                            gsDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mActionType = "R";
                                }
                            }).setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).create().show();
                        }
                    }
                });

                // Tapping outside the options dialog dismisses it without choosing an entry.
                AlertDialog dialog = popup.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

    }

    /**
     * Removes by index and notifies so later rows rebind and capture their new positions. Removing
     * index 2 of 5 items calls notifyItemRemoved(2) and then notifyItemRangeChanged(2, 4).
     */
    public void removeAt(int position) {
        mVideoListItem.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mVideoListItem.size());
    }

    /**
     * Stops the recycled row's ticker so it no longer updates a holder that will show another
     * item.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        TimeupdateHandler.removeCallbacks(holder.mTimeUpdate);
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so it reflects removals made by removeAt.
        return mVideoListItem.size();
    }


    /**
     * Only stores the index and notifies nothing; it takes effect the next time a row is bound.
     */
    public void setCurrentVisibility(int CurrentPosition) {
        this.mCurrentVisibleItem = CurrentPosition;
    }

    /**
     * Must be called before any row auto-plays or a location is tapped, since those paths move
     * this map's camera.
     */
    public void setMap(GoogleMap GoogleMap) {
        this.mGoogleMap = GoogleMap;
    }


    /**
     * Looks up the row's views once per inflated layout, so binds only set content. mTimeUpdate
     * lets onViewRecycled find the ticker started for this row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRelativeLayoutVideo, mRelativeLayoutControl;
        private ImageView mProfilePic, mVideoSnapShot, mBtnVideoPlay, mBtnSound, mBtnNoSound, mBtnFullScreen,
                mVideoCategory, mVideoCategory2, mChat, mLike, mBeenThere, mInterest, mComment, mBtnFeedOption;
        private VideoView mVideoView;
        private TextView mUserID, mVideoPlayTime, mVideoLocation, mDate, mInfoGoodVibeCnt, mInfoPlayCnt, mCommentCnt,
                mChatCnt, mInfoDistanceCnt, mVideoComment, mLikeCnt, mCommentText, mInfoGoodVibeText ,mBeenThereCnt;
        private ProgressBar mVideoLoading;
        private View mSeparatorLine;
        /**
         * The row's current ticker; onPrepared swaps it in after removing the previous one from
         * the Handler.
         */
        private Runnable mTimeUpdate;


        /**
         * Each findViewById result is cast to its widget type; an id missing from the layout
         * leaves that field null.
         */
        public ViewHolder(View ViewLayout) {
            super(ViewLayout);

            this.mRelativeLayoutVideo = (RelativeLayout) ViewLayout.findViewById(R.id.RelativeLayoutVideo);
            this.mRelativeLayoutControl = (RelativeLayout) ViewLayout.findViewById(R.id.RelativeLayoutControl);
            this.mProfilePic = (ImageView) ViewLayout.findViewById(R.id.ProfilePic);
            this.mUserID = (TextView) ViewLayout.findViewById(R.id.UserID);

            this.mVideoSnapShot = (ImageView) ViewLayout.findViewById(R.id.VideoSnapShot);
            this.mVideoView = (VideoView) ViewLayout.findViewById(R.id.FeedVideo);
            this.mBtnVideoPlay = (ImageView) ViewLayout.findViewById(R.id.BtnVideoPlay);
            this.mVideoLoading = (ProgressBar) ViewLayout.findViewById(R.id.VideoLoading);
            this.mBtnSound = (ImageView) ViewLayout.findViewById(R.id.BtnSound);
            this.mBtnNoSound = (ImageView) ViewLayout.findViewById(R.id.BtnNoSound);
            this.mBtnFullScreen = (ImageView) ViewLayout.findViewById(R.id.BtnFullscreen);
            this.mVideoPlayTime = (TextView) ViewLayout.findViewById(R.id.VideoPlayTime);

            this.mVideoLocation = (TextView) ViewLayout.findViewById(R.id.VideoLocation);
            this.mVideoCategory = (ImageView) ViewLayout.findViewById(R.id.VideoCategory2);
            this.mVideoCategory2 = (ImageView) ViewLayout.findViewById(R.id.VideoCategory2);

            this.mDate = (TextView) ViewLayout.findViewById(R.id.Date);
            this.mInfoGoodVibeCnt = (TextView) ViewLayout.findViewById(R.id.InfoGoodVibeCnt);
            this.mInfoPlayCnt = (TextView) ViewLayout.findViewById(R.id.InfoPlayCnt);
            this.mCommentCnt = (TextView) ViewLayout.findViewById(R.id.InfoCommentCnt);
            this.mInfoDistanceCnt = (TextView) ViewLayout.findViewById(R.id.InfoDistanceCnt);

            this.mCommentText = (TextView) ViewLayout.findViewById(R.id.InfoCommentText);
            this.mInfoGoodVibeText = (TextView) ViewLayout.findViewById(R.id.InfoGoodVibeText);

            this.mLike = (ImageView) ViewLayout.findViewById(R.id.Like);
            this.mBeenThere = (ImageView) ViewLayout.findViewById(R.id.BeenThere);
            this.mInterest = (ImageView) ViewLayout.findViewById(R.id.Interest);
            this.mComment = (ImageView) ViewLayout.findViewById(R.id.Comment);

            this.mBtnFeedOption = (ImageView) ViewLayout.findViewById(R.id.BtnFeedOption);
        }
    }

    // Play count
    private class PlayCnt extends AsyncTask<Void, Integer, String> {
        /**
         * Only the CID is copied; the UID sent is sessUserUID as read when the request runs, not
         * mUID.
         */
        private final String mCID = MapAdapter.this.mCID;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs on a background thread, so the blocking HTTP call does not block the main thread.
         */
        protected String doInBackground(Void... args) {
            return sendPlayCount();
        }

        /**
         * Posts the CID of the played item and the viewer's UID to the play-count endpoint.
         */
        private String sendPlayCount() {
            // The endpoint URL is a string resource, not something built in this code.
            String Url = mContext.getResources().getString(R.string.vidimap_feed_video_play);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            String responseString = null;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                // Both fields are sent as UTF-8 text parts of a multipart form body.
                Charset charset = Charset.forName("UTF-8");
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(sessUserUID, charset));

                // HeaderInfo
                HeaderInfo headerInfo = new HeaderInfo();
                // HeaderInfo builds the User-Agent from the context; the same headers are set for
                // every request in this adapter.
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // A 200 returns the response body; other statuses become an error string with the
                // code. Protocol and I/O failures return the exception's text, so those failures
                // come back as a string rather than an exception.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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
                new JSONObject(result);
            } catch (JSONException e) {
            }
            super.onPostExecute(result);
        }
    }

    // Set Interest AND Like Action
    private class ButtonAction extends AsyncTask<Void, Integer, String> {
        // The tap's values, taken when the task is made: the next tap sets the adapter's fields anew
        private final String mActionType = MapAdapter.this.mActionType, mActionStatus = MapAdapter.this.mActionStatus,
                mCID = MapAdapter.this.mCID, mUID = MapAdapter.this.mUID, mOS = MapAdapter.this.mOS, mPUSH_ID = MapAdapter.this.mPUSH_ID;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        /**
         * Runs sendAction off the main thread using the values copied when the task was
         * constructed.
         */
        protected String doInBackground(Void... args) {
            return sendAction();
        }

        /**
         * The endpoint is chosen by the copied action letter: "I" interest, "L" like, "B"
         * been-there, "D" delete. Any other letter leaves Url empty.
         */
        private String sendAction() {
            String Url = "";
            if(mActionType == "I") Url = mContext.getResources().getString(R.string.vidimap_feed_interest_action);
            else if(mActionType == "L") Url = mContext.getResources().getString(R.string.vidimap_feed_like_action);
            else if(mActionType == "B") Url = mContext.getResources().getString(R.string.vidimap_feed_beenther_action);
            else if(mActionType == "D") Url = mContext.getResources().getString(R.string.vidimap_feed_delete);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);
            String responseString = null;

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                Charset charset = Charset.forName("UTF-8");
                // Item fields describe the post and its owner; CUID and CUSERID identify the
                // viewer from the session. STATUS is the previous toggle state, or "D" for delete.
                entity.addPart("CID", new StringBody(mCID, charset));
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("OS", new StringBody(mOS, charset));
                entity.addPart("PUSH_ID", new StringBody(mPUSH_ID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));
                entity.addPart("STATUS", new StringBody(mActionStatus, charset));

                // HeaderInfo
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                httppost.setHeader("User-Agent", UserAgent);
                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Same result handling as PlayCnt: the body on 200, otherwise an error or
                // exception string.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: " + statusCode;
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
                new JSONObject(result);
            } catch (JSONException e) {
            }
            super.onPostExecute(result);
        }
    }
}
