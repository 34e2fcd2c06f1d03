package vn.fentalix.game.sdk.interact;

/**
 * What a dashboard page tells the dashboard when it navigates.
 */
public interface InteractDashboardOption {
    void onLoadSubUrl();

    void onLoadNewUrl();

    void onBackHome();

    void onBackPress();
}
