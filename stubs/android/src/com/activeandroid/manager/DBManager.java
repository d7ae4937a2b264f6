/*
 * Stand-in for the ActiveAndroid fork's DBManager (com.activeandroid), which no package registry
 * serves; written from the app's NotificationManager and BadgeManager. A manager of one model
 * class: saves run as requests on the background queue of DBManagerRuntime, and
 * processOnForeground hands work back to the main thread.
 */
package com.activeandroid.manager;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.interfaces.ObjectReceiver;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.activeandroid.runtime.DBRequestQueue;
import com.activeandroid.util.AALog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class DBManager<T extends Model> {
    protected final Class<T> mObjectClass;

    public DBManager(Class<T> objectClass) {
        mObjectClass = objectClass;
    }

    public DBRequestQueue getQueue() {
        return DBManagerRuntime.getQueue();
    }

    public void processOnBackground(DBRequest request) {
        getQueue().add(request);
    }

    public void processOnForeground(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Looks the object up by its primary key on the background queue and hands it over on the main thread. */
    public void requestObject(final ObjectReceiver<T> objectReceiver, final Object... uid) {
        processOnBackground(new DBRequest(DBRequestInfo.createFetch()) {
            @Override
            public void run() {
                final T object = getObjectById(uid);
                processOnForeground(new Runnable() {
                    @Override
                    public void run() {
                        objectReceiver.onObjectReceived(object);
                    }
                });
            }
        });
    }

    /** The stored object whose primary-key columns hold these values, or null. */
    public T getObjectById(Object... uid) {
        return getObjectById(TableInfo.get(mObjectClass).getKeyColumns(), uid);
    }

    /** The first stored object whose columns hold these values, in order, or null. */
    public T getObjectById(String[] columns, Object... values) {
        From from = new Select().from(mObjectClass);
        for (int i = 0; i < columns.length && i < values.length; i++) {
            from.where(TableInfo.quote(columns[i]) + " = ?", values[i]);
        }
        return from.executeSingle();
    }

    /**
     * Saves on the background queue: a collection of models, one model, or JSON (an array of
     * objects, or one object) read into new objects of this manager's class.
     */
    public void addAllInBackground(final Object objects) {
        processOnBackground(new DBRequest(DBRequestInfo.create("save", DBRequest.PRIORITY_NORMAL)) {
            @Override
            public void run() {
                saveAll(toModels(mObjectClass, objects));
            }
        });
    }

    protected static void saveAll(Collection<? extends Model> models) {
        for (Model model : models) {
            save(model);
        }
    }

    protected static void save(Model model) {
        TableInfo table = TableInfo.get(model.getClass());
        if (!table.isStored()) {
            AALog.v("not stored: " + model.getClass().getName());
            return;
        }
        table.save(Cache.openDatabase(table), model);
    }

    /** Models from a collection of models, one model, or JSON read into new objects of the class. */
    protected static <M extends Model> List<M> toModels(Class<M> type, Object data) {
        List<M> models = new ArrayList<>();
        if (data instanceof Model) {
            models.add(type.cast(data));
        } else if (data instanceof Map) {
            models.add(fromJson(type, data));
        } else if (data instanceof Iterable) {
            for (Object item : (Iterable<?>) data) {
                models.add(item instanceof Model ? type.cast(item) : fromJson(type, item));
            }
        }
        return models;
    }

    /** A new object of the class, made by its one-argument constructor that takes this JSON. */
    private static <M extends Model> M fromJson(Class<M> type, Object json) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isInstance(json)) {
                try {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(json));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot read a " + type.getName() + " from " + json, e);
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no constructor taking a " + json.getClass().getName());
    }
}
