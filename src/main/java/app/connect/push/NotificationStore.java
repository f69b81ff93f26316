/*
 * Records the message ids of notifications already handled in a one-column SQLite table, so that
 * isNotified can detect a repeat. The database helper is created on first use, and each query or
 * insert closes it again when finished.
 */
package app.connect.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class NotificationStore {

    private static final String TABLE_NAME = "notification";

    /**
     * Yields "CREATE TABLE notification (message_id PRIMARY KEY)": the column has no declared
     * type, and its primary key blocks duplicate ids.
     */
    static final String CREATE_TABLE_SQL = String.format(
            "CREATE TABLE %s (%s PRIMARY KEY)",
            TABLE_NAME,
            "message_id");

    private TrackerDbHelper dbHelper;
    private Context context;

    NotificationStore (Context context) {
        this.context = context;
    }

    private TrackerDbHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = new TrackerDbHelper(context);
        }
        return dbHelper;
    }

    boolean isNotified (String messageId) {
        String selection = "message_id = ?";
        String[] selectionArgs = { messageId };

        SQLiteDatabase db = getHelper().getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null);

        // Any matching row means the id was already recorded.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        getHelper().close();
        return exists;
    }

    void markNotified (String messageId) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        SQLiteDatabase db = getHelper().getWritableDatabase();
        // Inserting an id that is already stored breaks the primary key; SQLiteDatabase.insert
        // then returns -1 instead of throwing, so a repeat call leaves the single row in place.
        db.insert(TABLE_NAME, null, values);
        getHelper().close();
    }
}
