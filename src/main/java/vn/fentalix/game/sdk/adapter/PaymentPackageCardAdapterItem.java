/*
 * Price and point of one card package, both as text.
 */
package vn.fentalix.game.sdk.adapter;

public class PaymentPackageCardAdapterItem {
    public String price;
    public String point;
}
