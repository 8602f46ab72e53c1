/*
 * Creates and upgrades the SQLite database through ORMLite with a single table mapped from
 * Product. It hands out a lazily created, cached DAO for that table, keyed by Integer ids.
 */
package com.caldalor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caldalor.entity.Product;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper of the app database: the watch-list table of Product.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "caldalor.db";
    private static final int DATABASE_VERSION = 1;
    private Dao<Product, Integer> optionDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Product.class);
        } catch (SQLException e) {
            // SQLException is checked, so it is wrapped to report the failure from the open-helper
            // callback.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // An upgrade drops the table and recreates it, so every saved row is lost on any
            // version change; true ignores errors when the table does not exist.
            TableUtils.dropTable(connectionSource, Product.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<Product, Integer> getOptionDao() throws SQLException {
        if (optionDao == null) {
            optionDao = getDao(Product.class);
        }
        return optionDao;
    }
}
