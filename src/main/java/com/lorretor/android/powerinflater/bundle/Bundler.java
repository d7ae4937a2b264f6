/*
 * Copies annotated fields between an object and an Android Bundle using reflection. loadBundle
 * gathers PIArg fields from the object's class and its non-android superclasses, and setAllFields
 * looks each one up by argument name and assigns it, checking required and non-null rules only
 * when the static constraint flag is on. createBundle gathers PISave fields the same way and
 * writes their current values straight into the Bundle's internal map, which getMapField finds.
 * Before each write it calls Bundle's hidden unparcel method and may adjust the hidden mFdsKnown
 * flag.
 */
package com.lorretor.android.powerinflater.bundle;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.lorretor.android.powerinflater.exception.ArgumentNonNullException;
import com.lorretor.android.powerinflater.exception.ArgumentRequiredException;
import com.lorretor.android.powerinflater.utils.PowerUtils;
import com.lorretor.android.reflection.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is a class that takes a normal class and loads its
 * fields from a Bundle, or saves them into one.
 *
 */
@SuppressWarnings("unchecked")
public class Bundler {

    /**
     * Process-wide switch shared by every loadBundle call; it starts false, so PIArg required and
     * nonNull settings are ignored until it is set to true.
     */
    private static boolean sUseConstraints;

    public static void setsUseConstraints(boolean useConstraints) {
        sUseConstraints = useConstraints;
    }

    /**
     * Public API. This will load the bundle's values into the
     * PIArg fields of the object.
     */
    public static void loadBundle(Object inObject, Bundle inBundle) {
        // A null Bundle leaves every field unchanged and skips all constraint checks, even for
        // required arguments.
        if (inBundle == null) {
            return;
        }
        // Fields of the concrete class come first in the list, followed by those of each
        // superclass in turn.
        List<Field> fields = getAllFieldsWithArgAnnotation(new ArrayList<Field>(), inObject.getClass());
        setAllFields(inObject, inBundle, fields);
    }

    /**
     * Creates a bundle with all of the PISave fields in the object
     */
    public static Bundle createBundle(Object inObject) {
        List<Field> fields = getAllFieldsWithSaveAnnotation(new ArrayList<Field>(), inObject.getClass());
        Bundle bundle = new Bundle();
        Method unparcel = null;
        Field fdsKnown = null;
        Map<String, Object> mapValue = getMapField(bundle);
        if (mapValue == null) {
            Log.e("Bundler", "Cannot find the map field from bundle. Is it a version problem?");
            // The caller gets back an empty Bundle, and no field values are saved.
            return bundle; // This should never happen, but, just in case there is a version incompatibility!
        }
        else {
            // unparcel lives beside mMap, in Bundle or one of its superclasses
            for (Class<?> type = Bundle.class; unparcel == null && type != null; type = type.getSuperclass()) {
                try {
                    unparcel = type.getDeclaredMethod("unparcel");
                    unparcel.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    // looked up in the superclass next
                }
            }
            try {
                // Looked up only on Bundle itself; if it is not found, fdsKnown stays null and
                // every flag update below is skipped.
                fdsKnown = Bundle.class.getDeclaredField("mFdsKnown");
                fdsKnown.setAccessible(true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        for (Field field : fields) {
            PISave piSave = field.getAnnotation(PISave.class);
            String name = "";
            // Unlike PIArg, no leading 'm' is stripped here, so a field mCount with no key is
            // saved under "mCount".
            if (piSave.key().equals("")) {
                name = field.getName();
            } else {
                name = piSave.key();
            }
            try {
                field.setAccessible(true);
                Object item = field.get(inObject);
                try {
                    // Runs before each write so that a Bundle holding parceled data has its map
                    // filled before new entries are added to it.
                    unparcel.invoke(bundle);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Update the Bundle's hidden mFdsKnown flag depending on the item's type
                if (item instanceof Parcelable || item instanceof Parcelable[]) {
                    // Parcelable values and Parcelable arrays clear the flag, so the Bundle no
                    // longer treats its file-descriptor state as already known.
                    if (fdsKnown != null) {
                        fdsKnown.set(bundle, false);
                    }
                } else if (item instanceof ArrayList) {
                    TypeVariable[] tvl = ((ArrayList)item).getClass().getTypeParameters();
                    if (tvl != null && tvl.length == 1) {
                        if ((tvl[0] instanceof Parcelable) && fdsKnown != null) {
                            // It's parcelable. Need to tell Bundle
                            fdsKnown.set(bundle, true);
                        }
                    }
                } else if (item instanceof SparseArray) {
                    TypeVariable[] tvl = ((SparseArray)item).getClass().getTypeParameters();
                    if (tvl != null && tvl.length == 1) {
                        if ((tvl[0] instanceof Parcelable) && fdsKnown != null) {
                            // It's parcelable. Need to tell Bundle
                            fdsKnown.set(bundle, true);
                        }
                    }
                }
                // Writing into the map directly accepts any value type without going through
                // Bundle's typed put methods, and a later field with the same key replaces the
                // earlier value.
                mapValue.put(name, item);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    private static void setAllFields(Object inObject, Bundle inBundle, List<Field> outFields) {
        for(Field field : outFields) {
            PIArg arg = field.getAnnotation(PIArg.class);
            String name;
            if (arg.argName() == null || arg.argName().equals("")) {
                name = field.getName();
                // Strip a leading 'm' member prefix from the field name
                boolean found = false;
                // Only the first character decides the result: at index 0 an 'm' sets found and
                // ends the loop, while any other first letter falls through to case 1 and leaves
                // found false for the rest of the name.
                for (int i = 0; i < name.length(); i++) {
                    char c = name.charAt(i);
                    switch (i) {
                        case 0:
                            if (c == 'm') {
                                found = true;
                                break;
                            }
                        case 1:
                            break;
                        default:
                            found = false;
                    }
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    // replaceFirst removes the first 'm' in the name, which is the leading one
                    // checked above; for example, "mTitle" becomes "Title".
                    name = field.getName().replaceFirst("m", "");
                }
            } else {
                name = arg.argName();
            }
            // Both spellings are accepted. A field mCount saved by createBundle under "mCount" and
            // loaded with the default argName is looked up as "Count", misses, and is then found
            // through the "m" + name fallback.
            if (inBundle.containsKey(name) || inBundle.containsKey("m" + name)) {
                try {
                    Object o = inBundle.get(name);
                    // A key that is present but holds null also falls back to the "m" form of the
                    // name.
                    if (o == null) {
                        o = inBundle.get("m" + name);
                    }
                    if (o != null) {
                        field.setAccessible(true);
                        try {
                            field.set(inObject, o);
                        }catch (IllegalArgumentException e) {
                            // A value whose type does not match the field is reported with its
                            // class, key and target object class, instead of the reflection
                            // exception's own message.
                            throw new IllegalArgumentException("Illegal Bundle item: " + o.getClass() + " with name: " + name + " for class: " + inObject.getClass());
                        }
                    } else if (sUseConstraints && arg != null && arg.nonNull()) {
                        throw new ArgumentNonNullException("Argument named: " + name + " broke the non-null constraint in the Bundle for object of class: " + (inObject.getClass().getName()));
                    }
                } catch (IllegalAccessException e) {
                    // This can be ignored.
                }
            } else if (sUseConstraints && arg != null && arg.required()) {
                throw new ArgumentRequiredException("Required argument named: " + name + " was not found in the Bundle for object of class:  " + (inObject.getClass().getName()));
            }
        }
    }

    /**
     * A helper method to parse out the PISave fields from the class and
     * its non-android super-classes.
     */
    private static List<Field> getAllFieldsWithSaveAnnotation(List<Field> outFields, Class<?> inType) {
        for (Field field : inType.getDeclaredFields()) {
            if (PowerUtils.isData(field.getType().getName()) || ReflectionUtils.isClassChild(field.getType(), "java.lang.Object")) {
                if (field.isAnnotationPresent(PISave.class)) {
                    outFields.add(field);
                }
            }
        }

        // Recursion stops before any superclass whose name starts with "android", so framework
        // base classes are never scanned, or when there is no superclass left.
        if (inType.getSuperclass() != null && !inType.getSuperclass().getName().startsWith("android")) {
            outFields = getAllFieldsWithSaveAnnotation(outFields, inType.getSuperclass());
        }

        return outFields;
    }

    /**
     * A helper method to parse out the PIArg fields from the class and
     * its non-android super-classes.
     */
    private static List<Field> getAllFieldsWithArgAnnotation(List<Field> outFields, Class<?> inType) {
        for (Field field : inType.getDeclaredFields()) {
            if (PowerUtils.isData(field.getType().getName()) || ReflectionUtils.isClassChild(field.getType(), "java.lang.Object")) {
                if (field.isAnnotationPresent(PIArg.class)) {
                    outFields.add(field);
                }
            }
        }

        // Walks the same hierarchy as the PISave search, so fields declared in subclasses are
        // listed before those in their superclasses.
        if (inType.getSuperclass() != null && !inType.getSuperclass().getName().startsWith("android")) {
            outFields = getAllFieldsWithArgAnnotation(outFields, inType.getSuperclass());
        }

        return outFields;
    }

    private static Map<String, Object> getMapField(Bundle bundle) {
        Field mMap = null;
        Map<String, Object> mapValue = null;
        try {
            Class<?> type = Bundle.class;
            // Starts at Bundle and moves to each superclass until one declares mMap. If the top of
            // the hierarchy is reached without a match, the last NoSuchFieldException is rethrown
            // and caught below.
            while (mMap == null) {
                try {
                    mMap = type.getDeclaredField("mMap");
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
            mMap.setAccessible(true);
            // Returns null if neither Bundle nor its superclasses have an mMap field or it cannot
            // be read, which createBundle treats as a reason to give up.
            mapValue = (Map<String, Object>) mMap.get(bundle);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return mapValue;
    }

}
