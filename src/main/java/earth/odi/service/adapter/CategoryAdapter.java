package earth.odi.service.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import earth.odi.service.R;
import earth.odi.service.model.CategoryItem;

import java.util.List;

/**
 * Checklist of categories. The click handler allows at most three selected items at once, and
 * mCheckSize holds the running count it checks against.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
	private static final String TAG = CategoryAdapter.class.getSimpleName();

	private List<CategoryItem> CategoryItemList;
	private Context           mContext;
	/**
	 * Raised or lowered on each click, and set by setCategorySize.
	 */
	private int               mCheckSize = 0;

	public String mCategoryCode = "";
	public String mCategoryName = "";
	private String mIC_Black;
	private String mIC_White;

	public CategoryAdapter(Context context, List<CategoryItem> categoryItems) {
		CategoryItemList = categoryItems;
		mContext = context;
	}

	/**
	 * With this constructor mContext is taken from the list when the first row is made.
	 */
	public CategoryAdapter(List<CategoryItem> categoryItems) {
		CategoryItemList = categoryItems;
	}

	@Override
	public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mContext == null) mContext = parent.getContext();
		View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vidimap_category_item, parent, false);
		return new CategoryHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final CategoryHolder holder, final int position) {
		final CategoryItem item = CategoryItemList.get(position);

		// Two lookups: the category ID names a string resource whose value is the icon base name.
		// If that value is "food", the checkbox button becomes "drawable/food_selector".
		String CategoryPic = mContext.getResources().getString(mContext.getResources().getIdentifier(item.getCATEGORY_ID(), "string", mContext.getResources().getString(R.string.app_package_name)));
		mIC_White = "drawable/" + CategoryPic + "_selector";
		int CategoryPicID = mContext.getResources().getIdentifier(mIC_White, "string", mContext.getResources().getString(R.string.app_package_name));
		holder.mCheckSelected.setButtonDrawable(CategoryPicID);

		holder.mCategoryName.setText(item.getCATEGORY_NAME());
		// The bound item rides on the view so the click handler can reach it.
		holder.mCheckSelected.setTag(CategoryItemList.get(position));

		if (item.isSelected()) { // 선택된 상태
			holder.mCheckSelected.setChecked(true);
		} else {
			holder.mCheckSelected.setChecked(false);
		}

		holder.mCheckSelected.setOnClickListener(new View.OnClickListener() { // 체크박스 클릭 이벤트
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// By the time onClick runs, the CheckBox has already toggled, so isChecked() is
				// the new state.
				if (cb.isChecked()) {
					mCheckSize++; // 선택된 아이템 개수를 하나 올려줌.
				} else {
					mCheckSize--;
				}
				CategoryItem category = (CategoryItem) cb.getTag();
				Log.d(TAG, "Check Size : " + mCheckSize);

				// The count is updated before this check. A third selection makes 3 and passes. A
				// fourth makes 4, so it is undone here, the box is unchecked and a toast is shown.
				if (mCheckSize < 4) {
					category.setSelected(cb.isChecked());
					CategoryItemList.get(position).setSelected(cb.isChecked()); // 아이템에 선택 상태 저장.
					Log.d(TAG, "CheckSize : " + mCheckSize);

					if (!item.isSelected()) {
						item.setSelected(false);
						Log.d(TAG, "CheckCategory UnSelected ");
					} else {
						item.setSelected(true);
					}
				} else { // 3개 초과 선택되면 에러 토스트 메시지 처리
					mCheckSize--; // 다시 3개로 갯수 처리해줌.
					holder.mCheckSelected.setChecked(false); // 체크를 풀어줌.
					CategoryItemList.get(position).setSelected(false); // 아이템도 체크 해제

					Toast toast = Toast.makeText(v.getContext(), mContext.getResources().getString(R.string.vidimap_category_selected), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return (null != CategoryItemList ? CategoryItemList.size() : 0);
	}

	/**
	 * Callers set this to the number of items whose isSelected() is already true.
	 */
	public void setCategorySize(int size) {
		mCheckSize = size;
	}

	/**
	 * Returns the adapter's own list, so selection flags set by clicks are visible to the caller.
	 */
	public List<CategoryItem> getCategoryList() {
		return CategoryItemList;
	}

	public static class CategoryHolder extends RecyclerView.ViewHolder {
		public    final View     mView;
		protected TextView       mCategoryName;
		protected CheckBox       mCheckSelected;
		protected ImageView mCategoryIcon;

		public CategoryHolder(View view) {
			super(view);
			mView = view;
			mCategoryName = (TextView) view.findViewById(R.id.CategoryName);
			mCheckSelected = (CheckBox) view.findViewById(R.id.CategoryIcon);
		}
	}
}
