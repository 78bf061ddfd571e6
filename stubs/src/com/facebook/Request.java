// Stands in for the Facebook SDK 3.x Request (Graph API). No Facebook server can be reached here:
// "me" answers the user held in this stand-in's store (its name and email are set only by a test,
// through setUserForTest), and any other request (a post) answers a newly made object id.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Request {

	private static final Map<String, Object> me = new HashMap<String, Object>();

	static {
		me.put("id", UUID.randomUUID().toString());
	}

	public static void setUserForTest(String name, String email) {
		me.put("name", name);
		me.put("email", email);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/**
	 * Drops parameters and httpMethod, which the SDK sends to the Graph API.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/**
	 * Returns nothing, where the SDK returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new RequestAsyncTask(this).execute();
	}

	void run() {
		Response response;
		if (session == null || !session.isOpened())
			response = new Response(null, new FacebookRequestError("Session is not open"));
		else if ("me".equals(graphPath))
			response = new Response(new GraphUser(me), null);
		else
			response = new Response(new GraphObject(Collections.singletonMap("id", UUID.randomUUID().toString())), null);
		callback.onCompleted(response);
	}
}
