/*
 * Singleton map from string keys to push notification objects, persisted in a private file through
 * Java serialization. getData loads the map lazily on its first call. If reading fails, it falls
 * back to an empty HashMap and writes that back at once. put and delete change the map and then
 * rewrite the whole file.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.push.DSNotification;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class NotificationDataCache
{
    private static NotificationDataCache dataCache;
    private String mFileName = "NotificationDataCache";
    private Class mListClass = HashMap.class;

    private HashMap<String, DSNotification> mData;

    public static NotificationDataCache getSharedInstance()
    {
        if (dataCache == null)
        {
            dataCache = new NotificationDataCache();
        }

        return dataCache;
    }

    public synchronized HashMap<String, DSNotification> getData()
    {
        if (mData == null)
        {
            try
            {
                // A missing file on first run, or unreadable content, falls into the catch block
                // and yields a new empty map.
                mData = (HashMap) new ObjectInputStream(Application.getInstance().openFileInput(mFileName)).readObject();
            } catch (Throwable t)
            {
                try
                {
                    mData = (HashMap) Class.forName(mListClass.getName()).newInstance();
                } catch (Throwable throwable)
                {
                    throw new RuntimeException("List Class of Type: " + mData.getClass().getName() + " does not have default constructor");
                }
                save();
            }
        }

        return mData;
    }

    public void save()
    {
        ObjectOutputStream outputStream = null;
        try
        {
            outputStream = new ObjectOutputStream(Application.getInstance().openFileOutput(mFileName, Context.MODE_PRIVATE));
            outputStream.writeObject(mData);
        } catch (Throwable t)
        {
            // Save failures surface as a RuntimeException to the callers of put and delete.
            throw new RuntimeException("Cache of: " + mFileName + " failed to save");
        }
    }

    public void put(String key, DSNotification object)
    {
        getData().put(key, object);
        save();
    }

    public void delete()
    {
        // The map is replaced with a new empty one and that empty map is written out; the file is
        // kept, not deleted.
        mData = new HashMap<>();
        save();
    }
}
