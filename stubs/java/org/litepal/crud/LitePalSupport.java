// Replacement for LitePal's org.litepal.crud.LitePalSupport: base of a model class; saves, updates and
// deletes the model's row (values bound as parameters). A field named id gets the row id.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.List;

public class LitePalSupport {
    private long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the model, or updates its row when it was saved or found before. */
    public boolean save() {
        String table = Connector.table(getClass());
        if (baseObjId > 0) {
            Connector.getDatabase().update(table, values(false), "id = ?", new String[]{String.valueOf(baseObjId)});
            return true;
        }
        long id = Connector.getDatabase().insert(table, null, values(false));
        if (id == -1) {
            return false;
        }
        Connector.setId(this, id);
        return true;
    }

    /** Without conditions it is save(); else updates every row that matches them, or inserts when none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends LitePalSupport> rows = LitePal.where(conditions).find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        for (LitePalSupport row : rows) {
            Connector.setId(this, row.baseObjId);
            save();
        }
        return true;
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = Connector.getDatabase().delete(Connector.table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** As in LitePal, writes only the fields that are not at their default value (0, false, null). */
    public int update(long id) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(Connector.table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : Connector.columns(getClass())) {
                Object v = f.get(this);
                if (skipDefaults && (v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0))) {
                    continue;
                }
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v);
                } else if (v instanceof Long) {
                    values.put(f.getName(), (Long) v);
                } else if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else if (v instanceof Double) {
                    values.put(f.getName(), (Double) v);
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}
