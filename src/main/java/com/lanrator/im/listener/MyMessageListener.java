/*
 * Handles incoming XMPP stanzas for one-to-one and group chat. A message is routed by type, parsed
 * by parseBody and checked against the database by packet ID; its msgFileType then picks the
 * branch. Sound, image, video and file messages are downloaded first by MsgReceiveTask and stored
 * only from its callback. Group messages may also carry member and room control commands. Ordinary
 * messages are stored through ImManager, an "update_chat_list" broadcast refreshes the chat list,
 * and a notification is raised when no ChatActivity instance exists.
 */
package com.lanrator.im.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chinahotline.bean.MemberBean;
import com.chinahotline.bean.MessageInfo;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.global.ChlPreference;
import com.chinahotline.im.ImManager;
import com.chinahotline.im.MsgReceiveTask;
import com.chinahotline.im.MsgUtils;
import com.chinahotline.mediastream.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melbevio.R;
import com.melbevio.chat.ChatActivity;
import com.melbevio.chat.NotifyManager;
import com.melbevio.service.VoipService;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives incoming stanzas. Only chat and groupchat messages with a non-empty body are processed,
 * and the body is parsed as JSON into MessageInfo, or kept as text where it is not such JSON.
 */
public class MyMessageListener implements PacketListener {
	private NotifyManager nm;
	private Context ctx;
	private ImManager imManager;
	private ImDBManager dbManager;
	private ChlPreference pref;

	/**
	 * All four helpers are singletons fetched once here from the given context and shared by every
	 * message this listener handles.
	 */
	public MyMessageListener(Context context) {
		ctx = context;
		nm = NotifyManager.getInstance(ctx);
		imManager = ImManager.instance(ctx);
		dbManager = ImDBManager.instance(ctx);
		pref = ChlPreference.instance(ctx);
	}

	@Override
	public void processPacket(Packet packet) {
		// Every packet is logged in full before any filtering, including presence packets, which
		// are otherwise ignored.
		Log.i("MyMessageListener:", packet.toXML());
		if (packet instanceof Message) {
			Message message = (Message) packet;
			if (TextUtils.isEmpty(message.getBody())) {
				Log.i("MyMessageListener:", "message body is empty!!!!");
				return;
			}
			if (Message.Type.chat.equals(message.getType())) {
				// 接收单人聊天消息
				Log.i("MyMessageListener:", "message type=" + message.getType());
				chat(message);
			} else if (Message.Type.groupchat.equals(message.getType())) {
				groupChat(message);
			}

		} else if (packet instanceof Presence) {
		}
	}

	/*
	 * 群聊消息保存与接收
	 */
	protected void saveGroupMessage(MessageInfo msgInfo, String roomJid,
			String im_Number) {
		// A second duplicate check by message ID, because this method is also reached from the
		// download callback after groupChat has already checked once.
		if (dbManager.isMultiChatInfoExist(msgInfo.getMsgId())) {
			return;
		}

		imManager.saveGroupMsg(msgInfo, roomJid, im_Number);
		// 更新chatfragment中的listview
		Intent intent = new Intent("update_chat_list");
		// The refresh broadcast goes out through the VoipService instance rather than the
		// listener's own context.
		VoipService.instance().sendBroadcast(intent);
		// 如果是在前台，不发送
		if (ChatActivity.instance() == null) {
			String action = msgInfo.getMsgContent();
			String title = im_Number;
			String content = msgInfo.getMsgContent();
			nm.sendNofication(NotifyManager.MSG_GROUP_CHAT, action, title, content, null);
		}
	}

	/*
	 * 个人聊天消息保存与接收
	 */
	protected void saveChatMessage(MessageInfo msgInfo, String im_from) {
		if (dbManager.isSingleChatInfoExist(msgInfo.getMsgId())) {
			Log.i("MyMessageListener-saveChatMessage>>>", "chatInfo is exist");
			return;
		}
		// 保存chatInfo
		imManager.saveChatMsg(msgInfo, im_from);
		// 更新chatfragment中的listview
		Intent intent = new Intent("update_chat_list");
		VoipService.instance().sendBroadcast(intent);

		Log.i("MyMessageListener::isXmppOnline: " + imManager.isXmppOnline());
		// 如果是在前台，不发送
		if (ChatActivity.instance() == null && imManager.isXmppOnline()) {
			String action = msgInfo.getMsgContent();
			String title = im_from;
			String content = msgInfo.getMsgContent();
			nm.sendNofication(NotifyManager.MSG_PRIVATE_CHAT, action, title, content, null);
		}
	}

	private void chat(Message msg) {

		Log.i("MessageInfo::chat:MessageListener:before:: " + msg.getBody());
		Gson gson = new Gson();
		MessageInfo msgInfo = parseBody(gson, msg.getBody());
		Log.i("MessageInfo::chat:MessageListener:: " + msgInfo.getMsgContent());
		String msgId = msg.getPacketID();
		Log.i("MessageInfo::chat:MessageListener::" + "msgId=" + msgId);
		// Any exception from the lookup is printed and processing continues as though the message
		// were new.
		try {
			if (msgId != null && dbManager.isSingleChatInfoExist(msgId)) {
				Log.i("MyMessageListener:::message is duplicate!");

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("MessageInfo::chat:MessageListener::004");
		// The packet ID replaces any ID parsed from the body, so both storage paths deduplicate on
		// the stanza's own ID.
		msgInfo.setMsgId(msgId);
		String msgType = msgInfo.getMsgFileType();
		// The sender is taken from the resource part of the from address. For "a@host/bob" that
		// gives "bob"; an address without a resource gives its user part, "a".
		String[] fromParts = msg.getFrom().split("/");
		String im_from = fromParts.length > 1 ? fromParts[1] : ImManager.getUserByUserJid(msg.getFrom());
		Log.i("MyMessageListener-\u5355\u804a\u6d88\u606f\u6765\u81ea\uff1a " + msg.getFrom() + "--"
				+ im_from);
		Log.i("MyMessageListener-\u6d88\u606f\u5185\u5bb9\uff1a\u3000" + msg.getBody());
		Log.i("MyMessageListener-msgType\uff1a\u3000" + msgType);

		// The four media types go to download, InviteUser is dropped without saving, and every
		// other type, including plain text, is saved directly.
		if (msgType.equals("sound") || msgType.equals("image")
				|| msgType.equals("video") || msgType.equals("file")) {
			receiveMediaFile(msgInfo, null, im_from,
					"private_chat");
		} else if (msgType.equals("InviteUser")) {
			// 邀请消息不保存
		}

		else {
			Log.i("MyMessageListener-to::saveChatMessage:::msgType==" + msgType);
			saveChatMessage(msgInfo, im_from);
		}
	}

	private void groupChat(Message msg) {
		Log.i("MyMessageListener-\u7fa4\u804a\u6d88\u606f: " + msg.getFrom());
		Log.i("MyMessageListener-\u7fa4\u804a\u6d88\u606f\u5185\u5bb9\uff1a\u3000" + msg.getBody());
		String[] infos = msg.getFrom().split("/");
		// 被邀请加入群时，生成的from信息不包含后面的发送人信息，所以需要加上非空判断
		if (infos.length < 2) {
			Log.e("MyMessageListener: invite member msg");
			return;
		} else if (infos[1].equals(ImManager.im_account)) {
			// 过滤掉自己发的消息
			Log.e("MyMessageListener: msg from self");
			return;
		}
		Gson gson = new Gson();
		MessageInfo msgInfo = parseBody(gson, msg.getBody());
		String msgId = msg.getPacketID();
		Log.i("MyMessageListener-msgId: " + msgId);
		// Unlike chat, this duplicate lookup is not wrapped in a try, so an exception here
		// propagates out of processPacket.
		if (msgId != null && dbManager.isMultiChatInfoExist(msgId)) {
			Log.e("MyMessageListener: msg duplicate");
			return;
		}
		msgInfo.setMsgId(msgId);
		String msgType = msgInfo.getMsgFileType();
		String roomJid = infos[0];
		String im_from = infos[1];
		Log.i("MyMessageListener-\u6765\u81ea\uff1a " + im_from);
		Log.i("MyMessageListener- ", "msgType: " + msgType);
		if (msgType.equals("sound") || msgType.equals("image")
				|| msgType.equals("video") || msgType.equals("file")) {
			receiveMediaFile(msgInfo, roomJid, im_from,
					"im_group_chat");
		} else if (msgType.equals("InviteUser")) {
			// The content is split on "|" and its first piece read as a JSON object; a missing key
			// throws JSONException before the insert, so neither the member row nor the broadcast
			// is produced.
			String[] content = msgInfo.getMsgContent().split("\\|");
			try {
				Log.i("MyMessageListener-invite-Info[0]: " + content[0]);
				JSONObject obj = new JSONObject(content[0]);
				String imNumber = obj.getString("imNumber");
				// Invitations naming this account's own imNumber skip the member insert, but the
				// "inviteMessage" broadcast below is still sent.
				if (!imNumber.equals(pref.getAccount())) {
					MemberBean memberbean = new MemberBean();
					memberbean.setExtension(obj.getString("extension"));
					memberbean.setImNumber(imNumber);
					memberbean.setIsCreator(obj.getString("isCreator"));
					memberbean.setRealName(obj.getString("name"));
					memberbean.setUserJid(obj.getString("userJid"));
					// 保存至member表
					ImDBManager.instance(ctx).insertGroupMember(roomJid,
							memberbean);
				}
				Intent intent = new Intent("inviteMessage");
				intent.putExtra("imNumber", imNumber);
				intent.putExtra("roomJid", roomJid);
				ctx.sendBroadcast(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (msgType.equals("KickUser")) {
			// A kick only broadcasts the removed imNumber and room; no member row is changed here.
			String[] content = msgInfo.getMsgContent().split("\\|");
			String imNumber = content[0];
			Intent intent = new Intent("kickMessage");
			intent.putExtra("imNumber", imNumber);
			intent.putExtra("roomJid", roomJid);
			ctx.sendBroadcast(intent);

		} else if (msgType.equals("ExitGroup")) {
			// 删除退群成员
			String[] content = msgInfo.getMsgContent().split("\\|");
			String imNumber = content[0];
			// The leaving member is looked up by room and imNumber, and that bean is passed on for
			// deletion.
			MemberBean memberBean = dbManager.getGroupMemberByImNum(roomJid, imNumber);
			dbManager.deleteGroupMember(roomJid, memberBean);

		} else if (msgType.equals("DissolutionGroup")) {
			// A dissolved group makes this client leave the room through ImManager.
			imManager.quitChatRoom(roomJid);
		} else {
			saveGroupMessage(msgInfo, roomJid, im_from);
		}
	}

	/**
	 * Parses a body as MessageInfo JSON; a body that is not such JSON is kept as a text message.
	 */
	private static MessageInfo parseBody(Gson gson, String body) {
		try {
			return gson.fromJson(body, MessageInfo.class);
		} catch (JsonSyntaxException e) {
			// Only JsonSyntaxException falls back here, so a body such as hello becomes a
			// MessageInfo with content "hello" and file type "text".
			MessageInfo msgInfo = new MessageInfo();
			msgInfo.setMsgContent(body);
			msgInfo.setMsgFileType("text");
			return msgInfo;
		}
	}

	/**
	 * 接收媒体消息（语音、图片、视频、文件），chatType 区分单聊和群聊
	 */
	private void receiveMediaFile(final MessageInfo msgInfo, final String roomJid,
			final String from, final String chatType) {
		String fileUrl = msgInfo.getMsgFileUrl();
		// A media message without a file URL is dropped entirely and never saved.
		if (TextUtils.isEmpty(fileUrl)) {
			return;
		}
		String fileType = msgInfo.getMsgFileType();
		// roomJid is null for private chat, so the local folder is chosen from chatType and sender
		// together.
		String childDir = MsgUtils.getChatDir(chatType, roomJid, from);
		String localDir = MsgUtils.getLocalFileDir(fileType, childDir);
		String im_server = ctx.getString(R.string.im_server_host);
		MsgReceiveTask msgReceiveTask = new MsgReceiveTask(fileUrl, localDir,
				fileType, im_server, new MsgReceiveTask.OnMsgReceiveListener() {
					@Override
					public void onMsgReceiveStatus(String filePath, int status) {
						Log.i("onMsgReceiveStatus-filePath:  " + filePath);
						Log.i("onMsgReceiveStatus-status:  " + status);
						Log.i("onMsgReceiveStatus-from:  " + from);
						// The URL is replaced by the local path before saving, so stored media
						// messages point at the downloaded file.
						msgInfo.setMsgFileUrl(filePath);
						// Only status 0 saves the message; failed downloads are never stored.
						if (status == 0) {
							// "private_chat" saves to the single chat store; any other chatType,
							// here "im_group_chat", saves to the group store.
							if ("private_chat".equals(chatType)) {
								saveChatMessage(msgInfo, from);
							} else {
								saveGroupMessage(msgInfo, roomJid, from);
							}
						}
					}
				});
		msgReceiveTask.execute();
	}

}
