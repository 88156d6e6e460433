/*
 * Posts and clears status-bar chat notifications through a lazily created singleton that holds the
 * Context given on first use and the system NotificationManager. sendNofication builds one
 * notification per call and posts it with its tag as the id, so a new message with the same tag
 * replaces the one before it. cancelNotify removes every notification the app has posted.
 */
package com.melbevio.chat;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melbevio.R;

/**
 * @Description: 消息通知管理
 *
 */
public class NotifyManager {
	private static final String TAG = "NotifyManager:";
	/**
	 * 一对一聊天 单聊
	 */
	public static final int MSG_PRIVATE_CHAT = 0x01;
	/**
	 * 群聊
	 */
	public static final int MSG_GROUP_CHAT = 0x02;

	private static NotifyManager notifyManager;
	private NotificationManager mNotifyManager;
	private Context mContext;

	private NotifyManager(Context context) {
		this.mContext = context;
		this.mNotifyManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotifyManager getInstance(Context context) {
		// Later calls return the first instance and ignore their context argument.
		if (notifyManager == null) {
			notifyManager = new NotifyManager(context);
		}
		return notifyManager;
	}
	@SuppressLint("NewApi")
	/**
	 * 发送通知栏消息
	 * @param notifyTag
	 * @param ticker
	 * @param title
	 * @param content
	 * @param params
	 */
	public void sendNofication(int notifyTag, String ticker, String title,
			String content, Object params) {
		
		Log.i(TAG, "sendNofication-notifyId: " + notifyTag);
		int iconID = R.drawable.ic_private_chat;
		int cancelType = Notification.FLAG_AUTO_CANCEL;
		// 点开消息后跳转
		Intent i1 = new Intent();
		Notification.Builder notifyBuilder = new Notification.Builder(mContext);
		// Only MSG_PRIVATE_CHAT gets a target activity; for MSG_GROUP_CHAT or any other tag the
		// intent has no class set.
		if (notifyTag == MSG_PRIVATE_CHAT) {
			// 跳到聊天页面
			i1.setClass(mContext, ChatActivity.class);
		}
		PendingIntent pend = PendingIntent.getActivity(mContext, 0, i1, 0);

		notifyBuilder.setSmallIcon(iconID);// 小图标
		notifyBuilder.setTicker(ticker);
		notifyBuilder.setContentTitle(title);// 标题
		notifyBuilder.setContentText(content);// 内容
		notifyBuilder.setContentIntent(pend);// 动作跳转

		notifyBuilder.setDefaults(Notification.DEFAULT_SOUND);// 声音
		Notification notify = notifyBuilder.build();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notify.flags |= cancelType;
		mNotifyManager.notify(notifyTag, notify);
	}
	/**
	 *  取消所有通知
	 */
	public void cancelNotify() {
		if (mNotifyManager != null) {
			mNotifyManager.cancelAll();
		}
	}
}
