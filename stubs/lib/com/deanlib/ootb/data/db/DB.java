package com.deanlib.ootb.data.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Stand-in for the ootb library's DB, written from this app's calls: the app's one xUtils database
 * (xUtils keeps one DbManager per configuration, so every call gets the same one).
 */
public class DB {

    public static DbManager getDbManager() throws DbException {
        return x.getDb(new DbManager.DaoConfig().setDbName("app.db").setDbVersion(1));
    }
}
