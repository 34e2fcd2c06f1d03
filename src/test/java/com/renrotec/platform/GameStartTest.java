/*
 * Robolectric tests of the game activity's start-up and lifecycle. Launching is expected to add
 * the Unity player as the first content child, request the listed permissions, initialise the SDK
 * and start no explicit activity. The other tests cover the opening video named in platform.json,
 * the value stored when the permission request is answered, posting a notification through the
 * notification service, and lifecycle calls reaching both the helper and the Unity player. Each
 * test drains the app's background threads afterwards.
 */
package com.renrotec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Waits for the app's threads and runs their posted work, so that nothing carries over into
     * the next test.
     */
    @After
    public void finishBackgroundWork() throws InterruptedException {
        GameHost.finishBackgroundWork();
    }

    /**
     * Read by OpGameActivity.getAssets; it must be set before that activity is built.
     */
    static AssetManager opAssets;

    /** The game with a platform.json whose "op" names a video. */
    public static class OpGameActivity extends SohaGameSiriusActivity {
        /**
         * Swaps the asset manager so the activity reads its platform.json from the test's zip
         * instead of the app's own assets.
         */
        @Override
        public AssetManager getAssets() {
            return opAssets;
        }
    }

    @Test
    public void startShowsUnityRequestsListedPermissionsAndInitialisesSdk() throws Exception {
        SohaGameSiriusActivity activity = GameHost.launch();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player must be the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        // Sets are compared, so the order in which the permissions were requested does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        assertEquals(1, PlatformHelper.GetInitState());
        // Any activity started at launch must be implicit, such as a permission request, and not
        // an explicit target.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void opVideoPlaysAndFinishesAtItsEndOrOnError() throws Exception {
        File zip = File.createTempFile("platform", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/platform.json"));
            // The custom "op" value holds the video path, and the permission object is empty.
            out.write("{\"custom\":{\"op\":\"/sdcard/intro.mp4\"},\"permission\":{}}".getBytes("UTF-8"));
        }
        // AssetManager has no public constructor or addAssetPath, so both are reached by
        // reflection to mount the zip as an asset source.
        opAssets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(opAssets, zip.getPath());

        // On start the game is expected to launch VideoActivity as its next activity, passing the
        // path through the intent.
        OpGameActivity game = Robolectric.buildActivity(OpGameActivity.class).setup().get();
        Intent video = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());

        // The same intent builds a fresh VideoActivity twice: the first run ends through
        // completion and the second through an error, and both must finish the activity.
        for (boolean fails : new boolean[]{false, true}) {
            VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
            VideoView view = (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("/sdcard/intro.mp4", shadowOf(view).getVideoPath());
            if (fails) {
                shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } else {
                shadowOf(view).getOnCompletionListener().onCompletion(null);
            }
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aDeniedPermissionSetsDialogCode() throws Exception {
        // A granted launch request stores "0" for the dialog code.
        GameHost.answerPermissions(GameHost.launch(), true);
        assertEquals("0", PlatformHelper.GetExtraData("OpenDialogPermisionCode"));

        GameHost.answerPermissions(GameHost.launch(), false);
        // A refused launch request stores "200", the same value as the request code checked in the
        // first test.
        assertEquals("200", PlatformHelper.GetExtraData("OpenDialogPermisionCode"));
    }

    @Test
    public void notificationServicePostsTheNestedOpBundle() throws Exception {
        SohaGameSiriusActivity activity = GameHost.launch();
        Bundle extras = new Bundle();
        extras.putString("title", "Boss fight");
        extras.putString("message", "The raid opens at 20:00");
        // Title and message from the bundle are passed on to the service.
        activity.StartNotificationService(extras);

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals("com.renrotec.platform.NotificationService", intent.getAction());
        // The service is built from the captured intent and started by hand, because Robolectric
        // records started services without running them.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted, carrying the bundle's title and text.
        assertEquals(1, posted.size());
        assertEquals("Boss fight", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("The raid opens at 20:00", shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void toastShowsAndLifecycleReachesUnityAndHelper() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The recording helper is never assigned; the test depends on constructing it being enough
        // for its imp_ methods to be called.
        new SohaGameHelper() {
            @Override protected void imp_Pause() { calls.add("pause"); }
            @Override protected void imp_Resume() { calls.add("resume"); }
            @Override protected void imp_Stop() { calls.add("stop"); }
            @Override protected void imp_Destroy() { calls.add("destroy"); }
        };
        // PlatformHelper's static helper_ is reset in the finally block to the shared instance, so
        // later tests do not reach this recorder.
        Field helper = PlatformHelper.class.getDeclaredField("helper_");
        helper.setAccessible(true);
        try {
            GameHost.launch();
            // A second activity is built through a controller so that its pause, stop and destroy
            // can be driven step by step.
            ActivityController<SohaGameSiriusActivity> controller = Robolectric.buildActivity(SohaGameSiriusActivity.class).setup();
            controller.get().showToast("Welcome back");
            assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
            // Both logs and calls are cleared here, so only the lifecycle steps below are counted,
            // not anything from start-up or the toast.
            ShadowLog.clear();
            calls.clear();
            controller.pause().stop().destroy();
            // containsAll allows other calls, such as resume, to be recorded too.
            assertTrue(calls.containsAll(Arrays.asList("pause", "stop", "destroy")));
            List<String> unity = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                unity.add(item.msg);
            }
            // The Unity player must log exactly "pause" and then "quit" during those steps, in
            // that order.
            assertEquals(Arrays.asList("pause", "quit"), unity);
        } finally {
            helper.set(null, SohaGameHelper.sharedInstance);
        }
    }
}
