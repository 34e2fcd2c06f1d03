/*
 * Builds a full-window dashboard dialog with one page per menu item in a pager that can't be
 * swiped, a side menu list for switching pages, and a two-choice header for items that have
 * sub-tabs. The constructor runs initDialog, innitData, initHeader and initEvent in that order:
 * views must be found before adapters are set, and initHeader reads listUIContent, which innitData
 * fills. The dialog, the floating button and the loading overlay are static, so the static loading
 * helpers and isShowDashBoard act on the instance built most recently. Page callbacks through
 * interactOptionContent turn the menu icon into a back button via isNewUrl. Dismissing unregisters
 * receivers, clears MobiSdkInter's last results, brings back the floating button and logs
 * "close_db".
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.adapter.TabPagerAdapter;
import vn.fentalix.game.sdk.interact.InteractDashboardOption;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;
import vn.fentalix.game.sdk.views.NonSwipeableViewPager;
import vn.fentalix.game.sdk.views.UIDashboardItem;

public class DialogDashboardNew {
    /**
     * Static and overwritten by each constructor; the dismiss listener restores and shows
     * whichever button was stored last.
     */
    private static DashboardButton mDashboardButton;

    private Activity mActivity;
    /**
     * Static so isShowDashBoard can answer without an instance; each initDialog call replaces it.
     */
    private static Dialog mDialog;

    LinearLayout lnMenuContainer;
    NonSwipeableViewPager pagerDashboardHome;
    ListView lvMenu;
    ImageView imgClose, imAvatar, imgMenu;
    TextView tvTitle, tvUserName, tvSohaId, tvSelection1, tvSelection2;
    DashBoardBaseOptionAdapter optionAdapter;
    int selectedItem;
    DashBoardItem currentItem;

    /**
     * True while lnMenuContainer is visible; the imgMenu toggle, the overlay tap and menu item
     * clicks keep the two in step.
     */
    Boolean isShowMenu = false;
    /**
     * Set by onLoadNewUrl and cleared by onBackHome; while true, imgMenu calls loadPrevious on the
     * current page instead of toggling the menu.
     */
    Boolean isNewUrl = false;
    Boolean isSubUrl = false;
    LinearLayout lnTabSelect;
    /**
     * Parallel to listItem: entry i is the page for listItem entry i, so selectedItem indexes both
     * lists and the pager.
     */
    List<UIDashboardItem> listUIContent = new ArrayList<>();

    List<DashBoardItem> listItem;

    private TabPagerAdapter tabPagerAdapter;
    static RelativeLayout rlLoadingContainer;
    /**
     * Null until the first dialog is built, and until then showLoading and hideLoading do nothing.
     */
    static RelativeLayout rlShowLoading;
    public static Boolean isLoading = false;
    /**
     * Set true in the constructor and false in the dismiss listener.
     */
    public static Boolean isShowing = false;

    /**
     * Returns false when no dialog has been built yet; otherwise returns the live showing state of
     * the latest dialog.
     */
    public static Boolean isShowDashBoard() {

        if (mDialog != null) {
                return mDialog.isShowing();
        } else {
            return false;
        }

    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }


    public boolean isDestroyed;

    /**
     * position must be a valid index into listMenuItems, or get throws before any view exists.
     */
    public DialogDashboardNew(Activity activity, DashboardButton dashboardButton, List<DashBoardItem> listMenuItems, int position) {
        this.mActivity = activity;
        ImageLoaderUtil.initImageLoader(mActivity);
        this.selectedItem = position;
        currentItem = listMenuItems.get(position);
        mDashboardButton = dashboardButton;
        mDashboardButton.setCheckShowDashBoard(false);
        this.listItem = listMenuItems;
        isShowing = true;
        // Field initializers run before the constructor body, so mBroadcastReceiver and
        // mIntentFilter are already set here; the receiver stays registered until the dialog is
        // dismissed.
        this.mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        initDialog();
        innitData();
        initHeader();
        initEvent();

    }


    public static void hideLoading() {
        if (rlShowLoading != null) {
            Log.e("Check Loading", "___hideloading");
            rlShowLoading.setVisibility(View.GONE);

        }
    }

    public static void showLoading() {
        if (rlShowLoading != null) {
            Log.e("Check Loading", "___Showlaoding");
            rlShowLoading.setVisibility(View.VISIBLE);
        }
    }

    public void initDialog() {
        // The dialog copies the host's full-screen state so opening it doesn't show or hide the
        // status bar.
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

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.dialog_dashboard_new);

        lnMenuContainer = mDialog.findViewById(R.id.lnMenuContainer);
        pagerDashboardHome = mDialog.findViewById(R.id.pagerDashboardHome);
        lvMenu = mDialog.findViewById(R.id.lvMenu);
        imgClose = mDialog.findViewById(R.id.imgClose);
        imgMenu = mDialog.findViewById(R.id.imgMenu);
        imAvatar = mDialog.findViewById(R.id.imAvatar);
        tvTitle = mDialog.findViewById(R.id.tvTitle);
        tvUserName = mDialog.findViewById(R.id.tvUserName);
        tvSohaId = mDialog.findViewById(R.id.tvSohaId);
        tvSelection1 = mDialog.findViewById(R.id.tvSelection1);
        tvSelection2 = mDialog.findViewById(R.id.tvSelection2);
        lnTabSelect = mDialog.findViewById(R.id.lnTabSelect);
        rlShowLoading = mDialog.findViewById(R.id.rlShowLoading);

        // The avatar loads only when the stored value is non-null and not blank; otherwise
        // imAvatar keeps its layout image.
        if (Utils.getUserAvatar(mActivity) != null && Utils.getUserAvatar(mActivity).trim().length() > 0) {
            Picasso.with(mActivity).load(Utils.getUserAvatar(mActivity)).into(imAvatar);
        }

        tvUserName.setText(Utils.getUserName(mActivity));
        tvSohaId.setText("Acme Id : " + Utils.getUserId(mActivity));

        // Tapping the menu overlay itself closes the menu.
        lnMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowMenu = false;
                lnMenuContainer.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Tab 0 means a single page, so the title shows and the tab selector hides. Otherwise the item
     * needs at least two sub-tabs (entries 0 and 1), the title is cleared, the first choice is
     * highlighted and the page is reset to tab 0.
     */
    void initHeader() {
        if (currentItem.getTab() == 0) {
            tvTitle.setText(currentItem.getTitle());
            lnTabSelect.setVisibility(View.GONE);
        } else {
            tvTitle.setText("");
            lnTabSelect.setVisibility(View.VISIBLE);
            tvSelection1.setText(currentItem.getListSubTab().get(0).getTitle());
            tvSelection2.setText(currentItem.getListSubTab().get(1).getTitle());
            tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
            tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
            listUIContent.get(selectedItem).setCurrentTab(0);

        }
    }


    /**
     * Each item gets one UIDashboardItem, added to listUIContent and the pager adapter in the same
     * order, so pager page i matches menu row i.
     */
    void innitData() {
        optionAdapter = new DashBoardBaseOptionAdapter(mActivity, listItem);
        lvMenu.setAdapter(optionAdapter);
        tabPagerAdapter=new TabPagerAdapter(mActivity);


        for (int i = 0; i < listItem.size(); i++) {
            UIDashboardItem uiDashboardItem = new UIDashboardItem(mActivity, listItem.get(i), interactOptionContent);
            listUIContent.add(uiDashboardItem);
            tabPagerAdapter.add(uiDashboardItem);

        }

        pagerDashboardHome.setAdapter(tabPagerAdapter);
        pagerDashboardHome.setCurrentItem(selectedItem);
        optionAdapter.setCurrentSelected(selectedItem);
        // Only the starting page loads data here; other pages load when picked from the menu.
        listUIContent.get(selectedItem).loadMainData();


    }

    void initEvent() {
        // Each choice recolors both labels, loads that tab's data and records the tab on the
        // current page.
        tvSelection1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
                tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
                listUIContent.get(selectedItem).loadMainData();
                listUIContent.get(selectedItem).setCurrentTab(0);
            }
        });

        tvSelection2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greenText));
                tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greyText));

                listUIContent.get(selectedItem).loadSecondTabData();
                listUIContent.get(selectedItem).setCurrentTab(1);
            }
        });
        // Invite and Share rows close the menu and return, leaving selectedItem, currentItem, the
        // pager, title and highlight unchanged.
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lnMenuContainer.setVisibility(View.GONE);
                isShowMenu = false;

                if(listItem.get(position).getType().equalsIgnoreCase("Invite"))
                {
                    return;
                }
                if(listItem.get(position).getType().equalsIgnoreCase("Share"))
                {
                    return;
                }
                // Example: picking row 3 moves the pager to page 3 and highlights row 3. If item 3
                // has sub-tabs, initHeader resets its tab to 0, so main data loads even if it was
                // left on tab 1. If it has none, its stored tab is kept and decides which load
                // runs.
                selectedItem = position;
                currentItem=listItem.get(position);

                // For items with sub-tabs, initHeader then clears this title again.
                tvTitle.setText(currentItem.getTitle());

                pagerDashboardHome.setCurrentItem(selectedItem);
                optionAdapter.setCurrentSelected(selectedItem);
                optionAdapter.notifyDataSetChanged();
                initHeader();
                if (listUIContent.get(selectedItem).getCurrentTab() == 0) {
                    listUIContent.get(selectedItem).loadMainData();
                } else {
                    listUIContent.get(selectedItem).loadSecondTabData();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the listener set below, which does all the cleanup.
                mDialog.dismiss();
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a new URL is open, the same icon works as back inside the page rather than
                // as the menu toggle.
                if (isNewUrl) {
                    listUIContent.get(selectedItem).loadPrevious();
                } else {
                    if (isShowMenu) {
                        lnMenuContainer.setVisibility(View.GONE);
                        isShowMenu = false;
                    } else {
                        lnMenuContainer.setVisibility(View.VISIBLE);
                        isShowMenu = true;
                    }
                }
            }
        });
        // Runs on every dismissal, whether from imgClose or otherwise.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
                // Nothing shows this dialog again, so its receivers and its pages' go with it.
                mActivity.unregisterReceiver(mBroadcastReceiver);
                for (UIDashboardItem item : listUIContent) {
                    item.unregisterReceivers();
                }
                // Both last results in MobiSdkInter are cleared whenever the dashboard closes.
                MobiSdkInter.lastResultNew=null;
                MobiSdkInter.lastResultOld =null;
                mDashboardButton.setCheckShowDashBoard(true);
                mDashboardButton.show();
                MobiSdkInter.setCurrentDashBoard(mDashboardButton);
                MobiSdkInter.debugLog("close_db", "");
                MobiSdkInter.sendLog("close_db","");
                MobiSdkApplication.getInstance().trackEvent(mActivity,"sdk",
                        "close_db", "");
            }
        });
    }

    /**
     * Only broadcasts with the action "com.update.notify" reach the receiver below.
     */
    private IntentFilter mIntentFilter = new IntentFilter("com.update.notify");

    /**
     * Any matching broadcast redraws the menu rows; the intent's contents are not read.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            optionAdapter.notifyDataSetChanged();
        }

    };

    /**
     * Every page gets this object, but the callbacks always act on the header and on the page at
     * selectedItem.
     */
    InteractDashboardOption interactOptionContent = new InteractDashboardOption() {

        @Override
        public void onLoadSubUrl() {
        }

        @Override
        public void onLoadNewUrl() {
            // Shows the back icon, refreshes the floating button's notify state and recolors the
            // tab labels to match the current page's tab.
            imgMenu.setImageResource(R.drawable.back_dashboard);
            mDashboardButton.updateNotify(mActivity);
            if (listUIContent.get(selectedItem).getCurrentTab() == 0) {
                tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greenText));
                tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greyText));
            } else {
                tvSelection2.setTextColor(mActivity.getResources().getColor(R.color.greenText));
                tvSelection1.setTextColor(mActivity.getResources().getColor(R.color.greyText));
            }
            isNewUrl = true;


        }

        @Override
        public void onBackHome() {
            // Restores the menu icon so imgMenu toggles the side menu again.
            imgMenu.setImageResource(R.drawable.menu);
            isNewUrl = false;
        }

        @Override
        public void onBackPress() {

        }
    };
}
