package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.setting.NotificationSettingActivity;

/**
 * Posts push messages as system notifications; tapping one starts the app through its splash
 * with the message, which the main screen then opens. Sound and vibration follow the user's
 * notification settings, and are left out in the night's quiet hours.
 */
public class ZhiyueNotification {
	/**
	 * The vibration length for in-app messages only.
	 */
	private static final long VIBRATE_MS = 300;

	/**
	 * @param noticeTag
	 *            the notification's tag: messages of one kind replace each other
	 * @param jsonStr
	 *            the push message, handed to the app when the notification is tapped
	 */
	public static void notify(Context context, UserSettings userSettings, NoticeType noticeType, int noticeId,
			String noticeTag, String appName, String content, String jsonStr, boolean isForbiddenNight, PushVO pushVO) {
		// Messages differ from orderNotify only in their title.
		post(context, userSettings, noticeType, noticeId, noticeTag, appName, content, jsonStr, isForbiddenNight);
	}

	/**
	 * A shop's order message.
	 */
	public static void orderNotify(Context context, UserSettings userSettings, NoticeType noticeType, int noticeId,
			String noticeTag, String appName, String content, String jsonStr, boolean isForbiddenNight) {
		// The fixed suffix follows the app name, so order messages are told apart in the title.
		post(context, userSettings, noticeType, noticeId, noticeTag, appName + " 订单提醒", content, jsonStr,
				isForbiddenNight);
	}

	private static void post(Context context, UserSettings userSettings, NoticeType noticeType, int noticeId,
			String noticeTag, String title, String content, String jsonStr, boolean isForbiddenNight) {
		// A null noticeType is passed on as a null name.
		Intent intent = SplashActivityFactory.buildIntentFromNotice(context, noticeType == null ? null
				: noticeType.name(), noticeId, jsonStr);
		// noticeId is the request code. With FLAG_UPDATE_CURRENT, a new message with the same id
		// replaces the extras of the existing pending intent. Tapping an older notification of
		// that id then opens the newest message.
		PendingIntent contentIntent = PendingIntent.getActivity(context, noticeId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setTicker(content);
		builder.setWhen(System.currentTimeMillis());
		// Tapping removes the notification.
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		// In quiet hours no defaults are set, so the notification comes without sound or
		// vibration.
		if (!isForbiddenNight) {
			String userId = userSettings.getUserId();
			// The bits are combined. With both settings off, defaults stays 0 and the notification
			// is silent.
			int defaults = 0;
			if (userSettings.getBoolNoticeSetting(userId, NotificationSettingActivity.KEY_SOUND)) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (userSettings.getBoolNoticeSetting(userId, NotificationSettingActivity.KEY_SHOCK)) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag and the id together identify the notification; posting the same pair again
		// replaces the shown one.
		manager.notify(noticeTag, noticeId, builder.build());
	}

	/**
	 * A message arrived while the app is on screen: only a sound and a vibration, as set for
	 * in-app messages.
	 */
	public static void notifyInApp(Context context, UserSettings userSettings) {
		String userId = userSettings.getUserId();
		// With in-app messages turned off there is neither sound nor vibration.
		if (!userSettings.getBoolNoticeSetting(userId, NotificationSettingActivity.KEY_APP_IN)) {
			return;
		}
		if (userSettings.getBoolNoticeSetting(userId, NotificationSettingActivity.KEY_SOUND)) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// The ringtone is null when no usable notification sound is found.
			if (ringtone != null) {
				ringtone.play();
			}
		}
		if (userSettings.getBoolNoticeSetting(userId, NotificationSettingActivity.KEY_SHOCK)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The service lookup may give null; then there is simply no vibration.
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_MS);
			}
		}
	}
}
