/*
 * Builds a tree of menu items from server JSON: the constructor copies each field with the opt
 * getters and recurses through parseList for the "sub_tabs" array, so nesting goes as deep as the
 * JSON does. A missing key gives an empty string or 0 rather than an exception, and nothing
 * changes after construction.
 */
package vn.fentalix.game.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One dashboard menu item as the server sends it; an item with tab other than 0 has sub tabs,
 * each an item of its own.
 */
public class DashBoardItem {
    private final String title;
    private final String icon;
    private final String type;
    private final String url;
    private final int notify;
    private final int tab;
    private final List<DashBoardItem> listSubTab;

    public DashBoardItem(JSONObject json) {
        title = json.optString("title");
        icon = json.optString("icon");
        type = json.optString("type");
        url = json.optString("url");
        notify = json.optInt("notify");
        tab = json.optInt("tab");
        listSubTab = parseList(json.optJSONArray("sub_tabs"));
    }

    /**
     * The null check sits in the loop condition, so a null array gives an empty list, and a leaf
     * item holds an empty sub-tab list, never null.
     */
    public static List<DashBoardItem> parseList(JSONArray array) {
        List<DashBoardItem> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new DashBoardItem(array.optJSONObject(i)));
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getNotify() {
        return notify;
    }

    public int getTab() {
        return tab;
    }

    public List<DashBoardItem> getListSubTab() {
        return listSubTab;
    }
}
