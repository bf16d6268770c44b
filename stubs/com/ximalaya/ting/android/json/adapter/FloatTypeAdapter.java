// Stand-in for the maker's unserved JSON library class json.adapter.FloatTypeAdapter: reads a
// Float that the server may send as a number, a numeric string, an empty string or null.
package com.ximalaya.ting.android.json.adapter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class FloatTypeAdapter extends NumberTypeAdapter<Float> {

    @Override
    Float parse(String text) {
        return Float.valueOf(text);
    }

    @Override
    Float next(JsonReader in) throws IOException {
        return (float) in.nextDouble();
    }
}
