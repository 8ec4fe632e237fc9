/*
 * Creates and opens a local SQLite file holding purchase records: store entitlements, store
 * subscriptions, print subscriptions and Google in-app billing data. The helper opens the file at
 * schema version 1, and on first creation onCreate builds all four tables. The public table and
 * column name constants let other code build queries against these tables without repeating the
 * strings.
 */
package core2.maz.com.core2.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SqlLite Data Base to store record locally
 * <p>
 * Also used to keep track of purchases. Please check if you need to upgrade it
 */
public class SqlLiteDataBaseFile extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "details.db";


    /**
     * sku is the primary key, so the table holds at most one row per SKU and a second plain insert
     * with the same SKU is rejected; dates are stored as integers.
     */
    private static final String DATABASE_CREATE_SUBSCRIPTION = "CREATE TABLE IF NOT EXISTS " + SqlLiteDataBaseFile.TABLE_SUBSCRIPTIONS + "(receipt_id text not null, user_id text not null, date_from integer, date_to integer, sku text primary key not null );";

    /**
     * No primary key, so duplicate rows are allowed; dates here are kept as text.
     */
    private static final String DATABASE_CREATE_PRINT_SUB = "CREATE TABLE IF NOT EXISTS " + SqlLiteDataBaseFile.TABLE_PRINT_SUB + "(user_info text not null, start_date text not null, end_date text not null );";

    private static final String DATABASE_CREATE_ENTITLEMENT = "CREATE TABLE IF NOT EXISTS " + SqlLiteDataBaseFile.TABLE_ENTITLEMENTS + "(receipt_id text not null, user_id text not null, purchase_date integer, sku text primary key not null );";


    public static final String TABLE_GOOGLE_SUBSCRIPTION ="google_subscription";

    public static final String TABLE_SUBSCRIPTIONS="subscriptions";
    public static final String TABLE_ENTITLEMENTS="entitlements";
    public static final String TABLE_PRINT_SUB="print_subscriptions";

    public static final String COLUMN_RECEIPT_ID="receipt_id";
    public static final String COLUMN_USER_ID="user_id";
    public static final String COLUMN_PURCHASE_DATE="purchase_date";
    public static final String COLUMN_DATE_FROM="date_from";
    public static final String COLUMN_DATE_TO="date_to";
    public static final String COLUMN_CANCEL_DATE="cancel_date";
    public static final String COLUMN_SKU="sku";


    public static final String USER_INFO = "user_info";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";

    /**
     * At version 1, onCreate runs only when the file does not exist yet; raising this number makes
     * Android call onUpgrade on existing installs.
     */
    public SqlLiteDataBaseFile(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS in each statement lets these run against a file that already has some of
        // the tables.
        db.execSQL(DATABASE_CREATE_ENTITLEMENT);
        db.execSQL(DATABASE_CREATE_SUBSCRIPTION);
        db.execSQL(DATABASE_CREATE_PRINT_SUB );
        // Declared further down, but as a compile-time constant it already holds its value here.
        db.execSQL(CREATE_TABLE_GOOGLE_IN_APP_PURCHASE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }


    /**
     * Table for handling google in app billing
     */
    public static final String TABLE_NAME_GOOGLE_PURCHASE_DATA = "google_in_app_purchase_data";
    /**
     * Column names used by the create statement below; COLUMN_NAME_GOOGLE_SKU and
     * COLUMN_NAME_GOOGLE_END_DATE hold the same strings as COLUMN_SKU and END_DATE above.
     */
    public static final String COLUMN_NAME_GOOGLE_ORDER_ID="order_id";
    public static final String COLUMN_NAME_GOOGLE_PACKAGE_NAME="package_name";
    public static final String COLUMN_NAME_GOOGLE_SKU="sku";
    public static final String COLUMN_NAME_GOOGLE_PURCHASE_TIME="purchase_time";
    public static final String COLUMN_NAME_GOOGLE_PURCHASE_STATE="purchase_state";
    public static final String COLUMN_NAME_GOOGLE_DEVELOPER_PAYLOAD="developer_payload";
    public static final String COLUMN_NAME_GOOGLE_END_DATE="end_date";
    public static final String COLUMN_NAME_GOOGLE_TOKEN="token";
    public static final String COLUMN_NAME_GOOGLE_ORIGINAL_JSON="original_json";
    public static final String COLUMN_NAME_GOOGLE_SIGNATURE="signature";
    public static final String COLUMN_NAME_GOOGLE_IS_ALL_ACCESS="is_all_access";
    public static final String COLUMN_NAME_GOOGLE_IS_SUBS_ACTIVE="is_subs_active";
    public static final String COLUMN_NAME_GOOGLE_IS_AUTO_RENEWING="is_auto_renewing";
    public static final String COLUMN_NAME_GOOGLE_ITEM_TYPE="item_type";
    /**
     * sku is the primary key here too, giving one row per SKU; purchase state and the flags are
     * INTEGER, times are NUMERIC, and the rest is TEXT.
     */
    public static final String CREATE_TABLE_GOOGLE_IN_APP_PURCHASE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GOOGLE_PURCHASE_DATA + " " +
            "(" + COLUMN_NAME_GOOGLE_ORDER_ID + " TEXT," +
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


}
