/*
 * Opens the SQLite database area.db through ORMLite and keeps one helper per process, built from
 * the application context so that no shorter-lived context is held. A fresh install creates both
 * the area and advertisement tables. A database from before version 2 gains only the advertisement
 * table on upgrade.
 */
package com.bratera.site.dao.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratera.site.rest.entity.AdvertisementEntity;
import com.bratera.site.rest.entity.AreaEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "area.db";
    /**
     * Raising this number runs onUpgrade on existing databases, so each new version needs its own
     * step there.
     */
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AreaEntity.class);
            TableUtils.createTable(connectionSource, AdvertisementEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only the advertisement table is created here; the area table is left as it is.
        if (oldVersion < 2) {
            try {
                TableUtils.createTable(connectionSource, AdvertisementEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
