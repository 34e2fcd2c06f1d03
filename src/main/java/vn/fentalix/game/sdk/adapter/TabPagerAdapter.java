/*
 * Feeds prebuilt dashboard views to a ViewPager. Each page object is the view itself, so
 * isViewFromObject is an identity check, and the pager adds and removes the same views as it
 * scrolls.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.views.UIDashboardItem;

/**
 * One dashboard page per added item, in the order added.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final List<UIDashboardItem> pages = new ArrayList<>();

    /**
     * The activity is not kept.
     */
    public TabPagerAdapter(Activity activity) {
    }

    public void add(UIDashboardItem page) {
        // After adding pages to an adapter already attached to a pager, call notifyDataSetChanged
        // so the pager sees the new count.
        pages.add(page);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the pager
        // instantiates that position again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
