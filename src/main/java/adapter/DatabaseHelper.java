/*
 * Opens a SQLite database file from the app's private databases directory into one static handle,
 * and offers update and query helpers over it. The constructor builds the directory path and then
 * opens the file. Any failure there is swallowed, and the handle is left null. Each query method
 * builds its SQL, runs rawQuery on the shared handle and returns the Cursor; the cursor stays null
 * if SQLiteException is thrown, and callers own and close the cursors they get. The setters for
 * favorite, download state, address and note each update one pricelistchapters row picked by Id.
 * The search methods match a word anywhere in a column through a LIKE pattern.
 */
package adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {
    /**
     * Static, so every DatabaseHelper shares the handle opened most recently. All query and update
     * methods read it, so they need a successful open first.
     */
    public static SQLiteDatabase mDataBase;
    /**
     * File name used both for the database path and for the asset under font/ that the copy
     * methods read.
     */
    private static String dbName = "yekan.ttf";
    /**
     * Set in the constructor from the system data directory and the package name. It ends in a
     * slash so the file name can be appended directly.
     */
    private static String dbPath;

    private final Context mContext;


    /**
     * Opening here means the handle is ready once construction returns. An exception from
     * openDataBase is caught and dropped, so callers see a failure only as a null handle.
     */
    public DatabaseHelper(Context context) {
        dbPath = Environment.getDataDirectory() + "/data/" + context.getPackageName() + "/databases/";

        this.mContext = context;
        try {
            openDataBase();
        } catch (Exception e) {
        }
    }

    /**
     * Tries to open the file. Only when that leaves the handle null does it create the databases
     * directory and try once more. The result of the second attempt is discarded; the handle
     * itself shows whether it worked.
     */
    public void openDataBase() throws IOException {
        if (checkDataBase()) {
            File CheckDirectory = new File(dbPath);
            if(!CheckDirectory.exists()){
                // mkdir makes only the last path level, so the parent package directory has to
                // exist already.
                CheckDirectory.mkdir();
            }
          checkDataBase();
        }
    }
    /**
     * Returns true when opening failed and the handle is null, and false when it is open. A failed
     * open leaves any earlier handle in place, so the check then reports an open database.
     */
    private boolean checkDataBase() {
        try {
            // The flags carry no create option, so a missing file raises SQLiteException, which is
            // swallowed just below. NO_LOCALIZED_COLLATORS skips the localized collator setup.
            mDataBase = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
        }
        return mDataBase == null;
    }


    //copy database
    private void copyDataBase() throws IOException {
      // Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open("font/" + dbName);

		// Path to the just created empty db
		String outFileName = dbPath + dbName;
		// mkdirs creates every missing level of the databases directory before the output file is
		// opened.
		File f = new File("data/data/"+mContext.getPackageName()+"/databases/");
		f.mkdirs();
		File f1 = new File(outFileName);
		// An existing file is removed so the copy starts from an empty file.
		if(f1.exists())
			f1.delete();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
		// actually read; for example, a 2500-byte asset is written as 1024, 1024 and 452.
		while ((length = myInput.read(buffer)) > 0)
			myOutput.write(buffer, 0, length);


		// Close the streams
		myOutput.flush();
		// The output is flushed and closed before the input stream.
		myOutput.close();
		myInput.close();
    }
    /**
     * Same byte copy as copyDataBase, but it neither creates the directory nor removes an existing
     * file; FileOutputStream truncates a file that is already there.
     */
    private void copyDataBaseOld() throws IOException {

        //Open your local db as the input stream

        InputStream mInput = mContext.getAssets().open("font/" + dbName);

        // Path to the just created empty db

        String outFileName = dbPath + dbName;

        //Open the empty db as the output stream

        OutputStream mOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile

        byte[] mBuffer = new byte[1024];


        int mLength;

        while ((mLength = mInput.read(mBuffer)) > 0) {

            mOutput.write(mBuffer, 0, mLength);

        }

        //Close the streams

        mOutput.flush();

        mOutput.close();

        mInput.close();
    }


    /**
     * Writes content into the Content column of the Note row whose _id equals day. A day with no
     * matching row changes nothing, and SQLiteException is swallowed.
     */
    public void AddItem(Integer day, String content) {
        try {
            ContentValues row = new ContentValues();
            row.put("Content", content);
            mDataBase.update("Note", row, "_id=?", new String[]{day.toString()});
        } catch (SQLiteException e) {
        }
    }



    /**
     * Stores value in the Favorites column of the pricelistchapters row with that Id; getFavorites
     * later selects the rows whose Favorites is 2.
     */
    public void setFavorite(int id, int value) {
        try {
            ContentValues row = new ContentValues();
            row.put("Favorites",value);
            mDataBase.update("pricelistchapters",row, "Id=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
    }

    /**
     * Reads the first row for Id and parses column index 5 of SELECT * as an int, so it relies on
     * that column order in pricelistchapters. The cursor is closed before returning.
     */
    public int getFavorite(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE Id='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        cursor.moveToFirst();
        int favorite = Integer.parseInt(cursor.getString(5));
        cursor.close();
        return favorite;
    }
    /**
     * Returns the pricelistchapters rows whose Favorites equals 2, with the comparison written as
     * a quoted string.
     */
    public Cursor getFavorites(){
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE Favorites='2'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }


    /**
     * Writes downloadState for one chapter. getDownloadState, and getPriceListChapters with
     * forDownload set, both select rows where it is 0.
     */
    public void setDownloadState(int id, int value) {
        try {
            ContentValues row = new ContentValues();
            row.put("downloadState",value);
            mDataBase.update("pricelistchapters",row, "Id=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
    }
    /**
     * Returns the chapters of one category whose downloadState is 0. The category id is put into
     * the SQL as a quoted string.
     */
    public Cursor getDownloadState(String priceListCategoryId){
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE PriceListCategoryId='" + priceListCategoryId+"' and " +
                    "downloadState='0'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }


    /**
     * Stores the Address column, which getAddress reads back as column index 7.
     */
    public void setAddress(int id, String value) {
        try {
            ContentValues row = new ContentValues();
            row.put("Address", value);
            mDataBase.update("pricelistchapters",row, "Id=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
    }
    /**
     * Returns column index 7 of the first row for Id, then closes the cursor.
     */
    public String getAddress(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE Id='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        cursor.moveToFirst();
        String address = cursor.getString(7);
        cursor.close();
        return address;
    }


    /**
     * Stores the Notes column, which getNote reads back by position and getNotes uses to filter.
     */
    public void setNote(int id, String value) {
        try {
            ContentValues row = new ContentValues();
            row.put("Notes", value);
            mDataBase.update("pricelistchapters",row, "Id=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
        }
    }
    /**
     * Returns column index 6 of the first row for Id, then closes the cursor.
     */
    public String getNote(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE Id='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        cursor.moveToFirst();
        String note = cursor.getString(6);
        cursor.close();
        return note;
    }
    /**
     * A NULL Notes makes the <> comparison NULL in SQL, so such rows are left out along with the
     * empty ones.
     */
    public Cursor getNotes(){
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE Notes <> ''";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }





    /**
     * Top-level tree items are the rows whose PARENT column is '0'; getChildsOfParent filters on a
     * different column, ParentId.
     */
    public Cursor getDashboardItems() {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem WHERE PARENT='0'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Returns the TreeNodeItem rows whose ParentId matches parent.
     */
    public Cursor getChildsOfParent(int parent) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem WHERE ParentId='" + parent+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    public Cursor getRecords(){
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    public Cursor getPriceLists(){
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM PriceLists";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Returns the classes of one price list, matched on pricelistid.
     */
    public Cursor getPriceListClasses(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM PriceListClasses WHERE pricelistid ='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Same table as getPriceListClasses, but matched on the row's own id instead of pricelistid.
     */
    public Cursor getPriceListClassesWithId(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM PriceListClasses WHERE id ='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Selects only four columns, so callers read id, pricelistclassid, no and title at indexes 0
     * to 3.
     */
    public Cursor getPriceListCategories(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT  id,pricelistclassid,no,title FROM pricelistcategories  WHERE pricelistclassid ='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Returns the same four columns as getPriceListCategories, for the category with this id.
     */
    public Cursor getPriceListCategoriesWithId(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT  id,pricelistclassid,no,title FROM pricelistcategories  WHERE id ='" + String.valueOf(id)+"'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }

    /**
     * With forDownload true, only chapters with downloadState 0 and a non-empty Address are kept;
     * for id 12 the WHERE clause becomes pricelistcategoryid='12' and downloadState=0 and Address
     * !=''. Both forms sort by sortID ascending.
     */
    public Cursor getPriceListChapters(int id , boolean forDownload) {
        Cursor cursor=null;
        try {
            String q = "";
            if(forDownload)
                q = "SELECT * FROM pricelistchapters WHERE pricelistcategoryid ='" + String.valueOf(id)+"' and downloadState=0 and Address !=''" + " order by sortID ASC";
            else
                q = "SELECT * FROM pricelistchapters WHERE pricelistcategoryid ='" + String.valueOf(id)+ "' order by sortID ASC";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    public Cursor getPriceListChaptersWithId(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistchapters WHERE id ='" + String.valueOf(id)+"'" + " order by sortID ASC";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }

    /**
     * Joins each row of a chapter with Units on UnitCode and returns number, title, unit title,
     * unit price, address and id in that column order, sorted by no. A row whose UnitCode has no
     * match in Units is dropped by the join.
     */
    public Cursor getPriceListRows(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT p.no,p.title,u.title,p.unitprice,p.address,p.id FROM PriceListRows as p,Units as u where PriceListChapterId ='" +
                    String.valueOf(id)+"' and u.id=UnitCode" + " order by p.no ASC";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Same join for a single row by Id, but id comes before address here, so indexes 4 and 5 are
     * swapped compared with getPriceListRows.
     */
    public Cursor getRecordOfPriceListRows(int id) {
        Cursor cursor=null;
        try {
            String q = "SELECT p.no,p.title,u.title,p.unitprice,p.id,p.address FROM PriceListRows as p,Units as u where p.Id ='" +
                    String.valueOf(id)+"'  and u.id=UnitCode";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Searches only tree items that have Content. The word is bound as a parameter wrapped in %,
     * so it matches anywhere in Title; for example, "ab" becomes "%ab%".
     */
    public Cursor searchInTitle(String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem WHERE Title LIKE ? AND Content IS NOT NULL";
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Matches the word in either the No column or the Title column of PriceListRows.
     */
    public Cursor searchInContent(String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM PriceListRows WHERE No LIKE ? OR Title LIKE ?";
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Walks down four levels. The price list id selects classes, then their categories, then those
     * categories' chapters, and finally the rows in those chapters whose title or no contains the
     * word.
     */
    public Cursor searchFromClasses(int id,String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistrows where PriceListChapterId in( select Id from PriceListChapters where PriceListCategoryId in ( select Id from PriceListCategories where PriceListClassId in( " +
                               "select Id from PriceListClasses where PriceListId = "+String.valueOf(id)+"))) and (title like ? or no like ?)" ;
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Same as searchFromClasses, but it starts one level lower, from a class id.
     */
    public Cursor searchFromCategoris(int id,String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistrows where PriceListChapterId in( select Id from PriceListChapters where PriceListCategoryId in ( select Id from PriceListCategories where PriceListClassId = "+String.valueOf(id)+" )) and (title " +
                    "like ? or no like ?)";
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Starts from a category id and returns the rows of its chapters that match the word.
     */
    public Cursor searchFromChapters(int id,String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM pricelistrows where PriceListChapterId in( select Id from PriceListChapters where PriceListCategoryId = "+ String.valueOf(id)+" ) and (title like ? or no like ?)";
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Searches within one chapter and returns the same six joined columns, in the same order, as
     * getPriceListRows, so callers can read either result by the same indexes.
     */
    public Cursor searchFromRows(int id,String word) {
        Cursor cursor=null;
        try {
            String q = "SELECT p.no,p.title,u.title,p.unitprice,p.address,p.id FROM PriceListRows as p,Units as u where PriceListChapterId = "+ String.valueOf(id)+
                    " and (p.title like ? or p.no like ?) and u.id=UnitCode";
            String pattern = "%"+word+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }



    /**
     * Returns the rows of tableName whose fieldParentName equals parent and whose fieldName
     * contains cs. The table and column names are joined into the SQL text; only cs is bound as a
     * parameter.
     */
    public Cursor find(String cs, String tableName, String fieldName, String fieldParentName, int parent) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM " + tableName + " WHERE " + fieldParentName + "='" + String.valueOf(parent)+"' AND " + fieldName + " LIKE ?";
            cursor = mDataBase.rawQuery(q, new String[]{"%" + cs + "%"});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Title is tested twice with the same pattern, so four bound copies are needed to fill the
     * four placeholders.
     */
    public Cursor findPriceList(String cs) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM PriceListRows WHERE No LIKE ? OR Title LIKE ? OR Title LIKE ? OR UnitCode LIKE ?";
            String pattern = "%"+cs+"%";
            cursor = mDataBase.rawQuery(q, new String[]{pattern, pattern, pattern, pattern});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Uses SQLite's % remainder operator to select rows where _id modulo the widget_title column
     * equals 1; for example, _id 8 with widget_title 7 is selected.
     */
    public Cursor GetDays() {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem WHERE _id%widget_title = '1'";
            cursor = mDataBase.rawQuery(q, null);
        } catch (SQLiteException e) {
        }
        return cursor;
    }
    /**
     * Exact match on Title, bound as a parameter. String.valueOf turns a null title into the text
     * "null".
     */
    public Cursor GetItems(String title) {
        Cursor cursor=null;
        try {
            String q = "SELECT * FROM TreeNodeItem WHERE Title=?";
            cursor = mDataBase.rawQuery(q, new String[]{String.valueOf(title)});
        } catch (SQLiteException e) {
        }
        return cursor;
    }
}
