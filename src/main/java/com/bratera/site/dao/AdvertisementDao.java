/*
 * Stores advertisement rows locally through one lazily created instance that wraps an ORMLite DAO
 * from the shared DatabaseHelper. The DAO is looked up once, when the first getInstance call
 * builds the object. insert marks each row with flag "1" before writing it, while deleteAll,
 * queryAll and update pass straight through to the DAO.
 */
package com.bratera.site.dao;

import android.content.Context;

import com.bratera.site.dao.database.DatabaseHelper;
import com.bratera.site.rest.entity.AdvertisementEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Advertisement DAO
 */
public class AdvertisementDao {

    private static Dao<AdvertisementEntity, Integer> dao;
    private static AdvertisementDao instance;

    private AdvertisementDao(Context context) {
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            dao = helper.getDao(AdvertisementEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static AdvertisementDao getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisementDao(context);
        }
        return instance;
    }

    public int insert(AdvertisementEntity entity) throws SQLException {
        // Every inserted row is tagged "1", whatever flag the caller had set.
        entity.setFlag("1");
        return dao.create(entity);
    }

    public void deleteAll() throws SQLException {
        DeleteBuilder<AdvertisementEntity, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.delete();
    }

    public List<AdvertisementEntity> queryAll() {
        List<AdvertisementEntity> list = null;
        try {
            QueryBuilder<AdvertisementEntity, Integer> builder = dao.queryBuilder();
            // A SQLException is swallowed, so callers get null instead of a list when the query
            // fails.
            list = builder.query();
        } catch (SQLException e) {
        }
        return list;
    }

    public void update(AdvertisementEntity entity) throws SQLException {
        dao.update(entity);
    }
}
