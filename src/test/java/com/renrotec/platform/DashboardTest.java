/*
 * Robolectric tests of the in-game dashboard. Each test launches the game activity, logs a player
 * in, and drives the floating dashboard button, its radial menu dialog and the dashboard dialog.
 * Clicks are performed and then the main looper is idled so that posted work runs. Views are found
 * by id in the latest shown dialog, and web pages are moved on by calling the shadow web view's
 * client callbacks by hand. Static state such as DashboardButton.isPendingClick is checked after
 * steps, and an @After hook drains the app's background threads between tests.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboardNew;
import vn.fentalix.game.sdk.satilitemenu.AllAngleExpandableButton;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.views.DashboardButton;
import vn.fentalix.game.sdk.views.NonSwipeableViewPager;
import vn.fentalix.game.sdk.views.UIDashboardItem;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Joins threads the app left running and runs what they post, so that late callbacks do not
     * fire inside the next test.
     */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }

    /**
     * Logs in and returns the dashboard button, which is expected to be the last child added to
     * the activity's content view.
     */
    private static DashboardButton loggedInWithDashboard(SohaGameSiriusActivity game) throws Exception {
        GameHost.logIn(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        DashboardButton button = (DashboardButton) content.getChildAt(content.getChildCount() - 1);
        // Child 1 is the button's badge text; it fills only after a reply from another thread, so
        // the helper waits until it is non-empty before any test reads it.
        GameHost.waitFor(() -> ((TextView) button.getChildAt(1)).length() > 0);
        return button;
    }

    /** Taps the floating button and answers the radial menu once it has expanded. */
    private static AllAngleExpandableButton openMenu(DashboardButton button) {
        button.performClick();
        // Idling for 500 ms lets the delayed expand animation finish, so menu items already sit at
        // their final translations when tests measure them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return ShadowDialog.getLatestDialog().findViewById(R.id.button_expandable);
    }

    /**
     * Role details set through PlatformHelper are copied into the default request parameters only
     * on some UpdateInfo events, not on every call to SetExtraData.
     */
    @Test
    public void roleInfoGoesIntoEveryRequest() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        PlatformHelper.SetExtraData("usrid", "u9");
        PlatformHelper.SetExtraData("nickname", "Hero");
        PlatformHelper.SetExtraData("level", "12");
        PlatformHelper.server_id = "0";
        PlatformHelper.UpdateInfo("CreateRole");
        // With server_id "0" the test expects area_id=1 in the parameters.
        assertTrue(API2.createDefaultParams(game).contains("&area_id=1&role_id=u9&role_name=Hero&role_level=12&"));

        PlatformHelper.SetExtraData("level", "13");
        // The SetPermission event must not refresh the role, so the level-13 change is not picked
        // up and the parameters still carry role_level=12.
        PlatformHelper.UpdateInfo("SetPermission");
        assertTrue(API2.createDefaultParams(game).contains("&role_level=12&"));
        PlatformHelper.server_id = "5";
        PlatformHelper.UpdateInfo("LevelUp");
        // LevelUp does refresh the role, picking up both the new level and server_id "5".
        assertTrue(API2.createDefaultParams(game).contains("&area_id=5&role_id=u9&role_name=Hero&role_level=13&"));
    }

    @Test
    public void floatingButtonOpensTheMenuAndAnItemOpensItsPage() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        DashboardButton button = loggedInWithDashboard(game);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The badge is expected to show "3" for the logged-in player.
        assertEquals("3", ((TextView) button.getChildAt(1)).getText().toString());

        AllAngleExpandableButton menu = openMenu(button);
        // While the radial menu is open, the floating button is hidden.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(5, menu.getChildCount());
        View support = menu.getChildAt(0);
        View news = menu.getChildAt(3);
        assertEquals(View.VISIBLE, news.getVisibility());
        // Item 0 is expected to sit to the right of centre and item 3 to the left, both on the
        // centre line, as checked by the near-zero Y translation.
        assertTrue(support.getTranslationX() > 0 && Math.abs(support.getTranslationY()) < 1);
        assertTrue(news.getTranslationX() < 0 && Math.abs(news.getTranslationY()) < 1);
        news.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the news item must show the dashboard, open it on page 0 and clear the
        // pending-click flag.
        assertTrue(DialogDashboardNew.isShowDashBoard());
        Dialog dashboard = ShadowDialog.getLatestDialog();
        assertEquals("News", ((TextView) dashboard.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, ((NonSwipeableViewPager) dashboard.findViewById(R.id.pagerDashboardHome)).getCurrentItem());
        assertFalse(DashboardButton.isPendingClick);
    }

    @Test
    public void closingTheMenuWithoutAPickBringsTheButtonBack() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        DashboardButton button = loggedInWithDashboard(game);
        // Three ways of closing the menu without picking an item: tapping the overlay background,
        // tapping the last child of the menu, and tapping the item at index 1.
        for (int way = 0; way < 3; way++) {
            AllAngleExpandableButton menu = openMenu(button);
            Dialog overlay = ShadowDialog.getLatestDialog();
            if (way == 0) {
                overlay.findViewById(R.id.rlTheme).performClick();
            } else if (way == 1) {
                menu.getChildAt(menu.getChildCount() - 1).performClick();
            } else {
                menu.getChildAt(1).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each way must dismiss the overlay, clear the pending click and make the button
            // visible again.
            assertFalse(overlay.isShowing());
            assertFalse(DashboardButton.isPendingClick);
            assertEquals("way " + way, View.VISIBLE, button.getVisibility());
            // The latest dialog is still the overlay, which shows that none of these taps opened a
            // new dialog.
            assertEquals(overlay, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void dashboardPagesMenuTabsAndClose() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        DashboardButton button = loggedInWithDashboard(game);
        // The count of registered receivers is taken before the dashboard opens, so that closing
        // it can be checked for unregistering whatever it added.
        int receivers = shadowOf(game.getApplication()).getRegisteredReceivers().size();
        openMenu(button).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dashboard = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dashboard.findViewById(R.id.tvSohaId)).getText().toString().endsWith(PlatformHelper.GetUserId()));
        assertTrue(((TextView) dashboard.findViewById(R.id.tvUserName)).getText().toString().startsWith("player"));
        View loading = dashboard.findViewById(R.id.rlShowLoading);
        NonSwipeableViewPager pager = dashboard.findViewById(R.id.pagerDashboardHome);
        WebView newsPage = pager.getChildAt(0).findViewById(R.id.wvMainContent);
        assertTrue(shadowOf(newsPage).getLastLoadedUrl().startsWith("https://portal.gamelink.example/news?app_id=fx-sirius&lang="));
        // The loading cover stays up until the page client reports that the first page has
        // finished loading.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(newsPage).getWebViewClient().onPageFinished(newsPage, shadowOf(newsPage).getLastLoadedUrl());
        assertEquals(View.GONE, loading.getVisibility());

        // The history is given a second entry, so the web view can go back; finishing on that
        // deeper page turns the menu icon into a back icon.
        shadowOf(newsPage).pushEntryToHistory(shadowOf(newsPage).getLastLoadedUrl());
        shadowOf(newsPage).pushEntryToHistory("https://portal.gamelink.example/news/42");
        shadowOf(newsPage).getWebViewClient().onPageFinished(newsPage, "https://portal.gamelink.example/news/42");
        ImageView menuIcon = dashboard.findViewById(R.id.imgMenu);
        assertEquals(R.drawable.back_dashboard, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());
        // While the page can go back, tapping the icon calls goBack exactly once instead of
        // opening the side menu.
        menuIcon.performClick();
        assertEquals(1, shadowOf(newsPage).getGoBackInvocations());
        // Finishing again on the first page's URL restores the menu icon.
        shadowOf(newsPage).getWebViewClient().onPageFinished(newsPage, shadowOf(newsPage).getLastLoadedUrl());
        assertEquals(R.drawable.menu, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());

        menuIcon.performClick();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lnMenuContainer).getVisibility());
        ListView side = dashboard.findViewById(R.id.lvMenu);
        View newsRow = side.getAdapter().getView(0, null, side);
        // Row 0 of the side menu is expected to show a badge of "2".
        assertEquals("2", ((TextView) newsRow.findViewById(R.id.tvNotify)).getText().toString());
        // Row 1 moves the pager to page 1 and shows the tab selector; that page loads its ongoing
        // list in the main web view.
        shadowOf(side).performItemClick(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lnTabSelect).getVisibility());
        WebView eventsMain = pager.getChildAt(1).findViewById(R.id.wvMainContent);
        assertTrue(shadowOf(eventsMain).getLastLoadedUrl().startsWith("https://portal.gamelink.example/events/ongoing?app_id="));
        shadowOf(eventsMain).getWebViewClient().onPageFinished(eventsMain, shadowOf(eventsMain).getLastLoadedUrl());
        TextView past = dashboard.findViewById(R.id.tvSelection2);
        assertEquals("Past", past.getText().toString());
        // The second tab loads the past list into the page's separate sub web view, not the main
        // one.
        past.performClick();
        WebView eventsSub = pager.getChildAt(1).findViewById(R.id.wvSubContent);
        assertTrue(shadowOf(eventsSub).getLastLoadedUrl().startsWith("https://portal.gamelink.example/events/past?app_id="));
        menuIcon.performClick();
        shadowOf(side).performItemClick(2);
        ((TextView) dashboard.findViewById(R.id.tvSelection1)).performClick();
        // After switching to row 2 and tapping the first tab, the page at pager child 1 is
        // expected to be on tab 0.
        assertEquals(0, ((UIDashboardItem) pager.getChildAt(1)).getCurrentTab());

        // Logs are cleared just before closing, so the first MobiSdkLog entry read below is the
        // one written by the close.
        ShadowLog.clear();
        dashboard.findViewById(R.id.imgClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Closing must bring back the floating button, leave lastResultOld null and unregister
        // every receiver the dashboard registered.
        assertNull(MobiSdkInter.lastResultOld);
        assertEquals(receivers, shadowOf(game.getApplication()).getRegisteredReceivers().size());
        // The expected message ends with a trailing space.
        assertEquals("close_db ", ShadowLog.getLogsForTag("MobiSdkLog").get(0).msg);
        // The close event reaches the server from another thread, so the test keeps posting a
        // probe until the server's reply contains "close_db".
        GameHost.waitFor(() -> API2.post(game, API.logSend, "action=probe").toString().contains("close_db"));
    }

    /**
     * The page's file chooser asks for storage permission first and then hands the chosen URI, or
     * null, back to the page's callback; null is recorded as "none".
     */
    @Test
    public void pageUploadAsksForStorageThenHandsThePickedFile() throws Exception {
        SohaGameSiriusActivity game = GameHost.launch();
        openMenu(loggedInWithDashboard(game)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NonSwipeableViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.pagerDashboardHome);
        WebView page = (WebView) ((UIDashboardItem) pager.getChildAt(0)).findViewById(R.id.wvMainContent);
        final List<Object> handed = new ArrayList<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        Uri picked = Uri.parse("content://media/external/images/7");

        // Answers the permission request the game makes at launch, so that the next request found
        // is the one made by the chooser.
        GameHost.answerPermissions(game, true);
        ValueCallback<Uri[]> toPage = uris -> handed.add(uris == null ? "none" : uris[0]);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, toPage, params);
        assertEquals(storage, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        GameHost.answerPermissions(game, true);
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        // Skips any other activities started for a result until the content picker appears.
        while (!Intent.ACTION_GET_CONTENT.equals(picker.getAction())) {
            picker = shadowOf(game).getNextStartedActivityForResult().intent;
        }
        game.onActivityResult(MobiSdkInter.PICKFILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(picked));

        shadowOf(page).getWebChromeClient().onShowFileChooser(page, toPage, params);
        // When storage is refused, no picker opens and the callback gets null.
        GameHost.answerPermissions(game, false);
        // With storage granted beforehand, the third chooser call gets no permission answer and
        // goes on by itself; cancelling the picker again hands null.
        shadowOf(game).grantPermissions(storage);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, toPage, params);
        game.onActivityResult(MobiSdkInter.PICKFILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        // The callback is called once for each chooser call, in order: the picked URI, then null
        // twice.
        assertEquals(List.of(picked, "none", "none"), handed);
    }
}
