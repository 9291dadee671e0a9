// Stand-in for RushORM (an Android ORM that can't be had here): the store behind RushObject and
// RushSearch. One SQLite database, "rushorm.db", with a table per class: an id and the object's
// fields as Gson JSON in a TEXT column. The app opens it once, at start, with initialize(Context).
package co.uk.rushorm.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RushCore {

    private static final String DATABASE_NAME = "rushorm.db";
    private static RushCore instance;

    private final SQLiteDatabase database;
    private final Gson gson = new Gson();

    private RushCore(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens the store in the app's database folder. A new call (a new app start) reopens it. */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            instance.database.close();
        }
        SQLiteDatabase database = context.getApplicationContext()
                .openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        instance = new RushCore(database);
    }

    static synchronized RushCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RushCore.initialize(Context) has not been called");
        }
        return instance;
    }

    /** Inserts the object, or updates its row when it has one; returns its row id. */
    synchronized long save(RushObject object, long id) {
        String table = table(object.getClass());
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(object));
        if (id > 0 && database.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return id;
        }
        return database.insertOrThrow(table, null, values);
    }

    synchronized void delete(Class<?> type, long id) {
        database.delete(table(type), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Every stored object of the class, in the order they were first saved. */
    synchronized <T extends RushObject> List<T> find(Class<T> type) {
        List<T> objects = new ArrayList<>();
        Cursor cursor = database.query(table(type), new String[]{"id", "json"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T object = gson.fromJson(cursor.getString(1), type);
                object.setRushId(cursor.getLong(0));
                objects.add(object);
            }
        } finally {
            cursor.close();
        }
        return objects;
    }

    /** The class's table name, created on first use. */
    private String table(Class<?> type) {
        String table = "\"" + type.getName().replace('.', '_').replace('$', '_') + "\"";
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        return table;
    }
}
