/*
 * An immutable pair of an icon resource id and a title for one bottom-sheet row, read by
 * ItemAdapter.
 */
package earth.odi.service.util.bottom_sheet;

public class Item {
    private final int mDrawableRes;
    private final String mTitle;

    public Item(int drawableRes, String title) {
        mDrawableRes = drawableRes;
        mTitle = title;
    }

    public int getDrawableResource() {
        return mDrawableRes;
    }

    public String getTitle() {
        return mTitle;
    }
}
