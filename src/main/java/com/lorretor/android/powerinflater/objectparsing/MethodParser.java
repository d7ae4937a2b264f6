package com.lorretor.android.powerinflater.objectparsing;

/**
 * Maps a PowerInflater method name, with its prefix (onClick, setup, ...) already removed, to the view
 * id name it binds, for a class whose ids don't follow the default lower-camel rule. Registered per
 * class in ParserMap.
 */
public interface MethodParser {

    /**
     * Receives, for example, "Save" from onClickSave and returns the id name to look up.
     */
    String getFieldNameFromMethod(String methodName);
}
