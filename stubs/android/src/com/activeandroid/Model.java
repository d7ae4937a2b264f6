/*
 * Stand-in for the ActiveAndroid fork's Model (com.activeandroid), which no package registry
 * serves; written from the app's model classes. A subclass's @Column fields are stored in a table
 * named after the class (see TableInfo); the managers in com.activeandroid.manager save and
 * delete models, com.activeandroid.query.Select reads them.
 */
package com.activeandroid;

public abstract class Model {

    public Model() {
    }

    /** The values of the primary-key columns, joined by commas. */
    public String getId() {
        return TableInfo.get(getClass()).keyOf(this);
    }
}
