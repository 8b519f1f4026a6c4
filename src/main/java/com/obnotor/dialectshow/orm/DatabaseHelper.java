/*
 * Keeps one SQLite helper per application context and creates the Draft and SourceDetailInfo
 * tables through ORMLite. A change of schema version drops both tables and recreates them, so
 * stored drafts and cached source details are lost on upgrade.
 */
package com.obnotor.dialectshow.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obnotor.dialectshow.entity.Draft;
import com.obnotor.dialectshow.entity.SourceDetailInfo;

import java.sql.SQLException;

/**
 * The app's database: drafts and the cached details of downloaded sources.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "dialectshow.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** The one helper of the application. */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The static instance holds the application context rather than the caller's, so no
        // activity is retained, and the identity check below compares against that same context.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Draft.class);
            TableUtils.createTable(connectionSource, SourceDetailInfo.class);
        } catch (SQLException e) {
            // ORMLite's checked SQLException is rethrown unchecked, since the overridden method
            // cannot declare it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Draft.class, true);
            TableUtils.dropTable(connectionSource, SourceDetailInfo.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // This runs only after both drops succeed, and the true flag makes the drops ignore errors
        // such as a missing table.
        onCreate(database, connectionSource);
    }
}
