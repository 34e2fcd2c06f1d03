/*
 * Shows a transparent, non-cancelable dialog that holds an expandable radial button, with one
 * satellite per dashboard item; the button expands on its own 500 ms after the dialog is built.
 * Choosing a satellite that opens content hides the floating button and opens DialogDashboardNew
 * at that item. Collapsing always dismisses this dialog, and unless an item was chosen it shows
 * the floating button again and logs "close_db". The dialog and the floating button are static, so
 * each new instance replaces them.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.AllAngleExpandableButton;
import vn.fentalix.game.sdk.satilitemenu.ButtonData;
import vn.fentalix.game.sdk.satilitemenu.ButtonEventListener;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

public class DialogDashboardTranparentTheme {
    /**
     * The listeners built in initDialog read this field only when they fire, which is after the
     * constructor has set it.
     */
    private static DashboardButton mDashboardButton;
    private Activity mActivity;
    private static Dialog mDialog;
    /**
     * Set once an opening item is picked, so onCollapse skips restoring the button and logging the
     * close.
     */
    Boolean isSelected = false;
    DashBoardBaseOptionAdapter optionAdapter;
    List<DashBoardItem> listItem;


    /**
     * Index 0 holds the centre button and the items follow in reverse order; clicks map back
     * through each entry's category id.
     */
    final List<ButtonData> buttonDatas = new ArrayList<>();

    public void show() {
        if (mDialog != null) {
            mDialog.show();

        }
    }

    public void hide() {
        if (mDialog != null) {
            mDialog.hide();
        }
    }


    public boolean isDestroyed;

    public DialogDashboardTranparentTheme(Activity activity, DashboardButton dashboardButton, List<DashBoardItem> listMenuItems) {
        this.mActivity = activity;
        listItem = listMenuItems;
        MobiSdkInter.debugLog("open_db", "");
        MobiSdkInter.sendLog("open_db", "");
        MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",
                "open_db", "");
        MobiSdkApplication.getInstance().trackScreenView("dashboard");
        // initDialog runs before mDashboardButton is assigned; nothing in it reads the button
        // until a listener fires.
        initDialog();
        mDashboardButton = dashboardButton;
        mDashboardButton.setCheckShowDashBoard(false);

    }

    public void initDialog() {
        if (Utils.isFullScreen(mActivity)) {
            mDialog = new Dialog(mActivity,
                    android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        } else {
            mDialog = new Dialog(mActivity,
                    android.R.style.Theme_Light_NoTitleBar);

        }
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.dialog_dashboard_tranparent_theme);
        // The back key doesn't close the dialog, so it closes only through a tap on rlTheme or a
        // collapse of the button.
        mDialog.setCancelable(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal clears the floating button's pending-click flag, whatever path
                // closed the dialog.
                DashboardButton.isPendingClick=false;
            }
        });
        RelativeLayout rlInner = mDialog.findViewById(R.id.rlTheme);
        rlInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDashboardButton.setCheckShowDashBoard(true);
                mDashboardButton.show();
                mDialog.dismiss();

                MobiSdkInter.debugLog("close_db", "");
                MobiSdkInter.sendLog("close_db", "");
                MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",
                        "close_db", "");
            }
        });

        final AllAngleExpandableButton buttonMain = mDialog.findViewById(R.id.button_expandable);

        ButtonData buttonData = ButtonData.buildIconButton(mActivity, "", 0, buttonMain);
        buttonData.setIconResId(mActivity, R.drawable.ic_dashboard);
        buttonDatas.add(buttonData);



        // Later checks override earlier ones: 1–2 items span 120–180, 3–6 span 0–180, 7–8 span
        // -30–210 and 9 or more span the full 0–360.
        if(listItem.size()>=7)
        {
            buttonMain.setStartAngle(-30);
            buttonMain.setEndAngle(210);

        }
        else {
            buttonMain.setStartAngle(0);
            buttonMain.setEndAngle(180);
        }

        if(listItem.size()<=2)
        {
            buttonMain.setStartAngle(120);
            buttonMain.setEndAngle(180);
        }
        if(listItem.size()>=9)
        {
            buttonMain.setStartAngle(0);
            buttonMain.setEndAngle(360);
        }


        // Example with 3 items: buttonDatas entries 1, 2 and 3 hold items 2, 1 and 0, and each
        // stores its item index as its category id.
        for (int i = listItem.size()-1; i >=0; i--) {
            ButtonData itemButtonData = ButtonData.buildIconButton(mActivity, listItem.get(i).getIcon(), 10, buttonMain);
            // The notify value is turned into text to label the satellite.
            itemButtonData.setText(listItem.get(i).getNotify() + "");
            buttonDatas.add(itemButtonData);
            itemButtonData.setCategoryId(i);
        }
        buttonMain.setButtonDatas(buttonDatas);
        // Set Button Click Event.
        buttonMain.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {
                // Index 0 is the centre button and is ignored.
                if (index > 0) {
                    int pos = buttonDatas.get(index).getCategoryId();

                    if (listItem.get(pos).getType().equalsIgnoreCase("Invite")) {
                        return;

                    } else if (listItem.get(pos).getType().equalsIgnoreCase("Share")) {
                        return;

                    } else if (listItem.get(pos).getType().equalsIgnoreCase("photo")) {
                        return;

                    } else if (listItem.get(pos).getType().equalsIgnoreCase("live_stream")) {
                        return;

                    } else {
                        // Only an item that opens the dashboard hides the floating button and
                        // stops onCollapse from showing it again or logging "close_db"; Invite,
                        // Share, photo and live_stream leave both to the collapse.
                        isSelected = true;
                        mDashboardButton.hide();
                        DialogDashboardNew dialogDashboard = new DialogDashboardNew(mActivity, mDashboardButton, listItem, pos);
                        dialogDashboard.show();
                    }
                }
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onCollapse() {
                // The dialog is dismissed on every collapse, including the collapse after a chosen
                // item.
                mDialog.dismiss();
                if (!isSelected) {
                    mDashboardButton.setCheckShowDashBoard(true);
                    mDashboardButton.show();
                    MobiSdkInter.debugLog("close_db", "");
                    MobiSdkInter.sendLog("close_db", "");
                    MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",
                            "close_db", "");


                }
            }


        });

        // Open Menu.
        final Handler handler = new Handler();
        // Expansion is posted on the constructing thread's queue, so it runs after the constructor
        // returns and the caller can show the dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonMain.expand();
            }
        }, 500);
        ImageLoaderUtil.initImageLoader(mActivity);
    }
}
