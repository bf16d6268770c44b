/*
 * Builds JSON object text by appending key-value pairs to one StringBuilder. A builder writes its
 * opening brace on construction. Each put appends an escaped, quoted key, a colon, a value and a
 * trailing comma. build() swaps the last comma for a closing brace, returns the text and empties
 * the buffer. putValue chooses raw or quoted output by the value's type or by whether its text
 * parses with org.json, while putStringValue always quotes.
 */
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
         * Integers, longs, floats, doubles, booleans and any value whose text parses as a JSON
         * object or array are written raw; everything else is quoted. Each entry ends with a comma
         * that build() strips.
         */
        public void putValue(String key, Object value) {
            buffer.append("\"").append(escape(String.valueOf(key))).append("\"").append(":");
            String str = String.valueOf(value);
            // For example, the Long 5 is written as 5 and the String 5 is written quoted. A String
            // holding {"a":1} is written unquoted because org.json accepts it. The String true is
            // quoted, since only a real Boolean is written raw.
            if(Integer.class.isInstance(value) || Long.class.isInstance(value) || isJson(str)
                    || Float.class.isInstance(value) || Double.class.isInstance(value) || Boolean.class.isInstance(value)) {
                buffer.append(value);
            } else {
                buffer.append("\"").append(escape(str)).append("\"");
            }
            buffer.append(",");
        }

        /**
         * Parsing is tried only for text starting with a brace or a bracket. Any other first
         * character, or a parse failure, gives false. A null value arrives here as the text null,
         * so putValue writes it as a quoted string.
         */
        private static boolean isJson(String s) {
            try {
                if (s.startsWith("{")) {
                    new org.json.JSONObject(s);
                    return true;
                }
                if (s.startsWith("[")) {
                    new org.json.JSONArray(s);
                    return true;
                }
            } catch (org.json.JSONException e) {
                // not JSON, so it is quoted as a string
            }
            return false;
        }

        /**
         * Quotes, backslashes, newline, carriage return, tab and the two Unicode line separators
         * get named escapes. Any other char below 0x20 gets a four-digit hex escape, so char 1
         * becomes backslash-u0001. All other chars pass through unchanged.
         */
        private static String escape(String s) {
            StringBuilder sb = new StringBuilder(s.length() + 8);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    case '\u2028': sb.append("\\u2028"); break;
                    case '\u2029': sb.append("\\u2029"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            return sb.toString();
        }

        /**
         * Unlike putValue, the value's text is always quoted, even when it is a number or parses
         * as JSON.
         */
        public void putStringValue(String key, Object value) {
            buffer.append("\"").append(escape(String.valueOf(key))).append("\"").append(":");
            String str = String.valueOf(value);
            buffer.append("\"").append(escape(str)).append("\"");
            buffer.append(",");
        }

        public String build() {
            // A length of 1 means only the opening brace was written, so there is no comma to trim
            // and the result is {}.
            if(buffer.length() == 1) {
                buffer.append("}");
            } else {
                // replace the trailing comma with the closing brace
                buffer.delete(buffer.length() - 1, buffer.length()).append("}");
            }
            String str = buffer.toString();
            // The buffer is emptied and no opening brace is added back, so one builder yields one
            // object.
            buffer.delete(0, buffer.length());
            return str;
        }
    }

}
