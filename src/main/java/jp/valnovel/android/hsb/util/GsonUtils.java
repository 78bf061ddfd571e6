/*
 * Converts between JSON text and objects through one shared Gson instance that reads and writes
 * dates as yyyy-MM-dd HH:mm:ss.
 */
package jp.valnovel.android.hsb.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import jp.valnovel.android.hsb.response.Response;

public class GsonUtils<T extends Response> {
	
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	/**
	 * Returns null instead of throwing when the text is not valid JSON for cls, which DataLoader
	 * treats as an unparseable reply.
	 */
	public static <T>T string2Obj(String str, Class<T> cls) {
		T t = null;
        try {
        	t = gson.fromJson(str , cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
	}
	
	public static String obj2String(Object obj) {
		return gson.toJson(obj);
	}
}
