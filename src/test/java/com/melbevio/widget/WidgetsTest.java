/*
 * Covers helpers outside the screens: VideoManager grouping media-store videos into buckets, the
 * pinch detector's scale factors, AudioImageView's frame animation, and ApiFourteenPlus's
 * preference and navigation-bar calls. Videos answers queries with fixed rows from a MatrixCursor
 * registered under MediaStore.AUTHORITY, so VideoManager reads test data. pinch() builds
 * two-finger MotionEvents whose finger distance the test sets directly.
 */
package com.melbevio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.melbevio.AppHarness;
import com.melbevio.chat.VideoManager;
import com.melbevio.compatibility.ApiFourteenPlus;
import com.melbevio.compatibility.CompatibilityScaleGestureDetector;
import com.melbevio.vo.MediaBucket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /** The device's media store, as the host would give it: videos by id, path, bucket id and name. */
    public static class Videos extends ContentProvider {
        /**
         * The rows are static so a test can replace them after the provider is registered. An
         * empty table yields an empty cursor.
         */
        static Object[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // addRow fills columns by position, so every row must list id, bucket id, path, name,
            // size, bucket name and date added in this order.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED});
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoBucketsGroupVideosWithCounts() {
        // Registering under MediaStore.AUTHORITY routes the media-store queries to Videos.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        VideoManager vm = VideoManager.getInstance(AppHarness.app());
        // With no videos, the bucket list is null rather than empty.
        assertNull(vm.getVideoBucketList());
        // Rows 1 and 3 share bucket b1 (Camera), so that bucket must collect two items.
        Videos.rows = new Object[][]{{"1", "b1", "/dcim/a.mp4", "a.mp4", 10, "Camera", "100"},
                {"2", "b2", "/dl/b.mp4", "b.mp4", 20, "Download", "200"},
                {"3", "b1", "/dcim/c.mp4", "c.mp4", 30, "Camera", "300"}};
        // A TreeMap orders buckets by name, so the result does not depend on the order
        // VideoManager returns them.
        TreeMap<String, String> buckets = new TreeMap<String, String>();
        for (MediaBucket b : vm.getVideoBucketList()) {
            List<String> paths = new ArrayList<String>();
            for (int i = 0; i < b.getMediaItemList().size(); i++) {
                paths.add(b.getMediaItemList().get(i).getMediaPath());
            }
            buckets.put(b.getBucketName(), b.count + " " + paths);
        }
        // Camera holds its two paths in row order, and Download holds one.
        assertEquals("{Camera=2 [/dcim/a.mp4, /dcim/c.mp4], Download=1 [/dl/b.mp4]}", buckets.toString());
    }

    @Test
    public void scaleDetectorHandsEachStepToTheListener() {
        CompatibilityScaleGestureDetector detector = new CompatibilityScaleGestureDetector(AppHarness.app());
        final List<Float> factors = new ArrayList<Float>();
        // Each step reports getScaleFactor, the current span divided by the previous one.
        detector.setOnScaleListener(d -> factors.add(d.getScaleFactor()));
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 300));
        // The pointer index shifted into the action marks pointer 1 as the finger going down.
        detector.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        for (int step = 1; step <= 5; step++) {
            // Each move widens the spread by 80 and advances 20 ms, giving spans 380, 460, 540,
            // 620 and 700.
            detector.onTouchEvent(pinch(t + 20 * step, MotionEvent.ACTION_MOVE, 2, 300 + 80 * step));
        }
        assertEquals(5, factors.size());
        // The fifth step divides span 700 by the previous 620, about 1.129.
        assertEquals(700f / 620f, factors.get(4), 0.001f);
    }

    private static MotionEvent pinch(long time, int action, int pointers, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits half the spread left of x = 500 and pointer 1 half right, so their
            // distance equals the spread. With spread 300, x is 350 and 650.
            coords[i].x = 500 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time equals the event time. Meta state, button state, device, edge flags,
        // source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void audioAnimationStartsStopsOnFrameTwoAndNeedsAnAnimation() {
        AudioImageView view = new AudioImageView(AppHarness.app());
        AnimationDrawable anim = new AnimationDrawable();
        for (int i = 0; i < 3; i++) {
            // Three 100 ms frames with distinct colours, so each frame is a separate object that
            // assertSame can tell apart.
            anim.addFrame(new ColorDrawable(0xff000000 + i), 100);
        }
        view.setImageDrawable(anim);
        view.startAnimation();
        assertTrue(anim.isRunning());
        view.stopAnimation();
        assertFalse(anim.isRunning());
        // After stopAnimation, the view rests on frame 2, the last of the three.
        assertSame(anim.getFrame(2), anim.getCurrent());
        // A plain ColorDrawable makes startAnimation throw ClassCastException rather than do
        // nothing.
        view.setImageDrawable(new ColorDrawable(0xff00ff00));
        try {
            view.startAnimation();
            throw new AssertionError("a plain drawable must not start");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void apiFourteenPlusPreferencesAndNavigationBar() {
        // setup runs the activity through resume, so its window and decor view exist.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckBoxPreference preference = new CheckBoxPreference(activity);
        ApiFourteenPlus.setPreferenceChecked(preference, true);
        assertTrue(ApiFourteenPlus.isPreferenceChecked(preference));
        ApiFourteenPlus.setPreferenceChecked(preference, false);
        assertFalse(ApiFourteenPlus.isPreferenceChecked(preference));
        View decor = activity.getWindow().getDecorView();
        ApiFourteenPlus.hideNavigationBar(activity);
        // hideNavigationBar leaves exactly the hide-navigation flag, and showNavigationBar clears
        // all flags back to SYSTEM_UI_FLAG_VISIBLE.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility());
        ApiFourteenPlus.showNavigationBar(activity);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }
}
