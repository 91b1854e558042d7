/*
 * Serializable holder for one category's name, id, icon and two selection flags, filled by one of
 * two constructors or by setters.
 */
package earth.odi.service.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private String CATEGORY_NAME ;
    private String CATEGORY_ID;
    private String CATEGORY_ICON;
    /**
     * CATEGORY_SELECT and isSelected are separate flags with their own accessors; setting one
     * never changes the other.
     */
    private boolean CATEGORY_SELECT;
    private boolean isSelected;

    public CategoryItem() {
    }

    /**
     * Leaves both selection flags false.
     */
    public CategoryItem(String CATEGORY_NAME, String CATEGORY_ID, String CATEGORY_ICON) {
        this.CATEGORY_NAME = CATEGORY_NAME;
        this.CATEGORY_ID = CATEGORY_ID;
        this.CATEGORY_ICON = CATEGORY_ICON;
    }

    /**
     * Sets isSelected but leaves CATEGORY_ICON null and CATEGORY_SELECT false.
     */
    public CategoryItem(String CATEGORY_NAME, String CATEGORY_ID, boolean isSelected) {
        this.CATEGORY_NAME = CATEGORY_NAME;
        this.CATEGORY_ID = CATEGORY_ID;
        this.isSelected = isSelected;
    }

    public String getCATEGORY_ID() {
        return CATEGORY_ID;
    }

    public void setCATEGORY_ID(String CATEGORY_ID) {
        this.CATEGORY_ID = CATEGORY_ID;
    }

    public String getCATEGORY_NAME() {
        return CATEGORY_NAME;
    }

    public void setCATEGORY_NAME(String CATEGORY_NAME) {
        this.CATEGORY_NAME = CATEGORY_NAME;
    }

    public String getCATEGORY_ICON() {
        return CATEGORY_ICON;
    }

    public void setCATEGORY_ICON(String CATEGORY_ICON) {
        this.CATEGORY_ICON = CATEGORY_ICON;
    }

    public boolean getCATEGORY_SELECT() {
        return CATEGORY_SELECT;
    }

    public void setCATEGORY_SELECT(boolean CATEGORY_SELECT) {
        this.CATEGORY_SELECT = CATEGORY_SELECT;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
