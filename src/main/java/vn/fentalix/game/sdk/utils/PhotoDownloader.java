/*
 * Loads an image URL into a view with Picasso, scaled to the view's measured size with the whole
 * picture kept visible.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PhotoDownloader {

    public static void vLoadPhotoCenterInside(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).fit().centerInside().into(imageView);
    }
}
