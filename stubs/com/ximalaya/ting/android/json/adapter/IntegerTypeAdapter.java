// Stand-in for the maker's unserved JSON library class json.adapter.IntegerTypeAdapter: reads a
// Integer that the server may send as a number, a numeric string, an empty string or null.
package com.ximalaya.ting.android.json.adapter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class IntegerTypeAdapter extends NumberTypeAdapter<Integer> {

    @Override
    Integer parse(String text) {
        return Integer.valueOf(text);
    }

    @Override
    Integer next(JsonReader in) throws IOException {
        return in.nextInt();
    }
}
