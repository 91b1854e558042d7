/*
 * Binds a list of FriendItem users into rows with a round profile picture, user ID, introduction,
 * separator and a follow or unfollow button, and sends follow changes to a server.
 * onCreateViewHolder reads the logged-in user's uid from SessionManager, and onBindViewHolder
 * compares it with each row's UID to hide both buttons on the user's own row. A button tap writes
 * the new FOLLOW_STATUS into the item, redraws that row and starts FollowAction. FollowAction
 * posts the target UID and the session uid in the background to a follow or unfollow URL taken
 * from string resources. The adapter fields mFollowAction and mUID carry the tap's choice over to
 * that task.
 */
package earth.odi.service.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import earth.odi.service.R;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.FriendItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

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

public class FeedUserAdapter extends RecyclerView.Adapter<FeedUserAdapter.MypageFriendListHolder> {
    private static final String TAG = FeedUserAdapter.class.getSimpleName();
    /**
     * Logged-in user's uid, set in each onCreateViewHolder; RecyclerView creates a holder before
     * binding it, so the value is set by the time rows are bound.
     */
    private String sessUserUID;
    private String mUID;
    /**
     * 1 selects the follow URL in sendFollowAction and any other value the unfollow URL; it is
     * written on each button tap.
     */
    private int mFollowAction = 0;

    private List<FriendItem> FriendItemList;
    private Context mContext;
    private SessionManager session;

    /**
     * The list is held by reference, not copied: follow taps change its items in place, and a null
     * list counts as empty in getItemCount.
     */
    public FeedUserAdapter(Context context, List<FriendItem> FriendItemList) {
        this.FriendItemList = FriendItemList;
        this.mContext = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MypageFriendListHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_feed_user_item, parent, false);

        // A new SessionManager and login check run for every created holder, not once per adapter.
        session = new SessionManager(mContext);
        session.checkLogin();

        sessUserUID = session.getUserDetails().get("uid");

        return new MypageFriendListHolder(itemView);
    }

    public void onClick(View view) {
    }

    @Override
    public void onBindViewHolder(final MypageFriendListHolder FriendListRowHolder, int position) {
        final FriendItem friendItem = FriendItemList.get(position);

        // Profile Image
        Glide.with(mContext).load(friendItem.getPROFILE_IMG())
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .into(FriendListRowHolder.mProfileIMG);

        // UserID
        FriendListRowHolder.mUserID.setText(friendItem.getUSER_ID());

        // Description
        FriendListRowHolder.mUserIntroduce.setText(friendItem.getINTRODUCE());

        // Separator Visible
        if("1".equals(friendItem.getIDX())) {
            // INVISIBLE hides the line but keeps its layout space, unlike GONE.
            FriendListRowHolder.mSeparatorLine.setVisibility(View.INVISIBLE);
        } else {
            FriendListRowHolder.mSeparatorLine.setVisibility(View.VISIBLE);
        }

        FriendListRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mypage Intent
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", friendItem.getUID());
                // Starting an activity from a Context that is not an Activity needs this flag, and
                // the constructor accepts any Context.
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        // Follow (FOLLOW_STATUS "1": following) and unfollow buttons; none on the user's own row.
        boolean isMe = friendItem.getUID().equals(sessUserUID), isFollowing = "1".equals(friendItem.getFOLLOW_STATUS());
        // Example: another user's row with FOLLOW_STATUS "0" shows only mFollowingNormal, and with
        // "1" only mFollowingActive; the own row shows neither. A null UID would throw in the
        // equals call above.
        FriendListRowHolder.mFollowingNormal.setVisibility(isMe || isFollowing ? View.GONE : View.VISIBLE);
        FriendListRowHolder.mFollowingActive.setVisibility(isMe || !isFollowing ? View.GONE : View.VISIBLE);
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // mFollowingNormal.
        View.OnClickListener followListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFollowAction 1 follows, 0 unfollows; both fields are read by FollowAction.
                mFollowAction = v == FriendListRowHolder.mFollowingNormal ? 1 : 0;
                mUID = friendItem.getUID();
                // Trace: tapping mFollowingNormal on a "0" row sets mFollowAction to 1 and the
                // status to "1"; notifyItemChanged then rebinds the row, which hides that button
                // and shows mFollowingActive before the server has answered.
                friendItem.setFOLLOW_STATUS(String.valueOf(mFollowAction));
                notifyItemChanged(FriendListRowHolder.getAdapterPosition());
                new FollowAction().execute();
            }
        };
        FriendListRowHolder.mFollowingNormal.setOnClickListener(followListener);
        FriendListRowHolder.mFollowingActive.setOnClickListener(followListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != FriendItemList ? FriendItemList.size() : 0);
    }

    /**
     * Only the six views below are looked up. The other fields stay null for this layout and must
     * not be used here.
     */
    public static class MypageFriendListHolder extends RecyclerView.ViewHolder {
        protected ImageView mProfileIMG;
        protected TextView mUserName;
        protected TextView mUserID;
        protected TextView mUserIntroduce;
        protected TextView mUserDate;
        protected View mSeparatorLine;
        protected Button mFollowingNormal;
        protected Button mFollowingActive;
        public final View mView;
        private TextView titleTextView;

        public MypageFriendListHolder(View view) {
            super(view);
            this.mView = view;

            mProfileIMG = (ImageView) view.findViewById(R.id.ProfileIMG);
            mUserID = (TextView) view.findViewById(R.id.UserID);
            mUserIntroduce = (TextView) view.findViewById(R.id.UserIntroduce);
            mSeparatorLine = view.findViewById(R.id.SeparatorLine);
            mFollowingNormal = (Button) view.findViewById(R.id.FollowingNormal);
            mFollowingActive = (Button) view.findViewById(R.id.FollowingActive);
        }
    }

    /**
     * Runs one follow or unfollow POST off the main thread and hands back either the response body
     * or an error text.
     */
    private class FollowAction extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected String doInBackground(Void... params) {
            return sendFollowAction();
        }

        /**
         * Returns the body on HTTP 200, "Error occurred! Http Status Code: " plus the code for any
         * other status (for example 404), or the exception's toString when sending fails, so these
         * checked exceptions never leave the task.
         */
        private String sendFollowAction() {
            String responseString = null;
            String Url = null;

            if(mFollowAction == 1) {
                Url = mContext.getResources().getString(R.string.vidimap_mypage_follow);
            } else {
                Url = mContext.getResources().getString(R.string.vidimap_mypage_unfollow);
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Url);

            try {
                // The progress listener ignores the transferred byte counts.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {}
                        });

                Charset charset = Charset.forName("UTF-8");
                // UID is the user being followed or unfollowed and CUID the logged-in user, both
                // sent as UTF-8 text parts.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));

                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == 200) {
                    // Server response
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
            JSONObject jsonObject;

            try {
                // The parsed object is not used further, and a result that is not a JSON object,
                // such as the error texts from sendFollowAction, lands in the empty catch; either
                // way the row keeps the status set on tap.
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
            }

            super.onPostExecute(result);
        }
    }
}
