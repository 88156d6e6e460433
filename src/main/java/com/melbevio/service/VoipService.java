/*
 * Starts the SIP manager when the service is created. Only if that succeeds does it publish the
 * preferences, listen for screen on and off, set a repeating wakeup alarm and report init_ok. On
 * failure it reports init_failed and leaves everything else unset. isReady turns true only at the
 * end of a successful start, and onDestroy undoes these steps only for the instance that finished
 * starting.
 */
package com.melbevio.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.chinahotline.api.VoipPreferences;
import com.chinahotline.core.ChinahotlineCoreException;
import com.chinahotline.mediastream.Log;
import com.melbevio.chat.KeepAliveHandler;
import com.melbevio.chat.KeepAliveReceiver;
import com.melbevio.chat.VoipManager;

/**
 * Hosts the SIP engine: makes VoipManager, keeps the registration alive and tells the screens
 * "init_ok" or "init_failed".
 */
public class VoipService extends Service {

	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 10 * 60 * 1000;

	private static VoipService instance;
	public static VoipPreferences mPref;

	private KeepAliveReceiver keepAliveReceiver;
	private PendingIntent keepAliveIntent;

	public static boolean isReady() {
		return instance != null;
	}

	public static VoipService instance() {
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network counts as unavailable.
		return info != null && info.isConnected();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VoipPreferences pref = new VoipPreferences();
		try {
			VoipManager.createAndStart(this, pref);
		} catch (ChinahotlineCoreException e) {
			Log.e("VoipService-engine failed", e);
			sendBroadcast(new Intent("init_failed"));
			return;
		}
		// Set only after the manager exists, and cleared together with it in onDestroy, so a
		// non-null mPref always comes with a created manager.
		mPref = pref;

		keepAliveReceiver = new KeepAliveReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(keepAliveReceiver, filter);

		keepAliveIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, KeepAliveHandler.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now and then once every interval, waking the
		// device; elapsed realtime keeps counting while the device sleeps.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, keepAliveIntent);

		// Set last, so isReady turns true only after the receiver and alarm exist and just before
		// init_ok goes out.
		instance = this;
		sendBroadcast(new Intent("init_ok"));
	}

	@Override
	public void onDestroy() {
		// A service whose start failed never set instance, so it skips unregistering a receiver it
		// never registered.
		if (instance == this) {
			instance = null;
			mPref = null;
			unregisterReceiver(keepAliveReceiver);
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(keepAliveIntent);
			VoipManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
