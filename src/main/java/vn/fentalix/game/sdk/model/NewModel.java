/*
 * Holds one news entry read from a JSON object. Each field is copied once in the constructor with
 * optString, so an absent key becomes an empty string and no getter returns null.
 */
package vn.fentalix.game.sdk.model;

import org.json.JSONObject;

/**
 * One news entry of the portal's news list.
 */
public class NewModel {
    private final String title;
    private final String type;
    private final String createdDate;
    private final String description;
    private final String iconGame;

    /**
     * The JSON keys are snake_case, such as created_date and icon_game, while the fields are
     * camelCase.
     */
    public NewModel(JSONObject json) {
        title = json.optString("title");
        type = json.optString("type");
        createdDate = json.optString("created_date");
        description = json.optString("description");
        iconGame = json.optString("icon_game");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public String getIconGame() {
        return iconGame;
    }
}
