// Part of the stand-in for the maker's unserved JSON library (json.adapter): the shared reading of a number
// that the server may send as a number, a numeric string, an empty string or null.
package com.ximalaya.ting.android.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class NumberTypeAdapter<T extends Number> extends TypeAdapter<T> {

    /** The number written as text; throws NumberFormatException when it isn't one. */
    abstract T parse(String text);

    /** The number the reader holds as a JSON number. */
    abstract T next(JsonReader in) throws IOException;

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.value(value);
    }

    @Override
    public T read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            String text = in.nextString().trim();
            if (text.isEmpty()) {
                return null;
            }
            try {
                return parse(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return next(in);
    }
}
