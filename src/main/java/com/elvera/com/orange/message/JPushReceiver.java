package com.elvera.com.orange.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvera.com.orange.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MyApp.initJPush for MyApp.MESSAGE_RECEIVED_ACTION. "tag" = "finish" closes the
 * home screen; any other broadcast is an incoming message: the message tab shows the red dot
 * until it is opened.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("finish".equals(intent.getStringExtra("tag"))) {
			// Returns early, so a "finish" broadcast never sets the unread flag.
			EventBus.getDefault().post(new EventMessage<String>("finish", null));
			return;
		}
		// commit writes before the event is posted, so a handler that reads "notification" already
		// sees true.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("notification", true).commit();
		EventBus.getDefault().post(new EventMessage<String>("uptView", null));
	}
}
