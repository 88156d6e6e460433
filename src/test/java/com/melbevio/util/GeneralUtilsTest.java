/*
 * Exercises GeneralUtils, SharedPreferencesUtil and NotifyManager under Robolectric: presence
 * lookups that answer by broadcast, formatting of sizes, durations and dates, state labels on a
 * TextView, storage folders, image downsampling, device id, soft input, stored preferences and
 * notifications. Robolectric shadows provide connectivity, telephony, input-method and
 * notification state. offline() clears the active network so that each method takes its
 * no-connection branch.
 */
package com.melbevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melbevio.AppHarness;
import com.melbevio.R;
import com.melbevio.chat.NotifyManager;
import com.melbevio.vo.IMUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
        app = AppHarness.app();
    }

    /**
     * Returns the last broadcast with this action, so a later send replaces an earlier one, or
     * null if none was sent.
     */
    private Intent broadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    private void offline() {
        // With a null active network, the connectivity manager reports no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void getUserInfoBroadcastsTheLookupUnderItsAction() {
        // Only the known 8001 lookup is expected to answer on refresh_IM_status, with name,
        // position and state 1. Neither call may send refresh_status.
        GeneralUtils.getUserInfo(app, "7777", "cs.support.example", false);
        GeneralUtils.getUserInfo(app, "8001", "cs.support.example", true);
        assertTrue(AppHarness.idleUntil(() -> broadcast("refresh_IM_status") != null));
        Intent known = broadcast("refresh_IM_status");
        assertEquals("小王|客服|1", known.getStringExtra("name") + "|" + known.getStringExtra("position") + "|" + known.getStringExtra("state"));
        // An extra 500 ms of idling lets any late refresh_status arrive before the null check.
        AppHarness.idleUntil(() -> false, 500);
        assertNull(broadcast("refresh_status"));

        offline();
        // Offline, the answer arrives without idling: the name falls back to the number 601 and
        // the state is 2.
        GeneralUtils.getUserInfo(app, "601", "cs.support.example", true);
        assertEquals("601", broadcast("refresh_IM_status").getStringExtra("name"));
        assertEquals("2", broadcast("refresh_IM_status").getStringExtra("state"));
        assertNull(broadcast("refresh_status"));
    }

    @Test
    public void formatFileSizeInEachUnit() {
        // null gives "0B" with no decimals, while "0" goes through formatting. Units step by 1024,
        // so 1536 / 1024 = 1.5 gives "1.50K".
        assertEquals("0B", GeneralUtils.formatFileSize(null));
        assertEquals("0.00B", GeneralUtils.formatFileSize("0"));
        assertEquals("1.50K", GeneralUtils.formatFileSize("1536"));
        assertEquals("5.00M", GeneralUtils.formatFileSize(String.valueOf(5L * 1048576)));
        assertEquals("3.00G", GeneralUtils.formatFileSize(String.valueOf(3L * 1073741824)));
    }

    @Test
    public void setUserStateLabelsAndColoursEachState() {
        TextView tv = new TextView(app);
        // Each case is the state, the expected label and the colour. An unknown state such as "7"
        // shows its raw value in blue.
        String[][] cases = {{"0", "在线", "blue"}, {"1", "忙线", "blue"}, {"2", "离线", "gray"}, {"7", "7", "blue"}};
        for (String[] c : cases) {
            GeneralUtils.setUserState(app, tv, "8001", "小王", c[0]);
            assertEquals("小王(8001)\t\t状态:\t" + c[1], tv.getText().toString());
            assertEquals(app.getResources().getColor(c[2].equals("blue") ? R.color.blue : R.color.gray_bold), tv.getCurrentTextColor());
        }
        // Without a connection, state "0" is still labelled offline.
        offline();
        GeneralUtils.setUserState(app, tv, "8001", "小王", "0");
        assertTrue(tv.getText().toString().endsWith("离线"));
    }

    @Test
    public void durationsAndDates() {
        // 125000 ms is 125 s, which gives 2分5秒. 3605000 ms gives 1时0分5秒, so zero minutes still
        // print once hours show.
        assertEquals("5秒", GeneralUtils.millSecondsToDuration("5000"));
        assertEquals("2分5秒", GeneralUtils.millSecondsToDuration("125000"));
        assertEquals("1时0分5秒", GeneralUtils.millSecondsToDuration("3605000"));
        // In UTC, 97440000 ms is 27 h 4 min, which is 1 day 3 h 4 min past the epoch, so the
        // output no longer depends on the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("1970-01-02 03:04", GeneralUtils.millSecondsToDate("97440000", "yyyy-MM-dd HH:mm"));
        // Only the year is compared, so a minute rollover during the test cannot break it.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), GeneralUtils.date2String("yyyy"));
    }

    @Test
    public void getVoipDirectoryMakesKnownFoldersOnly() {
        // Type 4 gives the image folder and creates it. An unknown type such as 7 gives "".
        String path = GeneralUtils.getVoipDirectory(4);
        assertTrue(path.endsWith("/chl/msg/image/"));
        assertTrue(new File(path).isDirectory());
        assertEquals("", GeneralUtils.getVoipDirectory(7));
    }

    @Test
    public void revitionImageSizeSamplesA400x300ImageDown() throws Exception {
        File file = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 400 / 3 truncates to 133 and 300 / 3 is 100.
        Bitmap small = GeneralUtils.revitionImageSize(file.getPath());
        // ratios 4 and 3 against 100x100: sample size 3
        assertEquals("133x100", small.getWidth() + "x" + small.getHeight());
    }

    @Test
    public void deviceIdAndSoftInput() {
        // The id set on the telephony shadow must come back unchanged.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", GeneralUtils.getDeviceID(app));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText et = new EditText(app);
        // The keyboard is shown first so that hideSoftInput has something to hide.
        imm.showSoftInput(et, 0);
        GeneralUtils.hideSoftInput(imm, et);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void loginUserAndImStatusPreferences() {
        IMUser user = new IMUser();
        user.IM = "9001";
        user.extension = "601";
        // Only IM and extension are set, and getLoginUser must return the stored extension.
        SharedPreferencesUtil.saveLoginUser(user);
        assertEquals("601", SharedPreferencesUtil.getLoginUser().extension);
        SharedPreferencesUtil.delLoginUser();
        assertNull(SharedPreferencesUtil.getLoginUser());
        // An IM number that was never saved reads as false.
        assertFalse(SharedPreferencesUtil.getIMDBStatus("8001"));
        SharedPreferencesUtil.saveIMToDB("8001", true);
        assertTrue(SharedPreferencesUtil.getIMDBStatus("8001"));
    }

    @Test
    public void cancelNotifyClearsEveryNotification() {
        NotifyManager nm = NotifyManager.getInstance(app);
        // One private and one group notification coexist, and cancelNotify must remove both.
        nm.sendNofication(NotifyManager.MSG_PRIVATE_CHAT, "t", "8001", "你好", null);
        nm.sendNofication(NotifyManager.MSG_GROUP_CHAT, "t", "8002", "大家好", null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        nm.cancelNotify();
        assertEquals(0, shadowOf(manager).size());
    }
}
