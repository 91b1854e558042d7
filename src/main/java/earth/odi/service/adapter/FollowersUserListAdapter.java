/*
 * Shows a list of FriendItem users with a round profile picture, user ID, introduction, separator
 * and a follow button pair, and sends follow and unfollow requests for them. onCreateViewHolder
 * loads the logged-in user's uid and id from SessionManager; onBindViewHolder uses the uid to hide
 * the buttons on the user's own row and sets the others from FOLLOW_STATUS. Following happens at
 * once on tap, while unfollowing first asks for confirmation in a dialog; both update the item and
 * buttons right away, then start FollowAction. That task copies the target UID and action when
 * created, posts them with the session uid and id, and on a reply that is not JSON sets the status
 * back and redraws the list.
 */
package earth.odi.service.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.FriendItem;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;
import earth.odi.service.util.HeaderInfo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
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

public class FollowersUserListAdapter extends RecyclerView.Adapter<FollowersUserListAdapter.MypageFriendListHolder> {
    private static final String TAG = FollowersUserListAdapter.class.getSimpleName();
    /**
     * Session uid and id, refreshed in each onCreateViewHolder and sent by FollowAction as CUID
     * and CUSERID.
     */
    private String sessUserUID;
    private String sessUserID;
    /**
     * Handoff from a click to the next FollowAction: mUID is the target user, mFollowAction is 1
     * for follow and 0 for unfollow.
     */
    private String mUID;
    private int mFollowAction = 0;

    private List<FriendItem> FriendItemList;
    private Context mContext;
    private SessionManager session;
    private String sessUserName;
    private String sessUserEmail;
    private String sessUserProfileIMG;
    private String sessStatus;
    private String sessSns;

    /**
     * The list is held by reference: clicks and the task's rollback change its items in place, so
     * the caller's list sees the new FOLLOW_STATUS values.
     */
    public FollowersUserListAdapter(Context context, List<FriendItem> FriendItemList) {
        this.FriendItemList = FriendItemList;
        this.mContext = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MypageFriendListHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_following_user_item, parent, false);

        // A new SessionManager and login check run for every created holder, not once per adapter.
        session = new SessionManager(mContext);
        session.checkLogin();

        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID = user.get("id");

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

        // Example: INTRODUCE null or the literal text "null" shows an empty description; any other
        // value, including an empty string, is shown as is.
        String Introduce = "";
        if(friendItem.getINTRODUCE() != null && !friendItem.getINTRODUCE().equals("null")) {
            Introduce = friendItem.getINTRODUCE();
        }

        // Description
        FriendListRowHolder.mUserIntroduce.setText(Introduce);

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

        // The user's own row gets neither button. A null UID would throw here.
        if(friendItem.getUID().equals(sessUserUID)) {
            FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
            FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
        } else {
            // FOLLOW_STATUS must be a decimal integer string; parseInt throws on null or on text
            // such as "", which stops the bind. 1 means following; any other number, such as 0 or
            // 2, shows the follow button.
            if(Integer.parseInt(friendItem.getFOLLOW_STATUS()) == 1) {
                FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.VISIBLE);
            } else {
                FriendListRowHolder.mFollowingNormal.setVisibility(View.VISIBLE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
            }
        }

        // Unlike unfollowing, following needs no confirmation and flips the buttons directly
        // instead of rebinding the row.
        FriendListRowHolder.mFollowingNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FollowAction takes mFollowAction and mUID when it is made, so both must be set
                // before it. The value 1 selects the follow URL.
                mFollowAction = 1;
                friendItem.setFOLLOW_STATUS("1");
                FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.VISIBLE);
                mUID = friendItem.getUID();
                new FollowAction().execute();
            }
        });

        FriendListRowHolder.mFollowingActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alert Dialog
                View FollowingView = LayoutInflater.from(mContext).inflate(R.layout.vidimap_following_alert, null);
                TextView customTitle = (TextView) FollowingView.findViewById(R.id.UnfollowText);
                customTitle.setText("Unfollow @" + friendItem.getUSER_ID() + "?");
                ImageView customIcon = (ImageView) FollowingView.findViewById(R.id.ProfileIMG);
                // Picasso shows profile_default while the image loads and also when it fails to
                // load.
                Picasso.with(mContext)
                        .load(friendItem.getPROFILE_IMG())
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(customIcon);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setView(FollowingView);
                builder.setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming mirrors the follow path with action 0: status "0", follow
                        // button shown again, then the unfollow request; Cancel only closes the
                        // dialog and changes nothing.
                        mFollowAction = 0;
                        friendItem.setFOLLOW_STATUS("0");
                        FriendListRowHolder.mFollowingNormal.setVisibility(View.VISIBLE);
                        FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
                        mUID = friendItem.getUID();
                        new FollowAction().execute();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != FriendItemList ? FriendItemList.size() : 0);
    }

    /**
     * Only six views are looked up; mUserName, mUserDate and titleTextView stay null for this
     * layout.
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
            mFollowingActive = (Button) view.findViewById(R.id.FollowingActive);
            mFollowingNormal = (Button) view.findViewById(R.id.FollowingNormal);
        }
    }

    /**
     * Sends one follow or unfollow POST in the background and, if the reply cannot be parsed as a
     * JSON object, undoes the tap's change in the list.
     */
    private class FollowAction extends AsyncTask<Void, Integer, String> {
        // The tapped row's user and action, taken when the tap makes the task.
        private final String mUID = FollowersUserListAdapter.this.mUID;
        private final int mFollowAction = FollowersUserListAdapter.this.mFollowAction;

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
         * Returns the body on HTTP 200, "Error occurred! Http Status Code: " plus the code
         * otherwise (for example 500), or the exception's toString if sending fails, so these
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
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {}
                        });

                Charset charset = Charset.forName("UTF-8");
                // UID is the target user; CUID and CUSERID are the logged-in user's uid and id,
                // which the adapter read at holder creation.
                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));

                // The User-Agent header value comes from HeaderInfo for this context.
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
                // Trace: a follow request (mFollowAction 1) that gets "Error occurred! Http Status
                // Code: 500" fails to parse, so every item with that UID goes back to "0" and the
                // list is redrawn with the follow button. Any JSON object, whatever it contains,
                // changes nothing.
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                // The request failed: the row shows again the state the server still has.
                for (FriendItem item : FriendItemList) if (item.getUID().equals(mUID)) item.setFOLLOW_STATUS(mFollowAction == 1 ? "0" : "1");
                // The whole list is redrawn because the task keeps no row position, and the
                // matching items may sit in any rows.
                notifyDataSetChanged();
            }

            super.onPostExecute(result);
        }
    }
}
