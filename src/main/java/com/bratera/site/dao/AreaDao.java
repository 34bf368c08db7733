/*
 * Looks up area rows by code through one lazily created instance that holds an ORMLite DAO from
 * the shared DatabaseHelper.
 */
package com.bratera.site.dao;

import android.content.Context;

import com.bratera.site.dao.database.DatabaseHelper;
import com.bratera.site.rest.entity.AreaEntity;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AreaDao {

    private static Dao<AreaEntity, Integer> dao;
    public final String flag = "1";
    private static AreaDao instance;

    private AreaDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(AreaEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static AreaDao getInstance(Context context) {
        if (instance == null) {
            instance = new AreaDao(context);
        }
        return instance;
    }

    public List<AreaEntity> findByCode(final String code) {
        List<AreaEntity> list = null;
        try {
            // Matches the "code" column exactly and may return several rows. On a SQLException the
            // error is dropped and null is returned instead of a list.
            list = dao.queryBuilder().where().eq("code", code).query();
        } catch (SQLException e) {
        }
        return list;
    }
}
