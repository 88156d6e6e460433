/*
 * Keeps one process-wide manager around a SIP core. VoipService creates it with createAndStart and
 * clears it with destroy, and the rest of the app reaches it or its core through the static
 * getters. The core's registration callback passes each state to a snapshot of the static listener
 * list, and only to listeners that implement the registration-state interface. The listener list
 * is kept apart from the instance, so listeners added before creation or kept after destroy stay
 * registered.
 */
package com.melbevio.chat;

import android.content.Context;
import android.content.Intent;

import com.chinahotline.api.VoipPreferences;
import com.chinahotline.core.ChinahotlineCore;
import com.chinahotline.core.ChinahotlineCoreException;
import com.chinahotline.mediastream.Log;
import com.melbevio.listener.VoipSimpleListener;
import com.melbevio.service.VoipService;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the SIP engine while VoipService lives: logs the account in and out, places calls and
 * hands the engine's registration states to the added listeners.
 */
public class VoipManager {

	private static VoipManager instance;
	private static final List<VoipSimpleListener> listeners = new ArrayList<VoipSimpleListener>();

	private final Context context;
	private final VoipPreferences mPref;
	private final ChinahotlineCore mLc;

	private VoipManager(Context context, VoipPreferences pref) throws ChinahotlineCoreException {
		this.context = context;
		this.mPref = pref;
		mLc = new ChinahotlineCore(new ChinahotlineCore.RegistrationListener() {
			@Override
			public void registrationStateChanged(ChinahotlineCore.RegistrationState state) {
				Log.i("VoipManager-registrationState: " + state);
				// Walking a copy lets a listener add or remove listeners during the callback
				// without changing the list being iterated.
				for (VoipSimpleListener listener : getListeners()) {
					if (listener instanceof VoipSimpleListener.VoipOnRegistrationStateChangedListener) {
						((VoipSimpleListener.VoipOnRegistrationStateChangedListener) listener).onRegistrationStateChanged(state);
					}
				}
			}
		});
	}

	public static synchronized VoipManager createAndStart(Context context, VoipPreferences pref) throws ChinahotlineCoreException {
		instance = new VoipManager(context, pref);
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public static synchronized VoipManager getInstance() {
		return instance;
	}

	public static synchronized ChinahotlineCore getLc() {
		// Assumes a live manager: with no instance this dereferences null, so callers that may run
		// after destroy use getLcIfManagerNotDestroyedOrNull.
		return instance.mLc;
	}

	public static synchronized ChinahotlineCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	public static void addListener(VoipSimpleListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice keeps one entry, so it receives each state once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(VoipSimpleListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private static List<VoipSimpleListener> getListeners() {
		synchronized (listeners) {
			return new ArrayList<VoipSimpleListener>(listeners);
		}
	}

	public void login(String account, String password, String serverIp, int port) {
		mPref.addAccount(serverIp);
		mLc.register(account, password, serverIp, port);
	}

	/**
	 * Unregisters, removes the account and stops VoipService.
	 */
	public void logout() {
		mLc.unregister();
		// The default account is deleted only when one exists, so a second logout does not ask to
		// delete from an empty list.
		if (mPref.getAccountCount() > 0) {
			mPref.deleteAccount(mPref.getDefaultAccountIndex());
		}
		// Stopping the service ends in VoipService.onDestroy calling destroy, so this manager is
		// dropped after logout.
		context.stopService(new Intent(context, VoipService.class));
	}

	public void changeStatusToOnline() {
		mLc.setOnline(true);
	}

	/**
	 * Calls sip:to@server; video is on when video is enabled and set to be initiated.
	 */
	public void newOutgoingCall(String to, String displayName) {
		String server = mPref.getAccountDomain(mPref.getDefaultAccountIndex());
		// Both settings must be on for video; for example, video enabled but not set to initiate
		// gives an audio call.
		boolean video = mPref.isVideoEnabled() && mPref.shouldInitiateVideoCall();
		Log.i("VoipManager-newOutgoingCall: " + displayName + " video=" + video);
		// With to set to 8001, the uri is sip:8001@ followed by the default account's domain.
		mLc.invite("sip:" + to + "@" + server, video);
	}
}
