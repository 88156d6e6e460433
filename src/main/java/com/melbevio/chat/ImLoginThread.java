package com.melbevio.chat;

import android.content.Context;

import com.chinahotline.global.ChlPreference;
import com.chinahotline.im.ImManager;
import com.chinahotline.mediastream.Log;
import com.melbevio.JKKFActivity;

import org.jivesoftware.smack.XMPPException;

/**
 * Logs the account into the IM server off the main thread, with the password ChlPreference holds,
 * and registers JKKFActivity's message and invitation listeners.
 */
public class ImLoginThread extends Thread {

	private final Context context;
	private final String imServer;
	private final String account;

	public ImLoginThread(Context context, String imServer, String account) {
		// The application context is kept so the thread holds no reference to the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.imServer = imServer;
		this.account = account;
	}

	@Override
	public void run() {
		// The message and invitation listeners come from JKKFActivity, so with no activity there
		// is no login at all.
		JKKFActivity activity = JKKFActivity.instance;
		if (activity == null) {
			return;
		}
		String password = ChlPreference.instance(context).getPassword();
		try {
			ImManager.instance(context).login(imServer, account, password,
					activity.messageListener, activity.invitationListener);
			Log.i("ImLoginThread-login ok: " + account);
		} catch (XMPPException e) {
			Log.e("ImLoginThread-login failed: " + account, e);
		}
	}
}
