package com.lorretor.android.util;

import java.util.Collection;
import java.util.List;

public class ListUtils {

    /**
     * A list read back from a Bundle or Parcel may come back as another collection type (a Stack is
     * written as a List and read as an ArrayList). Copies its items, in order, into outList and
     * returns it; a null collection leaves outList empty.
     */
    public static <T, L extends Collection<T>> L resolveSerializedList(L outList, Collection<? extends T> serialized) {
        if (serialized != null) {
            // addAll keeps the serialized order. Items already in outList stay in front.
            outList.addAll(serialized);
        }
        return outList;
    }

    /**
     * Makes a new list of the given class holding the given items, in order.
     */
    @SuppressWarnings("unchecked")
    public static <L extends List<T>, T> L getList(Class<?> listClass, T... items) {
        try {
            // newInstance needs an accessible no-argument constructor. A class that is not a List
            // fails here with an uncaught ClassCastException.
            L list = (L) listClass.newInstance();
            for (T item : items) {
                list.add(item);
            }
            return list;
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Cannot create a list of " + listClass, e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create a list of " + listClass, e);
        }
    }
}
