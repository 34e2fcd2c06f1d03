/*
 * One payment method tab and whether it is selected.
 */
package vn.fentalix.game.sdk.adapter;

public class PaymentTabAdapterItem {
    public String paymentMethod;
    public boolean isSelected;
}
