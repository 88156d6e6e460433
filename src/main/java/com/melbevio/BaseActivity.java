package com.melbevio;

import android.app.Activity;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers the activity with EventBus while it lives, so that its @Subscribe methods receive the
 * model's events.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws on register when the class has no @Subscribe method, so every subclass
        // needs at least one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregister before super.onDestroy so no event reaches a half-destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
