/*
 * Generic list cache, loaded lazily from a private app file through Java serialization and
 * rewritten in full after each change. getData reads the file on first access. If the read fails
 * or yields null, it builds an empty list from the given list class by reflection and writes it
 * back. The append and prepend methods skip objects the list already holds, as judged by equals,
 * and their boolean variants let callers batch changes and save once. Every public method
 * synchronizes on the instance, and clear drops the list and deletes the file so the next access
 * starts empty.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.utils.UnhandledError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Cache that persists a list of objects to a private file
 */
abstract public class MultiObjectCache<LIST_CLASS extends List<OBJECT_CLASS>, OBJECT_CLASS>
{
    private LIST_CLASS mData;
    private String mFileName;
    /**
     * The concrete list type; it needs a public no-argument constructor, because the empty list is
     * built by reflection.
     */
    private Class mListClass;

    public MultiObjectCache(String fileName, Class cls)
    {
        mFileName = fileName;
        mListClass = cls;
    }

    public synchronized LIST_CLASS getData()
    {
        if (mData == null)
        {
            try
            {
                // A missing file on first run, a corrupt file, or stored classes that no longer
                // match all end up in the catch block below.
                mData = (LIST_CLASS) new ObjectInputStream(Application.getInstance().openFileInput(mFileName)).readObject();

                if (mData == null)
                {
                    // The file holds a serialized null if save ran while no list was loaded, for
                    // example after setData(null); such a file is replaced here by an empty list.
                    mData = (LIST_CLASS) Class.forName(mListClass.getName()).newInstance();
                    save();
                }
            } catch (Throwable t)
            {
                try
                {
                    mData = (LIST_CLASS) Class.forName(mListClass.getName()).newInstance();
                } catch (Throwable throwable)
                {
                    throw new RuntimeException("List Class of Type: " + mData.getClass().getName() + " does not have default constructor");
                }
                save();
            }
        }

        return mData;
    }

    public synchronized void save()
    {
        ObjectOutputStream outputStream = null;
        try
        {
            // MODE_PRIVATE truncates the file, so each save replaces the whole file with the
            // current list. A failure is reported through UnhandledError, and the stream is closed
            // either way.
            outputStream = new ObjectOutputStream(Application.getInstance().openFileOutput(mFileName, Context.MODE_PRIVATE));
            outputStream.writeObject(mData);
        } catch (Throwable t)
        {
            UnhandledError.throwRuntimeException("Cache of: " + mFileName + " failed to save");
        } finally
        {
            close(outputStream);
        }
    }

    private void close(ObjectOutputStream stream)
    {
        try
        {
            if (stream == null)
            {
                return;
            }
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void prependAll(LIST_CLASS objects)
    {
        LIST_CLASS list = getData();
        // Each new object is inserted at index 0 in turn, so a batch ends up reversed: prepending
        // [a, b] to [x] gives [b, a, x].
        for (OBJECT_CLASS object : objects)
        {
            if (!list.contains(object))
            {
                list.add(0, object);
            }
        }

        // save for later
        save();
    }

    public synchronized void prepend(OBJECT_CLASS object)
    {
        prepend(object, true);
    }

    /**
     * With saveData false the change stays in memory until a later save.
     */
    public synchronized void prepend(OBJECT_CLASS object, boolean saveData)
    {
        LIST_CLASS list = getData();
        if (!list.contains(object))
        {
            list.add(0, object);
        }

        // save for later
        if (saveData)
        {
            save();
        }
    }

    public synchronized void appendAll(LIST_CLASS objects)
    {
        LIST_CLASS list = getData();
        for (OBJECT_CLASS object : objects)
        {
            if (!list.contains(object))
            {
                list.add(object);
            }
        }

        // save for later
        save();
    }

    public synchronized void append(OBJECT_CLASS object)
    {
        append(object, true);
    }

    public synchronized void append(OBJECT_CLASS object, boolean saveData)
    {
        LIST_CLASS list = getData();
        if (!list.contains(object))
        {
            list.add(object);
        }

        // save for later
        if (saveData)
        {
            save();
        }
    }

    public synchronized OBJECT_CLASS getItem(int position)
    {
        return getData().get(position);
    }

    public synchronized OBJECT_CLASS remove(int location, boolean save)
    {
        // An out-of-range location throws from List.remove before any save.
        OBJECT_CLASS object = getData().remove(location);

        if (save)
        {
            save();
        }

        return object;
    }

    public synchronized void setData(LIST_CLASS set)
    {
        // Passing null writes a serialized null; the next getData then reads it back and replaces
        // it with an empty list.
        mData = set;
        save();
    }

    public synchronized boolean isEmpty()
    {
        // getData loads or creates the list if needed, so this call may read or write the file.
        return getData() == null || getData().isEmpty();
    }

    public synchronized int size()
    {
        return getData().size();
    }

    public synchronized void clear()
    {
        // Nothing is saved here; the next getData finds no file and starts with a new empty list.
        mData = null;
        Application.getInstance().deleteFile(mFileName);
    }
}
