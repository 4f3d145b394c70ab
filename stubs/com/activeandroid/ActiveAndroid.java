// Stand-in for ActiveAndroid: one SQLite database with a table per registered Model class,
// plus the helpers the query classes use.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ActiveAndroid {
    private static SQLiteDatabase db;

    /**
     * The database name is fixed here, whereas ActiveAndroid reads it from the AA_DB_NAME manifest
     * entry and only falls back to Application.db.
     */
    public static void initialize(Configuration configuration) {
        // A second call closes and reopens the database here; ActiveAndroid instead ignores
        // initialize while it is already initialized.
        dispose();
        db = configuration.context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        // Tables are made only for the listed classes; ActiveAndroid scans the app for Model
        // subclasses itself when none are listed.
        for (Class<?> model : configuration.models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(model)
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(model)) {
                Class<?> t = f.getType();
                String type = t == String.class ? "TEXT"
                        : t == Double.class || t == double.class || t == Float.class || t == float.class ? "REAL" : "INTEGER";
                sql.append(", ").append(column(f)).append(' ').append(type);
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    public static void dispose() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public static String tableName(Class<?> model) {
        return model.getAnnotation(Table.class).name();
    }

    static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Object arg(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value;
    }

    /** Runs an INSERT/UPDATE/DELETE with its ? values bound; returns the inserted row id (or -1). */
    public static long execute(String sql, Object... args) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                Object v = arg(args[i]);
                if (v == null) {
                    statement.bindNull(i + 1);
                } else if (v instanceof Double || v instanceof Float) {
                    statement.bindDouble(i + 1, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    statement.bindLong(i + 1, ((Number) v).longValue());
                } else {
                    statement.bindString(i + 1, v.toString());
                }
            }
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Runs a SELECT * with its ? values bound and reads each row back into a new model object. */
    public static <T extends Model> List<T> query(Class<T> model, String sql, Object... args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(arg(args[i]));
        }
        List<T> rows = new ArrayList<>();
        Cursor c = db.rawQuery(sql, strings);
        try {
            Constructor<T> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(model);
            while (c.moveToNext()) {
                T row = constructor.newInstance();
                row.mId = c.getLong(c.getColumnIndex("Id"));
                for (Field f : fields) {
                    int i = c.getColumnIndex(column(f));
                    Class<?> t = f.getType();
                    if (c.isNull(i)) {
                        if (!t.isPrimitive()) {
                            f.set(row, null);
                        }
                    } else if (t == Integer.class || t == int.class) {
                        f.set(row, c.getInt(i));
                    } else if (t == Long.class || t == long.class) {
                        f.set(row, c.getLong(i));
                    } else if (t == Boolean.class || t == boolean.class) {
                        f.set(row, c.getInt(i) != 0);
                    } else if (t == Double.class || t == double.class) {
                        f.set(row, c.getDouble(i));
                    } else if (t == Float.class || t == float.class) {
                        f.set(row, c.getFloat(i));
                    } else {
                        f.set(row, c.getString(i));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return rows;
    }
}
