/*
 * SQLiteOpenHelper for details.db at schema version 1. It exposes its table and column names as
 * public constants and creates four tables when the database file is first made. The CREATE TABLE
 * IF NOT EXISTS statements run only from onCreate, and onUpgrade is empty, so raising
 * DATABASE_VERSION alone leaves existing tables unchanged. deleteAllRecord is a static helper that
 * empties a named table on a database the caller passes in.
 */
package core2.maz.com.core2.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiteDataBaseFile extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "details.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade only
     * when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Entitlement rows are keyed by SKU, so a second insert for the same SKU conflicts. Receipt
     * and user IDs are required text, and the purchase date is an integer.
     */
    public static final String TABLE_ENTITLEMENTS = "entitlements";
    public static final String COLUMN_RECEIPT_ID = "receipt_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_PURCHASE_DATE= "purchase_date";
    public static final String COLUMN_SKU = "sku";
    public static final String COLUMN_CANCEL_DATE = "cancel_date";

    // Database creation sql statement
    private static final String DATABASE_CREATE_ENTITLEMENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ENTITLEMENTS
            + "("
            + COLUMN_RECEIPT_ID + " text not null, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_PURCHASE_DATE + " integer, "
            + COLUMN_SKU + " text primary key not null "
            + ");" ;


    /**
     * Subscriptions reuse the receipt, user and SKU columns, add a from/to date range stored as
     * integers, and are also keyed by SKU.
     */
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";
    public static final String  COLUMN_DATE_FROM = "date_from";
    public static final String  COLUMN_DATE_TO = "date_to";


    // Database creation sql statement
    private static final String  DATABASE_CREATE_SUBSCRIPTION = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SUBSCRIPTIONS
            + "("
            + COLUMN_RECEIPT_ID + " text not null, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_DATE_FROM + " integer, "
            + COLUMN_DATE_TO + " integer, "
            + COLUMN_SKU + " text primary key not null "
            + ");" ;


    /**
     * The print table has no key, so duplicate rows can exist. All three columns are required
     * text: the dates are read with the MM/dd/yyyy pattern, and user_info holds the JSON read
     * during migration.
     */
    public static final String TABLE_PRINT_SUB= "print_subscriptions";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String USER_INFO = "user_info";

    private static final String DATABASE_CREATE_PRINT_SUB = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PRINT_SUB
            + "("
            + USER_INFO+ " text not null, "
            + START_DATE + " text not null, "
            + END_DATE + " text not null "
            + ");" ;

    
    // Google purchase data

    public static final String TABLE_GOOGLE_SUBSCRIPTION = "google_subscription";

    /**
     * Google purchase rows are keyed by SKU. Purchase time and end date are NUMERIC, and the
     * state, all-access, active and auto-renewing flags are INTEGER.
     */
    public static final String TABLE_NAME_GOOGLE_PURCHASE_DATA = "google_in_app_purchase_data";
    public static final String COLUMN_NAME_GOOGLE_ORDER_ID = "order_id";
    public static final String COLUMN_NAME_GOOGLE_PACKAGE_NAME = "package_name";
    public static final String COLUMN_NAME_GOOGLE_SKU = "sku";
    public static final String COLUMN_NAME_GOOGLE_PURCHASE_TIME = "purchase_time";
    public static final String COLUMN_NAME_GOOGLE_PURCHASE_STATE = "purchase_state";
    public static final String COLUMN_NAME_GOOGLE_DEVELOPER_PAYLOAD = "developer_payload";
    public static final String COLUMN_NAME_GOOGLE_TOKEN = "token";
    public static final String COLUMN_NAME_GOOGLE_ORIGINAL_JSON = "original_json";
    public static final String COLUMN_NAME_GOOGLE_SIGNATURE  = "signature";
    /**
     * Has the same name as END_DATE, but it lives in a different table, so the two never clash.
     */
    public static final String COLUMN_NAME_GOOGLE_END_DATE = "end_date";
    public static final String COLUMN_NAME_GOOGLE_ITEM_TYPE = "item_type";
    public static final String COLUMN_NAME_GOOGLE_IS_AUTO_RENEWING = "is_auto_renewing";
    public static final String COLUMN_NAME_GOOGLE_IS_ALL_ACCESS = "is_all_access";
    public static final String COLUMN_NAME_GOOGLE_IS_SUBS_ACTIVE = "is_subs_active";

    // SQL STATEMENTS TO CREATE GOOGLE SUBSCRIPTION TABLE
    public static final String CREATE_TABLE_GOOGLE_IN_APP_PURCHASE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GOOGLE_PURCHASE_DATA + " (" +
           COLUMN_NAME_GOOGLE_ORDER_ID + " TEXT," +
           COLUMN_NAME_GOOGLE_PACKAGE_NAME + " TEXT," +
           COLUMN_NAME_GOOGLE_SKU + " TEXT PRIMARY KEY," +
           COLUMN_NAME_GOOGLE_PURCHASE_TIME + " NUMERIC," +
           COLUMN_NAME_GOOGLE_PURCHASE_STATE + " INTEGER," +
           COLUMN_NAME_GOOGLE_DEVELOPER_PAYLOAD + " TEXT," +
           COLUMN_NAME_GOOGLE_END_DATE + " NUMERIC," +
           COLUMN_NAME_GOOGLE_TOKEN + " TEXT," +
           COLUMN_NAME_GOOGLE_ORIGINAL_JSON + " TEXT," +
           COLUMN_NAME_GOOGLE_SIGNATURE + " TEXT," +
           COLUMN_NAME_GOOGLE_IS_ALL_ACCESS + " INTEGER," +
           COLUMN_NAME_GOOGLE_IS_SUBS_ACTIVE + " INTEGER," +
           COLUMN_NAME_GOOGLE_IS_AUTO_RENEWING + " INTEGER)";

    /**
     * A null cursor factory means queries return the default cursor type.
     */
    public SqlLiteDataBaseFile( Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created. The four statements do not depend on
        // one another, since no table references another.
        database.execSQL(DATABASE_CREATE_ENTITLEMENT);
        database.execSQL(DATABASE_CREATE_SUBSCRIPTION);
        database.execSQL(DATABASE_CREATE_PRINT_SUB);
        database.execSQL(CREATE_TABLE_GOOGLE_IN_APP_PURCHASE);
    }

    /**
     * Empty, so an upgrade from an older version changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
     /**
      * Deletes every row of the named table and does nothing if the name or database is null or
      * the database is closed. The name is inserted into the SQL unquoted; the shown caller passes
      * TABLE_PRINT_SUB.
      */
     public static void deleteAllRecord(SQLiteDatabase database,String tableName) {
        if (null != tableName && null != database && database.isOpen()) {
            database.execSQL("delete from " + tableName);
        }
    }


}
