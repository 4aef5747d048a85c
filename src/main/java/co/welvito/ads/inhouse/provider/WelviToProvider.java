package co.welvito.ads.inhouse.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * ContentProvider over the in-house "apps" table, keyed by store id taken from the last path segment of the Uri.
 */

public class WelviToProvider extends ContentProvider {

    final private static String DB_NAME = "welvito_inhouse";
    final private static String INHOUSE_TABLE = "apps";
    final private static int DB_VERSION = 1;

    /**
     * Two text columns and no key, so several rows can share a store_id; update and delete then
     * affect every matching row.
     */
    final private static String DB_CREATE = "create table " + INHOUSE_TABLE + "(" +
            "store_id" + " text, "+"click_id"+" text);";

    private final static String APP_CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.co.welvito.inhouse.tracking.apps";

    private SQLiteDatabase db;
    private DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens and creates the database lazily, on the first getWritableDatabase
        // call rather than here.
        dbHelper = new DBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The caller's selection and arguments are ignored. Rows are always matched on store_id
        // equal to the last path segment of the Uri.
        selectionArgs = new String[]{uri.getLastPathSegment()};

        db = dbHelper.getWritableDatabase();
        return db.query(INHOUSE_TABLE, projection, "store_id=?", selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {

        // No MIME type is reported for any Uri.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri,ContentValues values) {
        db = dbHelper.getWritableDatabase();

        long rowID = db.insert(INHOUSE_TABLE,null,values);
        // The new row's Uri is the request Uri with the row id appended; a failed insert (-1)
        // gives null.
        return rowID == -1 ? null : ContentUris.withAppendedId(uri,rowID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        selectionArgs = new String[]{uri.getLastPathSegment()};

        db = dbHelper.getWritableDatabase();
        return db.delete(INHOUSE_TABLE, "store_id=?", selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        selectionArgs = new String[]{uri.getLastPathSegment()};

        db = dbHelper.getWritableDatabase();
        return db.update(INHOUSE_TABLE, values, "store_id=?", selectionArgs);
    }

    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE);
        }

        /**
         * Raising DB_VERSION calls this method, which leaves the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
