package com.lorretor.android.util;

import java.lang.reflect.Constructor;

public class ClassUtil {

    /**
     * Creates an instance through the class's no-argument constructor, also when that constructor is
     * package-private. Returns null (and logs) when it cannot be created.
     */
    public static Object getPackageClassInstance(Class<?> inClass) {
        if (inClass == null) {
            return null;
        }
        try {
            Constructor<?> constructor = inClass.getDeclaredConstructor();
            // Lets a private or package-private constructor be called from outside its package.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable t) {
            // Any Throwable, including class loading errors, ends as a logged null.
            FZLog.throwable("ClassUtil", t);
            return null;
        }
    }
}
