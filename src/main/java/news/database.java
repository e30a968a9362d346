/*
 * Keeps a local SQLite file, heiat.db, with four tables: fev, imgs, Download and news. The
 * constructor creates any missing table and closes the connection, and each later method opens its
 * own writable connection. Lookups and writes close it before returning, while getNews and
 * getRecord return a live cursor that the caller must close. Only the news table is written here;
 * imgs is only checked for a row by id.
 */
package news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class database extends SQLiteOpenHelper {

    String table = "fev";
    String dl_table = "Download";
    String news = "news";
    String img_table = "imgs";
    public String f_name = "name";
    public String f_id = "id";
    public String f_desc = "desc";
    public String f_img_l = "img_larg";
    public String f_img = "img";
    public String f_date = "date";
    public String f_type = "type";
    public String f_url = "url";
    public String f_f_id = "f_id";
    public String news_id = "id";
    public String news_title = "title";
    public String news_text = "text";
    public String news_like = "like";
    public String news_view = "view";

    public database(Context context) {
        // With version 1 and an empty onUpgrade, a table that already exists in the file keeps its
        // old columns, because CREATE TABLE IF NOT EXISTS skips it.
        super(context, "heiat.db", null, 1);
        SQLiteDatabase db = getWritableDatabase();
        // id is the first column of every table, so it is column 0 of a SELECT *; getNewsLastId
        // and getIdLastRecord rely on this when they call getInt(0).
        String query = "CREATE TABLE IF NOT EXISTS " + table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_f_id + " Text , " + f_img + " Text , " + f_img_l + " Text , " + f_url + " Text , " + f_type + " Text , " + f_date + " Text ," + f_desc + " Text )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + img_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_desc + " Text )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + dl_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_url + " Text , " + f_type + " Text ," + f_date + " Text ," + f_desc + " Text  )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + news + " ( " + news_id + " INTEGER PRIMARY KEY , " + news_text + " Text , " + news_title + " Text , " + news_view + " Text , " + news_like + " Text )";
        db.execSQL(query);
        db.close();

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Runs the same four statements as the constructor, and IF NOT EXISTS makes repeat calls
     * harmless. The context argument is not used.
     */
    public void Create(Context context) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "CREATE TABLE IF NOT EXISTS " + table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_f_id + " Text , " + f_img + " Text , " + f_img_l + " Text , " + f_url + " Text , " + f_type + " Text , " + f_date + " Text ," + f_desc + " Text )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + dl_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_url + " Text , " + f_type + " Text ," + f_date + " Text ," + f_desc + " Text  )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + img_table + " ( " + f_id + " INTEGER PRIMARY KEY , " + f_name + " Text , " + f_img + " Text , " + f_desc + " Text )";
        db.execSQL(query);

        query = "CREATE TABLE IF NOT EXISTS " + news + " ( " + news_id + " INTEGER PRIMARY KEY , " + news_text + " Text , " + news_title + " Text , " + news_view + " Text , " + news_like + " Text )";
        db.execSQL(query);
        db.close();
    }


    /**
     * The id argument is not stored. Since id is the INTEGER PRIMARY KEY, SQLite assigns the next
     * row id to each new row.
     */
    public void insertNews(String id, String title, String text, String view, String like) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(news_title, title);
        values.put(news_text, text);
        values.put(news_view, view);
        values.put(news_like, like);
        if (db.isOpen()) {
            db.insert(news, null, values);
        } else {
            db = getWritableDatabase();
            db.insert(news, null, values);
        }
        db.close();
    }

    /**
     * The connection stays open because the cursor reads through it. The caller closes the cursor.
     */
    public Cursor getNews() {
        Cursor cursor = null;
        String query = "select * FROM " + this.news + " order by id desc;";
        SQLiteDatabase db = getWritableDatabase();
        cursor = db.rawQuery(query, null);
        return cursor;
    }


    /**
     * The first row of the id-descending result holds the largest id. The table needs at least one
     * row for moveToFirst to land on it.
     */
    public int getNewsLastId() {
        String query = "select * FROM news order by id desc";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int id = c.getInt(0);
        db.close();
        c.close();
        return id;
    }

    /**
     * getNews sorts by id descending, so its last row has the smallest id. With ids 3, 7 and 9
     * this returns 3.
     */
    public int getIdLastRecord() {

        Cursor cursor = getNews();
        cursor.moveToLast();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Returns null if the query throws SQLiteException. Otherwise the cursor has zero or one row,
     * because id is the primary key.
     */
    public Cursor getRecord(int ids) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "SELECT * FROM " + news + " WHERE " + news_id + "=" + "'" + String.valueOf(ids) + "'";
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException se) {

        }

        return cursor;
    }

    /**
     * Does not query Download; every call returns false.
     */
    public boolean ExistDl(String NewsId) {
        return false;
    }

    /**
     * True when imgs has a row with this id. The cursor and the connection are closed on both
     * branches.
     */
    public boolean ImgExist(int id) {
        boolean q = false;
        String query = "select * FROM " + img_table + " WHERE " + f_id + "='" + id + "';";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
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


}
