// Stands in for Google Play services' GoogleCloudMessaging. No push server can be reached here:
// register makes the registration id itself and keeps it in the store GCMRegistrar reads.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		// The sender ids are ignored and the call never fails, where Play services throws
		// IOException when it cannot register.
		String regId = UUID.randomUUID().toString();
		GCMRegistrar.setRegistrationId(context, regId);
		return regId;
	}

	/** A received message carries its type in "message_type"; a plain message has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
