// Replacement for LitePal's org.litepal.LitePal: entry point of a small ORM over Android's SQLite
// (initialize, and the queries the app makes).
package org.litepal;

import android.content.Context;
import android.database.DatabaseUtils;

import org.litepal.tablemanager.Connector;

import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Connector.init(context);
    }

    /** conditions[0] is the where clause with ? marks, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(Connector.getDatabase(), Connector.table(modelClass));
    }
}
