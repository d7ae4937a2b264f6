/*
 * Stand-in for the ActiveAndroid fork's Cache (com.activeandroid), which no package registry
 * serves: holds the application context and the one SQLite database of the models.
 * AAApplication (or the ORM's ContentProvider, whichever starts first) initialises it.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.AALog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Cache {
    public static final String DATABASE_NAME = "models.db";
    /** Manifest meta-data naming the TypeSerializer classes, comma-separated. */
    public static final String SERIALIZERS_META_DATA = "com.activeandroid.serializers";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<String> sCreatedTables = new HashSet<>();
    private static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<>();

    private Cache() {
    }

    /** Opens the models' database for this application; a second call for the same one does nothing. */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (application == sContext && sDatabase != null && sDatabase.isOpen()) {
            return;
        }
        closeDatabase();
        sContext = application;
        loadSerializers(application);
        sDatabase = application.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        AALog.v("opened " + sDatabase.getPath());
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    /** The open database, with the table of the given model class created if it was missing. */
    public static synchronized SQLiteDatabase openDatabase(TableInfo table) {
        if (sDatabase == null || !sDatabase.isOpen()) {
            if (sContext == null) {
                throw new IllegalStateException("ActiveAndroid is not initialised: the application must extend AAApplication");
            }
            sDatabase = sContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            sCreatedTables.clear();
        }
        if (table != null && sCreatedTables.add(table.getName())) {
            for (String statement : table.getCreateStatements()) {
                AALog.v(statement);
                sDatabase.execSQL(statement);
            }
        }
        return sDatabase;
    }

    static synchronized TypeSerializer getSerializer(Class<?> type) {
        for (Map.Entry<Class<?>, TypeSerializer> entry : sSerializers.entrySet()) {
            if (entry.getKey().isAssignableFrom(type)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void closeDatabase() {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = null;
        sCreatedTables.clear();
    }

    private static void loadSerializers(Context context) {
        sSerializers.clear();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String names = metaData != null ? metaData.getString(SERIALIZERS_META_DATA) : null;
            if (names == null) {
                return;
            }
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    TypeSerializer serializer = (TypeSerializer) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
                    sSerializers.put(serializer.getDeserializedType(), serializer);
                }
            }
        } catch (Exception e) {
            AALog.e("cannot load the type serializers", e);
        }
    }
}
