package com.elvera.com.orange.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvera.com.Manifest;
import com.elvera.com.MyApp;

/**
 * Receives JPush's incoming-message intents (declared in the manifest) and hands each message on
 * to the app as MyApp.MESSAGE_RECEIVED_ACTION.
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent msgIntent = new Intent(MyApp.MESSAGE_RECEIVED_ACTION);
		// getExtras may be null; the broadcast is then sent with no extras.
		if (intent.getExtras() != null) {
			msgIntent.putExtras(intent.getExtras());
		}
		// Only receivers holding the JPUSH_MESSAGE permission get the forwarded broadcast.
		context.sendBroadcast(msgIntent, Manifest.permission.JPUSH_MESSAGE);
	}
}
