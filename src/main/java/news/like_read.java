/*
 * Keeps notification.db with two tables. notification holds one row per message id with read and
 * like flags and the time they were set. view holds one row per stored visit with its date and
 * time. Reading consumes the rows: getAllFevrit deletes each row it returns, and getAllview drops
 * the whole view table, which only the constructor creates again. Each method opens its own
 * writable connection and closes it before returning.
 */
package news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class like_read extends SQLiteOpenHelper {


    String table = "notification";
    String view = "view";
    public String date = "date";
    public String time = "time";
    public String read = "read";
    public String like = "like";
    public String m_id = "m_id";

    public like_read(Context context) {
        // Tables are created here with IF NOT EXISTS rather than in onCreate, so each new instance
        // restores a table that DeleteAll or dropViews removed.
        super(context, "notification.db", null, 1);
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "CREATE TABLE IF NOT EXISTS "
                + table + " ( " + m_id + " INTEGER PRIMARY KEY , " + date + " Text , " + time + " Text , " + read + " Text , " + like + " Text )";
        database.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS "
                + view + " ( " + m_id + " INTEGER PRIMARY KEY , " + date + " Text , " + time + " Text )";
        database.execSQL(query);
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Recreates only notification, not view. The context argument is not used.
     */
    public void Create(Context context) {
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "CREATE TABLE IF NOT EXISTS "
                + table + " ( " + m_id + " INTEGER PRIMARY KEY , " + date + " Text , " + time + " Text , " + read + " Text , " + like + " Text )";
        database.execSQL(query);
        database.close();
    }

    /**
     * If the id already exists, the row is deleted and the method calls itself once. That call
     * finds no row and inserts, leaving one row with the new flags and a fresh date and time.
     */
    public void insertFevrit(String m_ids, String reads, String likes) {

        if (!Exist(m_ids)) {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put(like, likes);
            v.put(read, reads);
            v.put(m_id, m_ids);
            v.put(date, getDate());
            v.put(time, getTime());
            database.insert(table, null, v);
            database.close();
        } else {
            deleteFevrit(m_ids);
            insertFevrit(m_ids, reads, likes);
        }
    }

    /**
     * m_id is left out, so SQLite assigns the row id and each call adds a row. It needs the view
     * table, which dropViews removes until a like_read is constructed again.
     */
    public void insertview() {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put(date, getDate());
        v.put(time, getTime());
        database.insert(view, null, v);
        database.close();
    }

    /**
     * Deletes each row by m_id right after copying it, so the returned list is the only remaining
     * copy. An empty table gives an empty list.
     */
    public ArrayList<datebaseItem> getAllFevrit() {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT * from " + table, null);
        ArrayList<datebaseItem> res = new ArrayList<>();
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    datebaseItem s = new datebaseItem();
                    s.m_id = c.getString(c.getColumnIndex(m_id));
                    s.date = c.getString(c.getColumnIndex(date));
                    s.time = c.getString(c.getColumnIndex(time));
                    s.like = c.getString(c.getColumnIndex(like));
                    s.read = c.getString(c.getColumnIndex(read));

                    res.add(s);
                    deleteFevrit(s.m_id);
                } while (c.moveToNext());
            }
        }
        database.close();
        c.close();
        return res;

    }

    /**
     * Copies only date and time, leaving m_id null. The table is dropped even when it is empty, so
     * a second call needs a new like_read first.
     */
    public ArrayList<datebaseItem> getAllview() {

        SQLiteDatabase database = this.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT * from " + view, null);
        ArrayList<datebaseItem> res = new ArrayList<>();
        if (c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    datebaseItem s = new datebaseItem();
                    s.date = c.getString(c.getColumnIndex(date));
                    s.time = c.getString(c.getColumnIndex(time));

                    res.add(s);
                } while (c.moveToNext());
            }
        }

        dropViews();

        database.close();
        c.close();

        return res;

    }

    public void deleteFevrit(String messageId) {
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "DELETE FROM  " + table + " WHERE " + m_id + "=?;";
        database.execSQL(query, new Object[]{String.valueOf(messageId)});
        database.close();
    }

    /**
     * Has no IF EXISTS, so calling it when view is already gone throws SQLiteException.
     */
    public void dropViews() {
        SQLiteDatabase database = this.getWritableDatabase();
        String query = "DROP TABLE " + view;
        database.execSQL(query);
        database.close();
    }

    /**
     * The id is bound as a parameter. Returns true when at least one row has that m_id.
     */
    public boolean Exist(String messageId) {
        boolean q = false;
        String query = "select * FROM " + table + " WHERE " + m_id + "=?;";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(messageId)});
        if (c.getCount() != 0) {
            q = true;
            c.close();
            db.close();
        } else {
            q = false;
            c.close();
            db.close();
        }
        return q;
    }

    /**
     * Drops notification itself, not just its rows. The table comes back only through the
     * constructor or Create.
     */
    public void DeleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();

        String query = "DROP TABLE " + table;
        database.execSQL(query);
        database.close();
    }

    /**
     * Uses the 24-hour clock with no zero padding, so 9:05:03 gives "9:5:3".
     */
    public String getTime() {
        Calendar c = Calendar.getInstance();
        int sec = c.get(Calendar.SECOND);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String t = hour + ":" + min + ":" + sec;
        return t;
    }

    /**
     * Calendar.MONTH starts at 0, so 1 is added: 7 March gives "<year>-3-7". Day and month are
     * not zero-padded.
     */
    public String getDate() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        String d = year + "-" + month + "-" + day;
        return d;
    }
}
