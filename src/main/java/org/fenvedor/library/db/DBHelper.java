package org.fenvedor.library.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small SQLite store for beans annotated with {@link Annotation.Table}. Only fields marked
 * {@link Annotation.Column} are stored, in a column named like the field; the table is created
 * the first time a class is used. "where" strings are plain SQL conditions without the WHERE
 * keyword; null means every row.
 */
public class DBHelper {

    private static final int VERSION = 1;

    private final SQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase mDB;
    private final Set<String> mTables = new HashSet<String>();

    public DBHelper(Context context, String name) {
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use, from the beans' annotations
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens the database unless it is open already. Every other method opens it too when needed.
     */
    public synchronized void openDBHelper() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = mOpenHelper.getWritableDatabase();
        }
    }

    /**
     * Inserts one row. Throws android.database.SQLException when it fails (e.g. the primary key
     * exists already).
     */
    public synchronized void insert(Object bean) {
        Class<?> cls = bean.getClass();
        String table = prepare(cls);
        List<Field> fields = getColumns(cls);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                names.append(',');
                marks.append(',');
            }
            names.append(quote(fields.get(i).getName()));
            marks.append('?');
            args[i] = getValue(fields.get(i), bean);
        }
        mDB.execSQL("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")", args);
    }

    /**
     * Writes every column of bean into the rows matching where.
     */
    public synchronized void update(Object bean, String where) {
        Class<?> cls = bean.getClass();
        String table = prepare(cls);
        List<Field> fields = getColumns(cls);
        StringBuilder set = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                set.append(',');
            }
            set.append(quote(fields.get(i).getName())).append("=?");
            args[i] = getValue(fields.get(i), bean);
        }
        mDB.execSQL("UPDATE " + quote(table) + " SET " + set + whereClause(where), args);
    }

    public synchronized void delete(Class<?> cls, String where) {
        String table = prepare(cls);
        mDB.execSQL("DELETE FROM " + quote(table) + whereClause(where));
    }

    /**
     * The first row matching where as a new bean, or null when there is none.
     */
    public <T> T queryBean(Class<T> cls, String where) {
        return queryBean(cls, where, null);
    }

    /**
     * Like {@link #queryBean(Class, String)}, with the values of the "?" in where given apart.
     */
    public synchronized <T> T queryBean(Class<T> cls, String where, String[] whereArgs) {
        String table = prepare(cls);
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + quote(table) + whereClause(where) + " LIMIT 1", whereArgs);
        try {
            return cursor.moveToFirst() ? cursor2Bean(cursor, cls) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * All rows matching where, in orderBy order (null: insertion order). The caller closes the
     * cursor and maps rows with {@link #cursor2Bean(Cursor, Class)}.
     */
    public synchronized Cursor queryList(Class<?> cls, String where, String orderBy) {
        String table = prepare(cls);
        String order = orderBy == null || orderBy.length() == 0 ? "" : " ORDER BY " + orderBy;
        return mDB.rawQuery("SELECT * FROM " + quote(table) + whereClause(where) + order, null);
    }

    /**
     * Maps the cursor's current row to a new bean made with the class's no-argument constructor.
     * Columns missing from the cursor leave the field at its initial value.
     */
    public static <T> T cursor2Bean(Cursor cursor, Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : getColumns(cls)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                setValue(field, bean, cursor, index);
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("cannot map a row to " + cls.getName(), e);
        }
    }

    // ---------------------------------------------------------------- internals

    /** Opens the database and creates the class's table if needed; returns the table name. */
    private String prepare(Class<?> cls) {
        openDBHelper();
        Annotation.Table tableAnnotation = cls.getAnnotation(Annotation.Table.class);
        if (tableAnnotation == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @Annotation.Table");
        }
        String table = tableAnnotation.name();
        if (!mTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            sql.append(quote(table)).append(" (");
            List<String> primary = new ArrayList<String>();
            List<Field> fields = getColumns(cls);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field.isAnnotationPresent(Annotation.Primary.class)) {
                    primary.add(quote(field.getName()));
                }
            }
            if (!primary.isEmpty()) {
                sql.append(", PRIMARY KEY (");
                for (int i = 0; i < primary.size(); i++) {
                    if (i > 0) {
                        sql.append(", ");
                    }
                    sql.append(primary.get(i));
                }
                sql.append(')');
            }
            sql.append(')');
            mDB.execSQL(sql.toString());
            mTables.add(table);
        }
        return table;
    }

    private static List<Field> getColumns(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Annotation.Column.class)
                        && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("unsupported column type " + type.getName());
    }

    private static Object getValue(Field field, Object bean) {
        try {
            Object value = field.get(bean);
            if (value instanceof Boolean) {
                return ((Boolean) value) ? 1L : 0L;
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setValue(Field field, Object bean, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        boolean isNull = cursor.isNull(index);
        if (type == String.class) {
            field.set(bean, isNull ? null : cursor.getString(index));
        } else if (isNull && !type.isPrimitive()) {
            field.set(bean, null);
        } else if (isNull) {
            // a NULL in a primitive column leaves the field's initial value
        } else if (type == int.class || type == Integer.class) {
            field.set(bean, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        }
    }

    private static String whereClause(String where) {
        return where == null || where.trim().length() == 0 ? "" : " WHERE " + where;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
