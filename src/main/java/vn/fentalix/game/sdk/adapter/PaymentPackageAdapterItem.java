/*
 * Display fields of one package, each kept as text.
 */
package vn.fentalix.game.sdk.adapter;

public class PaymentPackageAdapterItem {
    public String point;
    public String oldPoint;
    public String price;
    public String oldPrice;
    public String image;
}
