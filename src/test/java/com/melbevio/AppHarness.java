/*
 * setUp must run before each test. On first use in a JVM it starts the web API and the XMPP
 * server; every call then logs out all IM accounts on the server, stops the old Volley queue,
 * disconnects the old IM connection and nulls the app's static singletons by reflection. Tests
 * drive the app with launch or launchWithIm and wait with idleUntil, and every wait step also runs
 * hostStep, which creates or destroys services as the app starts or stops them. staff opens a
 * separate XMPP session, so a test can send as a staff member.
 */
package com.melbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinahotline.db.ImDBManager;
import com.chinahotline.global.ChlPreference;
import com.chinahotline.im.ImManager;
import com.melbevio.chat.NotifyManager;
import com.melbevio.chat.VideoManager;
import com.melbevio.chat.VoipManager;
import com.melbevio.service.VoipService;
import com.melbevio.util.VolleyUtil;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/**
 * Test helper: starts the web API replacement and prosody once per JVM, clears the app's static
 * state between tests, and plays the host's part (creating and destroying VoipService) while the
 * main looper idles.
 */
public final class AppHarness {

    public static final String API = "http://cs.support.example/webservice/api.php";
    private static ServiceController<VoipService> voipService;

    public static void setUp() throws Exception {
        // A system property marks the servers as started, so later setUp calls in the same JVM
        // reuse them.
        if (System.getProperty("jkkf.servers") == null) {
            new WebApiServer(Integer.getInteger("webapi.port"), new File(System.getProperty("webapi.data")));
            String script = System.getProperty("prosody.script");
            // The start script must exit with 0; any other status fails setup before a test runs.
            if (new ProcessBuilder("bash", script, "start").inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("prosody did not start");
            }
            // The hook runs the stop script when the JVM exits; any error it raises is ignored.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    new ProcessBuilder("bash", script, "stop").start().waitFor();
                } catch (Exception ignored) {
                }
            }));
            System.setProperty("jkkf.servers", "up");
        }
        // A GET to the web API that logs out every IM account, so the server holds no IM login
        // from an earlier test.
        http("http://cs.support.example/jkkf/logout_all_im_account.php", null);
        Object queue = get(VolleyUtil.class, "requestQueue", null);
        // Stopping the old queue before it is nulled keeps its worker threads from delivering
        // responses into the next test.
        if (queue != null) {
            ((com.android.volley.RequestQueue) queue).stop();
        }
        Object im = get(ImManager.class, "instance", null);
        XMPPConnection conn = im == null ? null : (XMPPConnection) get(ImManager.class, "connection", im);
        // The connection is read out and closed before the statics are nulled; once they are
        // nulled nothing could reach it, and its session would stay logged in.
        if (conn != null) {
            conn.disconnect();
        }
        // Each field is set to null so that the next access builds a fresh object, EventBus
        // included, which drops every subscriber an earlier activity registered. VoipManager's
        // listener list is final, so it is cleared after the loop rather than nulled.
        Object[][] statics = {{VolleyUtil.class, "requestQueue"}, {ImManager.class, "instance"},
                {ImDBManager.class, "instance"}, {ChlPreference.class, "instance"},
                {NotifyManager.class, "notifyManager"}, {VideoManager.class, "mInstance"},
                {JKKFActivity.class, "instance"}, {VoipService.class, "instance"}, {VoipService.class, "mPref"},
                {VoipManager.class, "instance"}, {EventBus.class, "defaultInstance"}};
        for (Object[] s : statics) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ((List<?>) get(VoipManager.class, "listeners", null)).clear();
        voipService = null;
    }

    /**
     * target is the object to read from, or null for a static field.
     */
    private static Object get(Class<?> type, String name, Object target) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** A GET, or a form POST where body is not null, through the proxy settings; returns the body. */
    public static String http(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Turning on output makes HttpURLConnection send a POST; without a body the request stays
        // a GET.
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An HTTP error status makes getInputStream throw, so a failing call fails the setup or
        // test step that made it.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** One step of the host: creates VoipService when the app starts it, destroys it when the app stops it. */
    private static void hostStep() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // All queued start requests are drained, but only the first one creates a service; a
            // start that arrives while it runs does nothing.
            if (voipService == null) {
                voipService = Robolectric.buildService(VoipService.class, intent).create();
            }
        }
        // Stops are handled after starts, so a start and a stop seen in the same step leave no
        // service running.
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            if (voipService != null) {
                voipService.destroy();
                voipService = null;
            }
        }
    }

    /** Idles the main looper, 50 ms of its clock a step, until the condition holds or timeoutMs pass. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The do-while checks the condition at least once, even with a timeout of 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hostStep();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post their work. Since each step
                // takes at least 20 ms, a 2000 ms timeout allows at most about 100 steps, or about
                // 5000 ms of looper time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 15000);
    }

    /** Launches JKKFActivity and idles until its list is visible and filled. */
    public static ActivityController<JKKFActivity> launch() {
        ActivityController<JKKFActivity> c = Robolectric.buildActivity(JKKFActivity.class).setup();
        JKKFActivity a = c.get();
        // More than one adapter item is required, not merely a non-empty list.
        if (!idleUntil(() -> a.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE
                && ((ListView) a.findViewById(R.id.lv_service_staffs)).getAdapter().getCount() > 1)) {
            throw new AssertionError("the staff list did not show");
        }
        return c;
    }

    /** Launches JKKFActivity and idles until the IM account is online and the staff are members. */
    public static ActivityController<JKKFActivity> launchWithIm() {
        ActivityController<JKKFActivity> c = launch();
        if (!idleUntil(() -> ImManager.instance(app()).isXmppOnline()
                && !ImDBManager.instance(app()).getMemberList().isEmpty())) {
            throw new AssertionError("the IM login did not finish");
        }
        return c;
    }

    /** Each row of the staff list as name|state|unread. */
    public static List<String> rows(JKKFActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_service_staffs);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so no recycled row
            // carries values over from another.
            View row = lv.getAdapter().getView(i, null, lv);
            TextView unread = (TextView) row.findViewById(R.id.tv_unread_msg);
            rows.add(((TextView) row.findViewById(R.id.tv_username)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_state)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0"));
        }
        return rows;
    }

    public static Message message(String to, Message.Type type, String id, String body) {
        // to may be null when the caller sets the sender and hands the packet to a listener
        // directly.
        Message m = new Message(to, type);
        m.setPacketID(id);
        m.setBody(body);
        return m;
    }

    /** A staff member's own XMPP session, with its number as password and resource. */
    public static XMPPConnection staff(String user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("cs.support.example", 5222, "cs.support.example");
        // Security is off, so the session connects in plain text to the server on port 5222.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection conn = new XMPPConnection(config);
        conn.connect();
        conn.login(user, user, user);
        return conn;
    }
}
