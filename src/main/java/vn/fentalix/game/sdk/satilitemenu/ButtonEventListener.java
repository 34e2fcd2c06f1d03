package vn.fentalix.game.sdk.satilitemenu;

/**
 * Callbacks of an AllAngleExpandableButton.
 */
public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
