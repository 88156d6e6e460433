/*
 * Drives JKKFActivity under Robolectric through AppHarness and checks what a launch leaves behind:
 * the staff list rows, the login user it takes from the account pool, the SIP registration and
 * codec choice on the core from VoipManager, and its reactions to a row tap, screen broadcasts and
 * a refused login. Several tests destroy the activity and launch again, then expect login user
 * 9001 once more, which is how they show the account went back to the pool.
 */
package com.melbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinahotline.core.ChinahotlineCore;
import com.chinahotline.core.PayloadType;
import com.melbevio.chat.VoipManager;
import com.melbevio.service.VoipService;
import com.melbevio.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class JKKFActivityTest {

    /**
     * JUnit runs this before each test, so every launch below starts after AppHarness.setUp()
     * rather than after the previous test's steps.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /**
     * Reads the status line that reports login progress: msg_login_ing right after create,
     * msg_initing once the list shows, msg_login_failed when login fails.
     */
    private static String waitingText(JKKFActivity a) {
        return ((TextView) a.findViewById(R.id.tv_waiting_msg)).getText().toString();
    }

    @Test
    public void launchShowsTitleLiveEntryAndStaffWithPresence() {
        JKKFActivity a = AppHarness.launch().get();
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // AppHarness.rows gives each row as name|status|unread. Row 0 is the live entry, with its
        // weekly time where staff rows show presence, and every row starts with zero unread.
        assertEquals(Arrays.asList("客服直播|每周二 10:00-11:00|0", "星海宾馆客服小王|在线|0",
                "星海宾馆客服小李|不在线|0", "星海宾馆客服小张|在线|0"), AppHarness.rows(a));
    }

    @Test
    public void emptyPoolFailsClosesFreesAllAndNextLaunchGetsAnAccount() throws Exception {
        // Three getUserAccount calls drain the pool first, so the activity's own request finds no
        // account left.
        for (int i = 0; i < 3; i++) {
            AppHarness.http(AppHarness.API, "action=getUserAccount");
        }
        ActivityController<JKKFActivity> c = Robolectric.buildActivity(JKKFActivity.class).setup();
        JKKFActivity a = c.get();
        // idleUntil reports whether the condition came true, so this asserts that the activity
        // finishes itself.
        assertTrue(AppHarness.idleUntil(a::isFinishing));
        assertEquals(a.getString(R.string.msg_login_failed), waitingText(a));
        assertEquals(a.getString(R.string.msg_noaccount_failed), ShadowToast.getTextOfLatestToast());
        // A condition that never holds keeps idling for the whole 1000 ms, giving the release of
        // the drained accounts time to run before destroy.
        AppHarness.idleUntil(() -> false, 1000);
        c.destroy();
        // The relaunch can get 9001 only if the accounts taken above were returned.
        AppHarness.launch();
        assertEquals("9001", SharedPreferencesUtil.getLoginUser().IM);
    }

    @Test
    public void launchWhileTheServiceRunsStillRegisters() {
        // The service is created before any activity, so the launch must still register even
        // though the service is already running.
        Robolectric.buildService(VoipService.class).create();
        AppHarness.idleUntil(() -> true);
        AppHarness.launch();
        assertEquals("sip:9001@cs.support.example:5060", VoipManager.getLc().getRegisteredIdentity());
    }

    @Test
    public void registrationShowsListWithOnlyChosenCodecsAndVideoPrefs() {
        // Only create runs at this point, so the waiting text is read before start and resume
        // begin registration.
        ActivityController<JKKFActivity> c = Robolectric.buildActivity(JKKFActivity.class).create();
        JKKFActivity a = c.get();
        assertEquals(a.getString(R.string.msg_login_ing), waitingText(a));
        c.start().resume().visible();
        // The list container becoming visible marks the point where registration has finished.
        assertTrue(AppHarness.idleUntil(() -> a.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE));
        assertEquals(a.getString(R.string.msg_initing), waitingText(a));
        ChinahotlineCore lc = VoipManager.getLc();
        assertEquals("sip:9001@cs.support.example:5060", lc.getRegisteredIdentity());
        // A TreeSet sorts the mime names and merges repeats, so the comparison ignores codec order
        // and mimes that appear in both lists.
        TreeSet<String> enabled = new TreeSet<String>();
        for (PayloadType[] codecs : new PayloadType[][]{lc.getAudioCodecs(), lc.getVideoCodecs()}) {
            for (PayloadType pt : codecs) {
                if (lc.isPayloadTypeEnabled(pt)) {
                    enabled.add(pt.getMime());
                }
            }
        }
        // Only these four mimes may be enabled across all audio and video codecs. Any other
        // enabled codec breaks the string.
        assertEquals("[G729, H264, PCMA, PCMU]", enabled.toString());
        // Account 0's registration expiry is expected as the string "120".
        assertEquals("120", VoipService.mPref.getExpires(0));
        assertTrue(lc.isOnline());
    }

    @Test
    public void tappingLiveRowPlacesVideoCallTo80001() {
        JKKFActivity a = AppHarness.launch().get();
        // Row 0 is the live entry. A tap on it calls 80001 at the SIP domain with video on.
        shadowOf((ListView) a.findViewById(R.id.lv_service_staffs)).performItemClick(0);
        assertEquals("sip:80001@cs.support.example", VoipManager.getLc().getCallAddress());
        assertTrue(VoipManager.getLc().isCallVideoEnabled());
    }

    @Test
    public void screenOnAndOffTogglesKeepAlive() {
        AppHarness.launch();
        // SCREEN_ON must turn keep-alive on and SCREEN_OFF must turn it off again.
        AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppHarness.idleUntil(() -> true);
        assertTrue(VoipManager.getLc().isKeepAliveEnabled());
        AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHarness.idleUntil(() -> true);
        assertFalse(VoipManager.getLc().isKeepAliveEnabled());
    }

    @Test
    public void refusedRegistrationShowsLoginFailed() {
        JKKFActivity a = AppHarness.launch().get();
        // A second login with an empty user and password is refused, and the failure text must
        // then show in a visible view.
        VoipManager.getInstance().login("", "", a.getString(R.string.im_server_host), 5060);
        AppHarness.idleUntil(() -> true);
        assertEquals(a.getString(R.string.msg_login_failed), waitingText(a));
        assertTrue(a.findViewById(R.id.tv_waiting_msg).isShown());
    }

    @Test
    public void leavingLogsOutUnregistersStopsServiceAndFreesTheAccount() {
        ActivityController<JKKFActivity> c = AppHarness.launch();
        // The core is taken before destroy, so the unregister check looks at the core that this
        // launch registered.
        ChinahotlineCore lc = VoipManager.getLc();
        // destroy must unregister at once. Clearing the login user may happen later, which is why
        // that check idles.
        c.destroy();
        assertNull(lc.getRegisteredIdentity());
        assertTrue(AppHarness.idleUntil(() -> SharedPreferencesUtil.getLoginUser() == null));
        assertFalse(VoipService.isReady());
        AppHarness.launch();
        assertEquals("9001", SharedPreferencesUtil.getLoginUser().IM);
    }
}
