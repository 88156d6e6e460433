package com.melbevio;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): runs it in Robolectric as Android would, against prosody and the web
 * API replacement, idles until the staff list fills, and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must run before launch, or the launched activity finds no prepared environment.
        AppHarness.setUp();
        JKKFActivity a = AppHarness.launch().get();
        System.out.println(((TextView) a.findViewById(R.id.tv_title)).getText());
        for (String row : AppHarness.rows(a)) {
            // Rows join their fields with '|', so tabs line the printed columns up.
            System.out.println(row.replace('|', '\t'));
        }
    }
}
