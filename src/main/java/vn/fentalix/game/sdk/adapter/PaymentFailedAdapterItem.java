/*
 * Plain holder for one stored unconfirmed purchase. It keeps the row id as text, the payload,
 * purchase data and signature that verifyGooglePay takes, and the saved time text.
 */
package vn.fentalix.game.sdk.adapter;

/**
 * One PaymentFailedDB row.
 */
public class PaymentFailedAdapterItem {
    public String DBRowId;
    public String devPayload;
    public String purchaseData;
    public String dataSignature;
    public String time;

    public PaymentFailedAdapterItem(String DBRowId, String devPayload, String purchaseData, String dataSignature, String time) {
        this.DBRowId = DBRowId;
        this.devPayload = devPayload;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.time = time;
    }
}
