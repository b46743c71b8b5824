package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush client's CustomPushNotificationBuilder: it keeps the notification
 * layout and the ids of its icon, title and content views. Nothing is shown, since the
 * stand-in receives no pushes.
 */
public class CustomPushNotificationBuilder {

	public final Context context;
	public final int layout;
	public final int iconId;
	public final int titleId;
	public final int contentId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int contentId) {
		this.context = context;
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.contentId = contentId;
	}
}
