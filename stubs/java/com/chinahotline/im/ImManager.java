/*
 * Stand-in for the com.chinahotline SDK's IM client (the SDK is served by no registry). It does the
 * real work through Smack 3.2.1 against an XMPP server, and stores what arrives through ImDBManager.
 */
package com.chinahotline.im;

import android.content.Context;

import com.chinahotline.bean.ChatInfo;
import com.chinahotline.bean.MessageInfo;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.global.ChlPreference;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ImManager {

    private static final int XMPP_PORT = 5222;

    /** The logged-in account: also the resource and the nickname in rooms. */
    public static String im_account;

    private static ImManager instance;
    private static Context appContext;

    private final ImDBManager dbManager;
    private XMPPConnection connection;

    private ImManager(Context context) {
        dbManager = ImDBManager.instance(context);
    }

    public static synchronized ImManager instance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new ImManager(appContext);
        }
        return instance;
    }

    /** user@server, with the server from ChlPreference. */
    public static String getUserJidByUser(String user) {
        return user + "@" + ChlPreference.instance(appContext).getServerIp();
    }

    public static String getUserByUserJid(String userJid) {
        return StringUtils.parseName(userJid);
    }

    public static String getRoomByRoomJid(String roomJid) {
        return StringUtils.parseName(roomJid);
    }

    /**
     * Connects to server:5222, adds the listeners and logs in with the account as the resource, so
     * that peers see the account after the slash.
     */
    public synchronized void login(String server, String account, String password,
            PacketListener packetListener, InvitationListener invitationListener) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(server, XMPP_PORT, server);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection conn = new XMPPConnection(config);
        conn.connect();
        conn.addPacketListener(packetListener, new PacketTypeFilter(Message.class));
        MultiUserChat.addInvitationListener(conn, invitationListener);
        try {
            conn.login(account, password, account);
        } catch (XMPPException e) {
            conn.disconnect();
            throw e;
        }
        im_account = account;
        connection = conn;
    }

    public synchronized boolean isImLogined() {
        return connection != null;
    }

    public synchronized boolean isXmppOnline() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /** Removes both listeners and ends the session. */
    public synchronized void unRegistration(PacketListener packetListener, InvitationListener invitationListener) {
        if (connection == null) {
            return;
        }
        connection.removePacketListener(packetListener);
        MultiUserChat.removeInvitationListener(connection, invitationListener);
        connection.disconnect();
        connection = null;
    }

    /** Stores a received private message and adds 1 to the sender's unread count. */
    public void saveChatMsg(MessageInfo msgInfo, String from) {
        dbManager.saveSingleChatInfo(toChatInfo(msgInfo, from, false));
        dbManager.addMemberUnread(from);
    }

    /** Stores a received group message and adds 1 to the group's unread count. */
    public void saveGroupMsg(MessageInfo msgInfo, String roomJid, String from) {
        dbManager.saveMultiChatInfo(roomJid, from, toChatInfo(msgInfo, from, false));
        dbManager.addGroupUnread(roomJid);
    }

    /**
     * Sends msgInfo as the JSON body of a chat message to the user, with msgId as the packet id,
     * and stores it as sent. Returns false, sending nothing, while offline.
     */
    public boolean sendChatMsg(String user, MessageInfo msgInfo) {
        XMPPConnection conn;
        synchronized (this) {
            conn = connection;
        }
        if (conn == null || !conn.isAuthenticated()) {
            return false;
        }
        Message message = new Message(getUserJidByUser(user), Message.Type.chat);
        message.setPacketID(msgInfo.getMsgId());
        message.setBody(new Gson().toJson(msgInfo));
        conn.sendPacket(message);
        dbManager.saveSingleChatInfo(toChatInfo(msgInfo, user, true));
        return true;
    }

    public void updateInviteGroupInfo(String roomJid, String info) {
        dbManager.updateGroupInfo(roomJid, info);
    }

    /** Leaves the room and drops the group with its members. */
    public void quitChatRoom(String roomJid) {
        XMPPConnection conn;
        synchronized (this) {
            conn = connection;
        }
        if (conn != null) {
            Presence leave = new Presence(Presence.Type.unavailable);
            leave.setTo(roomJid + "/" + im_account);
            conn.sendPacket(leave);
        }
        dbManager.deleteGroup(roomJid);
    }

    private static ChatInfo toChatInfo(MessageInfo msgInfo, String imNumber, boolean send) {
        ChatInfo chat = new ChatInfo();
        chat.setMsgId(msgInfo.getMsgId());
        chat.setImNumber(imNumber);
        chat.setSend(send);
        chat.setMsgContent(msgInfo.getMsgContent());
        chat.setMsgFileType(msgInfo.getMsgFileType());
        chat.setMsgFileUrl(msgInfo.getMsgFileUrl());
        return chat;
    }
}
