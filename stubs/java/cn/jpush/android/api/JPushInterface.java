package cn.jpush.android.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JPush client's JPushInterface (the JPush push service can't be had here).
 * It keeps what the app tells it and sends nothing; its action and extra names are the ones
 * the app's manifest and PushReceiver use for push broadcasts.
 */
public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** What the app told the SDK. */
	public static boolean debugMode;
	public static Context context;
	public static int initCount;
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new LinkedHashMap<>();
	/** Alias set per sequence number, in the order the app set them. */
	public static final Map<Integer, String> aliases = new LinkedHashMap<>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context appContext) {
		context = appContext;
		initCount++;
	}

	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	/**
	 * Ignores the context and only records the alias, whereas JPush sends the alias to its server
	 * and reports the outcome to the app's receiver.
	 */
	public static void setAlias(Context context, int sequence, String alias) {
		aliases.put(sequence, alias);
	}
}
