package com.renrotec.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvevia.vietidsdk.VietIdController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * Does the Android system's part for tests and the start example: the server stand-in, a fresh
 * sign-in SDK and the game activity launched as Android launches it.
 */
public class GameHost {

    public static SohaGameSiriusActivity launch() throws Exception {
        StandInServer.start();
        Field shared = VietIdController.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        return Robolectric.buildActivity(SohaGameSiriusActivity.class).setup().get();
    }

    /**
     * Runs the UI thread's tasks until the condition holds, for work that comes back from other
     * threads; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
