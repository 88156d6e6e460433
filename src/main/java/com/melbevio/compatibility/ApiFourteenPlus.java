/*
 * Static helpers for API level 14 and later that read or set the checked state of a two-state
 * preference and show or hide the navigation bar through the activity window's decor view.
 */
package com.melbevio.compatibility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;

@TargetApi(14)
public class ApiFourteenPlus {

    /**
     * The preference must be a TwoStatePreference, or the cast throws ClassCastException.
     */
    public static void setPreferenceChecked(Preference preference, boolean isChecked) {
        ((TwoStatePreference) preference).setChecked(isChecked);
    }

    public static boolean isPreferenceChecked(Preference preference) {
        return ((TwoStatePreference) preference).isChecked();
    }

    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static void showNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
