package com.ximalaya.ting.android.hybridview;

public class JsonUtils {

    public static class JsonObjectBuilder {

        private StringBuilder buffer;

        public JsonObjectBuilder() {
            buffer = new StringBuilder();
            appendOpenBrace();
        }

        public JsonObjectBuilder(int capacity) {
            buffer = new StringBuilder(capacity);
            appendOpenBrace();
        }

        private void appendOpenBrace() {
            buffer.append("{");
        }

        /**
         * Integers, longs, floats, doubles, booleans and any value whose text starts with a brace
         * or bracket are written raw; everything else is quoted. Each entry ends with a comma that
         * build() strips.
         */
        public void putValue(String key, Object value) {
            buffer.append("\"").append(key).append("\"").append(":");
            String str = String.valueOf(value);
            if(Integer.class.isInstance(value) || Long.class.isInstance(value) || str.startsWith("{") || str.startsWith("[")
                    || Float.class.isInstance(value) || Double.class.isInstance(value) || Boolean.class.isInstance(value)) {
                buffer.append(value);
            } else {
                buffer.append("\"").append(value).append("\"");
            }
            buffer.append(",");
        }

        public void putStringValue(String key, Object value) {
            buffer.append("\"").append(key).append("\"").append(":");
            String str = String.valueOf(value);
            buffer.append("\"").append(str).append("\"");
            buffer.append(",");
        }

        public String build() {
            // A length of 1 means only the opening brace exists, so there is no trailing comma to
            // drop.
            if(buffer.length() == 1) {
                buffer.append("}");
            } else {
                // replace the trailing comma with the closing brace
                buffer.delete(buffer.length() - 1, buffer.length()).append("}");
            }
            String str = buffer.toString();
            // This also removes the opening brace, so each builder yields one object.
            buffer.delete(0, buffer.length());
            return str;
        }
    }

}
