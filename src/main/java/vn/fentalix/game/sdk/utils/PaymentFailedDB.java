/*
 * Stores purchases in one SQLite table, one row per vInsert, with an autoincrementing id. vGet
 * sorts by that id, so rows come back in insertion order. A row is removed by passing its id, as
 * text, to vDelete. Each call opens the database through SQLiteOpenHelper, which runs onCreate to
 * make the table on first use.
 */
package vn.fentalix.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Play purchases whose server verification failed, kept to be verified again.
 */
public class PaymentFailedDB extends SQLiteOpenHelper {
    private static final String TABLE = "payment_failed";

    public PaymentFailedDB(Context context) {
        super(context, "payment_failed.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, devPayload TEXT,"
                + " purchaseData TEXT, dataSignature TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void vInsert(String devPayload, String purchaseData, String dataSignature, String time) {
        ContentValues values = new ContentValues();
        values.put("devPayload", devPayload);
        values.put("purchaseData", purchaseData);
        values.put("dataSignature", dataSignature);
        values.put("time", time);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Columns in order: id, devPayload, purchaseData, dataSignature, time.
     */
    public Cursor vGet() {
        // The caller owns the returned cursor and has to close it. With no rows the cursor is
        // empty, not null.
        return getReadableDatabase().query(TABLE, new String[]{"id", "devPayload", "purchaseData", "dataSignature", "time"},
                null, null, null, null, "id");
    }

    public void vDelete(String id) {
        // The id is bound as a parameter, so a non-numeric or unknown id deletes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
