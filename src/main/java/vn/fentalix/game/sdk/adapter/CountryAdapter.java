/*
 * Fills a language-picker list where each row shows a country name, a flag image loaded by Picasso
 * from a path, and a checkbox marking the selected language. The row count comes from the image
 * list while row text comes from the name list, so both lists must have the same length and
 * matching order. The selection is one string held in currentLang. updateSelectedLang replaces it,
 * and the checkboxes only follow once the list redraws its rows.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.views.RoundedImageView;

public class CountryAdapter extends BaseAdapter {
    private ArrayList<String> listPathImages;
    private ArrayList<String> listTextCountries;
    private LayoutInflater inflater;
    private Context mContext;
    private CheckBox previousView;
    private String currentLang = "";

    public CountryAdapter(ArrayList<String> listPathImages,
                          ArrayList<String> listTextCountries, Context mContext, String currentLang) {
        this.listPathImages = listPathImages;
        this.listTextCountries = listTextCountries;
        this.mContext = mContext;
        this.currentLang = currentLang;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Counts rows from the image list, so a name list shorter than this makes getView and
        // getItem throw IndexOutOfBoundsException for the extra positions.
        return listPathImages.size();
    }

    @Override
    public Object getItem(int position) {
        return listTextCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are stable only while the lists are not
        // reordered.
        return position;
    }

    /**
     * Only stores the value and does not call notifyDataSetChanged, so the caller must redraw the
     * list for the checkboxes to move.
     */
    public void updateSelectedLang(String currentLang) {
        this.currentLang = currentLang;
    }

    protected String getSelectedLang() {
        return currentLang;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // A recycled row already carries its ViewHolder as its tag, so the child views are only
        // looked up when a row is freshly inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.country_layout, parent, false);
            holder = new ViewHolder();
            holder.tvCountry = (TextView) view
                    .findViewById(R.id.tv_country_name);
            holder.ivFlag = view.findViewById(R.id.flag);
            holder.ckb = view.findViewById(R.id.ckb_lang);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvCountry.setText(listTextCountries.get(position));
        // fit() sizes the request to the ImageView's measured bounds, and centerInside() scales
        // the flag so all of it stays visible without cropping.
        Picasso.with(mContext)
                .load(listPathImages.get(position))
                .centerInside()
                .fit()
                .into(holder.ivFlag);

        // The stored selection is either a row index as a decimal string or a language name,
        // which the else branch matches against the row's text.
        if (String.valueOf(position).equals(getSelectedLang())) {
            holder.ckb.setChecked(true);
        } else {
            // Clearing first matters because a recycled row may still be checked for an earlier
            // position. The name checks below can re-check it: with a stored value equal to the
            // vietnamese string resource, only the row whose text equals the tiengviet resource
            // ends up checked.
            holder.ckb.setChecked(false);
            if (getSelectedLang().equals(mContext.getString(R.string.vietnamese))) {
                if (listTextCountries.get(position).equals(mContext.getString(R.string.tiengviet)))
                    holder.ckb.setChecked(true);
            } else if (getSelectedLang().equals(mContext.getString(R.string.tienganh))) {
                if (listTextCountries.get(position).equals(mContext.getString(R.string.english)))
                    holder.ckb.setChecked(true);
            }
        }

        return view;
    }

    /**
     * Caches the three child views of one row so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView tvCountry;
        RoundedImageView ivFlag;
        CheckBox ckb;
    }
}
