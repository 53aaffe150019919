/*
 * Stand-in for Google Cloud Messaging's client: a registration gives a fresh id, and the type of a
 * received message comes from its "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Makes no network call and never throws, unlike GCM's register, which can fail with
	 * IOException.
	 */
	public String register(String... senderIds) throws IOException {
		return UUID.randomUUID().toString();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
