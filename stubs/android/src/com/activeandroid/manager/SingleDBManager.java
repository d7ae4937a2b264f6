/*
 * Stand-in for the ActiveAndroid fork's SingleDBManager (com.activeandroid), which no package
 * registry serves; written from the app's callers: the shared manager for models of any class.
 * Saves run on the background queue; deleteAll and getAllWithGroupby run on the calling thread.
 */
package com.activeandroid.manager;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.interfaces.CollectionReceiver;
import com.activeandroid.query.Select;
import com.activeandroid.runtime.DBRequest;
import com.activeandroid.runtime.DBRequestInfo;
import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class SingleDBManager extends DBManager<Model> {
    private static SingleDBManager sInstance;

    public static synchronized SingleDBManager getSharedInstance() {
        if (sInstance == null) {
            sInstance = new SingleDBManager();
        }
        return sInstance;
    }

    protected SingleDBManager() {
        super(Model.class);
    }

    public void addInBackground(final Model model) {
        processOnBackground(new DBRequest(DBRequestInfo.create("save " + model.getClass().getSimpleName(), DBRequest.PRIORITY_NORMAL)) {
            @Override
            public void run() {
                save(model);
            }
        });
    }

    /**
     * Reads each JSON object of the array into a new object of the class, saves them all on the
     * background queue, then hands them to the receiver on the main thread.
     */
    public <T extends Model> void addAllInBackground(final Class<T> type, final JSONArray array, final CollectionReceiver<T> receiver) {
        processOnBackground(new DBRequest(DBRequestInfo.create("save all " + type.getSimpleName(), DBRequest.PRIORITY_NORMAL)) {
            @Override
            public void run() {
                final List<T> models = toModels(type, array);
                saveAll(models);
                if (receiver != null) {
                    processOnForeground(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onCollectionReceived(models);
                        }
                    });
                }
            }
        });
    }

    /** Deletes every stored object of the class, on the calling thread. */
    public void deleteAll(Class<? extends Model> type) {
        TableInfo table = TableInfo.get(type);
        if (table.isStored()) {
            Cache.openDatabase(table).delete(TableInfo.quote(table.getName()), null, null);
        }
    }

    /** One stored object for each distinct value of the column, on the calling thread. */
    public <T extends Model> List<T> getAllWithGroupby(Class<T> type, String column) {
        return new Select().from(type).groupBy(column).execute();
    }
}
