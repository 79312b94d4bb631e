/*
 * Gson adapter that stores an enum constant as its ordinal and maps an ordinal back through the
 * constants array taken once from the class.
 */
package com.cysavo.core.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes an enum as its ordinal and reads it back from the ordinal; null stays null.
 */
public class EnumTypeAdapter<T> extends TypeAdapter<T> {
    private final T[] _constants;

    @SuppressWarnings("unchecked")
    public EnumTypeAdapter(Class<? super T> enumClass) {
        _constants = (T[]) enumClass.getEnumConstants();
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(((Enum<?>) value).ordinal());
    }

    @Override
    public T read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // An ordinal outside the array throws ArrayIndexOutOfBoundsException, and reordering the
        // enum changes what stored numbers mean.
        return _constants[in.nextInt()];
    }
}
