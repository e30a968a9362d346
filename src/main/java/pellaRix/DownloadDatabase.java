/*
 * Stores download entries in one SQLite table and maps rows back to dbDownloadItem objects.
 * Entries are keyed by url: insertDownload looks for an exact url match through ExistDl, then
 * either inserts a new row or has UpdateRecord rewrite the found one with the current time.
 * getAll, getWaiting, getFindsItemsAll and getItem copy rows to objects the same way and differ
 * only in filter and order. Each method that touches the table opens it with getWritableDatabase,
 * and many close it afterwards, so a handle taken before calling another method may already be
 * closed.
 */
package pellaRix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DownloadDatabase extends SQLiteOpenHelper {


    /**
     * These names build the SQL, but getAll, getFindsItemsAll and ItemDelete also spell type, date
     * or img literally, so renaming a field alone leaves those queries on the old column.
     */
    String dl_table = "Download_table";
    public String f_name = "name";
    public String f_id = "id";
    public String f_img = "img";
    public String f_date = "date";

    public String f_type = "type";  /// 1 is in queue   2 is paused   3 is finished   4 is error
    public String item_type = "itemtype";
    public String f_url = "url";

    /**
     * The table is created here because onCreate is empty. IF NOT EXISTS makes this a no-op on an
     * existing table, so a changed column list only takes effect in a new database file.
     */
    public DownloadDatabase(Context Base) {
        super(Base, "DownladDatabase.db", null, 1);

        SQLiteDatabase verify = getWritableDatabase();
        // New rows get SQLite's CURRENT_TIMESTAMP in date, and UpdateRecord writes the same UTC
        // time from getDateTime().
        String md = "CREATE TABLE IF NOT EXISTS " + dl_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_url + " Text , " + f_type + " INTEGER ," + item_type + " Text ," + f_date + " DATETIME DEFAULT CURRENT_TIMESTAMP )";
        verify.execSQL(md);
        verify.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    public void Create(Context r) {
        SQLiteDatabase verify = getWritableDatabase();
        String md = "CREATE TABLE IF NOT EXISTS " + dl_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_url + " Text , " + f_type + " INTEGER ," + item_type + " Text ," + f_date + " DATETIME DEFAULT CURRENT_TIMESTAMP )";
        verify.execSQL(md);
        verify.close();
    }

    /**
     * Upsert by url: a new url gets a fresh row whose date takes the column default, and a known
     * url has its row rewritten by UpdateRecord. Adding one url first with db_type "1" and then
     * "2" leaves a single row of type 2.
     */
    public void insertDownload(dbDownloadItem book) {

        SQLiteDatabase DB = getWritableDatabase();
        ContentValues values = new ContentValues();
        String found = ExistDl(String.valueOf(book.url));
        if (found == null) {
            values.put(f_name, book.name);
            values.put(f_img, book.img);
            values.put(f_url, book.url);
            values.put(f_type, book.db_type);
            values.put(item_type, book.item_type);
            // ExistDl closes the database it opened, and getWritableDatabase returns the helper's
            // cached instance, so DB may already be closed here and is reopened.
            if (DB.isOpen())
                DB.insert(dl_table, null, values);
            else {
                DB = getWritableDatabase();
                DB.insert(dl_table, null, values);
            }
        }else {
            UpdateRecord(book,found);
        }
        DB.close();

    }

    /**
     * Returns the f_id of the first row whose url equals ss, or null if none matches.
     */
    private String ExistDl(String ss) {
        // The bound value is compared with =, so only an exact, case-sensitive url matches.
        String qw = "select * FROM " + dl_table + " WHERE " + f_url + " = ?;";
        SQLiteDatabase DB = getWritableDatabase();
        Cursor c = DB.rawQuery(qw, new String[]{ss});
        if (c.getCount() == 0) {
            c.close();
            DB.close();
            return null;
        } else {
            String result = null;
            if (c.moveToFirst()) {
                result = c.getString(c.getColumnIndex(f_id));
                c.close();
                DB.close();
                return result;
            }
            DB.close();
        }
        return null;
    }

    /**
     * Rewrites every column of row id and sets date to now, so an updated row moves later in the
     * date order getAll uses. id is appended to the WHERE text as it stands.
     */
    public void UpdateRecord( dbDownloadItem book  , String id) {
        SQLiteDatabase DB = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(f_name, book.name);
        cv.put(f_img, book.img);
        cv.put(f_type, book.db_type);
        cv.put(item_type, book.item_type);
        cv.put(f_url, book.url);
        cv.put(f_date, getDateTime());
        DB.update(dl_table, cv, f_id + "=" + id, null);
    }

    /**
     * Changes only the status column. DbType goes into the SQL unquoted, so it must be a numeric
     * string such as "4".
     */
    public void UpdateRecord( String DbType  , int id) {
        SQLiteDatabase DB = getWritableDatabase();
        String update = "UPDATE "+ dl_table +" SET "+f_type+"="+DbType+" where "+f_id+"="+id;
        DB.execSQL(update);
    }

    /**
     * Uses the same yyyy-MM-dd HH:mm:ss text form as CURRENT_TIMESTAMP, so inserted and updated
     * dates compare correctly as text.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // UTC, as CURRENT_TIMESTAMP is for new rows.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Checks the result by rereading the table: true when getAll, which returns both finished and
     * unfinished rows, finds none.
     */
    public boolean deleteAll() {
        SQLiteDatabase DB = getWritableDatabase();
        DB.execSQL("delete from " + dl_table);
        DB.close();
        return getAll().size() == 0;
    }

    /**
     * Fills one list in two passes: first rows whose type is not 3, by type and then oldest date
     * first, then type 3 rows newest first. Types 3 (older), 1, 4, 2, 3 (newer) come back as 1, 2,
     * 4, 3 newer, 3 older.
     */
    public ArrayList<dbDownloadItem> getAll() {
        SQLiteDatabase DB = getWritableDatabase();
        String ss = "SELECT * from " + dl_table + " WHERE type != 3 " +
                "ORDER BY " + f_type + ", date " + " ASC;";
        Cursor m = DB.rawQuery(ss, null);
        ArrayList<dbDownloadItem> res = new ArrayList<>();
        if (m.getCount() != 0 && m.moveToFirst()) {
            do {
                dbDownloadItem s = new dbDownloadItem();
                s.name = m.getString(m.getColumnIndex(f_name));
                s.db_type = m.getString(m.getColumnIndex(f_type));
                s.item_type = m.getString(m.getColumnIndex(item_type));
                s.img = m.getString(m.getColumnIndex(f_img));
                s.url = m.getString(m.getColumnIndex(f_url));
                s.DB_ID = m.getInt(m.getColumnIndex(f_id));
                res.add(s);
            } while (m.moveToNext());

        }
        m.close();
        ss = "SELECT * from " + dl_table + " WHERE type == 3 " +
                "ORDER BY " + f_type + ", date " + " DESC;";
        m = DB.rawQuery(ss, null);
        if (m.getCount() != 0 && m.moveToFirst()) {
            do {
                dbDownloadItem s = new dbDownloadItem();
                s.name = m.getString(m.getColumnIndex(f_name));
                s.db_type = m.getString(m.getColumnIndex(f_type));
                s.item_type = m.getString(m.getColumnIndex(item_type));
                s.img = m.getString(m.getColumnIndex(f_img));
                s.url = m.getString(m.getColumnIndex(f_url));
                s.DB_ID = m.getInt(m.getColumnIndex(f_id));
                res.add(s);
            } while (m.moveToNext());

        }
        DB.close();
        m.close();
        return res;

    }

    /**
     * cs is bound as %cs% so it matches anywhere in name. A % or _ inside cs still acts as a
     * wildcard, and LIKE ignores ASCII case. Finished rows are not separated here.
     */
    public ArrayList<dbDownloadItem> getFindsItemsAll(String cs) {
        SQLiteDatabase DB = getWritableDatabase();
        String ss = "SELECT * from " + dl_table + " WHERE " + f_name + " LIKE ?" +
                " ORDER BY " + f_type + ", date " + " ASC;";
        Cursor m = DB.rawQuery(ss, new String[]{"%" + cs + "%"});
        ArrayList<dbDownloadItem> res = new ArrayList<>();
        if (m.getCount() != 0 && m.moveToFirst()) {
            do {
                dbDownloadItem s = new dbDownloadItem();
                s.name = m.getString(m.getColumnIndex(f_name));
                s.db_type = m.getString(m.getColumnIndex(f_type));
                s.item_type = m.getString(m.getColumnIndex(item_type));
                s.img = m.getString(m.getColumnIndex(f_img));
                s.url = m.getString(m.getColumnIndex(f_url));
                s.DB_ID = m.getInt(m.getColumnIndex(f_id));
                res.add(s);
            } while (m.moveToNext());
        }
        DB.close();
        m.close();
        return res;

    }

    /**
     * Matches the number against the img column, not the row id, and returns true when at least
     * one row was deleted.
     */
    public boolean ItemDelete(int id) {

        SQLiteDatabase DB = getWritableDatabase();
        return DB.delete(dl_table, "img=" + id, null) > 0;


    }

    /**
     * Returns every row whose type is not 2, so finished and error rows are included. Rows are
     * ordered by type only.
     */
    public ArrayList<dbDownloadItem> getWaiting() {
        SQLiteDatabase DB = getWritableDatabase();
        String ss = "SELECT * from " + dl_table + " WHERE " + f_type + " != 2 " +
                "ORDER BY " + f_type + " ASC;";
        Cursor m = DB.rawQuery(ss, null);
        ArrayList<dbDownloadItem> res = new ArrayList<>();
        if (m.getCount() != 0 && m.moveToFirst()) {
            do {
                dbDownloadItem s = new dbDownloadItem();
                s.name = m.getString(m.getColumnIndex(f_name));
                s.db_type = m.getString(m.getColumnIndex(f_type));
                s.item_type = m.getString(m.getColumnIndex(item_type));
                s.img = m.getString(m.getColumnIndex(f_img));
                s.url = m.getString(m.getColumnIndex(f_url));
                s.DB_ID = m.getInt(m.getColumnIndex(f_id));
                res.add(s);
            } while (m.moveToNext());

        }
        DB.close();
        m.close();
        return res;
    }

    /**
     * Matches url as a substring. res is replaced on each row, so the last row the cursor visits
     * wins, and null means no match. The length check stops an empty url from becoming %% and
     * matching every row.
     */
    public dbDownloadItem getItem(String url) {
        if (url.length() < 3)
            return null;

        SQLiteDatabase DB = getWritableDatabase();
        String ss = "SELECT * from " + dl_table + " WHERE " + f_url + " LIKE ?;";
        Cursor m = DB.rawQuery(ss, new String[]{"%" + url + "%"});
        dbDownloadItem res = null;
        if (m.getCount() != 0 && m.moveToFirst()) {
            do {
                res = new dbDownloadItem();
                res.name = m.getString(m.getColumnIndex(f_name));
                res.db_type = m.getString(m.getColumnIndex(f_type));
                res.item_type = m.getString(m.getColumnIndex(item_type));
                res.img = m.getString(m.getColumnIndex(f_img));
                res.url = m.getString(m.getColumnIndex(f_url));
                res.DB_ID = m.getInt(m.getColumnIndex(f_id));
            } while (m.moveToNext());
        }
        DB.close();
        m.close();
        return res;
    }
}
