/*
 * Shows a list of round buttons as a radial menu. setButtonDatas builds one view per ButtonData
 * and stacks index 0, the main button, above the hidden items, all centred in this frame. A tap on
 * the collapsed main button calls expand, which moves the items out by translation onto an arc
 * from startAngle to endAngle. Any later tap reports its index to the listener and collapses the
 * items back. The expanded flag is the state that the click handler and the layout methods share.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main button that spreads its other buttons on a circular arc around itself.
 */
public class AllAngleExpandableButton extends FrameLayout {
    private static final int BUTTON_SIZE_DP = 48;
    private static final int RADIUS_DP = 100;

    private final List<ButtonData> buttonDatas = new ArrayList<>();
    private final List<View> buttonViews = new ArrayList<>();
    private ButtonEventListener buttonEventListener;
    /**
     * Angles are in degrees, counted anticlockwise from the right, because expand negates the sine
     * for the screen's downward y axis. The default 0 to 180 spreads the items over the upper
     * half.
     */
    private int startAngle = 0;
    private int endAngle = 180;
    private boolean expanded = false;

    public AllAngleExpandableButton(Context context) {
        this(context, null);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without these, items translated up to 100dp away would be cut off at this frame's edges.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.buttonEventListener = listener;
    }

    /**
     * Replaces any earlier buttons and resets to collapsed, and a null list leaves the frame
     * empty. The index each view reports on a click is its position in datas.
     */
    public void setButtonDatas(List<ButtonData> datas) {
        removeAllViews();
        buttonDatas.clear();
        buttonViews.clear();
        expanded = false;
        if (datas == null) {
            return;
        }
        buttonDatas.addAll(datas);
        for (int i = 0; i < buttonDatas.size(); i++) {
            buttonViews.add(createButtonView(buttonDatas.get(i), i));
        }
        // Items are added first so the main button is drawn above them.
        for (int i = 1; i < buttonViews.size(); i++) {
            View item = buttonViews.get(i);
            item.setVisibility(View.INVISIBLE);
            addView(item);
        }
        if (!buttonViews.isEmpty()) {
            addView(buttonViews.get(0));
        }
    }

    /**
     * With a full circle, the items split 360 degrees evenly so the first and last do not overlap.
     * Otherwise the first and last items sit at the two ends of the sweep. For example, 3 items
     * over 0 to 180 get 0, 90 and 180 degrees, which gives translations of (100,0), (0,-100) and
     * (-100,0) dp. A single item goes to the middle, which also avoids dividing by count - 1 = 0.
     */
    public void expand() {
        int count = buttonViews.size() - 1;
        float radius = dpToPx(RADIUS_DP);
        float sweep = endAngle - startAngle;
        for (int k = 0; k < count; k++) {
            double angle;
            if (sweep >= 360) {
                angle = startAngle + k * 360f / count;
            } else if (count == 1) {
                angle = startAngle + sweep / 2f;
            } else {
                angle = startAngle + k * sweep / (count - 1);
            }
            double radians = Math.toRadians(angle);
            View item = buttonViews.get(k + 1);
            item.setTranslationX((float) (radius * Math.cos(radians)));
            item.setTranslationY((float) (-radius * Math.sin(radians)));
            item.setVisibility(View.VISIBLE);
        }
        expanded = true;
        if (buttonEventListener != null) {
            buttonEventListener.onExpand();
        }
    }

    /**
     * Moves each item back to the centre and hides it, so an invisible item takes no taps. The
     * next expand then starts from the centre.
     */
    private void collapse() {
        for (int i = 1; i < buttonViews.size(); i++) {
            View item = buttonViews.get(i);
            item.setVisibility(View.INVISIBLE);
            item.setTranslationX(0);
            item.setTranslationY(0);
        }
        expanded = false;
        if (buttonEventListener != null) {
            buttonEventListener.onCollapse();
        }
    }

    /**
     * A tap on the collapsed main button only expands. A tap on the expanded main button, or on
     * any item, goes to the listener first and then collapses the menu.
     */
    private void onButtonClick(int index) {
        if (index == 0 && !expanded) {
            expand();
            return;
        }
        if (buttonEventListener != null) {
            buttonEventListener.onButtonClicked(index);
        }
        collapse();
    }

    private View createButtonView(ButtonData data, final int index) {
        int size = dpToPx(BUTTON_SIZE_DP);
        FrameLayout container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));

        ImageView icon = new ImageView(getContext());
        int padding = dpToPx(data.getPaddingDp());
        icon.setPadding(padding, padding, padding, padding);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A non-zero resource id wins over the URL, and with neither set the icon stays empty.
        if (data.getIconResId() != 0) {
            icon.setImageResource(data.getIconResId());
        } else if (!TextUtils.isEmpty(data.getIconUrl())) {
            ImageLoaderUtil.displayImage(data.getIconUrl(), icon, null);
        }
        container.addView(icon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String text = data.getText();
        // The badge appears only for non-empty text other than "0", so a zero count shows no
        // badge.
        if (!TextUtils.isEmpty(text) && !"0".equals(text)) {
            TextView badge = new TextView(getContext());
            badge.setText(text);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            int badgePadding = dpToPx(3);
            badge.setPadding(badgePadding, 0, badgePadding, 0);
            badge.setMinWidth(dpToPx(16));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(dpToPx(8));
            badge.setBackground(background);
            container.addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(16), Gravity.TOP | Gravity.END));
        }

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(index);
            }
        });
        return container;
    }

    /**
     * Rounds rather than truncating: at density 1.5, 48dp gives exactly 72px and 3dp gives 4.5,
     * which rounds to 5.
     */
    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
