/*
 * Carries a numeric result code, a message and optional data, and serializes them as a JSON object
 * with the keys ret, msg and data. toString builds that object with org.json and lets subclasses
 * add fields through appendExtraData. When cacheEnabled is set, it keeps the resulting text. If
 * org.json throws, buildErrorJson produces the same shape with JsonUtils' string builder and the
 * appendExtraFields hook. The static factories give code 0 with success and -1 with fail.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeResponse {

    private boolean cacheEnabled = false;
    private long code;
    private String message;
    private Object data;
    /**
     * In toString, 1 makes data always a string and any other value lets parsable data nest.
     * buildErrorJson writes data raw only for 0.
     */
    private int dataMode;
    private String cachedJson;

    public NativeResponse(long code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public NativeResponse(long code, String msg, Object data) {
        this.code = code;
        this.message = msg;
        this.data = data;
    }

    public long getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public static NativeResponse success() {
        return new NativeResponse(0, "success");
    }

    public static NativeResponse successWithData(Object data) {
        return new NativeResponse(0, "success", data);
    }

    public static NativeResponse failure() {
        return new NativeResponse(-1, "fail");
    }

    public static NativeResponse create(long code, String msg) {
        return new NativeResponse(code, msg);
    }

    @Override
    public String toString() {
        // Stored text is returned only when caching is on and an earlier call stored a non-empty
        // result; the object is then not rebuilt.
        if(cacheEnabled && !TextUtils.isEmpty(cachedJson)) {
            return cachedJson;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ret", code);
            jsonObject.put("msg", message);
            appendExtraData(jsonObject);
            if(dataMode == 1) {
                jsonObject.put("data", data == null ? "" : data.toString());
            } else {
                if(data == null) {
                    jsonObject.put("data", "");
                } else if(data instanceof JSONObject || data instanceof JSONArray) {
                    jsonObject.put("data", data);
                } else {
                    // For example, data whose toString is [1,2] is nested as an array. The text
                    // abc fails both parses and is kept as a plain string.
                    String dataString = data.toString();
                    Object realData = dataString;
                    try {
                        realData = new JSONObject(dataString);
                    } catch (Exception e) {
                        try {
                            realData = new JSONArray(dataString);
                        } catch (Exception ee) {
                            // not JSON, keep the plain string
                        }
                    }
                    jsonObject.put("data", realData);
                }
            }
            String jsonString = jsonObject.toString();
            if(cacheEnabled) {
                cachedJson = jsonString;
            }
            return jsonString;
        } catch (JSONException ex) {
            Log.e("NativeResponse", "---parseResponseError---" + ex.getMessage());
            return buildErrorJson();
        }
    }

    protected String buildErrorJson() {
        String dataInfo = null;
        // Any non-null data ends up as its toString text, and null stays null. Both null and empty
        // text become an empty string below.
        if(String.class.isInstance(data)) {
            dataInfo = (String) data;
        } else if(JSONObject.class.isInstance(data) || JSONArray.class.isInstance(data)) {
            dataInfo = data.toString();
        } else if(data != null) {
            dataInfo = data.toString();
        }
        JsonUtils.JsonObjectBuilder jsonBuilder;
        if(TextUtils.isEmpty(dataInfo)) {
            dataInfo = "";
            jsonBuilder = new JsonUtils.JsonObjectBuilder();
        } else {
            // The capacity is the data length plus 20, leaving room for the ret and msg entries
            // and the braces.
            jsonBuilder = new JsonUtils.JsonObjectBuilder(dataInfo.length() + 20);
        }
        jsonBuilder.putValue("ret", code);
        // A message that parses as a JSON object is quoted as a string. Any other message goes
        // through putValue, which writes it raw if it parses as a JSON object or array.
        try {
            new JSONObject(message);
            jsonBuilder.putStringValue("msg", message);
        } catch (Exception e) {
            jsonBuilder.putValue("msg", message);
        }
        appendExtraFields(jsonBuilder);
        // In mode 0, data text that parses as a JSON object or array is written raw; in any other mode
        // it is always quoted.
        if(dataMode == 0) {
            jsonBuilder.putValue("data", dataInfo);
        } else {
            jsonBuilder.putStringValue("data", dataInfo);
        }
        return jsonBuilder.build();
    }

    /**
     * Subclass hook called in toString after ret and msg are put and before data is put; it does
     * nothing here.
     */
    protected void appendExtraData(JSONObject jsonObject) {

    }

    /**
     * Counterpart of appendExtraData for the fallback path, called between msg and data; it does
     * nothing here.
     */
    protected void appendExtraFields(JsonUtils.JsonObjectBuilder jsonBuilder) {

    }
}
