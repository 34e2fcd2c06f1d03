/*
 * Adds a floating button to the activity's content, hidden until show is called, and opens the
 * dashboard from it. A tap hides the button. It then opens the dashboard dialog from the cached
 * MobiSdkInter.lastResultNew, or, with nothing cached, fetches on a background thread and opens
 * when the result arrives. updateNotify runs the same fetch only to refresh the badge.
 */
package vn.fentalix.game.sdk.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboardTranparentTheme;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * The floating dashboard button over the game, with a badge of the items' notify total. A tap,
 * when allowed and none is pending, opens the dashboard's radial menu.
 */
public class DashboardButton extends FrameLayout {
    /**
     * Static, so a pending tap on one instance blocks taps on every instance until the flag is
     * cleared.
     */
    public static boolean isPendingClick = false;
    private Activity mActivity;
    private boolean checkShowDashBoard = true;
    private TextView tvNotify;

    public DashboardButton(Activity activity) {
        super(activity);
        mActivity = activity;
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, activity.getResources().getDisplayMetrics());
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.ic_dashboard);
        addView(icon, new LayoutParams(size, size));
        tvNotify = new TextView(activity);
        tvNotify.setTextColor(Color.WHITE);
        tvNotify.setBackgroundColor(Color.RED);
        tvNotify.setVisibility(GONE);
        addView(tvNotify, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkShowDashBoard || isPendingClick) {
                    return;
                }
                isPendingClick = true;
                // Hidden at once so it cannot be tapped again; openDashboard shows it again when
                // there is nothing to open.
                hide();
                if (MobiSdkInter.lastResultNew != null) {
                    openDashboard();
                } else {
                    fetch(mActivity, true);
                }
            }
        });
        setVisibility(GONE);
        activity.addContentView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setCheckShowDashBoard(boolean checkShowDashBoard) {
        this.checkShowDashBoard = checkShowDashBoard;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void updateNotify(Activity activity) {
        fetch(activity, false);
    }

    /**
     * Fetches the dashboard items off the UI thread, keeps the last two results, shows the notify
     * total and tells open dashboards to redraw; opens the menu when a tap waits for it.
     */
    private void fetch(final Activity activity, final boolean open) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread, and everything that touches views or
                // the shared results is posted back with runOnUiThread.
                final JSONObject result = API2.post(activity, API2.dashboard + API2.createDefaultParamsForDashBoard(activity),
                        "app_id=" + Utils.getAppId(activity));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch keeps the cached results and badge but still opens when
                        // asked. A tap with no cache then ends in the empty-items path with a
                        // server error toast.
                        if (result != null) {
                            // The previous newest result moves to lastResultOld first, so the two
                            // most recent successful results are kept.
                            MobiSdkInter.lastResultOld = MobiSdkInter.lastResultNew;
                            MobiSdkInter.lastResultNew = result;
                            // Sums notify over top-level items only, not sub tabs. For example,
                            // values 2, 0 and 3 give a badge of 5, and a total of 0 hides the
                            // badge.
                            int total = 0;
                            for (DashBoardItem item : items()) {
                                total += item.getNotify();
                            }
                            tvNotify.setText(String.valueOf(total));
                            tvNotify.setVisibility(total > 0 ? VISIBLE : GONE);
                            // Sent after lastResultNew is set, so a receiver that reads it sees
                            // the new data.
                            activity.sendBroadcast(new Intent("com.update.notify"));
                        }
                        if (open) {
                            openDashboard();
                        }
                    }
                });
            }
        }).start();
    }

    private List<DashBoardItem> items() {
        // Parsed fresh from the cached JSON on each call, and empty when there is no cache or no
        // "data" array.
        return DashBoardItem.parseList(MobiSdkInter.lastResultNew == null ? null : MobiSdkInter.lastResultNew.optJSONArray("data"));
    }

    private void openDashboard() {
        List<DashBoardItem> items = items();
        // Clears the pending flag and shows the button again, so another tap can retry after the
        // error toast.
        if (items.isEmpty()) {
            isPendingClick = false;
            show();
            ToastUtils.vToastErrorServer(mActivity);
            return;
        }
        new DialogDashboardTranparentTheme(mActivity, this, items).show();
    }
}
