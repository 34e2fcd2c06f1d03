/*
 * Carries what AllAngleExpandableButton needs to draw one button. The icon URL and padding are
 * fixed when buildIconButton creates it, while the resource icon, badge text and category id are
 * set afterwards. createButtonView prefers a non-zero iconResId over the URL.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;

/**
 * Icon, badge text and padding of one button of an AllAngleExpandableButton.
 */
public class ButtonData {
    private final String iconUrl;
    private final int paddingDp;
    private int iconResId;
    private String text;
    /**
     * AllAngleExpandableButton does not read this value; it is returned only through
     * getCategoryId.
     */
    private int categoryId;

    private ButtonData(String iconUrl, int paddingDp) {
        this.iconUrl = iconUrl;
        this.paddingDp = paddingDp;
    }

    public static ButtonData buildIconButton(Context context, String iconUrl, int paddingDp,
                                             AllAngleExpandableButton parent) {
        return new ButtonData(iconUrl, paddingDp);
    }

    public void setIconResId(Context context, int resId) {
        this.iconResId = resId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getText() {
        return text;
    }

    public int getPaddingDp() {
        return paddingDp;
    }
}
