// Stand-in for ActiveAndroid's Model: an annotated object saved as one row with an autoincrement Id.
package com.activeandroid;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id; returns the id. */
    public final Long save() {
        List<Field> fields = ActiveAndroid.columns(getClass());
        Object[] args = new Object[fields.size()];
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        try {
            for (int i = 0; i < args.length; i++) {
                args[i] = fields.get(i).get(this);
                String sep = i > 0 ? ", " : "";
                names.append(sep).append(ActiveAndroid.column(fields.get(i)));
                marks.append(sep).append(mId == null ? "?" : ActiveAndroid.column(fields.get(i)) + " = ?");
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.execute("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", args);
        } else {
            ActiveAndroid.execute("UPDATE " + table + " SET " + marks + " WHERE Id = " + mId, args);
        }
        return mId;
    }
}
