/*
 * Lazily loaded cache for one serializable object, kept in a named private file. The constructor
 * tries to read the file at once, so a stored object is ready as soon as the cache exists; a
 * failed read is only logged and leaves the cache empty. setData writes the object, or deletes the
 * file when given null. Reads go through a stream that rewrites stored class names before
 * resolving them, so objects saved under other package or class names can still load.
 */
package com.jallafen.android.common.caches;

import android.content.Context;

import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.FZLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Base class for creating caches that only hold a single object
 */
public class SingleObjectCache<OBJECT_CLASS extends Serializable>
{
    protected String mFile;

    /**
     * Package-private, so subclasses in this package can set it directly.
     */
    OBJECT_CLASS mObject;

    public SingleObjectCache(String file)
    {
        mFile = file;
        fetchData();
    }

    protected OBJECT_CLASS fetchData()
    {
        if (mObject == null)
        {
            try
            {
                CachedObjectInputStream inputStream = new CachedObjectInputStream(Application.getInstance().openFileInput(mFile));

                Object object = inputStream.readObject();
                mObject = (OBJECT_CLASS) object;
            } catch (Throwable t)
            {
                // Any failure, including a missing file, is only logged, and the object stays
                // null.
                FZLog.d("SingleObjectCache", getClass() + " :" + t.getMessage());
            }
        }

        return mObject;
    }

    public OBJECT_CLASS getData()
    {
        // While the object is null, each call tries the file again.
        return mObject == null ? fetchData() : mObject;
    }

    public void setData(
            OBJECT_CLASS object)
    {
        mObject = object;

        if (object == null)
        {
            erase();
        } else
        {
            save();
        }
    }

    public void erase()
    {
        mObject = null;
        Application.getInstance().deleteFile(mFile);
    }

    public void save()
    {
        try
        {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(Application.getInstance().openFileOutput(mFile, Context.MODE_PRIVATE));
            objectOutputStream.writeObject(mObject);
            objectOutputStream.close();
        } catch (Throwable t)
        {
            // Write failures are rethrown wrapped in a RuntimeException.
            throw new RuntimeException(t);
        }
    }

    public boolean hasData()
    {
        // Checks memory only; it never reads the file.
        return (mObject != null);
    }

    /**
     * Maps class names from the old package and class naming onto the current ones
     */
    private class CachedObjectInputStream extends ObjectInputStream
    {
        public CachedObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
        {
            ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

            String className = resultClassDescriptor.getName();

            // For example, "a.weighttraining.b" becomes "a.common.b". Only names containing
            // ".WTObject" change in the next step; other names containing ".WT" pass through
            // unchanged.
            if (className.contains("weighttraining"))
                className = className.replace("weighttraining", "common");
            if (className.contains(".WT"))
                className = className.replace(".WTObject", ".AppObject");

            // The mapped name must resolve to a loadable class; if it does not, the exception ends
            // the read and fetchData logs it.
            Class localClass = Class.forName(className);
            // The stream continues with the current local class's descriptor in place of the
            // stored one.
            resultClassDescriptor = ObjectStreamClass.lookup(localClass);

            return resultClassDescriptor;
        }
    }
}
