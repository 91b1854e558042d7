/*
 * A RecyclerView adapter over a list of Items. Each row is inflated from vidimap_bottomsheet_item,
 * given its item's icon and title, and set to report that item to the listener when tapped. The
 * list is kept by reference, so changes to it show only after the adapter is notified.
 */
package earth.odi.service.util.bottom_sheet;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import earth.odi.service.R;

/** Bottom-sheet rows of icon and title; a tap tells the listener. */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private final List<Item> mItems;
    private final ItemListener mListener;

    public ItemAdapter(List<Item> items, ItemListener listener) {
        mItems = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vidimap_bottomsheet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listener captures this position's item.
        final Item item = mItems.get(position);
        holder.mImage.setImageResource(item.getDrawableResource());
        holder.mTitle.setText(item.getTitle());
        // A new listener is set on every bind, replacing the one from the row's earlier item, so a
        // recycled row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface ItemListener {
        void onItemClick(Item item);
    }

    /**
     * Looks the two views up once per inflated row, so binding does no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.BottomSheetItemImage);
            mTitle = (TextView) itemView.findViewById(R.id.BottomSheetItemTitle);
        }
    }
}
