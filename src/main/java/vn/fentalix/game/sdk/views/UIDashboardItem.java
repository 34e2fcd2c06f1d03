/*
 * Shows one dashboard item in two stacked WebViews, a main tab and a sub tab, with only one
 * visible at a time. loadMainData and loadSecondTabData each start their page load only once and
 * share the isLoading flag, so a tab does not start loading while the other is still loading. Each
 * tab's onPageFinished clears that flag, hides the loading dialog and marks the tab loaded. After
 * a switch or a finished page, the view tells interactOption whether the visible WebView has back
 * history (onLoadNewUrl) or not (onBackHome). The constructor registers two broadcast receivers on
 * the activity, and unregisterReceivers must be called to release them.
 */
package vn.fentalix.game.sdk.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboardNew;
import vn.fentalix.game.sdk.interact.InteractDashboardOption;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.utils.Utils;

public class UIDashboardItem extends LinearLayout {
    private Activity mActivity;
    private View v;
    /**
     * wvMainContent is tab 0 and wvSubContent is tab 1, matching currentTab.
     */
    WebView wvMainContent, wvSubContent;
    DashBoardItem data;
    LinearLayout lnErr;
    Boolean isLoadedMainTab = false;
    /**
     * A single flag shared by both tabs: while either page is loading, neither load method starts
     * a new load.
     */
    Boolean isLoading = false;
    Boolean isLoadedSecondTab = false;
    /**
     * Picks the WebView that loadPrevious navigates; only loadSecondTabData and setCurrentTab
     * change it.
     */
    int currentTab = 0;
    InteractDashboardOption interactOption;
    /**
     * Set to true when the matching WebView opens a file chooser; nothing in this class clears
     * them.
     */
    Boolean isMainFileChoser = false;
    Boolean isSubFileChoser = false;

    private IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private IntentFilter mIntentUploadFilter = new IntentFilter("com.update.file.upload");

    /**
     * On any connectivity broadcast, no active network shows the error panel; otherwise both
     * WebViews reload, including a tab that was never loaded, and the panel is hidden.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                lnErr.setVisibility(View.VISIBLE);
            } else {
                wvMainContent.reload();
                wvSubContent.reload();
                lnErr.setVisibility(View.GONE);
            }
        }
    };

    private BroadcastReceiver updateFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public UIDashboardItem(Activity activity, DashBoardItem data, InteractDashboardOption interactOption) {
        super(activity);
        mActivity = activity;
        this.data = data;
        this.interactOption = interactOption;
        vInitUI();
        innitEvent();
        // Registered on the activity, so unregisterReceivers must run before the activity goes
        // away to balance these calls.
        mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
        mActivity.registerReceiver(updateFileReceiver, mIntentUploadFilter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must run once per construction.
     */
    public void unregisterReceivers() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mActivity.unregisterReceiver(updateFileReceiver);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    private void vInitUI() {
        // Inflated with a null root, which drops the layout's own root parameters, so explicit
        // MATCH_PARENT parameters are supplied when it is added below.
        v = mActivity.getLayoutInflater().inflate(R.layout.ui_dashboard_item,
                null);
        wvMainContent = v.findViewById(R.id.wvMainContent);
        wvSubContent = v.findViewById(R.id.wvSubContent);
        initWebSetting(wvMainContent);
        initWebSetting(wvSubContent);
        lnErr = v.findViewById(R.id.lnErr);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Goes back only within the tab chosen by currentTab, and does nothing when that WebView has
     * no history.
     */
    public void loadPrevious() {
        if (currentTab == 0) {
            if (wvMainContent.canGoBack()) {
                wvMainContent.goBack();
            }
        } else {
            if (wvSubContent.canGoBack()) {
                wvSubContent.goBack();
            }
        }

    }

    public void loadSecondTabData() {
        currentTab = 1;
        // If the main tab is still loading, the sub tab is shown empty and only loads on a later
        // call after isLoading clears.
        if (!isLoadedSecondTab && !isLoading) {
            DialogDashboardNew.showLoading();
            isLoading = true;
            // Uses sub tab index 1, so the item must have at least two sub tabs; the URL is that
            // tab's url plus "?app_id=", the app id and the default parameter string appended
            // directly.
            wvSubContent.loadUrl(data.getListSubTab().get(1).getUrl() + "?app_id=" + Utils.getAppId(mActivity) + Utils.createDefaultSOAPParams(mActivity));
        }

        wvSubContent.setVisibility(View.VISIBLE);
        wvMainContent.setVisibility(View.GONE);

        // Reports the back-history state so the host can switch between its back and home
        // controls.
        if (wvSubContent.canGoBack()) {
            interactOption.onLoadNewUrl();
        } else {
            interactOption.onBackHome();
        }
    }

    /**
     * Turns on JavaScript and file and content access for a WebView, and routes page file-upload
     * requests to the activity through MobiSdkInter's static callback fields, which both WebViews
     * share.
     */
    @SuppressLint("NewApi")
    void initWebSetting(final WebView wv) {
        final WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        wv.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // The WebView's id records which tab asked for the file.
                if (wv.getId() == R.id.wvMainContent) {
                    isMainFileChoser = true;
                } else {
                    isSubFileChoser = true;
                }
                // Both WebViews write the same static field, so a second chooser request
                // overwrites the first callback.
                MobiSdkInter.filePathCallback = uploadFile;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), MobiSdkInter.PICKFILE_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback uploadMsg,
                                        String acceptType) {
                if (wv.getId() == R.id.wvMainContent) {
                    isMainFileChoser = true;
                } else {
                    isSubFileChoser = true;
                }
                MobiSdkInter.filePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This two-argument variant accepts any file type, while the other two ask for
                // images only.
                i.setType("*/*");
                mActivity.startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        MobiSdkInter.PICKFILE_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                if (wv.getId() == R.id.wvMainContent) {
                    isMainFileChoser = true;
                } else {
                    isSubFileChoser = true;
                }
                MobiSdkInter.filePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), MobiSdkInter.PICKFILE_REQUEST_CODE);
            }

            // For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                if (wv.getId() == R.id.wvMainContent) {
                    isMainFileChoser = true;
                } else {
                    isSubFileChoser = true;
                }
                // Answers the earlier pending request with null so that page's chooser is released
                // before the new callback takes its place.
                if (MobiSdkInter.filePathsCallback != null) {
                    MobiSdkInter.filePathsCallback.onReceiveValue(null);
                    MobiSdkInter.filePathsCallback = null;
                }
                MobiSdkInter.filePathsCallback = filePathCallback;
                //pick upload
                MobiSdkInter.requestPermision(fileChooserParams.createIntent());
                return true;
            }

        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                // The settings are set by method name in order; if any lookup fails, the catch
                // skips every later call, so setAppCacheEnabled runs only if all the earlier calls
                // succeeded.
                Method m = WebSettings.class.getMethod(
                        "setDomStorageEnabled", new Class[]{Boolean.TYPE});
                m.invoke(webSettings, Boolean.TRUE);

                m = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
                m.invoke(webSettings, Boolean.TRUE);

                m = WebSettings.class.getMethod(
                        "setDatabasePath", new Class[]{String.class});
                m.invoke(webSettings, "/data/data/"
                        + mActivity.getPackageName() + "/databases/");

                m = WebSettings.class.getMethod(
                        "setAppCacheMaxSize",
                        new Class[]{Long.TYPE});
                // 1024 * 1024 * 8 = 8,388,608 bytes, or 8 MiB; the boxed int is widened to the
                // long parameter by invoke.
                m.invoke(webSettings, 1024 * 1024 * 8);

                m = WebSettings.class.getMethod(
                        "setAppCachePath", new Class[]{String.class});
                m.invoke(webSettings, "/data/data/"
                        + mActivity.getPackageName() + "/cache/");

                m = WebSettings.class.getMethod(
                        "setAppCacheEnabled",
                        new Class[]{Boolean.TYPE});
                m.invoke(webSettings, Boolean.TRUE);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the main tab once, guarded by the same isLoading flag as the sub tab, then shows the
     * main WebView and reports its back-history state; unlike loadSecondTabData it leaves
     * currentTab unchanged.
     */
    public void loadMainData() {
        if (!isLoadedMainTab && !isLoading) {
            DialogDashboardNew.showLoading();
            isLoading = true;

            // A getTab() of 0 loads the item's own url; any other value loads sub tab 0's url with
            // the same query suffix.
            if (data.getTab() == 0) {
                wvMainContent.loadUrl(data.getUrl() + "?app_id=" + Utils.getAppId(mActivity) + Utils.createDefaultSOAPParams(mActivity));
            } else {
                wvMainContent.loadUrl(data.getListSubTab().get(0).getUrl() + "?app_id=" + Utils.getAppId(mActivity) + Utils.createDefaultSOAPParams(mActivity));
            }

        }
        wvSubContent.setVisibility(View.GONE);
        wvMainContent.setVisibility(View.VISIBLE);

        if (wvMainContent.canGoBack()) {
            interactOption.onLoadNewUrl();
        } else {
            interactOption.onBackHome();
        }
    }

    void innitEvent() {
        wvSubContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires for each later navigation, so every page the user
                // opens hides the dialog again and re-reports the back-history state.
                DialogDashboardNew.hideLoading();
                isLoadedSecondTab = true;
                isLoading = false;
                Log.e("___url", url + "___" + data.getUrl());
                if (wvSubContent.canGoBack()) {
                    interactOption.onLoadNewUrl();
                } else {
                    interactOption.onBackHome();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        wvMainContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogDashboardNew.hideLoading();
                isLoadedMainTab = true;
                isLoading = false;
                // Each finished main page clears both shared last-result fields in MobiSdkInter.
                MobiSdkInter.lastResultNew = null;
                MobiSdkInter.lastResultOld = null;
                Log.e("___url", url);
                if (wvMainContent.canGoBack()) {
                    interactOption.onLoadNewUrl();
                } else {
                    interactOption.onBackHome();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

}
