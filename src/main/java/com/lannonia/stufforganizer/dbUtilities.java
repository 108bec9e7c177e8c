/*
 * Keeps the app's containers, items and locations in three SQLite FTS3 tables, and offers inserts,
 * lookups, searches, edits and deletes over them. A nested SQLiteOpenHelper creates the tables and
 * seeds eight default locations on first use, and rebuilds everything when the schema version
 * changes. open() must run before any other data call, because every query and write goes through
 * the mDb handle it sets; close() releases that handle. Rows point at each other by docid: an item
 * stores its container's docid, and a container stores its location's docid. The last group of
 * methods turns query cursors into list row objects, choosing one image path per item and loading
 * its bitmap.
 */
package com.lannonia.stufforganizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance wraps one helper and one database handle, and every data method runs its SQL on
 * that handle. Methods that return a Cursor leave it open, so the caller owns it and must close
 * it.
 */
public class dbUtilities {

    private static final String TAG = "FindStuffDBAdapter";
    /**
     * Created on the first call of open() or getReadableDatabase() and reused afterwards, so both
     * paths share one helper and one database file.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Set only by open(). Every insert, query, update and delete below dereferences it, so it must
     * be non-null, and therefore open() must have run, before any of them is called.
     */
    private SQLiteDatabase mDb;


    private static final String DATABASE_NAME = "FindStuffDB";

    public static final String TABLE_NAME_CONTAINER = "containers";
    public static final String TABLE_NAME_ITEM = "items";
    public static final String TABLE_NAME_LOCATION = "location";


    /**
     * docid is the implicit row key of an FTS3 table, and SELECT * on such a table does not
     * include it. That is why all three tables share this key name and why the queries below
     * either select docid explicitly or alias it as _id.
     */
    public static final String KEY_CONTAINER_ROWID = "docid";

    public static final String KEY_CONTAINER_NAME = "container_name";
    public static final String KEY_CONTAINER_DESC = "container_desc";
    /**
     * Holds a location's docid, not its name. getAllContainersFromLocation first turns a name into
     * that id with getLocationId and then matches on this column.
     */
    public static final String KEY_CONTAINER_LOCATION = "container_location_id";
    public static final String KEY_CONTAINER_COLOR = "container_color";
    public static final String KEY_CONTAINER_IMAGE_PATH= "container_image_path";
    public static final String KEY_CONTAINER_QR_BARCODE_IMAGE_PATH = "container_qr_barcode_path";
    /**
     * Filled with a copy of the container name on insert and on edit. searchContainer runs its
     * MATCH against this column, and searchItem runs its LIKE against it.
     */
    public static final String KEY_CONTAINER_SEARCH = "search_container";
    public static final String KEY_CONTAINER_BARCODE_QRCODE = "container_barcode_qrcode";




    public static final String KEY_ITEM_ROWID = "docid";
    public static final String KEY_ITEM_NAME = "item_name";
    public static final String KEY_ITEM_DESC = "item_desc";
    /**
     * Holds the docid of the owning container, as text. searchItem joins on it against
     * containers.docid, and the per-container queries filter on it.
     */
    public static final String KEY_ITEM_CONTAINER_ID = "item_container_id";
    public static final String KEY_ITEM_IMAGE_PATH = "item_image_path";
    public static final String KEY_ITEM_QR_BARCODE_IMAGE_PATH = "item_qr_barcode_path";
    /**
     * Holds the item name and description joined by a single space; for example, "Drill" and
     * "cordless" give "Drill cordless".
     */
    public static final String KEY_ITEM_SEARCH = "search_item";
    public static final String KEY_ITEM_BARCODE_QRCODE = "item_barcode_qrcode";
    /**
     * Quantity and price are stored exactly as the strings passed in; nothing in this class parses
     * or checks them.
     */
    public static final String KEY_ITEM_QUANTITY = "quantity";
    public static final String KEY_ITEM_PRICE = "price";

    public static final String KEY_LOCATION_LOCNAME = "location_name";
    public static final String KEY_LOCATION_SEARCH = "search_location";
    public static final String KEY_LOCATION_ROWID = "docid";


    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which drops all
     * three tables and so discards every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The row key is the implicit docid rather than a declared column, so inserts never set it and
     * SQLite assigns it.
     */
    private static final String CREATE_TABLE_CONTAINERS =
            "CREATE VIRTUAL TABLE "+TABLE_NAME_CONTAINER+" USING fts3"

                    + "("+KEY_CONTAINER_NAME+","
                    + KEY_CONTAINER_COLOR+","
                    + KEY_CONTAINER_LOCATION+","
                    + KEY_CONTAINER_BARCODE_QRCODE+","
                    + KEY_CONTAINER_QR_BARCODE_IMAGE_PATH+","
                    + KEY_CONTAINER_IMAGE_PATH+","
                    + KEY_CONTAINER_SEARCH + " UNIQUE "
                    + " ("+KEY_CONTAINER_ROWID+"));";

    /**
     * Besides the searchable text, item rows carry price and quantity, and a container column that
     * links each item to one container docid.
     */
    private static final String CREATE_TABLE_ITEMS =
            "CREATE VIRTUAL TABLE "+TABLE_NAME_ITEM+" USING fts3"
                    + "("+KEY_ITEM_NAME+","
                    + KEY_ITEM_DESC+","
                    + KEY_ITEM_CONTAINER_ID+","
                    + KEY_ITEM_QR_BARCODE_IMAGE_PATH+","
                    + KEY_ITEM_BARCODE_QRCODE+","
                    + KEY_ITEM_IMAGE_PATH+","
                    + KEY_ITEM_PRICE+","
                    + KEY_ITEM_QUANTITY+","
                    + KEY_ITEM_SEARCH + " UNIQUE "
                    + " ("+KEY_ITEM_ROWID+"));";

    /**
     * A location row holds only a name next to its docid; that docid is what containers store as
     * their location reference.
     */
    private static final String CREATE_TABLE_LOCATIONS ="" +
            "CREATE VIRTUAL TABLE "+TABLE_NAME_LOCATION+" USING fts3"
                    + "("+KEY_LOCATION_LOCNAME + " UNIQUE "
                    + " ("+KEY_LOCATION_ROWID+"));";


    /**
     * Creates, seeds and upgrades the database file named by DATABASE_NAME. The outer class builds
     * one instance lazily and keeps it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file does not exist yet. The three tables are created
         * before the seed inserts because those inserts need the location table. The eight
         * inserted names become the default locations, and SQLite gives each one its own docid.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_CONTAINERS);
            db.execSQL(CREATE_TABLE_ITEMS);
            db.execSQL(CREATE_TABLE_LOCATIONS);
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
            + " VALUES('Family Room');");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Kitchen')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Bed Room')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Patio')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Garage')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Balcony')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Basement')");
            db.execSQL("INSERT INTO " + TABLE_NAME_LOCATION+"("+KEY_LOCATION_LOCNAME+")"
                    + " VALUES('Garden')");
        }

        /**
         * Ignores both version numbers and rebuilds from scratch: it drops each table if present
         * and then calls onCreate. After any version change, only the eight seeded locations
         * remain.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS containers");
            db.execSQL("DROP TABLE IF EXISTS items");
            db.execSQL("DROP TABLE IF EXISTS location");
            onCreate(db);
        }
    }

    /**
     * Builds the helper on first use and keeps it, as open() does. mDb is not set here, so the
     * query methods still need open().
     */
    public SQLiteDatabase getReadableDatabase(){
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        return mDbHelper.getReadableDatabase();
    }

    /**
     * Used to build the helper and to find the app's files directory when followRenamedImage
     * rewrites an image path.
     */
    private final Context mCtx;


    /**
     * Only stores the context; the database is not touched until open() or getReadableDatabase()
     * is called.
     */
    public dbUtilities(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Opens for writing. A second call keeps the helper and its database, which it opens again
     * after close().
     */
    public dbUtilities open() throws SQLException {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        // Asking the helper for a writable handle is what triggers onCreate or onUpgrade the first
        // time the file is opened, so schema creation and upgrade happen inside this call.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database handle that mDb points to. mDb still holds that
     * closed reference, so open() has to run again before any further data call.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    /**
     * Inserts one container and returns its new docid, or -1 when the insert fails, as
     * SQLiteDatabase.insert reports. The search column receives the plain name, so a later
     * searchContainer call for "sho" finds a container named "Shoes". All values, including nulls,
     * are stored as given.
     */
    public long addContainer(String name,
                                       String color,
                                       String location,
                                       String barcode_qrcode,
                                       String qr_imagePath,
                                       String imagePath) {
        ContentValues initialValues = new ContentValues();
        String searchValue = name;

        initialValues.put(KEY_CONTAINER_NAME, name);
        initialValues.put(KEY_CONTAINER_COLOR, color);
        initialValues.put(KEY_CONTAINER_LOCATION, location);
        initialValues.put(KEY_CONTAINER_BARCODE_QRCODE, barcode_qrcode);
        initialValues.put(KEY_CONTAINER_QR_BARCODE_IMAGE_PATH, qr_imagePath);
        initialValues.put(KEY_CONTAINER_IMAGE_PATH, imagePath);
        initialValues.put(KEY_CONTAINER_SEARCH, searchValue);

        return mDb.insert(TABLE_NAME_CONTAINER, null, initialValues);
    }

    /**
     * The ContentValues keys must already be this table's column names, because the values go to
     * insert unchanged apart from the item image path. When flag is 0, the caller's ContentValues
     * object is modified in place. The insert result is not returned, so a failed row goes
     * unreported.
     */
    public void addItem_From_Backup(int flag, ContentValues contentValues) {

        /**
         * flag == 0 then addItem_From_Backup
         *  else addContainer
         */
        if(flag == 0){ // add file path
            // A restored item's image path is taken as a bare file name and placed under the app's
            // files directory. For example, "a.jpg" becomes ".../files/a.jpg". A missing path
            // stays missing.
            String imgName = contentValues.getAsString(KEY_ITEM_IMAGE_PATH);
            String localImgPath = imgName == null ? null : "/data/data/com.lannonia.stufforganizer/files/"+imgName;
            contentValues.remove(KEY_ITEM_IMAGE_PATH);
            contentValues.put(KEY_ITEM_IMAGE_PATH, localImgPath);
            // item_container_id is inserted exactly as it came from the backup, so the restored
            // item points at whichever container now holds that docid.
            mDb.insert(TABLE_NAME_ITEM, null, contentValues);
        } else {
            mDb.insert(TABLE_NAME_CONTAINER, null, contentValues);
        }
    }

    /**
     * Inserts one item and returns its docid, or -1 on failure. containerId must be a container's
     * docid as text, since that is the value the other queries join and filter on. For example,
     * name "Tape" with description "duct" stores the search text "Tape duct", which searchItem
     * then finds for the input "pe du".
     */
    public long addItem(String name,
                              String desc,
                              String barcode_qrcode,
                              String containerId,
                              String qr_imagePath,
                              String imagePath,
                              String price,
                              String qty) {
        ContentValues initialValues = new ContentValues();
        String searchValue = name + " " + desc;

        initialValues.put(KEY_ITEM_NAME, name);
        initialValues.put(KEY_ITEM_DESC, desc);
        initialValues.put(KEY_ITEM_CONTAINER_ID, containerId);
        initialValues.put(KEY_ITEM_QR_BARCODE_IMAGE_PATH, qr_imagePath);
        initialValues.put(KEY_ITEM_IMAGE_PATH, imagePath);
        initialValues.put(KEY_ITEM_SEARCH, searchValue);
        initialValues.put(KEY_ITEM_BARCODE_QRCODE, barcode_qrcode);
        initialValues.put(KEY_ITEM_PRICE, price);
        initialValues.put(KEY_ITEM_QUANTITY, qty);

        return mDb.insert(TABLE_NAME_ITEM, null, initialValues);
    }

    /**
     * Returns true when at least one location has exactly this name. The comparison is a plain
     * case-sensitive equality, so "kitchen" does not match the seeded "Kitchen". A null name is
     * bound as the text "null" by String.valueOf, and the cursor is closed before returning.
     */
    public boolean locationFound(String locName) {
        boolean locFound = false;
        String query = "SELECT docid as _id,"
                + KEY_LOCATION_LOCNAME + " from " + TABLE_NAME_LOCATION
                + " where " + KEY_LOCATION_LOCNAME + " = ?;";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(locName)});
        if(mCursor != null) {
            if (mCursor.getCount() > 0 ){
                locFound = true;
            }
            mCursor.close();
        } else {
            locFound = false;
        }
        return locFound;
    }

    /**
     * Returns every container row with docid added in front, since * alone leaves docid out. The
     * cursor is not moved, so it starts before the first row; the caller steps through it and
     * closes it.
     */
    public Cursor GetAll_Container_For_Drop_Box() {
        String query = "SELECT docid,* FROM " + TABLE_NAME_CONTAINER;
        return mDb.rawQuery(query, null);
    }

    /**
     * Gives the same full dump for items, including price and quantity, in storage order with no
     * sort.
     */
    public Cursor GetAll_ITEM_container_for_Drop_Box() {
        String query = "SELECT docid,* FROM " + TABLE_NAME_ITEM;
        return mDb.rawQuery(query, null);
    }

    /**
     * Inserts one location name and returns its docid, or -1 on failure. Nothing here checks for
     * an existing name; locationFound is the check this class offers.
     */
    public long addLocation(String locName) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_LOCATION_LOCNAME, locName);

        return mDb.insert(TABLE_NAME_LOCATION, null, initialValues);
    }

    /**
     * Searches container names with the FTS3 MATCH operator. The trailing star lets "gar" match
     * any token that starts with it, such as "Garage" in "Old Garage Box". The input goes straight
     * into MATCH, so any FTS query syntax it contains takes effect. The cursor is moved to its
     * first row, so callers should test getCount before reading.
     */
    public Cursor searchContainer(String inputText) throws SQLException {
        String query = "SELECT docid as _id,"
                + KEY_CONTAINER_NAME + ","
                + KEY_CONTAINER_COLOR + ","
                + KEY_CONTAINER_LOCATION + ","
                + KEY_CONTAINER_QR_BARCODE_IMAGE_PATH + ","
                + KEY_CONTAINER_IMAGE_PATH + " from " + TABLE_NAME_CONTAINER
                + " where " + KEY_CONTAINER_SEARCH + " MATCH ?;";

        // prefix match on the search text
        Cursor mCursor = mDb.rawQuery(query, new String[]{inputText + "*"});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up containers by exact barcode or QR value and returns their docid and name,
     * positioned on the first row if there is one. If several containers share a code, all of them
     * appear.
     */
    public Cursor searchContainerByBarcode(String bCode_qCode) {
        String query = "SELECT docid,"
                + KEY_CONTAINER_NAME + " from " + TABLE_NAME_CONTAINER
                + " where " + KEY_CONTAINER_BARCODE_QRCODE + " = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(bCode_qCode)});
        if(mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Looks up items by exact barcode value. The id column keeps the name docid, which is the
     * column getSearchedItemsFromCursor reads, and the container id is included so that method can
     * resolve it to a name.
     */
    public Cursor searchItemByBarcode(String bCode_qCode) {
        String query = "SELECT docid,"
                + KEY_ITEM_NAME + "," + KEY_ITEM_DESC + ","
                + KEY_ITEM_IMAGE_PATH + "," + KEY_ITEM_PRICE + "," + KEY_ITEM_QUANTITY + ","
                + KEY_ITEM_QR_BARCODE_IMAGE_PATH + ","
                + KEY_ITEM_CONTAINER_ID + " from " + TABLE_NAME_ITEM
                + " where " + KEY_ITEM_BARCODE_QRCODE + " = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(bCode_qCode)});
        if(mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Runs a substring search over items. A row matches when its name-and-description text, or the
     * search text of the container it is joined to, contains the input anywhere. Each item is
     * joined to its container by comparing item_container_id with the container's docid. In
     * SQLite, LIKE ignores case for ASCII letters, and any % or _ in the input acts as a wildcard.
     */
    public Cursor searchItem(String inputText) throws SQLException {
        String query = "SELECT " + TABLE_NAME_ITEM + ".docid,"
                + KEY_ITEM_NAME + "," + KEY_ITEM_DESC + ","
                + KEY_ITEM_CONTAINER_ID + "," + KEY_ITEM_QR_BARCODE_IMAGE_PATH + ","
                + KEY_ITEM_IMAGE_PATH + "," + KEY_ITEM_PRICE + "," + KEY_ITEM_QUANTITY + ","
                + KEY_ITEM_SEARCH + "," + KEY_CONTAINER_SEARCH + " from " + TABLE_NAME_ITEM
                + " , " + TABLE_NAME_CONTAINER
                + " where ((" + KEY_ITEM_SEARCH + " LIKE ?) OR ("
                + KEY_CONTAINER_SEARCH + " LIKE ?)) AND " + KEY_ITEM_CONTAINER_ID
                + "=" + TABLE_NAME_CONTAINER + "." + KEY_CONTAINER_ROWID;

        // The same pattern is bound to both placeholders. For example, "box" becomes "%box%", so
        // an item "Tape" stored in the container "Tool Box" is returned even though its own text
        // lacks "box".
        String likeValue = "%" + inputText + "%";
        Cursor mCursor = mDb.rawQuery(query, new String[]{likeValue, likeValue});
        if(mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Deletes every container row and reports whether any existed. Items are not touched, so their
     * container ids stay as they were.
     */
    public boolean deleteAllContainers() {
        return mDb.delete(TABLE_NAME_CONTAINER, null, null) > 0;
    }

    /**
     * Empties the item table; returns false only when the table was already empty.
     */
    public boolean deleteAllItems() {
        return mDb.delete(TABLE_NAME_ITEM, null, null) > 0;
    }

    /**
     * Deletes by name, so every container sharing that name is removed. Items pointing at those
     * containers remain until deleteAllItemsFromContainer is called with the container's docid.
     */
    public void deleteContainer(String containerName) {
            String whereClause = KEY_CONTAINER_NAME + " = ?";
            String[] whereArgs = {containerName};
            mDb.delete(TABLE_NAME_CONTAINER, whereClause, whereArgs);
    }

    /**
     * Deletes at most the one item whose docid equals the given id. An id with no matching row
     * deletes nothing and raises no error.
     */
    public void deleteItem(String itemId) {
            String whereClause = KEY_ITEM_ROWID + " = ?";
            String[] whereArgs = {itemId};
            mDb.delete(TABLE_NAME_ITEM, whereClause, whereArgs);
        }

    /**
     * Deletes every location with this exact name. Containers keep the removed docid in their
     * location column.
     */
    public void deleteLocation(String locName) {
            String whereClause = KEY_LOCATION_LOCNAME + " = ?";
            String[] whereArgs = {locName};
            mDb.delete(TABLE_NAME_LOCATION, whereClause, whereArgs);
        }

    /**
     * Deletes a container's items one at a time. It reads each row's _id from
     * getAlItemsFromContainer and passes it to deleteItem, so each removal is a separate delete
     * statement. The loop runs getCount times, advances the cursor after each delete, and closes
     * the cursor at the end. A container with no items means zero passes.
     */
    public void deleteAllItemsFromContainer(String containerId) {
        Cursor itemsFromContainer = getAlItemsFromContainer(containerId);
        String itemId;
        itemsFromContainer.moveToFirst();
        for(int i = 0; i < itemsFromContainer.getCount(); i++) {
            itemId = (itemsFromContainer.getString(itemsFromContainer.getColumnIndex("_id")));
            deleteItem(itemId);
            itemsFromContainer.moveToNext();
        }
        itemsFromContainer.close();
    }

    /**
     * Lists all containers sorted by name, with docid aliased to _id as getAllContainers(Context,
     * Cursor) expects. The sort uses SQLite's default binary order, so capitals come first: "Zip"
     * sorts before "apple".
     */
    public Cursor getAllContainers() {
        String query = "SELECT docid as _id,"
                + KEY_CONTAINER_NAME + ","
                + KEY_CONTAINER_COLOR + ","
                + KEY_CONTAINER_LOCATION
                + " from " + TABLE_NAME_CONTAINER + " ORDER BY " +
                KEY_CONTAINER_NAME + " ASC;";
        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Resolves the location name to a docid with getLocationId, then returns the docids of the
     * containers whose location column holds that id, sorted by name.
     */
    public Cursor getAllContainersFromLocation (String locName) {
        String locId = getLocationId(locName);

        String query = "SELECT docid as _id from " + TABLE_NAME_CONTAINER
                + " where " + KEY_CONTAINER_LOCATION + " = ?"
                + " ORDER BY " + KEY_CONTAINER_NAME + " ASC;";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(locId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Lists every item sorted by name. docid keeps its own column name here, which is the column
     * getAllItemsInAllContainers reads through KEY_ITEM_ROWID.
     */
    public Cursor getAlItems() {
        String query = "SELECT docid,"
                + KEY_ITEM_NAME + "," + KEY_ITEM_DESC + ","
                + KEY_ITEM_IMAGE_PATH + "," + KEY_ITEM_QR_BARCODE_IMAGE_PATH + ","
                + KEY_ITEM_CONTAINER_ID + "," + KEY_ITEM_PRICE + "," + KEY_ITEM_QUANTITY + ","
                + KEY_ITEM_BARCODE_QRCODE + " from " + TABLE_NAME_ITEM + " ORDER BY " + KEY_ITEM_NAME + " ASC;";
        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Lists all locations sorted by name, with docid aliased to _id.
     */
    public Cursor getAllLocations() {
        String query = "SELECT docid as _id,"
                + KEY_LOCATION_LOCNAME
                + " from " + TABLE_NAME_LOCATION + " ORDER BY " +
                KEY_LOCATION_LOCNAME + " ASC;";
        Cursor mCursor = mDb.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns one container's items sorted by name, with exactly the columns
     * getItemsInContainerFromCursor reads, including _id for the item docid.
     */
    public Cursor getAlItemsFromContainer(String containerId) {
        String query = "SELECT docid as _id,"
                + KEY_ITEM_NAME + "," + KEY_ITEM_DESC + ","
                + KEY_ITEM_IMAGE_PATH + "," + KEY_ITEM_PRICE + "," + KEY_ITEM_QUANTITY + ","
                + KEY_ITEM_QR_BARCODE_IMAGE_PATH
                + " from " + TABLE_NAME_ITEM + " where " + KEY_ITEM_CONTAINER_ID + " = ?"
                + " ORDER BY " + KEY_ITEM_NAME + " ASC";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(containerId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * A lighter query for one container's items that returns only docid as _id, the name and the
     * image path, in storage order.
     */
    public Cursor getAlItemsImagesFromContainer(String containerId) {
        String query = "SELECT docid as _id, "
                + KEY_ITEM_NAME + ","
                + KEY_ITEM_IMAGE_PATH + " from " + TABLE_NAME_ITEM +" where "
                + KEY_ITEM_CONTAINER_ID + " = ?";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(containerId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Updates one container by docid. newLocId must be a location docid, the value
     * getAllContainersFromLocation compares against. followRenamedImage is called before the
     * update because its match reads the name still stored in the row; after the update, that old
     * name would be gone.
     */
    public void editContainer(String newName, String newLocId, String newColor, String oldConId) {
        String searchValue = newName;
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put(KEY_CONTAINER_NAME, newName);
        valuesToUpdate.put(KEY_CONTAINER_LOCATION, newLocId);
        valuesToUpdate.put(KEY_CONTAINER_COLOR, newColor);
        // The search column is refreshed along with the name. The image path follows the renamed
        // picture; the barcode value is not touched by an edit.
        valuesToUpdate.put(KEY_CONTAINER_SEARCH, searchValue);
        followRenamedImage(TABLE_NAME_CONTAINER, KEY_CONTAINER_IMAGE_PATH, KEY_CONTAINER_NAME, oldConId, newName);

        // Which row to update, based on the ID
        String whereClause = KEY_CONTAINER_ROWID + " = ?";
        // A docid with no matching row makes the update change nothing, without an error.
        String[] whereArgs = {oldConId};

        mDb.update(TABLE_NAME_CONTAINER, valuesToUpdate, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows changed: 1 when the docid exists, 0 otherwise. conId replaces the
     * container link, so an edit can move the item to another container. As in editContainer, the
     * image path rewrite comes before the update so it still sees the old name.
     */
    public long editItem(String itemId, String newName, String newDesc,
                         String conId,
                         String oldName,
                         String oldContainerId,
                         String qty,
                         String price) {
        // The search text is rebuilt here so that searches follow the new name and description.
        // The image path follows the renamed picture; the barcode is left as it is.
        String searchValue = newName + " " + newDesc;
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put(KEY_ITEM_NAME, newName);
        valuesToUpdate.put(KEY_ITEM_DESC, newDesc);
        valuesToUpdate.put(KEY_ITEM_CONTAINER_ID, conId);
        valuesToUpdate.put(KEY_ITEM_QUANTITY, qty);
        valuesToUpdate.put(KEY_ITEM_PRICE, price);
        valuesToUpdate.put(KEY_ITEM_SEARCH, searchValue);

        // Which row to update, based on the ID
        String whereClause = KEY_ITEM_ROWID + " = ? ";

        String[] whereArgs = {itemId};
        followRenamedImage(TABLE_NAME_ITEM, KEY_ITEM_IMAGE_PATH, KEY_ITEM_NAME, itemId, newName);
        return mDb.update(TABLE_NAME_ITEM, valuesToUpdate, whereClause, whereArgs);
    }

    /**
     * imageOperations.RenameFile moves the picture saved under a row's old name to its new name,
     * so a stored path that names that picture follows it. It must run before the name changes.
     */
    private void followRenamedImage(String table, String pathColumn, String nameColumn,
                                    String rowId, String newName) {
        // Worked example: if imageDir is "/f/", a row named "Drill" whose path is "/f/Drill" gets
        // the path "/f/Hammer" when renamed to "Hammer". A path pointing anywhere else, or a null
        // path, fails the WHERE test and is left alone. The comparison joins imageDir with the
        // name currently in the row by using the SQL || operator.
        String imageDir = mCtx.getFilesDir().getAbsolutePath() + File.separator;
        mDb.execSQL("UPDATE " + table + " SET " + pathColumn + " = ? WHERE docid = ? AND "
                + pathColumn + " = ? || " + nameColumn, new Object[]{imageDir + newName, rowId, imageDir});
    }

    /**
     * Renames every location named oldLocName and returns how many rows changed. Containers store
     * the location docid, not the name, so they follow the rename without being updated.
     */
    public long editLocation(String oldLocName, String newLocName) {
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put(KEY_LOCATION_LOCNAME, newLocName);

        // Which row to update, based on the old location name
        String whereClause = KEY_LOCATION_LOCNAME + " = ?";

        String[] whereArgs = {oldLocName};
        return mDb.update(TABLE_NAME_LOCATION, valuesToUpdate, whereClause, whereArgs);
    }

    /**
     * Fetches one item by docid. The filter names _id, the alias given to docid in the select
     * list, and the cursor is moved to the row if one exists.
     */
    public Cursor getItem(String itemId) {
        String query = "SELECT docid as _id,"
                + KEY_ITEM_NAME + "," + KEY_ITEM_DESC + ","
                + KEY_ITEM_IMAGE_PATH + "," + KEY_ITEM_QR_BARCODE_IMAGE_PATH + ","
                + KEY_ITEM_CONTAINER_ID + "," + KEY_ITEM_PRICE + "," + KEY_ITEM_QUANTITY + ","
                + KEY_ITEM_BARCODE_QRCODE + " from " + TABLE_NAME_ITEM + " WHERE _id=?";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(itemId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetches one container by docid, with its name, image path, color and location id, positioned
     * on the row if one exists.
     */
    public Cursor getContainer(String containerId) {
        String query = "SELECT docid as _id,"
                + KEY_CONTAINER_NAME + ","
                + KEY_CONTAINER_IMAGE_PATH + ","
                + KEY_CONTAINER_COLOR + ","
                + KEY_CONTAINER_LOCATION + " from " + TABLE_NAME_CONTAINER
                + " WHERE _id=?";

        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(containerId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns the name for a location docid, or null when no location has that docid, because the
     * count is checked before reading.
     */
    public String getLocationName(String locId) {
        String returnValue = null;
        String query = "SELECT "+ KEY_LOCATION_LOCNAME + " from " + TABLE_NAME_LOCATION
                + " WHERE docid=?";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(locId)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        returnValue = ( mCursor.getCount()>=1 )?(mCursor.getString(0)):returnValue;
        return returnValue;

    }

    /**
     * Returns the docid, as text, of the first location with this exact name. The name must exist,
     * since the first row is read without checking the count. The cursor is closed before
     * returning.
     */
    public String getLocationId(String locName){
        String query = "SELECT docid as _id from " + TABLE_NAME_LOCATION + " WHERE "
                + KEY_LOCATION_LOCNAME + "=?";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(locName)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        String locId = mCursor.getString(0);
        mCursor.close();
        return locId;

    }

    /**
     * Returns the docid of a container with this exact name, or null when there is none. If names
     * repeat, the result is whichever matching row SQLite returns first, since no ordering is
     * applied.
     */
    public String getContainerId(String containerName) {
        String returnValue = null;
        String query = "SELECT docid as _id from "+TABLE_NAME_CONTAINER
                +" where "+KEY_CONTAINER_NAME
                +" = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(containerName)});
        if(mCursor != null) {
            if (mCursor.getCount() == 0) {
                returnValue = null;
                mCursor.close();
                return returnValue;
            }
            mCursor.moveToFirst();
        }
        returnValue = mCursor.getString(0).toString();
        mCursor.close();
        return returnValue;
    }

    /**
     * Performs the same name lookup but returns the container's color text, or null when no
     * container has that name.
     */
    public String getContainerColor(String containerName) {
        String returnValue = null;
        String query = "SELECT " + KEY_CONTAINER_COLOR + " from "+TABLE_NAME_CONTAINER
                +" where "+KEY_CONTAINER_NAME
                +" = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(containerName)});
        if(mCursor != null) {
            if (mCursor.getCount() == 0) {
                returnValue = null;
                mCursor.close();
                return returnValue;
            }
            mCursor.moveToFirst();
        }
        returnValue = mCursor.getString(0).toString();
        mCursor.close();
        return returnValue;
    }

    /**
     * Returns the name of a container whose barcode value equals the input, or null when none
     * matches.
     */
    public String getContainerName(String bcodeQcode) {
        String returnValue = null;
        String query = "SELECT " + KEY_CONTAINER_NAME + " from "+TABLE_NAME_CONTAINER
                +" where "+KEY_CONTAINER_BARCODE_QRCODE
                +" = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(bcodeQcode)});
        if(mCursor != null) {
            if (mCursor.getCount() == 0) {
                returnValue = null;
                return returnValue;
            }
            mCursor.moveToFirst();
        }
        returnValue = mCursor.getString(0).toString();
        return returnValue;
    }

    /**
     * Turns a container docid into its name, or null when no such container exists. The list
     * builders below call it once per row, so each listed item costs one extra query.
     */
    public String getContainerNameFromId(String conId) {
        String returnValue = null;
        String query = "SELECT "+KEY_CONTAINER_NAME+" from "+TABLE_NAME_CONTAINER+" where docid = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(conId)});
        if(mCursor != null) {
            if (mCursor.getCount() == 0) {
                returnValue = null;
                mCursor.close();
                return returnValue;
            }
            mCursor.moveToFirst();
        }
        returnValue = mCursor.getString(0).toString();
        mCursor.close();
        return returnValue;
    }

    /**
     * Returns the docid of a container with this barcode value, or null when none matches.
     */
    public String getContainerIdFromBCode(String bcodeQcode) {
        String returnValue = null;
        String query = "SELECT docid from "+TABLE_NAME_CONTAINER
                +" where "+KEY_CONTAINER_BARCODE_QRCODE
                +" = ?;";
        Cursor mCursor = mDb.rawQuery(query, new String[]{String.valueOf(bcodeQcode)});
        if(mCursor != null) {
            if (mCursor.getCount() == 0) {
                returnValue = null;
                return returnValue;
            }
            mCursor.moveToFirst();
        }
        returnValue = mCursor.getString(0).toString();
        return returnValue;
    }

    /**
     * Builds list rows for one container's items from a cursor shaped like the result of
     * getAlItemsFromContainer. Columns are read by name, so getColumnIndexOrThrow throws if one is
     * missing. containerName is copied onto every row unchanged. The cursor is read from its first
     * row and left open at its end for the caller to close, and an empty cursor gives an empty
     * list.
     */
    public ArrayList<RowItemIncontainer> getItemsInContainerFromCursor(Context context,
                                                                        Cursor allDataCursor,
                                                                        String containerName) {
        ArrayList<RowItemIncontainer> rowItems = new ArrayList<RowItemIncontainer>();

        if (allDataCursor.getCount() != 0) {
            allDataCursor.moveToFirst();
            RowItemIncontainer newRowItem;
            String idTxt;
            String nameTxt;
            String descTxt;
            String cameraImgPath;
            String barcodeImgPath;
            String imgPath;
            String priceTxt;
            String qtyTxt;
            Bitmap myBitmap;

            for (int i = 0; i < allDataCursor.getCount(); i++) {
                newRowItem = new RowItemIncontainer();

                idTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow("_id"));

                nameTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_NAME));

                descTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_DESC));

                cameraImgPath = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_IMAGE_PATH));

                barcodeImgPath = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_QR_BARCODE_IMAGE_PATH));

                priceTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_PRICE));

                qtyTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(
                                KEY_ITEM_QUANTITY));

                // Chooses one image per item: the camera picture first, then the barcode image,
                // otherwise an empty path. For example, a row with only a barcode image shows that
                // image. The chosen path is also the one loaded as the bitmap below.
                if (cameraImgPath != null) {
                    imgPath = cameraImgPath;
                } else if (barcodeImgPath != null) {
                    imgPath = barcodeImgPath;
                } else {
                    imgPath = "";
                }

                newRowItem.setItemId(idTxt);
                newRowItem.setItemName(nameTxt);
                newRowItem.setItemDesc(descTxt);
                newRowItem.setItemImagePath(imgPath);
                newRowItem.setContainerName(containerName);
                newRowItem.setItemPrice(priceTxt);
                newRowItem.setItemQty(qtyTxt);

                // Decodes one bitmap per row, so building the list costs one image load for each
                // item.
                myBitmap = imageOperations.getImageBitmap(context, imgPath);
                newRowItem.imgBitmap = myBitmap;

                rowItems.add(newRowItem);
                allDataCursor.moveToNext();
            }
        }
        return rowItems;
    }

    /**
     * Reads "docid", as searchItemByBarcode names it, and the item container id, so the cursor
     * must provide both columns. The container name is resolved separately for each row.
     */
    public ArrayList<RowItemIncontainer> getSearchedItemsFromCursor(Context context,
                                                                            Cursor allDataCursor) {
        ArrayList<RowItemIncontainer> rowItems = new ArrayList<RowItemIncontainer>();

        if (allDataCursor.getCount() != 0) {
            allDataCursor.moveToFirst();
            RowItemIncontainer newRowItem;
            String idTxt;
            String nameTxt;
            String descTxt;
            String cameraImgPath;
            String barcodeImgPath;
            String imgPath;
            String containerId;
            String containerName;
            Bitmap myBitmap;
            String qtyTxt;
            String priceTxt;

            for (int i = 0; i < allDataCursor.getCount(); i++) {
                newRowItem = new RowItemIncontainer();

                idTxt = allDataCursor.getString(allDataCursor.getColumnIndexOrThrow(KEY_ITEM_ROWID));
                nameTxt = allDataCursor.getString(allDataCursor.getColumnIndexOrThrow(KEY_ITEM_NAME));
                descTxt = allDataCursor.getString(allDataCursor.getColumnIndexOrThrow(KEY_ITEM_DESC));
                cameraImgPath = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(KEY_ITEM_IMAGE_PATH));
                barcodeImgPath = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(KEY_ITEM_QR_BARCODE_IMAGE_PATH));
                containerId = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(KEY_ITEM_CONTAINER_ID));
                // Each row triggers a separate query to resolve the container name, which is null
                // if no container has that docid.
                containerName = getContainerNameFromId(containerId);
                priceTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(KEY_ITEM_PRICE));
                qtyTxt = allDataCursor.getString(
                        allDataCursor.getColumnIndexOrThrow(KEY_ITEM_QUANTITY));
                // Uses the same camera-then-barcode-then-empty choice as
                // getItemsInContainerFromCursor.
                if (cameraImgPath != null) {
                    imgPath = cameraImgPath;
                } else if (barcodeImgPath != null) {
                    imgPath = barcodeImgPath;
                } else {
                    imgPath = "";
                }
                newRowItem.setItemId(idTxt);
                newRowItem.setItemName(nameTxt);
                newRowItem.setItemDesc(descTxt);
                newRowItem.setItemImagePath(imgPath);
                newRowItem.setContainerName(containerName);
                newRowItem.setItemPrice(priceTxt);
                newRowItem.setItemQty(qtyTxt);

                myBitmap = imageOperations.getImageBitmap(context, imgPath);
                newRowItem.imgBitmap = myBitmap;
                rowItems.add(newRowItem);
                allDataCursor.moveToNext();
            }
        }
        return rowItems;
    }

    /**
     * Overload of getAllContainers that turns a cursor from the query version into rows carrying
     * only the _id and the name. An empty cursor gives an empty list, and the cursor is left open.
     */
    public ArrayList<RowContainersList> getAllContainers(Context context, Cursor allContainersData) {
        ArrayList<RowContainersList> rowItems = new ArrayList<RowContainersList>();

        if (allContainersData.getCount() != 0) {
            allContainersData.moveToFirst();
            RowContainersList newRowItem;
            String idTxt;
            String nameTxt;

            for (int i = 0; i < allContainersData.getCount(); i++) {
                newRowItem = new RowContainersList();

                idTxt = allContainersData.getString(
                        allContainersData.getColumnIndexOrThrow("_id"));

                nameTxt = allContainersData.getString(
                        allContainersData.getColumnIndexOrThrow(
                                KEY_CONTAINER_NAME));

                newRowItem.setContainerId(idTxt);
                newRowItem.setContainerName(nameTxt);

                rowItems.add(newRowItem);
                allContainersData.moveToNext();
            }
        }
        return rowItems;
    }

    /**
     * Builds rows for all items from a cursor shaped like the result of getAlItems, whose docid
     * column keeps its own name as read here. Each row gets its container's name through a
     * separate lookup and the same camera-then-barcode image choice.
     */
    public ArrayList<RowItemsInAllContainers> getAllItemsInAllContainers(Context context,
                                                                            Cursor allItemsData) {
        ArrayList<RowItemsInAllContainers> rowItems = new ArrayList<>();

        if (allItemsData.getCount() != 0) {
            allItemsData.moveToFirst();
            RowItemsInAllContainers newRowItem;
            String idTxt;
            String nameTxt;
            String descTxt;
            String cameraImgPath;
            String barcodeImgPath;
            String imgPath;
            String priceTxt;
            String qtyTxt;
            String containerId;
            String containerName;

            for (int i = 0; i < allItemsData.getCount(); i++) {
                newRowItem = new RowItemsInAllContainers();

                idTxt = allItemsData.getString(
                        allItemsData.getColumnIndexOrThrow(KEY_ITEM_ROWID));

                nameTxt = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_NAME));

                descTxt = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_DESC));

                cameraImgPath = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_IMAGE_PATH));

                barcodeImgPath = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_QR_BARCODE_IMAGE_PATH));

                containerId = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_CONTAINER_ID));

                priceTxt = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_PRICE));

                qtyTxt = allItemsData.getString(allItemsData.getColumnIndexOrThrow(KEY_ITEM_QUANTITY));

                containerName = getContainerNameFromId(containerId);

                if (cameraImgPath != null) {
                    imgPath = cameraImgPath;
                } else if (barcodeImgPath != null) {
                    imgPath = barcodeImgPath;
                } else {
                    imgPath = "";
                }

                newRowItem.setItemId(idTxt);
                newRowItem.setItemName(nameTxt);
                newRowItem.setItemDesc(descTxt);
                newRowItem.setItemImagePath(imgPath);
                newRowItem.setContainerName(containerName);
                newRowItem.setItemPrice(priceTxt);
                newRowItem.setItemQty(qtyTxt);

                Bitmap myBitmap = imageOperations.getImageBitmap(context, imgPath);
                newRowItem.imgBitmap = myBitmap;
                // Every row receives the same container picture, decoded again from the app's
                // drawable resources on each pass, regardless of which container the item belongs
                // to.
                newRowItem.containerImgBitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.trunk12);
                rowItems.add(newRowItem);
                allItemsData.moveToNext();
            }
        }
        return rowItems;
    }
}
