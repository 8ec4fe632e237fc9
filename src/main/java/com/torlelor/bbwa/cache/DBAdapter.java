/*
 * Wraps one SQLite database that caches issues, stories, podcasts, media, clippings and videos,
 * behind a singleton created on first use. The nested open helper creates every table on a fresh
 * install, or migrates older schemas step by step up to version 4. It also turns on foreign key
 * checks each time the database opens writable. Write methods are synchronized on the instance,
 * and all of them except update run in their own non-exclusive transaction. They report failure by
 * returning false instead of throwing, while query hands an open cursor to the caller.
 */
package com.torlelor.bbwa.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.Video;
import com.torlelor.bbwa.debug.DebugUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBAdapter {
    private static final String DATABASE_NAME = "Businessweek.db";
    /**
     * When this exceeds the version stored in the file, SQLiteOpenHelper calls onUpgrade with the
     * stored value. Each new step must also be mirrored in onCreate, so new installs and upgraded
     * databases end with the same columns.
     */
    private static final int DATABASE_VERSION = 4;
    protected static final String COLUMN_ARCHIVED = "archived";
    protected static final String COLUMN_CLIPPED_ISSUE_DATE = "clipped_issue_date";
    protected static final String COLUMN_CLIPPED_ISSUE_TITLE = "clipped_issue_title";
    protected static final String COLUMN_CLIPPED_PAGE_COUNTS = "clipped_page_counts";
    protected static final String COLUMN_CLIPPED_STATUS = "clipped_status";
    protected static final String COLUMN_CLIPPED_TIME = "clipped_time";
    protected static final String COLUMN_CONTENT_COMPLETE = "content_complete";
    protected static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    protected static final String COLUMN_EMBED_CODE = "embed_code";
    protected static final String COLUMN_ISSUE_DATE = "issue_date";
    protected static final String COLUMN_ISSUE_ID = "issue_id";
    protected static final String COLUMN_JSON = "json";
    protected static final String COLUMN_LAST_ACCESSED = "last_accessed";
    protected static final String COLUMN_MEDIA_ID = "media_id";
    protected static final String COLUMN_MEDIA_TYPE = "media_type";
    /**
     * The stored column is named "article_content", not after the constant.
     */
    protected static final String COLUMN_NORMALIZED_CONTENT = "article_content";
    protected static final String COLUMN_PAGE_COUNTS = "page_counts";
    protected static final String COLUMN_PARENT_STORY_ID = "parent_story_id";
    protected static final String COLUMN_PODCAST_LIST_DOWNLOADED = "podcast_list_downloaded";
    protected static final String COLUMN_VIDEO_LIST_DOWNLOADED = "video_list_downloaded";
    protected static final String COLUMN_PODCAST_ID = "podcast_id";
    protected static final String COLUMN_PODCAST_NUMBER = "podcast_number";
    protected static final String COLUMN_POSITION_IN_SECTION = "position_in_section";
    protected static final String COLUMN_SECTION_ITEM_COUNT = "section_item_count";
    protected static final String COLUMN_SPECIAL_SECTION_INDEX = "special_section_index";
    protected static final String COLUMN_STORY_ID = "story_id";
    protected static final String COLUMN_WORD_COUNT = "word_count";
    /**
     * Lives on the Issue table, while the read column below lives on Story.
     */
    protected static final String COLUMN_UNREAD = "unread";
    protected static final String COLUMN_READ = "read";

    protected static final String TABLE_CLIPPINGS = "Clippings";
    protected static final String TABLE_MEDIA = "Media";
    /**
     * Table creation order for onCreate. Four names come from getSimpleName, so renaming Issue,
     * Story, Podcast or Video would change the table names the code looks for, while existing
     * databases keep the old ones.
     */
    protected static final List<String> dbTables = Arrays.asList(
            Issue.class.getSimpleName(),
            Story.class.getSimpleName(),
            Podcast.class.getSimpleName(),
            TABLE_MEDIA,
            TABLE_CLIPPINGS,
            Video.class.getSimpleName());
    /**
     * Shared adapter returned by getInstance; created once and kept for the life of the process.
     */
    private static DBAdapter dbAdapter;
    /**
     * A single helper per adapter. After the first call, its getWritableDatabase and
     * getReadableDatabase return the cached open database rather than reopening the file.
     */
    private final DBOpenHelper dbOpenHelper;

    private DBAdapter(Context context) {
        dbOpenHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the adapter from the application context, so the singleton holds no activity.
     */
    protected static DBAdapter getInstance() {
        if (dbAdapter == null) {
            Context context = BusinessweekApplication.getInstance().getApplicationContext();
            dbAdapter = new DBAdapter(context);
        }
        return dbAdapter;
    }

    /**
     * Placeholders in where are bound from args. The method returns true even when no row matched,
     * because the count returned by db.delete is not checked.
     */
    protected synchronized boolean delete(String tableName, String where, String[] args) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            // Begins in IMMEDIATE mode, taking the write lock up front. If the work throws before
            // setTransactionSuccessful, the endTransaction call in finally rolls everything back.
            db.beginTransactionNonExclusive();
            db.delete(tableName, where, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                // Commits only if setTransactionSuccessful ran. It is wrapped because it can throw
                // too, for example when the commit itself fails, and that also makes the result
                // false.
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null where clause empties the table but keeps it. While foreign keys are on, clearing
     * Issue fails with a constraint error if Story, Podcast, Media or Video rows still reference
     * it, and this returns false. So child tables must be cleared first.
     */
    protected synchronized boolean deleteAll(String tableName) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.delete(tableName, null, null);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * With CONFLICT_IGNORE, a row whose primary key already exists is left unchanged. The method
     * still returns true, since the -1 row id that signals this is not checked.
     */
    protected synchronized boolean insert(String tableName, ContentValues values) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * All rows share one transaction. Ignored conflicts do not stop the loop, but a SQLException
     * on any row rolls back the rows already inserted in this batch and returns false. An empty
     * list commits nothing and returns true.
     */
    protected synchronized boolean insertBatch(String tableName, ArrayList<ContentValues> valuesArray) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            for (ContentValues values : valuesArray) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Use this method with caution. If entry not found, new row will be created. If entry at specified row exist,
     * it will be replaced.
     */
    protected synchronized boolean insertAndReplace(String tableName, ContentValues values) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Use this method with caution. If entry for row is not found, new row will be created. If entry for row exist,
     * it will be replaced
     */
    protected synchronized boolean insertAndReplaceBatch(String tableName, ArrayList<ContentValues> valuesArray) {
        boolean result = true;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            db.beginTransactionNonExclusive();
            for (ContentValues values : valuesArray) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * No GROUP BY or HAVING is passed. The caller owns the returned cursor and must close it, and
     * rows are read from it outside this lock.
     */
    protected synchronized Cursor query(String tableName, String[] columns,
                                        String whereClause, String[] selectionArgs,
                                        String sortOrder) {
        return dbOpenHelper.getReadableDatabase().query(tableName, columns, whereClause, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Runs without an explicit transaction, so the statement commits on its own. No selection
     * arguments are bound, so any values must be written into whereClause itself, and a null
     * clause updates every row. The result is true even when no row matched. The disk-full case is
     * caught separately but handled like any other failure.
     */
    protected synchronized boolean update(String tableName, ContentValues values, String whereClause) {
        boolean result = true;
        try {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.update(tableName, values, whereClause, null);
        } catch (SQLiteFullException ex) {
            result = false;
            ex.printStackTrace();
        } catch (Exception ex) {
            result = false;
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * primaryKey names a column that each ContentValues must also carry. Example: with "story_id"
     * and values {story_id: S1, read: 1}, the row where story_id = S1 gets read = 1. An empty
     * primaryKey skips all work and returns true.
     */
    protected synchronized boolean updateBatch(String tableName, ArrayList<ContentValues> valuesArray, String primaryKey) {
        boolean result = true;
        if (!TextUtils.isEmpty(primaryKey)) {
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            try {
                db.beginTransactionNonExclusive();
                for (ContentValues values : valuesArray) {
                    // Entries with a missing or empty key value are skipped without error. The key
                    // stays in values and is written back with its own value.
                    String primaryKeyValue = values.getAsString(primaryKey);
                    if (!TextUtils.isEmpty(primaryKeyValue)) {
                        String whereClause = primaryKey + "=?";
                        db.update(tableName, values, whereClause, new String[]{primaryKeyValue});
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                result = false;
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Owns schema creation, migration and per-connection settings. SQLiteOpenHelper runs onCreate
     * and onUpgrade inside a transaction, so a failing statement leaves no partial schema behind.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds one CREATE TABLE statement per name in dbTables. A name with no matching
            // branch below gets no column definitions.
            for (String table : dbTables) {
                String createCommand = "CREATE TABLE " + table + "(";
                if (table.equalsIgnoreCase(Issue.class.getSimpleName())) {
                    // Issue rows are keyed by issue_id. Every other table except Clippings points
                    // here through a foreign key.
                    createCommand += COLUMN_ISSUE_ID + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_DATE + " INTEGER, "
                                     + COLUMN_JSON + " TEXT, "
                                     + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                     + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                     + COLUMN_PODCAST_LIST_DOWNLOADED + " INTEGER, "
                                     + COLUMN_VIDEO_LIST_DOWNLOADED + " INTEGER, "
                                     + COLUMN_ARCHIVED + " INTEGER, "
                                     + COLUMN_LAST_ACCESSED + " INTEGER, "
                                     + COLUMN_UNREAD + " INTEGER";
                } else if (table.equalsIgnoreCase(Story.class.getSimpleName())) {
                    // While foreign keys are on, inserting a Story whose non-null issue_id has no
                    // Issue row fails. parent_story_id has no constraint.
                    createCommand += COLUMN_STORY_ID + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_ID + " TEXT, "
                                     + COLUMN_PARENT_STORY_ID + " TEXT, "
                                     + COLUMN_JSON + " TEXT, "
                                     + COLUMN_NORMALIZED_CONTENT + " TEXT, "
                                     + COLUMN_WORD_COUNT + " INTEGER, "
                                     + COLUMN_PAGE_COUNTS + " TEXT, "
                                     + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                     + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                     + COLUMN_CLIPPED_STATUS + " INTEGER, "
                                     + COLUMN_CLIPPED_PAGE_COUNTS + " TEXT, "
                                     + COLUMN_READ + " INTEGER, "
                                     + "FOREIGN KEY (" + COLUMN_ISSUE_ID + ") REFERENCES " + Issue.class.getSimpleName()
                                     + "(" + COLUMN_ISSUE_ID + ")";
                } else if (table.equalsIgnoreCase(Podcast.class.getSimpleName())) {
                    // Podcast rows are keyed by podcast_id and, like stories, must reference an
                    // existing Issue once foreign keys are on.
                    createCommand += COLUMN_PODCAST_ID + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_ID + " TEXT, "
                                     + COLUMN_PODCAST_NUMBER + " INTEGER, "
                                     + COLUMN_JSON + " TEXT, "
                                     + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                     + COLUMN_CLIPPED_STATUS + " INTEGER, "
                                     + "FOREIGN KEY (" + COLUMN_ISSUE_ID + ") REFERENCES " + Issue.class.getSimpleName()
                                     + "(" + COLUMN_ISSUE_ID + ")";
                } else if (table.equalsIgnoreCase(TABLE_MEDIA)) {
                    // Media is the only table with two foreign keys, so its rows need both the
                    // Issue and the Story to exist.
                    createCommand += COLUMN_MEDIA_ID + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_ID + " TEXT, "
                                     + COLUMN_STORY_ID + " TEXT, "
                                     + COLUMN_MEDIA_TYPE + " TEXT, "
                                     + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                     + "FOREIGN KEY (" + COLUMN_ISSUE_ID + ") REFERENCES " + Issue.class.getSimpleName()
                                     + "(" + COLUMN_ISSUE_ID + "), "
                                     + "FOREIGN KEY (" + COLUMN_STORY_ID + ") REFERENCES " + Story.class.getSimpleName()
                                     + "(" + COLUMN_STORY_ID + ")";
                } else if (table.equalsIgnoreCase(TABLE_CLIPPINGS)) {
                    // Clippings has no foreign keys, so clipped stories can remain after their
                    // Issue and Story rows are deleted. LONG is not a native SQLite type; under
                    // SQLite's affinity rules it gets NUMERIC affinity.
                    createCommand += COLUMN_STORY_ID + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_ID + " TEXT, "
                                     + COLUMN_JSON + " TEXT, "
                                     + COLUMN_NORMALIZED_CONTENT + " TEXT, "
                                     + COLUMN_PAGE_COUNTS + " TEXT, "
                                     + COLUMN_SPECIAL_SECTION_INDEX + " INTEGER, "
                                     + COLUMN_POSITION_IN_SECTION + " INTEGER, "
                                     + COLUMN_SECTION_ITEM_COUNT + " INTEGER, "
                                     + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                     + COLUMN_CLIPPED_PAGE_COUNTS + " TEXT, "
                                     + COLUMN_CLIPPED_ISSUE_DATE + " LONG, "
                                     + COLUMN_CLIPPED_TIME + " LONG, "
                                     + COLUMN_CLIPPED_ISSUE_TITLE + " TEXT";
                } else if (table.equalsIgnoreCase(Video.class.getSimpleName())) {
                    // Video rows are keyed by embed_code. Only issue_id is constrained; story_id
                    // is free text.
                    createCommand += COLUMN_EMBED_CODE + " TEXT PRIMARY KEY, "
                                     + COLUMN_ISSUE_ID + " TEXT, "
                                     + COLUMN_STORY_ID + " TEXT, "
                                     + COLUMN_JSON + " TEXT, "
                                     + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                     + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                     + COLUMN_CLIPPED_STATUS + " INTEGER, "
                                     + "FOREIGN KEY (" + COLUMN_ISSUE_ID + ") REFERENCES " + Issue.class.getSimpleName()
                                     + "(" + COLUMN_ISSUE_ID + ")";
                }
                createCommand += ");";
                // An exception here propagates out of onCreate, and the surrounding helper
                // transaction leaves the database uncreated.
                db.execSQL(createCommand);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // SQLite keeps foreign key enforcement off by default and per connection, so it must
            // be set on every open. It is set only when the database is writable.
            if (!db.isReadOnly())
            {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
            DebugUtils.Log.i(CacheManager.class.getSimpleName(), "Database version: " + db.getVersion());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block handles one version and raises oldVersion at its end, so the blocks run
            // in order. A version-1 database passes through all three, and a version-2 database
            // starts at the second.
            if (oldVersion == 1) {
                List<String> dbTablesToUpdate = Arrays.asList(
                        Story.class.getSimpleName(),
                        Podcast.class.getSimpleName());

                for (String table : dbTablesToUpdate) {
                    // ALTER TABLE ADD COLUMN appends at the end, so on upgraded databases the
                    // column order can differ from onCreate. Columns must be read by name, not by
                    // position.
                    String addClippedStatusCommand = "ALTER TABLE " + table + " ADD COLUMN " + COLUMN_CLIPPED_STATUS + " INTEGER;";
                    db.execSQL(addClippedStatusCommand);

                    if (table.equalsIgnoreCase(Story.class.getSimpleName())) {
                        String addClippedPageCountsCommand = "ALTER TABLE " + table + " ADD COLUMN " + COLUMN_CLIPPED_PAGE_COUNTS + " TEXT;";
                        db.execSQL(addClippedPageCountsCommand);
                    }
                }

                // Creates Clippings without clipped_issue_title; the version-3 block adds that
                // column so the result matches onCreate.
                String createClippingsCommand = "CREATE TABLE " + TABLE_CLIPPINGS + "("
                                                + COLUMN_STORY_ID + " TEXT PRIMARY KEY, "
                                                + COLUMN_ISSUE_ID + " TEXT, "
                                                + COLUMN_JSON + " TEXT, "
                                                + COLUMN_NORMALIZED_CONTENT + " TEXT, "
                                                + COLUMN_PAGE_COUNTS + " TEXT, "
                                                + COLUMN_SPECIAL_SECTION_INDEX + " INTEGER, "
                                                + COLUMN_POSITION_IN_SECTION + " INTEGER, "
                                                + COLUMN_SECTION_ITEM_COUNT + " INTEGER, "
                                                + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                                + COLUMN_CLIPPED_PAGE_COUNTS + " TEXT, "
                                                + COLUMN_CLIPPED_ISSUE_DATE + " LONG, "
                                                + COLUMN_CLIPPED_TIME + " LONG";
                createClippingsCommand += ");";
                db.execSQL(createClippingsCommand);
                oldVersion++;
            }

            if (oldVersion == 2) {
                // Adds the unread flag to the Issue table, matching the column onCreate declares
                // for new installs.
                String addReadColumnCommand = "ALTER TABLE " + Issue.class.getSimpleName() + " ADD COLUMN " + COLUMN_UNREAD + " INTEGER;";
                db.execSQL(addReadColumnCommand);
                oldVersion++;
            }

            // This is the last step and is the only one that does not raise oldVersion. A later
            // DATABASE_VERSION needs a new block after this one, and that block must raise
            // oldVersion here.
            if (oldVersion == 3) {
                String addClippedIssueTitleColumnCommand = "ALTER TABLE " + TABLE_CLIPPINGS + " ADD COLUMN " + COLUMN_CLIPPED_ISSUE_TITLE + " TEXT;";
                db.execSQL(addClippedIssueTitleColumnCommand);

                String addVideoListDownloadedCommand = "ALTER TABLE " + Issue.class.getSimpleName() + " ADD COLUMN " + COLUMN_VIDEO_LIST_DOWNLOADED + " INTEGER;";
                db.execSQL(addVideoListDownloadedCommand);

                String addStoryReadStatusCommand = "ALTER TABLE " + Story.class.getSimpleName() + " ADD COLUMN " + COLUMN_READ + " INTEGER;";
                db.execSQL(addStoryReadStatusCommand);

                // The same Video definition as in onCreate, so both paths end with an identical
                // table.
                String createVideoCommand = "CREATE TABLE " + Video.class.getSimpleName() + "("
                                            + COLUMN_EMBED_CODE + " TEXT PRIMARY KEY, "
                                            + COLUMN_ISSUE_ID + " TEXT, "
                                            + COLUMN_STORY_ID + " TEXT, "
                                            + COLUMN_JSON + " TEXT, "
                                            + COLUMN_DOWNLOAD_STATUS + " INTEGER, "
                                            + COLUMN_CONTENT_COMPLETE + " INTEGER, "
                                            + COLUMN_CLIPPED_STATUS + " INTEGER, "
                                            + "FOREIGN KEY (" + COLUMN_ISSUE_ID + ") REFERENCES " + Issue.class.getSimpleName()
                                            + "(" + COLUMN_ISSUE_ID + ")";
                createVideoCommand += ");";
                db.execSQL(createVideoCommand);
            }
        }
    }
}
