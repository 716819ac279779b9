package com.bravara.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's JSON into the maps the adapters read. Every value becomes text, JSON null the
 * text "null", and each row is a HashMap, since the screens cast rows to HashMap.
 */
public class ParseUtil {

	/**
	 * A JSON array of objects into a list of rows; throws on anything else.
	 */
	public static List<Map<String, String>> getInfoList2(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * One JSON object into a map; throws on anything else.
	 */
	public static Map<String, String> getInfoMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, String.valueOf(object.get(key)));
		}
		return map;
	}
}
