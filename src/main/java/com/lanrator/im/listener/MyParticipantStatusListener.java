/*
 * Turns each room-participant callback from Smack's multi-user chat into one info log line and
 * does nothing else. It keeps no state, changes no room and returns nothing, so the order of the
 * callbacks shows only in the log. Each line starts with the class name and the callback name,
 * then the participant string exactly as Smack passed it.
 */
package com.lanrator.im.listener;

import com.chinahotline.mediastream.Log;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * Logs each change of a room's participants.
 */
public class MyParticipantStatusListener implements ParticipantStatusListener {

	@Override
	public void joined(String participant) {
		Log.i("MyParticipantStatusListener-joined: " + participant);
	}

	@Override
	public void left(String participant) {
		Log.i("MyParticipantStatusListener-left: " + participant);
	}

	@Override
	public void kicked(String participant, String actor, String reason) {
		// Actor and reason are appended as given; string concatenation writes a null one as the
		// word null.
		Log.i("MyParticipantStatusListener-kicked: " + participant + " by " + actor + ", reason: " + reason);
	}

	@Override
	public void voiceGranted(String participant) {
		Log.i("MyParticipantStatusListener-voiceGranted: " + participant);
	}

	@Override
	public void voiceRevoked(String participant) {
		Log.i("MyParticipantStatusListener-voiceRevoked: " + participant);
	}

	@Override
	public void banned(String participant, String actor, String reason) {
		Log.i("MyParticipantStatusListener-banned: " + participant + " by " + actor + ", reason: " + reason);
	}

	@Override
	public void membershipGranted(String participant) {
		Log.i("MyParticipantStatusListener-membershipGranted: " + participant);
	}

	@Override
	public void membershipRevoked(String participant) {
		Log.i("MyParticipantStatusListener-membershipRevoked: " + participant);
	}

	@Override
	public void moderatorGranted(String participant) {
		Log.i("MyParticipantStatusListener-moderatorGranted: " + participant);
	}

	@Override
	public void moderatorRevoked(String participant) {
		Log.i("MyParticipantStatusListener-moderatorRevoked: " + participant);
	}

	@Override
	public void ownershipGranted(String participant) {
		Log.i("MyParticipantStatusListener-ownershipGranted: " + participant);
	}

	@Override
	public void ownershipRevoked(String participant) {
		Log.i("MyParticipantStatusListener-ownershipRevoked: " + participant);
	}

	@Override
	public void adminGranted(String participant) {
		Log.i("MyParticipantStatusListener-adminGranted: " + participant);
	}

	@Override
	public void adminRevoked(String participant) {
		Log.i("MyParticipantStatusListener-adminRevoked: " + participant);
	}

	@Override
	public void nicknameChanged(String participant, String newNickname) {
		// The arrow separates the participant string from the nickname it is changing to.
		Log.i("MyParticipantStatusListener-nicknameChanged: " + participant + " -> " + newNickname);
	}
}
