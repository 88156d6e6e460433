/*
 * Handles multi-user chat invitations: on each one it builds a MultiUserChat for the room on the
 * given connection and registers the participant status listener held by JKKFActivity.instance. It
 * then joins as ImManager.im_account with the supplied password and no history. Once the join
 * succeeds, a room with no local record is saved as a GroupBean named from the reason text, and
 * the rest of that text goes to ImManager. A failed join is only logged, so nothing is stored for
 * that room.
 */
package com.lanrator.im.listener;

import android.content.Context;

import com.chinahotline.bean.GroupBean;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.im.ImManager;
import com.chinahotline.mediastream.Log;
import com.melbevio.JKKFActivity;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MyInvitationListener implements InvitationListener {
	private Context ctx;
	private ImDBManager dbManager;	
	private ImManager imManager;	
	public MyInvitationListener(Context context) {
		ctx = context;
		dbManager = ImDBManager.instance(ctx);		
		imManager = ImManager.instance(ctx);
	}

	@Override
	public void invitationReceived(Connection conn, String room,String sbuserJID, String reason, String password, Message message) {		
		Log.i("invitation-Received-reason: " + reason);
		// reason 格式：群名/附加信息
		String[] attrs = reason.split("/");
		// The reason is split on "/", so "Team/welcome" gives the group name "Team" and attrs[1]
		// "welcome"; a reason with no slash gives a single element.
		String group_name = attrs[0];
		ImManager.getUserByUserJid(sbuserJID);
		Log.i("\u88ab\u9080\u8bf7\u804a\u5929\u5ba4ID: " + room);
		Log.i("\u9080\u8bf7\u8005: " + sbuserJID);
		Log.i("\u88ab\u9080\u8bf7\u804a\u5929\u5ba4\u540d\u5b57\uff1a " + group_name);
		MultiUserChat muc;
		try {
			muc = new MultiUserChat(conn, room);
			Log.i("MyInvitationListener-muc: " + muc.getRoom());
			if (muc != null) {
				Log.i("MyInvitationListener-isJoined: " + muc.isJoined());
			}
			// The listener is added and the join attempted only when this room object is not
			// already joined; join waits up to the Smack packet reply timeout and throws
			// XMPPException on failure, which skips the save below.
			if (muc != null && !muc.isJoined()) {
				muc.addParticipantStatusListener(JKKFActivity.instance.participant);
				// 加入时不拉取历史消息
				DiscussionHistory history = new DiscussionHistory();
				// Zero stanzas asks the server to send no earlier room messages when joining.
				history.setMaxStanzas(0);
				muc.join(ImManager.im_account, password,
						history,SmackConfiguration.getPacketReplyTimeout());

				// 接受聊天室邀请，自动加入群组
				if (!dbManager.isGroupExsit(room)) {
					Log.i("save group");
					GroupBean group = new GroupBean();
					group.setRoomJid(room);
					group.setCreator("");
					group.setRoomName(group_name);
					// The room number is derived from the room JID by ImManager, while the display
					// name comes from the invitation text.
					group.setRoomNum(ImManager.getRoomByRoomJid(room));
					group.setUnread("0");
					dbManager.saveGroupInfo(group);									
					// attrs[1] is passed only when the reason held a slash; otherwise an empty
					// string is sent.
					imManager.updateInviteGroupInfo(room, attrs.length > 1 ? attrs[1] : "");					
				}
			}
		} catch (XMPPException e) {
			Log.i("MyInvitationListener - error:" + e.getMessage());
		}
	}

}
