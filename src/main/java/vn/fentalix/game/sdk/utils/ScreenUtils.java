package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

public class ScreenUtils {

    /**
     * Pads the view by horizontalDp on the left and right and verticalDp on the top and bottom.
     */
    public static void vSetPadding(Activity activity, View view, int horizontalDp, int verticalDp) {
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalDp, activity.getResources().getDisplayMetrics());
        int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalDp, activity.getResources().getDisplayMetrics());
        view.setPadding(h, v, h, v);
    }
}
