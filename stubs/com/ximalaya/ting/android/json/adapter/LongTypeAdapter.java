// Stand-in for the maker's unserved JSON library class json.adapter.LongTypeAdapter: reads a
// Long that the server may send as a number, a numeric string, an empty string or null.
package com.ximalaya.ting.android.json.adapter;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class LongTypeAdapter extends NumberTypeAdapter<Long> {

    @Override
    Long parse(String text) {
        return Long.valueOf(text);
    }

    @Override
    Long next(JsonReader in) throws IOException {
        return in.nextLong();
    }
}
