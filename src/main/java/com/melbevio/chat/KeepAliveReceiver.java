/*
 * Maps screen-on and screen-off broadcasts to enabling or disabling keep-alive on VoipManager's
 * core, but only while VoipService.isReady() is true; otherwise it just logs.
 */
package com.melbevio.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinahotline.mediastream.Log;
import com.melbevio.service.VoipService;

public class KeepAliveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (VoipService.isReady()) {
			// Actions are compared case-insensitively; any other action is ignored.
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
				VoipManager.getLc().enableKeepAlive(true);
			} else if (intent.getAction().equalsIgnoreCase(
					Intent.ACTION_SCREEN_OFF)) {
				VoipManager.getLc().enableKeepAlive(false);
			}
		} else {
			Log.i("Keep alive broadcast received while chinahotline service not ready");
		}
	}
}
