/*
 * Initializes JPush once, with a custom notification layout registered as builder id 1. On each
 * call it sets the device alias only when it differs from the last one sent, numbering each
 * request with an increasing sequence.
 */
package app.push;

import android.content.Context;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.chaojiguanjia666.R;

public class PushInit {

	static boolean initialized;
	public static void bindAlias(Context context, String alias) {
		if (!initialized) {
			initialized = true;
			JPushInterface.setDebugMode(false);
			JPushInterface.init(context.getApplicationContext());
			CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,
					R.layout.jpush_note, R.id.jpush_note_icon, R.id.jpush_note_title, R.id.jpush_note_content);
			JPushInterface.setPushNotificationBuilder(1, builder);
		}
		if (PushInit.alias == null || !PushInit.alias.equals(alias)) {
			PushInit.alias = alias;
			// Post-increment: the first request uses sequence 1, the next one 2.
			JPushInterface.setAlias(context, sequence++, alias);
		}
	}

	/**
	 * Held only in memory, so the alias is sent again after a process restart.
	 */
	static String alias;
	static int sequence = 1;
}
