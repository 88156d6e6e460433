/*
 * Checks how the app handles incoming IM messages, both end to end and directly. The first four
 * tests launch the app against the local web API and XMPP server, log in a staff session for 8001
 * and send real packets, then wait on the app's database, staff list and notifications. The last
 * test builds a message listener itself and feeds it packets through processPacket, so each
 * group-message rule is checked without the network. Every test begins with AppHarness.setUp
 * resetting the app's statics and the server-side logins.
 */
package com.lanrator.im.listener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.chinahotline.bean.MessageInfo;
import com.chinahotline.bean.GroupBean;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.global.ChlPreference;
import com.chinahotline.im.ImManager;
import com.melbevio.AppHarness;
import com.melbevio.JKKFActivity;
import com.melbevio.service.VoipService;
import com.google.gson.Gson;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyMessageListenerTest {

    /**
     * The app's own address, 9001 with resource 9001; the own-message case below uses the same
     * number as its room nickname.
     */
    private static final String APP = "9001@cs.support.example/9001";

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    private static ImDBManager db() {
        return ImDBManager.instance(AppHarness.app());
    }

    private static Notification notification(int id) {
        return shadowOf((NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void chatMessageIsStoredOnceCountedOnTheRowAndNotified() throws Exception {
        JKKFActivity a = AppHarness.launchWithIm().get();
        XMPPConnection staff = AppHarness.staff("8001");
        String body = "{\"msgContent\":\"你好\",\"msgFileType\":\"text\"}";
        // c1 goes out twice and c2 once, so two stored rows are expected: a repeated packet id is
        // stored once.
        staff.sendPacket(AppHarness.message(APP, Message.Type.chat, "c1", body));
        staff.sendPacket(AppHarness.message(APP, Message.Type.chat, "c1", body));
        staff.sendPacket(AppHarness.message(APP, Message.Type.chat, "c2", body));
        assertTrue(AppHarness.idleUntil(() -> db().getSingleChatInfoList("8001").size() == 2));
        // The return value is ignored; waiting up to 2000 ms lets the count settle, and the
        // assertion below reports the actual row if it did not.
        AppHarness.idleUntil(() -> AppHarness.rows(a).get(1).endsWith("|2"), 2000);
        // Row 1 must show the staff name, the state and an unread count of 2, one for each
        // distinct message.
        assertEquals("星海宾馆客服小王|在线|2", AppHarness.rows(a).get(1));
        // Chat notifications use id 1, with the sender's number as title and the message text as
        // content.
        Notification n = notification(1);
        assertEquals("8001", shadowOf(n).getContentTitle().toString());
        assertEquals("你好", shadowOf(n).getContentText().toString());
        staff.disconnect();
    }

    @Test
    public void imageMessageIsDownloadedAndStoredWithItsLocalPath() throws Exception {
        AppHarness.launchWithIm();
        XMPPConnection staff = AppHarness.staff("8001");
        staff.sendPacket(AppHarness.message(APP, Message.Type.chat, "i1", "{\"msgContent\":\"photo.png\",\"msgFileType\":\"image\","
                + "\"msgFileUrl\":\"http://files.upload-host.example/im_uploadFiles/photo.png\"}"));
        assertTrue(AppHarness.idleUntil(() -> db().getSingleChatInfoList("8001").size() == 1));
        File local = new File(db().getSingleChatInfoList("8001").get(0).getMsgFileUrl());
        // The stored file url must be a local file whose bytes equal the file the web API serves
        // from files next to its data directory.
        assertArrayEquals(Files.readAllBytes(new File(new File(System.getProperty("webapi.data")).getParentFile(), "files/photo.png").toPath()),
                Files.readAllBytes(local.toPath()));
        staff.disconnect();
    }

    /** 8001 makes a room and invites the app; returns the room, once the app has joined it. */
    static MultiUserChat invitedRoom(XMPPConnection staff, String reason) throws Exception {
        // nanoTime makes each room name new, so rooms from one test or from earlier tests never
        // collide.
        String room = "r" + System.nanoTime() + "@conference.cs.support.example";
        MultiUserChat muc = new MultiUserChat(staff, room);
        muc.join("8001");
        // Submitting an empty form makes the new room usable at once with its default settings,
        // before anyone is invited.
        muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        muc.invite(APP, reason);
        assertTrue(AppHarness.idleUntil(() -> db().isGroupExsit(room) && muc.getOccupantsCount() == 2));
        return muc;
    }

    @Test
    public void invitationJoinsTheRoomAndStoresTheGroup() throws Exception {
        AppHarness.launchWithIm();
        XMPPConnection staff = AppHarness.staff("8001");
        MultiUserChat muc = invitedRoom(staff, "售后群/周末值班");
        GroupBean group = db().getGroupInfo(muc.getRoom());
        // The reason is split at the slash: the part before it is the room name and the part after
        // it is the stored info.
        assertEquals("售后群", group.getRoomName());
        assertEquals("周末值班", group.getInfo());
        assertEquals(ImManager.getRoomByRoomJid(muc.getRoom()), group.getRoomNum());
        group = db().getGroupInfo(invitedRoom(staff, "值班群").getRoom());
        assertEquals("值班群", group.getRoomName());
        // A reason without a slash becomes the whole name, with empty info.
        assertEquals("", group.getInfo());
        staff.disconnect();
    }

    @Test
    public void groupTextMessageIsStoredAndNotified() throws Exception {
        AppHarness.launchWithIm();
        XMPPConnection staff = AppHarness.staff("8001");
        MultiUserChat muc = invitedRoom(staff, "售后群/周末值班");
        muc.sendMessage(AppHarness.message(muc.getRoom(), Message.Type.groupchat, "g1", "{\"msgContent\":\"大家好\",\"msgFileType\":\"text\"}"));
        assertTrue(AppHarness.idleUntil(() -> db().isMultiChatInfoExist("g1")));
        // Group notifications use id 2, apart from the id 1 of chat notifications.
        AppHarness.idleUntil(() -> notification(2) != null, 2000);
        assertEquals("大家好", shadowOf(notification(2)).getContentText().toString());
        staff.disconnect();
    }

    private static void receive(MyMessageListener l, Message.Type type, String from, String id, String fileType,
            String content, String url) {
        MessageInfo info = new MessageInfo();
        info.setMsgContent(content);
        info.setMsgFileType(fileType);
        info.setMsgFileUrl(url);
        // The body is the MessageInfo as JSON, the form real packets carry; the sender is set on
        // the packet, and processPacket runs on this thread.
        Message m = AppHarness.message(null, type, id, new Gson().toJson(info));
        m.setFrom(from);
        l.processPacket(m);
    }

    private static String lastBroadcast(String action) {
        String found = null;
        for (Intent i : shadowOf(AppHarness.app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                // Keeps the imNumber of the last matching broadcast, or null if none was sent.
                found = i.getStringExtra("imNumber");
            }
        }
        return found;
    }

    @Test
    public void groupMessagesFollowTheirRules() {
        Context ctx = AppHarness.app();
        Robolectric.buildService(VoipService.class).create();
        // The account is set both in the preferences and in ImManager's static field, so the
        // listener sees 9001 as itself.
        ChlPreference.instance(ctx).setAccount("9001");
        ImManager.im_account = "9001";
        MyMessageListener l = new MyMessageListener(ctx);
        String room = "team@conference.cs.support.example";
        GroupBean group = new GroupBean();
        group.setRoomJid(room);
        // Storing the group first makes the room known to the database before any of its messages
        // arrive.
        db().saveGroupInfo(group);
        Message.Type gc = Message.Type.groupchat;
        String from = room + "/8001";

        // Only the part before the bar is member data; member 8002 must be stored with its name,
        // and an inviteMessage broadcast must carry 8002.
        receive(l, gc, from, "m1", "InviteUser", "{\"imNumber\":\"8002\",\"extension\":\"602\",\"isCreator\":\"0\","
                + "\"name\":\"小李\",\"userJid\":\"8002@cs.support.example\"}|x", null);
        assertEquals("小李", db().getGroupMemberByImNum(room, "8002").getRealName());
        assertEquals("8002", lastBroadcast("inviteMessage"));
        receive(l, gc, from, "m2", "KickUser", "8003|x", null);
        assertEquals("8003", lastBroadcast("kickMessage"));
        receive(l, gc, from, "m3", "ExitGroup", "8002|x", null);
        assertNull(db().getGroupMemberByImNum(room, "8002"));

        receive(l, gc, room + "/9001", "m4", "text", "self", null);
        receive(l, Message.Type.normal, "8001@cs.support.example/8001", "m5", "text", "invitation", null);
        // A group message from the app's own nickname and a message of normal type are both
        // dropped rather than stored.
        assertFalse(db().isMultiChatInfoExist("m4"));
        assertFalse(db().isSingleChatInfoExist("m5"));

        receive(l, gc, from, "m6", "image", "photo.png", "http://files.upload-host.example/im_uploadFiles/photo.png");
        // An image message is stored only after its download, so this waits instead of checking at
        // once.
        assertTrue(AppHarness.idleUntil(() -> db().isMultiChatInfoExist("m6")));
        receive(l, gc, from, "m7", "DissolutionGroup", "", null);
        // DissolutionGroup removes the stored group itself.
        assertFalse(db().isGroupExsit(room));
    }
}
