/*
 * On each broadcast, refreshes registers on VoipManager's core if
 * getLcIfManagerNotDestroyedOrNull() reports it present, then holds the receiving thread for two
 * seconds.
 */
package com.melbevio.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinahotline.mediastream.Log;

public class KeepAliveHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Keep alive handler invoked");
		if (VoipManager.getLcIfManagerNotDestroyedOrNull() != null) {
			VoipManager.getLc().refreshRegisters();

			try {
				// An interruption is only logged; onReceive then returns.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("Cannot sleep for 2s", e);
			}
		}
	}
}
