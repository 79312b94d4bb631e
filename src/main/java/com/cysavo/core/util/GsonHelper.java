/*
 * Converts between objects and JSON text through one lazily built Gson instance that carries
 * EnumIntTypeAdapterFactory, and turns a JSON object string into an org.json JSONObject.
 */
package com.cysavo.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cysavo.core.log.LogHelper;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonHelper {
    private static Gson _gson;

    private static Gson getGson() {
        if (_gson != null) { return _gson;}
        // Built on first use and cached in _gson, so every later conversion reuses the same
        // instance with the registered factory.
        return _gson = new Gson().newBuilder().registerTypeAdapterFactory(EnumIntTypeAdapterFactory.create()).create();
    }

    public static String obj2Json(Object obj) {
        return getGson().toJson(obj);
    }

    public static <T> T json2Obj(String json, Type t) {
        return getGson().fromJson(json, t);
    }

    public static JSONObject string2JSONObject(String s) {
        if (Util.isNullOrEmpty(s)) { return null;}

        // Text that is not a JSON object makes Gson throw here, before the try, so only org.json
        // failures become a logged null.
        JsonObject dataTableJsonObj = JsonParser.parseString(s).getAsJsonObject();
        try {
            return new JSONObject(dataTableJsonObj.toString());
        }catch (JSONException e) {
            LogHelper.w(e.toString());
            return null;
        }
    }
}
