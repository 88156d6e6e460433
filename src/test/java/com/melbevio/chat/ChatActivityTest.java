/*
 * Tests ChatActivity as it is reached from the staff list. A staff XMPP connection from
 * AppHarness.staff sends packets or collects them while Robolectric idles, and the assertions read
 * the chat list, the unread count on the list row and the notification manager. open() takes the
 * intent that a row tap started and builds ChatActivity from it, so the chat shown is the one the
 * list asked for. Message bodies are JSON carrying msgContent and msgFileType in both directions.
 */
package com.melbevio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinahotline.bean.MessageInfo;
import com.google.gson.Gson;
import com.melbevio.AppHarness;
import com.melbevio.JKKFActivity;
import com.melbevio.R;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Gson maps this body onto MessageInfo's msgContent and msgFileType, the same shape the app
     * sends.
     */
    private static final String TEXT = "{\"msgContent\":\"在吗\",\"msgFileType\":\"text\"}";

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /** Taps the staff row and opens the chat that the tap asks for. */
    private static ActivityController<ChatActivity> open(JKKFActivity a, int row) {
        // The tap only starts an intent. getNextStartedActivity hands that intent to
        // buildActivity, and a ChatActivity built without it finishes, as
        // openedWithoutAnAccountCloses shows.
        shadowOf((ListView) a.findViewById(R.id.lv_service_staffs)).performItemClick(row);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    }

    /** Each shown message as L:text or R:text. */
    private static List<String> shown(ChatActivity c) {
        ListView lv = (ListView) c.findViewById(R.id.lv_chat_msgs);
        List<String> out = new ArrayList<String>();
        // getView with a null convertView builds each row fresh. A visible left view marks a
        // received message; otherwise the text is read from the right-hand view.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            boolean left = v.findViewById(R.id.rl_left_msg_view).getVisibility() == View.VISIBLE;
            out.add((left ? "L:" : "R:") + ((TextView) v.findViewById(left ? R.id.tv_left_msg_text : R.id.tv_right_msg_text)).getText());
        }
        return out;
    }

    private static Message chat(String id) {
        // Each call builds a chat-type packet with the given id and the TEXT body, using 9001's
        // full JID.
        return AppHarness.message("9001@cs.support.example/9001", Message.Type.chat, id, TEXT);
    }

    @Test
    public void tappingStaffRowOpensChatWithStoredMessages() throws Exception {
        JKKFActivity a = AppHarness.launchWithIm().get();
        XMPPConnection staff = AppHarness.staff("8001");
        staff.sendPacket(chat("s1"));
        // Row 1 (staff 8001) must reach one unread before the chat opens, so the message is stored
        // and is not only shown live.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.rows(a).get(1).endsWith("|1")));
        ChatActivity c = open(a, 1).get();
        assertEquals("星海宾馆客服小王", ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("L:在吗"), shown(c));
        // The staff connection is closed so that it does not carry over into later tests.
        staff.disconnect();
    }

    @Test
    public void sentTextArrivesAsJsonAndShowsOnTheRight() throws Exception {
        JKKFActivity a = AppHarness.launchWithIm().get();
        XMPPConnection staff = AppHarness.staff("8001");
        PacketCollector received = staff.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity c = open(a, 1).get();
        EditText et = (EditText) c.findViewById(R.id.et_msg);
        // A text of only spaces must send nothing. The later nextResult(300) returning null proves
        // that only one packet left.
        et.setText("  ");
        c.findViewById(R.id.btn_send).performClick();
        et.setText("请问几点开门");
        c.findViewById(R.id.btn_send).performClick();
        // Waits up to 5000 ms for the packet that the second click sends.
        Message m = (Message) received.nextResult(5000);
        assertEquals("9001@cs.support.example/9001", m.getFrom());
        MessageInfo info = new Gson().fromJson(m.getBody(), MessageInfo.class);
        assertEquals("请问几点开门", info.getMsgContent());
        assertEquals("text", info.getMsgFileType());
        assertNull(received.nextResult(300));
        assertEquals(Arrays.asList("R:请问几点开门"), shown(c));
        staff.disconnect();
    }

    @Test
    public void messageWhileChatIsOpenShowsThereUnnotifiedAndLeavesNoBadge() throws Exception {
        ActivityController<JKKFActivity> list = AppHarness.launchWithIm();
        XMPPConnection staff = AppHarness.staff("8001");
        // The list is paused, so the opened chat is in front when the message arrives.
        list.pause();
        ActivityController<ChatActivity> c = open(list.get(), 1);
        staff.sendPacket(chat("s2"));
        assertTrue(AppHarness.idleUntil(() -> shown(c.get()).size() == 1));
        // An open chat must show the message without posting notification id 1.
        assertNull(shadowOf((NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        c.pause().stop().destroy();
        // Destroying the chat must clear ChatActivity.instance().
        assertNull(ChatActivity.instance());
        list.resume();
        // After the message was read in the chat, the list row goes back to zero unread.
        assertEquals("星海宾馆客服小王|在线|0", AppHarness.rows(list.get()).get(1));
        staff.disconnect();
    }

    @Test
    public void openedWithoutAnAccountCloses() {
        // With no intent extras, create alone already finishes the activity.
        assertTrue(Robolectric.buildActivity(ChatActivity.class).create().get().isFinishing());
    }
}
