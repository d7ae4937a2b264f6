package com.lorretor.android.powerinflater.objectparsing;

import java.util.HashMap;

/**
 * The process-wide MethodParser of each class that has one; PowerUtils uses the default naming rule
 * for a class with none.
 */
public class ParserMap extends HashMap<Class, MethodParser> {

    private static ParserMap sSharedInstance;

    /**
     * Synchronized so that concurrent first calls still get one shared map.
     */
    public static synchronized ParserMap getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new ParserMap();
        }
        return sSharedInstance;
    }
}
