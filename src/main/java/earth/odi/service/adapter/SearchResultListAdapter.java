/*
 * Lists mixed search results, with each row's content chosen by its type code. "P" rows show a
 * profile picture and user ID, "T" rows a key icon with "#" and the tag, and "L" rows a pin icon
 * with "!" and the location; the last two also show "result " and a count. A tap opens the
 * matching screen: the profile page by UID, the tag result feed by TAG, or the map at the item's
 * Lat and Lon. onCreateViewHolder inflates a row and caches its views, onBindViewHolder fills them
 * for each position, and getItemCount bounds the positions and treats a null list as empty.
 */
package earth.odi.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Map;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.Vidimap_Search_Result_Feed;
import earth.odi.service.model.SearchItem;

import java.util.List;

public class SearchResultListAdapter
        extends RecyclerView.Adapter<SearchResultListAdapter.SearchResultListHolder>
{
    private static final String TAG = SearchResultListAdapter.class.getSimpleName();
    private Context mContext;
    private List<SearchItem> SearchResultList;

    // Constructor
    public SearchResultListAdapter(Context context, List<SearchItem> SearchResultList){
        this.SearchResultList = SearchResultList;
        this.mContext = context;
    }

    @Override
    public SearchResultListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_search_result_item, parent, false);
        return new SearchResultListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SearchResultListHolder holder, final int position) {


        final SearchItem searchItem = SearchResultList.get(position);

        // Each branch sets the visibility of both the profile picture and the type icon, because a
        // recycled row may come from another type; a type other than the three leaves every view
        // as its last bind set it.
        if(searchItem.getTYPE().equals("P")){

            Picasso.with(mContext)
                    .load(searchItem.getPROFILE_IMG())
                    .error(R.drawable.profile_default)
                    .placeholder(R.drawable.profile_default)
                    .into(holder.mProfileIMG);

            holder.mProfileIMG.setVisibility(View.VISIBLE);
            holder.mType.setVisibility(View.GONE);
            holder.mQueryString.setText(searchItem.getUSER_ID());
            // Cleared so that a "P" row does not show a count left over from a tag or location
            // row.
            holder.mComment.setText("");

        } else if(searchItem.getTYPE().equals("T")){

            // Picasso loads a drawable resource here, with the same image for loading and error,
            // so the icon is fixed for each type.
            Picasso.with(mContext)
                    .load(R.drawable.btn_search_result_key_active)
                    .error(R.drawable.btn_search_result_key_active)
                    .placeholder(R.drawable.btn_search_result_key_active)
                    .into(holder.mType);

            // A tag "food" with count 3 shows "#food" and "result 3".
            holder.mQueryString.setText("#" + searchItem.getTAG());
            holder.mComment.setText("result " + searchItem.getCNT());
            holder.mType.setVisibility(View.VISIBLE);
            holder.mProfileIMG.setVisibility(View.GONE);

        } else if(searchItem.getTYPE().equals("L")){

            Picasso.with(mContext)
                    .load(R.drawable.btn_search_result_pin_active)
                    .error(R.drawable.btn_search_result_pin_active)
                    .placeholder(R.drawable.btn_search_result_pin_active)
                    .into(holder.mType);

            // A location "Paris" with count 12 shows "!Paris" and "result 12".
            holder.mQueryString.setText("!" + searchItem.getLOCATION());
            holder.mComment.setText("result " + searchItem.getCNT());
            holder.mType.setVisibility(View.VISIBLE);
            holder.mProfileIMG.setVisibility(View.GONE);
        }

        // The type is tested again on tap, and a type outside "P", "T" and "L" starts nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(searchItem.getTYPE().equals("P")) {
                    Intent putIntent = new Intent(mContext, Vidimap_MypageMain.class);
                    putIntent.putExtra("UID", searchItem.getUID());
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context that is not an
                    // Activity.
                    putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(putIntent);
                } else if(searchItem.getTYPE().equals("T")) {
                    Intent putIntent = new Intent(mContext, Vidimap_Search_Result_Feed.class);
                    putIntent.putExtra("TAG", searchItem.getTAG());
                    putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(putIntent);
                } else if(searchItem.getTYPE().equals("L")){
                    Intent putIntent = new Intent(mContext, Vidimap_Map.class);
                    putIntent.putExtra("Lat", searchItem.getLAT());
                    putIntent.putExtra("Lon", searchItem.getLON());
                    putIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(putIntent);
                }

            }
        });



    }

    @Override
    public int getItemCount() {
        return (SearchResultList != null) ? SearchResultList.size() : 0;
    }

    /**
     * Finds the four views that each bind uses, once per inflated row.
     */
    public static class SearchResultListHolder extends RecyclerView.ViewHolder {

        public final View mView;
        protected ImageView mProfileIMG;

        protected ImageView mType;
        protected View mSeparatorLine;
        private TextView titleTextView;

        protected ImageButton mFollowingActive, mFollowingNormal;
        protected TextView mUserID;
        protected TextView mQueryString;
        protected TextView mComment;

        public SearchResultListHolder(View view) {
                super(view);

                mView = view;
                mProfileIMG = (ImageView) view.findViewById(R.id.ProfileIMG);
                mType = (ImageView) view.findViewById(R.id.Type);
                mQueryString = (TextView) view.findViewById(R.id.QueryString);
                mComment = (TextView) view.findViewById(R.id.Comment);
        }
    }

}
