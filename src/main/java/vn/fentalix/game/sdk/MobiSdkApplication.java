package vn.fentalix.game.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application. Analytics is an outside service, so its events and screen views are written
 * to the log (tag "MobiSdkTracker").
 */
public class MobiSdkApplication extends Application {
    private static final String TAG = "MobiSdkTracker";
    private static MobiSdkApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MobiSdkApplication getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label);
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
