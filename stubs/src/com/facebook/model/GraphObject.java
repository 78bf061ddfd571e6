// Stands in for the Facebook SDK 3.x GraphObject: a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * In the SDK this is an interface, made through GraphObject.Factory.
 */
public class GraphObject {

	private final JSONObject json;

	public GraphObject(Map<String, ?> values) {
		json = new JSONObject(values);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
