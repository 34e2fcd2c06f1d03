/*
 * Feeds a dashboard menu list from DashBoardItem entries, drawing each row with an icon loaded
 * through ImageLoaderUtil, a title, a highlight for the selected row and a notification badge.
 * currentSelected is the one shared selection index. setCurrentSelected changes which row gets the
 * dimGrey background, and rows show the change on their next getView call. The index starts at 0,
 * so the first row is highlighted until a caller sets another one.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;

public class DashBoardBaseOptionAdapter extends BaseAdapter {
    Context mContext;
    int currentSelected;
    List<DashBoardItem> listOption;
    LayoutInflater inflater;
    /**
     * All four callbacks are empty, so load start, failure, completion and cancellation have no
     * effect beyond what ImageLoaderUtil itself does to the ImageView.
     */
    ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    public DashBoardBaseOptionAdapter(Context context, List<DashBoardItem> listOption) {
        this.listOption = listOption;
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listOption.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers needing the item must read it from the list
        // they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, the current list size, so ids cannot tell rows apart.
        return listOption.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DashBoardItem data = listOption.get(position);
        View view = null;
        Holder holder = null;
        // A recycled convertView keeps its Holder as its tag. The tag is read after both branches,
        // so the holder always comes from the view being returned.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_dashboard_menu_item, parent, false);
            holder = new Holder();
            holder.imgAvatar = view.findViewById(R.id.imgAvartar);
            holder.lnRootOption = view.findViewById(R.id.lnRootItem);
            holder.tvTitle = view.findViewById(R.id.tvTitle);
            holder.tvNotify = view.findViewById(R.id.tvNotify);
            view.setTag(holder);
        } else
            view = convertView;
        holder = (Holder) view.getTag();
        Log.e("icon url", "__" + data.getIcon());
        ImageLoaderUtil.displayImage(data.getIcon(), holder.imgAvatar, listener);
        holder.tvTitle.setText(data.getTitle());
        // Both branches set the background because a recycled row may still carry the highlight
        // from another position.
        if (currentSelected == position) {
            holder.lnRootOption.setBackgroundColor(mContext.getResources().getColor(R.color.dimGrey));
        } else
            holder.lnRootOption.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        // A count above zero shows as its number, for example 3 shows "3". Zero or a negative
        // count hides the badge with GONE, so it takes no space in the row.
        if (data.getNotify() > 0) {
            holder.tvNotify.setVisibility(View.VISIBLE);
            holder.tvNotify.setText("" + data.getNotify());
        } else {
            holder.tvNotify.setVisibility(View.GONE);
        }
        return view;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
    }

    /**
     * Per-row cache of the child views, stored as the row's tag.
     */
    class Holder {
        ImageView imgAvatar;
        LinearLayout lnRootOption;
        TextView tvTitle, tvNotify;
    }

}
