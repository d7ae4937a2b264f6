/*
 * Stand-in for the ActiveAndroid fork's ObjectReceiver (com.activeandroid), which no package
 * registry serves: receives one object.
 */
package com.activeandroid.interfaces;

public interface ObjectReceiver<T> {
    void onObjectReceived(T object);
}
