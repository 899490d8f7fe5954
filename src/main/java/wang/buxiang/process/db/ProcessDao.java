/*
 * Opens the process database on the device and runs the queries and writes on the process table
 * through static helpers that take an open SQLiteDatabase. Callers get the database from open,
 * pass it to the helpers, and must close it and any Cursor they get back. Steps are stored as a
 * Gson JSON array of strings. Finishing a run stamps today's yyyyMMdd integer, which queryAutoOpen
 * compares against to hide processes already done today.
 */
package wang.buxiang.process.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import wang.buxiang.process.util.model.Process;

/**
 * The table of processes on the device. process holds the steps as a JSON list of strings; date is
 * the last day (yyyyMMdd) the process was finished and usedTime how often; monday..sunday mark the
 * days it opens by itself.
 */
public class ProcessDao extends SQLiteOpenHelper {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, which runs from 1 for Sunday to 7 for Saturday,
     * so the array must start at sunday; each entry is also a column name.
     */
    static final String[] WEEKDAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private ProcessDao(Context context) {
        // The database file is process.db at schema version 1; onCreate runs only when the file
        // does not exist yet.
        super(context, "process.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // share and finished default to 0 and insert leaves them unset, so a new process starts
        // unshared and unfinished.
        db.execSQL("CREATE TABLE process (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, process TEXT,"
                + " author TEXT, time INTEGER, date INTEGER, monday INTEGER, tuesday INTEGER,"
                + " wednesday INTEGER, thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER,"
                + " usedTime INTEGER, onlineid INTEGER, share INTEGER DEFAULT 0, finished INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call builds a new helper and returns a writable database that the caller owns and must
     * close; the first call creates the table.
     */
    public static SQLiteDatabase open(Context context) {
        return new ProcessDao(context).getWritableDatabase();
    }

    public static Cursor queryAll(SQLiteDatabase db) {
        // Returns every row in id order; the caller closes the cursor.
        return db.rawQuery("SELECT * FROM process ORDER BY id", null);
    }

    public static Cursor queryById(SQLiteDatabase db, long id) {
        return db.rawQuery("SELECT * FROM process WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The processes due today: today's weekday is set and they have not been finished today.
     */
    public static Cursor queryAutoOpen(SQLiteDatabase db) {
        // On a Wednesday DAY_OF_WEEK is 4, giving index 3, so the query filters on wednesday = 1.
        // The name comes from the constant array, which is why it can be joined into the SQL.
        String weekday = WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // A process finished on an earlier day, or not finished at all, is still returned; only
        // finished = 1 together with today's date hides it.
        return db.rawQuery("SELECT * FROM process WHERE " + weekday + " = 1 AND NOT (finished = 1 AND date = ?) ORDER BY id",
                new String[]{String.valueOf(today())});
    }

    public static long insert(SQLiteDatabase db, Process process) {
        ContentValues values = new ContentValues();
        values.put("title", process.getTitle());
        values.put("process", process.getProcess());
        values.put("author", process.getAuthor());
        values.put("time", process.getTime());
        values.put("date", process.getDate());
        values.put("monday", process.getMonday());
        values.put("tuesday", process.getTuesday());
        values.put("wednesday", process.getWednesday());
        values.put("thursday", process.getThursday());
        values.put("friday", process.getFriday());
        values.put("saturday", process.getSaturday());
        values.put("sunday", process.getSunday());
        values.put("usedTime", process.getUsedTime());
        values.put("onlineid", process.getOnlineid());
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return db.insert("process", null, values);
    }

    public static boolean update(SQLiteDatabase db, long id, String title, List<String> steps) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // Stores the steps as a JSON array of strings, e.g. ["wash","dry"].
        values.put("process", new Gson().toJson(steps));
        // True only when a row with this id existed and was changed.
        return db.update("process", values, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public static void deleteById(SQLiteDatabase db, long id) {
        db.delete("process", "id = ?", new String[]{String.valueOf(id)});
    }

    public static void updateShare(SQLiteDatabase db, int share, long id) {
        db.execSQL("UPDATE process SET share = ? WHERE id = ?", new Object[]{share, id});
    }

    /**
     * Stores whether the last run was finished; a finished run also records the day and counts one
     * more use.
     */
    public static void updateFinished(SQLiteDatabase db, boolean done, long id) {
        if (done) {
            // usedTime counts finished runs. An unfinished run leaves date and usedTime as they
            // were, so the last finished day is kept.
            db.execSQL("UPDATE process SET finished = 1, date = ?, usedTime = usedTime + 1 WHERE id = ?",
                    new Object[]{today(), id});
        } else {
            db.execSQL("UPDATE process SET finished = 0 WHERE id = ?", new Object[]{id});
        }
    }

    static int today() {
        // yyyyMMdd parsed as an int gives eight digits with the year first, so the value fits in
        // an int and equals the date stored earlier the same day.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }
}
