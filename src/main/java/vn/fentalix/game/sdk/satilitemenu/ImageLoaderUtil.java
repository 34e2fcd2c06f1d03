/*
 * Wraps the Universal Image Loader singleton so that each display call first sets it up with the
 * default configuration if nothing has yet. The application context goes to init, so the loader
 * does not keep the activity.
 */
package vn.fentalix.game.sdk.satilitemenu;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Lazily initialised access to the shared image loader.
 */
public class ImageLoaderUtil {

    public static void initImageLoader(Context context) {
        // The isInited check lets every displayImage call run this without reconfiguring a loader
        // that is already set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        initImageLoader(imageView.getContext());
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }
}
