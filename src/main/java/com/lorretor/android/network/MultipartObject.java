package com.lorretor.android.network;

/**
 * One part of a multipart request: a named string value, or (isFile) the path of a file to send.
 */
public class MultipartObject {

    private final String mName;
    private final String mValue;
    private final boolean mIsFile;

    public MultipartObject(String name, String value, boolean isFile) {
        mName = name;
        mValue = value;
        // isFile decides how the value is read: as the text of the part, or as a file path.
        mIsFile = isFile;
    }

    public String getName() {
        return mName;
    }

    /**
     * The string value, or the file path for a file part.
     */
    public String getValue() {
        return mValue;
    }

    public boolean isFile() {
        return mIsFile;
    }
}
