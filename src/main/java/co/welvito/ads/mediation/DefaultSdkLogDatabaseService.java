/*
 * Persists SdkLog objects as JSON text rows in a local SQLite table so they survive until removed.
 * save appends a row, getLogs reads every row back in id order along with its row id, and
 * deleteUpTo removes a prefix of that order. All three are synchronized on this instance, so a
 * read and a delete never interleave.
 */
package co.welvito.ads.mediation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps SDK logs in SQLite, one JSON row each.
 */
public class DefaultSdkLogDatabaseService extends SQLiteOpenHelper implements SdkLogDatabaseService {
    private static final String DB_NAME = "welvito_sdk_logs";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "logs";

    public DefaultSdkLogDatabaseService(@NonNull Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses one, so a row saved after a read always
        // gets an id above the last one read.
        db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, data text not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void save(@NonNull SdkLog sdkLog) {
        ContentValues values = new ContentValues();
        try {
            values.put("data", sdkLog.toJson().toString());
        } catch (JSONException e) {
            // A log that cannot be turned into JSON is dropped without a row.
            return;
        }
        getWritableDatabase().insert(TABLE, null, values);
    }

    @NonNull
    @Override
    public synchronized List<SdkLog> getLogs() {
        List<SdkLog> logs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, null, null,
                null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    logs.add(SdkLog.fromJson(cursor.getLong(0), new JSONObject(cursor.getString(1))));
                } catch (JSONException e) {
                    // a row that is not JSON is skipped and goes with the next delete
                }
            }
        }
        return logs;
    }

    @Override
    public synchronized void deleteUpTo(long id) {
        // Removes every row at or below id. For example, after reading rows 1 to 5, deleteUpTo(5)
        // keeps a row 6 saved in the meantime.
        getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(id)});
    }
}
