/*
 * Maps annotated classes onto SQLite tables by reflection: each class marked with Table becomes a
 * table, and each non-static field marked with Column becomes a column. Every public entry first
 * calls ensureTable, which creates a class's table on first use. query reads rows back into new
 * instances, insert writes them with replace-on-conflict, and delete removes them by primary key.
 */
package com.garsano.faluzhushou;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsano.faluzhushou.section.entity.LocalVideoBean;
import com.jacky.table.Column;
import com.jacky.table.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's own SQLite store: one table per class marked with {@link Table}, one column per field
 * marked with {@link Column}.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Classes whose CREATE TABLE has already run on this instance; it is read and written only
     * inside synchronized ensureTable.
     */
    private final Set<Class<?>> created = new HashSet<>();

    public AppDatabase(Context context) {
        super(context, "faluzhushou.db", null, 1);
    }

    /**
     * Nothing is created here; tables come from ensureTable, which uses IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void initTables(Context context, Class[] classes) {
        for (Class<?> cls : classes) {
            ensureTable(cls);
        }
    }

    public List query(Class cls, String where, String[] args) {
        ensureTable(cls);
        List<Object> rows = new ArrayList<>();
        // A null column list selects every column. where and args filter as in
        // SQLiteDatabase.query, for example "id=?" with {"5"}; null for both returns every row.
        Cursor cursor = getReadableDatabase().query(tableName(cls), null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance made by the class's no-argument constructor and
                // is then filled field by field from the column with the same Column name.
                Object row = cls.newInstance();
                for (Field field : columns(cls)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        // Booleans are stored as integers, so any nonzero value reads back as
                        // true. Field types not listed above are read as strings.
                        field.set(row, cursor.getInt(index) != 0);
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + cls.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Deletes the rows whose primary key is one of ids. */
    public void delete(Class cls, String[] ids) {
        ensureTable(cls);
        String key = primaryKey(cls);
        // Issues one DELETE per ID, with no surrounding transaction; an empty array deletes
        // nothing.
        for (String id : ids) {
            getWritableDatabase().delete(tableName(cls), key + "=?", new String[]{id});
        }
    }

    /** Stores the videos, replacing a row with the same primary key. */
    public void addVideos(LocalVideoBean[] videos) {
        insert(LocalVideoBean.class, videos);
    }

    private void insert(Class<?> cls, Object[] rows) {
        ensureTable(cls);
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (Object row : rows) {
                ContentValues values = new ContentValues();
                for (Field field : columns(cls)) {
                    // Values map to SQL as follows: null to NULL, true to 1 and false to 0, Double
                    // or Float to a real number, other Numbers to a long, and anything else to its
                    // toString text.
                    Object value = field.get(row);
                    String name = field.getAnnotation(Column.class).name();
                    if (value == null) {
                        values.putNull(name);
                    } else if (value instanceof Boolean) {
                        values.put(name, (Boolean) value ? 1 : 0);
                    } else if (value instanceof Double || value instanceof Float) {
                        values.put(name, ((Number) value).doubleValue());
                    } else if (value instanceof Number) {
                        values.put(name, ((Number) value).longValue());
                    } else {
                        values.put(name, value.toString());
                    }
                }
                // With CONFLICT_REPLACE, a row whose primary key already exists is removed and the
                // new row is written in its place.
                db.insertWithOnConflict(tableName(cls), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot store " + cls.getName(), e);
        }
    }

    private synchronized void ensureTable(Class<?> cls) {
        if (created.contains(cls)) {
            return;
        }
        // For a table t with a String primary key id and a long size, this builds CREATE TABLE IF
        // NOT EXISTS t (id TEXT PRIMARY KEY, size INTEGER). An existing table is left untouched,
        // so its columns stay those from when it was first created.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(cls)).append(" (");
        boolean first = true;
        for (Field field : columns(cls)) {
            Column column = field.getAnnotation(Column.class);
            Class<?> type = field.getType();
            sql.append(first ? "" : ", ").append(column.name()).append(' ');
            // double, Double and float become REAL; other primitives, other Numbers and Boolean
            // become INTEGER; everything else becomes TEXT.
            if (type == double.class || type == Double.class || type == float.class) {
                sql.append("REAL");
            } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
                sql.append("INTEGER");
            } else {
                sql.append("TEXT");
            }
            if (column.primaryKey()) {
                sql.append(" PRIMARY KEY");
            }
            first = false;
        }
        getWritableDatabase().execSQL(sql.append(')').toString());
        created.add(cls);
    }

    private static String tableName(Class<?> cls) {
        return cls.getAnnotation(Table.class).name();
    }

    private static String primaryKey(Class<?> cls) {
        // The first Column field with primaryKey set is the key; a class with none makes delete
        // throw.
        for (Field field : columns(cls)) {
            if (field.getAnnotation(Column.class).primaryKey()) {
                return field.getAnnotation(Column.class).name();
            }
        }
        throw new IllegalStateException(cls.getName() + " has no primary key");
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared in the class itself count, not inherited ones. setAccessible lets
        // private fields be read and set.
        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
