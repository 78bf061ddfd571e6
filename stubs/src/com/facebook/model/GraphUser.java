// Stands in for the Facebook SDK 3.x GraphUser: the Graph API user object.
package com.facebook.model;

import java.util.Map;

public class GraphUser extends GraphObject {

	public GraphUser(Map<String, ?> values) {
		super(values);
	}

	public String getName() {
		return getInnerJSONObject().isNull("name") ? null : getInnerJSONObject().optString("name");
	}
}
