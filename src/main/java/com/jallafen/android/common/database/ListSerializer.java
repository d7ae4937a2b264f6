/*
 * Stores list fields as text and reads them back. serialize writes the object with Java
 * serialization and Base64-encodes the bytes, and deserialize reverses both steps. Failures in
 * either direction are logged, and an empty string or an empty list is returned instead of an
 * exception.
 */
package com.jallafen.android.common.database;

import android.util.Base64;
import android.util.Log;

import com.activeandroid.serializer.TypeSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * This serializer handles serializing ArrayLists
 *
 */
public final class ListSerializer extends TypeSerializer {
    /* Log constants */
    private static String TAG = "ListSerializer";

    @Override
    public Class<?> getDeserializedType() {
        return ArrayList.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object object) {
        // Stays empty if writing fails, for example when the object or one of its elements is not
        // Serializable.
        String result = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = null;
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            out.close();
            result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(e));
        }

        return result;
    }

    @Override
    public ArrayList<String> deserialize(Object data) {
        // Returned unchanged on any failure, so null, non-string or corrupt data yields an empty
        // list.
        ArrayList<String> list = new ArrayList<>();
        try {
            // Decodes with the same Base64 flag that serialize uses to encode.
            byte[] b = Base64.decode(((String) data).getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = null;
            ois = new ObjectInputStream(bais);
            list = (ArrayList<String>) ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            Log.e(TAG, "" + Log.getStackTraceString(e));
        }
        return list;
    }


    enum ParseStates {
        PARSING, ESCAPED;
    }

}
