/*
 * Shows the users in a follow list as rows with a circular profile picture, user ID, introduction
 * and a follow or unfollow button, and a row tap opens Vidimap_MypageMain for that user.
 * onCreateViewHolder reads the session user's UID and ID. onBindViewHolder uses that UID to hide
 * the button on the viewer's own row, and FollowAction sends both values with each request. A
 * follow tap swaps the button at once, while an unfollow tap first asks for confirmation in a
 * dialog. Each confirmed tap starts a FollowAction task that posts a multipart form to the follow
 * or unfollow URL taken from string resources. When the reply is not JSON, the task restores the
 * old status on matching items and redraws the list.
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

public class FollowingUserListAdapter extends RecyclerView.Adapter<FollowingUserListAdapter.MypageFriendListHolder> {

    private static final String TAG = FollowingUserListAdapter.class.getSimpleName();
    /**
     * The list is kept by reference, not copied, so status changes made by the buttons and by
     * FollowAction write into the caller's items.
     */
    private List<FriendItem> FriendItemList;
    private Context mContext;
    /**
     * 1 means follow and 0 means unfollow; a click handler sets it just before making a
     * FollowAction, which copies it in its field initialiser.
     */
    private int mFollowAction = 0;
    /**
     * Holds the UID of the last bound or tapped row, shared across all rows, so only its value at
     * the moment a task is made matters.
     */
    private String mUID;
    private SessionManager session;
    /**
     * Only sessUserUID and sessUserID are filled, in onCreateViewHolder; the rest stay null.
     */
    private String sessUserName, sessUserID, sessUserUID, sessUserEmail, sessUserProfileIMG, sessStatus, sessSns;


    public FollowingUserListAdapter(Context context, List<FriendItem> FriendItemList) {
        this.FriendItemList = FriendItemList;
        this.mContext = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MypageFriendListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 레이아웃을 inflate해서 ViewHolder를 만들고 이를 리턴
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_following_user_item, parent, false);

        // The session is read again each time a holder is created, so sessUserUID is set before
        // any bind compares rows against it.
        session = new SessionManager(mContext);
        session.checkLogin();

        // 유저 정보 가져오기
        HashMap<String, String> user = session.getUserDetails();
        sessUserUID = user.get("uid");
        sessUserID = user.get("id");


        return new MypageFriendListHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final MypageFriendListHolder FriendListRowHolder, int position) {
        // position indexes straight into the list and must be below its size.
        final FriendItem friendItem = FriendItemList.get(position);
        mUID = friendItem.getUID();

        // 사용자 프로필 이미지
        Glide.with(mContext).load(friendItem.getPROFILE_IMG())
                .bitmapTransform(new CropCircleTransformation(Glide.get(mContext).getBitmapPool()))
                .into(FriendListRowHolder.mProfileIMG);

        // 사용자 아이디
        FriendListRowHolder.mUserID.setText(friendItem.getUSER_ID());

        // 사용자 소개글
        String Introduce = "";
        // Both a real null and the literal text "null" from the server become an empty
        // introduction, so a stored value of "null" shows as blank.
        if (friendItem.getINTRODUCE() == null || friendItem.getINTRODUCE().equals("null")) {
            Introduce = "";
        } else {
            Introduce = friendItem.getINTRODUCE();
        }
        FriendListRowHolder.mUserIntroduce.setText(Introduce);


        //구분선
        if ("1".equals(friendItem.getIDX()))
            FriendListRowHolder.mSeparatorLine.setVisibility(View.INVISIBLE);
        else {
            // Only an IDX of "1" hides the separator; any other value, null included, shows it,
            // and calling equals on the literal keeps a null IDX from throwing.
            FriendListRowHolder.mSeparatorLine.setVisibility(View.VISIBLE);
        }

        //클릭시 마이페이지로 이동!
        FriendListRowHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-task flag lets startActivity work when mContext is not an Activity.
                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", friendItem.getUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        //목록의 사용자가 자기 자신이면
        if (friendItem.getUID().equals(sessUserUID)) {
            // 팔로우 액션 버튼 숨기기
            FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
            FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
        } else {
            //기존 팔로우인지 확인
            if (Integer.parseInt(friendItem.getFOLLOW_STATUS()) == 1) {
                // FOLLOW_STATUS is parsed as an int, so 1 shows the active button and any other
                // number shows the normal one; a null or non-numeric status throws
                // NumberFormatException here.
                FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.VISIBLE);
            } else {
                FriendListRowHolder.mFollowingNormal.setVisibility(View.VISIBLE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
            }
        }


        // Listeners are set again on every bind, replacing those of a recycled holder, so each
        // closure holds the current friendItem and holder.
        FriendListRowHolder.mFollowingNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFollowAction and mUID are shared by the whole adapter and taken by the task
                // when it is made, so both must be set before it. The buttons swap at once,
                // without waiting for the server.
                mFollowAction = 1;
                // Updating the item keeps the model in step, so a rebind after scrolling still
                // shows the active button.
                friendItem.setFOLLOW_STATUS("1");
                FriendListRowHolder.mFollowingNormal.setVisibility(View.GONE);
                FriendListRowHolder.mFollowingActive.setVisibility(View.VISIBLE);
                mUID = friendItem.getUID();
                new FollowAction().execute();
            }
        });

        // An unfollow is not sent straight away; it goes through a confirmation dialog built from
        // a custom layout that shows the user ID and picture.
        FriendListRowHolder.mFollowingActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 언팔로우 확인 다이얼로그 뷰
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                View promptView = layoutInflater.inflate(R.layout.vidimap_following_alert, null);
                TextView customTitle = (TextView) promptView.findViewById(R.id.UnfollowText);
                customTitle.setText("Unfollow @" + friendItem.getUSER_ID() + "?");

                ImageView customIcon = (ImageView)
                        promptView.findViewById(R.id.ProfileIMG);
                // Picasso shows profile_default while loading and on failure, unlike the row
                // itself, which uses Glide with a circle crop.
                Picasso.with(mContext).load(friendItem.getPROFILE_IMG())
                        .error(R.drawable.profile_default)
                        .placeholder(R.drawable.profile_default)
                        .into(customIcon);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setView(promptView);
                // setup a dialog window
                alertDialogBuilder.setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the follow path: action and UID are set before the task is
                        // made, because the task copies them on construction. Only Unfollow sends
                        // a request; Cancel just dismisses.
                        mFollowAction = 0;
                        friendItem.setFOLLOW_STATUS("0");
                        FriendListRowHolder.mFollowingNormal.setVisibility(View.VISIBLE);
                        FriendListRowHolder.mFollowingActive.setVisibility(View.GONE);
                        mUID = friendItem.getUID();
                        new FollowAction().execute();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // create an alert dialog
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return (null != FriendItemList ? FriendItemList.size() : 0);
    }

    public static class MypageFriendListHolder extends RecyclerView.ViewHolder {

        public final View mView;
        protected ImageView mProfileIMG;
        protected TextView mUserID;
        private TextView titleTextView;
        protected View mSeparatorLine;
        protected Button mFollowingNormal, mFollowingActive;
        protected TextView mUserIntroduce;
        protected TextView mUserName;
        protected TextView mUserDate;


        public MypageFriendListHolder(View view) {
            super(view);
            mView = view;
            mProfileIMG = (ImageView) view.findViewById(R.id.ProfileIMG);
            mUserID = (TextView) view.findViewById(R.id.UserID);
            mUserIntroduce = (TextView) view.findViewById(R.id.UserIntroduce);
            mSeparatorLine = view.findViewById(R.id.SeparatorLine);
            mFollowingActive = (Button) view.findViewById(R.id.FollowingActive);
            mFollowingNormal = (Button) view.findViewById(R.id.FollowingNormal);
        }
    }

    private class FollowAction extends AsyncTask<Void, Integer, String> {
        // The tapped row's user and action, taken when the tap makes the task.
        private final String mUID = FollowingUserListAdapter.this.mUID;
        private final int mFollowAction = FollowingUserListAdapter.this.mFollowAction;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return sendFollowAction();
        }

        /**
         * Picks the URL from the copied action: 1 gives vidimap_mypage_follow and anything else
         * gives vidimap_mypage_unfollow. It then posts UID (the row's user) with CUID and CUSERID
         * (the session user) as UTF-8 multipart parts.
         */
        private String sendFollowAction() {
            String Url;
            if (mFollowAction == 1) {
                Url = mContext.getResources().getString(R.string.vidimap_mypage_follow);
            } else {
                Url = mContext.getResources().getString(R.string.vidimap_mypage_unfollow);
            }

            // instiated http client object
            HttpClient httpclient = new DefaultHttpClient();
            // Url to conenct with
            HttpPost httppost = new HttpPost(Url);

            String responseString = null;


            try {
                // The progress callback ignores byte counts, so no progress is published.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });
                Charset charset = Charset.forName("UTF-8");

                entity.addPart("UID", new StringBody(mUID, charset));
                entity.addPart("CUID", new StringBody(sessUserUID, charset));
                entity.addPart("CUSERID", new StringBody(sessUserID, charset));


                // UserAgent (헤더정보) 확인하기
                HeaderInfo headerInfo = new HeaderInfo();
                String UserAgent = headerInfo.getUserAgent(mContext);
                // The User-Agent comes from HeaderInfo for this context and is sent along with a
                // UTF-8 Accept-Charset.
                httppost.setHeader("User-Agent", UserAgent);

                httppost.setHeader("Accept-Charset", "UTF-8");

                httppost.setEntity(entity);

                // A blocking call, acceptable here because doInBackground runs off the UI thread.
                HttpResponse r_response = httpclient.execute(httppost);
                HttpEntity r_entity = r_response.getEntity();

                int statusCode = r_response.getStatusLine().getStatusCode();
                // Only status 200 returns the body. Other statuses and protocol or IO exceptions
                // return a text message, which onPostExecute treats as a failure.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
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
            // A reply that parses as JSON leaves the state set at tap time as it is; the parsed
            // object is not read further.
            try {
                // The status and exception messages from sendFollowAction are not JSON, so they end
                // in the catch, and the row shows again the state the server still has.
                JSONObject json = new JSONObject(result);
            } catch (JSONException e) {
                // Reverses the action on every item whose UID matches: a failed follow goes back
                // to "0" and a failed unfollow goes back to "1". For example, a follow that gets
                // status 500 turns that user's item back to "0", and the full rebind shows the
                // normal button again.
                for (FriendItem item : FriendItemList) if (item.getUID().equals(mUID)) item.setFOLLOW_STATUS(mFollowAction == 1 ? "0" : "1");
                notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }
}
