/*
 * Stand-in for cz.fhucho.android.util.SimpleDiskCache, a small disk cache that no package registry
 * serves; written from the app's services.Cache. It hands on to Jake Wharton's DiskLruCache
 * (com.jakewharton:disklrucache): each key's entry holds the string and its metadata map, and the
 * least recently used entries go once the cache passes its size. Keys may be any string.
 */
package cz.fhucho.android.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class SimpleDiskCache {
    private static final int VALUE = 0;
    private static final int METADATA = 1;

    private final File mDirectory;
    private final int mAppVersion;
    private final long mMaxSize;
    private DiskLruCache mCache;

    private SimpleDiskCache(File directory, int appVersion, long maxSize) throws IOException {
        mDirectory = directory;
        mAppVersion = appVersion;
        mMaxSize = maxSize;
        mCache = DiskLruCache.open(directory, appVersion, 2, maxSize);
    }

    /** Opens the cache in the directory; entries written under another app version are dropped. */
    public static SimpleDiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        // This stub lets one directory be opened more than once, unlike the library, which throws
        // IllegalStateException for a directory it has opened before.
        return new SimpleDiskCache(directory, appVersion, maxSize);
    }

    /** Removes every entry. */
    public synchronized void clear() throws IOException {
        mCache.delete();
        mCache = DiskLruCache.open(mDirectory, mAppVersion, 2, mMaxSize);
    }

    public synchronized boolean contains(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = mCache.get(hash(key));
        if (snapshot == null) {
            return false;
        }
        snapshot.close();
        return true;
    }

    /** The entry of the key, or null. */
    public synchronized StringEntry getString(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = mCache.get(hash(key));
        if (snapshot == null) {
            return null;
        }
        try {
            return new StringEntry(snapshot.getString(VALUE), readMetadata(snapshot.getInputStream(METADATA)));
        } finally {
            snapshot.close();
        }
    }

    public synchronized void put(String key, String value, Map<String, ? extends Serializable> metadata) throws IOException {
        DiskLruCache.Editor editor = mCache.edit(hash(key));
        if (editor == null) {
            throw new IOException("the entry of " + key + " is being written");
        }
        try {
            editor.set(VALUE, value);
            OutputStream out = editor.newOutputStream(METADATA);
            try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
                objects.writeObject(metadata != null ? new HashMap<String, Serializable>(metadata) : new HashMap<String, Serializable>());
            }
            editor.commit();
        } finally {
            editor.abortUnlessCommitted();
        }
        mCache.flush();
    }

    public synchronized boolean remove(String key) throws IOException {
        return mCache.remove(hash(key));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Serializable> readMetadata(InputStream in) throws IOException {
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            return (Map<String, Serializable>) objects.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    /** DiskLruCache takes short lower-case keys only: the MD5 of the key, in hex. */
    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class StringEntry {
        private final String mString;
        private final Map<String, Serializable> mMetadata;

        StringEntry(String string, Map<String, Serializable> metadata) {
            mString = string;
            mMetadata = metadata;
        }

        public String getString() {
            return mString;
        }

        public Map<String, Serializable> getMetadata() {
            return mMetadata;
        }
    }
}
