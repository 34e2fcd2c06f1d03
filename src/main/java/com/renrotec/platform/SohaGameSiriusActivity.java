/*
 * Subclasses SiriusActivity to set up the MobiSdkInter SDK and forward activity callbacks to it
 * and to SohaGameHelper. After the base onCreate has set instance and started Unity, a task on the
 * UI thread requests permissions, marks init as waiting, builds the SDK with the shared login and
 * logout listeners and then sets init_state_ to 1. Permission results, activity results and
 * destroy go to mMobiSdk, which is assigned only inside that task.
 */
package com.renrotec.platform;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import vn.fentalix.game.sdk.MobiSdkInter;

public class SohaGameSiriusActivity extends SiriusActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // runOnUiThread is called here on the UI thread, so the task runs at once rather than
        // being queued, and its sleeps hold the UI thread for about 300 ms.
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    instance.requestPermissions();
                    // Returns early, because init_state_ is not yet 1 at this point.
                    SohaGameHelper.sharedInstance.onRestart();
                    SohaGameHelper.sharedInstance.Start();
                    Thread.sleep(100);
                    SohaGameHelper.sharedInstance.mMobiSdk = new MobiSdkInter(instance, SohaGameHelper.sharedInstance.mLoginInterListener, SohaGameHelper.sharedInstance.mLogoutInterListener);
                    Thread.sleep(200);
                    Log.i("SohaGame", "init SohaSDK ok");
                    // Set only after the SDK object exists; an interrupt leaves init_state_ at 2.
                    SohaGameHelper.sharedInstance.init_state_ = 1;
                } catch (InterruptedException e) {
                    Log.i("SohaGame", "init SohaSDK fail");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The helper's hook runs before the base class's own resume handling; onPause below uses the
     * same order.
     */
    @Override
    protected void onResume() {
        SohaGameHelper.sharedInstance.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        SohaGameHelper.sharedInstance.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Base handling runs first, then the SDK receives the same result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SohaGameHelper.sharedInstance.mMobiSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // SDK teardown comes before the base onDestroy, which quits Unity and calls
        // PlatformHelper.Destroy.
        SohaGameHelper.sharedInstance.mMobiSdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SohaGameHelper.sharedInstance.mMobiSdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
