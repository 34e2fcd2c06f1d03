/*
 * Checks the row views built by the SDK's list adapters, using a bare Robolectric activity and a
 * FrameLayout as the parent passed to getView. Each test fills an adapter with hand-made items and
 * reads text and visibility from the row's child views through the text helper. The tests cover
 * language rows, payment package, card and tab rows, and dashboard option and news rows.
 */
package vn.fentalix.game.sdk.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.model.NewModel;

@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh activity
     * and parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    /**
     * Assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countryRowsCheckTheLanguageGivenAsAnIndexOrAName() {
        // Flag images are given as android.resource URIs made from the package name and the
        // drawable id.
        String flag = "android.resource://" + activity.getPackageName() + "/";
        ArrayList<String> flags = new ArrayList<>(List.of(flag + R.drawable.flag_vi, flag + R.drawable.flag_en));
        ArrayList<String> names = new ArrayList<>(List.of(activity.getString(R.string.tiengviet), activity.getString(R.string.english)));
        // The checked language is given once as an index ("0") and once as a name (the tienganh
        // string). Each pass asserts that only the row whose index equals the pass number is
        // checked: "0" checks row 0, and the name checks row 1.
        String[] selections = {"0", activity.getString(R.string.tienganh)};
        for (int checked = 0; checked < 2; checked++) {
            CountryAdapter countries = new CountryAdapter(flags, names, activity, selections[checked]);
            for (int row = 0; row < 2; row++) {
                CheckBox box = (CheckBox) countries.getView(row, null, parent).findViewById(R.id.ckb_lang);
                assertEquals(selections[checked] + " row " + row, row == checked, box.isChecked());
            }
        }
    }

    @Test
    public void paymentRowsShowPricesPointsAndTheSelectedTab() {
        PaymentPackageAdapter packages = new PaymentPackageAdapter(activity);
        // The sale item has old point and old price values; the plain item leaves them unset.
        PaymentPackageAdapterItem sale = new PaymentPackageAdapterItem();
        sale.point = "110";
        sale.oldPoint = "100";
        sale.price = "20.000";
        sale.oldPrice = "25.000";
        sale.image = "https://cdn.gamelink.example/gem.png";
        PaymentPackageAdapterItem plain = new PaymentPackageAdapterItem();
        plain.point = "50";
        plain.price = "10.000";
        plain.image = sale.image;
        packages.add(sale);
        packages.add(plain);

        // A sale row leaves tvPrice empty and moves the price to tvPrice2, shows the old price in
        // brackets as "(25.000)", and makes tvPointOld and v2 visible.
        View row = packages.getView(0, null, parent);
        assertEquals("", text(row, R.id.tvPrice));
        assertEquals("20.000", text(row, R.id.tvPrice2));
        assertEquals("(25.000)", text(row, R.id.tvPriceOld));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvPointOld).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v2).getVisibility());
        // A plain row puts the price in tvPrice, leaves the old price empty, and hides tvPointOld
        // and v1.
        row = packages.getView(1, null, parent);
        assertEquals("10.000", text(row, R.id.tvPrice));
        assertEquals("", text(row, R.id.tvPriceOld));
        assertEquals(View.GONE, row.findViewById(R.id.tvPointOld).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.v1).getVisibility());

        PaymentPackageCardAdapter cards = new PaymentPackageCardAdapter(activity);
        PaymentPackageCardAdapterItem card = new PaymentPackageCardAdapterItem();
        card.price = "10000";
        card.point = "100";
        cards.add(card);
        // A card row joins price and point as "price = point", here "10000 = 100".
        assertEquals("10000 = 100", text(cards.getView(0, null, parent), R.id.tvInfo));

        PaymentTabAdapter tabs = new PaymentTabAdapter(activity);
        // Two tabs are added, the first one selected. Only the selected tab shows
        // tvPaymentMethod2, and the unselected tab's name is in tvPaymentMethod.
        for (boolean selected : new boolean[]{true, false}) {
            PaymentTabAdapterItem tab = new PaymentTabAdapterItem();
            tab.paymentMethod = selected ? "Card" : "Bank";
            tab.isSelected = selected;
            tabs.add(tab);
        }
        assertEquals(View.VISIBLE, tabs.getView(0, null, parent).findViewById(R.id.tvPaymentMethod2).getVisibility());
        assertEquals(View.GONE, tabs.getView(1, null, parent).findViewById(R.id.tvPaymentMethod2).getVisibility());
        assertEquals("Bank", text(tabs.getView(1, null, parent), R.id.tvPaymentMethod));
    }

    @Test
    public void dashboardOptionAndNewsRowsShowTheirItems() throws Exception {
        DashBoardOptionAdapter options = new DashBoardOptionAdapter(activity, List.of(
                new DashBoardItem(new JSONObject("{\"title\":\"Support\",\"icon\":\"https://cdn.gamelink.example/s.png\"}"))));
        // The option row's title comes from the "title" field of the item's JSON.
        assertEquals("Support", text(options.getView(0, null, parent), R.id.tvTitle));

        NewModel news = new NewModel(new JSONObject("{\"title\":\"Patch 1.2\",\"type\":\"News\",\"created_date\":\"2026-12-01\","
                + "\"description\":\"New raid\",\"icon_game\":\"https://cdn.gamelink.example/g.png\"}"));
        // The same news item is used twice so that even and odd positions can be compared. In
        // landscape, position 0 hides tvPadding and shows the vertical divider, and position 1
        // does the reverse.
        ListNewApdapter list = new ListNewApdapter(activity, List.of(news, news));
        list.setIsLandcape(true);
        View even = list.getView(0, null, parent);
        View odd = list.getView(1, null, parent);
        assertEquals("Patch 1.2", text(even, R.id.tvTitle));
        // tvTime joins the type, " - " and the created date, which leaves two spaces before the
        // date.
        assertEquals("News -  2026-12-01", text(even, R.id.tvTime));
        assertEquals("New raid", text(even, R.id.tvDescription));
        assertEquals(View.GONE, even.findViewById(R.id.tvPadding).getVisibility());
        assertEquals(View.VISIBLE, even.findViewById(R.id.tvVerticalDivider).getVisibility());
        assertEquals(View.VISIBLE, odd.findViewById(R.id.tvPadding).getVisibility());
        assertEquals(View.GONE, odd.findViewById(R.id.tvVerticalDivider).getVisibility());
    }
}
