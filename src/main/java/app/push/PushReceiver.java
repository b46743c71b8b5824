/*
 * Reacts to JPush broadcasts by opening an app link and playing a notification sound. onReceive
 * maps a custom message to both actions, a received notification to sound only and an opened
 * notification to the link only; other broadcast actions are ignored. handleNotification reads the
 * alert plus the sound and redirect_url fields of the extra JSON. playSound keeps a single static
 * MediaPlayer, so a new sound releases the previous one.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.chaojiguanjia666.R;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
			case JPushInterface.ACTION_MESSAGE_RECEIVED:
				handleNotification(context, intent.getExtras(), true, true);
				break;
			case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
				handleNotification(context, intent.getExtras(), true, false);
				break;
			case JPushInterface.ACTION_NOTIFICATION_OPENED:
				handleNotification(context, intent.getExtras(), false, true);
				break;
		}
	}

	void handleNotification(Context context, Bundle bundle, boolean playSound, boolean openURL) {
		String alert = "";
		String sound = "";
		String url = "";
		// Any failure here is logged and keeps whatever was read so far. If the extra is not JSON,
		// alert keeps its value while sound and url stay empty.
		try {
			alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject object = new JSONObject(extra);
			sound = object.optString("sound", "");
			url = object.optString("redirect_url", "");

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// Opens when either alert or url is non-empty. Both are URL-encoded into the x_url and
		// x_alert parameters of one app link. The link starts as a new task because a receiver
		// context has no activity.
		if (openURL && (!TextUtils.isEmpty(alert) || !TextUtils.isEmpty(url))) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.setData(Uri.parse("app://jinguanjia?x_url=" + Uri.encode(url) + "&x_alert=" + Uri.encode(alert)));
				context.startActivity(intent);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		if (playSound) {
			// Values "1" to "5" pick fixed sounds. Any other value, the empty one included, is
			// looked up as the R.raw field "jpush_" plus the value; a missing field is logged and
			// no sound is played.
			switch (sound) {
				default:
					try {
						// other sounds are looked up by resource field name
						int id = ((Integer) R.raw.class.getField("jpush_" + sound).get(null)).intValue();
						playSound(context, id);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
					break;
				case "1":
					playSound(context, R.raw.jpush_yongjin);
					break;
				case "2":
					playSound(context, R.raw.jpush_team);
					break;
				case "3":
					playSound(context, R.raw.jpush_apply_card);
					break;
				case "4":
					playSound(context, R.raw.jpush_loan);
					break;
				case "5":
					playSound(context, R.raw.jpush_agent);
					break;
			}
		}
	}

	static MediaPlayer player;
	/**
	 * Releases the previous player first, so at most one sound plays at a time. A failure to
	 * create or start the player is only logged.
	 */
	public static void playSound(Context context, int id) {
		if (player != null) {
			try {
				player.release();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		try {
			player = MediaPlayer.create(context, id);
			new SoundListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					player.stop();
					player.release();
				}
			}.attachTo(player);
			player.start();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * onError returns false, which under the MediaPlayer contract makes the player call
	 * onCompletion next. The release in playSound's listener therefore also runs after an error.
	 */
	static class SoundListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		public SoundListener attachTo(MediaPlayer mediaPlayer) {
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			return this;
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			return false;
		}
	}
}
