/*
 * Stand-in for the ActiveAndroid fork's Select query (com.activeandroid), which no package
 * registry serves; written from the app's callers: new Select().from(Model class), then From's
 * where / groupBy / orderBy and execute / executeSingle.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
