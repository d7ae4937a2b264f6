/*
 * Stand-in for the ActiveAndroid fork's TypeSerializer (com.activeandroid), which no package
 * registry serves. A serializer stores fields of its deserialized type in a column of its
 * serialized type. The ORM uses the serializers named (comma-separated class names) in the
 * application's manifest meta-data "com.activeandroid.serializers".
 */
package com.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
