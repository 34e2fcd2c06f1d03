/*
 * Gives a view brief tap feedback by fading it from 40% to full opacity over 200 ms.
 */
package vn.fentalix.game.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationUtils {

    /**
     * A short fade that shows the tap.
     */
    public static void vAnimationClick(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1f);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
