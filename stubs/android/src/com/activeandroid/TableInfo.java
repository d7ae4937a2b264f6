/*
 * Part of the stand-in for the ActiveAndroid fork (com.activeandroid), which no package registry
 * serves: the table of one model class, read from its annotations. The table is named after the
 * class; its columns are the @Column fields of the class and of its superclasses up to Model;
 * the @PrimaryKey columns form the primary key and each @IndexedKey column gets an index.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Ignore;
import com.activeandroid.annotation.IndexedKey;
import com.activeandroid.annotation.PrimaryKey;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final Class<?> mType;
    private final String mName;
    private final boolean mStored;
    private final List<Field> mColumns = new ArrayList<>();
    private final List<Field> mKeys = new ArrayList<>();
    private final List<Field> mIndexed = new ArrayList<>();

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo table = sTables.get(type);
        if (table == null) {
            table = new TableInfo(type);
            sTables.put(type, table);
        }
        return table;
    }

    private TableInfo(Class<?> type) {
        mType = type;
        mName = type.getSimpleName();
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    mColumns.add(field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        mKeys.add(field);
                    }
                    if (field.isAnnotationPresent(IndexedKey.class)) {
                        mIndexed.add(field);
                    }
                }
            }
        }
        mStored = Model.class.isAssignableFrom(type) && !type.isAnnotationPresent(Ignore.class)
                && !Modifier.isAbstract(type.getModifiers()) && !mColumns.isEmpty();
    }

    public String getName() {
        return mName;
    }

    /** False for a class marked @Ignore, an abstract class or one without columns: it has no table. */
    public boolean isStored() {
        return mStored;
    }

    public String[] getKeyColumns() {
        String[] names = new String[mKeys.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columnName(mKeys.get(i));
        }
        return names;
    }

    List<String> getCreateStatements() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mName)).append(" (");
        for (int i = 0; i < mColumns.size(); i++) {
            Field field = mColumns.get(i);
            sql.append(i > 0 ? ", " : "").append(quote(columnName(field))).append(' ').append(sqlType(field));
        }
        if (!mKeys.isEmpty()) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < mKeys.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(quote(columnName(mKeys.get(i))));
            }
            sql.append(')');
        }
        sql.append(')');
        List<String> statements = new ArrayList<>();
        statements.add(sql.toString());
        for (Field field : mIndexed) {
            String column = columnName(field);
            statements.add("CREATE INDEX IF NOT EXISTS " + quote("index_" + mName + "_" + column)
                    + " ON " + quote(mName) + " (" + quote(column) + ")");
        }
        return statements;
    }

    /** Inserts the model's row, replacing the row that has the same primary key. */
    public void save(SQLiteDatabase db, Model model) {
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(quote(mName)).append(" (");
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < mColumns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(quote(columnName(mColumns.get(i))));
            values.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") VALUES (").append(values).append(')');
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            for (int i = 0; i < mColumns.size(); i++) {
                bind(statement, i + 1, toSql(mColumns.get(i), read(mColumns.get(i), model)));
            }
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** A new model filled from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T> T load(Cursor cursor) {
        try {
            Constructor<?> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            for (Field field : mColumns) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index >= 0) {
                    write(field, model, fromSql(field, cursor, index));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load a " + mType.getName(), e);
        }
    }

    public String keyOf(Model model) {
        if (mKeys.isEmpty()) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < mKeys.size(); i++) {
            key.append(i > 0 ? "," : "").append(read(mKeys.get(i), model));
        }
        return key.toString();
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** Binds a value with its own SQLite type: integers, reals, text, blobs or NULL. */
    public static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else if (value instanceof Enum) {
            program.bindString(index, ((Enum<?>) value).name());
        } else {
            program.bindString(index, value.toString());
        }
    }

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        TypeSerializer serializer = serializerFor(type);
        if (serializer != null) {
            type = serializer.getSerializedType();
        }
        if (type == String.class || type == char.class || type == Character.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
                || type == long.class || type == Long.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        throw new IllegalArgumentException("no TypeSerializer for " + field.getDeclaringClass().getName() + "." + field.getName()
                + " of type " + field.getType().getName());
    }

    private static TypeSerializer serializerFor(Class<?> type) {
        if (type.isPrimitive() || type == String.class || type == byte[].class || type.isEnum()
                || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class) {
            return null;
        }
        return Cache.getSerializer(type);
    }

    private static Object toSql(Field field, Object value) {
        TypeSerializer serializer = serializerFor(field.getType());
        if (serializer != null && value != null) {
            return serializer.serialize(value);
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static Object fromSql(Field field, Cursor cursor, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        Class<?> type = field.getType();
        TypeSerializer serializer = serializerFor(type);
        if (serializer != null) {
            return serializer.deserialize(readAs(serializer.getSerializedType(), cursor, index));
        }
        if (type.isEnum()) {
            return enumValue(type, cursor.getString(index));
        }
        return readAs(type, cursor, index);
    }

    private static Object readAs(Class<?> type, Cursor cursor, int index) {
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            return text.isEmpty() ? null : text.charAt(0);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Object read(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object model, Object value) {
        // A NULL column leaves a primitive field at its default.
        if (value == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
