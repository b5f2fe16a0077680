// Replacement for LitePal's org.litepal.FluentQuery: where/order/limit/offset, then find(Class) reads the
// matching rows into new model objects.
package org.litepal;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    /** Only applies together with limit. */
    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String table = Connector.table(modelClass);
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = selection == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        String limits = limit == null ? null : (offset == null ? "" : offset + ",") + limit;
        List<Field> columns = Connector.columns(modelClass);
        List<T> models = new ArrayList<>();
        try (Cursor cursor = Connector.getDatabase().query(table, null, selection, args, null, null, orderBy, limits)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : columns) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (t == long.class) {
                        f.setLong(model, cursor.getLong(i));
                    } else if (t == int.class) {
                        f.setInt(model, cursor.getInt(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(model, cursor.getInt(i) != 0);
                    } else if (t == double.class) {
                        f.setDouble(model, cursor.getDouble(i));
                    } else {
                        // Any other field type gets the column as text, so a field that is not a
                        // String fails here; LitePal also maps float, short, Date and other types.
                        f.set(model, cursor.getString(i));
                    }
                }
                Connector.setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return models;
    }
}
