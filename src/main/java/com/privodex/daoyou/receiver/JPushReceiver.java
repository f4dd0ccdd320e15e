package com.privodex.daoyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.privodex.daoyou.activity.MainActivity;

/**
 * Passes JPush broadcasts on to MainActivity: a custom message, while the main screen is in front,
 * as MESSAGE_RECEIVED_ACTION with its text; a notification as MESSAGE_RECEIVED_TIPS (order dot).
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// While the main screen is not in front, a custom message is dropped, not queued.
			if (MainActivity.isForeground) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				// The text is passed under KEY_MESSAGE and may be null if the push carried none.
				msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// Notifications are passed on whether or not the main screen is in front, with no
			// extras.
			context.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_TIPS));
		}
	}
}
