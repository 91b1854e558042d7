/*
 * Renders notification rows in one of two layouts held in the same item view. Type "F" rows use
 * the first block, with a profile picture, a styled message and a video snapshot; every other type
 * uses the second block, which has no snapshot, and the unused block is set GONE. The message text
 * is the notice's message with its first "@" removed, then a space and the date, with a leading
 * bold run and a smaller grey date range. Taps route by type: the row opens the profile page for
 * "P" or the feed reader for "F", and either profile picture opens the profile page. Each new
 * holder also builds a SessionManager, calls checkLogin and reads the session "uid".
 */
package earth.odi.service.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Feed_Read;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.model.NoticeItem;
import earth.odi.service.session.SessionManager;

import java.util.List;

public class NoticeListAdapter
        extends RecyclerView.Adapter<NoticeListAdapter.NoticeListHolder>
{
    private static final String TAG = NoticeListAdapter.class.getSimpleName();
    private Context mContext;
    private List<NoticeItem> NoticeItemList;

    private SessionManager session;
    /**
     * Both are overwritten as a side effect: sessUserUID each time a holder is created and mUID on
     * every bind, so each holds only the value from the latest call.
     */
    private String sessUserUID, mUID;
    private int mFollowAction = 0;

    // Constructor
    public NoticeListAdapter(Context context, List<NoticeItem> NoticeItemList){
        this.NoticeItemList = NoticeItemList;
        this.mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public NoticeListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_notice_list_item, parent, false);

        // Runs once per created holder, not once per adapter, so a new SessionManager is built and
        // checkLogin is called each time RecyclerView inflates a row.
        session = new SessionManager(mContext);
        session.checkLogin();
        sessUserUID = session.getUserDetails().get("uid");


        return new NoticeListHolder(itemView);
    }

    public void onClick(View view) {

    }

    @Override
    public void onBindViewHolder(final NoticeListHolder holder, final int position) {


        final NoticeItem noticeItem = NoticeItemList.get(position);
        final View mView = holder.mView;
        mUID = noticeItem.getUID();

        // The lengths and the first-space index come from the message before the "@" is stripped,
        // and they set the span bounds below.
        int MessageLength = noticeItem.getMESSAGE().length();
        int DateLength = noticeItem.getDATETIME().length();
        int UserIDPos = noticeItem.getMESSAGE().indexOf(" ");

        if(noticeItem.getTYPE().equals("F")){

            Picasso.with(mContext)
                    .load(noticeItem.getPROFILE_IMG())
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(holder.mProfileIMG);

            // Worked case: a 21-character message whose first space is at index 4, with a
            // 2-character date, gets bold over 0–4 and the smaller grey style over 21–23 of the
            // built string.
            SpannableString ss = new SpannableString(noticeItem.getMESSAGE().replaceFirst("@", "") + " " + noticeItem.getDATETIME());
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, UserIDPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A scale of 0.75 draws the range at three quarters of the view's text size; the same
            // range also takes the fixed ARGB colour on the next span.
            ss.setSpan(new RelativeSizeSpan((float) 0.75), MessageLength, MessageLength + DateLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBDBDBD")), MessageLength, MessageLength + DateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mMessage.setText(ss, TextView.BufferType.SPANNABLE);

            Picasso.with(mContext)
                    .load(noticeItem.getSNAPSHOT())
                    .error(R.drawable.ic_image_holder)
                    .placeholder(R.drawable.ic_image_holder)
                    .into(holder.mVideoSnapshot);

            // IDX "1" hides the separator with INVISIBLE, which keeps its space in the layout;
            // both branches set visibility because a recycled holder may carry the other state.
            if("1".equals(noticeItem.getIDX())){
                holder.mSeparatorLine.setVisibility(View.INVISIBLE);
            } else {
                holder.mSeparatorLine.setVisibility(View.VISIBLE);
            }
            // Shows this block and removes the other, so only one layout takes up space in the
            // row.
            holder.mRelativeLayout.setVisibility(View.VISIBLE);
            holder.mRelativeLayout2.setVisibility(View.GONE);

        } else {

            Picasso.with(mContext)
                    .load(noticeItem.getPROFILE_IMG())
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(holder.mProfileIMG2);

            SpannableString ss = new SpannableString(noticeItem.getMESSAGE().replaceFirst("@", "") + " " + noticeItem.getDATETIME());
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, UserIDPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RelativeSizeSpan((float) 0.75), MessageLength, MessageLength + DateLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBDBDBD")), MessageLength, MessageLength + DateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mMessage2.setText(ss, TextView.BufferType.SPANNABLE);

            if("1".equals(noticeItem.getIDX())){
                holder.mSeparatorLine2.setVisibility(View.INVISIBLE);
            } else {
                holder.mSeparatorLine2.setVisibility(View.VISIBLE);
            }
            holder.mRelativeLayout2.setVisibility(View.VISIBLE);
            holder.mRelativeLayout.setVisibility(View.GONE);

        }

        // Both profile pictures get listeners on every bind, including the one in the hidden
        // block; each opens the profile page for the notice's FUID.
        holder.mProfileIMG.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", noticeItem.getFUID());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        holder.mProfileIMG2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                putIntent.putExtra("UID", noticeItem.getFUID());
                putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(putIntent);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap does nothing for types other than "P" and "F".
                if(noticeItem.getTYPE().equals("P")){
                    Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                    putIntent.putExtra("UID", noticeItem.getFUID());
                    putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(putIntent);

                } else if(noticeItem.getTYPE().equals("F")){
                    Intent putIntent = new Intent(mContext, Vidimap_Feed_Read.class);
                    putIntent.putExtra("CID", noticeItem.getCID());
                    putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(putIntent);
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (NoticeItemList != null) ? NoticeItemList.size() : 0;
    }

    /**
     * Caches the views of both blocks once per inflated row, so binds avoid repeated lookups; the
     * second block has no snapshot lookup.
     */
    public static class NoticeListHolder extends RecyclerView.ViewHolder {

        public final View mView;
        protected ImageView mProfileIMG, mVideoSnapshot, mProfileIMG2, mVideoSnapshot2;
        protected TextView mMessage, mMessage2;
        protected RelativeLayout mRelativeLayout, mRelativeLayout2;
        protected View mSeparatorLine, mSeparatorLine2;
        private TextView titleTextView;

        protected ImageButton mFollowingActive, mFollowingNormal;
        protected TextView mUserID;
        protected TextView mDate;
        protected TextView mUserDate;
        protected TextView mUserIntroduce;
        protected TextView mUserName;
        protected TextView mUserID2;
        protected TextView mDate2;
        protected TextView mUserDate2;
        protected TextView mUserIntroduce2;
        protected TextView mUserName2;

        public NoticeListHolder(View view) {
            super(view);

            mView = view;
            mRelativeLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
            mProfileIMG = (ImageView) view.findViewById(R.id.ProfileIMG);
            mMessage = (TextView) view.findViewById(R.id.Message);
            mSeparatorLine = view.findViewById(R.id.SeparatorLine);
            mVideoSnapshot = (ImageView) view.findViewById(R.id.VideoSnapshot);

            mRelativeLayout2 = (RelativeLayout) view.findViewById(R.id.RelativeLayout2);
            mProfileIMG2 = (ImageView) view.findViewById(R.id.ProfileIMG2);
            mMessage2 = (TextView) view.findViewById(R.id.Message2);
            mSeparatorLine2 = view.findViewById(R.id.SeparatorLine2);
        }
    }


}
