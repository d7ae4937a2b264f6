/*
 * Stand-in for the ActiveAndroid fork's CollectionReceiver (com.activeandroid), which no package
 * registry serves: receives a list of models.
 */
package com.activeandroid.interfaces;

import java.util.List;

public interface CollectionReceiver<T> {
    void onCollectionReceived(List<T> objects);
}
