/*
 * A mutable width and height pair. isInverted marks sizes compared as height over width.
 */
package com.lorretor.android.camera;

public class DSize {
    public boolean isInverted = false;
    public int width;
    public int height;

    public DSize() {}

    public DSize(int w, int h) {
        width = w;
        height = h;
    }
}
